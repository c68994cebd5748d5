/*
 * Routes an ApiSubscriber result to a BookListView. mReplace chooses between onFilterOrListLoaded
 * and onListLoaded, a success carrying no data is reported through onLoadError with
 * CODE_NETWORK_ERROR, and onLoadComplete follows every outcome, success or error.
 */
package com.tallatix.android.ui.view.booklist.presenter;

import android.content.Context;

import com.tallatix.android.network.ApiSubscriber;

/**
 * 把结果交给页面：筛选条与刷新页走 onFilterOrListLoaded，加载更多走 onListLoaded；失败或没有数据走 onLoadError
 */
class BookListViewSubscriber<T> extends ApiSubscriber<T> {

    private final BookListView mView;
    private final boolean mReplace;

    BookListViewSubscriber(Context context, BookListView view, boolean replace) {
        super(context);
        mView = view;
        mReplace = replace;
    }

    @Override
    protected void onSuccess(T data) {
        // A null payload is treated as a failure, so neither list callback ever receives null from
        // here.
        if (data == null) {
            mView.onLoadError(CODE_NETWORK_ERROR);
        } else if (mReplace) {
            mView.onFilterOrListLoaded(data);
        } else {
            mView.onListLoaded(data);
        }
        mView.onLoadComplete();
    }

    @Override
    public void onError(Throwable e, String message, int code, T data) {
        super.onError(e, message, code, data);
        mView.onLoadError(code);
        mView.onLoadComplete();
    }
}
