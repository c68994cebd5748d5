/*
 * Drives the launch-screen advert. initView creates the SDK loader with this view as listener,
 * starts a two-second timeout and builds a state observer. showAdvert then binds that observer to
 * the caller's BooleanObserver, sets the skip view and starts loading. A presented advert cancels
 * the timeout and shows the skip view, while dismissal, no advert, the timeout or a failed fetch
 * all end in finishSplash, which cancels the timer and notifies the observer. Shown, hidden and
 * touch-click events are reported under the splash type id.
 */
package com.tallatix.android.component.ad.gdt.view;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.tallatix.android.component.ad.callback.AdvertEventListener;
import com.tallatix.android.component.ad.gdt.BooleanObserver;
import com.tallatix.android.component.ad.gdt.BooleanStateObserver;
import com.tallatix.android.component.ad.gdt.sdk.SplashAdvert;
import com.tallatix.android.component.ad.sdk.config.TDAdvertConfig;
import com.tallatix.android.component.log.behavior.modules.AdEventUrlBuilder;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.provider.advert.AdvertType;
import com.tallatix.android.ui.widget.TdBaseView;

/**
 * @description 开屏广告view
 */
public class SplashAdvertView extends TdBaseView implements SplashADListener, AdvertEventListener {
    /**
     * Skip label; %d receives the remaining whole seconds computed in onADTick.
     */
    private static final String SKIP_TEXT_FORMAT = "跳过 %d";
    private CountDownTimer countDownTimer; // 超时管理
    private SplashAdvert adLoader;
    private SplashCallback closeCallback;

    /**
     * Observer whose state changes toggle the skip view; onADPresent drives it to visible and
     * finishSplash notifies it.
     */
    private BooleanStateObserver adTask;

    public SplashAdvertView(Context context) {
        super(context);
    }

    public SplashAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashAdvertView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        setLayoutParams(params);
        final SplashAdvertView self = this;
        // mContext must be an Activity or this cast throws; onFetchFinished is handed over as a
        // method reference to receive the fetch result.
        adLoader = new SplashAdvert((Activity) mContext, this, null,
                self::onFetchFinished, this);

        startCountDown();
        createAdTask();
    }

    @Override
    protected void initData() {
    }

    @Deprecated
    public interface SplashCallback {
        void onFinished();
    }

    /**
     * Only a failed fetch ends the splash here; a successful one waits for the SDK's present or
     * dismiss callbacks.
     */
    private void onFetchFinished(boolean visible) {
        if (!visible) {
            finishSplash();
        }
    }

    // 启动开屏超时管理
    private void startCountDown() {
        // Runs for two seconds with one-second ticks that do nothing; only onFinish matters,
        // hiding this view and ending the splash unless onADPresent cancelled the timer first.
        countDownTimer = new CountDownTimer(2 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.info("reader-app", "Splash fetch advert time out.");
                setVisibility(View.GONE);
                finishSplash();
            }
        }.start();
    }

    private void createAdTask() {
        adTask = new BooleanStateObserver(SplashAdvertView.class.getSimpleName()) {

            @Override
            public Boolean getValue() {
                return true;
            }

            @Override
            public void onStateChanged(boolean visible) {
                setAdVisible(visible);
            }
        };
    }

    public void showAdvert(View view, BooleanObserver observer) {
        // adTask is bound and the skip view is set before loadAdvert, so callbacks that arrive
        // after loading can reach both.
        observer.setAdapter(adTask);
        adLoader.setSplashView(view);
        adLoader.loadAdvert();
    }

    @Override
    public void onADDismissed() {
        Logger.info("reader-app", "Splash advert onADDismissed");
        finishSplash();
    }

    @Override
    public void onNoAD(AdError error) {
        Logger.info("reader-app", String.format("Splash advert LoadSplashADFail, eCode=%d, errorMsg=%s",
                error.getErrorCode(), error.getErrorMsg()));
        onAdvertHidden(TDAdvertConfig.SDK_TYPE_GDT);
        finishSplash();
    }

    @Override
    public void onADPresent() {
        Logger.info("reader-app", "Splash advert SplashADPresent");
        try {
            // Cancelling first keeps the timeout from ending the splash while the advert is on
            // screen; any exception is logged instead of reaching the SDK.
            cancelCountDown();
            adTask.onStateChanged(true);
            onAdvertShown(TDAdvertConfig.SDK_TYPE_GDT);
        } catch (Exception e) {
            Logger.error("reader-app", "Splash advert onADPresent error, the message: " + e.getMessage());
        }
    }

    @Override
    public void onADClicked() {
        onAdvertFailed(TDAdvertConfig.SDK_TYPE_GDT);
        Logger.info("reader-app", "Splash advert onADClicked");
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        try {
            // Rounds the remaining time to whole seconds: 2600 ms gives round(2.6) = 3, so the
            // label shows 3. The skip view must be a TextView, otherwise the cast fails and the
            // error is logged.
            if (adLoader.getSplashView() != null) {
                TextView textView = ((TextView) adLoader.getSplashView());
                textView.setText(String.format(SKIP_TEXT_FORMAT, Math.round(millisUntilFinished / 1000f)));
            }
        } catch (Exception e) {
            Logger.error("reader-app", "Splash advert onADTick error, the message: " + e.getMessage());
        }
    }

    @Override
    public void onADExposure() {
    }

    private void setAdVisible(boolean visible) {
        // Does nothing until showAdvert has set a skip view; the touch listener is bound only when
        // the view is shown.
        if (adLoader.getSplashView() != null) {
            adLoader.getSplashView().setVisibility(visible ? VISIBLE : GONE);
            if (visible) {
                bindTouchListener();
            }
        }
    }

    private void bindTouchListener() {
        final SplashAdvertView self = this;
        adLoader.getSplashView().setOnTouchListener(self::onAdTouched);
    }

    private boolean onAdTouched(View v, MotionEvent event) {
        // Reports a click on each finger lift and returns false, so the touch is not consumed and
        // normal click handling still runs.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            reportAction(TDAdvertConfig.SDK_TYPE_GDT);
        }
        return false;
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void finishSplash() {
        cancelCountDown();
        // Null-checked because adTask is assigned in initView only after the timer has started.
        if (adTask != null) {
            adTask.notifyChanged();
        }
    }


    private int getAdvertType() {
        return AdvertType.toId(AdvertType.SPLASH);
    }

    @Override
    public void onAdvertShown(int i) {
        AdEventUrlBuilder.INSTANCE.reportShown(i, getAdvertType());
    }

    @Override
    public void onAdvertHidden(int i) {
        AdEventUrlBuilder.INSTANCE.reportHidden(i, getAdvertType());
    }

    @Override
    public void onAdvertFailed(int i) {
        AdEventUrlBuilder.INSTANCE.reportFailed(i, getAdvertType());
    }

    private void reportAction(int i) {
        AdEventUrlBuilder.INSTANCE.reportClick(i, getAdvertType());
    }
}
