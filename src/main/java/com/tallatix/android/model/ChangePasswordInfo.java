/*
 * Holds the server response for a password change or reset; the response is null until set.
 */
package com.tallatix.android.model;

/**
 * 修改/重置密码结果
 */
public class ChangePasswordInfo {

    private ResponseInfo responseInfo;

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }
}
