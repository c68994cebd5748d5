/*
 * Prompts the user to turn push back on. canShow reads the is_show_open_push_dialog preference,
 * and onShown clears it, so the prompt appears once each time that flag is set to true. The
 * confirm button runs openPush. It stores every local push category switch as on, enables the push
 * SDK, and tells the server through BuyBookHelper when the context is an Activity. If
 * notifications are blocked at the system level, it opens the system notification settings;
 * otherwise it shows a confirmation toast.
 */
package com.tallatix.android.component.actionqueue.action;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.IntentUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.actionqueue.ActionIds;
import com.tallatix.android.component.log.core.Logger;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

/**
 * 推送关闭时引导开启推送。每次出现后清掉 is_show_open_push_dialog，升级后才会再次出现
 */
public class PushPermissionDialog extends DialogAction<String> {

    private static final String TAG = "PushPermissionDialog";
    private static final String KEY_SHOW = "is_show_open_push_dialog";

    public PushPermissionDialog(Context context, String badge) {
        super(context, badge);
    }

    @Override
    public int createId() {
        return ActionIds.ACTION_SETTING_PUSH;
    }

    @Override
    protected boolean canShow() {
        // The default is false, so the prompt never appears until something else has stored true
        // under this key.
        return PreferenceUtils.getBoolean(KEY_SHOW, false);
    }

    @Override
    protected Dialog createDialog(Context context) {
        return buildNoticeDialog(context, context.getString(R.string.component_push_permission_title),
                context.getString(R.string.component_push_permission_message),
                context.getString(R.string.component_push_permission_confirm),
                context.getString(R.string.component_push_permission_cancel),
                () -> openPush(context));
    }

    @Override
    protected void onShown() {
        // The flag is cleared on show, not on confirm, so closing the dialog with cancel still
        // uses up this showing.
        PreferenceUtils.putBoolean(KEY_SHOW, false);
    }

    private void openPush(Context context) {
        // The category switches are stored as on before the SDK call, whether or not enabling
        // later succeeds.
        PreferenceUtils.putBoolean("isPushOnKey", true);
        PreferenceUtils.putBoolean("isPushBookShelfUpdateOnKey", true);
        PreferenceUtils.putBoolean("isPushActivityOnKey", true);
        PreferenceUtils.putBoolean("isPushCheckInOnKey", true);
        PreferenceUtils.putBoolean("isPushTaQuanDueOnKey", true);
        // Only a failure is logged. Neither outcome changes the switches or the flow below, which
        // runs without waiting for this callback.
        PushAgent.getInstance(context.getApplicationContext()).enable(new IUmengCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String code, String message) {
                Logger.info(TAG, "Enable push failed: " + code + " " + message);
            }
        });
        if (context instanceof Activity) {
            // 把开关告诉服务器
            new BuyBookHelper().onActivityExit((Activity) context);
        }
        // 系统通知被关掉时，推送开关打开也收不到，转到系统的通知设置页
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            Intent intent;
            // Android 8.0 and later have a per-app notification settings screen, addressed by
            // package name. Older versions get the app details screen, built from a package URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        android.net.Uri.fromParts("package", context.getPackageName(), null));
            }
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The return skips the toast only when the settings screen is actually started. If
            // notifications are already on, or nothing can handle the intent, control reaches the
            // confirmation toast.
            if (IntentUtils.isResolvable(intent)) {
                context.startActivity(intent);
                return;
            }
        }
        CommonUtils.showToast(R.string.component_push_permission_done, false);
    }
}
