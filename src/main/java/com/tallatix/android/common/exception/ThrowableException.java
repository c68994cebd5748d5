/*
 * App exception that wraps a cause; Exception(Throwable) takes the message from the cause's
 * toString.
 */
package com.tallatix.android.common.exception;

public class ThrowableException extends AppException {

	private static final long serialVersionUID = 1L;

	public ThrowableException(Throwable ex) {
		super(ex);
	}
	
}
