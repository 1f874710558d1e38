/*
 * Loads a drawable resource and sets its bounds to a fixed 50 by 50 pixel square, whatever its
 * intrinsic size or the screen density.
 */
package com.dralalix.course.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class DrawableUtil
{
	
	public static Drawable getDrawable(Context context, int drawid)
	{
		Drawable drawable = context.getResources().getDrawable(drawid);
		drawable.setBounds(0, 0, 50, 50);
		return drawable;
	}

}
