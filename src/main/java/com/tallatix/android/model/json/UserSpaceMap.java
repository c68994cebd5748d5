/*
 * Holds the user summary shown on the personal space page, in boxed Integer fields that can hold
 * null. Plain getters return the stored values. The image getters pass their values through
 * CommonUtils.toFullUrl. A few boolean helpers turn the coded ints into yes or no answers.
 */
package com.tallatix.android.model.json;

import com.tallatix.android.common.util.CommonUtils;

import java.util.List;

/***
 * 用户空间展示信息
 */
public class UserSpaceMap {
    private Integer isPerfect;//是否完善资料
    private Integer growUpLev;//用户等级
    private String nickName;
    private Integer userId;
    private String cellPhone;
    private String userImage;
    private Integer tadou;
    private Integer userStatus; //游客与正式用户
    private Integer vipLevel; //vip等级
    private String sina_weibo; //	微博昵称
    private String tecent_qq; //	qq昵称
    private String tecent_wx; //	微信昵称
    /**
     * Null until set; the getter returns the stored list reference.
     */
    private List<UserSpaceMedals> lstMedals;

    private String vipIcon;

    public Integer getIsPerfect() {
        return isPerfect;
    }

    /**
     * Unboxes isPerfect and compares by value; true only for exactly 1, so 0 or 2 give false.
     */
    public boolean isPerfect() {
        return isPerfect == 1;
    }

    public void setIsPerfect(Integer isPerfect) {
        this.isPerfect = isPerfect;
    }

    public Integer getGrowUpLev() {
        return growUpLev;
    }

    public void setGrowUpLev(Integer growUpLev) {
        this.growUpLev = growUpLev;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getUserImage() {
        // Passes the stored image value through CommonUtils.toFullUrl on each read; getVipIcon
        // does the same for the icon.
        return CommonUtils.toFullUrl(userImage);
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public Integer getTadou() {
        return tadou;
    }

    public void setTadou(Integer tadou) {
        this.tadou = tadou;
    }

    public Integer getUserStatus() {
        return userStatus;
    }

    /**
     * Treats status 0 as a visitor; every other status counts as a registered user.
     */
    public boolean isGuests() {
        return userStatus == 0;
    }

    public void setUserStatus(Integer userStatus) {
        this.userStatus = userStatus;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public boolean isVip() {
        // Any vipLevel above 0 counts as VIP.
        return vipLevel > 0;
    }


    public String getVipLevelString() {
        // Concatenates the boxed level, so 3 gives "VIP3".
        return "VIP" + vipLevel;
    }

    public void setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getSina_weibo() {
        return sina_weibo;
    }

    public void setSina_weibo(String sina_weibo) {
        this.sina_weibo = sina_weibo;
    }

    public String getTecent_qq() {
        return tecent_qq;
    }

    public void setTecent_qq(String tecent_qq) {
        this.tecent_qq = tecent_qq;
    }

    public String getTecent_wx() {
        return tecent_wx;
    }

    public void setTecent_wx(String tecent_wx) {
        this.tecent_wx = tecent_wx;
    }

    public List<UserSpaceMedals> getLstMedals() {
        return lstMedals;
    }

    public void setLstMedals(List<UserSpaceMedals> lstMedals) {
        this.lstMedals = lstMedals;
    }

    public String getVipIcon() {
        return CommonUtils.toFullUrl(vipIcon);
    }

    public void setVipIcon(String vipIcon) {
        this.vipIcon = vipIcon;
    }
}
