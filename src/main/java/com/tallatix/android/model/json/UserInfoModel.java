/*
 * Holds the user's profile, balances, membership state and a set of page links, and adds display
 * helpers that turn raw numbers into ready-made text. Most members are plain accessors. The
 * derived ones (level and VIP labels, balance text, vote count text, visitor nickname, recharge
 * prompt) rebuild their string from the current fields on every call. Status checks compare stored
 * ints with the constants at the top. The link fields start as empty strings, and a few other
 * fields carry defaults until a setter replaces them.
 */
package com.tallatix.android.model.json;

import android.text.TextUtils;

public class UserInfoModel {

    public static final String USER_INFO_TAG = "user_info_tag";

    /**
     * LOGIN_STATUS_BIND and LOGIN_STATUS_LOGIN share the value 1; isBind compares against the
     * first and isLogin against the second.
     */
    public static final int LOGIN_STATUS_BIND = 1;
    public static final int LOGIN_STATUS_LOGIN = 1;
    public static final int LOGIN_STATUS_LOGOUT = 0;


    private int growUpLev;//用户等级
    private int vipLevel;

    private long expireTime; //到期时间
    private long currentTime; //当前服务器时间
    /**
     * These link fields start as empty strings, so their getters return "" rather than null until
     * a setter stores something else, and a setter can still store null.
     */
    private String attendanceGiftUrl = "";//用户签到url
    private String communityUrl = "";//我的社区url
    private String privelegeUrl = "";//我的特权url
    private String messageUrl = "";//消息url
    private String rechargeUrl = "";//充值url
    private String accountUrl = "";//账号url
    private String userProfileUrl = "";//用户简介url

    private int userId; //用户Id
    private int userStatus; //用户登录状态
    private String nickName;//用户昵称
    private int tadou;//塔豆
    private int taquan;//塔券
    private String firstRechargeMsg;//充值提示文本
    private String userImage = "";//用户头像链接
    /**
     * Boxed, so it can hold null; isBind treats null the same as bound (1).
     */
    private Integer bindingUser;//用户绑定状态
    /**
     * Held as an int but read back only as text through getUserHadVoteCount, which appends a unit
     * suffix.
     */
    private int userHadVoteCount = 0;//用户拥有的免费推荐票
    private String userVoteMessage;// 推荐票提示文本
    private int tabIndex = 1;// 默认跳转tabIndex
    private int isMember;//是否是会员卡
    private int isMemberShip;//是否是会员
    private int discount;
    private int isExperienced;
    private int isPurchased;
    private String freeMemberContent;  //描述信息
    private String freeMemberHours = "2";  //会员奖励时长,默认2小时
    private String memberOpenUrl;//开通会员
    private String memberCenterUrl;//我的会员
    private String remainPrestige; //剩余声望
    private String userPrestigeUrl; //我的声望url
    /**
     * Stored as an int flag; getHasNewPrestigeIncome reports true only for exactly 1.
     */
    private int hasNewPrestigeIncome;//是否有新增声望收益



    private String expiredDateStr; // 过期时间标识

    public int getGrowUpLev() {
        return growUpLev;
    }

    /**
     * Prefixes the level for display, so 5 becomes "Lv.5".
     */
    public String getGrowUpLevString() {
        return "Lv." + growUpLev;
    }

