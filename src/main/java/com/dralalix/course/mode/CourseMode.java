/*
 * One course row shared by the course, search and shop lists; every field is a string copied by
 * JSON key.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

/**
 * 课程列表的一项(课程、搜索、商家课程)。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class CourseMode extends ZwyMode {

	private static final long serialVersionUID = 2778097497237765369L;

	private String id;
	private String name;
	private String brief;
	private String images;
	/**
	 * Kept exactly as the server sends it; nothing here formats it or converts units.
	 */
	private String distance;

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

	public String getDistance() {
		return distance;
	}

}
