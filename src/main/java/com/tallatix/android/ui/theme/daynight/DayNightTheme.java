/*
 * Contract for a page's day/night overlay: callers set, toggle or read the mode, and release() on
 * teardown simply detaches the view.
 */
package com.tallatix.android.ui.theme.daynight;

/**
 * 页面日夜间模式的控制接口，BaseActivity 通过它切换覆盖在内容上的日夜间视图
 */
public interface DayNightTheme {

    /**
     * 设置为日间(true)或夜间(false)模式
     */
    void setDayNight(boolean isDay);

    /**
     * 在日间、夜间之间切换
     */
    void toggle();

    /**
     * 当前是否为日间模式
     */
    boolean isDay();

    /**
     * 与页面解除关联
     */
    void detachView();

    default boolean isDayModel() {
        return isDay();
    }

    /**
     * 页面销毁时释放
     */
    default void release() {
        detachView();
    }
}
