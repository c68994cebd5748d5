/*
 * Stand-in for the closed Aliyun phone-number-auth SDK's com.mobile.auth.gatewayauth.AuthListener,
 * which no package registry serves.
 */
package com.mobile.auth.gatewayauth;

public interface AuthListener {

    void onFailure(String vendor, String reason);
}
