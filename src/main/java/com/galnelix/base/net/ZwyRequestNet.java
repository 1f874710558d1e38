/*
 * Sends one HTTP request through xUtils HttpUtils and turns the JSON reply into a getSuccessResult
 * call from ZwyJsonResult. The constructor opens a ProgressDialog at once, so ZwyHTTPRequest
 * should follow it: only the failure and success callbacks dismiss the dialog. The static
 * ConstansUtil.auth_key is shared state: it is added to the body when a token is needed, and it is
 * replaced by the reply's auth_key value. On success, the first character of "data" picks whether
 * the array, object or string argument carries the payload.
 */
package com.galnelix.base.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.galnelix.myinterface.ZwyJsonResult;
import com.galnelix.util.ConstansUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述：网络请求类，处理一些公用的逻辑，比如token等；返回的数据交给getSuccessResult方法处理。
 * 
 */
abstract public class ZwyRequestNet implements Runnable, ZwyJsonResult
{

	public ProgressDialog dialog = null;// 加载数据对话框
	private Context mycontext;
	private boolean isshowDialog = true;
	/**
	 * Stays true unless the three-argument constructor passes false; when false, the request skips
	 * the two-second cache set below.
	 */
	private boolean isCache = true;

	public ZwyRequestNet(Context context, boolean isShowProgressDialog)
	{
		mycontext = context;
		isshowDialog = isShowProgressDialog;
		if (isshowDialog)
		{
			dialog = ProgressDialog.show(mycontext, "", "正在加载...");// 打开对话框
		}
	}

	public ZwyRequestNet(Context context, boolean isShowProgressDialog, boolean isCache)
	{
		mycontext = context;
		isshowDialog = isShowProgressDialog;
		this.isCache = isCache;
		if (isshowDialog)
		{
			dialog = ProgressDialog.show(mycontext, "", "正在加载...");// 打开对话框
		}
	}

	/**
	 * 
	 * @param httptype:GET//POST//PUT//DELETE
	 *            :四种请求方式
	 * @param url：网络地址
	 * @param params：请求所带参数
	 * @param isneedToken：接口是否需要添加token
	 */
	public void ZwyHTTPRequest(final HttpRequest.HttpMethod httptype, String url, ZwyRequestParams params, final boolean isneedToken)
	{
		HttpUtils httpUtils = new HttpUtils();
		// Replies are cached for 2000 ms by default; the isCache branch below lowers both current
		// and default expiry to 0.
		httpUtils.configCurrentHttpCacheExpiry(2000);// 设置请求网络缓存 2秒
		if (isneedToken)
		{
			// params must not be null here, since the key goes into the request body.
			params.addBodyParameter("auth_key", ConstansUtil.auth_key);
		}
		if (!isCache)
		{
			httpUtils.configCurrentHttpCacheExpiry(0);
			httpUtils.configDefaultHttpCacheExpiry(0);
		}
		httpUtils.send(httptype, url, params, new RequestCallBack<String>()
		{

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1)
			{
				if (dialog != null)
				{
					dialog.dismiss();// 关闭对话框
				}
				LogUtils.e(System.currentTimeMillis() + "=======================");
				LogUtils.e(arg0 + arg1);
				Toast.makeText(mycontext, "请求数据失败,请检查网络稍后重试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				if (dialog != null)
				{
					dialog.dismiss();// 关闭对话框
				}
				LogUtils.e(responseInfo.resultFormCache + responseInfo.reasonPhrase + responseInfo.statusCode + responseInfo.result);
				JSONObject jsonObject;
				try
				{
					jsonObject = new JSONObject(responseInfo.result);
					if (isneedToken)
					{
						// optString returns "" when the reply lacks auth_key, so a reply without
						// it clears the shared key for later requests.
						ConstansUtil.auth_key = jsonObject.optString("auth_key");
					}
					String info = jsonObject.optString("info");
					String data = jsonObject.optString("data");
					// 根据data的首字符判断是数组、对象还是普通字符串
					String type = data.length() > 0 ? data.substring(0, 1) : "";
					// Only status "1" reaches getSuccessResult; other statuses just show info. For
					// example, data "[1,2]" takes the array branch, "{"a":1}" the object branch,
					// and "ok" or "" the string branch.
					if (jsonObject.optString("status").equals("1"))
					{// 成功
						if (type.equals("["))
						{
							// The unused slots get an empty JSONArray or JSONObject from the
							// helpers below, so implementers never get null for those two; only
							// the string is null.
							getSuccessResult(getJsonArray(jsonObject.optJSONArray("data")), getJsonObject(null), null);
						} else if (type.equals("{"))
						{
							getSuccessResult(getJsonArray(null), getJsonObject(jsonObject.optJSONObject("data")), null);
						} else
						{
							getSuccessResult(getJsonArray(null), getJsonObject(null), jsonObject.optString("data"));
						}
					}
					// Runs for every status, so a success reply with a non-blank info also shows a
					// toast.
					if (!info.trim().equals(""))
					{
						Toast.makeText(mycontext, info, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e)
				{
					// Reached when the body is not a JSON object, for example an HTML error page,
					// and then getSuccessResult is not called.
					Toast.makeText(mycontext, "网络请求异常...", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Returns a new empty object for null, so callers can read it without a null check.
	 */
	public JSONObject getJsonObject(JSONObject jsonObject)
	{
		if (null == jsonObject)
		{
			return new JSONObject();
		} else
		{
			return jsonObject;
		}
	}

	public JSONArray getJsonArray(JSONArray jsonArray)
	{
		if (null == jsonArray)
		{
			return new JSONArray();
		} else
		{
			return jsonArray;
		}
	}

}
