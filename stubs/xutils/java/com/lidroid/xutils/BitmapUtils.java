// Replacement for xUtils 2 written for this project (stubs/xutils): BitmapUtils is only constructed here.
package com.lidroid.xutils;

import android.content.Context;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}
}
