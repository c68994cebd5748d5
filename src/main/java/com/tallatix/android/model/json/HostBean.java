/*
 * Holds one server address with the status code of its probe; code reads 0 until setCode is
 * called.
 */
package com.tallatix.android.model.json;

/**
 * 调试页中的一个服务器地址及其探测状态码
 */
public class HostBean {

    private String host;
    private int code; // 探测返回的状态码

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
