/*
 * Holds the second block of profile data. isLogin compares userStatus with
 * UserInfoModel.LOGIN_STATUS_LOGIN rather than a literal, so that constant decides what counts as
 * logged in. An unset userStatus of 0 counts as logged in only if that constant is 0. growUpLev
 * and showGrowDialog are plain ints with no helper.
 */
package com.tallatix.android.model.json;

/**
 * 个人中心第二部分数据：登录状态、用户 id、等级及升级弹窗标记
 */
public class UserExtraInfoModel {

    private int userId; // 用户Id
    private int userStatus; // 用户登录状态，1 已登录
    private int growUpLev; // 用户等级
    private int showGrowDialog; // 是否弹出升级弹窗，1 弹出

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public int getGrowUpLev() {
        return growUpLev;
    }

    public void setGrowUpLev(int growUpLev) {
        this.growUpLev = growUpLev;
    }

    public int getShowGrowDialog() {
        return showGrowDialog;
    }

    public void setShowGrowDialog(int showGrowDialog) {
        this.showGrowDialog = showGrowDialog;
    }

    public boolean isLogin() {
        return userStatus == UserInfoModel.LOGIN_STATUS_LOGIN;
    }
}
