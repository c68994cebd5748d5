/*
 * Public entry point for info-flow ads. load wraps a request in one InfoFlowLoader, kept in the
 * inherited ad field.
 */
package com.dordevel.ffadsdk.AdViews.infoflow;

import android.content.Context;

import com.dordevel.ffadsdk.Common.ui.ListLoader;
import com.dordevel.ffadsdk.Common.ui.Logger;

public  class InfoFlowManager extends ListLoader<InfoFlowLoader> {

    @Deprecated
    public static InfoFlowManager create(Context context) {
        return new InfoFlowManager(context);
    }

    public InfoFlowManager(Context context) {
        super(context);
    }

    /**
     * Read only when load creates the loader, so set it before the first load.
     */
    public boolean autoPlay = false;

    public void onConfigChanged(boolean cacheChanged, int scrollIndex) {

    }

    /**
     * 将广告位ID传入并开始加载广告
     * @param context 提供Context，通常是当前Activity
     * @param appId 广告来源ID
     * @param posId 广告来源广告位ID
     * @param listenerHolder 用于接收广告加载结果
     */
    public void load(Context context, String appId, String posId, InfoFlowListener listenerHolder) {
        // Does nothing while a loader already exists. Exceptions from starting the load are logged
        // and not rethrown.
        if (ad == null) {
            ad = new InfoFlowLoader(context, listenerHolder, autoPlay);
            try {
                ad.load(appId, posId);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

}
