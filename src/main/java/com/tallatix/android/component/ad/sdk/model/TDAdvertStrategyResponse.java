/*
 * Models the reply of the strategy call as a list of TDAdvert slots. Each slot says through
 * ad_source where its content comes from: an own creative (TDAdvertCreativity), aggregated SDK
 * info (TDAdvertSdk), a list of TDAdvertSdk in ad_sdk_tactics, or another source. Integer codes
 * are exposed as boolean predicates, each comparing against one fixed value. TDAdvert also holds
 * runtime fields beside the reply data, such as a transient manager reference, an exposure flag, a
 * cache timestamp and an error flag. clone on TDAdvert and TDAdvertCreativity copies some nested
 * objects and lists; which ones is noted at each clone.
 */
package com.tallatix.android.component.ad.sdk.model;

import android.text.TextUtils;

import com.dordevel.ffadsdk.AdViews.Native.f_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *  ClassName: TDAdvertStrategyResponse
 *  Description: TD advertising strategy returns modals
 */
public class TDAdvertStrategyResponse {

    /**
     * 广告内容集合
     */
    private List<TDAdvert> ads;

    /**
     * Returns the stored list itself, or null if setAds was never called.
     */
    public List<TDAdvert> getAds() {
        return ads;
    }

    public void setAds(List<TDAdvert> ads) {
        this.ads = ads;
    }

    /**
     * TD广告模型
     */
    public static class TDAdvert implements Serializable, Cloneable {

        /**
         * Fixed serialVersionUID: changing it makes TDAdvert data serialized earlier fail to read
         * back with InvalidClassException.
         */
        private static final long serialVersionUID = 2631590509760908280L;

        /**
         * Each value maps to one predicate: 0 isDirectAd, 1 isSdkAd, 2 isDspAd, 3 isFFAd. Any
         * other value makes all four false.
         */
        private int ad_source; // 广告来源 0：自有广告，1：三方SDK协议广告，2：其他SDK协议广告，3:三方api广告
        private String ad_position_id; // 广告位名称
        /**
         * Defaults to -1, so an unset position differs from index 0.
         */
        private int order_idx = -1; // 广告位置
        private String req_date; // 请求日期
        /**
         * Only 1 turns on isShowSubscript; 0, 2 or any other value reads as false. The same holds
         * for is_cache and isCacheSdkInfo.
         */
        private int show_subscript; // 是否展示 (广告) 字样
        private int is_cache; // 是否对三房SDK进行缓存

        private String reqId; //请求id

        private String adspotid; //广告位id
        private String appid; //广告媒体id
        /**
         * Public as well as having accessors, so it can be written directly or through
         * setAdPosType.
         */
        public String adPosType; //广告位

        private TDAdvertSdk ad_sdk; // 聚合广告信息
        private TDAdvertCreativity ad_creativity; // 自有广告信息
        private List<TDAdvertCreativity> ad_creativitys; //原生联盟列表 自定义
        /**
         * Public field; the list is handed out and replaced by reference.
         */
        public List<TDAdvertSdk> ad_sdk_tactics; //瀑布流投放

        /**
         * Transient, so Java serialization skips it and a deserialized TDAdvert has null here;
         * clone copies only the reference.
         */
        public transient f_2 mFFnativeManager;
        public boolean isFFAd() {
            return this.ad_source == 3;
        }

        public f_2 getmFFnativeManager() {
            return mFFnativeManager;
        }

        public void setmFFnativeManager(f_2 mFFnativeManager) {
            this.mFFnativeManager = mFFnativeManager;
        }

        /**
         * Transient, so it reads back as false after deserialization. latestCacheTimestamp and
         * errorBuild are not transient, so they keep their values through serialization.
         */
        private transient boolean isFFAdExposured = false;
        private long latestCacheTimestamp; // 当前缓存时间戳

        private boolean errorBuild = false;

        public boolean isFFAdExposured() {
            return isFFAdExposured;
        }

