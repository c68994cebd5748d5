/*
 * ORMLite row for table_advert, with the auto-increment _id inherited from BaseModel as its key.
 * The public column-name constants match the @DatabaseField names and can be used when building
 * queries against this table.
 */
package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地缓存的自有广告，按广告位类型(type)存放，由同步任务写入
 */
@DatabaseTable(tableName = "table_advert")
public class AdvertModel extends BaseModel {

    public static final String TYPE = "type";
    public static final String ADVERT_ID = "advertId";
    public static final String IMAGE_URL = "imageUrl";
    public static final String LINK_URL = "linkUrl";
    public static final String UPDATE_TIME = "updateTime";

    /**
     * Ad position type; AdvertDao matches it by its string form.
     */
    @DatabaseField(columnName = TYPE)
    private int type;

    /**
     * Not a key and not declared unique; the row key is the inherited _id, so several rows may
     * share an advertId.
     */
    @DatabaseField(columnName = ADVERT_ID)
    private String advertId;

    @DatabaseField(columnName = IMAGE_URL)
    private String imageUrl;

    @DatabaseField(columnName = LINK_URL)
    private String linkUrl;

    @DatabaseField(columnName = UPDATE_TIME)
    private long updateTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAdvertId() {
        return advertId;
    }

    public void setAdvertId(String advertId) {
        this.advertId = advertId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
