/*
 * Drives an image carousel. The constructor finds the pager and dot container, initViewPager
 * builds one ImageView per image path plus indicator dots, and a background thread cycles the
 * pages. The shared counter what holds the page to show next; the thread posts it to viewHandler,
 * which moves the pager, then advances it with wraparound and sleeps five seconds. Swipes write
 * the same counter through the page listener, so automatic paging continues from the page the user
 * chose.
 */
package com.dralalix.course.util;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dralalix.course.R;
import com.galnelix.base.ZwyActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MyBanner
{
	private ZwyActivity context;
	private ViewPager mViewPager = null;
	private AtomicInteger what = new AtomicInteger(0);
	private boolean isContinue = true;
	private List<View> advPics;
	ViewGroup group;
	private ImageView imageViewbanner[] = null;
	private List<String> imglist;

	public MyBanner(ZwyActivity context, List<String> imglist, View view)
	{
		this.context = context;
		this.imglist = imglist;
		// With a view, the banner ids are looked up inside that view; with null, they are looked
		// up in the activity's content.
		if (view != null) {
			mViewPager = (ViewPager) view.findViewById(R.id.banner_viewpager);
			group = (ViewGroup) view.findViewById(R.id.banner_viewGroup);
		} else {
			mViewPager = (ViewPager) context
					.findViewById(R.id.banner_viewpager);
			group = (ViewGroup) context.findViewById(R.id.banner_viewGroup);
		}

	}

	// 初始化轮播图片、指示点及自动轮播
	public void initViewPager()
	{
		// Clears the pages, the dots and the group's children so that a repeated call rebuilds
		// everything from the current imglist without duplicating indicators.
		advPics = new ArrayList<View>();
		advPics.clear();
		group.removeAllViews();
		imageViewbanner = null;
		for (int i = 0; i < imglist.size(); i++)
		{
			ImageView img = new ImageView(context);
			img.setScaleType(ScaleType.FIT_XY);
			context.loadImg(URLManager.getImg(imglist.get(i)), img);
			advPics.add(img);
		}
		imageViewbanner = new ImageView[advPics.size()];
		// With a single image no indicator dots are created. Each dot is preceded by a 20 by 20
		// pixel blank view that acts as spacing.
		if (advPics.size() > 1)
			for (int i = 0; i < advPics.size(); i++)
			{
				imageViewbanner[i] = new ImageView(context);

				if (i == 0)
				{
					imageViewbanner[i].setImageResource(R.drawable.dot_focused);
				} else
				{
					imageViewbanner[i].setImageResource(R.drawable.dot_normal);
				}
				View kkong = new View(context);
				kkong.setLayoutParams(new LayoutParams(20, 20));
				group.addView(kkong);
				group.addView(imageViewbanner[i]);
			}
		// 设置Adapter
		mViewPager.setAdapter(new AdvAdapter(advPics));
		// 绑定回调
		mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
		mViewPager.setOnTouchListener(new OnTouchListener()
		{
			private int lastX;
			private int lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Claims the gesture for the pager on every event. On a move it hands interception
				// back to the parent when the drag is more vertical than horizontal; for example,
				// dx 10 and dy 30 lets an enclosing scroller take over. Returning false still lets
				// the pager page normally.
				mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					lastX = x;
					lastY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					int deltaY = y - lastY;
					int deltaX = x - lastX;
					if (Math.abs(deltaX) < Math.abs(deltaY))
					{
						mViewPager.getParent().requestDisallowInterceptTouchEvent(
								false);
						break;
					} else
					{
						mViewPager.getParent().requestDisallowInterceptTouchEvent(
								true);
						break;
					}
				}
				return false;
			}
		});
		// The flag is static; each banner screen sets it when it opens, so only its first banner
		// starts the auto-advance thread. The thread ends once that screen finishes or is recreated.
		if (ConstansUtil.isFirstInitBanner)
		{
			// 开启轮训
			new Thread(new Runnable()
			{
				public void run()
				{
					// Each pass sleeps five seconds inside whatOption, so the end of the activity
					// is noticed only after the current sleep finishes.
					while (!context.isFinishing() && !context.isChangingConfigurations())
					{
						if (isContinue)
						{
							// The page index travels as the message code to viewHandler. That
							// handler runs on the thread whose looper was current when MyBanner
							// was built, so setCurrentItem is not called from this background
							// thread.
							viewHandler.sendEmptyMessage(what.get());
							whatOption();
						}
					}
				}
			}).start();
			// Cleared so that later initViewPager calls only rebuild pages and dots, while the
			// running thread keeps reading the shared counter.
			ConstansUtil.isFirstInitBanner = false;
		}
	}

	// 指针监听器
	public final class GuidePageChangeListener implements OnPageChangeListener
	{

		public void onPageScrollStateChanged(int state)
		{
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels)
		{
		}

		public void onPageSelected(int position)
		{
			what.getAndSet(position);
			// imageViewbanner is replaced by each initViewPager call, so the dots updated here are
			// always the current set.
			for (int i = 0; i < imageViewbanner.length; i++)
			{
				imageViewbanner[position]
						.setImageResource(R.drawable.dot_focused);
				if (position != i)
				{
					imageViewbanner[i].setImageResource(R.drawable.dot_normal);
				}
			}
		}
	}

	/**
	 * Calling this on the main thread would block the UI for five seconds.
	 */
	public void whatOption()
	{
		what.incrementAndGet();
		// With three images, the counter goes 0, 1, 2; then 3 exceeds the last index 2 and is
		// reset to 0.
		if (what.get() > imageViewbanner.length - 1)
		{
			// 超过最后一页时回到第一页
			what.set(0);
		}
		// An interrupt only ends the sleep early; the loop carries on with the next page.
		try
		{
			Thread.sleep(5000);
		} catch (InterruptedException e)
		{
		}
	}

	// 切换到消息指定的页面
	public final Handler viewHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			mViewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * Each page is a prebuilt view that doubles as its own key: instantiateItem attaches it and
	 * returns it, isViewFromObject compares by identity, and destroyItem detaches that same view.
	 */
	private final class AdvAdapter extends PagerAdapter
	{
		private List<View> views = null;

		public AdvAdapter(List<View> views)
		{
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * 获得当前界面数
		 */
		@Override
		public int getCount()
		{
			return views.size();
		}

		/**
		 * 初始化position位置的界面
		 */
		@Override
		public Object instantiateItem(View container, int position)
		{

			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return (view == object);
		}
	}
}
