/*
 * Bundles everything the check-in page needs in one object: the check-in state, membership, a list
 * of DailySignModel days, the streak counters, and a DailyOperationMore heading over a list of
 * DailyOperation items. It only holds data; the calendar and promoted items are separate lists
 * with no link between them.
 */
package com.tallatix.android.model.json.result;

import java.util.List;

/**
 * 签到页数据：签到状态、签到日历、会员加成及运营位
 */
public class DailySignResult {

    /**
     * Boxed Integer, so an absent state is null rather than 0; unboxing it without a null check
     * throws NullPointerException.
     */
    private Integer state; // 0 可签到，1 已签到，2 其他
    /**
     * The accessors are isMember and setMember, while the field keeps the is prefix; an unset
     * value reads false.
     */
    private boolean isMember; // 是否会员
    private CheckInMemberRelation memberRelation; // 会员签到加成说明
    /**
     * Null until set; an empty list and a missing one are different cases for callers.
     */
    private List<DailySignModel> dailyAttendanceSets; // 签到日历
    /**
     * Boxed Integer and so nullable, while havesignTimes below is a primitive int that reads 0
     * when unset; the two need different handling.
     */
    private Integer offsetGiftDay; // 距离下次礼包的天数
    private int havesignTimes; // 已连续签到天数
    /**
     * May be null even when contents is filled, so the heading and the items are checked
     * separately.
     */
    private DailyOperationMore dailyOperatingBit; // 运营位模块
    /**
     * Null until set.
     */
    private List<DailyOperation> contents; // 运营位

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public boolean isMember() {
        return isMember;
    }

    public void setMember(boolean member) {
        isMember = member;
    }

    public CheckInMemberRelation getMemberRelation() {
        return memberRelation;
    }

    public void setMemberRelation(CheckInMemberRelation memberRelation) {
        this.memberRelation = memberRelation;
    }

    public List<DailySignModel> getDailyAttendanceSets() {
        return dailyAttendanceSets;
    }

    public void setDailyAttendanceSets(List<DailySignModel> dailyAttendanceSets) {
        this.dailyAttendanceSets = dailyAttendanceSets;
    }

    public Integer getOffsetGiftDay() {
        return offsetGiftDay;
    }

    public void setOffsetGiftDay(Integer offsetGiftDay) {
        this.offsetGiftDay = offsetGiftDay;
    }

    public int getHavesignTimes() {
        return havesignTimes;
    }

    public void setHavesignTimes(int havesignTimes) {
        this.havesignTimes = havesignTimes;
    }

    public DailyOperationMore getDailyOperatingBit() {
        return dailyOperatingBit;
    }

    public void setDailyOperatingBit(DailyOperationMore dailyOperatingBit) {
        this.dailyOperatingBit = dailyOperatingBit;
    }

    public List<DailyOperation> getContents() {
        return contents;
    }

    public void setContents(List<DailyOperation> contents) {
        this.contents = contents;
    }
}
