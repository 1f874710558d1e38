/*
 * Callback for a successful request, carrying the reply data in one of three forms.
 */
package com.galnelix.myinterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：网络请求成功后的数据回调。data是数组时在第一个参数，是对象时在第二个参数，
 * 是普通字符串时在第三个参数；没有的部分为空数组/空对象/null。
 */
public interface ZwyJsonResult
{
	void getSuccessResult(JSONArray jsonArray, JSONObject jsonObject, String result);
}
