/*
 * Shared loading logic for the native-render controllers. reloadAdvert builds the request
 * parameters once, replaces any previous loader instance with a new one, and forwards its load and
 * failure callbacks to baiduNativeNetworkListener, which subclasses set in their constructors.
 * Results that arrive after the activity is gone or finishing tear the controller down instead of
 * being forwarded. onDestroy clears the held references, after which the next reloadAdvert starts
 * again from initialisation.
 */
package com.tallatix.android.component.ad.sdk.controller.baidu;

import android.app.Activity;
import android.view.ViewGroup;

import com.baidu.a.a.a_2;
import com.baidu.a.a.e_2;
import com.baidu.a.a.f_2;
import com.baidu.mobads.d_2;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.ad.sdk.impl.ITDAdvertSdkBehaviorImpl;
import com.tallatix.android.component.log.core.Logger;

import java.util.List;

/**
 * Description :广告抽象类：接入广告
 */
public abstract class TDAbstractBdAdvertController extends TDBaseBdAdvertController {

    protected a_2.b_2 baiduNativeNetworkListener;
    private a_2 baiduNative;
    private f_2 requestParameters;

    public TDAbstractBdAdvertController(Activity activity, ViewGroup viewGroup, ITDAdvertSdkBehaviorImpl iAdSdkBehaviorImpl) {
        super(activity, viewGroup, iAdSdkBehaviorImpl);
    }

    @Override
    public void init() {
        d_2.a(ApplicationData.instance, getAppId());
    }

    public void reloadAdvert() {
        // Only on the first call, or after onDestroy has cleared the parameters, does this run
        // addAdvert (init when enabled) and build the parameters.
        if (requestParameters == null) {
            addAdvert();
            requestParameters = new f_2.a_2().c(3).a();
        }

        // Drops the previous instance before creating the next, so the field only ever holds the
        // latest one.
        destroy();
        baiduNative = new a_2(ApplicationData.instance, getPosId(), new a_2.b_2() {
            @Override
            public void onNativeLoad(List<e_2> list) {
                if (activity == null || activity.isFinishing()) {
                    //界面已经不显示了
                    onDestroy();
                    return;
                }
                if (baiduNativeNetworkListener != null) {
                    baiduNativeNetworkListener.onNativeLoad(list);
                }
            }

            @Override
            public void onNativeFail(com.baidu.a.a.d_2 baiduNativeError) {
                if (activity == null || activity.isFinishing()) {
                    onDestroy();
                    return;
                }
                if (baiduNativeNetworkListener != null) {
                    baiduNativeNetworkListener.onNativeFail(baiduNativeError);
                }
            }
        });

        Logger.info("Load native bd advert.");
        // Reports the request to the behavior hook with the position type and id before the
        // parameters are handed to the new instance.
        if (sdkBehavior != null) {
            sdkBehavior.sdkRequest(getPosType(), getPosId());
        }
        baiduNative.a(requestParameters);
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getPosId() {
        return posId;
    }

    public void destroy() {
        if (baiduNative != null) {
            baiduNative.a();
            baiduNative = null;
        }
    }

    public void onDestroy() {
        destroy();
        // References are cleared only while a listener is still attached.
        if (baiduNativeNetworkListener != null) {
            baiduNativeNetworkListener = null;
            sdkBehavior = null;
            activity = null;
            requestParameters = null;
            viewGroup = null;
        }
    }


}