    public void setGrowUpLev(int growUpLev) {
        this.growUpLev = growUpLev;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * A vipLevel of 2 gives "VIP2", and 0 still gives "VIP0"; isVip is the separate check for
     * whether there is a level.
     */
    public String getVipLevelString() {
        return "VIP" + vipLevel;
    }

    /**
     * Any positive level counts; 0 and negative values do not.
     */
    public boolean isVip() {
        return vipLevel > 0;
    }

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

    /**
     * Joins both balances with their unit labels, so 10 and 5 give "10塔豆+5塔券".
     */
    public String getTaDouAndTaQuan() {
        return tadou + "塔豆+" + taquan + "塔券";
    }

    public String getFirstRechargeMsg() {
        // Falls back to the fixed label "充值" when the stored message is null or zero length, as
        // judged by TextUtils.isEmpty.
        return TextUtils.isEmpty(firstRechargeMsg) ? "充值" : firstRechargeMsg;
    }

    public void setFirstRechargeMsg(String firstRechargeMsg) {
        this.firstRechargeMsg = firstRechargeMsg;
    }

    public String getAttendanceGiftUrl() {
        return attendanceGiftUrl;
    }

    public void setAttendanceGiftUrl(String attendanceGiftUrl) {
        this.attendanceGiftUrl = attendanceGiftUrl;
    }

    public String getCommunityUrl() {
        return communityUrl;
    }

    public void setCommunityUrl(String communityUrl) {
        this.communityUrl = communityUrl;
    }

    public String getPrivelegeUrl() {
        return privelegeUrl;
    }

    /**
     * Appends the preference with "&" as the separator, so the stored link must already contain a
     * query part. With the default empty link, an argument of 2 gives "&readPrefer=2".
     */
    public String getPrivelegeUrlWithParam(int readPrefer) {
        return privelegeUrl + "&readPrefer=" + readPrefer;
    }

    public void setPrivelegeUrl(String privelegeUrl) {
        this.privelegeUrl = privelegeUrl;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }

    public String getRechargeUrl() {
        return rechargeUrl;
    }

    public void setRechargeUrl(String rechargeUrl) {
        this.rechargeUrl = rechargeUrl;
    }

    public String getAccountUrl() {
        return accountUrl;
    }

    public void setAccountUrl(String accountUrl) {
        this.accountUrl = accountUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getVisitorNickName() {
        // A null or empty nickname gives "" rather than the bare prefix; otherwise "abc" becomes
        // "游客：abc".
        return TextUtils.isEmpty(nickName) ? "" : "游客：" + nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public void setUserProfileUrl(String userProfileUrl) {
        this.userProfileUrl = userProfileUrl;
    }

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

    public boolean isLogin() {
        // True only when userStatus equals 1; any other value, including the default 0, counts as
        // logged out.
        return userStatus == LOGIN_STATUS_LOGIN;
    }

    public boolean isBind() {
        // A null value (never set) and 1 both count as bound; any other value, such as 0, does
        // not. Comparing the Integer with an int constant unboxes it, so this is a value
        // comparison, not a reference comparison.
        return bindingUser == null || bindingUser == LOGIN_STATUS_BIND;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public Integer getBindingUser() {
        return bindingUser;
    }

    public void setBindingUser(Integer bindingUser) {
        this.bindingUser = bindingUser;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getMemberOpenUrl() {
        return memberOpenUrl;
    }

    public void setMemberOpenUrl(String memberOpenUrl) {
        this.memberOpenUrl = memberOpenUrl;
    }

    public String getMemberCenterUrl() {
        return memberCenterUrl;
    }

    public void setMemberCenterUrl(String memberCenterUrl) {
        this.memberCenterUrl = memberCenterUrl;
    }

    public int getIsMember() {
        return isMember;
    }

    public void setIsMember(int isMember) {
        this.isMember = isMember;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getIsExperienced() {
        return isExperienced;
    }

    public void setIsExperienced(int isExperienced) {
        this.isExperienced = isExperienced;
    }

    public String getUserHadVoteCount() {
        // Returns text rather than the number, so 3 gives "3张"; the class has no int getter for
        // this field.
        return userHadVoteCount + "张";
    }

    public void setUserHadVoteCount(int userHadVoteCount) {
        this.userHadVoteCount = userHadVoteCount;
    }

    public String getUserVoteMessage() {
        return userVoteMessage;
    }

    public void setUserVoteMessage(String userVoteMessage) {
        this.userVoteMessage = userVoteMessage;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getIsMemberShip() {
        return isMemberShip;
    }

    public void setIsMemberShip(int isMemberShip) {
        this.isMemberShip = isMemberShip;
    }

    public String getFreeMemberContent() {
        return freeMemberContent;
    }

    public void setFreeMemberContent(String freeMemberContent) {
        this.freeMemberContent = freeMemberContent;
    }

    public String getRemainPrestige() {
        return remainPrestige;
    }

    public void setRemainPrestige(String remainPrestige) {
        this.remainPrestige = remainPrestige;
    }

    public String getUserPrestigeUrl() {
        return userPrestigeUrl;
    }

    public void setUserPrestigeUrl(String userPrestigeUrl) {
        this.userPrestigeUrl = userPrestigeUrl;
    }

    public boolean getHasNewPrestigeIncome() {
        // Boolean view of the int flag: 1 gives true, and 0 or any other value gives false.
        return hasNewPrestigeIncome == 1;
    }

    public void setHasNewPrestigeIncome(int hasNewPrestigeIncome) {
        this.hasNewPrestigeIncome = hasNewPrestigeIncome;
    }

    public String getExpiredDateStr() {
        return expiredDateStr;
    }

    public void setExpiredDateStr(String expiredDateStr) {
        this.expiredDateStr = expiredDateStr;
    }

    public int getIsPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(int isPurchased) {
        this.isPurchased = isPurchased;
    }

    public String getFreeMemberHours() {
        return freeMemberHours;
    }

    public void setFreeMemberHours(String freeMemberHours) {
        this.freeMemberHours = freeMemberHours;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
}
