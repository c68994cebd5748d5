/*
 * Keeps the current font list in one shared instance. setFontList reads the local font table,
 * keeping only records whose file still exists, then under the lock replaces the list and copies
 * the path and task id onto each incoming font with a matching font id; afterwards it asks the
 * attached screen, held weakly through attach and detach, to refresh. getFontList hands out a
 * copy, so callers can iterate it while the list is replaced.
 */
package com.tallatix.android.common.font;

import android.text.TextUtils;

import com.tallatix.android.common.database.ormlite.cache.SettingFontDao;
import com.tallatix.android.common.database.ormlite.table.SettingFontModel;
import com.tallatix.android.ui.view.setting.BookSettingFontActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读字体列表：保存服务器下发的字体，并标出已下载到本地的字体（文件路径与下载任务 id）。
 * 字体设置页打开期间挂在这里（弱引用），列表变化时通知它刷新
 */
public class FontManager {

    private static volatile FontManager sInstance;

    /**
     * Guarded by this object's monitor, like mActivityRef; it is only replaced whole in
     * setFontList.
     */
    private final List<SettingFontModel> mFontList = new ArrayList<>();
    /**
     * Weak, so a screen that never calls detach can still be collected; set and cleared under the
     * same monitor.
     */
    private WeakReference<BookSettingFontActivity> mActivityRef;

    private FontManager() {
    }

    public static FontManager getInstance() {
        if (sInstance == null) {
            synchronized (FontManager.class) {
                if (sInstance == null) {
                    sInstance = new FontManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void attach(WeakReference<BookSettingFontActivity> activityRef) {
        mActivityRef = activityRef;
    }

    public synchronized void detach() {
        mActivityRef = null;
    }

    /**
     * 替换字体列表。本地已下载（字体表中有记录且文件还在）的字体带上本地路径和下载任务 id
     */
    public void setFontList(List<SettingFontModel> fontList) {
        // Keyed by font id; if two local records share an id, the later one in query order wins.
        Map<Integer, SettingFontModel> downloaded = new HashMap<>();
        // The table query and file checks run before the lock is taken, which keeps disk work out
        // of the synchronized block.
        for (SettingFontModel local : new SettingFontDao().queryAll()) {
            if (!TextUtils.isEmpty(local.getPath()) && new File(local.getPath()).isFile()) {
                downloaded.put(local.getFontId(), local);
            }
        }
        BookSettingFontActivity activity;
        synchronized (this) {
            mFontList.clear();
            if (fontList != null) {
                for (SettingFontModel font : fontList) {
                    // Null entries are dropped, so the stored list can be shorter than the input.
                    if (font == null) {
                        continue;
                    }
                    SettingFontModel local = downloaded.get(font.getFontId());
                    if (local != null) {
                        // This writes onto the caller's objects, so the fonts in the list that was
                        // passed in are changed too.
                        font.setPath(local.getPath());
                        font.setTaskId(local.getTaskId());
                    }
                    mFontList.add(font);
                }
            }
            // The screen is read under the lock but called after the lock is released, so
            // refreshFontList runs without holding this monitor.
            activity = mActivityRef != null ? mActivityRef.get() : null;
        }
        // A null from the weak reference means the screen was collected; a finishing screen is
        // skipped too.
        if (activity != null && !activity.isFinishing()) {
            activity.refreshFontList();
        }
    }

    /**
     * 当前字体列表（副本）
     */
    public synchronized List<SettingFontModel> getFontList() {
        // A new list each call, so a later setFontList does not change a list already handed out;
        // the font objects themselves are shared.
        return new ArrayList<>(mFontList);
    }
}
