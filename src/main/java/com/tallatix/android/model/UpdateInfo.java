/*
 * Holds the result of a version check, which is only its server status.
 */
package com.tallatix.android.model;

/**
 * 检查新版本的结果
 */
public class UpdateInfo {

    private ResponseInfo responseInfo;

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setResponseInfo(ResponseInfo responseInfo) {
        this.responseInfo = responseInfo;
    }
}
