/*
 * Static helpers for running BackgroundTask instances: one on the default executor, a Runnable as
 * a fire-and-forget task, a group in parallel under a timeout, or a group in sequence. Group runs
 * call each task's doInBackground inside a wrapper, store the result or error on the task, and
 * send stage messages through the task's own sendMessage; the group's start, success and error go
 * to a BatchTaskListener. Parallel runs share a CountDownLatch that each wrapper counts down once
 * on every path that returns, while a separate waiting thread watches it.
 */
package com.dordevel.ffadsdk.Common.task;

import com.dordevel.ffadsdk.Common.task2.BackgroundTask;
import com.dordevel.ffadsdk.Common.task.listener.BatchTaskListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TaskRunner {

    /**
     * 异步执行
     */
    public static void execute(BackgroundTask task) {
        task.executeOnDefault();
    }

    /**
     * 异步执行
     */
    public static void execute(final Runnable runnable, int priority) {

        CancellableTask<Void> task = new CancellableTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                runnable.run();
                return null;
            }
        };

        // With running off, the wrapper's own stage messages are dropped, so it only runs the
        // Runnable.
        task.setRunning(false);
        task.executeWithPriority(priority);
    }

    public static void execute(final Runnable runnable) {
        // The priority 2 is passed to executeWithPriority unchanged.
        execute(runnable, 2);
    }

    /**
     * 并行执行任务
     */
    public static void executeAll(final BatchTaskListener listener, BackgroundTask... tasks) {
        // Uses a 30-second timeout.
        executeAllWithin(listener, 30, tasks);
    }

    /**
     * 并行执行任务
     *
     * @param listener  任务监听
     * @param timeout   超时
     * @param tasks     任务列表
     */
    public static void executeAllWithin(final BatchTaskListener batchListener, final int timeout, final BackgroundTask... tasks) {

        // A null or empty group returns at once and the listener hears nothing, not even start.
        if (tasks == null || tasks.length <= 0) return;

        // One count per task; with 3 tasks the latch starts at 3.
        final CountDownLatch latch = new CountDownLatch(tasks.length);

        final CancellableTask<Void> waiter = new CancellableTask<Void>() {
            @Override
            public Void doInBackground() throws Throwable {
                // onProgress below maps START, SUCCESS and ERROR to the batch listener's methods.
                sendMessage(BatchTaskListener.START, null);

                try {
                    // The await result is not used; the remaining count decides. Example: 3 tasks
                    // with 2 finished after 30 seconds leave count 1, so a TimeoutException
                    // cancels every task and ERROR is sent.
                    latch.await(timeout, TimeUnit.SECONDS);

                    if (latch.getCount() > 0) {
                        throw new TimeoutException("task timeout");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    for (BackgroundTask task : tasks) {
                        task.cancel();
                    }
                    sendMessage(BatchTaskListener.ERROR, e);
                    return null;
                }

                sendMessage(BatchTaskListener.SUCCESS, null);

                return null;
            }

            @Override
            protected void onProgress(int progress, Object msg) {
                if (progress == BatchTaskListener.SUCCESS && batchListener != null) {
                    batchListener.onSuccess();
                }

                if (progress == BatchTaskListener.START && batchListener != null) {
                    batchListener.onStart();
                }

                if (progress == BatchTaskListener.ERROR && batchListener != null) {
                    batchListener.onError(msg instanceof Throwable ? (Throwable) msg : new Exception("uncaught exception"));
                }
            }

        };

        // The waiter's doInBackground is called directly on a new thread rather than run as a
        // task; any throwable escaping it is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    waiter.doInBackground();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();

        for (final BackgroundTask task : tasks) {

            CancellableTask<Void> call = new CancellableTask<Void>() {
                @Override
                public Void doInBackground() throws Throwable {
                    try {
                        // The cancellation checks before start, after the start message, after the
                        // work and in the catch all count down, so a cancelled task never leaves
                        // the waiter blocked.
                        if (task.isCancelled()) {
                            latch.countDown();
                            return null;
                        }

                        // 502: 开始，503: 成功，504: 失败
                        task.sendMessage(502, null);

                        if (task.isCancelled()) {
                            latch.countDown();
                            return null;
                        }

                        Object result = task.doInBackground();
                        // The result is stored on the task before the success stage message is
                        // sent.
                        task.setResult(result);

                        if (task.isCancelled()) {
                            latch.countDown();
                            return null;
                        }

                        task.sendMessage(503, null);

                    } catch (Exception e) {
                        if (task.isCancelled()) {
                            latch.countDown();
                            return null;
                        }

                        // A failure is recorded on the task and counted down like a success; it
                        // does not stop the other tasks.
                        task.setError(e);
                        task.sendMessage(504, null);

                        latch.countDown();
                        return null;
                    }

                    latch.countDown();

                    return null;
                }

            };

            // The wrapper's own messages are off; stage messages go out through the wrapped task
            // instead.
            call.setRunning(false);
            call.executeOnDefault();
        }

    }

    /**
     * 串行执行
     */
    public static void executeSequence(final BatchTaskListener batchListener, final BackgroundTask... tasks) {

        // A null or empty group returns without sending START.
        if (tasks == null || tasks.length <= 0) return;

        final CancellableTask<Void> tasksCancellableTask = new CancellableTask<Void>() {

            @Override
            public Void doInBackground() throws Throwable {

                for (BackgroundTask task : tasks) {
                    try {

                        // A cancelled task calls cancel on the whole run and ends the loop,
                        // leaving later tasks unrun; onCancelled below reports this to the batch
                        // listener as an error.
                        if (task.isCancelled()) {
                            cancel();
                            break;
                        }

                        // 502: 开始，503: 成功，504: 失败
                        task.sendMessage(502, null);

                        if (task.isCancelled()) {
                            cancel();
                            break;
                        }

                        Object result = task.doInBackground();
                        task.setResult(result);

                        if (task.isCancelled()) {
                            cancel();
                            break;
                        }

                        task.sendMessage(503, null);

                    } catch (Exception e) {

                        if (task.isCancelled()) {
                            cancel();
                            break;
                        }

                        // A failing task does not stop the sequence; the next task still runs, and
                        // SUCCESS is still sent at the end.
                        task.setError(e);
                        task.sendMessage(504, null);
                    }
                }

                // After a cancellation no SUCCESS is sent; the outcome reaches the listener only
                // through onCancelled.
                if (isCancelled()) return null;

                sendMessage(BatchTaskListener.SUCCESS, null);

                return null;
            }

            // There is no ERROR branch, so individual task failures never reach the batch
            // listener.
            @Override
            protected void onProgress(int progress, Object msg) {
                if (progress == BatchTaskListener.SUCCESS && batchListener != null) {
                    batchListener.onSuccess();
                }

                if (progress == BatchTaskListener.START && batchListener != null) {
                    batchListener.onStart();
                }

            }

            @Override
            protected void onCancelled() {
                if (batchListener != null) {
                    batchListener.onError(new Exception("tasks cancel"));
                }
            }
        };

        // START is sent from the calling thread before the task is submitted.
        tasksCancellableTask.sendMessage(BatchTaskListener.START, null);
        tasksCancellableTask.executeOnDefault();

    }

}
