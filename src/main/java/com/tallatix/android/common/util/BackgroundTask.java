/*
 * Runs doInBackground on a shared thread pool and posts the result to the main thread. There,
 * deliver drops the result if the task was cancelled, was cancelled again since it started, or its
 * owning page is gone or finishing. A cancel counter captured at execute time tells results of old
 * runs from the current one. The owner is held weakly, so a pending task never keeps a page alive.
 */
package com.tallatix.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.component.log.core.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 后台任务：doInBackground 在线程池中运行，结果回到主线程交给 onPostExecute（默认转给 onResult）。
 * 所属页面已结束或任务被取消时不再回调。同一任务可以再次 execute。
 */
public abstract class BackgroundTask {

    private static final String TAG = "BackgroundTask";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static ExecutorService sFallbackExecutor;

    private final WeakReference<Context> mOwner;

    private Future<?> mFuture;

    private volatile boolean mCancelled;

    /**
     * Each cancel increments this counter, and execute captures it. Example: execute captures 0,
     * cancel raises it to 1, and a second execute captures 1. The first run's late result, tagged
     * 0, is then discarded while the second run's result is delivered.
     */
    private volatile int mCancelGeneration;

    public BackgroundTask(Context owner) {
        mOwner = new WeakReference<>(owner);
    }

    /**
     * 在后台线程执行
     */
    public abstract Object doInBackground() throws Exception;

    /**
     * 主线程收到结果
     */
    public void onPostExecute(Object result) {
        onResult(result);
    }

    /**
     * 主线程收到结果，子类按需覆盖
     */
    public void onResult(Object result) {
    }

    public synchronized void execute() {
        mCancelled = false;
        final int generation = mCancelGeneration;
        mFuture = getExecutor().submit(() -> run(generation));
    }

    /**
     * 取消任务：正在运行的线程被中断，结果不再回调
     */
    public synchronized void cancel() {
        mCancelled = true;
        mCancelGeneration++;
        if (mFuture != null) {
            mFuture.cancel(true);
            mFuture = null;
        }
    }

    private void run(final int generation) {
        final Object result;
        try {
            result = doInBackground();
        } catch (Exception e) {
            Logger.error(TAG, "Background task failed: " + e.getMessage());
            // A failure is only logged and nothing is posted, so neither callback runs.
            return;
        }
        MAIN_HANDLER.post(() -> deliver(result, generation));
    }

    private void deliver(Object result, int generation) {
        // The check is repeated on the main thread because cancel may happen after the result was
        // already posted.
        if (mCancelled || generation != mCancelGeneration) {
            return;
        }
        Context owner = mOwner.get();
        if (owner == null) {
            return;
        }
        if (owner instanceof Activity && ((Activity) owner).isFinishing()) {
            return;
        }
        onPostExecute(result);
    }

    private static ExecutorService getExecutor() {
        // Prefers the Application's pool. The cached fallback pool is created once, under the
        // class lock.
        if (ApplicationData.instance != null) {
            return ApplicationData.instance.getThreadPool();
        }
        synchronized (BackgroundTask.class) {
            if (sFallbackExecutor == null) {
                sFallbackExecutor = Executors.newCachedThreadPool();
            }
            return sFallbackExecutor;
        }
    }
}
