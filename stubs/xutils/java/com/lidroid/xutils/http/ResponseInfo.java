// Replacement for xUtils 2 written for this project (stubs/xutils): one answer handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;
	public final boolean resultFormCache;// true when the answer came from HttpUtils.sHttpCache
	public final String reasonPhrase;
	public final int statusCode;

	public ResponseInfo(T result, boolean resultFormCache, int statusCode, String reasonPhrase) {
		this.result = result;
		this.resultFormCache = resultFormCache;
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
	}
}
