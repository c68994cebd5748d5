/*
 * Base checked exception for the app's error types; each constructor only passes its message
 * and/or cause on to Exception and adds no state.
 */
package com.tallatix.android.common.exception;

/**
 * 应用异常类，是其它异常的基类。
 */
public class AppException extends Exception {
	private static final long serialVersionUID = 1L;

	public AppException() {
		super();
	}

	public AppException(String detailMessage) {
		super(detailMessage);
	}

	public AppException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AppException(Throwable throwable) {
		super(throwable);
	}
}