        public void setFFAdExposured(boolean FFAdExposured) {
            isFFAdExposured = FFAdExposured;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getAdspotid() {
            return adspotid;
        }

        public void setAdspotid(String adspotid) {
            this.adspotid = adspotid;
        }

        public String getReqId() {
            return reqId;
        }

        public void setReqId(String reqId) {
            this.reqId = reqId;
        }

        public String getAdPosType() {
            return adPosType;
        }

        public void setAdPosType(String adPosType) {
            this.adPosType = adPosType;
        }

        public List<TDAdvertCreativity> getAd_creativitys() {
            return ad_creativitys;
        }

        public void setAd_creativitys(List<TDAdvertCreativity> ad_creativitys) {
            this.ad_creativitys = ad_creativitys;
        }

        public boolean isSdkAd() {
            return this.ad_source == 1;
        }

        public boolean isDirectAd() {
            return this.ad_source == 0;
        }

        public boolean isDspAd() {
            return this.ad_source == 2;
        }

        public boolean isShowSubscript() {
            // 0：默认不展示  展示（广告）字样
            // 1 展示（广告）字样
            return this.show_subscript == 1;
        }

        public boolean isCacheSdkInfo() {
            //0默认不对三方聚合SDK进行缓存
            // 1:对三方聚合SDK进行缓存
            return this.is_cache == 1;
        }

        public int getAd_source() {
            return ad_source;
        }

        public void setAd_source(int ad_source) {
            this.ad_source = ad_source;
        }

        public String getAd_position_id() {
            return ad_position_id;
        }

        public void setAd_position_id(String ad_position_id) {
            this.ad_position_id = ad_position_id;
        }

        public int getOrder_idx() {
            return order_idx;
        }

        public void setOrder_idx(int order_idx) {
            this.order_idx = order_idx;
        }

        public String getReq_date() {
            return req_date;
        }

        public void setReq_date(String req_date) {
            this.req_date = req_date;
        }

        public int getShow_subscript() {
            return show_subscript;
        }

        public void setShow_subscript(int show_subscript) {
            this.show_subscript = show_subscript;
        }

        public int getIs_cache() {
            return is_cache;
        }

        public void setIs_cache(int is_cache) {
            this.is_cache = is_cache;
        }

        public TDAdvertSdk getAd_sdk() {
            return ad_sdk;
        }

        public void setAd_sdk(TDAdvertSdk ad_sdk) {
            this.ad_sdk = ad_sdk;
        }

        public TDAdvertCreativity getAd_creativity() {
            return ad_creativity;
        }

        public void setAd_creativity(TDAdvertCreativity ad_creativity) {
            this.ad_creativity = ad_creativity;
        }

        public long getLatestCacheTimestamp() {
            return latestCacheTimestamp;
        }

        public void setLatestCacheTimestamp(long latestCacheTimestamp) {
            this.latestCacheTimestamp = latestCacheTimestamp;
        }

        public boolean isErrorBuild() {
            return errorBuild;
        }

        public void setErrorBuild(boolean errorBuild) {
            this.errorBuild = errorBuild;
        }

        public List<TDAdvertSdk> getAd_sdk_tactics() {
            return ad_sdk_tactics;
        }

        public void setAd_sdk_tactics(List<TDAdvertSdk> ad_sdk_tactics) {
            this.ad_sdk_tactics = ad_sdk_tactics;
        }

        @Override
        public TDAdvert clone() {
            // super.clone makes a field-by-field copy, so at first every reference, including
            // ad_creativitys and mFFnativeManager, is shared with this object. The steps below
            // replace only some of them.
            TDAdvert newInstance = null;
            try {
                newInstance = (TDAdvert) super.clone();
                if (this.getAd_creativity() != null) {
                    // Replaces the shared creative with its own copy, whose non-empty URL lists
                    // are copied in turn.
                    newInstance.setAd_creativity(this.ad_creativity.clone());
                }
                if (this.getAd_sdk() != null) {
                    newInstance.setAd_sdk(this.getAd_sdk().clone());
                }
                // The new list holds the same TDAdvertSdk objects; a null or empty list is left
                // shared with the original.
                if (this.ad_sdk_tactics != null && !this.ad_sdk_tactics.isEmpty()) {
                    newInstance.setAd_sdk_tactics(new ArrayList<>(this.ad_sdk_tactics));
                }
            } catch (Exception e) {
                // On any exception the method returns this object, not a copy, so a caller that
                // then changes the result changes the original too. A creative already cloned
                // above is discarded.
                newInstance = this;
            }
            return newInstance;
        }

    }

