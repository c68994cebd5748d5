/*
 * Wraps another throwable as its cause; the message comes from the cause's toString.
 */
package com.tallatix.android.common.exception;

/**
 * 封装了其它异常的应用异常类
 */
public class WrappedException extends AppException {

	private static final long serialVersionUID = 1L;

	public WrappedException(Throwable ex) {
		super(ex);
	}

}
