// Replacement for xUtils 2 written for this project (stubs/xutils): GET answers by full URL, each until its own expiry.
package com.lidroid.xutils.http;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class HttpCache {

	private final Map<String, String> results = new HashMap<String, String>();
	private final Map<String, Long> expiresAt = new HashMap<String, Long>();// SystemClock.uptimeMillis() time

	public synchronized void put(String url, String result, long expiry) {
		if (url == null || result == null || expiry <= 0) {
			return;
		}
		results.put(url, result);
		expiresAt.put(url, SystemClock.uptimeMillis() + expiry);
	}

	/** The stored answer, or null when there is none or it has expired. */
	public synchronized String get(String url) {
		Long end = expiresAt.get(url);
		if (end == null) {
			return null;
		}
		if (SystemClock.uptimeMillis() >= end) {
			results.remove(url);
			expiresAt.remove(url);
			return null;
		}
		return results.get(url);
	}

	public synchronized void clear() {
		results.clear();
		expiresAt.clear();
	}
}
