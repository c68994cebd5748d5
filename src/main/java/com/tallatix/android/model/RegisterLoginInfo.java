/*
 * Pairs the status of a register or login call with the account it returned. Either part can be
 * null when it is missing or not set.
 */
package com.tallatix.android.model;

/**
 * 注册/登录结果：返回状态及登录后的账号信息
 */
public class RegisterLoginInfo {

    private ResponseInfo responseInfo;
    private UserInfo userInfo;

    public RegisterLoginInfo() {
    }

    public RegisterLoginInfo(ResponseInfo responseInfo, UserInfo userInfo) {
        this.responseInfo = responseInfo;
        this.userInfo = userInfo;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
