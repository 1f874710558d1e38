/*
 * Wraps a ListView as the refreshable child of PullToRefreshBase and answers the base's two edge
 * questions from the list's scroll state. The adapter, scroll-listener and item-click setters pass
 * straight through to the inner list.
 */
package com.galnelix.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 描述：下拉刷新、上拉加载的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView>
{

	public PullToRefreshListView(Context context)
	{
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs)
	{
		ListView listView = new ListView(context, attrs);
		// 不和外层用同一个id
		listView.setId(android.R.id.list);
		return listView;
	}

	/**
	 * 第一项完全显示，或列表为空/还没有布局
	 */
	@Override
	protected boolean isReadyForPullStart()
	{
		ListView listView = getRefreshableView();
		// Zero height means the list is not laid out yet, and zero children means it is empty;
		// both count as being at the edge.
		if (listView.getHeight() == 0 || listView.getChildCount() == 0)
		{
			return true;
		}
		// canScrollList(-1) returns false once the list cannot move further up.
		return !listView.canScrollList(-1);
	}

	/**
	 * 最后一项完全显示，或列表为空/比控件短/还没有布局
	 */
	@Override
	protected boolean isReadyForPullEnd()
	{
		ListView listView = getRefreshableView();
		if (listView.getHeight() == 0 || listView.getChildCount() == 0)
		{
			return true;
		}
		return !listView.canScrollList(1);
	}

	public void setAdapter(ListAdapter adapter)
	{
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener)
	{
		getRefreshableView().setOnScrollListener(listener);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		getRefreshableView().setOnItemClickListener(listener);
	}
}
