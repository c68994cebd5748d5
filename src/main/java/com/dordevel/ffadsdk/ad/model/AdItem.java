/*
 * Parses one placement object into its id, its style type and an ordered list of AdConfig sources.
 */
package com.dordevel.ffadsdk.ad.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 一个广告位：{"adid":"广告位ID", "styletype":"OPEN_SCREEN", "sources":[AdConfig...]}，
 * sources 按尝试顺序排列
 */
public class AdItem {

    private String placementId = "";
    private String adType = "";
    private ArrayList<AdConfig> adConfigs = new ArrayList<>();

    public static AdItem fromJson(JSONObject json) {
        AdItem item = new AdItem();
        // A null object gives an item with an empty id, an empty style and no sources.
        if (json == null) {
            return item;
        }
        item.placementId = json.optString("adid");
        item.adType = json.optString("styletype");
        JSONArray sources = json.optJSONArray("sources");
        if (sources != null) {
            // Entries that are not JSON objects are skipped, so server order is kept but the list
            // can be shorter than the array; for example, [obj, 5, obj] yields two configs.
            for (int i = 0; i < sources.length(); i++) {
                JSONObject source = sources.optJSONObject(i);
                if (source != null) {
                    item.adConfigs.add(AdConfig.fromJson(source));
                }
            }
        }
        return item;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * 广告形式：OPEN_SCREEN、INFO_FLOW、INFORMATION_FLOW、STICK_VIDEO …
     */
    public String getAdType() {
        return adType;
    }

    /**
     * Returns the internal list, so changes made by a caller affect this item.
     */
    public ArrayList<AdConfig> getAdConfigs() {
        return adConfigs;
    }
}
