/*
 * Holds a status code and a message, the basic result pair for JSON replies.
 */
package com.tallatix.android.model.json;

/**
 * 基础数据类：携带服务端返回的状态码与提示信息
 */
public class BaseBeen {

    private int code; // 状态码
    private String msg; // 提示信息

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
