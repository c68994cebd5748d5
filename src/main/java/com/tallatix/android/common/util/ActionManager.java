/*
 * Opens the system screen that installs text-to-speech voice data, falling back to the TTS
 * settings page, and routes volume keys to media volume for reading aloud. When offline, an
 * install request is parked as a weak reference to its page. refresh, called when the network
 * returns, replays it if that page is still alive. The singleton's synchronized methods serialize
 * access to the parked request.
 */
package com.tallatix.android.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.tallatix.android.component.log.core.Logger;

import java.lang.ref.WeakReference;

/**
 * 听书相关动作：安装语音引擎/语音数据（听书插件）、开始朗读时的播放设置。
 * 语音引擎为系统的 TTS 服务，缺少引擎或语音数据时引导用户安装。
 */
public class ActionManager {

    private static final String TAG = "ActionManager";

    private static volatile ActionManager sInstance;

    /** 无网络时未能进行的安装请求，联网后在 refresh 中继续 */
    private WeakReference<Activity> mPendingInstall;

    private ActionManager() {
    }

    public static ActionManager getInstance() {
        if (sInstance == null) {
            synchronized (ActionManager.class) {
                if (sInstance == null) {
                    sInstance = new ActionManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 网络恢复时继续之前等待网络的安装请求
     */
    public synchronized void refresh() {
        if (mPendingInstall == null) {
            return;
        }
        // Because the reference is weak, a parked request never keeps a closed page alive. A
        // collected or finishing page simply drops the request.
        Activity activity = mPendingInstall.get();
        if (activity == null || activity.isFinishing()) {
            mPendingInstall = null;
            return;
        }
        // If still offline, nothing changes and the request waits for the next refresh.
        if (CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            mPendingInstall = null;
            openInstaller(activity);
        }
    }

    /**
     * 安装听书插件：打开系统的语音数据安装页，没有时打开语音设置页。
     * 语音数据需联网下载，无网络时提示并在联网后继续。
     */
    public synchronized void installTtsPlugin(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            // Each offline call replaces any earlier parked page, so only the latest request is
            // resumed.
            mPendingInstall = new WeakReference<>(activity);
            CommonUtils.showToast("网络不可用，联网后将继续安装听书插件", false);
            return;
        }
        mPendingInstall = null;
        openInstaller(activity);
    }

    /**
     * 开始朗读后，音量键调节媒体音量（朗读时音量键不再翻页）
     */
    public void startTtsPlayback(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Not synchronized, because it touches only the given page and none of the shared state.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void openInstaller(Activity activity) {
        Intent install = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
        Intent settings = new Intent("com.android.settings.TTS_SETTINGS");
        // The short-circuit || tries the settings page only when the install screen cannot be
        // opened.
        if (startIfResolvable(activity, install) || startIfResolvable(activity, settings)) {
            CommonUtils.showToast("请安装中文语音数据后返回继续听书", true);
        } else {
            CommonUtils.showToast("未找到可用的语音引擎，请先安装语音引擎", true);
        }
    }

    private boolean startIfResolvable(Activity activity, Intent intent) {
        // Checking resolution first avoids the exception in the usual case. The catch still covers
        // a target that disappears or rejects the caller.
        if (!IntentUtils.isResolvable(intent)) {
            return false;
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.error(TAG, "Open tts installer failed: " + e.getMessage());
            return false;
        }
    }
}
