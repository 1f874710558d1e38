/*
 * Subclass of the support SwipeRefreshLayout that only forwards its two constructors, so it
 * behaves exactly like SwipeRefreshLayout.
 */
package com.galnelix.base.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class ZwySwipeRefreshLayout extends SwipeRefreshLayout
{

	public ZwySwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ZwySwipeRefreshLayout(Context context)
	{
		super(context);
	}
}
