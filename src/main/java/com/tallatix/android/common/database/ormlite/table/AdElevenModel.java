/*
 * Maps one cached advert return to a row of table_advert_eleven, keyed by posId. adSource decides
 * which fields matter: a direct order is identified by creativityId and orderId, and a third-party
 * SDK slot by sdkType, sdkPositionId and sdkMediaId. generatedId builds a fresh key string from
 * the position type and the source, and the other accessors read and write the mapped columns.
 */
package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.UUID;

@DatabaseTable(tableName = "table_advert_eleven")
public class AdElevenModel implements Serializable {

    /**
     * posId is the primary key and may not be null, so two models with the same posId address the
     * same row.
     */
    @DatabaseField(canBeNull = false, columnName = "posId", id = true)
    private String posId;
    @DatabaseField(columnName = "adSource")
    private int adSource;
    @DatabaseField(columnName = "sdkType")
    private int sdkType;
    @DatabaseField(columnName = "sdkPositionId")
    private String sdkPositionId;
    @DatabaseField(columnName = "sdkMediaId")
    private String sdkMediaId;

    @DatabaseField(columnName = "creativityId")
    private String creativityId;
    @DatabaseField(columnName = "orderId")
    private String orderId;

    @DatabaseField(columnName = "pictureUrl")
    private String pictureUrl;
    @DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "subtitle")
    private String subtitle;
    @DatabaseField(columnName = "jumpUrl")
    private String jumpUrl;

    @DatabaseField(columnName = "creativityStyle")
    private int creativityStyle;
    @DatabaseField(columnName = "saleType")
    private int saleType;
    @DatabaseField(columnName = "creativityType")
    private int creativityType;

    /**
     * The Java field name differs from its column, latestTimestamp, so ORMLite queries by column
     * must use the column name.
     */
    @DatabaseField(columnName = "latestTimestamp")
    private long latestCacheTimestamp;

    /**
     * These two fields are public and also have accessors, and both routes write the same column
     * value.
     */
    @DatabaseField(columnName = "adPosType")
    public String adPosType;
    @DatabaseField(columnName = "adPosID")
    public String adPosID;
    @DatabaseField(columnName = "tactics")
    private int tactics;

    /**
     * Joins adPosType, a source key and a random UUID with underscores. adSource 0 uses
     * creativityId as the key. Otherwise sdkType 1 gives GDT, and any other sdkType keeps CSJ. For
     * adPosType splash, adSource 1 and sdkType 1, the result is splash_GDT_ followed by a UUID.
     * The UUID is random, so each call on the same model gives a new string. A null adPosType or
     * creativityId appears as the text null.
     */
    public static String generatedId(AdElevenModel model) {
        String subKey = "CSJ";
        if (model.getAdSource() == 0) {
            subKey = model.getCreativityId();
        } else if (model.getSdkType() == 1) {
            subKey = "GDT";
        }
        return model.getAdPosType() + "_" + subKey + "_" + UUID.randomUUID();
    }

    /**
     * 当前返单为第三方SDK广告单
     */
    public boolean isSdkAd() {
        // Only adSource 1 counts here, so any value other than 0 or 1 makes both this and
        // isDirectAd false.
        return adSource == 1;
    }

    /**
     * 当前返单为直客广告单
     */
    public boolean isDirectAd() {
        // Tests adSource alone, whatever sdkType holds.
        return adSource == 0;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public int getAdSource() {
        return adSource;
    }

    public void setAdSource(int adSource) {
        this.adSource = adSource;
    }

    public int getSdkType() {
        return sdkType;
    }

    public void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    public String getSdkPositionId() {
        return sdkPositionId;
    }

    public void setSdkPositionId(String sdkPositionId) {
        this.sdkPositionId = sdkPositionId;
    }

    public String getSdkMediaId() {
        return sdkMediaId;
    }

    public void setSdkMediaId(String sdkMediaId) {
        this.sdkMediaId = sdkMediaId;
    }

    public String getCreativityId() {
        return creativityId;
    }

    public void setCreativityId(String creativityId) {
        this.creativityId = creativityId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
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

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getCreativityStyle() {
        return creativityStyle;
    }

    public void setCreativityStyle(int creativityStyle) {
        this.creativityStyle = creativityStyle;
    }

    public int getSaleType() {
        return saleType;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public int getCreativityType() {
        return creativityType;
    }

    public void setCreativityType(int creativityType) {
        this.creativityType = creativityType;
    }

    public long getLatestCacheTimestamp() {
        return latestCacheTimestamp;
    }

    public void setLatestCacheTimestamp(long latestCacheTimestamp) {
        this.latestCacheTimestamp = latestCacheTimestamp;
    }

    public String getAdPosType() {
        return adPosType;
    }

    public void setAdPosType(String adPosType) {
        this.adPosType = adPosType;
    }

    public String getAdPosID() {
        return adPosID;
    }

    public void setAdPosID(String adPosID) {
        this.adPosID = adPosID;
    }

    public int getTactics() {
        return tactics;
    }

    public void setTactics(int tactics) {
        this.tactics = tactics;
    }
}
