/*
 * Dispatches an ad click by its type code. Code 1 opens the landing page through UrlJumper, 2
 * hands the click to ApkDownloader, and 3 opens the deep link through BrowserJumper. Any other
 * code is only logged. For types 1 and 3 the optional listener is called with a null view after
 * the jump, while type 2 passes it on so the downloader decides when, or whether, to call it.
 */
package com.dordevel.ffadsdk.Common.jump;

import android.content.Context;
import android.view.View;

import com.dordevel.ffadsdk.Common.info.AdClickInfo;
import com.dordevel.ffadsdk.Common.ui.Logger;

public class ClickRouter {

    private static volatile ClickRouter instance;

    private ClickRouter() { }

    /**
     * 获取单例
     */
    public static ClickRouter getInstance() {
        if (instance == null) {
            instance = new ClickRouter();
        }
        return instance;
    }

    /**
     * 处理点击事件
     */
    public void handleClick(Context context, AdClickInfo clickInfo) {
        // Same routing with no listener to notify.
        handleClick(context, clickInfo, null);
    }

    /**
     * 处理点击事件
     */
    public void handleClick(Context context, AdClickInfo clickInfo, View.OnClickListener listener) {
        switch (clickInfo.getType()) {
            // 打开落地页
            case 1:
                UrlJumper.getInstance().jump(context, clickInfo);
                if (listener != null) {
                    listener.onClick(null);
                }
                break;
            // 下载
            case 2:
                ApkDownloader.getInstance().download(context, clickInfo, listener);
                break;
            // 深度链接
            case 3:
                BrowserJumper.getInstance().openInBrowser(context, clickInfo);
                if (listener != null) {
                    listener.onClick(null);
                }
                break;
            default:
                // For an unknown type nothing opens and the listener is not called.
                Logger.error(clickInfo.getType() + "广告类型不存在");
                break;
        }
    }

}
