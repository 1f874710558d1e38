/*
 * A hot-course item from the home index; all four fields are strings copied by JSON key.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

/**
 * 首页热门课程(index的hot)。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class HotMode extends ZwyMode {

	private static final long serialVersionUID = -2310006635629486879L;

	private String id;
	private String name;
	private String brief;
	private String images;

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

}
