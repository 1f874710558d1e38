package com.galnelix.util;

/**
 * 描述：基础库的公用常量
 */
public class ConstansUtil
{
	/**
	 * 需要token的接口带上的auth_key，每次这类接口返回后由ZwyRequestNet更新。
	 */
	public static String auth_key = "";
}
