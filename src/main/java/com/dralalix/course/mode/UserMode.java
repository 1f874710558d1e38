/*
 * The logged-in user as parsed from JSON; vip and invite_code stay strings.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

/**
 * 登录用户。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class UserMode extends ZwyMode {

	private static final long serialVersionUID = 919655947664834616L;

	private String id;
	private String user_login;
	private String user_nicename;
	private String avatar;
	private String vip;
	private String invite_code;
	/**
	 * The only boolean field; every other field is a string.
	 */
	private boolean is_set_pass;

	public String getId() {
		return id;
	}

	public String getUser_login() {
		return user_login;
	}

	public String getUser_nicename() {
		return user_nicename;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getVip() {
		return vip;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public boolean isIs_set_pass() {
		return is_set_pass;
	}

}
