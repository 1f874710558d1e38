/*
 * Shows a paged list of reviews for the item whose id arrives as the "id" extra, in a list that
 * can be pulled from both ends. Pulling down sets page p back to 1, and pulling up raises it by
 * one. Both then call initData, which sends a GET request for that page and parses the JSON array
 * of CommentMessageMode rows. It then calls initAdapter, which creates the adapter on the first
 * result and afterwards passes each page to updata or adddata. onResume also reloads from page 1.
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
import com.dralalix.course.mode.CommentMessageMode;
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
 * 更多评价
 */
public class CommentContentActivity extends ZwyActivity {

	private PullToRefreshListView listview;
	private List<CommentMessageMode> list;
	private MyAdapter adapter;
	private String id;
	/**
	 * Page number sent as the "p" query parameter. A pull-up raises it before its request is sent,
	 * so the request asks for the next page.
	 */
	private int p = 1;

	@Override
	public void setContentView() {
		setContentView(R.layout.commentcontent);
	}

	@Override
	public void initView() {
		setTitle("全部评价");
		goback(true);
		id = getIntent().getStringExtra("id");
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				p = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				p++;
				initData();
			}
		});
	}

	private void initData() {
		// The list is replaced before the request is sent. On success it is replaced again by the
		// parsed page, so it holds only the most recent page.
		list = new ArrayList<CommentMessageMode>();
		mythread.execute(new ZwyRequestNet(this, false) {

			@Override
			public void run() {
				ZwyRequestParams requestParams = new ZwyRequestParams();
				requestParams.addQueryStringParameter("act", "shoppj");
				// The review list is keyed by the item id read from the intent in initView.
				requestParams.addQueryStringParameter("parent_id", id);
				requestParams.addQueryStringParameter("p", p + "");
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("message"),
						requestParams, false);
			}

			@Override
			public void getSuccessResult(JSONArray getJsonArray,
					JSONObject getJsonObject, String getMessage) {
				list = ZwyParseJsonUtil.parseJson(CommentMessageMode.class,
						getJsonArray);
				initAdapter();
			}
		});
	}

	private void initAdapter() {
		// The first result builds the adapter around that page's list. Later results go through
		// updata when p is 1 and through adddata for higher pages, then notify the list.
		if (adapter == null) {
			adapter = new MyAdapter(CommentContentActivity.this, list);
			listview.setAdapter(adapter);
		} else {
			if (p == 1) {
				adapter.updata(list);
			} else {
				adapter.adddata(list);
			}
			adapter.notifyDataSetChanged();
		}
		// A load started from onResume is not a pull gesture, so the refresh indicator is ended
		// only when one is running.
		if (listview.isRefreshing()) {
			listview.onRefreshComplete();
		}
	}

	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so the initial load happens here, from page 1.
		p = 1;
		initData();
	}

	/**
	 * Binds one review per row: rating, round avatar, nickname and text. It keeps its own
	 * reference to the list it was built with.
	 */
	public class MyAdapter extends ZwyAdapter {

		private List<CommentMessageMode> list;

		public MyAdapter(Context context, List<CommentMessageMode> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			Holder holder;
			// A row view is inflated only when no recycled view is supplied, and its child views
			// are cached in a Holder stored as the tag.
			if (view == null) {
				holder = new Holder();
				view = inflater.inflate(R.layout.commentcontent_item, null);
				holder.item_img = (ImageView) view.findViewById(R.id.item_img);
				holder.item_name = (TextView) view.findViewById(R.id.item_name);
				holder.item_content = (TextView) view
						.findViewById(R.id.item_content);
				holder.item_ratingbar = (RatingBar) view
						.findViewById(R.id.item_ratingbar);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.item_ratingbar.setVisibility(View.VISIBLE);
			// The mark must be numeric text: "4.5" shows four and a half stars, and text that does
			// not parse throws NumberFormatException.
			holder.item_ratingbar.setRating(Float.parseFloat(list
					.get(position).getMark()));
			loadCicleImg(URLManager.getImg(list.get(position).getAvatar()), holder.item_img);
			holder.item_name.setText(list.get(position).getUser_nicename());
			holder.item_content.setText(list.get(position).getContent());
			return view;
		}

		class Holder {
			public ImageView item_img;
			public TextView item_name;
			public TextView item_content;
			public RatingBar item_ratingbar;
		}
	}

}
