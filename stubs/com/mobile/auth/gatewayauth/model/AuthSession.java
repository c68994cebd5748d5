/*
 * Stand-in for the closed Aliyun phone-number-auth SDK's
 * com.mobile.auth.gatewayauth.model.AuthSession (one auth attempt), which no package registry
 * serves. A session starts when it is made.
 */
package com.mobile.auth.gatewayauth.model;

import com.mobile.auth.gatewayauth.utils.TimeUtils;

public class AuthSession {

    private final String startTime = TimeUtils.now();
    private String endTime;
    private String costTime;
    private boolean success;
    private String failReason;

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setCostTime(String costTime) {
        this.costTime = costTime;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }
}
