/*
 * Shows one randomly chosen image advert of the book-shelf type inside this view, relying on
 * LoadAdvertView for loading rows, fetching the image and handling clicks. It can be inflated from
 * XML or built in code with a visibility listener and a change listener. Visibility changes are
 * passed to that listener, and a null or empty advert list goes to onAdvertsEmpty.
 */
package com.tallatix.android.component.ad.gdt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.android.toutouyuedu.R;
import com.tallatix.android.component.ad.callback.AdChangeListener;
import com.tallatix.android.component.ad.callback.AdVisibilityListener;
import com.tallatix.android.provider.advert.Advert;
import com.tallatix.android.provider.advert.AdvertType;

import java.util.List;

public class BookShelfBannerAdView extends LoadAdvertView {
    /**
     * Needed by createAdView to inflate the banner layout; every constructor sets it.
     */
    private Context context;
    /**
     * Only the code-built constructor sets this; when inflated from XML it stays null and
     * onVisibilityChanged does nothing.
     */
    private AdVisibilityListener visibilityListener;

    public BookShelfBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BookShelfBannerAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public BookShelfBannerAdView(Context context, AdVisibilityListener visibilityListener, AdChangeListener listener) {
        super(context);
        this.context = context;
        this.visibilityListener = visibilityListener;
        setChangeListener(listener);
    }

    @Override
    protected void showAdverts(List<Advert> adverts) {
        // For a list of three adverts, randomIndex picks 0, 1 or 2. An empty list would make
        // Random.nextInt throw, so the size check must come first.
        if (adverts != null && adverts.size() > 0) {
            loadAdImage(adverts.get(randomIndex(adverts.size())));
        } else {
            onAdvertsEmpty();
        }
    }

    @Override
    public int getAdType() {
        return AdvertType.toId(AdvertType.BOOK_SHELF);
    }

    @Override
    public View createAdView() {
        return LayoutInflater.from(context).inflate(R.layout.view_book_shelf_banner, null, false);
    }

    @Override
    protected void initView() {
        // The view is its own container, so loadAdImage makes the inflated banner this view's only
        // child.
        adContainer = this;
    }

    @Override
    public void onVisibilityChanged(boolean invisible) {
        if (visibilityListener != null) {
            visibilityListener.setVisible(invisible);
        }
    }

    @Override
    public String getPlacementId() {
        // No placement id; this view only shows adverts delivered by the loader.
        return null;
    }

}
