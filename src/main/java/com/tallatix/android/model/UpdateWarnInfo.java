/*
 * Keeps two shelf update views that are refreshed together: a list of updated books and a map from
 * each book id to its update flag.
 */
package com.tallatix.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架更新提醒：有更新的书籍（书架小红点）及每本书的更新标记（书籍 id → 是否有更新）
 */
public class UpdateWarnInfo {

    /**
     * Both collections are final, so callers change their contents but never swap them out.
     */
    public final List<BookInfo> updateBookInfo = new ArrayList<>();
    public final Map<String, Boolean> isUpdateList = new HashMap<>();

    /**
     * Empties both collections in one call, so the list and the map never disagree after a reset.
     */
    public void clear() {
        updateBookInfo.clear();
        isUpdateList.clear();
    }
}
