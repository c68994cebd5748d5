/*
 * Carries the text and two counters shown after a check-in, as plain fields with accessors.
 */
package com.tallatix.android.model.json.result;

/**
 * 签到成功后的弹窗数据
 */
public class DailySignDialogModel {

    private String content; // 签到奖励文案
    /**
     * Both counters are primitive ints, so a missing value reads as 0; unlike the Integer
     * offsetGiftDay in DailySignResult, this one can never be null.
     */
    private int offsetGiftDay; // 距离下次礼包的天数
    private int havesignTimes; // 已连续签到天数

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOffsetGiftDay() {
        return offsetGiftDay;
    }

    public void setOffsetGiftDay(int offsetGiftDay) {
        this.offsetGiftDay = offsetGiftDay;
    }

    public int getHavesignTimes() {
        return havesignTimes;
    }

    public void setHavesignTimes(int havesignTimes) {
        this.havesignTimes = havesignTimes;
    }
}
