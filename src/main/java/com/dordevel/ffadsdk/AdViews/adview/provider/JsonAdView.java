/*
 * Builds a self-rendered ad from JSON content in the ad source. onPrepare parses click info and an
 * image URL, builds the layout and notifies the listener. renderAd shows the image at 16:9,
 * reports exposure on show, and on click reports it and passes the parsed AdClickInfo to
 * ClickRouter.
 */
package com.dordevel.ffadsdk.AdViews.adview.provider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordevel.ffadsdk.AdViews.adview.AdViewListener;
import com.dordevel.ffadsdk.AdViews.adview.BaseAdView;
import com.dordevel.ffadsdk.Common.Downloader.ImageDownloader;
import com.dordevel.ffadsdk.Common.info.AdClickInfo;
import com.dordevel.ffadsdk.Common.ui.AdUtils;
import com.dordevel.ffadsdk.Common.ui.AdViewHelper;
import com.dordevel.ffadsdk.Common.jump.ClickRouter;
import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.model.AdConfig;
import com.dordevel.ffadsdk.ad.listener.AdListenerHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAdView extends BaseAdView {

    /**
     * Click info parsed from the whole content object, not the AdConfig base type; it is null when
     * parsing threw.
     */
    private AdClickInfo adConfig;
    /**
     * URL of the image to show, taken from the data array; it stays null if no item has type 0.
     */
    private String imageUrl;

    public JsonAdView(Context context, int i, String appId, String posId, AdConfig adConfig, AdViewListener listener) {
        super(context, i, appId, posId, adConfig, listener);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        try {
            // Content that is not valid JSON throws JSONException into the catch below.
            JSONObject jSONObject = new JSONObject(adSource.getContent());
            this.adConfig = new AdClickInfo(jSONObject);
            JSONArray optJSONArray = jSONObject.optJSONArray("data");
            adSource.getExtra();
            ArrayList arrayList = new ArrayList();
            // Items of type 0 carry the image URL
            for (int i = 0; optJSONArray != null && i < optJSONArray.length(); i++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                if (optJSONObject != null && optJSONObject.optInt("type") == 0) {
                    this.imageUrl = optJSONObject.optString("content");
                }
            }
        } catch (JSONException e) {
            // Nulling adConfig keeps the finally block out of both branches, so this failure is
            // reported once.
            this.adConfig = null;
            fail(new FFAdError(10009, "自渲染出错"));
        } finally {
            // Success needs both parsed click info and a non-empty image URL. createLayout must
            // come before notifyAdsLoaded, which skips a null layout.
            if (this.adConfig != null && this.imageUrl != null && !this.imageUrl.isEmpty()) {
                createLayout();
                adLayout.setSourceName(adSource.getSourceName());
                adLayout.label.setStyle(4);
                completeSuccess();
                notifyAdsLoaded();
            } else if (this.adConfig != null) {
                fail(new FFAdError(10009, "自渲染出错"));
            }
        }
    }

    @Override
    public void renderAd() {
        // adConfig is null after a parse failure, so rendering a failed load stops here.
        if (adConfig == null || imageUrl.isEmpty()) {
            return;
        }

        final View imageView = createImageView();
        if (imageView == null) {
            return;
        }

        // Keeps the image at a 16:9 ratio of the layout width
        adLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A 720 px wide layout gives 720 * 9 / 16 = 405 px; every renderAd call adds
                // another such listener.
                imageView.getLayoutParams().height = (right - left) * 9 / 16;
            }
        });

        // Clearing before adding keeps only one image in the layout across repeated renders.
        adLayout.removeAllViews();
        adLayout.addView(imageView);

        AdViewHelper.addAdView(context, adLayout, new AdListenerHolder.AdListener() {
            @Override
            public void onShow() {
                // Unlike BaiduAdView, no ad object is handed the layout before the report.
                reportExposure();
            }

            @Override
            public void onHide() {

            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener sees the click, and onAdDismissed via notifyDismissed, before
                // ClickRouter receives adConfig.
                reportClick();
                notifyDismissed();
                ClickRouter.getInstance().handleClick(context, adConfig);
            }
        });
    }

    private View createImageView() {
        if (imageUrl.isEmpty()) {
            return null;
        }

        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        // The width fills the parent, margins are zeroed, and the height starts from the screen
        // width (607 px for 1080 px) until the layout listener adjusts it.
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        layoutParams.height = AdUtils.getScreenWidth(context) * 9 / 16;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ImageDownloader imageDownloader = new ImageDownloader(context, imageView);
        imageDownloader.execute(new String[]{this.imageUrl});
        return imageView;
    }

    @Override
    protected void release() {
        // There is nothing of its own to free; adConfig and imageUrl stay set, so renderAd can
        // still run after release.
        super.release();
    }
}
