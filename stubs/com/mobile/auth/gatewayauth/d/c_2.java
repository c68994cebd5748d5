/*
 * Stand-in for the closed Aliyun phone-number-auth SDK's obfuscated env-check result
 * com.mobile.auth.gatewayauth.d.c (named c_2 by the project), which no package registry serves.
 */
package com.mobile.auth.gatewayauth.d;

public class c_2 {

    private final String code;
    private final String msg;

    public c_2(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
