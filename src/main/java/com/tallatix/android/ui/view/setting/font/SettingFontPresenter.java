/*
 * Fetches the font list from FontService and reports the result to a BookListView. The request
 * runs on the schedulers from RxSchedulers. A non-null result goes to onLoadSuccess. A request
 * error and a null result both end in onFontLoadFailed(-1).
 */
package com.tallatix.android.ui.view.setting.font;

import android.content.Context;

import com.tallatix.android.model.json.BaseBeen;
import com.tallatix.android.model.json.SettingFontListBean;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.FontService;
import com.tallatix.android.ui.view.booklist.contract.BookListView;

/**
 * Holds the view given at construction. Every callback below reports to it, so it must be non-null
 * before loadFontList runs.
 */
public class SettingFontPresenter extends BaseBeen {
    private BookListView bookListView;

    public SettingFontPresenter(BookListView bookListView) {
        this.bookListView = bookListView;
    }

    public void loadFontList(Context context) {
        ApiClient.getInstance()
                .create(FontService.class)
                .getFontList()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber(context) {
                    @Override
                    protected void onSuccess(Object data) {
                        SettingFontListBean fontList = (SettingFontListBean) data;
                        handleFontList(fontList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        bookListView.onFontLoadFailed(-1);
                    }
                });
    }

    /**
     * A null body is handled like a network failure, so the view gets the same code, -1, for both
     * cases.
     */
    private void handleFontList(SettingFontListBean fontList) {
        if (fontList != null) {
            bookListView.onLoadSuccess(fontList);
        } else {
            bookListView.onFontLoadFailed(-1);
        }
    }
}
