/*
 * Lists the user's comments from the "my_message" endpoint for ConstansUtil.UID, one row each with
 * image, avatar, title, time range, text and rating. initData runs on every onResume and on each
 * pull-to-refresh. Its success handler passes the parsed list to initAdapter. That method creates
 * the adapter once, updates it on later loads, and ends the refresh animation if one is running.
 */
package com.dralalix.course.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.mode.MyCommentMode;
import com.dralalix.course.util.ConstansUtil;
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

public class MyCommentActivity extends ZwyActivity {
	private PullToRefreshListView mycomment_listview;
	private MyAdapter adapter;
	private List<MyCommentMode> list;
	@Override
	public void setContentView() {
		setContentView(R.layout.mycomment);
	}

	@Override
	public void initView() {
		setTitle("我的评价");
		goback(true);
		mycomment_listview = (PullToRefreshListView) findViewById(R.id.mycomment_listview);
		// Pulling the list down refetches the comments through initData.
		mycomment_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// list is reset to an empty, non-null list until the response replaces it.
		list = new ArrayList<MyCommentMode>();

		mythread.execute(new ZwyRequestNet(MyCommentActivity.this, true) {

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("uid", ConstansUtil.UID);

				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("my_message"),
						params, false);
			}

			@Override
			public void getSuccessResult(JSONArray jsobjs,
					JSONObject jsobj, String msg) {
				list = ZwyParseJsonUtil.parseJson(MyCommentMode.class, jsobjs);
				// initAdapter runs even for an empty result, so a pull-to-refresh always gets
				// ended and the rows are replaced.
				initAdapter();
			}
		});

	}

	private void initAdapter() {
		if (adapter == null) {
			adapter = new MyAdapter(MyCommentActivity.this, list);
			mycomment_listview.setAdapter(adapter);
		} else {
			adapter.updata(list);
			adapter.notifyDataSetChanged();
		}
		// Only a pull gesture leaves the view refreshing. Loads from onResume skip the completion
		// call.
		if (mycomment_listview.isRefreshing()) {
			mycomment_listview.onRefreshComplete();
		}
	}
	
	public class MyAdapter extends ZwyAdapter {

		private List<MyCommentMode> list;
		public MyAdapter(Context context, List<MyCommentMode> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView==null) {
				holder = new Holder();
				// Views are looked up once per inflated row and cached in a Holder tag for
				// recycled rows.
				convertView = inflater.inflate(R.layout.mycomment_item, null);
				holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.item_head = (ImageView) convertView.findViewById(R.id.item_head);
				holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
				holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				holder.item_content = (TextView) convertView.findViewById(R.id.item_content);
				holder.item_ratingbar = (RatingBar) convertView.findViewById(R.id.item_ratingbar);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			
			loadImg(URLManager.getImg(list.get(position).getImages()), holder.item_img);
			// The avatar goes through loadCicleImg, while the course image uses loadImg.
			loadCicleImg(URLManager.getImg(list.get(position).getAvatar()), holder.item_head);
			holder.item_content.setText(list.get(position).getContent());
			holder.item_name.setText(list.get(position).getUser_nicename());
			holder.item_title.setText(list.get(position).getName());
			String[] times = list.get(position).init();
			// When init() returns null, the time text is cleared. Otherwise its first two
			// entries are shown as start and end.
			if (times != null) {
				holder.item_time.setText("活动时间:"+times[0]+ "-" +times[1]);
			} else {
				holder.item_time.setText("");
			}
			// mark is a numeric string parsed to the star count, so "4.5" shows four and a half
			// stars.
			holder.item_ratingbar.setRating(Float.parseFloat(list.get(position).getMark()));
			return convertView;
		}
		
		class Holder {
			public ImageView item_img;
			public ImageView item_head;
			public TextView item_title;
			public TextView item_time;
			public TextView item_name;
			public TextView item_content;
			public RatingBar item_ratingbar;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The comments are refetched each time the screen returns to the front.
		initData();
	}
}
