/*
 * Opens an ad's deep link with an ACTION_VIEW intent. If that throws, it falls back to the
 * download flow when a download URL exists, or else to opening the click-through URL. Only one
 * instance is kept.
 */
package com.dordevel.ffadsdk.Common.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dordevel.ffadsdk.Common.info.AdClickInfo;

public class BrowserJumper {

    private static volatile BrowserJumper instance;

    private BrowserJumper() { }

    /**
     * 获取实例
     */
    public static BrowserJumper getInstance() {
        if (instance == null) {
            instance = new BrowserJumper();
        }
        return instance;
    }

    /**
     * 在浏览器中打开
     */
    public void openInBrowser(Context context, AdClickInfo clickInfo) {

        try {

            // Any exception from parsing or launching, such as no installed app handling the link,
            // lands in the fallback below.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickInfo.getDeepLink()));
            context.startActivity(intent);

        } catch (Exception e) {

            if (!TextUtils.isEmpty(clickInfo.getDownUrl())) {

                ApkDownloader downloader = ApkDownloader.getInstance();
                // Passing a null listener means the download path reports nothing back to a
                // caller.
                downloader.download(context, clickInfo, null);

            } else if (!TextUtils.isEmpty(clickInfo.getClickThrough())) {

                UrlJumper.getInstance()
                        .openUrl(context, clickInfo.getClickThrough());

            }
        }

    }

}
