// Replacement for xUtils 2 written for this project (stubs/xutils): query parameters, headers and the request body.
package com.lidroid.xutils.http;

import com.lidroid.xutils.task.Priority;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RequestParams {

	/**
	 * Always UTF-8 here: there is no RequestParams(String charset) constructor, which in the
	 * library lets the caller choose the charset.
	 */
	private String charset = "UTF-8";
	private List<HeaderItem> headers;
	private List<NameValuePair> queryStringParams;
	private List<NameValuePair> bodyParams;
	private LinkedHashMap<String, FilePart> fileParams;// one file or stream per key, as in xUtils
	private HttpEntity bodyEntity;
	private String contentType;// multipart subtype, "form-data" when not set
	private Priority priority;

	public RequestParams() {
	}

	public String getCharset() {
		return charset;
	}

	/**
	 * Stored only: HttpUtils here never reads it, while the library uses it to order queued
	 * requests.
	 */
	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	public Priority getPriority() {
		return priority;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/** Replaces any header of the same name. */
	public void setHeader(Header header) {
		headers().add(new HeaderItem(header, true));
	}

	public void setHeader(String header, String value) {
		setHeader(new BasicHeader(header, value));
	}

	public void setHeaders(List<Header> headers) {
		for (Header header : headers) {
			setHeader(header);
		}
	}

	public void addHeader(Header header) {
		headers().add(new HeaderItem(header, false));
	}

	public void addHeader(String header, String value) {
		addHeader(new BasicHeader(header, value));
	}

	public void addHeaders(List<Header> headers) {
		for (Header header : headers) {
			addHeader(header);
		}
	}

	public List<HeaderItem> getHeaders() {
		return headers;
	}

	public void addQueryStringParameter(String name, String value) {
		addQueryStringParameter(new BasicNameValuePair(name, value));
	}

	public void addQueryStringParameter(NameValuePair nameValuePair) {
		if (queryStringParams == null) {
			queryStringParams = new ArrayList<NameValuePair>();
		}
		queryStringParams.add(nameValuePair);
	}

	public void addQueryStringParameter(List<NameValuePair> params) {
		for (NameValuePair pair : params) {
			addQueryStringParameter(pair);
		}
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}

	public void addBodyParameter(String name, String value) {
		addBodyParameter(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(NameValuePair nameValuePair) {
		if (bodyParams == null) {
			bodyParams = new ArrayList<NameValuePair>();
		}
		bodyParams.add(nameValuePair);
	}

	public void addBodyParameter(List<NameValuePair> params) {
		for (NameValuePair pair : params) {
			addBodyParameter(pair);
		}
	}

	public void addBodyParameter(String key, File file) {
		addBodyParameter(key, file, file.getName(), null, null);
	}

	public void addBodyParameter(String key, File file, String mimeType) {
		addBodyParameter(key, file, file.getName(), mimeType, null);
	}

	public void addBodyParameter(String key, File file, String mimeType, String charset) {
		addBodyParameter(key, file, file.getName(), mimeType, charset);
	}

	public void addBodyParameter(String key, File file, String fileName, String mimeType, String charset) {
		fileParams().put(key, new FilePart(file, null, -1, fileName, mimeType, charset));
	}

	public void addBodyParameter(String key, InputStream stream, long length) {
		addBodyParameter(key, stream, length, "file", null);
	}

	public void addBodyParameter(String key, InputStream stream, long length, String fileName) {
		addBodyParameter(key, stream, length, fileName, null);
	}

	/** length: the number of bytes of stream that go in the part (all of it when negative). */
	public void addBodyParameter(String key, InputStream stream, long length, String fileName, String mimeType) {
		fileParams().put(key, new FilePart(null, stream, length, fileName, mimeType, null));
	}

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	/**
	 * The body: the entity set with setBodyEntity, else multipart when a file or stream was added, else
	 * a form of the body parameters; null when there is none.
	 */
	public HttpEntity getEntity() {
		if (bodyEntity != null) {
			return bodyEntity;
		}
		try {
			if (fileParams != null && !fileParams.isEmpty()) {
				return multipartEntity();
			}
			if (bodyParams != null && !bodyParams.isEmpty()) {
				StringEntity entity = new StringEntity(formText(bodyParams, charset), charset);
				entity.setContentType("application/x-www-form-urlencoded; charset=" + charset);
				return entity;
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	/** name=value pairs joined with &, URL-encoded (a null value is sent as empty). */
	private static String formText(List<NameValuePair> pairs, String charset) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair.getName(), charset)).append('=');
			if (pair.getValue() != null) {
				sb.append(URLEncoder.encode(pair.getValue(), charset));
			}
		}
		return sb.toString();
	}

	/**
	 * The whole multipart body, file bytes included, is built in memory each time getEntity is
	 * called; the library's multipart entity writes its parts, streaming the files, only when the
	 * request is sent.
	 */
	private HttpEntity multipartEntity() throws IOException {
		String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (bodyParams != null) {
			for (NameValuePair pair : bodyParams) {
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
						+ "\"\r\nContent-Type: text/plain; charset=" + charset + "\r\n\r\n");
				write(out, pair.getValue() == null ? "" : pair.getValue());
				write(out, "\r\n");
			}
		}
		for (Map.Entry<String, FilePart> entry : fileParams.entrySet()) {
			FilePart part = entry.getValue();
			String type = part.mimeType == null ? "application/octet-stream" : part.mimeType;
			if (part.charset != null) {
				type += "; charset=" + part.charset;
			}
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: " + type + "\r\n\r\n");
			part.writeTo(out);
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		String subtype = contentType == null || contentType.length() == 0 ? "form-data" : contentType;
		entity.setContentType("multipart/" + subtype + "; boundary=" + boundary);
		return entity;
	}

	private void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
		byte[] bytes = text.getBytes(charset);
		out.write(bytes, 0, bytes.length);
	}

	private List<HeaderItem> headers() {
		if (headers == null) {
			headers = new ArrayList<HeaderItem>();
		}
		return headers;
	}

	private LinkedHashMap<String, FilePart> fileParams() {
		if (fileParams == null) {
			fileParams = new LinkedHashMap<String, FilePart>();
		}
		return fileParams;
	}

	public static class HeaderItem {
		public final boolean overwrite;// true: setRequestProperty, false: addRequestProperty
		public final Header header;

		public HeaderItem(Header header) {
			this(header, false);
		}

		public HeaderItem(Header header, boolean overwrite) {
			this.header = header;
			this.overwrite = overwrite;
		}
	}

	/** A file, or length bytes of a stream, sent as one multipart part. */
	private static class FilePart {
		final File file;
		final InputStream stream;
		final long length;
		final String fileName;
		final String mimeType;
		final String charset;

		FilePart(File file, InputStream stream, long length, String fileName, String mimeType, String charset) {
			this.file = file;
			this.stream = stream;
			this.length = length;
			this.fileName = fileName;
			this.mimeType = mimeType;
			this.charset = charset;
		}

		void writeTo(ByteArrayOutputStream out) throws IOException {
			InputStream in = file != null ? new FileInputStream(file) : stream;
			long left = file != null || length < 0 ? Long.MAX_VALUE : length;
			try {
				byte[] buffer = new byte[8192];
				int n;
				while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
					out.write(buffer, 0, n);
					left -= n;
				}
			} finally {
				if (file != null) {
					in.close();
				}
			}
		}
	}
}
