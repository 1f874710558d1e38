/*
 * A ListView that reports the height of all its items, for use inside a scroller or inside another
 * list's row.
 */
package com.galnelix.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 描述：显示全部条目的ListView，用在ScrollView或列表条目里面
 */
public class ZwyListView extends ListView
{

	public ZwyListView(Context context)
	{
		super(context);
	}

	public ZwyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * The size is shifted right by two so it fits beside the mode bits of a MeasureSpec; AT_MOST
	 * then yields the full content height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// 高度不受限制，测量出全部条目的高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
