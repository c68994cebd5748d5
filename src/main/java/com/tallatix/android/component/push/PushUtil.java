/*
 * Connects the app to the Umeng push SDK through its PushAgent. init installs a handler for custom
 * messages, registers the device and then enables or disables push according to the saved switch;
 * onAppUpdated clears the saved alias name and reapplies the switch. Custom messages are split by
 * their first character: text opening with "[" goes to the bookshelf update notification, and
 * anything else is parsed into PushInfoList and queued for the push service.
 */
package com.tallatix.android.component.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.model.PushInfoList;
import com.tallatix.android.service.Server;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * 友盟推送的接入：注册设备、处理自定义消息、按推送开关启停推送
 * <p>
 * 自定义消息有两种：JSON 数组为书架书籍的更新（PushBookUpdateInfo），直接提示；
 * 含 pushInfoList 的 JSON 对象为定时通知，交给推送服务到时展示
 */
public class PushUtil {

    private static final String TAG = "PushUtil";
    private static final String KEY_DEVICE_TOKEN = "umeng_device_token";

    private PushUtil() {
    }

    public static void init(Context context) {
        // The application context is captured so the handler and callbacks hold no activity, and
        // it stands in when the SDK passes no context.
        final Context appContext = context.getApplicationContext();
        PushAgent agent = PushAgent.getInstance(appContext);
        agent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context handlerContext, UMessage message) {
                handleCustomMessage(handlerContext != null ? handlerContext : appContext, message);
            }
        });
        agent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                PreferenceUtils.putString(KEY_DEVICE_TOKEN, deviceToken);
                // 有了设备号才能把账号绑到推送别名上
                DialogHelper.updatePushAlias(ApplicationData.instance.getDataManager().getUserInfo().getUsername());
            }

            @Override
            public void onFailure(String code, String message) {
                Logger.info(TAG, "Push register failed: " + code + " " + message);
            }
        });
        applySwitch(agent);
    }

    /**
     * 覆盖安装后：别名要重新绑定，推送开关重新交给推送 SDK
     */
    public static void onAppUpdated(Context context) {
        PreferenceUtils.remove("lastaliasname");
        applySwitch(PushAgent.getInstance(context.getApplicationContext()));
    }

    private static void applySwitch(PushAgent agent) {
        IUmengCallback callback = new IUmengCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String code, String message) {
                Logger.info(TAG, "Push switch failed: " + code + " " + message);
            }
        };
        // The switch falls back to PreferenceUtils.PUSH_ON_DEFAULT when never saved; either way
        // only a failure is logged.
        if (PreferenceUtils.getBoolean("isPushOnKey", PreferenceUtils.PUSH_ON_DEFAULT)) {
            agent.enable(callback);
        } else {
            agent.disable(callback);
        }
    }

    private static void handleCustomMessage(Context context, UMessage message) {
        // Null messages and empty custom payloads are dropped, and surrounding whitespace is
        // trimmed before the first character is checked.
        if (message == null || TextUtils.isEmpty(message.custom)) {
            return;
        }
        String custom = message.custom.trim();
        if (custom.startsWith("[")) {
            // Bookshelf updates are shown only when their own switch is on; otherwise they are
            // dropped, not parsed as a schedule.
            if (PreferenceUtils.getBoolean("isPushBookShelfUpdateOnKey", PreferenceUtils.PUSH_BOOKSHELF_UPDATE_DEFAULT)) {
                DialogHelper.showUmengUpdateNotification(context, message);
            }
            return;
        }
        try {
            PushInfoList pushInfoList = new Gson().fromJson(custom, PushInfoList.class);
            // A JSON object without pushInfoList yields a null list and is ignored.
            if (pushInfoList != null && pushInfoList.getPushInfoList() != null) {
                Server.enqueue(context, pushInfoList);
                // The interval falls back to 3600000 ms, one hour, when "pushTimeSpace" was never
                // saved.
                Server.start(context, 0, PreferenceUtils.getLong("pushTimeSpace", 3600000L));
            }
        } catch (JsonSyntaxException e) {
            // Only syntax errors are caught; the raw payload is logged so the unrecognized format
            // can be seen.
            Logger.error(TAG, "Unknown push message: " + custom);
        }
    }
}
