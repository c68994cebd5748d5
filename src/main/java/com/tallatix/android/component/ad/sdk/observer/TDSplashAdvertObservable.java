/*
 * A splash-specific observable whose state is a TDSplashAdvertWrapper; subclasses must implement
 * setSkipViewVisibility as well as getInfo.
 */
package com.tallatix.android.component.ad.sdk.observer;

import com.tallatix.android.component.ad.sdk.model.TDSplashAdvertWrapper;

/**
 * 开屏广告的被观察者，另由开屏视图实现跳过按钮的显示
 */
public abstract class TDSplashAdvertObservable extends TDAdvertAbstractObservable<TDSplashAdvertWrapper> {

    public TDSplashAdvertObservable(String name) {
        super(name);
    }

    public abstract void setSkipViewVisibility(boolean isShow);
}
