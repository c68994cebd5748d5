/*
 * Renders a splash from the config's own JSON template. For each type-0 entry of its data array,
 * onPrepare inflates the splash layout into the container and sizes it to the screen. It then
 * downloads the image named by content, and only after the image arrives does it show the view,
 * report success and exposure, and start a countdown. The ad closes when the countdown ends, when
 * the close button is pressed, or once a click has been handled. Every close path cancels the
 * timer first. Detaching the container releases the presenter, which also cancels the timer.
 */
package com.dordevel.ffadsdk.AdViews.splash2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordevel.ffadsdk.AdViews.splash.BaseSplashAd;
import com.dordevel.ffadsdk.AdViews.splash.SplashAdListener;
import com.dordevel.ffadsdk.Common.Downloader.ImageDownloader;
import com.dordevel.ffadsdk.Common.info.AdClickInfo;
import com.dordevel.ffadsdk.Common.ui.AdUtils;
import com.dordevel.ffadsdk.Common.ui.Logger;
import com.dordevel.ffadsdk.Common.jump.ClickRouter;
import com.dordevel.ffadsdk.R;
import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.model.AdConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeSplashAd extends BaseSplashAd {

    private Button closeButton;
    /**
     * Countdown length in milliseconds; ticks are requested every 1000 ms.
     */
    private int durationMs = 5000;
    private View splashView;
    private RelativeLayout splashContainer;
    private com.dordevel.ffadsdk.Common.ui.CountDownTimer2 countDownTimer;
    /**
     * Built from the parsed template; getClickType and getClickThrough read it, so they need
     * onPrepare to have parsed a valid template first.
     */
    private AdClickInfo adInfo;
    private TextView labelView;

    public NativeSplashAd(Context context, int order, String appId, String channelId, AdConfig adSource, SplashAdListener listener, ViewGroup container) {
        super(context, order, appId, channelId, adSource, listener, container);
    }

    @Override
    public String getClickType() {
        return adInfo.getClickType();
    }

    @Override
    public String getClickThrough() {
        return adInfo.getClickThrough();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        JSONObject data;
        try {
            // A template that is not valid JSON fails the load with code 10009 and stops
            // preparation.
            data = new JSONObject(adSource.getTemplate());
        } catch (JSONException e) {
            fail(new FFAdError(10009, "模版解析失败"));
            return;
        }
        adInfo = new AdClickInfo(data);

        String screenType = adSource.getScreenType();

        // A missing data array fails the same way. An empty array creates no view and fires no
        // callback at all.
        JSONArray array = data.optJSONArray("data");
        if (array == null) {
            fail(new FFAdError(10009, "模版解析失败"));
            return;
        }

        String adText = adSource.getAdLabel();
        // Every type-0 entry inflates another copy of the layout and reassigns the fields, so with
        // several such entries the fields refer to the last one.
        for (int i = 0; i < array.length(); i++) {
            JSONObject one = array.optJSONObject(i);

            if (one != null && one.optInt("type") == 0) {
                String url = one.optString("content");

                // Because the container is passed as root, the layout is attached to it and the
                // container itself is returned. The findViewById calls that follow therefore
                // search the whole container.
                splashView = View.inflate(context, R.layout.ff_splashview_layout, container);
                splashContainer = splashView.findViewById(R.id.splash_container);

                splashContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportClick();
                        notifyAdClick();
                        // Click type "1" closes at once. Any other type goes through ClickRouter,
                        // which receives closeAd as its completion callback.
                        if (!getClickType().equals("1")) {
                            ClickRouter.getInstance().handleClick(context, adInfo, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeAd(context);
                                }
                            });
                        } else {
                            closeAd(context);
                        }
                    }
                });

                splashContainer.getLayoutParams().width = AdUtils.getScreenWidth(context);
                closeButton = splashView.findViewById(R.id.splash_close_btn);

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.log("splash closeed");
                        closeAd(context);
                    }
                });

                Logger.debug("FFSplashManager  .CountDownTimer 5");

                final ImageView imageView = splashView.findViewById(R.id.splash_imag_view);

                imageView.getLayoutParams().width = AdUtils.getScreenWidth(context);
                container.getLayoutParams().width = AdUtils.getScreenWidth(context);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
                // Places the close button 32 pixels from the right edge. Example: a 1080-wide
                // screen and a 200-wide button give leftMargin 1080 - 200 - 32 = 848.
                layoutParams.leftMargin = splashContainer.getLayoutParams().width - layoutParams.width - 32;

                // Only O_FULL_SCREEN stretches the container, splash area and image to full
                // height; other types keep the layout's heights. screenType must be non-null
                // because equals is called on it.
                if (screenType.equals("O_FULL_SCREEN")) {

                    splashContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    container.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                // The view stays hidden until the bitmap arrives, so no empty frame appears.
                splashView.setVisibility(View.INVISIBLE);

                ImageDownloader loader = new ImageDownloader(context, url, new ImageDownloader.Callback() {
                    @Override
                    public void onLoaded(Bitmap bmp) {
                        // A null bitmap fails with code 10012. Otherwise success, countdown,
                        // exposure and display are signalled in that order, after the image is in
                        // place.
                        if (bmp != null) {
                            Logger.log("ImgLoader success " + bmp);
                            BitmapDrawable drawable = new BitmapDrawable(bmp);
                            imageView.setImageDrawable(drawable);
                            imageView.invalidate();
                            splashView.setVisibility(View.VISIBLE);

                            completeSuccess();
                            startCountdown();

                            reportExposure();

                            notifyAdDisplay();

                        } else {
                            Logger.log("ImgLoader failed " + bmp);
                            fail(new FFAdError(10012, "图片加载失败"));
                        }
                    }
                });
                loader.execute();

                // Releases on detach so the countdown and callbacks stop once the splash leaves
                // the window.
                container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {

                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        release();
                        container.removeOnAttachStateChangeListener(this);

                    }
                });

                labelView = splashView.findViewById(R.id.splash_ad_lbl);
                labelView.setVisibility(TextUtils.isEmpty(adText) ? View.INVISIBLE : View.VISIBLE);

                // Recomputes margins on each layout to keep the label 16 pixels from the
                // container's bottom-right corner. Example: a 1080x1920 container and a 60x30
                // label give top 1874 and left 1004. The new values apply on the next layout pass.
                labelView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelView.getLayoutParams();

                        params.topMargin = container.getHeight() - labelView.getHeight() - 16;
                        params.leftMargin = container.getWidth() - labelView.getWidth() - 16;
                    }
                });

                // An empty label still gets default text but stays invisible, as set above.
                labelView.setText(TextUtils.isEmpty(adText) ? "广告" : adText);
            }
        }
    }

    private void startCountdown() {

        cancelCountdown();
        // Any running timer is cancelled first, so a second start does not leave two timers.
        countDownTimer = new com.dordevel.ffadsdk.Common.ui.CountDownTimer2(context, durationMs, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.debug("FFSplashManager  .CountDownTimer" + millisUntilFinished / 1000.0f);

                if (closeButton != null) {
                    // Rounds to whole seconds: 4600 ms left shows 5, and 4400 ms shows 4.
                    closeButton.setText(Math.round(Double.valueOf(millisUntilFinished) / 1000.0) + "  |  关闭");
                }
            }

            @Override
            public void onFinish() {
                Logger.debug("FFSplashManager  .CountDownTimer -1");
                if (closeButton != null) {
                    closeButton.setText("1  |  关闭");
                }

                closeAd(context);
            }
        }.start();
    }

    private void closeAd(Context ctx) {
        // The timer is cancelled even when the context is null; notifyAdClose still skips the
        // listener if the presenter is released.
        cancelCountdown();
        if (ctx == null) {
            return;
        }

        notifyAdClose();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void release() {
        // Cancels the timer after the base release, so no tick or finish reaches a released ad.
        super.release();
        cancelCountdown();
    }

    /**
     * No lifecycle handling here; closing depends only on the countdown, the close button and
     * clicks.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }
}
