/*
 * One discount tier, Serializable with a fixed serialVersionUID so that serialized forms stay
 * readable after compatible field changes. Worked example: a discount of 90 on a price of 200
 * gives 200 * 90 / 100 = 180.
 */
package com.tallatix.android.model.json.result;

import java.io.Serializable;

/**
 * 批量下载的折扣档位：一次购买达到 num 章享受 discount 折扣（百分比，90 即九折）
 */
public class BatchDownloadListResultDiscounts implements Serializable {

    private static final long serialVersionUID = 1L;

    private int num; // 章节数门槛
    private int discount; // 折扣百分比

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }
}
