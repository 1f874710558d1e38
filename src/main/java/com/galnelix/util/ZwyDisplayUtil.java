/*
 * Converts dp values to whole pixels using the screen density.
 */
package com.galnelix.util;

import android.content.Context;

/**
 * 描述：dp与px的换算
 */
public class ZwyDisplayUtil
{
	public static int dip2px(Context context, float dpValue)
	{
		return dip2px(dpValue, context.getResources().getDisplayMetrics().density);
	}

	public static int dip2px(float dpValue, float density)
	{
		// 3 dp at density 1.5 is 4.5, and adding 0.5 makes 5.0, which truncates to 5, rounding to
		// the nearest pixel.
		return (int) (dpValue * density + 0.5f);
	}
}
