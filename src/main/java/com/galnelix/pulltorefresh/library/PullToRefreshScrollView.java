/*
 * Wraps a ScrollView as the refreshable child of PullToRefreshBase and reports from its scroll
 * position whether it sits at its top or bottom edge.
 */
package com.galnelix.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 描述：下拉刷新的ScrollView；布局文件里写在里面的子控件放进ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView>
{

	public PullToRefreshScrollView(Context context)
	{
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs)
	{
		ScrollView scrollView = new ScrollView(context, attrs);
		// 不和外层用同一个id
		scrollView.setId(NO_ID);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart()
	{
		// A scroll offset of 0 is the top, and a view that is not laid out also reads 0.
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd()
	{
		ScrollView scrollView = getRefreshableView();
		if (scrollView.getHeight() == 0)
		{
			return true;
		}
		return !scrollView.canScrollVertically(1);
	}
}
