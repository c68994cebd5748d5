/*
 * Immutable holder for the book, chapter, delivery and ad position values attached to an ad
 * behavior log entry; each field is set once in the constructor, only read afterwards, and none is
 * checked for null.
 */
package com.tallatix.android.component.report.event;

/**
 * 广告行为日志的附加字段：所在书籍、章节、投放 id 和广告位
 */
public class AdvertBehaviorInfo {

    private final String bookId;
    private final String chapterId;
    private final String deliveryId;
    private final String adPosKey;

    public AdvertBehaviorInfo(String bookId, String chapterId, String deliveryId, String adPosKey) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.deliveryId = deliveryId;
        this.adPosKey = adPosKey;
    }

    public String getBookId() {
        return bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getDeliveryId() {
        return deliveryId;
    }

    public String getAdPosKey() {
        return adPosKey;
    }
}
