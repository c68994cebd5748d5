/*
 * Turns the placement-list reply text into an appid and a list of AdItem.
 */
package com.dordevel.ffadsdk.ad.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 广告位列表响应：{"appid":"应用ID", "ads":[AdItem...]}
 */
public class AdListResponse {

    private String appId = "";
    private ArrayList<AdItem> ads = new ArrayList<>();

    /**
     * 解析响应文本；不是 JSON 对象时抛出 JSONException
     */
    public static AdListResponse parse(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        AdListResponse response = new AdListResponse();
        // A missing appid becomes an empty string; AdRequester compares this value when it picks a
        // cached reply.
        response.appId = json.optString("appid");
        JSONArray ads = json.optJSONArray("ads");
        // An absent or non-array ads key leaves the list empty instead of failing, and non-object
        // entries are skipped.
        if (ads != null) {
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.optJSONObject(i);
                if (ad != null) {
                    response.ads.add(AdItem.fromJson(ad));
                }
            }
        }
        return response;
    }

    public String getAppId() {
        return appId;
    }

    public ArrayList<AdItem> getAds() {
        return ads;
    }
}
