/*
 * A city from get_city; CitySelectActivity shows its name and returns only that name.
 */
package com.dralalix.course.mode;

import com.galnelix.base.mode.ZwyMode;

/**
 * 城市(get_city)。字段名即json的key，由ZwyParseJsonUtil按名填充。
 */
public class CityMode extends ZwyMode {

	private static final long serialVersionUID = -3058788307337272479L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