    /**
     * 聚合广告信息
     */
    public static class TDAdvertSdk implements Serializable, Cloneable, Comparable<TDAdvertSdk> {

        /**
         * Each value maps to one predicate: 1 isGdt, 2 isCsj, 3 isBd. Other values match none.
         */
        private int type; // 聚合广告平台 1优量汇（原广点通）2穿山甲 3百度
        private String media_id; // 媒体 id
        private String position_id; // 广告位 id
        private int tactics; // 平台优先级

        /**
         * Public flag, default false; nothing in this class sets or reads it.
         */
        public boolean displayBd = false; //当前为百度广告

        public boolean isGdt() {
            return this.type == 1;
        }

        public boolean isCsj() {
            return this.type == 2;
        }

        public boolean isBd() {
            return this.type == 3;
        }

        public String getPosition_id() {
            return position_id;
        }

        public void setPosition_id(String position_id) {
            this.position_id = position_id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getMedia_id() {
            return media_id;
        }

        public void setMedia_id(String media_id) {
            this.media_id = media_id;
        }

        public int getTactics() {
            return tactics;
        }

        public void setTactics(int tactics) {
            this.tactics = tactics;
        }

        @Override
        protected TDAdvertSdk clone() throws CloneNotSupportedException {
            // A shallow copy is enough here because every field is a primitive or an immutable
            // String.
            return (TDAdvertSdk) super.clone();
        }

        //升序排序
        @Override
        public int compareTo(TDAdvertSdk param) {
            // Sorts ascending by tactics: tactics 1 against 3 gives -2, so the entry with 1 sorts
            // first. Equal tactics compare as 0, whatever the other fields hold.
            return this.tactics - param.tactics;
        }
    }

    /**
     * 自有广告信息
     */
    public static class TDAdvertCreativity implements Serializable, Cloneable {

        /**
         * Fixed serialVersionUID: changing it breaks reading back creatives serialized earlier.
         */
        private static final long serialVersionUID = 1267293988171991494L;

        private String id; // 广告素材 id
        private String order_id; // 广告素材订单 id
        private String picture_url; // 图片地址
        private String title; // 广告标题
        private String subtitle; // 广告副标题
        private String jump_url; // 跳转链接地址
        private int style; // 展示样式
        /**
         * Each value maps to one predicate: 1 isCpt, 2 isPdb, 3 isPd. isPdAd covers both 2 and 3.
         */
        private int sale_type;  //售卖方式：1.oCPT 2.oCPD保量 3.oCPD预估

        private int type; //类型
        /**
         * Only dsp_type 1 makes isInmobi true.
         */
        private int dsp_type; // dsp类型

        public String getkAdTag() {
            return kAdTag;
        }

        public void setkAdTag(String kAdTag) {
            this.kAdTag = kAdTag;
        }

        private String kAdTag; // ad 标识

