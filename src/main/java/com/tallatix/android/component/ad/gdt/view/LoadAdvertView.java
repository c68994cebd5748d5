/*
 * Base view that reads adverts of one type through a CursorLoader, shows them as images and
 * reports clicks and exposures. initData restarts the loader for getAdType() unless the user is
 * VIP. Each cursor row becomes an Advert kept in loadedAdverts and passed to onAdvertsLoaded,
 * which calls the subclass's showAdverts only while canShowAdvert holds. loadAdImage inflates the
 * subclass layout once, loads the image with Glide and puts it into adContainer, which a subclass
 * must set. Image success or failure goes to an optional AdChangeListener, and clicks start a
 * download or open a router link.
 */
package com.tallatix.android.component.ad.gdt.view;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.download.DownloadHelper;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.ad.callback.AdChangeListener;
import com.tallatix.android.component.ad.callback.AdEventReporter;
import com.tallatix.android.component.ad.callback.AdvertEventListener;
import com.tallatix.android.component.ad.gdt.AdvertChannelManager;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.log.behavior.modules.AdEventUrlBuilder;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.router.UrlRouter;
import com.tallatix.android.provider.advert.Advert;
import com.tallatix.android.provider.advert.AdvertType;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.widget.TdBaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 广告加载基础类
 */
public abstract class LoadAdvertView extends TdBaseView implements LoaderManager.LoaderCallbacks, AdvertEventListener, AdEventReporter {
    protected static final int LOADER_ID = 1;
    protected static final boolean DEFAULT_ENABLED = true;
    /**
     * advert refresh interval
     */
    protected static final int DEFAULT_INTERVAL = 300;

    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts at 0, so the first interval check passes; ChapterAdvertView stamps it whenever it
     * accepts a chapter.
     */
    protected long lastShowTime;
    /**
     * Created in initView; a subclass that overrides initView without calling super leaves it
     * null.
     */
    protected AdvertChannelManager gdtSession;

    /**
     * Inflated once by ensureAdView and reused for every later advert.
     */
    protected View adView;
    /**
     * Parent that receives adView; subclasses assign it.
     */
    protected ViewGroup adContainer;
    protected ImageView adImage;
    /**
     * Uuid of the advert most recently passed to loadAdImage.
     */
    protected String currentAdId = "";
    private AdChangeListener changeListener;
    private LoaderManager loaderManager;
    /**
     * Null until the loader delivers, and empty if the cursor had no rows.
     */
    private List<Advert> loadedAdverts;


    public LoadAdvertView(Context context) {
        super(context);
    }

