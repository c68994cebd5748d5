/*
 * Parses one ad-source object from the server into fields with plain getters, plus a nested
 * SourceConfig for the platform block. fromJson reads every key with the org.json opt methods, so
 * a missing key gives 0, an empty string or an empty list instead of throwing. Several getters are
 * aliases that return the same field under different names.
 */
package com.dordevel.ffadsdk.ad.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 广告位下的一个广告源（服务器 sources 数组的一项）：
 * <pre>
 * {"type":1, "timeout":3000, "source":"广点通", "adsource":"事件标识",
 *  "template":"...", "content":"{...}", "screentype":"O_FULL_SCREEN", "adlabel":"广告", "extra":"",
 *  "imp":["曝光监测地址"], "clk":["点击监测地址"],
 *  "union":{"id":"渠道ID", "sn":"UNION_QQ", "sappid":"联盟应用ID", "sadid":"联盟广告位ID"}}
 * </pre>
 * type：0 自有素材，1 联盟平台，2 备用素材。template：信息流为模板名（I_SINGLE_IMAGE_INFO 等），
 * 开屏自有素材为素材 JSON（clickthrough、data 数组）；content：信息流与广告视图的素材 JSON。
 */
public class AdConfig {

    private int type;
    private int timeout;
    private String source = "";
    private String adSource = "";
    private String template = "";
    private String content = "";
    private String screenType = "";
    private String adLabel = "";
    private String extra = "";
    private ArrayList<String> impressionUrls = new ArrayList<>();
    private ArrayList<String> clickUrls = new ArrayList<>();
    private SourceConfig union;

    public static AdConfig fromJson(JSONObject json) {
        AdConfig config = new AdConfig();
        // A null object yields a config with the defaults: type 0, timeout 0, empty strings, empty
        // lists and no union.
        if (json == null) {
            return config;
        }
        // optInt gives 0 for a missing or non-numeric value, so an absent type reads as 0 and an
        // absent timeout as 0 ms.
        config.type = json.optInt("type");
        config.timeout = json.optInt("timeout");
        config.source = json.optString("source");
        config.adSource = json.optString("adsource");
        config.template = json.optString("template");
        config.content = json.optString("content");
        config.screenType = json.optString("screentype");
        config.adLabel = json.optString("adlabel");
        config.extra = json.optString("extra");
        // A missing or non-array imp or clk key gives an empty list, never null.
        config.impressionUrls = toList(json.optJSONArray("imp"));
        config.clickUrls = toList(json.optJSONArray("clk"));
        JSONObject union = json.optJSONObject("union");
        // union stays null unless the key holds a JSON object, so callers of getUnion and its
        // aliases have to handle null.
        config.union = union == null ? null : SourceConfig.fromJson(union);
        return config;
    }

    /**
     * Copies the array entries as strings and drops empty ones; for example, ["a", "", "b"]
     * becomes [a, b].
     */
    private static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String url = array.optString(i);
                if (url != null && !url.isEmpty()) {
                    list.add(url);
                }
            }
        }
        return list;
    }

    /**
     * 0 自有素材，1 联盟平台，2 备用素材
     */
    public int getType() {
        return type;
    }

    /**
     * 同 getType
     */
    public int getAdType() {
        return type;
    }

    /**
     * 本广告源的超时（毫秒）
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * 广告来源的展示名，如 “广点通”
     */
    public String getSource() {
        return source;
    }

    public String getSourceName() {
        return source;
    }

    /**
     * 广告源事件标识，空时不做事件上报
     */
    public String getAdSource() {
        return adSource;
    }

    public String getTemplate() {
        return template;
    }

    public String getContent() {
        return content;
    }

    public String getScreenType() {
        return screenType;
    }

    public String getAdLabel() {
        return adLabel;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Returns the internal list itself, so any change a caller makes shows up in this config.
     */
    public ArrayList<String> getImpressionUrls() {
        return impressionUrls;
    }

    /**
     * Also returns the internal list itself, not a copy.
     */
    public ArrayList<String> getClickUrls() {
        return clickUrls;
    }

    /**
     * 联盟平台配置，非联盟广告源为 null
     */
    public SourceConfig getUnion() {
        return union;
    }

    /**
     * getPlatform, getSourceConfig and getChannel all return the same union object as getUnion.
     */
    public SourceConfig getPlatform() {
        return union;
    }

    public SourceConfig getSourceConfig() {
        return union;
    }

    /**
     * 渠道：即联盟平台，其 getId() 为上报用的渠道 ID
     */
    public SourceConfig getChannel() {
        return union;
    }

    /**
     * 联盟平台：名称（UNION_QQ、UNION_TOUTIAO、UNION_BAIDU、UNION_SIGMOB）、联盟的应用 ID 与广告位 ID
     */
    public static class SourceConfig {
        private String id = "";
        private String name = "";
        private String appId = "";
        private String posId = "";

        /**
         * Expects a non-null object, which AdConfig.fromJson checks before calling. The key sn
         * maps to name, sappid to appId and sadid to posId.
         */
        public static SourceConfig fromJson(JSONObject json) {
            SourceConfig config = new SourceConfig();
            config.id = json.optString("id");
            config.name = json.optString("sn");
            config.appId = json.optString("sappid");
            config.posId = json.optString("sadid");
            return config;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAppId() {
            return appId;
        }

        public String getPosId() {
            return posId;
        }

        /**
         * 联盟广告位 ID（部分联盟称代码位）
         */
        public String getCodeId() {
            // Returns posId, the same value as getPosId.
            return posId;
        }
    }
}
