/*
 * Callback called with the layout once a pull-up past the footer starts loading.
 */
package com.tallatix.android.ui.widget.ptr.listener;

import androidx.annotation.NonNull;

import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;

/**
 * 上拉加载更多监听
 */
public interface RefreshListener {

    void onLoadMore(@NonNull RefreshEvent event);
}
