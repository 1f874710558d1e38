/*
 * Lists courses that match the text typed into a search box. initView turns off pull-to-refresh
 * and makes a first request with an empty search term. Every text change then requests the "goods"
 * URL again with the current text and the stored latitude and longitude. Each response replaces
 * the list and either creates the adapter or passes it the new list. Tapping a row opens
 * CourseShowActivity with that course's id.
 */
package com.dralalix.course.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.mode.CourseMode;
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

public class SearchActivity extends ZwyActivity {
	private LinearLayout goback;
	private PullToRefreshListView listview;
	private MyAdapter adapter;
	private List<CourseMode> list;
	private EditText search_etcontent;

	@Override
	public void setContentView() {
		setContentView(R.layout.searchcourse);
	}

	@Override
	public void initView() {
		goback = (LinearLayout) findViewById(R.id.goback);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		search_etcontent = (EditText) findViewById(R.id.search_etcontent);
		// With pull-to-refresh disabled, the list changes only through search requests.
		listview.setMode(PullToRefreshBase.Mode.DISABLED);

		search_etcontent.addTextChangedListener(watcher);

		goback.setOnClickListener(Goback);
		// The empty term loads the first results. The true flag is passed only on this first call,
		// and typing passes false.
		initData("", true);
	}

	/**
	 * The list field is reset to empty before each request, and the success callback replaces it
	 * with the parsed array.
	 */
	private void initData(final String searchcontent, boolean fisrt) {
		list = new ArrayList<CourseMode>();
		mythread.execute(new ZwyRequestNet(SearchActivity.this, fisrt) {

			@Override
			public void getSuccessResult(JSONArray jsonArray, JSONObject jsonObject, String result) {
				list = ZwyParseJsonUtil.parseJson(CourseMode.class, jsonArray);
				initAdapter();
			}

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("search", searchcontent);
				// Appending "" turns the numeric coordinate into the string the parameter needs.
				params.addQueryStringParameter("lat", ConstansUtil.LATITUDE+"");
				params.addQueryStringParameter("lng", ConstansUtil.LONTITUDE+"");
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("goods"), params, false);
			}
		});
	}

	/**
	 * The first response creates and attaches the adapter. Later responses hand the new list to
	 * the existing adapter through updata.
	 */
	private void initAdapter() {
		if (adapter == null) {
			adapter = new MyAdapter(SearchActivity.this, list);
			listview.setAdapter(adapter);
		} else {
			adapter.updata(list);
			adapter.notifyDataSetChanged();
		}
	}

	public class MyAdapter extends ZwyAdapter {
		/**
		 * getView reads its rows from this field, which is set in the constructor.
		 */
		private List<CourseMode> list;

		public MyAdapter(Context context, List<CourseMode> list) {
			super(context, list);
			this.list = list;
		}

		class Holder {
			public ImageView course_item_img;
			public TextView course_item_name, course_item_brief, course_item_addr;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Inflating and tagging happen only when no recycled view is given. A reused row takes
			// its Holder from the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.course_item, null);
				holder.course_item_img = (ImageView) convertView.findViewById(R.id.course_item_img);
				holder.course_item_name = (TextView) convertView.findViewById(R.id.course_item_name);
				holder.course_item_brief = (TextView) convertView.findViewById(R.id.course_item_brief);
				holder.course_item_addr = (TextView) convertView.findViewById(R.id.course_item_addr);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			loadImg(URLManager.getImg(list.get(position).getImages()), holder.course_item_img);
			holder.course_item_name.setText(list.get(position).getName());
			holder.course_item_brief.setText(list.get(position).getBrief());
			// For example, a distance of "3.5" is shown as "距离3.5公里".
			holder.course_item_addr.setText("距离" + list.get(position).getDistance() + "公里");
			// The listener is set again on every bind, so a recycled row opens the course at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchActivity.this, CourseShowActivity.class);
					intent.putExtra("id", list.get(position).getId());
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	public View.OnClickListener Goback = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Fires on every change, deletions included, so clearing the box sends an empty search
			// again.
			initData(s.toString(), false);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
