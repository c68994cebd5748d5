/*
 * Task owned by a Context that forwards progress messages to its listener. Forwarding happens only
 * when that listener is a TaskCallback, so other listeners never see progress.
 */
package com.dordevel.ffadsdk.Common.task;

import android.content.Context;

import com.dordevel.ffadsdk.Common.task.listener.TaskCallback;

/**
 * 以 Context 为拥有者的任务；进度消息转给 TaskCallback.onProgress
 *
 * @param <Progress> 进度消息的类型
 * @param <Result>   结果类型
 */
public abstract class ContextTask<Progress, Result> extends OwnerTask<Context, Result> {

    public ContextTask(Context context) {
        super(context);
    }

    @Override
    protected void onProgress(int progress, Object msg) {
        if (getMainHandler() && getListener() instanceof TaskCallback) {
            ((TaskCallback) getListener()).onProgress(msg);
        }
    }
}
