/*
 * Stand-in for the closed Umeng push SDK's com.umeng.message.entity.UMessage, which no package
 * registry serves. Only the custom (pass-through) payload is read by the project.
 */
package com.umeng.message.entity;

public class UMessage {

    /**
     * 自定义消息的内容
     */
    public String custom;

    public UMessage() {
    }

    public UMessage(String custom) {
        this.custom = custom;
    }
}
