/*
 * Colours the status and navigation bars and switches their icon contrast for day or night mode.
 * The mode comes from PreferenceUtils.isNightMode, except where the caller passes it. The
 * status-bar setters change window flags and colours, then pass icon contrast to applyStatusIcons.
 * applyStatusIcons flips only the light-status-bar bit of the decor view's system UI flags, so
 * flags set earlier survive. getStatusBarHeight reads the platform status_bar_height dimension.
 */
package com.tallatix.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tallatix.android.common.application.ApplicationData;

/**
 * 状态栏与导航栏：日间为白底深色图标，夜间为深底浅色图标
 */
public class StatusBarUtils {

    private static final int DAY_BAR_COLOR = Color.WHITE;

    private static final int NIGHT_BAR_COLOR = 0xFF1C1C1C;

    public static int getStatusBarHeight(Context context) {
        // A null context falls back to the application instance; if that is also unset the height
        // is 0.
        Context ctx = context != null ? context : ApplicationData.instance;
        if (ctx == null) {
            return 0;
        }
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform dimension is absent, which also gives a height
        // of 0.
        return id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * 内容延伸到状态栏下（状态栏透明），图标颜色随日夜间模式。用于自己留出状态栏高度的首页
     */
    @SuppressWarnings("deprecation")
    public static void setStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag must be cleared and the draw-backgrounds flag added for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // OR-ing keeps existing flags. LAYOUT_FULLSCREEN lets content draw beneath the status bar,
        // and LAYOUT_STABLE keeps insets steady when the bars change.
        int flags = decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(flags);
        // Day mode gets dark icons over whatever the page draws under the transparent bar.
        applyStatusIcons(activity, !PreferenceUtils.isNightMode());
    }

    /**
     * 普通页面：状态栏按日夜间模式着色
     */
    public static void setStatusBarColor(Activity activity) {
        if (activity == null) {
            return;
        }
        boolean day = !PreferenceUtils.isNightMode();
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(day ? DAY_BAR_COLOR : NIGHT_BAR_COLOR);
        applyStatusIcons(activity, day);
    }

    /**
     * 导航栏按日夜间着色，日间用深色按钮
     */
    @SuppressWarnings("deprecation")
    public static void setNavigationBarColor(Activity activity, boolean isDayModel) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(isDayModel ? DAY_BAR_COLOR : NIGHT_BAR_COLOR);
        // The light navigation bar flag exists from API 26; below that only the colour changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (isDayModel) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * 深色状态栏图标（用于浅色背景）
     */
    public static void setDarkStatusBarIcons(Activity activity) {
        applyStatusIcons(activity, true);
    }

    /**
     * 浅色状态栏图标（用于深色背景）
     */
    public static void setLightStatusBarIcons(Activity activity) {
        applyStatusIcons(activity, false);
    }

    @SuppressWarnings("deprecation")
    private static void applyStatusIcons(Activity activity, boolean darkIcons) {
        // The light status bar flag exists from API 23; on older versions the icon colour is left
        // as it is.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
