package com.allanor.nettrmp.android.common;

/**
 * Envelope of every server reply: status 0 means success, 1 carries a message in msg, and 2 means
 * the token is no longer valid. data holds the payload, parsed by Gson into T.
 */
public class ResponseData<T> {
	private int status;
	private String msg;
	private T data;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}
}
