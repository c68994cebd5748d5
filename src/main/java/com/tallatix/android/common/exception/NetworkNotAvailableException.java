/*
 * App exception for an unavailable network; the no-argument constructor uses the class's own name
 * as the message.
 */
package com.tallatix.android.common.exception;

public class NetworkNotAvailableException extends AppException{

	private static final long serialVersionUID = 1L;

	public NetworkNotAvailableException() {
		this("NetworkNotAvailableException");
	}

	public NetworkNotAvailableException(String detailMessage) {
		super(detailMessage);
	}
}
