/*
 * Holds a book id and a placement number, and exposes the number only as display text.
 */
package com.tallatix.android.model.json;

public class SyncBookInfo {

    private String bookId;
    private int hour72Placement;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Builds the text from the stored placement, so 3 gives "同类第3名 >". The int passed to
     * setRanking is stored in hour72Placement.
     */
    public String getRanking() {
        return "同类第" + hour72Placement + "名 >";
    }

    public void setRanking(int hour72Placement) {
        this.hour72Placement = hour72Placement;
    }
}
