/*
 * A full-screen pager for browsing images. onCreate reads the path list, start index and URL
 * prefix from the extras, sets up PicAdapter, and keeps the "n/total" counter in step through a
 * page listener. PicAdapter builds one ImageView per page and loads mainurl plus the relative path
 * with Glide.
 */
package com.galnelix.pic;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.mybaseproject.R;

import java.util.ArrayList;

/**
 * 描述：大图浏览。Bundle参数：piclist（图片相对路径ArrayList<String>），position（打开第几张），
 * mainurl（拼在路径前面的地址）。
 */
public class PicNewActivity extends Activity
{
	private ViewPager pic_viewpager;
	private TextView pic_index;
	private ArrayList<String> piclist;
	private String mainurl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_new);
		pic_viewpager = (ViewPager) findViewById(R.id.pic_viewpager);
		pic_index = (TextView) findViewById(R.id.pic_index);

		// The extras and piclist must be present; getCount and showIndex dereference piclist
		// without a null check.
		Bundle bundle = getIntent().getExtras();
		piclist = bundle.getStringArrayList("piclist");
		// Defaults to the first image when no position is given.
		int position = bundle.getInt("position", 0);
		mainurl = bundle.getString("mainurl");

		pic_viewpager.setAdapter(new PicAdapter());
		pic_viewpager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				showIndex(position);
			}
		});
		// Jumps without animation, and the counter is then set directly on the next line, so it is
		// right whether or not a page callback fires.
		pic_viewpager.setCurrentItem(position, false);
		showIndex(position);
	}

	private void showIndex(int position)
	{
		// The position is zero-based: position 2 of 5 images shows "3/5".
		pic_index.setText((position + 1) + "/" + piclist.size());
	}

	private class PicAdapter extends PagerAdapter
	{

		@Override
		public int getCount()
		{
			return piclist.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Each page gets a new ImageView, and destroyItem drops it again.
			ImageView imageView = new ImageView(PicNewActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			Glide.with(PicNewActivity.this)
					.load(mainurl + piclist.get(position))
					.placeholder(R.drawable.default_bg)
					.error(R.drawable.default_bg)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(imageView);
			// The view itself is the page key, which is why isViewFromObject compares by identity.
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the same ImageView that instantiateItem added.
			container.removeView((View) object);
		}
	}
}
