/*
 * Builds the feedback entry on the shelf, which is told apart from other shelf items by its
 * TYPE_FEEDBACK type.
 */
package com.tallatix.android.model;

/**
 * 书架末尾的反馈入口
 */
public class FeedBackInfo extends BookShelfItemInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Returns a fresh instance on every call; no shared item is kept.
     */
    public static FeedBackInfo getDefaultItem() {
        return new FeedBackInfo();
    }

    @Override
    public int getType() {
        return TYPE_FEEDBACK;
    }
}
