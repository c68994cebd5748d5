package com.tallatix.android.ui.view.base;

/**
 * 页面的公共操作：刷新数据、回到顶部
 */
public interface CommonView {

    /**
     * 重新加载页面数据
     */
    void refresh();

    /**
     * 列表滚动回顶部
     */
    void scrollToTop();
}
