/*
 * A public-project list item; praise and message are string counts, and is_pra is a real boolean.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

/**
 * 公益项目列表的一项。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class PublicMode extends ZwyMode {

	private static final long serialVersionUID = -4550336923211468106L;

	private String id;
	private String name;
	private String brief;
	private String images;
	private String praise;
	private String message;
	/**
	 * Parsed as a boolean, unlike the string counters beside it.
	 */
	private boolean is_pra;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBrief() {
		return brief;
	}

	public String getImages() {
		return images;
	}

	public String getPraise() {
		return praise;
	}

	public String getMessage() {
		return message;
	}

	public boolean isIs_pra() {
		return is_pra;
	}

}
