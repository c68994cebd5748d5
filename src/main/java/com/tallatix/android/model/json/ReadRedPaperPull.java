/*
 * Result of claiming a red packet. An unset status is 0, which matches none of the listed codes,
 * and receive_num is the amount in the reward named by type.
 */
package com.tallatix.android.model.json;

/**
 * 领取红包结果
 */
public class ReadRedPaperPull {

    private int status; // 1 成功，2 失败，3 已领过活动红包，-1 红包已失效
    private int receive_num; // 领取到的数量
    private String type; // 奖励类型（显示文本）

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReceive_num() {
        return receive_num;
    }

    public void setReceive_num(int receive_num) {
        this.receive_num = receive_num;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
