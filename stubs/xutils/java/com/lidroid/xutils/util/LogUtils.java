// Replacement for xUtils 2 written for this project (stubs/xutils): LogUtils.e goes to android.util.Log.e.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String content) {
		Log.e("xUtils", String.valueOf(content));
	}
}
