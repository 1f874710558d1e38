/*
 * Shows a ListView backed by the given adapter in a focusable PopupWindow dropped below an anchor
 * view, for filter lists. Each All_Xiala call inflates a new layout and window. A touch on the
 * popup content or a dissmiss() call closes it and sets popupWindow to null.
 */
package com.galnelix.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.mybaseproject.R;
import com.galnelix.base.ZwyAdapter;

/**
 * 
 * 描述：适合做筛选数据下拉列表
 * 
 */
public class ZwyXiaLaPopWindow
{
	public PopupWindow popupWindow;
	public Context context;
	public LayoutInflater layoutInflater;
	public ZwyAdapter adapter;
	public ListView listView;

	/**
	 * 
	 * 描述：适配器根据需要创建适配器
	 * 
	 * @param context
	 * @param adapter
	 */
	public ZwyXiaLaPopWindow(Context context, ZwyAdapter adapter)
	{
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.adapter = adapter;
	}

	/**
	 * 
	 * 描述：all_xiala_layout中设置listview显示的样式
	 * 
	 * @param view
	 * @param animationstyle
	 */
	public void All_Xiala(View view, int animationstyle)
	{
		View myview = layoutInflater.inflate(R.layout.all_xiala_layout, null);
		listView = (ListView) myview.findViewById(R.id.all_xiala_listview);
		listView.setAdapter(adapter);
		// The width of 240 and height of 135 are pixels; true makes the window focusable, so it
		// takes key and touch focus while showing.
		popupWindow = new PopupWindow(myview, 240, 135, true);
		// Passing 0 keeps the default animation.
		if (animationstyle != 0)
		{
			popupWindow.setAnimationStyle(animationstyle);
		}
		popupWindow.showAsDropDown(view);
		myview.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (popupWindow != null && popupWindow.isShowing())
				{
					popupWindow.dismiss();
					popupWindow = null;
				}
				// Returning false leaves the touch unconsumed by this listener after closing the
				// window.
				return false;
			}
		});
	}

	/**
	 * 
	 * 描述：不需要时可以调用dissmiss,关闭显示
	 * 
	 */
	public void dissmiss()
	{
		// Does nothing when All_Xiala was never called or the window is already closed.
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
