/*
 * A background task with no owner that forwards start, success, error and cancel straight to its
 * listener. A flag set through setRunning can silence stage messages sent through sendMessage;
 * TaskRunner turns it off for wrapper tasks.
 */
package com.dordevel.ffadsdk.Common.task;

import com.dordevel.ffadsdk.Common.task2.BackgroundTask;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class CancellableTask<Result> extends BackgroundTask<Result> {

    // 为false时不再分发阶段消息
    private AtomicBoolean running = new AtomicBoolean(true);

    public void setRunning(boolean run){
        running.set(run);
    }

    public boolean isRunning() {
        return running.get();
    }

    @Override
    protected void onSuccess(Result result) {
        // A result that arrives after cancellation is dropped; error and cancel events are still
        // forwarded.
        if(isCancelled())return;
        if (getListener() != null) {
            getListener().onSuccess(result);
        }
    }

    @Override
    protected void onError(String msg, Throwable e) {
        if (getListener() != null) {
            getListener().onError(msg,e);
        }
    }

    /**
     * Progress is ignored here; the wrappers in TaskRunner override this to turn progress codes
     * into batch listener calls.
     */
    @Override
    protected void onProgress(int progress,Object msg) {
        //nothing to do
    }

    @Override
    protected void onPreExecute() {
        if (getListener() != null) {
            getListener().onStart();
        }
    }

    @Override
    protected void onCancelled() {
        if (getListener() != null) {
            getListener().onCancel();
        }
    }

    @Override
    public void sendMessage(int stage,Object arg){
        // With running false the message is discarded outright rather than queued.
        if(isRunning()){
            super.sendMessage(stage, arg);
        }
    }

}
