/*
 * Builds the home screen. Once lazyLoad finds the view prepared and visible, initView wires the
 * widgets and loads the city list. onResume and pull-to-refresh both call initData, which fetches
 * the index JSON and fills the banner pager and its dots, the category grid, the live image and
 * the hot list. A background thread advances the shared AtomicInteger banner index and passes it
 * through myhandler, so the pager turns on the handler's thread. The city picked in the popup is
 * kept in cityid and cityname and is sent with each non-last grid click.
 */
package com.dralalix.course.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dralalix.course.R;
import com.dralalix.course.activity.ActiveMasterActivity;
import com.dralalix.course.activity.CourseActivity;
import com.dralalix.course.activity.CourseShowActivity;
import com.dralalix.course.activity.LiveActivity;
import com.dralalix.course.activity.PublicDetailActivity;
import com.dralalix.course.activity.SearchActivity;
import com.dralalix.course.mode.CityMode;
import com.dralalix.course.mode.HotMode;
import com.dralalix.course.mode.MainMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.PopOnDrawUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyAdapter;
import com.galnelix.base.ZwyFragment;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.base.view.ZwyGridView;
import com.galnelix.base.view.ZwyListView;
import com.galnelix.base.view.ZwyViewPagerToPull;
import com.galnelix.pulltorefresh.library.PullToRefreshBase;
import com.galnelix.pulltorefresh.library.PullToRefreshScrollView;
import com.galnelix.util.ZwyParseJsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 *
 */
public class MainFragment extends ZwyFragment {
	private static final long serialVersionUID = 8078346994004784347L;

	private EditText search;

	private ZwyViewPagerToPull viewpager;

	private ZwyListView listview;

	private List<HotMode> hotlist;

	private List<MainMode> mainlist;

	private ZwyGridView gridview;

	private LinearLayout layout_dot;

	private List<ImageView> dotlist;

	private ImageView mainfrag_live;

	private TextView mainfrag_city_select;

	private ListView pop_listview;

	private PopOnDrawUtil drawUtil;

	private View popview;

	private MyPopAdapter popadapter;

	private List<CityMode> citylist;

	/**
	 * Default city id until a city is picked in the popup; it is read at click time by the grid
	 * adapter, so a later pick applies to every following click.
	 */
	private String cityid = "2";

	private String cityname = "北京市";

	private PullToRefreshScrollView myfrag_scoller;

	/**
	 * Set in onCreateView; lazyLoad needs it together with isVisible, so initView only runs after
	 * the layout exists.
	 */
	private boolean isPrepared = false;

	/**
	 * imglist, typelist and idlist are filled in one loop, so index i in each describes the same
	 * banner slide; the pager's click handler reads typelist and idlist at its page position.
	 */
	private List<String> imglist;

	private List<String> typelist;

	private List<String> idlist;

