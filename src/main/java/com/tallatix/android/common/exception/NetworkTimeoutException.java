/*
 * App exception for a network timeout, always created with the fixed message
 * NetworkTimeoutException.
 */
package com.tallatix.android.common.exception;

public class NetworkTimeoutException extends AppException{

	private static final long serialVersionUID = 1L;

	public NetworkTimeoutException() {
		super("NetworkTimeoutException");
		
	}

}
