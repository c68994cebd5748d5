/*
 * Holds the two balances of a user account as whole numbers, one per currency.
 */
package com.tallatix.android.model;

/**
 * 用户账户余额（/ci/user/account/get）
 */
public class UserAccount {

    private int tadou; // 塔豆
    private int taquan; // 塔券

    public int getTadou() {
        return tadou;
    }

    public void setTadou(int tadou) {
        this.tadou = tadou;
    }

    public int getTaquan() {
        return taquan;
    }

    public void setTaquan(int taquan) {
        this.taquan = taquan;
    }
}
