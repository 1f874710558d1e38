/*
 * A course kind with an id and a title, both strings copied by JSON key.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

/**
 * 课程种类。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class KindMode extends ZwyMode {

	private static final long serialVersionUID = 3916039171927987664L;

	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

}
