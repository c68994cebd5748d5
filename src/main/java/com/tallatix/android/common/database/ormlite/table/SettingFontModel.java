/*
 * Describes one downloadable reader font and its stored state in table_setting_font. The font id
 * is the primary key and is set by the caller, not generated. price and sale have no column
 * mapping, so they are not stored. The URL and image getters complete relative paths against the
 * base URL. isFree maps the charge state to a free or not-free answer.
 */
package com.tallatix.android.common.database.ormlite.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tallatix.android.common.util.CacheKeyUtils;
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.common.util.CommonUtils;

/**
 * 字体设置表
 */
@DatabaseTable(tableName = "table_setting_font")
public class SettingFontModel {

    public static final int DEFAULT_FONT_ID = -1;
    public static final String DEFAULT_FONT = "default";
    public static final String GAP_LINE = "#";

    /**
     * 字体收费状态
     */
    public static final int STATE_PAYED = 0;
    public static final int STATE_FREE = 1;
    public static final int STATE_FREE_FOR_LIMIT = 2;
    public static final int STATE_SALE = 3;
    public static final int STATE_CHARGE = 4;

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String PATH = "path";
    public static final String TASK_ID = "taskId";
    public static final String URL = "url";
    public static final String IS_CHARGED = "isCharged";
    public static final String IMAGE = "image";
    public static final String FILE_LENGTH = "fileLength";

    /**
     * The id is not generated, so setFontId must be called before saving, and the same id written
     * twice addresses one row.
     */
    @DatabaseField(columnName = ID, id = true)
    private int id;

    //任务ID
    @DatabaseField(columnName = TASK_ID)
    private int taskId;


    //名字
    @DatabaseField(columnName = NAME)
    private String name;

    @DatabaseField(columnName = URL)
    private String fileUrl;

    @DatabaseField(columnName = PATH)
    private String path;

    @DatabaseField(columnName = FILE_LENGTH)
    private int fileLength;

    @DatabaseField(columnName = IMAGE)
    private String image;

    @DatabaseField(columnName = IS_CHARGED)
    private int isCharged;


    /**
     * This field has no DatabaseField annotation, so it lives only in memory and is 0 on a model
     * read back from the table.
     */
    private int price;

    //限时特价
    private int sale;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getFontId() {
        return id;
    }

    public void setFontId(int fontId) {
        this.id = fontId;
    }

    public String getName() {
        return name;
    }

    public String getHashFontName() {
       // Joins the hashed name and the id with #. A font with id 5 becomes the hash of its name
       // followed by #5, so two fonts with the same name still differ by id.
       return CacheKeyUtils.hashKey(name)+ GAP_LINE + id;

    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        if (!CommonUtils.isHttpUrl(fileUrl)) {
            // The prefixed value is written back into the field, so later calls return it and a
            // later save stores the full URL.
            fileUrl = CommonUtils.getBaseUrl() + fileUrl;
        }
        return fileUrl;
    }

    public void setUrl(String url) {
        this.fileUrl = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getFileLength() {
        return fileLength;
    }

    public String getFileLengthString() {
        return CacheUtil.formatFileSize(fileLength);
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public String getImage() {
        if (!CommonUtils.isHttpUrl(image)) {
            // As in getUrl, the completed image URL replaces the stored value.
            image = CommonUtils.getBaseUrl() + image;
        }
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getIsCharged() {
        return isCharged;
    }

    public void setIsCharged(int isCharged) {
        this.isCharged = isCharged;
    }

    public boolean isFree() {
        // Charge states 0, 1 and 2 count as free; 3, 4 and any other value do not.
        return isCharged == STATE_PAYED || isCharged == STATE_FREE || isCharged == STATE_FREE_FOR_LIMIT;
    }


    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getSale() {
        return sale;
    }

    public void setSale(int sale) {
        this.sale = sale;
    }
}
