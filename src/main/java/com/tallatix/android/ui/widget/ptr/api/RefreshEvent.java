/*
 * Handle the refresh layout passes to its listeners for ending the current refresh or load and
 * querying which one runs.
 */
package com.tallatix.android.ui.widget.ptr.api;

/**
 * 刷新事件：传给刷新/加载监听的刷新布局，监听方用它结束本次刷新或加载
 */
public interface RefreshEvent {

    /**
     * 结束下拉刷新，头部收回
     */
    void finishRefresh();

    /**
     * 结束上拉加载，还有更多数据
     */
    void finishLoadMore();

    /**
     * 结束上拉加载，并标记没有更多数据（不再触发加载）
     */
    void finishLoadMoreWithNoMoreData();

    boolean isRefreshing();

    boolean isLoading();
}
