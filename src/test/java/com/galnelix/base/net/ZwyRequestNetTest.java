/*
 * Sends GET requests through ZwyRequestNet to the test server and checks how each answer is handed
 * on. A success reaches getSuccessResult as an array, an object and a text. A refusal, a missing
 * path or a body that is not JSON only shows a toast.
 */
package com.galnelix.base.net;

import static org.junit.Assert.assertEquals;

import com.dralalix.course.AppTestBase;
import com.dralalix.course.util.URLManager;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The answer envelope rules that every screen rests on. */
public class ZwyRequestNetTest extends AppTestBase {
	/**
	 * Each success adds "array length|object has post_content|text", so one string shows which of
	 * the three slots the data filled.
	 */
	private final List<String> results = new ArrayList<String>();

	private void send(final String url, final ZwyRequestParams params) {
		new ZwyRequestNet(RuntimeEnvironment.getApplication(), false) {
			@Override
			public void run() {
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, url, params, false);
			}

			@Override
			public void getSuccessResult(JSONArray array, JSONObject object, String text) {
				results.add(array.length() + "|" + object.has("post_content") + "|" + text);
			}
		}.run();
	}

	@Test
	public void dataShapesFailuresAndBadBodies() {
		send(URLManager.getURL("get_city"), params("city", "0"));
		waitFor("an array", () -> results.size() == 1);
		// City 0 gives an array of two rows, an object without post_content and a null text;
		// concatenation turns that text into "null".
		assertEquals("2|false|null", results.get(0));

		send(URLManager.getRuleURL(6), null);
		waitFor("an object", () -> results.size() == 2);
		assertEquals("0|true|null", results.get(1));

		send(URLManager.getURL("sign_day"), params("uid", "1"));
		waitFor("a plain string", () -> results.size() == 3);
		assertEquals("0|false|2", results.get(2));

		// A refusal only shows its info.
		send(URLManager.getURL("login"), params("mobile", "13800000001"));
		waitForToast("账号或密码错误");
		// Not found, and a body that is not JSON.
		send(server.baseUrl() + "/nothing.txt", null);
		waitForToast("请求数据失败,请检查网络稍后重试！");
		send(server.baseUrl() + "/data/goods/1_1.png", null);
		waitForToast("网络请求异常...");
		// Still three results: none of the failing requests reached getSuccessResult.
		assertEquals(3, results.size());
	}

	private ZwyRequestParams params(String key, String value) {
		ZwyRequestParams params = new ZwyRequestParams();
		params.addQueryStringParameter(key, value);
		return params;
	}
}
