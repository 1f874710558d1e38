/*
 * One of the user's comments, with the activity time kept as JSON text in times. init turns that
 * text into a two-element array taken from the first object in it.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评论的一条，times是活动时间(json数组文本)。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class MyCommentMode extends ZwyMode {

	private static final long serialVersionUID = 1001016421294103094L;

	private String name;
	private String images;
	private String avatar;
	private String user_nicename;
	private String content;
	private String mark;
	/**
	 * JSON array text; only its first element is ever read.
	 */
	private String times;

	public String getName() {
		return name;
	}

	public String getImages() {
		return images;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUser_nicename() {
		return user_nicename;
	}

	public String getContent() {
		return content;
	}

	public String getMark() {
		return mark;
	}

	/**
	 * 活动时间{开始, 结束}，取times的第一项；没有时为null
	 */
	public String[] init() {
		if (times == null || times.equals("")) {
			return null;
		}
		try {
			// optJSONObject returns null for an empty array or when the first element is not an
			// object.
			JSONObject time = new JSONArray(times).optJSONObject(0);
			if (time == null) {
				return null;
			}
			// Missing keys come back as "". Example: [{"god":"a","tod":"b"}] gives {"a","b"}.
			return new String[] { time.optString("god"), time.optString("tod") };
		} catch (JSONException e) {
			return null;
		}
	}

}
