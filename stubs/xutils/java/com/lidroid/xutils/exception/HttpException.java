// Replacement for xUtils 2 written for this project (stubs/xutils): the error handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(Throwable throwable) {
		super(throwable);
	}

	/** An answer with an HTTP error status. */
	public HttpException(int exceptionCode, String detailMessage) {
		super(exceptionCode + " " + detailMessage);
	}
}
