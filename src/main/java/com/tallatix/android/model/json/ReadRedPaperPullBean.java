/*
 * Request for claiming one red packet, with packetid as a long, the same type ReadRedPaperGet
 * returns.
 */
package com.tallatix.android.model.json;

/**
 * 领取红包请求：红包 id
 */
public class ReadRedPaperPullBean {

    private long packetid; // 红包id

    public long getPacketid() {
        return packetid;
    }

    public void setPacketid(long packetid) {
        this.packetid = packetid;
    }
}
