/*
 * One item in the user's messages; type and time are kept as raw strings, with no conversion to
 * enums or dates.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

/**
 * 我的消息的一条。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class MessageMode extends ZwyMode {

	private static final long serialVersionUID = 532362323211357547L;

	private String id;
	private String type;
	private String avatar;
	private String user_nicename;
	private String content;
	private String time;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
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

	public String getTime() {
		return time;
	}

}
