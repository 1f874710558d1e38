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
	 * 把服务器的时间（unix秒）转成"yyyy-MM-dd HH:mm"；null为""，不是数字时原样返回。
	 */
	public static String ToString(String time)
	{
		if (time == null)
		{
			return "";
		}
		long seconds;
		try
		{
			seconds = Long.parseLong(time.trim());
		} catch (NumberFormatException e)
		{
			return time;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date(seconds * 1000L));
	}
}
