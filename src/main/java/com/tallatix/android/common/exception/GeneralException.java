/*
 * App exception that differs from AppException only in that its no-argument constructor sets an
 * empty message instead of leaving it null.
 */
package com.tallatix.android.common.exception;

public class GeneralException extends AppException {

	private static final long serialVersionUID = 1L;

	public GeneralException() {
		super("");
	}

	public GeneralException(String detailMessage) {
		super(detailMessage);
	}

	public GeneralException(Throwable throwable) {
		super(throwable);
	}

	public GeneralException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
