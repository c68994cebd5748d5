package com.tallatix.android.ui.widget.ptr.listener;

/**
 * 下拉刷新 + 上拉加载更多监听
 */
public interface OnRefreshListener extends RefreshLayoutListener, RefreshListener {

    /**
     * 头部已拉出但未到刷新距离就松手，本次刷新取消
     */
    default void onRefreshCancel() {
    }
}
