/*
 * One comment holding string counters and a boolean is_pra. Its replies stay as raw JSON text in
 * reply and are parsed into CommentItemMessageMode objects only when inititemlist is called.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;
import com.galnelix.util.ZwyParseJsonUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条评论/留言，reply是它的回复(json数组文本)。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class CommentMessageMode extends ZwyMode {

	private static final long serialVersionUID = -4295500321478930739L;

	private String id;
	private String user_id;
	private String avatar;
	private String user_nicename;
	private String content;
	private String total;
	private String sum;
	private String praise;
	private String mark;
	private boolean is_pra;
	/**
	 * JSON array text kept unparsed; inititemlist reads it.
	 */
	private String reply;

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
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

	public String getTotal() {
		return total;
	}

	public String getSum() {
		return sum;
	}

	public String getPraise() {
		return praise;
	}

	public String getMark() {
		return mark;
	}

	public boolean isIs_pra() {
		return is_pra;
	}

	/**
	 * 回复列表，没有回复时为空列表
	 */
	public List<CommentItemMessageMode> inititemlist() {
		// A null or "" reply, or text that is not a JSON array, yields an empty list instead of an
		// exception.
		if (reply == null || reply.equals("")) {
			return new ArrayList<CommentItemMessageMode>();
		}
		try {
			// Example: the text [] gives an empty list, while the text abc lands in the catch
			// below and also gives an empty list.
			return ZwyParseJsonUtil.parseJson(CommentItemMessageMode.class, new JSONArray(reply));
		} catch (JSONException e) {
			return new ArrayList<CommentItemMessageMode>();
		}
	}

}
