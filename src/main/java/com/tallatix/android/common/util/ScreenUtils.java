/*
 * Window and screen-size helpers for activities. setup and isTranslucentOrFloating act on one
 * activity's window or theme. The no-argument size getters read display metrics from the
 * application resources, or from the system resources when no application instance exists.
 * getScreenHeight(Context) instead asks the window manager for full window bounds, and
 * getSystemUiVisibility reads flags from the activity that ActivityStack reports on top.
 */
package com.tallatix.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.manager.ActivityStack;

/**
 * 页面窗口设置与屏幕尺寸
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
        // Cutout mode exists from API 28; older devices get only the fullscreen flag.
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
        // Indexes 0, 1 and 2 below follow the order of this attribute array.
        TypedArray ta = activity.obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent,
                android.R.attr.windowIsFloating,
                android.R.attr.windowSwipeToDismiss});
        try {
            boolean translucent = ta.getBoolean(0, false);
            boolean floating = ta.getBoolean(1, false);
            // Swipe-to-dismiss counts only when the theme sets no translucent value at all, so an
            // explicit windowIsTranslucent false overrides it.
            boolean swipeToDismiss = !ta.hasValue(0) && ta.getBoolean(2, false);
            return translucent || floating || swipeToDismiss;
        } finally {
            ta.recycle();
        }
    }

    /**
     * 屏幕可用宽度（像素）
     */
    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    /**
     * 屏幕可用高度（像素，不含系统导航栏等）
     */
    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    /**
     * 窗口高度（像素，含状态栏区域）：页面取其窗口的大小，其他 context 取屏幕的完整高度
     */
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {
        if (context == null) {
            return getScreenHeight();
        }
        // From API 30, an activity reports its current window bounds (for example one half in
        // split screen) and any other context reports the maximum bounds. A missing WindowManager
        // falls through to the older path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (context instanceof Activity) {
                return ((Activity) context).getWindowManager().getCurrentWindowMetrics().getBounds().height();
            }
            WindowManager wm = context.getSystemService(WindowManager.class);
            if (wm != null) {
                return wm.getMaximumWindowMetrics().getBounds().height();
            }
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            // With no window manager, the height comes from this context's resource display
            // metrics.
            return context.getResources().getDisplayMetrics().heightPixels;
        }
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getRealSize writes the full display size into the point; only its height is returned.
        display.getRealSize(size);
        return size.y;
    }

    /**
     * 当前最上层页面的系统界面标志（View.SYSTEM_UI_FLAG_*），没有页面时为 0
     */
    @SuppressWarnings("deprecation")
    public static int getSystemUiVisibility() {
        Activity activity = ActivityStack.getInstance().peek();
        // An empty stack or an activity without a window gives 0, meaning no flags.
        if (activity == null || activity.getWindow() == null) {
            return 0;
        }
        return activity.getWindow().getDecorView().getSystemUiVisibility();
    }

    private static DisplayMetrics getMetrics() {
        Context context = ApplicationData.instance;
        // When the application instance is not set yet, the metrics come from
        // Resources.getSystem().
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }
}
