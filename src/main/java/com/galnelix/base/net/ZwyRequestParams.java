/*
 * Subclass of xUtils RequestParams that ZwyRequestNet takes as its params type. Every override
 * only forwards to the superclass with the same arguments, so its behaviour is exactly
 * RequestParams'. That makes it the single place where all parameter handling for requests sent
 * through ZwyRequestNet could be changed. Body parameters, query-string parameters, headers,
 * entity, content type, charset and priority are all covered.
 */
package com.galnelix.base.net;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.task.Priority;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

/**
 * 
 * 描述：
 * ZwyRequestParams继承于RequestParams，作为网络请求的参数类使用；
 * 
 */
public class ZwyRequestParams extends RequestParams
{

	/**
	 * The body-parameter overloads run from here to addBodyParameter(String, String); a change in
	 * one overload does not reach the others, because each calls super directly.
	 */
	@Override
	public void addBodyParameter(List<NameValuePair> params)
	{
		super.addBodyParameter(params);
	}

	@Override
	public void addBodyParameter(NameValuePair nameValuePair)
	{
		super.addBodyParameter(nameValuePair);
	}

	/**
	 * The File and InputStream overloads add file or stream parts, with the optional file name,
	 * MIME type and charset passed on unchanged.
	 */
	@Override
	public void addBodyParameter(String key, File file, String fileName, String mimeType, String charset)
	{
		super.addBodyParameter(key, file, fileName, mimeType, charset);
	}

	@Override
	public void addBodyParameter(String key, File file, String mimeType, String charset)
	{

		super.addBodyParameter(key, file, mimeType, charset);
	}

	@Override
	public void addBodyParameter(String key, File file, String mimeType)
	{

		super.addBodyParameter(key, file, mimeType);
	}

	@Override
	public void addBodyParameter(String key, File file)
	{

		super.addBodyParameter(key, file);
	}

	@Override
	public void addBodyParameter(String key, InputStream stream, long length, String fileName, String mimeType)
	{

		super.addBodyParameter(key, stream, length, fileName, mimeType);
	}

	@Override
	public void addBodyParameter(String key, InputStream stream, long length, String fileName)
	{

		super.addBodyParameter(key, stream, length, fileName);
	}

	@Override
	public void addBodyParameter(String key, InputStream stream, long length)
	{

		super.addBodyParameter(key, stream, length);
	}

	/**
	 * ZwyRequestNet calls this overload to add auth_key when a token is needed, so a change here
	 * affects every authenticated request.
	 */
	@Override
	public void addBodyParameter(String key, String value)
	{

		super.addBodyParameter(key, value);
	}

	/**
	 * The header adders and setters below only forward; how add and set differ for repeated names
	 * is left to RequestParams.
	 */
	@Override
	public void addHeader(Header header)
	{

		super.addHeader(header);
	}

	@Override
	public void addHeader(String header, String value)
	{

		super.addHeader(header, value);
	}

	@Override
	public void addHeaders(List<Header> header)
	{

		super.addHeaders(header);
	}

	/**
	 * These query-string parameters belong to the URL rather than the body.
	 */
	@Override
	public void addQueryStringParameter(List<NameValuePair> params)
	{

		super.addQueryStringParameter(params);
	}

	@Override
	public void addQueryStringParameter(NameValuePair nameValuePair)
	{

		super.addQueryStringParameter(nameValuePair);
	}

	@Override
	public void addQueryStringParameter(String key, String value)
	{

		super.addQueryStringParameter(key, value);
	}

	@Override
	public String getCharset()
	{

		return super.getCharset();
	}

	/**
	 * Returns whatever entity the superclass builds, or the one given to setBodyEntity.
	 */
	@Override
	public HttpEntity getEntity()
	{

		return super.getEntity();
	}

	@Override
	public List<HeaderItem> getHeaders()
	{

		return super.getHeaders();
	}

	@Override
	public Priority getPriority()
	{

		return super.getPriority();
	}

	@Override
	public List<NameValuePair> getQueryStringParams()
	{

		return super.getQueryStringParams();
	}

	@Override
	public void setBodyEntity(HttpEntity bodyEntity)
	{

		super.setBodyEntity(bodyEntity);
	}

	@Override
	public void setContentType(String contentType)
	{

		super.setContentType(contentType);
	}

	@Override
	public void setHeader(Header header)
	{

		super.setHeader(header);
	}

	@Override
	public void setHeader(String header, String value)
	{

		super.setHeader(header, value);
	}

	@Override
	public void setHeaders(List<Header> header)
	{

		super.setHeaders(header);
	}

	@Override
	public void setPriority(Priority priority)
	{

		super.setPriority(priority);
	}

}
