/*
 * Formats server unix-second strings as local date-time text.
 */
package com.galnelix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 描述：时间格式化
 */
public class ZwyDateUtil
{
	/**
	 * 把服务器的时间（unix秒）转成"yyyy-MM-dd HH:mm"。
	 */
	public static String ToString(String time)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		// Seconds times 1000 gives milliseconds, so "90" becomes 90000. Non-numeric input throws
		// NumberFormatException.
		return format.format(new Date(Long.parseLong(time) * 1000L));
	}
}
