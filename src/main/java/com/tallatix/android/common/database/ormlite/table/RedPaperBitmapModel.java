/*
 * Stores one red-packet dialog picture setup as an ORMLite row: the sealed and opened picture
 * URLs, an optional link with its text, a start and stop time, and the book and user it was saved
 * for. Apart from getters and setters, haseUrl decides whether the link is shown, and equals and
 * hashCode compare only the two picture fields.
 */
package com.tallatix.android.common.database.ormlite.table;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 红包弹窗图片配置（/ci/red/packet/backpic 下发），本地按用户、书籍保存，在 startTime 与 stopTime
 * 之间有效
 */
@DatabaseTable(tableName = "table_red_paper_bitmap")
public class RedPaperBitmapModel {

    /**
     * Marked as the id column but not generated, so the caller must set a distinct value with
     * setId before the row is written.
     */
    @DatabaseField(columnName = "id", id = true)
    private int id;

    /**
     * 未拆红包图片
     */
    @DatabaseField(columnName = "sealPic")
    private String sealPic;

    /**
     * 已拆红包图片
     */
    @DatabaseField(columnName = "openPic")
    private String openPic;

    @DatabaseField(columnName = "href")
    private String href;

    @DatabaseField(columnName = "hrefText")
    private String hrefText;

    /**
     * Start of the validity window; nothing in this class compares it or stopTime with the clock,
     * so that check is left to the caller.
     */
    @DatabaseField(columnName = "startTime")
    private long startTime;

    @DatabaseField(columnName = "stopTime")
    private long stopTime;

    @DatabaseField(columnName = "bookId")
    private String bookId;

    @DatabaseField(columnName = "userName")
    private String userName;

    /**
     * 本地保存时间
     */
    @DatabaseField(columnName = "timestamp")
    private long timestamp;

    /**
     * Whether the dialog shows the "more" link.
     */
    public boolean haseUrl() {
        // TextUtils.isEmpty treats null and "" alike, so a missing href and an empty one both hide
        // the link.
        return !TextUtils.isEmpty(href);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSealPic() {
        return sealPic;
    }

    public void setSealPic(String sealPic) {
        this.sealPic = sealPic;
    }

    public String getOpenPic() {
        return openPic;
    }

    public void setOpenPic(String openPic) {
        this.openPic = openPic;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getHrefText() {
        return hrefText;
    }

    public void setHrefText(String hrefText) {
        this.hrefText = hrefText;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Two configurations are equal when they show the same pictures, so a changed picture makes
     * the reader drop the old cached images.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is also false for null, so equals(null) returns false without a separate
        // check.
        if (!(o instanceof RedPaperBitmapModel)) {
            return false;
        }
        RedPaperBitmapModel other = (RedPaperBitmapModel) o;
        // Only sealPic and openPic are compared: two rows for different books, users or times with
        // the same pictures are equal. TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(sealPic, other.sealPic) && TextUtils.equals(openPic, other.openPic);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals uses, with null counting as 0, so equal objects
        // get equal hashes; for example both pictures null gives 31 * 0 + 0 = 0.
        int result = sealPic != null ? sealPic.hashCode() : 0;
        return 31 * result + (openPic != null ? openPic.hashCode() : 0);
    }
}
