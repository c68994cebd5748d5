/*
 * Holds the third block of profile data: notice text and link, a report switch, and many ad
 * settings for the launch, book details and reader pages, including two video ad configs kept as
 * raw strings. No value is checked, parsed or related to another, so readerPageAdFreq and
 * readerChapterAdFreq accept any int, including 0 or negatives. Switches come in two types,
 * boolean for the is-prefixed flags and int for the rest, so callers must test each one in its own
 * way.
 */
package com.tallatix.android.model.json;

/**
 * 个人中心第三部分数据：公告、上报开关及广告相关配置
 */
public class UserInfoThirdModel {

    /**
     * The boolean fields carry an is prefix while their setters drop it; for example,
     * setNewUserZhuishu writes isNewUserZhuishu. Renaming one of these fields means renaming both
     * of its accessors to match.
     */
    private boolean isNewUserZhuishu; // 是否使用新版排行
    private boolean isShowNotice; // 是否显示公告
    /**
     * notice and noticeUrl are independent of isShowNotice; nothing here clears them when the flag
     * is false.
     */
    private String notice; // 公告文本
    private String noticeUrl; // 公告链接
    /**
     * This is an int, not a boolean, and it defaults to 0 when unset; any meaning of non-zero
     * values lies outside this class.
     */
    private int reportSwitch; // 上报开关
    private boolean isThirdAdSwitch; // 第三方广告开关
    /**
     * The four reader page ad values and the two chapter ad values below are stored as independent
     * ints with no range or unit checks, and each reads 0 until set.
     */
    private int readerPageAdFreq; // 阅读页广告频率
    private int readerPageAdStyle; // 阅读页广告样式
    private int readerPageAdSource; // 阅读页广告来源
    private int readerPageAdTime; // 阅读页广告时长
    private int readerChapterAdFreq; // 章节广告频率
    private int readerChapterAdSource; // 章节广告来源
    private boolean isSpecifyUser; // 是否指定用户
    /**
     * startSwitch, bookDetailsSwitch and readerSwitch are int toggles that default to 0 and are
     * separate from the boolean isThirdAdSwitch; this class never combines them.
     */
    private int startSwitch; // 开屏广告开关
    private int bookDetailsSwitch; // 书籍详情广告开关
    private int readerSwitch; // 阅读页广告开关
    /**
     * Both video ad configs are kept as raw strings and nothing here parses them, so any structure
     * inside them is read by whatever uses the getters.
     */
    private String incentiveVedioAdvertInfo; // 激励视频广告配置
    private String incentiveVedioAdvertInfo2; // 激励视频广告配置2
    /**
     * Defaults to 0 when unset, which is not the show value 1.
     */
    private int gameCenterSwitch; // 游戏中心开关，1 显示
    private int freeDownLoadSwitch; // 免费下载开关

    public boolean isNewUserZhuishu() {
        return isNewUserZhuishu;
    }

    public void setNewUserZhuishu(boolean newUserZhuishu) {
        isNewUserZhuishu = newUserZhuishu;
    }

    public boolean isShowNotice() {
        return isShowNotice;
    }

    public void setShowNotice(boolean showNotice) {
        isShowNotice = showNotice;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public int getReportSwitch() {
        return reportSwitch;
    }

    public void setReportSwitch(int reportSwitch) {
        this.reportSwitch = reportSwitch;
    }

    public boolean isThirdAdSwitch() {
        return isThirdAdSwitch;
    }

    public void setThirdAdSwitch(boolean thirdAdSwitch) {
        isThirdAdSwitch = thirdAdSwitch;
    }

    public int getReaderPageAdFreq() {
        return readerPageAdFreq;
    }

    public void setReaderPageAdFreq(int readerPageAdFreq) {
        this.readerPageAdFreq = readerPageAdFreq;
    }

    public int getReaderPageAdStyle() {
        return readerPageAdStyle;
    }

    public void setReaderPageAdStyle(int readerPageAdStyle) {
        this.readerPageAdStyle = readerPageAdStyle;
    }

    public int getReaderPageAdSource() {
        return readerPageAdSource;
    }

    public void setReaderPageAdSource(int readerPageAdSource) {
        this.readerPageAdSource = readerPageAdSource;
    }

    public int getReaderPageAdTime() {
        return readerPageAdTime;
    }

    public void setReaderPageAdTime(int readerPageAdTime) {
        this.readerPageAdTime = readerPageAdTime;
    }

    public int getReaderChapterAdFreq() {
        return readerChapterAdFreq;
    }

    public void setReaderChapterAdFreq(int readerChapterAdFreq) {
        this.readerChapterAdFreq = readerChapterAdFreq;
    }

    public int getReaderChapterAdSource() {
        return readerChapterAdSource;
    }

    public void setReaderChapterAdSource(int readerChapterAdSource) {
        this.readerChapterAdSource = readerChapterAdSource;
    }

    public boolean isSpecifyUser() {
        return isSpecifyUser;
    }

    public void setSpecifyUser(boolean specifyUser) {
        isSpecifyUser = specifyUser;
    }

    public int getStartSwitch() {
        return startSwitch;
    }

    public void setStartSwitch(int startSwitch) {
        this.startSwitch = startSwitch;
    }

    public int getBookDetailsSwitch() {
        return bookDetailsSwitch;
    }

    public void setBookDetailsSwitch(int bookDetailsSwitch) {
        this.bookDetailsSwitch = bookDetailsSwitch;
    }

    public int getReaderSwitch() {
        return readerSwitch;
    }

    public void setReaderSwitch(int readerSwitch) {
        this.readerSwitch = readerSwitch;
    }

    public String getIncentiveVedioAdvertInfo() {
        return incentiveVedioAdvertInfo;
    }

    public void setIncentiveVedioAdvertInfo(String incentiveVedioAdvertInfo) {
        this.incentiveVedioAdvertInfo = incentiveVedioAdvertInfo;
    }

    public String getIncentiveVedioAdvertInfo2() {
        return incentiveVedioAdvertInfo2;
    }

    public void setIncentiveVedioAdvertInfo2(String incentiveVedioAdvertInfo2) {
        this.incentiveVedioAdvertInfo2 = incentiveVedioAdvertInfo2;
    }

    public int getGameCenterSwitch() {
        return gameCenterSwitch;
    }

    public void setGameCenterSwitch(int gameCenterSwitch) {
        this.gameCenterSwitch = gameCenterSwitch;
    }

    public int getFreeDownLoadSwitch() {
        return freeDownLoadSwitch;
    }

    public void setFreeDownLoadSwitch(int freeDownLoadSwitch) {
        this.freeDownLoadSwitch = freeDownLoadSwitch;
    }
}
