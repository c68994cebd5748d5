/*
 * Stand-in for the closed Umeng push SDK's com.umeng.message.IUmengRegisterCallback (the answer to
 * PushAgent.register), which no package registry serves.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
