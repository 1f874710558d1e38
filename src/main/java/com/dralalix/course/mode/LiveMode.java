/*
 * A live-list item with id, name, images and out_time, all kept as strings.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

/**
 * 直播列表的一项。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class LiveMode extends ZwyMode {

	private static final long serialVersionUID = -3582963055023465716L;

	private String id;
	private String name;
	private String images;
	private String out_time;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImages() {
		return images;
	}

	public String getOut_time() {
		return out_time;
	}

}
