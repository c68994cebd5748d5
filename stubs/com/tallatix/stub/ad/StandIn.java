/*
 * Shared by the closed ad SDK stand-ins under stubs/ (GDT, Pangle, Baidu, Sigmob): each SDK's plain
 * ad (colour and texts), its no-ad answer, and the switches a test sets to reach the project's
 * no-ad and reward paths. Each SDK has its own, so one SDK can be made to fail while the others
 * serve; the stand-ins read them on every load.
 */
package com.tallatix.stub.ad;

public final class StandIn {

    public static final StandIn GDT = new StandIn(0xFF1E88E5, "优量汇示例广告", "这是一条广点通占位广告", 5004, "没有广告");
    public static final StandIn PANGLE = new StandIn(0xFFE53935, "穿山甲示例广告", "这是一条穿山甲占位广告", 20001, "没有广告");
    public static final StandIn BAIDU = new StandIn(0xFF3949AB, "百度示例广告", "这是一条百度占位广告", 0, "无广告返回");
    public static final StandIn SIGMOB = new StandIn(0xFF43A047, "Sigmob 示例广告", "", 0, "");

    public final int color;
    public final String title;
    public final String desc;
    /** the SDK's own "no ad" error code and message */
    public final int noAdCode;
    public final String noAdMessage;

    private volatile boolean mNoFill;
    private volatile boolean mRewardGranted;

    private StandIn(int color, String title, String desc, int noAdCode, String noAdMessage) {
        this.color = color;
        this.title = title;
        this.desc = desc;
        this.noAdCode = noAdCode;
        this.noAdMessage = noAdMessage;
    }

    /**
     * With true, every later load of this SDK answers its no-ad error instead of an ad.
     */
    public void setNoFill(boolean noFill) {
        mNoFill = noFill;
    }

    public boolean isNoFill() {
        return mNoFill;
    }

    /**
     * With true, a shown reward video plays to the end and grants the reward; by default it is
     * closed without reward.
     */
    public void setRewardGranted(boolean granted) {
        mRewardGranted = granted;
    }

    public boolean isRewardGranted() {
        return mRewardGranted;
    }
}
