package com.tallatix.android.common.util;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 页面窗口设置
 */
public class ScreenUtils {

    /**
     * 启动页全屏：隐藏状态栏，刘海屏上内容延伸到刘海两侧。需在 setContentView 之前调用
     */
    public static void setup(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
        }
    }

    /**
     * 页面主题是否为透明或浮动窗口（Android 8.0 上这类页面不能固定方向）
     */
    public static boolean isTranslucentOrFloating(Activity activity) {
        if (activity == null) {
            return false;
        }
        TypedArray ta = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent,
                android.R.attr.windowIsFloating,
                android.R.attr.windowSwipeToDismiss});
        try {
            boolean translucent = ta.getBoolean(0, false);
            boolean floating = ta.getBoolean(1, false);
            boolean swipeToDismiss = !ta.hasValue(0) && ta.getBoolean(2, false);
            return translucent || floating || swipeToDismiss;
        } finally {
            ta.recycle();
        }
    }
}
