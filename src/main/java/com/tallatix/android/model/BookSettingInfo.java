/*
 * Serializable bundle of reader preferences whose defaults sit in the field initializers, so a
 * newly constructed object already describes the initial reading setup. Every field is a plain
 * value reached through getters and setters with no range checks; the ranges in the field notes
 * are kept only by callers. Colors are stored twice, as the active pair and as a custom pair with
 * picker positions, so the two pairs can differ and be set independently.
 */
package com.tallatix.android.model;

import java.io.Serializable;

/**
 * 阅读设置：主题、字体、亮度、翻页、缓存、朗读等，由 PreferenceUtils 读写
 */
public class BookSettingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The default of 0 selects the first preset theme; the night-mode flag is stored apart from
     * the theme number.
     */
    private int theme = 0; // 主题序号，0-4 预设，5 及以上为自定义，6 为夜间配色
    private boolean nightMode = false; // 夜间模式
    /**
     * These four colors have no initializer and stay 0 until set; this class supplies no default
     * color.
     */
    private int fontColor; // 当前字色
    private int bgColor; // 当前底色
    private int customFontColor; // 自定义字色
    private int customBgColor; // 自定义底色
    // 自定义取色器的位置
    private float customFontX1;
    private float customFontY1;
    private float customFontX2;
    private float customBgX1;
    private float customBgY1;
    private float customBgX2;

    /**
     * Line spacing is a level index, not a size; the default 1 is the second of four levels.
     */
    private int fontSize = 18; // 字号
    private int lineSpace = 1; // 行距档位 0-3

    /**
     * Day and night brightness are separate values, 50 and 20 by default, so changing one never
     * changes the other.
     */
    private int brightness = 50; // 日间亮度
    private int brightnessNight = 20; // 夜间亮度
    private boolean checkFollowSystem = true; // 亮度跟随系统

    /**
     * Defaults to 1, horizontal paging; setFlipPageModel stores any int as given.
     */
    private int flipPageModel = 1; // 1 左右翻页，2 上下翻页
    private boolean leftFlipPageMode = false; // 点击左侧翻下一页
    /**
     * By default the volume keys turn pages and the status bar is hidden.
     */
    private boolean filpVolume = true; // 音量键翻页
    private boolean statebar = false; // 显示状态栏
    private int keepScreenOnTime = 5; // 屏幕常亮时长（分钟）

    /**
     * By default 5 chapters are preloaded on any network, because the WiFi-only restriction starts
     * off.
     */
    private int cachingChapterNum = 5; // 预加载章节数
    private boolean wifiSaveChapters = false; // 仅 WiFi 下预加载

    /**
     * Speech rate defaults to 5 and the voice to "1". The voice is a String, so compare it with
     * equals, not ==.
     */
    private int speakeSpeed = 5; // 朗读语速
    private String spearkerStyle = "1"; // 朗读音色

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getCustomFontColor() {
        return customFontColor;
    }

    public void setCustomFontColor(int customFontColor) {
        this.customFontColor = customFontColor;
    }

    public int getCustomBgColor() {
        return customBgColor;
    }

    public void setCustomBgColor(int customBgColor) {
        this.customBgColor = customBgColor;
    }

    public float getCustomFontX1() {
        return customFontX1;
    }

    public void setCustomFontX1(float customFontX1) {
        this.customFontX1 = customFontX1;
    }

    public float getCustomFontY1() {
        return customFontY1;
    }

    public void setCustomFontY1(float customFontY1) {
        this.customFontY1 = customFontY1;
    }

    public float getCustomFontX2() {
        return customFontX2;
    }

    public void setCustomFontX2(float customFontX2) {
        this.customFontX2 = customFontX2;
    }

    public float getCustomBgX1() {
        return customBgX1;
    }

    public void setCustomBgX1(float customBgX1) {
        this.customBgX1 = customBgX1;
    }

    public float getCustomBgY1() {
        return customBgY1;
    }

    public void setCustomBgY1(float customBgY1) {
        this.customBgY1 = customBgY1;
    }

    public float getCustomBgX2() {
        return customBgX2;
    }

    public void setCustomBgX2(float customBgX2) {
        this.customBgX2 = customBgX2;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getBrightnessNight() {
        return brightnessNight;
    }

    public void setBrightnessNight(int brightnessNight) {
        this.brightnessNight = brightnessNight;
    }

    public boolean isCheckFollowSystem() {
        return checkFollowSystem;
    }

    public void setCheckFollowSystem(boolean checkFollowSystem) {
        this.checkFollowSystem = checkFollowSystem;
    }

    public int getFlipPageModel() {
        return flipPageModel;
    }

    public void setFlipPageModel(int flipPageModel) {
        this.flipPageModel = flipPageModel;
    }

    public boolean isLeftFlipPageMode() {
        return leftFlipPageMode;
    }

    public void setLeftFlipPageMode(boolean leftFlipPageMode) {
        this.leftFlipPageMode = leftFlipPageMode;
    }

    public boolean isFilpVolume() {
        return filpVolume;
    }

    public void setFilpVolume(boolean filpVolume) {
        this.filpVolume = filpVolume;
    }

    public boolean isStatebar() {
        return statebar;
    }

    public void setStatebar(boolean statebar) {
        this.statebar = statebar;
    }

    public int getKeepScreenOnTime() {
        return keepScreenOnTime;
    }

    public void setKeepScreenOnTime(int keepScreenOnTime) {
        this.keepScreenOnTime = keepScreenOnTime;
    }

    public int getCachingChapterNum() {
        return cachingChapterNum;
    }

    public void setCachingChapterNum(int cachingChapterNum) {
        this.cachingChapterNum = cachingChapterNum;
    }

    public boolean isWifiSaveChapters() {
        return wifiSaveChapters;
    }

    public void setWifiSaveChapters(boolean wifiSaveChapters) {
        this.wifiSaveChapters = wifiSaveChapters;
    }

    public int getSpeakeSpeed() {
        return speakeSpeed;
    }

    public void setSpeakeSpeed(int speakeSpeed) {
        this.speakeSpeed = speakeSpeed;
    }

    public String getSpearkerStyle() {
        return spearkerStyle;
    }

    public void setSpearkerStyle(String spearkerStyle) {
        this.spearkerStyle = spearkerStyle;
    }
}
