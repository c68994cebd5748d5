/*
 * A process-wide singleton holds a map from page class name to a record object, and remove takes a
 * page's record out and hands it back.
 */
package com.tallatix.android.common.record.activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 页面记录：以页面类名为键保存页面相关的数据，页面销毁时移除。
 */
public class ActivityRecordManager {

    private static volatile ActivityRecordManager sInstance;

    /**
     * The synchronized methods guard this map with the instance lock, and the map keeps insertion
     * order.
     */
    private final Map<String, Object> mRecords = new LinkedHashMap<>();

    private ActivityRecordManager() {
    }

    /**
     * Double-checked locking on the volatile field creates the single instance lazily.
     */
    public static ActivityRecordManager getInstance() {
        if (sInstance == null) {
            synchronized (ActivityRecordManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivityRecordManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 移除页面的记录，返回被移除的记录，没有时为 null
     */
    public synchronized Object remove(String activityName) {
        if (activityName == null) {
            return null;
        }
        return mRecords.remove(activityName);
    }
}
