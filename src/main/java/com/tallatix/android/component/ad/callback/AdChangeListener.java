/*
 * A single callback with one boolean outcome per picture load.
 */
package com.tallatix.android.component.ad.callback;

/**
 * 广告图片加载结果监听：true 为当前广告已展示，false 为图片加载失败
 */
public interface AdChangeListener {

    void notifyChanged(boolean success);
}
