package com.dralalix.course.util;

import com.lidroid.xutils.util.LogUtils;

import org.json.JSONObject;

public class URLManager {
	// The setting course.server points the app at another backend, such as the replacement on this machine.
	public static String mainIp = System.getProperty("course.server", "http://203.0.113.10");

	private static String mainUrl = URLManager.mainIp + "/index.php?g=app&m=index";

	public static String getImg(JSONObject json, String key) {
		String picurl = mainIp + json.optString(key);
		LogUtils.e(picurl);
		return picurl;
	}

	public static String getImg(String url) {
		String picurl = mainIp + url;
		LogUtils.e(picurl);
		return picurl;
	}

	public static String getRuleURL(int id) {
		return mainUrl + "&" + "a=article" + "&" + "id=" + id;
	}

	public static String getURL(String a_parmas) {
		return mainUrl + "&" + "a=" + a_parmas;
	}

}
