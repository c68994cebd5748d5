/*
 * Builds an info-flow ad from JSON content in the AdConfig, with no ad SDK. onPrepare runs
 * synchronously. It parses the content into data, builds a click target from the same JSON and
 * creates the layout. Then it wires clicks to reporting, the listener and ClickRouter, and sends
 * loaded and exposed. A parse problem fails the load with code 10009.
 */
package com.dordevel.ffadsdk.AdViews.infoflow.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dordevel.ffadsdk.AdViews.infoflow.BaseInfoFlowAd;
import com.dordevel.ffadsdk.AdViews.infoflow.InfoFlowListener;
import com.dordevel.ffadsdk.Common.info.AdClickInfo;
import com.dordevel.ffadsdk.Common.jump.ClickRouter;
import com.dordevel.ffadsdk.ad.FFAdError;
import com.dordevel.ffadsdk.ad.model.AdConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAdView extends BaseInfoFlowAd {
    private AdClickInfo adData;
    public JsonAdView(Context context,  int adIndex, String appId, String posId, AdConfig adSource, InfoFlowListener listenerHolder) {
        super(context,  adIndex, appId, posId, adSource, listenerHolder);

    }


    /**
     * The layout is complete once onPrepare ends, so there is nothing to start.
     */
    @Override
    public void render(){
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        JSONObject object;
        try {
            object = new JSONObject(adSource.getContent());
            parseJson(object);
        } catch (JSONException e) {
            fail(new FFAdError(10009,e.getMessage()));
            return;
        }
        // bindClickListener needs both adData and the layout, so these run before it.
        adData = new AdClickInfo(object);
        bindAdView();
        completeSuccess();
        bindClickListener();
        notifyAdLoaded();
        notifyExposed();
    }

    @Override
    protected void reportExposure() {
        super.reportExposure();
        notifyShown();
    }

    private void bindClickListener() {
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                reportClick();
                notifyClicked();
                ClickRouter.getInstance().handleClick(context ,adData);
            }
        });
    }

    /**
     * Accepts only the three templates below. Expected shape: "data" is an array of objects. Type
     * 0 content is appended to images in order; the first type 1 content is the title, a later one the
     * description.
     * Other types are ignored.
     */
    protected void parseJson(JSONObject object) throws JSONException {
        switch (adSource.getTemplate()) {
            case "I_GROUP_IMAGE_INFO":
            case "I_SINGLE_IMAGE_INFO":
            case "I_IMAGE_TEXT_INFO":
                data.setSource(adSource.getSource());
                data.setTemplate(adSource.getTemplate());

                try {


                    // A missing data array or a non-object element throws inside the try and is
                    // rethrown as JSONException, so onPrepare fails the load.
                    JSONArray elements = object.optJSONArray("data");
                    ArrayList<String> images = new ArrayList<>();
                    for (int i = 0; i < elements.length(); i++) {
                            JSONObject element = (JSONObject)elements.opt(i);
                            // optInt gives 0 when type is absent, so such an element counts as an
                            // image.
                            int type = element.optInt("type");
                            if (type ==0)
                            {
                                images.add(element.optString("content"));
                                // The same list is set each time. With no type 0 element, images
                                // are never set.
                                data.setImages(images);
                            } else if (type ==1 && TextUtils.isEmpty(data.getTitle())) {
                                data.setTitle(element.optString("content"));
                            } else if (type ==1) {
                                data.setDescription(element.optString("content"));
                            }
                    }
                } catch (Exception e) {
                    throw new JSONException(e.getMessage());
                }
                // For ads built by AdViewFactory (types 0 and 2), the type 1 check inside makes
                // this report nothing.
                reportImages();
                break;
            default:
                throw new JSONException(adSource.getTemplate()+"不存在");
        }
    }


}
