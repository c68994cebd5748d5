/*
 * Native advert view for the book search page that gives the parent class a placement id, type id
 * and layout; its constructor sets no visibility listener.
 */
package com.tallatix.android.component.ad.gdt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.toutouyuedu.R;
import com.tallatix.android.provider.advert.AdvertType;

/**
 * @description 书籍搜索页广告
 */
public class SearchAdvertView extends NativeGdtAdvertView {

    public SearchAdvertView(Context context) {
        super(context);
    }

    @Override
    public String getPlacementId() {
        return "7050599201187736";
    }

    @Override
    public int getAdType() {
        return AdvertType.toId(AdvertType.SEARCH);
    }

    @Override
    public View createAdView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Returns a detached view, since no parent is passed.
        return inflater.inflate(R.layout.view_book_search_advert, null, false);
    }
}
