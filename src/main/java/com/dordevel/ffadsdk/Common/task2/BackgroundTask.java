/*
 * Runs one unit of work on a thread pool and delivers its lifecycle to main-thread callbacks.
 * execute marks the task as started, posts a start message, then wraps doInBackground in a
 * PriorityRunnable for the executor. The outcome is kept in the result or error field and
 * announced by a message that the shared TaskHandler turns into onSuccess or onError. A task runs
 * at most once: a second execute, or one after cancel, returns without effect.
 */
package com.dordevel.ffadsdk.Common.task2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 异步任务，能执行后台任务及主线程回调
 */
public abstract class BackgroundTask<Result> {
	private Throwable error;
	protected TaskListener listener;

	/**
	 * 设置进度回调等
	 * @param listener
	 */
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	/**
	 * 获取进度回调等
	 * @return
	 */
	public TaskListener getListener() {
		return listener;
	}

	protected Result result;
	private AtomicBoolean cancelled = new AtomicBoolean(false);
	private AtomicBoolean executed = new AtomicBoolean(false);

	protected  PriorityRunnable worker;

	private int priority = TaskPriority.NORMAL;

	/**
	 * 执行后台任务,返回处理结果；处理失败时抛出异常
	 */
	public abstract Result doInBackground() throws Throwable;

	/**
	 * 后台任务执行前回调,在主线程中执行
	 */
	protected abstract void onPreExecute();

	/**
	 * 后台任务取消回调,在主线程中执行
	 */
	protected abstract void onCancelled();

	/**
	 * 结果回调,在主线程中执行
	 */
	protected abstract void onSuccess(Result result);

	/**
	 * 异常回调,在主线程中执行
	 */
	protected abstract void onError(String msg, Throwable e);

	/**
	 * 进度回调,在主线程中执行
	 */
	protected abstract void onProgress(int what, Object data);

	public BackgroundTask() {
	}
	private static final TaskExecutor defaultExecutor = new TaskExecutor();
	
	private static TaskHandler mainHandler;
	
	/**
	 * Creates the one TaskHandler on the main looper on first use; the class lock keeps concurrent
	 * first calls from building two, and all tasks share it.
	 */
	private static Handler getMainHandler() {
		synchronized (BackgroundTask.class) {
			if (mainHandler == null) {
				mainHandler = new TaskHandler(Looper.getMainLooper());
			}
			return mainHandler;
		}
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		// Values outside 0..4 fall back to NORMAL, e.g. 7 or -1 become 2.
		if (priority > TaskPriority.HIGHEST || priority < 0) {
			priority = TaskPriority.NORMAL;
		}
		this.priority = priority;
	}

	public synchronized void cancel() {
		if (!cancelled.get()) {
			cancelled.compareAndSet(false, true);
			// Posted only on the first cancel; doInBackground is not interrupted, but the worker
			// drops its success or error message once this flag is set.
			notifyStatus(TaskHandler.WHAT_CANCEL);
		}
	}

	/**
	 * 启动执行任务
	 */
	public final void executeOnDefault() {
		execute(defaultExecutor);
	}

	/**
	 * 启动执行任务
	 */
	public final void executeWithPriority(int priority) {
		setPriority(priority);
		execute(defaultExecutor);
	}

	/**
	 * 启动执行任务
	 *
	 * @param executor 执行器
	 */
	public void execute(Executor executor) {
		if (isExecuted() || isCancelled()) {
			return;
		}
		executed.compareAndSet(false, true);

		// onPreExecute arrives as a posted message, so doInBackground may already be running when
		// it is called.
		notifyStatus(TaskHandler.WHAT_START);
		worker = new PriorityRunnable(getPriority(), new Runnable() {
			public void run() {
				try {
					if (isCancelled()) {
						return;
					}

					result = doInBackground();

					if (isCancelled()) {
						return;
					}
					notifyStatus(TaskHandler.WHAT_SUCCESS);
				} catch (Throwable e) {
					if (isCancelled()) {
						return;
					}
					error = e;
					e.printStackTrace();
					notifyStatus(TaskHandler.WHAT_ERROR);
				}
			}
		});
		executor.execute(worker);
	}

	protected void notifyStatus(int what) {
		sendMessage(what, null);
	}

	/**
	 * Any what other than the four TaskHandler codes reaches onProgress with data, so subclasses
	 * can report progress through this method.
	 */
	public void sendMessage(int what, Object data) {
		Handler handler = getMainHandler();
		Message m = handler.obtainMessage(what, new TaskMessage(this, data));
		m.sendToTarget();
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	public final boolean isExecuted() {
		return executed.get();
	}

	final public Result getResult() {
		return result;
	}

	/**
	 * 获取异常处理结果
	 * @return
	 */
	final public Throwable getError() {
		return error;
	}

	/**
	 * 在doInBackground线程内设置任务结果
	 * @param result 任务结果
	 */
	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * 在doInBackground线程内设置任务异常结果
	 * @param error 任务结果
	 */
	public void setError(Throwable error) {
		this.error = error;
	}
}
