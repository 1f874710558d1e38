/*
 * One entry of the user's own activities, holding only string fields filled by JSON key; is_go
 * stays a raw string.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

/**
 * 我发起的活动。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class Active_MyFormeMode extends ZwyMode {

	private static final long serialVersionUID = -591782469024494851L;

	private String id;
	private String title;
	private String images;
	private String is_go;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImages() {
		return images;
	}

	public String getIs_go() {
		return is_go;
	}

}
