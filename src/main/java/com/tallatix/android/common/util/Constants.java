package com.tallatix.android.common.util;

/**
 * 通用常量
 */
public class Constants {

    /** 游戏中心 H5 页面（相对路径，加载时拼接接口地址） */
    public static final String GAME_CENTER_URL = "/android/gameCenter/";

    /** 当前跳转是否由浏览器页内的链接发起（交给 BrowserLauncher 前置 true，关闭浏览器时复位） */
    public static boolean inBrowser = false;
}
