/*
 * Shows a pull-to-refresh list of courses from the "goods" endpoint, which the user can filter by
 * area, category and sort order through three popup lists. initView reads the category id and city
 * from the starting intent and inflates the popup views. It then starts the requests for courses,
 * areas and categories, and each success callback parses a JSON array and feeds the matching
 * adapter. The fields cid, cityid, area, sort and p are shared query state: a popup row click
 * rewrites one of them, resets p to 1 and calls initData again. Pulling down reloads page one;
 * pulling up requests the next page.
 */
package com.dralalix.course.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.mode.CityMode;
import com.dralalix.course.mode.CourseMode;
import com.dralalix.course.mode.KindMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.PopOnDrawUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.ZwyAdapter;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.pulltorefresh.library.PullToRefreshBase;
import com.galnelix.pulltorefresh.library.PullToRefreshListView;
import com.galnelix.util.ZwyParseJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类课程
 */
public class CourseActivity extends ZwyActivity {

	/**
	 * The address, kind and sort views act as tabs for the three popups; OnClick marks the tapped
	 * one selected and clears the other two.
	 */
	private TextView course_address, course_kind, course_sort, course_buycar,
			course_search;


	@Override
	public void setContentView() {
		setContentView(R.layout.course);

	}

	private PullToRefreshListView course_listview;
	private List<CourseMode> list;
	/**
	 * initView overwrites cid, cityid and cityname with intent extras, so these starting values
	 * matter only before that. An empty area means no area filter, because initData sends area
	 * only when it is non-empty.
	 */
	private String cid = "", cityid = "2", cityname = "北京市", area = "";
	private MyAdapter adapter;
	/**
	 * Sort key sent with every course request; the sort popup sets it to distance, price, price2
	 * or out_time.
	 */
	private String sort = "distance";
	/**
	 * Page number, starting at 1; every filter change resets it to 1 so the list restarts from the
	 * first page.
	 */
	private int p = 1;

