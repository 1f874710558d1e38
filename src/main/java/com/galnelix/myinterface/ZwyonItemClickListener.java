/*
 * Item click callback that receives the view and its position.
 */
package com.galnelix.myinterface;

import android.view.View;

/**
 * 描述：RecycleView条目点击事件
 */
public interface ZwyonItemClickListener
{
	void onItemClick(View view, int position);
}
