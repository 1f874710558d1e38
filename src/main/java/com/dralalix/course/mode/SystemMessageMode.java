/*
 * One system message with content and time, both strings.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

/**
 * 系统消息的一条。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class SystemMessageMode extends ZwyMode {

	private static final long serialVersionUID = -397166456149109409L;

	private String content;
	private String time;

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

}
