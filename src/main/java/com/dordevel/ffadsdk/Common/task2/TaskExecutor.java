/*
 * Builds one ThreadPoolExecutor whose queue defaults to a PriorityBlockingQueue, so waiting
 * PriorityRunnable tasks run highest priority first, and forwards execute to it. Core, maximum and
 * queue sizes are derived from the processor count at class load, and threads are named
 * taskthread# with a running number.
 */
package com.dordevel.ffadsdk.Common.task2;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池
 */
public class TaskExecutor implements Executor {

	private ThreadPoolExecutor threadPool;

	public ThreadPoolExecutor getThreadPool() {
		return threadPool;
	}

	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * Core size is the processor count minus one, kept between 3 and 5: 8 processors give 5, 2
	 * give 3.
	 */
	private static final int CORE_POOL_SIZE = Math.max(3, Math.min(CPU_COUNT - 1, 5));
	private static final int MAX_POOL_SIZE = CPU_COUNT * 2;
	private static final int KEEP_ALIVE_SECONDS = 3;
	private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger threadNumber = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "taskthread#" + threadNumber.getAndIncrement());
		}
	};

	private BlockingQueue<Runnable> queue;

	private int queueCapacity = 64;

	public TaskExecutor() {
		this(0, null, null);
	}

	TaskExecutor(int queueCapacity, BlockingQueue<Runnable> queue, RejectedExecutionHandler handler) {
		// 0 selects a size by processor count, 1 to 63 is raised to 64, and other values are kept;
		// for the default queue this is only its initial capacity.
		if (queueCapacity == 0) {
			if (CPU_COUNT >= 8) {
				this.queueCapacity = 256;
			} else if (CPU_COUNT >= 4) {
				this.queueCapacity = 128;
			} else {
				this.queueCapacity = 64;
			}
		} else if (queueCapacity > 0 && queueCapacity < 64) {
			this.queueCapacity = 64;
		} else {
			this.queueCapacity = queueCapacity;
		}
		if (queue == null) {
			this.queue = new PriorityBlockingQueue<>(this.queueCapacity);
		} else {
			this.queue = queue;
		}

		if (handler == null) {
			handler = new ThreadPoolExecutor.DiscardOldestPolicy();
		}
		// With one processor MAX_POOL_SIZE is 2, below the core size 3, so the maximum is raised
		// to 3.
		int maximumPoolSize = MAX_POOL_SIZE < CORE_POOL_SIZE ? CORE_POOL_SIZE
				: MAX_POOL_SIZE;
		threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, maximumPoolSize,
				KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, this.queue, THREAD_FACTORY, handler);
	}

	void remove(Runnable r) {
		try {
			if (queue != null && r != null)
				queue.remove(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void execute(Runnable command) {
		threadPool.execute(command);
	}
}
