/*
 * Holds the time of the latest unread message as a long; it reads 0 until set.
 */
package com.tallatix.android.model.json;

/**
 * 个人中心第四部分数据：消息状态
 */
public class UserInfoFourthModel {

    private long lastUnreadMessageTime; // 最近一条未读消息的时间

    public long getLastUnreadMessageTime() {
        return lastUnreadMessageTime;
    }

    public void setLastUnreadMessageTime(long lastUnreadMessageTime) {
        this.lastUnreadMessageTime = lastUnreadMessageTime;
    }
}
