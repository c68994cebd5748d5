/*
 * packetid defaults to 0, which by its own rule means no packet, so an object that was never
 * filled reports none. It is a long, the same type ReadRedPaperPullBean sends.
 */
package com.tallatix.android.model.json;

/**
 * 阅读红包查询结果：可领取的红包 id（0 表示没有）及下次可领取的间隔
 */
public class ReadRedPaperGet {

    private long packetid; // 红包id，0 表示当前没有红包
    private int nextMayBeCanGet; // 距下次可能领取的间隔

    public long getPacketid() {
        return packetid;
    }

    public void setPacketid(long packetid) {
        this.packetid = packetid;
    }

    public int getNextMayBeCanGet() {
        return nextMayBeCanGet;
    }

    public void setNextMayBeCanGet(int nextMayBeCanGet) {
        this.nextMayBeCanGet = nextMayBeCanGet;
    }
}
