/*
 * Data-free shelf item of TYPE_NEW_FOLDER (6); getDefaultItem returns a new instance on each call.
 */
package com.tallatix.android.model;

/**
 * 书架末尾的“新建文件夹”入口
 */
public class BookNewFolderInfo extends BookShelfItemInfo {

    private static final long serialVersionUID = 1L;

    public static BookNewFolderInfo getDefaultItem() {
        return new BookNewFolderInfo();
    }

    @Override
    public int getType() {
        return TYPE_NEW_FOLDER;
    }
}
