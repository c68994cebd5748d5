/*
 * Dispatches task messages on the looper it was built with, calling the matching BackgroundTask
 * callback for each status code and onProgress for any other code.
 */
package com.dordevel.ffadsdk.Common.task2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class TaskHandler extends Handler {

	public static final int WHAT_START = 502;
	public static final int WHAT_SUCCESS = 503;
	public static final int WHAT_ERROR = 504;
	public static final int WHAT_CANCEL = 506;
	
	TaskHandler(Looper loop) {
		super(loop);
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages whose obj is not a TaskMessage with a task are ignored.
		if (msg.obj==null) {
			return ;
		}
		TaskMessage message = null;
		if (msg.obj instanceof TaskMessage) {
			message = (TaskMessage)msg.obj;
		}
		if (null == message) {
			return;
		}
		BackgroundTask task = message.task;
		if (task == null) {
			return;
		}

		try {
			switch (msg.what) {
			case WHAT_START:
				task.onPreExecute();
				break;
			case WHAT_SUCCESS:
				task.onSuccess(task.getResult());
				break;
			case WHAT_ERROR:
				Throwable error = task.getError();
				if (null == error)
					error = new RuntimeException("uncaught error");
				task.onError(error.getMessage(), error);
				break;
			case WHAT_CANCEL:
				if (task.isCancelled())
					task.onCancelled();
				break;
			default:
				task.onProgress(msg.what, message.data);
				break;
			}
		} catch (Throwable that) {
			// A callback that throws is reported through onError with an empty message, except
			// when onError itself threw, since that would repeat the failure.
			if (msg.what != WHAT_ERROR)
				task.onError("", that);
		}
	}

}
