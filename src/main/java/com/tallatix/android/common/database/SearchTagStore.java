/*
 * Reads and clears a tag list kept as one Gson JSON string under a single key in private
 * SharedPreferences; nothing in this class writes that value. queryTags turns a missing, empty,
 * null-parsing or unreadable value into a new empty list, so callers never get null.
 */
package com.tallatix.android.common.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.ui.widget.taglist.model.Tag;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版搜索历史（SharedPreferences 中的 JSON 列表）。新版存于 table_search_history，
 * 数据库升级时由 SearchHistoryDao.migrateLegacyHistory 迁移并清空这里
 */
public class SearchTagStore {

    private static final String PREFS_NAME = "search_history";
    private static final String KEY_TAGS = "search_tags";

    private final SharedPreferences mPreferences;

    public SearchTagStore() {
        // ApplicationData.instance must already be set when a store is constructed.
        mPreferences = ApplicationData.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored tags in their saved order; empty when none are stored or the value is unreadable.
     */
    public List<Tag> queryTags() {
        String json = mPreferences.getString(KEY_TAGS, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            // The anonymous TypeToken subclass carries the generic List<Tag> type, so Gson builds
            // Tag elements rather than maps.
            List<Tag> tags = new Gson().fromJson(json, new TypeToken<List<Tag>>() {
            }.getType());
            return tags != null ? tags : new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public void clearTags() {
        // apply writes to disk asynchronously, but SharedPreferences updates its in-memory copy at
        // once, so a queryTags right after sees no tags.
        mPreferences.edit().remove(KEY_TAGS).apply();
    }
}