	public View.OnClickListener OnClick_Live = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), LiveActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Shows popview, built in initPopView, anchored to the tapped city label.
	 */
	public View.OnClickListener OnClick_citySelect = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			drawUtil.getPopupWindow(v, popview);
		}
	};

	public View.OnClickListener OnClick_Search = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment. It
	 * receives the next page index as msg.what from the timer thread and applies it there, not on
	 * the timer thread.
	 */
	Handler myhandler = new Handler() {// 创建消息处理器对象

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			viewpager.setCurrentItem(msg.what);
		}

	};

	/**
	 * Index of the next banner page, written by whatOptions on the timer thread and read there for
	 * each message; user swipes do not update it.
	 */
	private AtomicInteger what = new AtomicInteger(0);

	private boolean isfourse = false;

	/**
	 * Set in onDestroy; the timer thread then ends.
	 */
	private volatile boolean isDestroyed = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent skips the container's layout params for the root; the view
		// is returned for the fragment to attach.
		view = inflater.inflate(R.layout.mainfrag, null);
		isPrepared = true;
		setUserVisibleHint(isPrepared);
		return view;
	}

	@Override
	protected void lazyLoad() {
		LogUtils.e(isPrepared + "============" + isVisible);
		// Either flag being false means the view or visibility is not ready, so nothing is wired
		// yet.
		if (!isPrepared || !isVisible) {
			return;
		} else {
			initView();
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void initView() {
		search = (EditText) view.findViewById(R.id.search);
		viewpager = (ZwyViewPagerToPull) view.findViewById(R.id.viewpager);
		listview = (ZwyListView) view.findViewById(R.id.listview);
		gridview = (ZwyGridView) view.findViewById(R.id.gridview);
		layout_dot = (LinearLayout) view.findViewById(R.id.layout_dot);
		mainfrag_live = (ImageView) view.findViewById(R.id.mainfrag_live);
		mainfrag_city_select = (TextView) view.findViewById(R.id.mainfrag_city_select);
		myfrag_scoller = (PullToRefreshScrollView) view.findViewById(R.id.myfrag_scoller);
		mainfrag_city_select.setOnClickListener(OnClick_citySelect);
		mainfrag_live.setOnClickListener(OnClick_Live);
		search.setOnClickListener(OnClick_Search);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Sets the focused dot at the selected page index and the normal dot everywhere
				// else; dotlist holds one dot per banner image from initBanner.
				for (int i = 0; i < dotlist.size(); i++) {
					if (position == i)
						dotlist.get(i).setImageResource(R.drawable.dot_focused);
					else
						dotlist.get(i).setImageResource(R.drawable.dot_normal);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Any touch on the scroll view lets parents intercept again, undoing a block left by the
		// pager; returning false keeps normal scroll handling.
		myfrag_scoller.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				viewpager.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		viewpager.setOnTouchListener(new View.OnTouchListener() {
			private int lastX;
			private int lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every pager event first blocks parent interception; a MOVE below may hand
				// control back.
				viewpager.getParent().requestDisallowInterceptTouchEvent(true);
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = x;
					lastY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					// Deltas are measured from the DOWN point, because lastX and lastY are not
					// updated on MOVE. For DOWN (100,200) then MOVE (130,210), dx=30 and dy=10, so
					// the pager keeps the gesture. For MOVE (105,260), dx=5 and dy=60, so the
					// parent scroll view may take it. Equal deltas keep it in the pager.
					int dy = y - lastY;
					int dx = x - lastX;
					if (Math.abs(dx) < Math.abs(dy)) {
						viewpager.getParent().requestDisallowInterceptTouchEvent(false);
					} else {
						viewpager.getParent().requestDisallowInterceptTouchEvent(true);
					}
					break;
				}
				// Returning false lets ViewPager's own touch handling still run after these
				// requests.
				return false;
			}
		});
		myfrag_scoller.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Reloads the whole index; the refresh spinner is stopped in initData's success
				// callback.
				initData();
			}
		});
		// initPopView must come first, because initAddress's success path calls initPopAdapter,
		// which uses pop_listview.
		initPopView();
		initAddress();
	}

	private void initAddress() {
		// Clearing in place also empties the list the pop adapter was built with, if it is still
		// that same object, until the response replaces citylist.
		if (citylist == null)
			citylist = new ArrayList<>();
		else
			citylist.clear();
		mythread.execute(new ZwyRequestNet(getActivity(), true) {
			@Override
			public void getSuccessResult(JSONArray arr, JSONObject obj, String result) {
				// The parsed list replaces citylist, so the cleared list above is no longer
				// referenced here.
				citylist = ZwyParseJsonUtil.parseJson(CityMode.class, arr);
				initPopAdapter();
			}

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("city", "0");
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("get_city"), params, false);
			}
		});
	}

	private void initPopAdapter() {
		// With fewer than 7 cities the list wraps its content, so for 5 cities it is only as tall
		// as 5 rows. With 7 or more it keeps the height from its layout file.
		if (citylist.size() < 7) {
			pop_listview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// The first response creates the adapter; later ones pass the new list through updata and
		// redraw.
		if (popadapter == null) {
			popadapter = new MyPopAdapter(getActivity(), citylist);
			pop_listview.setAdapter(popadapter);
		} else {
			popadapter.updata(citylist);
			popadapter.notifyDataSetChanged();
		}
	}

	private void initPopView() {
		popview = LayoutInflater.from(getActivity()).inflate(R.layout.pop_city_listview, null);
		pop_listview = (ListView) popview.findViewById(R.id.listview);
		drawUtil = new PopOnDrawUtil();

		pop_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes citylist, the list last given to the adapter, so the tapped row
				// and the stored id and name match.
				cityid = citylist.get(position).getId();
				cityname = citylist.get(position).getName();
				mainfrag_city_select.setText(citylist.get(position).getName());
				drawUtil.dissmiss();
			}
		});
	}

	private void initData() {
		mythread.execute(new ZwyRequestNet(getActivity(), false) {
			@Override
			public void getSuccessResult(JSONArray arr, JSONObject obj, String result) {
				// The sections are applied in order: banner, category grid, live image, then hot
				// list. The spinner only stops after all of them.
				JSONArray banner = obj.optJSONArray("banner");
				initImgList(banner);
				JSONArray class_arr = obj.optJSONArray("class");
				initGridList(class_arr);
				loadImg(URLManager.getImg(obj.optJSONObject("video"), "slide_pic"), mainfrag_live);
				JSONArray hot_arr = obj.optJSONArray("hot");
				initListHot(hot_arr);
				// Loads started by onResume are not refreshes, so the spinner is only completed
				// when a pull started it.
				if (myfrag_scoller.isRefreshing())
					myfrag_scoller.onRefreshComplete();
			}

			@Override
			public void run() {
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("index"), null, false);
			}
		});
	}

	private void initListHot(JSONArray hot_arr) {
		hotlist = new ArrayList<>();
		hotlist = ZwyParseJsonUtil.parseJson(HotMode.class, hot_arr);
		// An empty hot array leaves the previous adapter and rows in place.
		if (hotlist.size() > 0) {
			initListAdapter();
		}
	}

	private void initImgList(JSONArray banner) {
		imglist = new ArrayList<String>();
		typelist = new ArrayList<String>();
		idlist = new ArrayList<String>();
		// For slide i, imglist gets the image URL built from slide_pic, typelist gets slide_url
		// and idlist gets slide_des. The pager click treats these as the target type and the id.
		for (int i = 0; i < banner.length(); i++) {
			imglist.add(URLManager.getImg(banner.optJSONObject(i), "slide_pic"));
			typelist.add(banner.optJSONObject(i).optString("slide_url"));
			idlist.add(banner.optJSONObject(i).optString("slide_des"));
		}
		// initBanner runs first, so dotlist matches the new pages before the new adapter can fire
		// page changes.
		initBanner();
		initViewPager();
	}

	private void initGridList(JSONArray class_arr) {
		mainlist = new ArrayList<>();
		mainlist = ZwyParseJsonUtil.parseJson(MainMode.class, class_arr);
		initGridAdapter();
	}

	private void initBanner() {
		// Removing the old dots and spacers stops each refresh from appending a second set.
		layout_dot.removeAllViews();
		dotlist = new ArrayList<ImageView>();
		for (int i = 0; i < imglist.size(); i++) {
			ImageView dot = new ImageView(getActivity());
			if (i == 0) {
				dot.setImageResource(R.drawable.dot_focused);
			} else {
				dot.setImageResource(R.drawable.dot_normal);
			}
			dotlist.add(dot);

			// A 20 by 20 pixel spacer goes before each dot, so layout_dot holds two children per
			// image.
			View view = new View(getActivity());
			view.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			layout_dot.addView(view);
			layout_dot.addView(dot);
		}
	}

	/**
	 * Advances the index, then sleeps, so each index is sent about 5 seconds after the last. With
	 * 3 images, what goes 0→1→2, and 3 exceeds 2 so it resets to 0, giving pages 1, 2, 0, 1. With
	 * no images the limit is -1, so it resets to 0 every time.
	 */
	private void whatOptions(int second) {
		what.incrementAndGet();
		if (what.get() > imglist.size() - 1) {
			what.getAndSet(0);
		}
		try {
			// The delay is in milliseconds, so 5 seconds becomes 5000.
			Thread.sleep(second * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on its own thread until the fragment is destroyed. It sends the next page index every 5
	 * seconds while isfourse is false, and sends nothing while it is true.
	 */
	private void initThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!isDestroyed) {
					if (isfourse) {
					} else {
						whatOptions(5);
						// msg.what carries the page index to myhandler, which calls
						// setCurrentItem.
						myhandler.sendEmptyMessage(what.get());
					}
				}
			}
		}).start();
	}

	private void initViewPager() {
		// Each load builds a new adapter over the new imglist, so the pager never keeps an old
		// list.
		viewpager.setAdapter(new MyPagerAdapter(imglist));
		// A static flag, so only the first banner load starts the timer thread. Later refreshes
		// and onResume calls only replace the adapter. onDestroy sets it again.
		if (ConstansUtil.isFirstInitBanner) {
			initThread();
			ConstansUtil.isFirstInitBanner = false;
		}
	}

	private void initListAdapter() {
		// A new adapter per load instead of updating the old one.
		listview.setAdapter(new MyListAdapter(getActivity(), hotlist));
	}

	private void initGridAdapter() {
		gridview.setAdapter(new MyGridAdapter(getActivity(), mainlist));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume reloads the index data, the same path pull-to-refresh uses.
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends this fragment's timer thread, so the next MainFragment starts its own.
		isDestroyed = true;
		// The static flag is reset here, so the next instance's first banner load starts a new
		// timer thread.
		ConstansUtil.isFirstInitBanner = true;
	}

	/**
	 * Each page is a single ImageView created in instantiateItem and removed in destroyItem.
	 * Because the page object is the view, isViewFromObject compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private List<String> imglist;

		public MyPagerAdapter(List<String> imglist) {
			this.imglist = imglist;
		}

		@Override
		public int getCount() {
			return imglist.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (View) arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView item_img = new ImageView(getActivity());
			item_img.setScaleType(ImageView.ScaleType.FIT_XY);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			item_img.setLayoutParams(params);
			loadImg(imglist.get(position), item_img);
			item_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the fragment's typelist and idlist at tap time, not the adapter's own
					// list. "goods" opens CourseShowActivity and "gy" opens PublicDetailActivity,
					// each with the slide's id. Any other type does nothing.
					if (typelist.get(position).equals("goods")) {
						Intent intent = new Intent(getActivity(), CourseShowActivity.class);
						intent.putExtra("id", idlist.get(position));
						startActivity(intent);
					} else if (typelist.get(position).equals("gy")) {
						Intent inten = new Intent(getActivity(), PublicDetailActivity.class);
						inten.putExtra("id", idlist.get(position));
						startActivity(inten);
					}
				}
			});
			container.addView(item_img);
			return item_img;
		}

	}

	/**
	 * Hot course rows using a view holder kept in the row's tag. Tapping a row opens
	 * CourseShowActivity with that course's id.
	 */
	private class MyListAdapter extends ZwyAdapter {

		private List<HotMode> hotlist;

		public MyListAdapter(Context context, List<HotMode> lists) {
			super(context, lists);
			this.hotlist = lists;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.mainfrag_list_item, null);
				holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.item_name.setText(hotlist.get(position).getName());
			holder.item_content.setText(hotlist.get(position).getBrief());
			loadImg(URLManager.getImg(hotlist.get(position).getImages()), holder.item_img);
			// A new listener is set on every bind, because a recycled convertView may now show a
			// different position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), CourseShowActivity.class);
					intent.putExtra("id", hotlist.get(position).getId());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class Holder {
			private ImageView item_img;
			private TextView item_name;
			private TextView item_content;
		}
	}

	/**
	 * Category cells showing title and icon; the click target depends on the cell's position.
	 */
	private class MyGridAdapter extends ZwyAdapter {

		private List<MainMode> mainlist;

		public MyGridAdapter(Context context, List<MainMode> lists) {
			super(context, lists);
			this.mainlist = lists;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.mainfrag_grid_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.mainfrag_grid_item_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.mainfrag_grid_item_icon);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.name.setText(mainlist.get(position).getTitle());
			loadImg(URLManager.getImg(mainlist.get(position).getImg()), holder.icon);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The last cell always opens ActiveMasterActivity, whatever its data. Every
					// other cell opens CourseActivity with its title and id and the city chosen at
					// tap time.
					if (position == mainlist.size() - 1) {
						Intent intent = new Intent(getActivity(), ActiveMasterActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), CourseActivity.class);
						intent.putExtra("title", mainlist.get(position).getTitle());
						intent.putExtra("id", mainlist.get(position).getId());
						intent.putExtra("cityid", cityid);
						intent.putExtra("cityname", cityname);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class Holder {
			public ImageView icon;
			public TextView name;
		}
	}

	/**
	 * Popup rows showing only each city's name, in citylist order, so row positions match the
	 * click handler in initPopView.
	 */
	public class MyPopAdapter extends ZwyAdapter {

		private List<CityMode> list;

		public MyPopAdapter(Context context, List<CityMode> lists) {
			super(context, lists);
			this.list = lists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.pop_citylistview_item, null);
				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.item_name.setText(list.get(position).getName());
			return convertView;
		}

		class Holder {
			public TextView item_name;
		}
	}
}
