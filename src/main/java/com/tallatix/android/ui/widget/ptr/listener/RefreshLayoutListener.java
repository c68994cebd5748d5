package com.tallatix.android.ui.widget.ptr.listener;

import androidx.annotation.NonNull;

import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;

/**
 * 下拉刷新监听。实现方覆写 onRefresh 或 onRefreshBegin 其一即可：
 * 默认的 onRefresh 转给 onRefreshBegin。
 */
public interface RefreshLayoutListener {

    /**
     * 下拉松手（或自动刷新）后开始刷新
     */
    default void onRefresh(@NonNull RefreshEvent event) {
        onRefreshBegin(event);
    }

    default void onRefreshBegin(@NonNull RefreshEvent event) {
    }
}
