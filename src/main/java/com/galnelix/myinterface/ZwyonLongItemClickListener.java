/*
 * Item long-press callback that receives the view and its position.
 */
package com.galnelix.myinterface;

import android.view.View;

/**
 * 描述：RecycleView条目长按事件
 */
public interface ZwyonLongItemClickListener
{
	void onLongItemClick(View view, int position);
}
