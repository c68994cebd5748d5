/*
 * Reads two feature switches from string resources; each is true only when the resource text is
 * "true", ignoring case, and false for any other text.
 */
package com.tallatix.android.config;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;

/**
 * App功能开关配置
 */
public class FeatureFlags {

    /* 是否运营应用 */
    public static boolean isOperationApp() {
        return Boolean.parseBoolean(CommonUtils.getString(R.string.isOperationApp));
    }

    /* 是否华为渠道应用 */
    public static boolean isHwChannelApp() {
        return Boolean.parseBoolean(CommonUtils.getString(R.string.isHwChannelApp));
    }
}
