/*
 * Holds constants for the in-app browser, such as the timeout, the JS interface name and URL
 * parameters. It also maps one set of activity class names to another and builds the help text
 * that tells users where to turn on the home-screen shortcut permission on different ROMs.
 */
package com.tallatix.android.ui.view.browser

import com.qq.e.R
import com.tallatix.android.common.util.CommonUtils
import com.tallatix.android.common.util.DeviceUtils

/**
 * description ： 浏览器配置
 */
object BrowserConfig {
    /** 默认超时时间 */
    const val DEFAULT_TIME_OUT = 10000L

    /** JS接口代理的名称 */
    const val JS_INTERFACE_NAME = "TaduNative"

    /** 刷新参数 */
    const val _REFRESH = "_refresh=0"

    /** 进入历史栈参数 */
    const val _IN_HISTORY = "_in_history=0"

    /**
     * Keys are fully qualified class names under the view package, and each value is the matching
     * name under ui.view. A name that is not a key gives null from the map.
     */
    val webActionCompatMap = mapOf(
        Pair(
            "com.tallatix.android.view.bookstore.CategoryActivity",
            "com.tallatix.android.ui.view.booklist.CategoryActivity"
        ),
        Pair(
            "com.tallatix.android.view.bookstore.RankingListActivity",
            "com.tallatix.android.ui.view.booklist.RankingListActivity"
        ),
        Pair(
            "com.tallatix.android.view.bookstore.yutang.YuTangActivity",
            "com.tallatix.android.ui.view.yutang.YuTangActivity"
        ),
        Pair(
            "com.tallatix.android.view.listPage.ShareBookListActivity",
            "com.tallatix.android.ui.view.booklist.ShareBookListActivity"
        )
    )

    const val ACTION_OPEN_BROWSER = "com.tallatix.android.OPEN_BROWSER"

    /**
     * 根据设备获取桌面快捷方式提示的消息内容
     * @return 消息内容
     */
    fun getShortcutsTip(): String {
        // The app name is put into each ROM-specific settings path below.
        val appName = CommonUtils.getString(R.string.app_name)
        // The DeviceUtils checks run in this order and the first true one wins. A device that
        // matches several checks gets the earliest message, and one that matches none gets the
        // generic path.
        val tip = if (DeviceUtils.isSecurityPermissionRom()) {
            "请在 设置-安全-应用权限-权限管理-桌面快捷方式中开启 ${appName}开关"
        } else if (DeviceUtils.isMoreSettingsRom()) {
            "请在 设置-更多设置-权限管理-${appName}中开启桌面快捷方式选项"
        } else if (DeviceUtils.isAllPermissionsRom()) {
            "请在 设置-应用程序-${appName}-权限-所有权限-安装桌面快捷方式中开启"
        } else if (DeviceUtils.isMoreAppsRom()) {
            "请在 设置-更多应用-${appName}-权限管理-桌面快捷方式开启或在授权管理中开启桌面快捷方式选项"
        } else if (DeviceUtils.isAppLicenseRom()) {
            "请在 设定-系统-安全-应用程序许可-${appName}中开启"
        } else if (DeviceUtils.isAppManagementRom()) {
            "请在 设置-应用管理-${appName}-权限管理-桌面快捷方式中开启"
        } else {
            "请在 设置-更多设置或安全-权限管理 中开启桌面快捷方式"
        }

        // The same contact line is added after a blank line to every branch's message.
        return tip + "\n\n不同型号的手机设置可能有细微差异,如有问题请咨询游戏客服，QQ：123456789"
    }
}