    public LoadAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public LoadAdvertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        gdtSession = new AdvertChannelManager();
    }

    /**
     * 重新设置广告位展示
     */
    @Override
    protected void initData() {
        try {
            // Non-VIP users get the loader restarted. If the VIP check throws, it is restarted
            // anyway.
            if (!ApplicationData.instance.getDataManager().isVip()) {
                reloadAdvert();
            }
        } catch (Exception e) {
            reloadAdvert();
        }
    }


    private void reloadAdvert() {
        // restartLoader, using the advert type as the loader id, replaces any earlier load for
        // that type, so onLoadFinished receives fresh rows.
        getLoaderManager().restartLoader(getAdType(), null, this);
    }

    private LoaderManager getLoaderManager() {
        if (loaderManager == null) {
            // mContext must be an Activity or the cast throws; the result is cached after the
            // first call.
            loaderManager = ((Activity) mContext).getLoaderManager();
        }
        return loaderManager;
    }

    /**
     * create ad view if not created
     */
    private void ensureAdView() {
        if (adView == null) {
            adView = createAdView();
            adImage = adView.findViewById(R.id.advert_img);
            // The click handler reads the advert from the image tag, which loadAdImage sets.
            adImage.setOnClickListener(v -> handleAdClick(v));
            // Full width, with height following the image.
            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * handle ad link
     */
    private void handleAdClick(View view) {
        // Views without an Advert tag are ignored. The click is tracked before the link is
        // followed.
        if (view.getTag() != null && view.getTag() instanceof Advert) {
            Advert ad = (Advert) view.getTag();
            EventTracker.track(AdEventUrlBuilder.INSTANCE.clickUrl(AdvertType.fromId(getAdType()), ad.advertId));
            handleAdLink(ad.link);
        }
    }

    /**
     * 加载广告图片
     */
    protected void loadAdImage(final Advert advert) {
        ensureAdView();
        // Tagged before the image loads, so a click during loading already maps to this advert.
        adImage.setTag(advert);
        if (advert.uuid == null) {
            // The uuid is written onto the Advert itself, so showing the same object again keeps
            // its id.
            advert.uuid = java.util.UUID.randomUUID().toString();
        }
        currentAdId = advert.uuid;
        ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(mContext).load(advert.imageUrl).centerCrop()).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                onImageReady(resource, transition);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // A failed image is reported as false; NativeGdtAdvertView uses this to fall back
                // to its SDK advert.
                if (changeListener != null) {
                    changeListener.notifyChanged(false);
                }
            }

            public void onImageReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> glideAnimation) {
                // Any exception in this block, such as a null adContainer, is swallowed, and then
                // neither the notification nor the exposure is recorded.
                try {
                    adImage.setImageDrawable(resource);
                    // Afterwards adView is the container's only child.
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    Advert advert1 = (Advert) adImage.getTag();
                    // The tag holds the latest advert passed to loadAdImage, and its uuid is
                    // compared with currentAdId before true is sent.
                    if (changeListener != null && currentAdId.equals(advert1.uuid)) {
                        changeListener.notifyChanged(true);
                    }
                    // The exposure is tracked for the advert this load began with, captured from
                    // the enclosing call, not the one on the tag.
                    EventTracker.track(AdEventUrlBuilder.INSTANCE.exposureUrl(AdvertType.fromId(getAdType()), advert.advertId));
                } catch (Exception e) {}
            }
        });
    }

    protected boolean isLoaderStarted() {
        // True once the Activity's LoaderManager holds a loader for this advert type.
        return getLoaderManager().getLoader(getAdType()) != null;
    }

    protected boolean hasLoadedAdverts() {
        return loadedAdverts != null && loadedAdverts.size() > 0;
    }

    protected List<Advert> getLoadedAdverts() {
        return loadedAdverts;
    }

    protected boolean isIntervalElapsed() {
        long time = CommonUtils.getCurrentTime();
        // Strictly greater: with the default 300 and lastShowTime 1000, a call at 1300 is refused
        // and one at 1301 passes.
        return time - lastShowTime > getRefreshInterval();
    }

    protected int randomIndex(int length) {
        // A new Random each call; length must be positive or nextInt throws.
        Random random = new Random();
        return random.nextInt(length);
    }

    public void setChangeListener(AdChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    protected int getRefreshInterval() {
        return DEFAULT_INTERVAL;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The type's content URI gets the type id as the syncAdvertTypeParameter query parameter.
        // The query uses Advert.PROJECTION with no selection or sort order.
        Uri uri = Advert.getContentUri(getAdType());
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendQueryParameter("syncAdvertTypeParameter", String.valueOf(getAdType()));
        uri = uriBuilder.build();

        return new CursorLoader(mContext, uri, Advert.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are raw, so the loader and data are cast; data must be a Cursor.
        onAdCursorLoaded((Loader<Cursor>) loader, (Cursor) data);
    }

    public void onAdCursorLoaded(Loader<Cursor> cursorLoader, Cursor cursor) {
        parseAdverts(cursor);
    }

    /**
     * load adverts from cursor
     */
    private void parseAdverts(Cursor cursor) {
        // Starts at -1 so the pre-increment reads row 0 first. Three rows read positions 0, 1 and
        // 2, then moveToPosition(3) returns false. A null cursor throws and is only logged,
        // leaving loadedAdverts unchanged.
        int index = -1;
        List<Advert> adverts = new ArrayList<>();
        try {
            while (cursor.moveToPosition(++index)) {
                adverts.add(new Advert(cursor));
            }
            // Stored before the gate in onAdvertsLoaded, so getLoadedAdverts can replay the list
            // later even if adverts are not allowed now.
            loadedAdverts = adverts;
            onAdvertsLoaded(adverts);
        } catch (Exception e) {
            Logger.error("Load advert failed, the msg is: " + e.getMessage());
        }
    }

    protected void onAdvertsLoaded(List<Advert> adverts) {
        if (canShowAdvert()) {
            showAdverts(adverts);
        }
    }

    protected abstract void showAdverts(List<Advert> adverts);

    @Override
    public void onLoaderReset(final Loader loader) {

    }

    /**
     * 广告展示开关
     */
    @Override
    public boolean canShowAdvert() {
        // Needs CommonUtils.isFeatureEnabled(1) and a non-VIP user. Unlike initData, an exception
        // from the VIP check is not caught here.
        return CommonUtils.isFeatureEnabled(1)
                && !ApplicationData.instance.getDataManager().isVip();
    }

    /**
     * 广告跳转
     */
    protected void handleAdLink(String link) {
        if (TextUtils.isEmpty(link)) return;
        // Links with this prefix are downloaded; every other non-empty link goes to the router.
        if (link.startsWith("tadu:downloaddApp")) {
            startDownload(link);
        } else {
            openRouterLink(link);
        }
    }

    /**
     * app下载
     */
    private void startDownload(String link) {
        // Keeps everything after the first slash, so prefix/x/y gives x/y. With no slash, indexOf
        // returns -1, index becomes 0, and the whole link is passed.
        int index = link.indexOf("/") + 1;
        String relativeUrl = link.substring(index);
        DownloadHelper.getInstance().download(relativeUrl);
    }

    /**
     * router link
     */
    private void openRouterLink(String link) {
        // Routing needs a BaseActivity context; with any other context the click does nothing.
        if (!(mContext instanceof BaseActivity)) return;
        if (!TextUtils.isEmpty(link)) {
            UrlRouter.routeUrl(link, (BaseActivity) mContext);
        }
    }

    @Override
    public void onAdvertShown(int channel) {
        // Shown, hidden and failed events each forward the channel and this view's advert type to
        // AdEventUrlBuilder.
        AdEventUrlBuilder.INSTANCE.reportShown(channel, getAdType());
    }

    @Override
    public void onAdvertHidden(int channel) {
        AdEventUrlBuilder.INSTANCE.reportHidden(channel, getAdType());
    }

    @Override
    public void onAdvertFailed(int channel) {
        AdEventUrlBuilder.INSTANCE.reportFailed(channel, getAdType());
    }

    /**
     * Called by subclasses for an empty advert list; it does nothing unless overridden.
     */
    public void onAdvertsEmpty() {
    }
}
