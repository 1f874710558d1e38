/*
 * A home category from the index request; img holds the image value exactly as sent.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

/**
 * 首页课程分类(index的class)。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class MainMode extends ZwyMode {

	private static final long serialVersionUID = -867520687136257068L;

	private String id;
	private String title;
	private String img;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

}
