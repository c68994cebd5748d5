/*
 * A single setter. It takes no slot id, so each implementer handles one slot.
 */
package com.tallatix.android.component.ad.callback;

/**
 * 广告位显示状态监听，由承载广告的页面实现
 */
public interface AdVisibilityListener {

    void setVisible(boolean visible);
}
