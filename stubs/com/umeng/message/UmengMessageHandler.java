/*
 * Stand-in for the closed Umeng push SDK's com.umeng.message.UmengMessageHandler, which no package
 * registry serves. The app subclasses it to receive custom (pass-through) messages. The stand-in
 * receives no messages by itself; a test hands one in through PushAgent.deliverCustomMessage.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithCustomMessage(Context context, UMessage message) {
    }
}
