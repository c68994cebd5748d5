package com.dordevel.ffadsdk.Common.jump;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.dordevel.ffadsdk.AdViews.Activity.FFWebActivity;
import com.dordevel.ffadsdk.AdViews.game.GameLauncher;
import com.dordevel.ffadsdk.Common.info.AdClickInfo;
import com.dordevel.ffadsdk.Common.ui.Logger;

public class UrlJumper {

    private static volatile UrlJumper instance;

    /**
     * Overwritten on every openUrl call, including calls that then return early because the URL is
     * empty.
     */
    private String url = null;
    private Boolean enabled = true;

    private UrlJumper() { }

    /**
     * 获取实例
     */
    public static UrlJumper getInstance() {
        if (instance == null) {
            instance = new UrlJumper();
        }
        return instance;
    }

    /**
     * 点击跳转
     */
    public void jump(Context context, AdClickInfo clickInfo) {

        // Calling equals on the literal keeps a null browser type from throwing; null and every
        // other value take the in-app page branch.
        if ("browser".equals(clickInfo.getBrowserType())) {

            try {

                Uri uri = Uri.parse(clickInfo.getClickThrough());
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));

            } catch (Exception e) {
                e.printStackTrace();

                Logger.error("ffadsdk inner jump" + e.getMessage());

                // A failed external launch falls back to the in-app page with the same URL.
                this.openUrl(context, clickInfo.getClickThrough());
            }

        } else {

            this.openUrl(context, clickInfo.getClickThrough());

        }

    }

    /**
     * 打开url
     */
    public void openUrl(Context context, String url) {

        this.url = url;

        // A null context or an empty URL ends the call with nothing opened.
        if (context == null || TextUtils.isEmpty(this.url)) return;

        // tryOpenGame returns true when no game was launched, so only then is the web page opened.
        if (tryOpenGame(this.url, context)) {

            try {
                Intent intent = new Intent();
                intent.putExtra("jumpUrl", this.url);
                intent.setClass(context, FFWebActivity.class);
                // NEW_TASK is required because the context may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                Logger.debug("ffadsdk inner jumpcontext == " + context + "jumpUrl == " + url);

                context.startActivity(intent);
            } catch (Exception e) {

                // A failed launch is only logged at debug level; the caller is not told.
                Logger.debug("ffadsdk inner jumpcontext == " + context + "jumpUrl == " + url);
            }

        }

    }

    // 链接带有 #game:// 时启动游戏并返回false，否则返回true继续打开网页
    private Boolean tryOpenGame(String url, Context context) {

        int index = url.indexOf("#game://");
        Logger.debug("index" + index);

        if (index != -1) {
            String h5url = url.substring(0, index);
            String gameUrl = url.substring(index + 8);

            Logger.debug("gameUrl" + gameUrl);
            Logger.debug("h5url" + h5url);

            String[] arrar = gameUrl.split("/");

            // With fewer than three segments, e.g. "A/B" or "A/B/" (split drops trailing empty
            // strings), no game starts, and true makes openUrl load the full URL, marker included.
            if (arrar.length > 2) {

                try {

                    String appId = arrar[0];
                    String adId = arrar[1];

                    Logger.debug("appId" + appId);
                    Logger.debug("adId" + adId);

                    // A third segment other than "1" or "2" keeps 0, which is the same constant
                    // value as SCREEN_ORIENTATION_LANDSCAPE.
                    int screenOrientation = 0;

                    Logger.debug("screenOrientation" + arrar[2]);

                    if (arrar[2].equals("2")) {
                        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    } else if (arrar[2].equals("1")) {
                        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    }

                    GameLauncher gameLauncher = new GameLauncher(context);
                    gameLauncher.launch(context, appId, adId, h5url, screenOrientation);

                    return false;
                } catch (Exception e) {
                    // If the launch throws, the method goes on to return true, so the web page
                    // opens as a fallback.
                    Logger.error(e.getMessage());
                }

            }
        }

        return true;
    }

}
