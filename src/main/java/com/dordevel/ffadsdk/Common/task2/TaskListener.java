package com.dordevel.ffadsdk.Common.task2;

/**
 * 异步更新接口
 *
 */
public interface TaskListener<Result> {

	void onStart();

	void onCancel();

	void onSuccess(Result result);

	/**
	 *
	 * @param error 异常描述
	 * @param throwable  异常对象	 */
	void onError(String error, Throwable throwable);
}
