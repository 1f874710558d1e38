// Replacement for SwipeMenuListView written for this project (stubs/swipemenulistview): a swipe to the left on a row shows its menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * Each row is a horizontal LinearLayout: the adapter's own view (weight 1) and the menu, GONE until the
 * row is swiped to the left. A swipe to the right closes it; a tap on a menu item calls the listener.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private int mTouchSlop;
	private float mDownX, mDownY;
	private SwipeRow mTouchRow;// the row under the finger while a swipe may still start
	private boolean mSwiping;// this gesture is a swipe: the list gets no more of it
	private int mOpenPosition = INVALID_POSITION;// the row whose menu shows
	private ListAdapter mWrapped;
	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mOpenPosition = INVALID_POSITION;// the rows may have moved
		}

		@Override
		public void onInvalidated() {
			mOpenPosition = INVALID_POSITION;
		}
	};

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mWrapped != null) {
			mWrapped.unregisterDataSetObserver(mDataObserver);
		}
		mWrapped = adapter;
		mOpenPosition = INVALID_POSITION;
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataObserver);
		}
		super.setAdapter(adapter == null ? null : new SwipeAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mTouchRow = rowAt((int) mDownX, (int) mDownY);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (!mSwiping && mTouchRow != null) {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				// Past twice the touch slop the menu shows or hides at once, with no animation;
				// the library's row instead slides with the finger and, on release, animates open
				// or shut depending on how far it moved.
				if (Math.abs(dx) > mTouchSlop * 2 && Math.abs(dx) > Math.abs(dy)) {
					mSwiping = true;
					if (dx < 0) {
						setOpenPosition(mTouchRow.position);
					} else if (mTouchRow.position == mOpenPosition) {
						setOpenPosition(INVALID_POSITION);
					}
					// the list and the row cancel what the gesture started (press, click, long press)
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				} else if (Math.abs(dy) > mTouchSlop * 2) {
					mTouchRow = null;// a vertical scroll
				}
			}
			if (mSwiping) {
				if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
					mSwiping = false;
					mTouchRow = null;
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			mTouchRow = null;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private SwipeRow rowAt(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof SwipeRow ? (SwipeRow) child : null;
	}

	/** Shows the menu of that row only (none for INVALID_POSITION). */
	private void setOpenPosition(int position) {
		mOpenPosition = position;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof SwipeRow) {
				((SwipeRow) child).showMenu(((SwipeRow) child).position == position);
			}
		}
	}

	/** One row: the wrapped adapter's view and the menu views. */
	private class SwipeRow extends LinearLayout {
		View content;
		final SwipeMenu menu;
		final LinearLayout menuView;
		int position;

		SwipeRow(Context context, View content, SwipeMenu menu) {
			super(context);
			this.menu = menu;
			setOrientation(HORIZONTAL);
			setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			setContent(content);
			menuView = new LinearLayout(context);
			menuView.setOrientation(HORIZONTAL);
			menuView.setVisibility(GONE);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				menuView.addView(itemView(context, items.get(i), i));
			}
			addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		void setContent(View view) {
			if (content != null) {
				removeView(content);
			}
			content = view;
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
			addView(view, 0, new LinearLayout.LayoutParams(0, height, 1));
		}

		private View itemView(Context context, SwipeMenuItem item, final int index) {
			ImageView view = new ImageView(context);
			view.setBackground(item.getBackground());
			view.setImageDrawable(item.getIcon());
			view.setScaleType(ImageView.ScaleType.CENTER);
			view.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean keepOpen = mOnMenuItemClickListener != null
							&& mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
					if (!keepOpen) {
						setOpenPosition(INVALID_POSITION);
					}
				}
			});
			return view;
		}

		void showMenu(boolean show) {
			// The menu only appears or disappears, and the content, at weight 1, gets narrower to
			// make room; the library keeps the content at full width and scrolls it aside to
			// reveal the menu.
			menuView.setVisibility(show ? VISIBLE : GONE);
		}
	}

	/** Wraps the caller's adapter; observers and every other call go to it. */
	private class SwipeAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		SwipeAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row;
			if (convertView instanceof SwipeRow) {
				row = (SwipeRow) convertView;
				View content = mAdapter.getView(position, row.content, parent);
				if (content != row.content) {
					row.setContent(content);
				}
			} else {
				View content = mAdapter.getView(position, null, parent);
				SwipeMenu menu = new SwipeMenu(getContext());
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				row = new SwipeRow(getContext(), content, menu);
			}
			row.position = position;
			row.showMenu(position == mOpenPosition);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}
	}
}