	@Override
	public void initView() {
		//标题
		setTitle(getIntent().getStringExtra("title"));
		//列表id
		cid = getIntent().getStringExtra("id");
		//城市id
		cityid = getIntent().getStringExtra("cityid");
		//城市名字
		cityname = getIntent().getStringExtra("cityname");
		//可退出
		goback(true);
		//直接下拉
		drawUtil = new PopOnDrawUtil();

		// The popup views are inflated before the list setups further down because initSortList
		// binds its adapter to pop_sort_listview straight away. The city and kind request
		// callbacks also bind to list views that must already exist.
		course_listview = (PullToRefreshListView) findViewById(R.id.course_listview);
		course_address = (TextView) findViewById(R.id.course_address);
		course_kind = (TextView) findViewById(R.id.course_kind);
		course_sort = (TextView) findViewById(R.id.course_sort);
		course_buycar = (TextView) findViewById(R.id.course_buycar);
		course_search = (TextView) findViewById(R.id.course_search);
		//设置显示的名字
		course_address.setText(cityname);
		
		//加载数据
		initData();
		//加载城市列表
		initCityPopView();
		//加载排序按钮
		initSortPopView();
		//加载分类列表
		initKindPopView();
		//请求城市列表
		initAddress();
		//排序
		initSortList();
		//分类
		initKindList();
		
		course_address.setOnClickListener(OnClick);
		course_kind.setOnClickListener(OnClick);
		course_sort.setOnClickListener(OnClick);
		//点击搜索进入搜索界面
		course_search.setOnClickListener(OnClick);
		//点击购物车后进入购物车界面
		course_buycar.setOnClickListener(new Buycar());
		//刷新加载更多
		course_listview.setMode(PullToRefreshBase.Mode.BOTH);
		// Mode BOTH enables both gestures: pull down reloads and pull up pages forward, and both
		// go through initData and initAdapter.
		course_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Restarting at page one makes initAdapter replace the shown rows instead
						// of appending.
						p = 1;
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// After pages 1 and 2 have loaded, p becomes 3, and initAdapter hands that
						// page to adddata.
						p++;
						initData();
					}
				});
	}

	private List<KindMode> kindlist;

	/**
	 * Requests the categories under the current cid, sent as pid; the parsed array replaces
	 * kindlist and is bound by initPopKindAdapter.
	 */
	private void initKindList() {
		kindlist = new ArrayList<KindMode>();
		mythread.execute(new ZwyRequestNet(this, false) {

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("pid", cid);
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("get_class"),
						params, false);
			}

			@Override
			public void getSuccessResult(JSONArray arr, JSONObject jsonobj,
					String result) {
				kindlist = ZwyParseJsonUtil.parseJson(KindMode.class, arr);
				initPopKindAdapter();
			}
		});

	}

	private List<String> sortlist;

	/**
	 * The positions 0, 1 and 2 of these labels are what the sort popup's click handler switches
	 * on, so reordering them changes which sort key each row sends.
	 */
	private void initSortList() {
		sortlist = new ArrayList<String>();
		sortlist.add("智能排序");
		sortlist.add("价格排序");
		sortlist.add("时间排序");
		initSortAdapter();
	}

	private List<CityMode> citylist;

	/**
	 * Requests the areas of cityid; the parsed array replaces citylist and is bound by
	 * initPopCityAdapter.
	 */
	private void initAddress() {
		citylist = new ArrayList<CityMode>();
		mythread.execute(new ZwyRequestNet(this, false) {

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("city", cityid);
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("get_city"),
						params, false);
			}

			@Override
			public void getSuccessResult(JSONArray arr, JSONObject jsonobj,
					String result) {
				citylist = ZwyParseJsonUtil.parseJson(CityMode.class, arr);
				initPopCityAdapter();
			}
		});

	}

	private ListView pop_city_listview;

	private void initPopCityAdapter() {
		// With fewer than seven areas the popup list shrinks to its content, so 5 areas wrap; with
		// 7 or more it keeps the height set in its layout.
		if (citylist.size() < 7)
			pop_city_listview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The adapter is built on the first result only; later results go through updata followed
		// by notifyDataSetChanged.
		if (popcityadapter == null) {
			popcityadapter = new MyPopCityAdapter(this, citylist);
			pop_city_listview.setAdapter(popcityadapter);
		} else {
			popcityadapter.updata(citylist);
			popcityadapter.notifyDataSetChanged();
		}
	}

	private ListView pop_sort_listview;

	/**
	 * Runs synchronously from initSortList, so pop_sort_listview has to be assigned before this
	 * call.
	 */
	private void initSortAdapter() {
		if (popsortadapter == null) {
			popsortadapter = new MyPopSortAdapter(this, sortlist);
			pop_sort_listview.setAdapter(popsortadapter);
		} else {
			popsortadapter.updata(sortlist);
			popsortadapter.notifyDataSetChanged();
		}
	}

	private ListView pop_kind_listview;

	private void initPopKindAdapter() {
		// Same rule as for areas: under seven categories the popup list wraps its content.
		if (kindlist.size() < 7)
			pop_kind_listview.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		if (popkindadapter == null) {
			popkindadapter = new MyPopKindAdapter(this, kindlist);
			pop_kind_listview.setAdapter(popkindadapter);
		} else {
			popkindadapter.updata(kindlist);
			popkindadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the course query from the current cid, cityid, area, p and sort, plus the stored
	 * latitude and longitude. It parses the returned array into list and hands it to initAdapter.
	 */
	private void initData() {
		list = new ArrayList<CourseMode>();
		mythread.execute(new ZwyRequestNet(this, true) {

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("cid", cid);
				params.addQueryStringParameter("city", cityid);
				if (!area.equals("")) {
					params.addQueryStringParameter("area", area);
				}
				// The page goes out as text, so page 3 is sent as "3".
				params.addQueryStringParameter("p", p + "");
				params.addQueryStringParameter("sort", sort);
				params.addQueryStringParameter("lat", ConstansUtil.LATITUDE + "");
				params.addQueryStringParameter("lng", ConstansUtil.LONTITUDE + "");
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("goods"),
						params, false);
			}

			@Override
			public void getSuccessResult(JSONArray arr, JSONObject jsonobj,
					String result) {
				list = ZwyParseJsonUtil.parseJson(CourseMode.class, arr);
				initAdapter();
			}
		});

	}

	private void initAdapter() {
		// The first result creates the adapter. Later results replace the rows when p is 1 and go
		// to adddata for any later page.
		if (adapter == null) {
			adapter = new MyAdapter(this, list);
			course_listview.setAdapter(adapter);
		} else {
			if (p == 1)
				adapter.updata(list);
			else
				adapter.adddata(list);
			adapter.notifyDataSetChanged();
		}
		// The refresh spinner is ended only when a pull started this load; filter clicks call
		// initData directly without a pull.
		if (course_listview.isRefreshing())
			course_listview.onRefreshComplete();
	}

	private View cityview, sortview, kindview;
	private MyPopCityAdapter popcityadapter;
	private MyPopSortAdapter popsortadapter;
	private MyPopKindAdapter popkindadapter;

	private void initCityPopView() {

		cityview = LayoutInflater.from(this).inflate(
				R.layout.pop_city_listview, null);
		pop_city_listview = (ListView) cityview.findViewById(R.id.listview);
	}

	private void initSortPopView() {
		sortview = LayoutInflater.from(this).inflate(R.layout.pop_sort_listview,
				null);
		pop_sort_listview = (ListView) sortview.findViewById(R.id.listview);

	}

	/**
	 * This popup inflates the same layout as the sort popup, but as its own copy, so the kind and
	 * sort popups hold separate ListView instances.
	 */
	private void initKindPopView() {
		kindview = LayoutInflater.from(this).inflate(R.layout.pop_sort_listview,
				null);
		pop_kind_listview = (ListView) kindview.findViewById(R.id.listview);

	}

	/**
	 * 进入购物车
	 */
	public class Buycar implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The cart opens only when ConstansUtil.isLogin returns true; otherwise this handler
			// does nothing further.
			if (ConstansUtil.isLogin(CourseActivity.this)) {
				Intent intent = new Intent(CourseActivity.this,
						MyBuyCarActivity.class);
				startActivity(intent);
			}
		}
	}

	private PopOnDrawUtil drawUtil;
	public View.OnClickListener OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Search opens SearchActivity. Each filter tab selects itself, clears the other two
			// and shows its popup anchored to the tapped view.
			switch (v.getId()) {
			case R.id.course_search:
				Intent intent = new Intent(CourseActivity.this,
						SearchActivity.class);
				startActivity(intent);
				break;
			case R.id.course_address:
				course_address.setSelected(true);
				course_kind.setSelected(false);
				course_sort.setSelected(false);
				drawUtil.getPopupWindow(v, cityview);
				break;
			case R.id.course_kind:
				course_address.setSelected(false);
				course_kind.setSelected(true);
				course_sort.setSelected(false);
				drawUtil.getPopupWindow(v, kindview);
				break;
			case R.id.course_sort:
				course_address.setSelected(false);
				course_kind.setSelected(false);
				course_sort.setSelected(true);
				drawUtil.getPopupWindow(v, sortview);
				break;
			}
		}
	};

	/**
	 * 列表加载
	 *
	 */
	public class MyAdapter extends ZwyAdapter {
		/**
		 * Keeps the list given to the constructor; rows are read from this field, not from the
		 * activity's list.
		 */
		private List<CourseMode> list;

		public MyAdapter(Context context, List<CourseMode> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Row views are recycled: a new row is inflated and its holder stored as the tag, and
			// a reused row takes its holder back from the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater
						.inflate(R.layout.course_item, null);
				holder.course_item_img = (ImageView) convertView
						.findViewById(R.id.course_item_img);
				holder.course_item_name = (TextView) convertView
						.findViewById(R.id.course_item_name);
				holder.course_item_brief = (TextView) convertView
						.findViewById(R.id.course_item_brief);
				holder.course_item_addr = (TextView) convertView
						.findViewById(R.id.course_item_addr);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			loadImg(URLManager.getImg(list.get(position).getImages()),
					holder.course_item_img);
			holder.course_item_name.setText(list.get(position).getName());
			holder.course_item_brief.setText(list.get(position).getBrief());
			// Wraps the course's distance in a label, so a distance of 3.5 reads 距离3.5公里.
			holder.course_item_addr.setText("距离"
					+ list.get(position).getDistance() + "公里");
			// The click listener is set again on every bind so that it captures the row's current
			// position. It opens CourseShowActivity with that course's id.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(CourseActivity.this,
							CourseShowActivity.class);
					intent.putExtra("id", list.get(position).getId());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class Holder {
			public ImageView course_item_img;
			public TextView course_item_name;
			public TextView course_item_brief;
			public TextView course_item_addr;

		}
	}

	/**
	 * 列表加载
	 *
	 */
	public class MyPopCityAdapter extends ZwyAdapter {
		private List<CityMode> list;

		public MyPopCityAdapter(Context context, List<CityMode> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.pop_citylistview_item,
						null);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.item_name.setText(list.get(position).getName());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The label and area id are read from the activity's citylist, which this
					// adapter was built with.
					course_address
							.setText(citylist.get(position).getName());
					area = citylist.get(position).getId();
					// Picking the row whose id equals cityid clears area, so the request covers
					// the whole city: with cityid "2" and row id "2", no area parameter is sent.
					if (area.equals(cityid))
						area = "";
					p = 1;
					initData();
					drawUtil.dissmiss();
				}
			});
			return convertView;
		}

		class Holder {
			public TextView item_name;

		}
	}

	/**
	 * 列表加载
	 *
	 */
	public class MyPopSortAdapter extends ZwyAdapter {
		private List<String> list;

		public MyPopSortAdapter(Context context, List<String> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.pop_citylistview_item,
						null);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.item_name.setText(list.get(position));
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Row 0 maps to distance, row 1 to a price order and any other row to
					// out_time.
					if (position == 0) {
						sort = "distance";
						course_sort.setText("智能排序");
					} else if (position == 1) {
						// Repeated taps on the price row alternate: the first gives price (low to
						// high), the next gives price2 (high to low), and the one after returns to
						// price.
						if (sort.equals("price")) {
							sort = "price2";
							course_sort.setText("价格由高到低排序");
						} else {
							sort = "price";
							course_sort.setText("价格由低到高排序");
						}
					} else {
						sort = "out_time";
						course_sort.setText("时间排序");
					}
					// Any sort change restarts at page one, reloads, and closes the popup.
					p = 1;
					initData();
					drawUtil.dissmiss();
				}
			});
			return convertView;
		}

		class Holder {
			public TextView item_name;

		}
	}

	/**
	 * 列表加载
	 *
	 */
	public class MyPopKindAdapter extends ZwyAdapter {
		private List<KindMode> list;

		public MyPopKindAdapter(Context context, List<KindMode> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.pop_citylistview_item,
						null);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.item_name.setText(list.get(position).getTitle());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					course_kind.setText(list.get(position).getTitle());
					// Tapping a category replaces cid, so the reload and later pages query that
					// category.
					cid = list.get(position).getId();
					p = 1;
					initData();
					drawUtil.dissmiss();
				}
			});
			return convertView;
		}

		class Holder {
			public TextView item_name;

		}
	}
}
