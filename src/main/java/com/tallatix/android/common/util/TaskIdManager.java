/*
 * Lazily created singleton that reads the task id stored under the "task_id" preference key. It
 * keeps no state of its own, so each call reads the stored value afresh.
 */
package com.tallatix.android.common.util;

/**
 * 任务中心当前关注的任务 id（保存在偏好 "task_id" 中），请求任务标签时带给服务端；
 * 没有时为 ""，由服务端决定默认标签
 */
public class TaskIdManager {

    private static final String KEY_TASK_ID = "task_id";

    private static volatile TaskIdManager sInstance;

    private TaskIdManager() {
    }

    public static TaskIdManager getInstance() {
        if (sInstance == null) {
            synchronized (TaskIdManager.class) {
                if (sInstance == null) {
                    sInstance = new TaskIdManager();
                }
            }
        }
        return sInstance;
    }

    public String getTaskId() {
        return PreferenceUtils.getString(KEY_TASK_ID, "");
    }
}
