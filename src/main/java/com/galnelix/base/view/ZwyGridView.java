/*
 * A GridView that reports the height of all its rows, so an outer scroller does the scrolling
 * instead of this grid.
 */
package com.galnelix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 描述：显示全部条目的GridView，用在ScrollView或列表条目里面
 */
public class ZwyGridView extends GridView
{

	public ZwyGridView(Context context)
	{
		super(context);
	}

	public ZwyGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * The size is shifted right by two because a MeasureSpec keeps its mode in the top two bits;
	 * AT_MOST with this size lets the grid measure every row at full height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// 高度不受限制，测量出全部条目的高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
