// Replacement for xUtils 2 written for this project (stubs/xutils): real HTTP off the main thread, answers on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

	/** GET answers by full URL; tests clear it between tests. */
	public final static HttpCache sHttpCache = new HttpCache();

	private static final int TIMEOUT = 15 * 1000;
	private static long defaultExpiry = 60 * 1000;// for HttpUtils made later
	/**
	 * A cached pool with no size limit starts every request as soon as it is sent and never reads
	 * the RequestParams priority, unlike the library, which queues requests on a small pool
	 * ordered by priority.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "xutils-http");
			thread.setDaemon(true);
			return thread;
		}
	});

	private long currentRequestExpiry = defaultExpiry;// ms a GET answer is kept; 0 or less: no cache

	public HttpUtils() {
	}

	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		currentRequestExpiry = currRequestExpiry;
		return this;
	}

	public HttpUtils configDefaultHttpCacheExpiry(long defaultExpiry) {
		HttpUtils.defaultExpiry = defaultExpiry;
		currentRequestExpiry = defaultExpiry;
		return this;
	}

	/**
	 * onStart runs now on this thread; the request runs on a pool thread, and onSuccess or onFailure
	 * arrive on the main looper. A GET answered within the expiry is served from sHttpCache.
	 */
	public void send(final HttpRequest.HttpMethod method, String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		// Runs inside send, before the request is queued; in the library onStart is posted to the
		// main thread when the task starts.
		callBack.onStart();
		final Handler handler = new Handler(Looper.getMainLooper());
		final String fullUrl;
		try {
			fullUrl = fullUrl(url, params);
		} catch (Exception e) {
			fail(handler, callBack, new HttpException(e), e.toString());
			return;
		}
		final long expiry = currentRequestExpiry;
		// Only String callbacks are taken and nothing is returned, unlike the library's generic
		// send, which returns a handler that can cancel the request.
		final boolean cacheable = method == HttpRequest.HttpMethod.GET && expiry > 0;
		if (cacheable) {
			String cached = sHttpCache.get(fullUrl);
			if (cached != null) {
				succeed(handler, callBack, new ResponseInfo<String>(cached, true, 200, "OK"));
				return;
			}
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// Each request is tried once over HttpURLConnection; the library's HTTP client
					// retries a failed request.
					conn = (HttpURLConnection) new URL(fullUrl).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setUseCaches(false);
					conn.setRequestMethod(method.name());
					if (params != null && params.getHeaders() != null) {
						for (RequestParams.HeaderItem item : params.getHeaders()) {
							Header header = item.header;
							if (item.overwrite) {
								conn.setRequestProperty(header.getName(), header.getValue());
							} else {
								conn.addRequestProperty(header.getName(), header.getValue());
							}
						}
					}
					HttpEntity entity = params == null ? null : params.getEntity();
					if (entity != null) {
						// HttpURLConnection sends a GET with a body as a POST
						conn.setDoOutput(true);
						if (entity.getContentType() != null) {
							conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
						}
						if (entity.getContentLength() >= 0) {
							conn.setFixedLengthStreamingMode(entity.getContentLength());
						}
						OutputStream out = conn.getOutputStream();
						try {
							entity.writeTo(out);
						} finally {
							out.close();
						}
					}
					int code = conn.getResponseCode();
					String reason = conn.getResponseMessage();
					if (code >= 300) {
						fail(handler, callBack, new HttpException(code, reason), reason);
						return;
					}
					String result = read(conn.getInputStream());
					if (cacheable) {
						sHttpCache.put(fullUrl, result, expiry);
					}
					succeed(handler, callBack, new ResponseInfo<String>(result, false, code, reason));
				} catch (Exception e) {
					fail(handler, callBack, new HttpException(e), e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/** url with the query-string parameters appended, URL-encoded. */
	private static String fullUrl(String url, RequestParams params) throws Exception {
		List<NameValuePair> query = params == null ? null : params.getQueryStringParams();
		if (query == null || query.isEmpty()) {
			return url;
		}
		String charset = params.getCharset();
		StringBuilder sb = new StringBuilder(url);
		boolean first = url.indexOf('?') < 0;
		for (NameValuePair pair : query) {
			sb.append(first ? '?' : '&');
			first = false;
			sb.append(URLEncoder.encode(pair.getName(), charset)).append('=');
			if (pair.getValue() != null) {
				sb.append(URLEncoder.encode(pair.getValue(), charset));
			}
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	private static void succeed(Handler handler, final RequestCallBack<String> callBack,
			final ResponseInfo<String> info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private static void fail(Handler handler, final RequestCallBack<String> callBack, final HttpException error,
			final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
