/*
 * Stand-in for the closed Umeng push SDK's com.umeng.message.IUmengCallback (the answer to
 * PushAgent.enable/disable), which no package registry serves.
 */
package com.umeng.message;

public interface IUmengCallback {

    void onSuccess();

    void onFailure(String code, String message);
}
