/*
 * A ViewPager that decides gesture by gesture whether its parent may intercept touches.
 * dispatchTouchEvent records the down point, compares later movement against it, and sets the
 * parent's disallow flag before passing every event on to the normal pager handling.
 */
package com.galnelix.base.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 描述：放在下拉刷新的ScrollView里面的ViewPager（首页广告），
 * 左右滑动时不让父控件拦截，上下滑动时交给父控件
 */
public class ZwyViewPagerToPull extends ViewPager
{
	/**
	 * Down coordinates, which each move is compared against.
	 */
	private float downX;
	private float downY;

	public ZwyViewPagerToPull(Context context)
	{
		super(context);
	}

	public ZwyViewPagerToPull(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// Claims the gesture from the start, so the parent cannot take it before direction is
			// known.
			requestParentDisallow(true);
			break;
		// Example: dx=30 and dy=10 keeps the parent blocked; a tie also counts as horizontal
		// because of >=.
		case MotionEvent.ACTION_MOVE:
			// 横向为主时自己处理，纵向为主时交给父控件
			requestParentDisallow(Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifts the block when the gesture ends, so the parent's next gesture starts fresh.
			requestParentDisallow(false);
			break;
		}
		// Events always reach the normal pager handling, whatever was decided above.
		return super.dispatchTouchEvent(ev);
	}

	private void requestParentDisallow(boolean disallow)
	{
		// A detached pager has no parent, so there is nothing to tell.
		if (getParent() != null)
		{
			getParent().requestDisallowInterceptTouchEvent(disallow);
		}
	}
}
