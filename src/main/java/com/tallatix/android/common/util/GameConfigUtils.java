/*
 * Reports whether the game center entry is on, using the server-delivered switch held by the
 * application's data manager.
 */
package com.tallatix.android.common.util;

import com.tallatix.android.common.application.ApplicationData;

/**
 * 游戏中心配置
 */
public class GameConfigUtils {

    /**
     * 游戏中心入口是否开启（服务端下发的开关为 1）
     */
    public static boolean isGameEnabled() {
        // The result stays false until ApplicationData and its data manager exist, and any switch
        // value other than 1 also means off.
        return ApplicationData.instance != null
                && ApplicationData.instance.getDataManager() != null
                && ApplicationData.instance.getDataManager().getGameCenterSwitch() == 1;
    }
}
