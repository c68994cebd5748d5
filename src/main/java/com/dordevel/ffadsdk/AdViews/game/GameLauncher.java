/*
 * Opens an H5 game page in FFWebActivity in full screen, with the screen orientation the caller
 * asks for. The target address and orientation travel as intent extras. The app and ad ids are
 * only written to the debug log.
 */
package com.dordevel.ffadsdk.AdViews.game;

import android.content.Context;
import android.content.Intent;

import com.dordevel.ffadsdk.AdViews.Activity.FFWebActivity;
import com.dordevel.ffadsdk.Common.ui.Logger;

/**
 * 打开落地页里 #game:// 指向的 H5 游戏：在 FFWebActivity 中按指定方向全屏打开
 */
public class GameLauncher {

    private final Context context;

    public GameLauncher(Context context) {
        this.context = context;
    }

    /**
     * @param appId             游戏所属的应用 ID
     * @param adId              游戏的广告位 ID
     * @param url               游戏页面地址
     * @param screenOrientation ActivityInfo.SCREEN_ORIENTATION_*
     */
    public void launch(Context context, String appId, String adId, String url, int screenOrientation) {
        // A null context falls back to the one given to the constructor.
        Context ctx = context != null ? context : this.context;
        Logger.debug("launch game appId=" + appId + " adId=" + adId + " url=" + url);
        Intent intent = new Intent(ctx, FFWebActivity.class);
        intent.putExtra(FFWebActivity.EXTRA_URL, url);
        intent.putExtra(FFWebActivity.EXTRA_ORIENTATION, screenOrientation);
        intent.putExtra(FFWebActivity.EXTRA_FULLSCREEN, true);
        // Needed because the context may not be an Activity; Android refuses to start an activity
        // from a non-Activity context without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
