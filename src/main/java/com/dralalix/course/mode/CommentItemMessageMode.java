/*
 * A single reply under a comment, built by CommentMessageMode.inititemlist when it parses the
 * reply array text; every field is a string copied by JSON key.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

/**
 * 评论下的一条回复。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class CommentItemMessageMode extends ZwyMode {

	private static final long serialVersionUID = 2999123686710634085L;

	private String pid;
	private String user_id;
	private String user_nicename;
	private String to_uname;
	private String content;

	public String getPid() {
		return pid;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_nicename() {
		return user_nicename;
	}

	public String getTo_uname() {
		return to_uname;
	}

	public String getContent() {
		return content;
	}

}
