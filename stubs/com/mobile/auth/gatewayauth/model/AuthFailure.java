/*
 * Stand-in for the closed Aliyun phone-number-auth SDK's
 * com.mobile.auth.gatewayauth.model.AuthFailure, which no package registry serves. It is sent as
 * JSON (fastjson reads the getters).
 */
package com.mobile.auth.gatewayauth.model;

public class AuthFailure {

    private String vendor;
    private String code;
    private String message;

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
