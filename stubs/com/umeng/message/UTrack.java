/*
 * Stand-in for the closed Umeng push SDK's com.umeng.message.UTrack, which no package registry
 * serves. Only its ICallBack, the answer to PushAgent.addAlias/deleteAlias, is used.
 */
package com.umeng.message;

public class UTrack {

    private UTrack() {
    }

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
