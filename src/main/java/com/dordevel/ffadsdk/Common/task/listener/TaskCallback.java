/*
 * TaskListener base that leaves onStart empty, so subclasses only have to handle progress and the
 * remaining TaskListener methods.
 */
package com.dordevel.ffadsdk.Common.task.listener;

import com.dordevel.ffadsdk.Common.task2.TaskListener;

/**
 * 带进度的任务回调；onStart 默认不处理
 */
public abstract class TaskCallback<Result> implements TaskListener<Result> {

    @Override
    public void onStart() {

    }

    /**
     * 进度消息，在主线程中执行
     */
    public abstract void onProgress(Object msg);
}
