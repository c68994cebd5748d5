/*
 * Stand-in for the closed Aliyun phone-number-auth SDK's com.mobile.auth.gatewayauth.ResultCallback,
 * which no package registry serves. A failure comes as a JSON AuthFailure.
 */
package com.mobile.auth.gatewayauth;

public interface ResultCallback {

    void onFailure(String result);
}
