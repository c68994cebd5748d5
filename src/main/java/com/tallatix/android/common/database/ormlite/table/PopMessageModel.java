/*
 * Maps table_pop_message with a composed string as primary key rather than a generated id. A
 * message needs createUniqueId before it is written, since that sets both the key and userName,
 * which has no setter of its own. The local counters and dates share each row with the server
 * fields.
 */
package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 弹窗消息，由 /ci/tableScreen/getTableScreens 下发，按用户本地保存展示次数
 * <p>
 * The server fields (id, pictureUrl, linkUrl, showPosition, showTimes) come from the response;
 * the local fields are kept per user. One row per user and message: unique_id is
 * "userName_id".
 */
@DatabaseTable(tableName = "table_pop_message")
public class PopMessageModel {

    public static final String UNIQUE_ID = "unique_id";
    public static final String MESSAGE_ID = "message_id";
    public static final String PICTURE_URL = "picture_url";
    public static final String LINK_URL = "link_url";
    public static final String SHOW_POSITION = "show_position";
    public static final String SHOW_TIMES = "show_times";
    public static final String USER_NAME = "user_name";
    public static final String LOCAL_SHOWN_TIMES = "local_shown_times";
    public static final String LOCAL_LATEST_SHOW_DATE = "local_latest_show_date";
    public static final String LOCAL_INSERT_DATE = "local_insert_date";

    @DatabaseField(columnName = UNIQUE_ID, id = true)
    private String uniqueId;

    /**
     * The server's id is stored in message_id because unique_id holds the primary key; a null id
     * gives keys ending in "_null".
     */
    @DatabaseField(columnName = MESSAGE_ID)
    private String id;

    @DatabaseField(columnName = PICTURE_URL)
    private String pictureUrl;

    @DatabaseField(columnName = LINK_URL)
    private String linkUrl;

    /**
     * 展示位置：0 阅读页，1 首页
     */
    @DatabaseField(columnName = SHOW_POSITION)
    private int showPosition;

    /**
     * 最多展示次数
     */
    @DatabaseField(columnName = SHOW_TIMES)
    private int showTimes;

    @DatabaseField(columnName = USER_NAME)
    private String userName;

    /**
     * How often this message has been shown to the row's user, kept apart from the server limit in
     * showTimes.
     */
    @DatabaseField(columnName = LOCAL_SHOWN_TIMES)
    private int localShownTimes;

    @DatabaseField(columnName = LOCAL_LATEST_SHOW_DATE)
    private long localLatestShowDate;

    @DatabaseField(columnName = LOCAL_INSERT_DATE)
    private long localInsertDate;

    /**
     * The key this message has for the given user, whether or not it has been saved yet.
     */
    public String getUniqueId(String userName) {
        // Builds the key from the arguments without storing it, so a lookup for any user can
        // compute that user's key. Example: user "u1" and id "42" give "u1_42", and a null
        // userName gives "null_42".
        return userName + "_" + id;
    }

    /**
     * Sets the primary key and owner before the row is written.
     */
    public void createUniqueId(String userName) {
        // Both fields are set together, so the row's owner and the user part of its key cannot
        // differ. Calling this again with another user re-keys the object, so a later
        // createOrUpdate makes a separate row.
        this.userName = userName;
        this.uniqueId = getUniqueId(userName);
    }

    /**
     * Null until createUniqueId is called.
     */
    public String getUniqueId() {
        return uniqueId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(int showPosition) {
        this.showPosition = showPosition;
    }

    public int getShowTimes() {
        return showTimes;
    }

    public void setShowTimes(int showTimes) {
        this.showTimes = showTimes;
    }

    /**
     * No setter: only createUniqueId sets userName.
     */
    public String getUserName() {
        return userName;
    }

    public int getLocalShownTimes() {
        return localShownTimes;
    }

    public void setLocalShownTimes(int localShownTimes) {
        this.localShownTimes = localShownTimes;
    }

    public long getLocalLatestShowDate() {
        return localLatestShowDate;
    }

    public void setLocalLatestShowDate(long localLatestShowDate) {
        this.localLatestShowDate = localLatestShowDate;
    }

    public long getLocalInsertDate() {
        return localInsertDate;
    }

    public void setLocalInsertDate(long localInsertDate) {
        this.localInsertDate = localInsertDate;
    }
}
