/*
 * Maps advert position types to platform switch keys and holds each switch, 0 or 1, in TDAdCache's
 * in-memory map. readDataToMemory seeds that map from SP, and updatePlatfromSwitch applies a list
 * of new settings, persisting only the splash value.
 */
package com.tallatix.android.component.ad.sdk.config;

import android.text.TextUtils;

import com.tallatix.android.common.util.SP;
import com.tallatix.android.component.ad.sdk.cache.TDAdCache;
import com.tallatix.android.model.json.result.AdvertConfigInfo;

import java.util.List;
import java.util.Map;

/**
 * 圖推廣告 平臺配置開關
 */
public class TDAdvertPlatformSwitch {
    private TDAdvertPlatformSwitch() {
    }

    /**
     * Eight position types get a key; for example READER_INSERT (11) gives
     * "TD_ADVERT_PLATFORM_SWITCH_11". Every other type yields an empty key, which callers treat as
     * unsupported.
     */
    public static String getPlatformKey(int positionType) {
        switch (positionType) {
            case TDAdvertType.SPLASH:
            case TDAdvertType.BOOK_INFO:
            case TDAdvertType.BOOK_END:
            case TDAdvertType.SEARCH:
            case TDAdvertType.READER_BOTTOM:
            case TDAdvertType.BOOK_INFO_EXTRA:
            case TDAdvertType.READER_INSERT:
            case TDAdvertType.READER_PORTRAIT_INSERT:
                // 圖推廣告 平臺配置開關 前綴
                return "TD_ADVERT_PLATFORM_SWITCH_" + positionType;
            default:
                return "";
        }
    }

    public static int getPlatformType(String key) {
        // Any nonzero stored value reads back as 1, so a stored 5 becomes 1; an empty key gives 0
        // without reading SP.
        return ((!TextUtils.isEmpty(key) && SP.INSTANCE.getIntValue(key) != 0) ? 1 : 0);
    }

    public static void updatePlatfromSwitch(List<AdvertConfigInfo.PlatfromSwitch> platfromSwitchList) {
        for (AdvertConfigInfo.PlatfromSwitch switchInfo : platfromSwitchList) {
            String key = getPlatformKey(switchInfo.getPositionType());
            int platform = switchInfo.getPlatform();
            // Skips unsupported positions and platform values other than 0 or 1.
            if (TextUtils.isEmpty(key) || (platform != 0 && platform != 1)) {
                continue;
            }
            Integer cachePlatform = TDAdCache.getInstance().getPlatformSwitchCache().get(key);
            // The null test runs first, so cachePlatform is unboxed only when present; unchanged
            // values cause no write.
            if (null == cachePlatform || cachePlatform != platform) {
                TDAdCache.getInstance().getPlatformSwitchCache().put(key, platform);
                // Only the splash switch is persisted, matching readDataToMemory, which reloads
                // just that key; other positions change in memory only.
                if (key.equals(getPlatformKey(TDAdvertType.SPLASH))) {
                    SP.INSTANCE.setValue(key, platform);
                }
            }
        }
    }

    public static void readDataToMemory(Map<String, Integer> advertPlatformSwitch) {
        // 讀取開屏的平臺配置
        String adPluginSwitchKey = getPlatformKey(TDAdvertType.SPLASH);
        advertPlatformSwitch.put(adPluginSwitchKey, getPlatformType(adPluginSwitchKey));
    }

}
