// Replacement for xUtils 2 written for this project (stubs/xutils): only the HttpMethod names are used.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST, PUT, DELETE
	}
}
