/*
 * Shows a native advert at the bottom of the reader and reloads it on a timer, falling back to a
 * locally inflated image advert when a load does not succeed. An Rx interval, started by loadAd or
 * setBookCover, calls loadAdvert each tick while no cover is shown, the app is in the foreground
 * and the screen is interactive; dispose stops it. Each status passed to notifyChanged updates the
 * status listener, swaps in the local advert on failure and publishes adLoad through the
 * observable built in initObserver.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.ThemeColors;
import com.tallatix.android.component.ad.sdk.config.TDAdvertStatus;
import com.tallatix.android.component.ad.sdk.model.TDNativeParams;
import com.tallatix.android.component.ad.sdk.observer.TDAdvertAbstractObservable;
import com.tallatix.android.component.ad.sdk.observer.TDReaderBottomAdvertObserver;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.ui.view.reader.BookActivity;

import java.util.concurrent.TimeUnit;

public class TDReaderBottomAdvertView extends TDAbstractReaderAdvertView {

    private boolean pause = false;
    private boolean bookCover = false;
    private Disposable interval;
    private PowerManager powerManager;
    private View readerBottomLocalAdvert;
    /**
     * Observers read this through getInfo: 2 until the first notifyChanged, then 1.
     */
    private int adLoad = 2;

    public TDReaderBottomAdvertView(Context context) {
        super(context);
    }

    public TDReaderBottomAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TDReaderBottomAdvertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The local advert is inflated once and added to advertLayout here, so it is present before
     * any SDK ad arrives; clicking its image calls actionVisitLink with a fixed path.
     */
    @Override
    protected void initView() {
        super.initView();
        if (mContext != null) {
            powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        }
        readerBottomLocalAdvert = LayoutInflater.from(mContext).inflate(R.layout.view_img_reader_bottom_local_advert, null, false);
        TDReaderBottomAdvertView view = this;
        readerBottomLocalAdvert.findViewById(R.id.local_advert_img).setOnClickListener(v -> view.actionVisitLink("/android/book/topic/7044/?v=$$$[0,v]&shucheng=yes", ""));
        advertLayout.addView(readerBottomLocalAdvert);
    }

    public void initialize(final TDReaderBottomAdvertObserver observer, boolean firstEnter) {
        observer.initialize(observable);
        if (firstEnter) {
            loadAd();
        }
    }

    public void loadAd() {
        startInterval();
    }

    @Override
    protected void initObserver() {
        observable = new TDAdvertAbstractObservable(getLogName()) {

            @Override
            public Integer getInfo() {
                return getAdLoad();
            }

        };
    }

    /**
     * A bgTheme of 6 selects night colours; otherwise a reader theme of 4 selects brown and any
     * other theme the default. The creative button has only night and default styles and is
     * skipped when the layout lacks it.
     */
    @Override
    protected void setWordStyle(int bgTheme) {
        BookActivity activity = (BookActivity) getContext();
        boolean isNightTheme = bgTheme == 6;
        boolean isBrownTheme = activity.getReaderSettings().getTheme() == 4;
        int textColor = isNightTheme ? R.color.advert_night_desc :
                (isBrownTheme ? R.color.advert_brown_word : R.color.advert_bottom_word_color);
        int bg = isNightTheme ? R.drawable.shape_advert_night_bottom_shadow :
                (isBrownTheme ? R.drawable.shape_advert_brown_bottom_shadow : R.drawable.shape_advert_bottom_shadow);
        advertWord.setTextColor(getResources().getColor(textColor));
        advertWord.setBackground(getResources().getDrawable(bg));

        int creativeBg = isNightTheme ? R.drawable.orange_half_radius_night_button : R.drawable.orange_radius_button;
        int creativeTextColor = isNightTheme ? R.color.advert_night_creative : R.color.advert_continue_color;
        if (creative != null) {
            creative.setTextColor(getResources().getColor(creativeTextColor));
            creative.setBackground(getResources().getDrawable(creativeBg));
        }
    }

    @Override
    protected void setAdLoad(int adLoad) {
        this.adLoad = adLoad;
        observable.notifyChanged();
    }

    private int getAdLoad() {
        return adLoad;
    }

    /**
     * Any running timer is disposed first, so repeated calls never leave two running. The first
     * tick fires at once, then every getAdIntervalTime seconds on the main thread: for a setting
     * of "30", loads are tried at 0, 30 and 60 seconds, each skipped while a cover shows, the app
     * is backgrounded or the screen is off.
     */
    private void startInterval() {
        dispose();
        TDReaderBottomAdvertView view = this;
        interval = Observable.interval(0L, getAdIntervalTime(), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Consumer<Long>) aLong -> {
                    if (!view.bookCover && !ApplicationData.inBackground && view.isScreenOn()) {
                        view.loadAdvert();
                    }
                }).subscribe();
    }

    /**
     * isInteractive is only called when hasKitKatWatch is true, as older releases lack it; without
     * it, or without a PowerManager, the screen counts as on.
     */
    private boolean isScreenOn() {
        if (powerManager != null && CommonUtils.hasKitKatWatch()) {
            return powerManager.isInteractive();
        }
        return true;
    }

    /**
     * Showing a cover reports status 2 through notifyChanged but leaves the timer running, whose
     * ticks then skip loading; hiding it restarts the timer only if interval was cleared.
     */
    public void setBookCover(boolean bookCover) {
        this.bookCover = bookCover;
        if (bookCover) {
            notifyChanged(2);
        } else {
            if (interval == null) {
                // 重新开启广告加载
                startInterval();
            }
        }
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Stops the timer; in this class only loadAd, initialize or setBookCover(false) start it
     * again.
     */
    public void onPause() {
        dispose();
        setPause();
    }

    private void setPause() {
        pause = !pause;
    }

    public void dispose() {
        if (interval != null && !interval.isDisposed()) {
            interval.dispose();
            interval = null;
        }
    }

    /**
     * Reads the refresh period in seconds from the banner interval setting; a missing or
     * non-numeric value is logged and gives 45.
     */
    public int getAdIntervalTime() {
        try {
            return Integer.parseInt(ApplicationData.instance.getDataManager().getBannerAdInterval());
        } catch (Exception e) {
            Logger.error("Banner ad get interval error, the msg: " + e.getMessage());
            return 45;
        }
    }

    @Override
    public String getPosId() {
        if (isTaduAdPlatfrom()) {
            return "70";
        } else {
            return "245";
        }
    }

    /**
     * Sizes the element bound in exposureGdt from the intrinsic size of ad_type_gdt_temp and pins
     * it bottom-left, 5dp up, with its right edge 70dp from the left: a 40px-wide drawable where
     * 70dp is 140px gets a left margin of 100px.
     */
    @Override
    protected TDNativeParams getNativeParams() {
        TDNativeParams params = new TDNativeParams();
        Drawable addType = getResources().getDrawable(R.drawable.ad_type_gdt_temp);
        int advertWidth = addType.getIntrinsicWidth();
        int left = CommonUtils.dpToPx(70) - advertWidth;
        params.width = addType.getIntrinsicWidth();
        params.height = addType.getIntrinsicHeight();
        params.top = 0;
        params.right = 0;
        params.left = left;
        params.bottom = CommonUtils.dpToPx(5);
        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
        return params;
    }

    /**
     * The local advert is always invalidated; a non-SDK image-style advert only needs its root
     * redrawn, and any other case re-themes without rebuilding the extra view.
     */
    public void setWidgetResource() {
        if (readerBottomLocalAdvert != null)
            readerBottomLocalAdvert.invalidate();
        if (tdAdvert != null && !tdAdvert.isSdkAd() && tdAdvert.getAd_creativity().styleImg()) {
            advertRoot.invalidate();
        } else {
            setWidgetResource(false);
        }
    }

    /**
     * Colours come from READER_THEME_COLORS indexed by getTheme; any failure, such as an
     * out-of-range theme, is logged rather than thrown.
     */
    @Override
    public void setWidgetResource(boolean needInit) {
        try {
            if (needInit) initExtraAdvertView();
            setBackground(getTheme());
            advertRoot.setBackgroundColor(ThemeColors.READER_THEME_COLORS[getTheme()][0]);
        } catch (Exception e) {
            Logger.error(getLogName() + " set widget resource error: " + e.getMessage());
        }
    }

    /**
     * Member users get no advert; if mContext is not a BookActivity, only the inherited switch
     * counts.
     */
    @Override
    public boolean getAdvertSwitch() {
        try {
            return super.getAdvertSwitch() && !((BookActivity) mContext).isMemberUser();
        } catch (Exception e) {
            return super.getAdvertSwitch();
        }
    }

    /**
     * On a non-success status advertLayout keeps only the local advert; closeAdvert receives true
     * on failure and false on success, and observers then see adLoad 1.
     */
    @Override
    public void notifyChanged(int adStatus) {
        super.notifyChanged(adStatus);
        boolean isOpenAd = TDAdvertStatus.success(adStatus);
        // 是否关闭广告
        if (statusListener != null) {
            statusListener.closeAdvert(!isOpenAd);
        }
        if (!isOpenAd) {
            advertLayout.removeAllViews();
            advertLayout.addView(readerBottomLocalAdvert);
        }
        setAdLoad(1);
    }

    /**
     * The timer is disposed after the parent cleanup, so no later tick calls loadAdvert.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dispose();
    }

    @Override
    protected String getDefaultSdkMediaId() {
        return "YOUR_MEDIA_ID_2";
    }

    @Override
    protected String getDefaultSdkPosId() {
        return "YOUR_POS_ID_2";
    }

    @Override
    protected int getDefaultSdkType() {
        return 2;
    }

    @Override
    public int getImgAdLayout() {
        return R.layout.view_img_reader_bottom_advert;
    }

    @Override
    public int getLeftImgRightTextAdLayout() {
        return R.layout.view_reader_bottom_native_advert;
    }

    @Override
    protected String getLogName() {
        return "TDReaderBottomAdvertView";
    }

    @Override
    public int getSdkAdLayout() {
        return R.layout.view_reader_bottom_native_advert;
    }

    @Override
    public int getType() {
        return 5;
    }

}
