/*
 * One recharge amount option. tadou and giveTadou are separate ints and nothing here adds them, so
 * a caller showing the total credit must sum them; for example 100 plus 10 gives 110.
 */
package com.tallatix.android.model.json;

/**
 * 充值金额选项
 */
public class RechargeMoneyInfo {

    private String money; // 金额（元），原样作为下单参数
    private int tadou; // 到账塔豆
    private int giveTadou; // 赠送塔豆
    private String desc; // 描述

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getTadou() {
        return tadou;
    }

    public void setTadou(int tadou) {
        this.tadou = tadou;
    }

    public int getGiveTadou() {
        return giveTadou;
    }

    public void setGiveTadou(int giveTadou) {
        this.giveTadou = giveTadou;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
