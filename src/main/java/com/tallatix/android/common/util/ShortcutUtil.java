/*
 * Pins a home-screen shortcut whose intent opens LoadingActivity with the open-browser action and
 * the url as data. createShortcut checks the input and launcher support, then resolves an icon.
 * The icon comes synchronously from local resources or asynchronously through a Glide bitmap load.
 * Every icon path ends in requestPin, which builds the shortcut and reports the outcome by toast.
 */
package com.tallatix.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.ui.view.LoadingActivity;
import com.tallatix.android.ui.view.browser.BrowserConfig;

/**
 * 桌面快捷方式：点击后经启动页打开 url（OPEN_BROWSER 动作）
 */
public class ShortcutUtil {

    private static final String TAG = "ShortcutUtil";

    /** 快捷方式图标边长（dp） */
    private static final float ICON_SIZE_DP = 48f;

    /**
     * 创建快捷方式。图标依次取 iconUrl 的网络图片、名为 iconName 的应用图片、应用图标
     */
    public static void createShortcut(Activity activity, String title, String url, String iconName, String iconUrl) {
        // A missing title or url, or a finishing activity, ends silently with no toast.
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return;
        }
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            CommonUtils.showToast("当前桌面不支持添加快捷方式", false);
            return;
        }
        // Glide ties a request made with the application context to the application lifecycle, so
        // the load and its callbacks are not cancelled when this activity goes away.
        final Context context = activity.getApplicationContext();
        if (TextUtils.isEmpty(iconUrl)) {
            requestPin(context, title, url, localIcon(context, iconName));
            return;
        }
        // The icon is requested as a 48dp square in pixels, for example 144 by 144 on a screen
        // whose density is 3.
        int size = CommonUtils.dpToPx(ICON_SIZE_DP);
        Glide.with(context).asBitmap().load(iconUrl).into(new CustomTarget<Bitmap>(size, size) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                requestPin(context, title, url, IconCompat.createWithBitmap(resource));
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed network icon falls back to the same local icon chain that is used when
                // no iconUrl is given.
                requestPin(context, title, url, localIcon(context, iconName));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Tries a drawable named iconName, then a mipmap of that name, then the app's own icon, and
     * finally the platform default icon. getIdentifier returns 0 when nothing matches, and an
     * empty name skips straight to the app icon.
     */
    private static IconCompat localIcon(Context context, String iconName) {
        int resId = 0;
        if (!TextUtils.isEmpty(iconName)) {
            resId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
            if (resId == 0) {
                resId = context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
            }
        }
        if (resId == 0) {
            resId = context.getApplicationInfo().icon;
        }
        if (resId == 0) {
            resId = android.R.drawable.sym_def_app_icon;
        }
        return IconCompat.createWithResource(context, resId);
    }

    private static void requestPin(Context context, String title, String url, IconCompat icon) {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.setAction(BrowserConfig.ACTION_OPEN_BROWSER);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id is built from CacheKeyUtils.md5 of the url, so the same url always maps to the
        // same shortcut id.
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, "shortcut_" + CacheKeyUtils.md5(url))
                .setShortLabel(title)
                .setIcon(icon)
                .setIntent(intent)
                .build();
        try {
            // True only means the pin request was passed on to the launcher. The user can still
            // decline, so the toast asks them to enable the permission if nothing appears.
            if (ShortcutManagerCompat.requestPinShortcut(context, info, null)) {
                CommonUtils.showToast("已尝试添加到桌面，若未成功请开启桌面快捷方式权限", true);
            } else {
                CommonUtils.showToast("添加桌面快捷方式失败", false);
            }
        } catch (Exception e) {
            // Any exception from the request is logged and shown as the same failure toast as a
            // false result.
            Logger.error(TAG, "Request pin shortcut failed: " + e.getMessage());
            CommonUtils.showToast("添加桌面快捷方式失败", false);
        }
    }
}