        public String getId() {
            // Null and empty both come back as "", so callers never get null here; getOrder_id
            // does the same.
            return !TextUtils.isEmpty(id) ? id : "";
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOrder_id() {
            return !TextUtils.isEmpty(order_id) ? order_id : "";
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public String getPicture_url() {
            return picture_url;
        }

        public void setPicture_url(String picture_url) {
            this.picture_url = picture_url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getJump_url() {
            return jump_url;
        }

        public void setJump_url(String jump_url) {
            this.jump_url = jump_url;
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public int getSale_type() {
            return sale_type;
        }

        public void setSale_type(int sale_type) {
            this.sale_type = sale_type;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getDsp_type() {
            return dsp_type;
        }

        public void setDsp_type(int dsp_type) {
            this.dsp_type = dsp_type;
        }

        //是否是mb的dsp广告
        public boolean isInmobi() {
            return this.dsp_type == 1;
        }

        //是否是CPT的广告
        public boolean isCpt() {
            return this.sale_type == 1;
        }

        //是否是PDB的广告
        public boolean isPdb() {
            return this.sale_type == 2;
        }

        //是否是PD类型的广告
        public boolean isPd() {
            return this.sale_type == 3;
        }

        /**
         * With sale_type 2, isPd is false but isPdb is true, so the result is true. With 1, both
         * are false.
         */
        public boolean isPdAd() {
            return isPd() || isPdb();
        }

        //是否是图片类样式
        public boolean styleImg() {
            // Only style 5 counts as an image style.
            return this.getStyle() == 5;
        }

        private String deeplink; //deeplink跳转url
        /**
         * Width and height are held as strings, so callers must parse them before using them as
         * numbers.
         */
        private String width;
        private String height;
        /**
         * Unlike the other reference fields here, clone copies these two lists when they are
         * non-empty.
         */
        private List<String> impress_urls; //第三方广告上报
        private List<String> click_urls; //第三方广告上报

        private int is_download; // 是否是下载广告
        /**
         * Plain boolean flags, not transient, so they are serialized, and clone copies their
         * current values.
         */
        private boolean dspHasImpress = false;
        private boolean dspHasClick = false;

        private String icon_url;
        private String demand_id;

        public String getDeeplink() {
            return deeplink;
        }

        public void setDeeplink(String deeplink) {
            this.deeplink = deeplink;
        }

        public String getWidth() {
            return width;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public List<String> getImpress_urls() {
            return impress_urls;
        }

        public void setImpress_urls(List<String> impress_urls) {
            this.impress_urls = impress_urls;
        }

        public List<String> getClick_urls() {
            return click_urls;
        }

        public void setClick_urls(List<String> click_urls) {
            this.click_urls = click_urls;
        }

        public int getIs_download() {
            return is_download;
        }

        public void setIs_download(int is_download) {
            this.is_download = is_download;
        }

        /**
         * Only is_download 1 counts as a download ad.
         */
        public boolean isDownload() {
            return getIs_download() == 1;
        }

        public boolean isDspHasImpress() {
            return dspHasImpress;
        }

        public void setDspHasImpress(boolean dspHasImpress) {
            this.dspHasImpress = dspHasImpress;
        }

        public boolean isDspHasClick() {
            return dspHasClick;
        }

        public void setDspHasClick(boolean dspHasClick) {
            this.dspHasClick = dspHasClick;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public String getDemand_id() {
            return demand_id;
        }

        public void setDemand_id(String demand_id) {
            this.demand_id = demand_id;
        }

        @Override
        protected TDAdvertCreativity clone() throws CloneNotSupportedException {
            // Starts as a field-by-field copy; Strings can stay shared because they are immutable.
            TDAdvertCreativity newInstance = (TDAdvertCreativity) super.clone();

            // Copied only when non-empty; a null or empty list stays shared with the original, and
            // the URL strings themselves are shared. The same holds for impress_urls below.
            if (this.click_urls != null && !this.click_urls.isEmpty()) {
                newInstance.setClick_urls(new ArrayList<>(this.click_urls));
            }

            if (this.impress_urls != null && !this.impress_urls.isEmpty()) {
                newInstance.setImpress_urls(new ArrayList<>(this.impress_urls));
            }

            return newInstance;
        }
    }

}
