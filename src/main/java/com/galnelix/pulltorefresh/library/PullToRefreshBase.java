/*
 * A vertical LinearLayout holding a hidden header TextView above a child view that a subclass
 * creates. A gesture passes through onInterceptTouchEvent and, once a drag is detected, through
 * onTouchEvent; both share mInitialX/Y, mDownSeen, mIsBeingDragged and mPullDirection, which
 * onDown sets, checkStartDrag updates and resetDrag clears. On release, startRefresh sets
 * mRefreshing, shows the header and calls whichever listener is set; the owner must then call
 * onRefreshComplete.
 */
package com.galnelix.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 描述：下拉刷新/上拉加载的基类（Chris Banes PullToRefresh的用法）。可刷新的控件由子类在代码里创建，
 * 放在一个只在刷新时显示的提示文字下面。
 * 在顶部向下拖动超过触摸阈值的3倍后松手为下拉刷新，在底部向上拖动同样的距离松手为上拉加载，
 * 是否允许由Mode决定；刷新状态一直保持到onRefreshComplete()，期间不会开始新的刷新。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout
{
	/**
	 * 允许的拉动方向
	 */
	public static enum Mode
	{
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		/**
		 * True for PULL_FROM_START and for BOTH.
		 */
		boolean permitsPullFromStart()
		{
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd()
		{
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener<V extends View>
	{
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Splits the callback by direction; the single-method listener gets both directions through
	 * onRefresh.
	 */
	public static interface OnRefreshListener2<V extends View>
	{
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Values for mPullDirection, recorded when a drag starts and read on release.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_START = 1;
	private static final int PULL_END = 2;

	private T mRefreshableView;
	private TextView mHeaderView;
	private Mode mMode = Mode.PULL_FROM_START;
	/**
	 * Set by startRefresh and cleared only by onRefreshComplete; while it is true, checkStartDrag
	 * refuses new drags.
	 */
	private boolean mRefreshing = false;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private int mTouchSlop;
	/**
	 * Set only by onDown, so a move that arrives without a recorded down can never start a drag.
	 */
	private boolean mDownSeen = false;
	private boolean mIsBeingDragged = false;
	private int mPullDirection = PULL_NONE;
	private float mInitialX, mInitialY;

	public PullToRefreshBase(Context context)
	{
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * The header is added first and the refreshable view second, so the header sits on top in the
	 * vertical layout.
	 */
	private void init(Context context, AttributeSet attrs)
	{
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// 10dp rounded to pixels: a density of 2.0 gives 20px and 1.5 gives 15px.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density + 0.5f);
		mHeaderView.setPadding(0, padding, 0, padding);
		mHeaderView.setVisibility(View.GONE);
		// Calls super.addView directly so the header is never routed into the refreshable view by
		// the override; -1 appends it.
		super.addView(mHeaderView, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// This runs from the base constructor, before the subclass's own field initializers, so
		// createRefreshableView must not rely on them.
		T refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mRefreshableView = refreshableView;
	}

	/**
	 * 创建可刷新的控件
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 可刷新的控件是否在顶部（可以下拉）
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * 可刷新的控件是否在底部（可以上拉）
	 */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * 布局文件里写在本控件里面的子控件放进可刷新的控件（如ScrollView）
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		// AdapterView is excluded because its addView throws UnsupportedOperationException, so
		// those children are added to this layout instead.
		if (mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AdapterView))
		{
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else
		{
			super.addView(child, index, params);
		}
	}

	public T getRefreshableView()
	{
		return mRefreshableView;
	}

	public void setMode(Mode mode)
	{
		// A null mode falls back to the default, PULL_FROM_START.
		mMode = mode == null ? Mode.PULL_FROM_START : mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener)
	{
		// Only one listener style is kept at a time; setting either one clears the other.
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener)
	{
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public boolean isRefreshing()
	{
		return mRefreshing;
	}

	/**
	 * 数据加载完成后调用，结束刷新状态
	 */
	public void onRefreshComplete()
	{
		// Only resets the state and hides the header; no listener is called.
		mRefreshing = false;
		mHeaderView.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// DISABLED lets every event go to the child untouched.
		if (mMode == Mode.DISABLED)
		{
			return false;
		}
		switch (event.getActionMasked())
		{
		// Records the start point but returns false, so the child still receives the gesture.
		case MotionEvent.ACTION_DOWN:
			onDown(event);
			return false;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the stream from the child; the rest of the gesture goes to
			// onTouchEvent.
			if (!mIsBeingDragged)
			{
				checkStartDrag(event);
			}
			return mIsBeingDragged;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			resetDrag();
			return false;
		}
		// Other actions, such as a second pointer, keep the current decision.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mMode == Mode.DISABLED)
		{
			return false;
		}
		switch (event.getActionMasked())
		{
		// Returning true keeps the gesture here when no child consumed the down.
		case MotionEvent.ACTION_DOWN:
			// 没有子控件接收时由自己接收后续事件
			onDown(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged)
			{
				checkStartDrag(event);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged)
			{
				// Distance and direction are read before resetDrag clears the state they depend
				// on.
				float distance = event.getY() - mInitialY;
				int direction = mPullDirection;
				resetDrag();
				// Example: with a slop of 8 the threshold is 24, so a PULL_START drag that ends
				// 30px below its start triggers startRefresh(true).
				if (!mRefreshing && Math.abs(distance) >= getPullThreshold())
				{
					if (direction == PULL_START && distance > 0)
					{
						startRefresh(true);
					} else if (direction == PULL_END && distance < 0)
					{
						startRefresh(false);
					}
				}
				return true;
			}
			// Without a drag the release is not consumed.
			resetDrag();
			return false;
		case MotionEvent.ACTION_CANCEL:
			resetDrag();
			return false;
		}
		return mIsBeingDragged;
	}

	private void onDown(MotionEvent event)
	{
		mInitialX = event.getX();
		mInitialY = event.getY();
		mDownSeen = true;
		mIsBeingDragged = false;
		mPullDirection = PULL_NONE;
	}

	/**
	 * 纵向移动超过触摸阈值且纵向为主时，在顶部向下或在底部向上开始拉动
	 */
	private void checkStartDrag(MotionEvent event)
	{
		// A drag cannot begin while a refresh is running or before a down was seen.
		if (!mDownSeen || mRefreshing)
		{
			return;
		}
		float dy = event.getY() - mInitialY;
		float dx = event.getX() - mInitialX;
		// Example: dy=10 and dx=12 is mainly sideways, so no drag starts even though dy is larger
		// than a slop of 8.
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx))
		{
			return;
		}
		// Both the mode and the subclass's edge check must agree before a drag starts.
		if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart())
		{
			mIsBeingDragged = true;
			mPullDirection = PULL_START;
		} else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd())
		{
			mIsBeingDragged = true;
			mPullDirection = PULL_END;
		}
	}

	private void resetDrag()
	{
		mDownSeen = false;
		mIsBeingDragged = false;
		mPullDirection = PULL_NONE;
	}

	/**
	 * 松手时需要拉动的距离：触摸阈值的3倍
	 */
	private int getPullThreshold()
	{
		// A slop of 8px gives 24px.
		return mTouchSlop * 3;
	}

	private void startRefresh(boolean fromStart)
	{
		// The flag is set before the listener runs, so a refresh started inside the callback is
		// still treated as in progress.
		mRefreshing = true;
		mHeaderView.setText(fromStart ? "正在刷新..." : "正在加载...");
		mHeaderView.setVisibility(View.VISIBLE);
		// The setters keep at most one listener non-null, so only one branch can run.
		if (mOnRefreshListener != null)
		{
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null)
		{
			if (fromStart)
			{
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else
			{
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
