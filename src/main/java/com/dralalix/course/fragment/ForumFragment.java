/*
 * Shows a paged list of forum posts with pull-to-refresh, a search box, a like button and a grid
 * of image thumbnails for each post. A load starts in initData, which sends a GET with the user
 * id, the search text and the page number p. The success callback passes the JSON array to
 * initList, which parses it into ForumMode objects and hands them to initAdapter. The fields p and
 * search are shared by every trigger: pull-down, search edits, resume and a finished like each
 * reset p to 1, and pull-up increments it. initAdapter uses listview, which is assigned only in
 * initView, so initView must run before a response is bound.
 */
package com.dralalix.course.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.dralalix.course.LoginRegistManager;
import com.dralalix.course.R;
import com.dralalix.course.activity.CommentActivity;
import com.dralalix.course.activity.ForumdetailActivity;
import com.dralalix.course.activity.ReleaseActivity;
import com.dralalix.course.mode.ForumMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyAdapter;
import com.galnelix.base.ZwyFragment;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.pic.PicNewActivity;
import com.galnelix.pulltorefresh.library.PullToRefreshBase;
import com.galnelix.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.galnelix.pulltorefresh.library.PullToRefreshListView;
import com.galnelix.util.ZwyDateUtil;
import com.galnelix.util.ZwyDisplayUtil;
import com.galnelix.util.ZwyParseJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumFragment extends ZwyFragment {
	private static final long serialVersionUID = 7983316431811344717L;
	private PullToRefreshListView listview;
	private TextView forumfrag_release;
	private EditText forumfrag_search;
	/**
	 * Holds the most recently parsed page. The first adapter keeps this same list object as its
	 * own rows; later pages are parsed into new lists and copied into the adapter.
	 */
	private List<ForumMode> list;
	private MyAdapter adapter;
	/**
	 * Sent to the server only when non-empty; it is updated on every edit of the search box.
	 */
	private String search = "";
	/**
	 * Page number sent as "p": 1 means the list is replaced, and any higher value means the page
	 * is appended.
	 */
	private int p = 1;
	/**
	 * Display width in pixels, set in initView; both adapters size the grid and thumbnails from
	 * it.
	 */
	private int ScreenWidth;;
	private boolean isPrepared = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.forumfrag, null);
		isPrepared = true;
		// Passes true as the visibility hint once the layout exists; isPrepared only guards
		// lazyLoad.
		setUserVisibleHint(isPrepared);
		return view;
	}

	@Override
	protected void lazyLoad() {
		LogUtils.e(isPrepared + "============" + isVisible);
		// Both flags must be true, so views are looked up only after onCreateView has inflated the
		// layout into view.
		if (isPrepared && isVisible) {
			initView();
		}
	}

	@Override
	public void initView() {
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		ScreenWidth = metric.widthPixels;
		listview = (PullToRefreshListView) view.findViewById(R.id.listview);
		forumfrag_release = (TextView) view.findViewById(R.id.forumfrag_release);
		forumfrag_search=(EditText) view.findViewById(R.id.forumfrag_search);
		forumfrag_search.addTextChangedListener(watcher);
		forumfrag_release.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-in users go straight to ReleaseActivity; everyone else is sent to
				// LoginRegistManager instead.
				if (ConstansUtil.islogin) {
					Intent intent = new Intent(getActivity(),
							ReleaseActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							LoginRegistManager.class);
					startActivity(intent);
				}
			}
		});
		// BOTH enables pull-down, which reloads page 1, and pull-up, which requests the next page.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				p = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				p = p + 1;
				initData();
			}
		});

		listview.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides the soft keyboard if an input method is active,
				// so the search keyboard does not stay over the list.
				InputMethodManager m = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen = m.isActive();
				if (isOpen) {
					m.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void initData() {
		mythread.execute(new ZwyRequestNet(getActivity(), false, false) {
			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				// uid is added only when a user id is known, and search only when text was
				// entered; p is always sent.
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
				if(!search.equals("")){
					params.addQueryStringParameter("search", search);
				}
				params.addQueryStringParameter("p", p + "");
				ZwyHTTPRequest(HttpMethod.GET, URLManager.getURL("forum"),
						params, false);
			}

			@Override
			@SuppressWarnings("unchecked")
			public void getSuccessResult(JSONArray result, JSONObject result2,
					String msg) {
				// Whether the page replaces or extends the list is decided later in initAdapter
				// from p, as it stands when the response arrives.
				initList(result);

			}
		});
	}

	private void initList(JSONArray response) {
		// The empty list is replaced at once by the parse result.
		list = new ArrayList<ForumMode>();
		list = ZwyParseJsonUtil.parseJson(ForumMode.class,
				response);
		initAdapter();
	}

	private void initAdapter() {
		// The first response creates the adapter over this list. After that, page 1 replaces the
		// adapter's rows and any other page appends to them.
		if (adapter == null) {
			adapter = new MyAdapter(getActivity(), list);
			listview.setAdapter(adapter);
		} else {
			if (p == 1) {
				adapter.updateMydata(list);
			} else {
				adapter.addMydata(list);
			}
		}
		adapter.notifyDataSetChanged();
		// The refresh indicator is ended only if a pull gesture started it; loads from resume,
		// search or like do not show it.
		if (listview.isRefreshing()) {
			listview.onRefreshComplete();
		}

	}

	/**
	 * Sends the like request for the row at position, changes that row's like icon on success,
	 * then reloads page 1.
	 */
	private void Zan(final int position, final ImageView imageView) {
		mythread.execute(new ZwyRequestNet(getActivity(), false, false) {
			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				// The post id is read from the adapter's rows at the moment the request runs.
				params.addQueryStringParameter("id", adapter.list.get(position).getId());
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
				ZwyHTTPRequest(HttpMethod.GET, URLManager.getURL("forum_pra"),
						params, false);
			}

			@Override
			public void getSuccessResult(JSONArray result, JSONObject result2,
					String msg) {
				// The flag still holds the state from before the request, so the icon set here is
				// the opposite of the one getView shows for the same flag (true gives zan_1 here,
				// zan_2 there).
				if (adapter.list.get(position).isIs_pra()) {
					imageView.setBackgroundResource(R.drawable.zan_1);
				} else {
					imageView.setBackgroundResource(R.drawable.zan_2);
				}
				// The reload starts again from page 1 and replaces the list.
				p = 1;
				initData();
			}
		});
	}

	/**
	 * 适配器
	 * **/
	public class MyAdapter extends ZwyAdapter {
		/**
		 * Rows shown by this adapter; piclist holds, for each row, its image URL list at the same
		 * index.
		 */
		private List<ForumMode> list;
		private List<List<String>> piclist;

		public MyAdapter(Context context, List<ForumMode> list) {
			super(context, list);
			this.list = list;
			piclist = new ArrayList<List<String>>();
			for (int i = 0; i < list.size(); i++) {
				// Each item's init() runs before its imglist() is read, the same order addMydata
				// and updateMydata keep.
				list.get(i).init();
				List<String> itemlist = new ArrayList<String>();
				itemlist = list.get(i).imglist();
				piclist.add(itemlist);
			}
		}

		@SuppressWarnings("unchecked")
		public void addMydata(List list) {
			if (list == null) {
				list = new ArrayList();
			}
			this.list.addAll(list);
			piclist = new ArrayList<List<String>>();
			for (int i = 0; i < this.list.size(); i++) {
				this.list.get(i).init();
				List<String> itemlist = new ArrayList<String>();
				itemlist = this.list.get(i).imglist();
				piclist.add(itemlist);
			}
			notifyDataSetChanged();
		}

		@SuppressWarnings("unchecked")
		public void updateMydata(List list) {
			if (list == null) {
				list = new ArrayList();
			}
			this.list.clear();
			this.list.addAll(list);
			piclist = new ArrayList<List<String>>();
			for (int i = 0; i < this.list.size(); i++) {
				this.list.get(i).init();
				List<String> itemlist = new ArrayList<String>();
				itemlist = this.list.get(i).imglist();
				piclist.add(itemlist);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			Holder holder1;
			if (convertView == null) {
				holder1 = new Holder();
				convertView = inflater.inflate(R.layout.forumfrag_item, null);
				holder1.item_gridview = (GridView) convertView
						.findViewById(R.id.forumfrag_item_gridview);
				holder1.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder1.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				holder1.item_title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder1.item_brief = (TextView) convertView
						.findViewById(R.id.item_brief);
				holder1.item_time = (TextView) convertView
						.findViewById(R.id.item_time);
				holder1.item_zanlayout = (LinearLayout) convertView
						.findViewById(R.id.item_zanlayout);
				holder1.item_commentlayout = (LinearLayout) convertView
						.findViewById(R.id.item_commentlayout);
				holder1.item_zan = (ImageView) convertView
						.findViewById(R.id.item_zan);
				holder1.item_zannum = (TextView) convertView
						.findViewById(R.id.item_zannum);
				holder1.item_commentnum = (TextView) convertView
						.findViewById(R.id.item_commentnum);
				holder1.item_distance = (TextView) convertView
						.findViewById(R.id.item_distance);
				holder1.item_addr = (TextView) convertView
						.findViewById(R.id.item_addr);
				holder1.item_brieflayout = (LinearLayout) convertView.findViewById(R.id.item_brieflayout);
				holder1.item_content=(TextView) convertView.findViewById(R.id.item_content);
				convertView.setTag(holder1);
			} else {
				holder1 = (Holder) convertView.getTag();
			}
			// Screen density, used to turn the 5dp grid spacing into pixels.
			float density = context.getResources().getDisplayMetrics().density;
			LayoutParams mLayoutParams = null;

			int height = 0;
			int width = 0;
			// The column count and grid height depend on the image count. For a 1080 px screen: 1
			// image gives 1 column, 540 high; 2 gives 2 columns, 540; 3 gives 3 columns, 360; 4
			// gives 2 columns, 1080; 5–6 give 3 columns, 720; 7–9 give 3 columns, 1080.
			if (piclist.get(position) != null) {
				// recycled rows may have hidden the grid before
				holder1.item_gridview.setVisibility(View.VISIBLE);
				if (piclist.get(position).size() == 1) {
					holder1.item_gridview.setNumColumns(1);
					width = ScreenWidth;
					height = ScreenWidth / 4 * 2;
				} else if (piclist.get(position).size() == 2) {
					holder1.item_gridview.setNumColumns(2);
					width = ScreenWidth;
					height = ScreenWidth / 2;
				} else if (piclist.get(position).size() == 3) {
					holder1.item_gridview.setNumColumns(3);
					width = ScreenWidth;
					height = ScreenWidth / 3;
				} else if (piclist.get(position).size() == 4) {
					holder1.item_gridview.setNumColumns(2);
					width = ScreenWidth;
					height = ScreenWidth;
				} else if (piclist.get(position).size() == 5
						|| piclist.get(position).size() == 6) {
					holder1.item_gridview.setNumColumns(3);
					width = ScreenWidth;
					height = ScreenWidth / 3 * 2;
				} else if (piclist.get(position).size() == 7
						|| piclist.get(position).size() == 8
						|| piclist.get(position).size() == 9) {
					holder1.item_gridview.setNumColumns(3);
					width = ScreenWidth;
					height = ScreenWidth;
				} else {
					// A count of 0 or more than 9 hides the grid and leaves width and height at 0.
					holder1.item_gridview.setVisibility(View.GONE);
				}
			}
			// When piclist holds null for this row, width and height stay 0 and the grid's
			// visibility is not touched.
			mLayoutParams = new LayoutParams(width, height);
			holder1.item_gridview.setLayoutParams(mLayoutParams);
			holder1.item_gridview.setHorizontalSpacing(ZwyDisplayUtil.dip2px(
					5, density));
			holder1.item_gridview.setVerticalSpacing(ZwyDisplayUtil.dip2px(5,
					density));
			// A new grid adapter is built on every bind, since a recycled row may have shown
			// another post's images.
			holder1.item_gridview.setAdapter(new MyGridAdapter(getActivity(),
					piclist.get(position)));

			loadCicleImg(URLManager.getImg(list.get(position).getAvatar()),
					holder1.item_img);
			// A liked post shows zan_2 and an unliked one zan_1.
			if (list.get(position).isIs_pra()) {
				holder1.item_zan.setBackgroundResource(R.drawable.zan_2);
			} else {
				holder1.item_zan.setBackgroundResource(R.drawable.zan_1);
			}
			// An is_jh value of "1" turns the title theme red; the size is 16 in both branches, so
			// a recycled row always gets it reset.
			if (list.get(position).getIs_jh().equals("1")) {
				holder1.item_title.setTextColor(getResources().getColor(
						R.color.theme_red));
				holder1.item_title.setTextSize(16);
			} else {
				holder1.item_title.setTextColor(getResources().getColor(
						R.color.black));
				holder1.item_title.setTextSize(16);
			}
			holder1.item_name.setText(list.get(position).getUser_nicename());
			// Type "0" hides the brief block and the address; any other type shows getTimes() in
			// the brief field together with the address.
			if(list.get(position).getType().equals("0")){
				holder1.item_brieflayout.setVisibility(View.GONE);
				holder1.item_addr.setVisibility(View.GONE);
			}else{
				holder1.item_brieflayout.setVisibility(View.VISIBLE);
				holder1.item_addr.setVisibility(View.VISIBLE);
				holder1.item_brief.setText(list.get(position).getTimes());
				holder1.item_addr.setText(list.get(position).getAddr());
			}
			holder1.item_commentnum.setText(list.get(position).getMes_num());
			// The distance text is always cleared on every bind.
			holder1.item_distance.setText("");
			holder1.item_time.setText(ZwyDateUtil.ToString(list.get(position).getTime())+"");
			holder1.item_title.setText(list.get(position).getTitle());
			holder1.item_zannum.setText(list.get(position).getPraise());
			holder1.item_content.setText(list.get(position).getContent());
			// A final copy, so the click listener can reach this row's like icon.
			final Holder holder = holder1;
			holder.item_zanlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The like runs only when ConstansUtil.isLogin passes; position and the icon
					// are captured for the callback.
					if (ConstansUtil.isLogin(getActivity())) {
						Zan(position, holder.item_zan);
					}
				}
			});
			holder1.item_commentlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							CommentActivity.class);
					// The comment screen is told which post this is and that it belongs to the
					// forum.
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("type", "forum");
					startActivity(intent);
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ForumdetailActivity.class);
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("title", list.get(position).getTitle());
					startActivity(intent);
				}
			});

			return convertView;
		}

		/**
		 * Caches the row's view lookups; it is stored as the convertView tag so recycled rows skip
		 * findViewById.
		 */
		class Holder {
			public GridView item_gridview;
			public ImageView item_img;
			public TextView item_name;
			public TextView item_title;
			public TextView item_brief;
			public TextView item_time;
			public LinearLayout item_zanlayout;
			public LinearLayout item_commentlayout;
			public ImageView item_zan;
			public TextView item_zannum;
			public TextView item_commentnum;
			public TextView item_distance;
			public TextView item_addr;
			public TextView item_content;
			private LinearLayout item_brieflayout;
		}
	}

	/*** GridView适配器 **/
	public class MyGridAdapter extends ZwyAdapter {
		/**
		 * Image URLs of one post; each entry becomes one square thumbnail.
		 */
		private List<String> list;

		public MyGridAdapter(Context context, List<String> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			float density = context.getResources().getDisplayMetrics().density;
			// 10dp in pixels, taken off the full width for a single image.
			int distance = ZwyDisplayUtil.dip2px(10, density);
			// A new ImageView is built on every call; convertView is not reused.
			ImageView iv = new ImageView(getActivity());
			// One image is ScreenWidth minus 10dp wide and half the width high. Two or four images
			// are squares of (ScreenWidth − 25dp)/2, and any other count gives squares of
			// (ScreenWidth − 30dp)/3. For example, at 1080 px, if 25dp converts to 75 px, the side
			// is (1080 − 75)/2 = 502.
			if (list.size() == 1) {
				iv.setLayoutParams(new GridView.LayoutParams(ScreenWidth
						- distance, ScreenWidth / 4 * 2));
			} else if (list.size() == 2 || list.size() == 4) {
				iv.setLayoutParams(new GridView.LayoutParams((ScreenWidth - ZwyDisplayUtil
						.dip2px(25, density)) / 2,
						(ScreenWidth - ZwyDisplayUtil.dip2px(25, density)) / 2));
			} else {
				iv.setLayoutParams(new GridView.LayoutParams((ScreenWidth - ZwyDisplayUtil
						.dip2px(30, density)) / 3,
						(ScreenWidth - ZwyDisplayUtil.dip2px(30, density)) / 3));
			}
			iv.setScaleType(ScaleType.CENTER_CROP);
			loadImg(URLManager.getImg(list.get(position)), iv);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							PicNewActivity.class);
					Bundle bundle = new Bundle();
					// The cast requires the list to be an ArrayList at runtime; any other List
					// type throws ClassCastException on tap.
					bundle.putStringArrayList("piclist",
							(ArrayList<String>) list);
					bundle.putInt("position", position);
					// The viewer gets all of this post's URLs, the tapped index and the server
					// base address.
					bundle.putString("mainurl", URLManager.mainIp);
					intent.putExtras(bundle);
					startActivity(intent);
					getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
			return iv;
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads page 1 with the current search.
		p = 1;
		initData();
	}
	
	
	/**
	 * Every edit of the search box stores the whole text, resets to page 1 and sends a new
	 * request, so one request goes out per keystroke.
	 */
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			search=s.toString();
			p = 1;
			initData();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
}
