/*
 * Lists the user's messages in a pull-to-refresh list and links to the system messages screen.
 * initData fetches my_news for ConstansUtil.UID and hands the parsed MessageMode list to
 * initAdapter, which creates the adapter on the first load and updates it afterwards. Loads run on
 * each onResume and on every pull in either direction, each replacing the whole list.
 */
package com.dralalix.course.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.mode.MessageMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.ZwyAdapter;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.pulltorefresh.library.PullToRefreshBase;
import com.galnelix.pulltorefresh.library.PullToRefreshListView;
import com.galnelix.util.ZwyDateUtil;
import com.galnelix.util.ZwyParseJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMessageActivity extends ZwyActivity {

	private PullToRefreshListView mymessage_listview;

	private List<MessageMode> list;
	private MyAdapter adapter;
	
	private RelativeLayout mymessage_system;
	private ImageView mymessage_isrecieve;

	@Override
	public void setContentView() {
		setContentView(R.layout.mymessage);
	}

	@Override
	public void initView() {

		setTitle("我的消息");
		goback(true);
		mymessage_listview = (PullToRefreshListView) findViewById(R.id.mymessage_listview);
		// Mode BOTH makes pulls from the top and the bottom fire the same listener; both reload
		// the whole list, since no page parameter is sent.
		mymessage_listview.setMode(PullToRefreshBase.Mode.BOTH);
		
		mymessage_system = (RelativeLayout) findViewById(R.id.mymessage_system);
		mymessage_isrecieve = (ImageView) findViewById(R.id.mymessage_isrecieve);
		
		// The unread marker shows only while the shared flag is set; opening system messages
		// clears both the marker and the flag.
		if(ConstansUtil.isRecieveSystemMessage){
			mymessage_isrecieve.setVisibility(View.VISIBLE);
		}
		
		
		mymessage_system.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mymessage_isrecieve.setVisibility(View.INVISIBLE);
				ConstansUtil.isRecieveSystemMessage = false;
				Intent intent = new Intent(MyMessageActivity.this,MySystemMessageActivity.class);
				startActivity(intent);
			}
		});

		mymessage_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {

						initData();

					}
				});

	}

	private void initData() {
		// A fresh list replaces the old one before each request; the parsed response replaces it
		// again on success.
		list = new ArrayList<MessageMode>();

		mythread.execute(new ZwyRequestNet(this, true) {

			@Override
			public void getSuccessResult(JSONArray jsonArray,
					JSONObject jsonObject, String result) {
				list = ZwyParseJsonUtil.parseJson(MessageMode.class, jsonArray);
				initAdapter();
			}

			@Override
			public void run() {

				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("uid", ConstansUtil.UID);
				
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET,
						URLManager.getURL("my_news"), params, false);
			}

		});
	}

	private void initAdapter() {
		// The first load creates and sets the adapter; later loads pass the new list through
		// updata and notifyDataSetChanged.
		if (adapter == null) {
			adapter = new MyAdapter(this, list);
			mymessage_listview.setAdapter(adapter);

		} else {
			adapter.updata(list);
			adapter.notifyDataSetChanged();
		}

		// Loads started from onResume are not refresh gestures, so the indicator is closed only
		// when one is running.
		if (mymessage_listview.isRefreshing()) {
			mymessage_listview.onRefreshComplete();
		}

	}

	@Override
	protected void onResume() {
		// Reloading here refreshes the list whenever the screen comes back into view, such as
		// after an opened message is closed.
		super.onResume();
		initData();
	}
	
	
	public class MyAdapter extends ZwyAdapter {

		private List<MessageMode> list;

		public MyAdapter(Context context, List<MessageMode> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// Rows are recycled: a new row inflates the layout and stores its views in a Holder
			// tag; a reused row takes them back from the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.mymessage_item, null);
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.mymessage_item_img);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.mymessage_item_name);
				holder.item_content = (TextView) convertView
						.findViewById(R.id.mymessage_item_content);
				holder.item_time = (TextView) convertView
						.findViewById(R.id.mymessage_item_time);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			loadCicleImg(URLManager.getImg(list.get(position).getAvatar()), holder.item_img);
			holder.item_name.setText(list.get(position).getUser_nicename());
			holder.item_content.setText(list.get(position).getContent());
			// The time is formatted only when present; a null or empty value clears the text so a
			// recycled row shows no stale time.
			if (list.get(position).getTime() != null&&!list.get(position).getTime().equals("")) {
				holder.item_time.setText(ZwyDateUtil.ToString(list
						.get(position).getTime()));
			} else {
				holder.item_time.setText("");
			}

			// A listener is set on every bind so the row opens the entry for its current position,
			// passing its id and type.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyMessageActivity.this,
							CommentItemActivity.class);
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("type", list.get(position).getType());
					startActivity(intent);
				}
			});

			return convertView;
		}

		class Holder {
			public ImageView item_img;
			public TextView item_name;
			public TextView item_time;
			public TextView item_content;

		}
	}
}
