/*
 * App exception that takes at most a message, with no cause and no extra state.
 */
package com.tallatix.android.common.exception;

public class SimpleException extends AppException {
	private static final long serialVersionUID = 1L;

	public SimpleException() {
		super();

	}

	public SimpleException(String exceptionStr) {
		super(exceptionStr);

	}

}
