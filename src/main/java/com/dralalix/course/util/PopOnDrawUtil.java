/*
 * Toggles a full-size popup anchored below a parent view. getPopupWindow closes and clears the
 * popup when one is showing, and otherwise builds and shows a new one. Touching the popup's
 * content or calling dissmiss also closes it. popupWindow is set to null on every close, so the
 * next toggle always creates a fresh window.
 */
package com.dralalix.course.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

public class PopOnDrawUtil
{
	
	public PopupWindow popupWindow;
	//获取PopWindow弹出框指向的位置
	public void getPopupWindow(View parentView,View showView)
	{
		if (null != popupWindow && popupWindow.isShowing())
		{
			popupWindow.dismiss();
			popupWindow = null;
			return;
		} else
		{
			initPopuptWindow(parentView,showView);
		}
	}
	//初始化Popwindow，显示之前弹出的view
	@SuppressLint("NewApi")
	private void initPopuptWindow(View parentView,View showView)
	{

		// 创建PopupWindow实例，宽度和高度均填满父布局

		popupWindow = new PopupWindow(showView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		// 设置动画效果
		popupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		// 触摸弹出的view时关闭PopupWindow
		showView.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (null != popupWindow && popupWindow.isShowing())
				{
					popupWindow.dismiss();
					popupWindow = null;
				}
				// Returning false lets the touch still reach the content view after the popup has
				// been closed.
				return false;
			}
		});

		popupWindow.showAsDropDown(parentView, 0, 0);

	}
	
	public void dissmiss()
	{
		if (null != popupWindow && popupWindow.isShowing())
		{
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

}
