/*
 * Builds beans from org.json values by reflection. Each item gets a new instance from the
 * no-argument constructor, then fill copies matching keys into the String and boolean fields of
 * the class and its superclasses. An error on a single object gives null, while an error inside an
 * array drops only that item.
 */
package com.galnelix.util;

import android.util.Log;

import com.galnelix.base.mode.ZwyMode;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：把json解析成bean。bean（及其在ZwyMode以下的父类）的每个非static字段取同名的key：
 * String取optString（嵌套的数组/对象为其json文本，数字为其文本），boolean取optBoolean；
 * 没有该key时字段保持原值。
 */
public class ZwyParseJsonUtil
{
	private static final String TAG = "ZwyParseJsonUtil";

	/**
	 * 解析一个对象；json为null时返回未填充的新对象，无法创建时返回null。
	 */
	public static <T> T parseJson(Class<T> cls, JSONObject json)
	{
		try
		{
			T mode = newInstance(cls);
			if (json != null)
			{
				fill(cls, mode, json);
			}
			return mode;
		} catch (Exception e)
		{
			Log.e(TAG, "parseJson " + cls.getName(), e);
			return null;
		}
	}

	/**
	 * 解析一个数组，返回可修改的ArrayList；数组为null或为空时返回空列表。
	 * 某一项解析失败时跳过该项。
	 */
	public static <T> List<T> parseJson(Class<T> cls, JSONArray array)
	{
		List<T> list = new ArrayList<T>();
		if (array == null)
		{
			return list;
		}
		for (int i = 0; i < array.length(); i++)
		{
			// Items that are not objects, such as numbers or nulls, are skipped without a log.
			JSONObject json = array.optJSONObject(i);
			if (json == null)
			{
				continue;
			}
			try
			{
				T mode = newInstance(cls);
				fill(cls, mode, json);
				list.add(mode);
			} catch (Exception e)
			{
				Log.e(TAG, "parseJson " + cls.getName() + " item " + i, e);
			}
		}
		return list;
	}

	private static <T> T newInstance(Class<T> cls) throws Exception
	{
		// Needs a no-argument constructor, which may be private; a class without one throws here.
		Constructor<T> constructor = cls.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	private static void fill(Class<?> cls, Object mode, JSONObject json) throws IllegalAccessException
	{
		// Walks up from cls and stops before ZwyMode, so ZwyMode's own fields are never filled.
		for (Class<?> c = cls; c != null && c != ZwyMode.class && c != Object.class; c = c.getSuperclass())
		{
			for (Field field : c.getDeclaredFields())
			{
				int modifiers = field.getModifiers();
				// Final fields are left alone, and so are synthetic ones such as an inner class's
				// outer reference.
				if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic())
				{
					continue;
				}
				String name = field.getName();
				if (!json.has(name))
				{
					continue;
				}
				Class<?> type = field.getType();
				field.setAccessible(true);
				if (type == String.class)
				{
					// optString would return a JSON null as the text "null", so a null becomes an
					// empty string instead.
					field.set(mode, json.isNull(name) ? "" : json.optString(name));
				} else if (type == boolean.class)
				{
					// Boolean true or the string "true" in any case gives true; anything else,
					// such as 1, gives false.
					field.setBoolean(mode, json.optBoolean(name));
				}
			}
		}
	}
}
