/*
 * A process-wide singleton that exposes reading options as write-only setters, each forwarding to
 * PreferenceUtils.
 */
package com.tallatix.android.common.application;

import com.tallatix.android.common.util.PreferenceUtils;

/**
 * 本地书（FBReader 一侧）的阅读选项。各选项与 PreferenceUtils 中的同名设置读写同一个键。
 */
public class AppPreferences {

    /**
     * Created lazily by Instance, which is synchronized so concurrent first calls share one
     * object.
     */
    private static AppPreferences sInstance;

    /**
     * 屏幕常亮时长（分钟）
     */
    public final IntegerOption keepScreenOnTimeOption = new IntegerOption() {
        @Override
        public void setValue(int value) {
            // The value goes straight to PreferenceUtils; the option keeps no copy of its own.
            PreferenceUtils.setKeepScreenOnTime(value);
        }
    };

    /**
     * 是否显示状态栏
     */
    public final BooleanOption showStatusBarOption = new BooleanOption() {
        @Override
        public void setValue(boolean value) {
            PreferenceUtils.setShowStatusBar(value);
        }
    };

    private AppPreferences() {
    }

    public static synchronized AppPreferences Instance() {
        if (sInstance == null) {
            sInstance = new AppPreferences();
        }
        return sInstance;
    }

    /**
     * The options only define setValue; reading a value goes through PreferenceUtils directly.
     */
    public abstract static class BooleanOption {
        public abstract void setValue(boolean value);
    }

    public abstract static class IntegerOption {
        public abstract void setValue(int value);
    }
}
