/*
 * Base for interstitial ads that only show image creatives from the ad server: SDK results are
 * ignored and every SDK hook is empty or returns null or 0. handleAdvertResponse stores and shows
 * a non-SDK advert, the image click reports and closes, and notifyChanged turns each status into a
 * close signal and, for direct ads, a display report.
 */
package com.tallatix.android.component.ad.sdk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.tallatix.android.component.ad.sdk.config.TDAdvertStatus;
import com.tallatix.android.component.ad.sdk.config.TDBaseStatus;
import com.tallatix.android.component.ad.sdk.model.TDAdvertStrategyResponse;
import com.tallatix.android.component.log.core.Logger;

/**
 * 插屏广告
 */
public abstract class TDAbstractInterstitialAdvertView extends TDBaseAdvertView {

    public TDAbstractInterstitialAdvertView(@NonNull final Context context) {
        super(context);
    }

    public TDAbstractInterstitialAdvertView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public TDAbstractInterstitialAdvertView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void setAdvertClickListener(final TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        try {
            // The advert is kept as the image's tag so the click handler reads it from the view.
            advertImg.setTag(tdAdvert);
            advertImg.setOnClickListener(v -> {
                // Taps are ignored until a TDAdvert tag is set.
                if (v.getTag() == null || !(v.getTag() instanceof TDAdvertStrategyResponse.TDAdvert))
                    return;
                // The click is reported before the listener is told to close, so the report is
                // made even if the close removes the view.
                clickReport(v);
                if (statusListener != null)
                    statusListener.closeAdvert(true);
            });
        } catch (Exception e) {
            Logger.error("novel-app", "TD advert %s click error, the msg: " + e.getMessage(), getLogName());
        }
    }

    @Override
    protected void handleAdvertResponse(TDAdvertStrategyResponse.TDAdvert tdAdvert) {
        try {
            //不使用第三方广告
            if (!tdAdvert.isSdkAd()) {
                setTdAdvert(tdAdvert);
                showAdvert(tdAdvert.getAd_creativity(), true);
            }
        } catch (Exception e) {
            Logger.error("Handle advert error, " + getLogName() + " the msg: " + e.getMessage());
        }
    }

    @Override
    public void notifyChanged(int status) {
        if (statusListener != null) {
            // Closes on any status that TDBaseStatus.success rejects; on success
            // closeAdvert(false) is passed.
            statusListener.closeAdvert(!TDBaseStatus.success(status));
        }
        // Only direct ads report display results, failed or successful, through the display
        // behaviour calls.
        if (tdAdvert != null && tdAdvert.isDirectAd()) {
            if (TDAdvertStatus.fail(status)) {
                displayFailedBehavior();
            } else if (TDAdvertStatus.success(status)) {
                displayBehavior();
            }
        }
    }

    @Override
    protected String getCsjPosId() {
        return null;
    }

    @Override
    protected String getBdPosId() {
        return null;
    }

    @Override
    protected String getGdtPosId() {
        return null;
    }

    @Override
    protected void showCsjAdvert() {
    }

    @Override
    protected void showGdtAdvert() {
    }

    @Override
    protected void showBdAdvert() {
    }

    @Override
    public int getSdkAdLayout() {
        return 0;
    }

    @Override
    public int getImgAdLayout() {
        return R.layout.view_img_interstitial_advert;
    }

    @Override
    protected void onDestroy() {
    }

    @Override
    protected void setWidgetResource(final boolean hasCache) {
    }

    @Override
    protected String getDefaultSdkMediaId() {
        return null;
    }

    @Override
    protected String getDefaultSdkPosId() {
        return null;
    }

    @Override
    protected int getDefaultSdkType() {
        return 0;
    }
}
