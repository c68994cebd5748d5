/*
 * Checked app exception that can carry an int error code with its message. Only the (String, int)
 * constructor sets the code; every other constructor leaves it at 0, so getErrorCode cannot tell
 * "no code" from a code of 0.
 */
package com.tallatix.android.common.exception;

/**
 * 错误码异常类
 */
public class ErrorCodeException extends AppException {
	public final static int ERROR_TYPE_1 = 1;
	public final static int ERROR_TYPE_2 = 2;
	public final static int ERROR_TYPE_3 = 3;
	private static final long serialVersionUID = 1L;

	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}

	public ErrorCodeException() {
		super();

	}

	public ErrorCodeException(String exceptionStr) {
		super(exceptionStr);

	}

	public ErrorCodeException(String exceptionStr, Throwable throwable) {
		super(exceptionStr, throwable);
	}

	public ErrorCodeException(String exceptionStr, int errorCode) {
		super(exceptionStr);
		this.errorCode = errorCode;
	}
}
