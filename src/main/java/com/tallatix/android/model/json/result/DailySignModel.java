/*
 * One calendar day of check-in data: its date, reward text, whether it was checked in, and the
 * state of its gift icon.
 */
package com.tallatix.android.model.json.result;

/**
 * 签到日历中的一天
 */
public class DailySignModel {

    /**
     * These three constants are the values giftIconState is meant to hold; nothing enforces that,
     * and an unset field reads 0, the same as GIFT_ICON_NONE.
     */
    public static final int GIFT_ICON_NONE = 0; // 无礼包
    public static final int GIFT_ICON_CLOSED = 1; // 有礼包，未领取
    public static final int GIFT_ICON_OPENED = 2; // 礼包已领取

    /**
     * Kept as an unparsed string; any parsing must use the yyyy-MM-dd pattern given here.
     */
    private String date; // 日期 yyyy-MM-dd
    private String reward; // 当天奖励文案
    private int state; // 0 未签到，1 已签到
    private int giftIconState; // 礼包图标状态

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getGiftIconState() {
        return giftIconState;
    }

    public void setGiftIconState(int giftIconState) {
        this.giftIconState = giftIconState;
    }
}
