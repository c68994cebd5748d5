/*
 * Keeps, per book id, the latest chapter update time the reader has seen, in a private preferences
 * file, and clears that book's update flag. A lazily created singleton exposes updateTime, which
 * callers invoke when a book is opened.
 */
package com.tallatix.android.ui.view.reader.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.PreferenceUtils;

/**
 * 书架书籍的章节更新：记录每本书已读到的最近更新时间，打开书籍即视为看过更新，清除它的更新标记
 */
public class BookUpdateManager {

    /**
     * 每本书已看过的最近章节更新时间：键为书籍 id
     */
    private static final String PREFS_NAME = "book_update_time";

    private static volatile BookUpdateManager sInstance;

    private BookUpdateManager() {
    }

    public static BookUpdateManager getInstance() {
        // Double-checked locking; the volatile field makes other threads see a fully built
        // instance.
        if (sInstance == null) {
            synchronized (BookUpdateManager.class) {
                if (sInstance == null) {
                    sInstance = new BookUpdateManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 打开书籍时记下它的最近更新时间，并清除书架上这本书的更新标记（离线时书架按书籍 id 读取该标记）
     */
    public void updateTime(String bookId, String updateTime) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        SharedPreferences.Editor editor = preferences().edit();
        // An empty update time removes the stored entry rather than storing an empty string.
        if (TextUtils.isEmpty(updateTime)) {
            editor.remove(bookId);
        } else {
            editor.putString(bookId, updateTime);
        }
        editor.apply();
        // The flag is set to false whether the time was stored or removed; it uses the book id as
        // key in the store PreferenceUtils writes to.
        PreferenceUtils.putBoolean(bookId, false);
    }

    private static SharedPreferences preferences() {
        return ApplicationData.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
