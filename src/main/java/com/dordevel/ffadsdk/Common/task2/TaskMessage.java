/*
 * Pairs a task with an optional payload, carried as a Message obj to TaskHandler.
 */
package com.dordevel.ffadsdk.Common.task2;

public class TaskMessage<Result> {
	public BackgroundTask<Result> task;
	public Object data;

	public TaskMessage(BackgroundTask<Result> task) {
		this(task, null);
	}
	
	public TaskMessage(BackgroundTask<Result> task, Object data) {
		this.task = task;
		this.data = data;
	}
}
