/*
 * App exception that carries a ResponseInfo and an optional payload for the caller to inspect; it
 * sets no message or cause, and data stays null with the one-argument constructor.
 */
package com.tallatix.android.common.exception;

import com.tallatix.android.model.ResponseInfo;

public class ResponseException extends AppException {

	private static final long serialVersionUID = 1L;

	private Object data;

	private ResponseInfo responseInfo;

	public ResponseException(ResponseInfo responseInfo) {
		this.responseInfo = responseInfo;
	}

	public ResponseException(ResponseInfo responseInfo, Object data) {
		this.responseInfo = responseInfo;
		this.data = data;
	}

	public ResponseInfo getResponseInfo() {
		return responseInfo;
	}

	public Object getData() {
		return data;
	}
}
