/*
 * Gives every TaskListener callback an empty body, so a subclass overrides only the callbacks it
 * needs and the rest do nothing.
 */
package com.dordevel.ffadsdk.Common.task.listener;

import com.dordevel.ffadsdk.Common.task2.TaskListener;

/**
 * @param <R>
 *            结果返回对象类，同TaskListener.onSuccess()方法的参数类型
 */

public class TaskListenerAdapter<R> implements TaskListener<R> {

	@Override
	public void onStart() {

	}

	@Override
	public void onError(String error, Throwable t) {

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onSuccess(R result) {

	}
}
