/*
 * Lists live rooms in two sections split by expiry time. initView runs initData once. initData
 * empties or creates livinglist and livedlist, fetches the "tv" array into list and calls
 * getLiveList. getLiveList puts each entry into livedlist when its out_time has passed and into
 * livinglist otherwise, hides any section left empty, and has initAdapter bind a new MyAdapter to
 * each list. Tapping a row opens LiveListActivity with that room's id.
 */
package com.dralalix.course.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.mode.LiveMode;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.ZwyAdapter;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.view.ZwyListView;
import com.galnelix.util.ZwyDateUtil;
import com.galnelix.util.ZwyParseJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveActivity extends ZwyActivity{
	private ZwyListView lived_listview,living_listview;
	/**
	 * list holds the parsed response, and livinglist and livedlist are filled from it on every
	 * load.
	 */
	private List<LiveMode> list,livinglist,livedlist;
	private MyAdapter livingadapter,livedadapter;
	private LinearLayout living_layout,lived_layout;
	@Override
	public void setContentView() {
		setContentView(R.layout.live);
	}

	@Override
	public void initView() {
		goback(true);
		setTitle("直播间");
		living_layout=(LinearLayout) findViewById(R.id.living_layout);
		lived_layout=(LinearLayout) findViewById(R.id.lived_layout);
		lived_listview=(ZwyListView) findViewById(R.id.lived_listview);
		living_listview=(ZwyListView) findViewById(R.id.living_listview);
		initData();
	}

	private void initData() {
		// Reusing and clearing the lists means a repeated load starts from empty instead of
		// appending duplicate rows.
		if (livinglist==null) {
			livinglist=new ArrayList<LiveMode>();
		}else {
			livinglist.clear();
		}
		if (livedlist==null) {
			livedlist=new ArrayList<LiveMode>();
		}else {
			livedlist.clear();
		}
		mythread.execute(new ZwyRequestNet(LiveActivity.this,true) {
			@Override
			public void run() {
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("tv"), null, false);
			}
			@Override
			public void getSuccessResult(JSONArray myarray, JSONObject object,
					String message) {
				list=ZwyParseJsonUtil.parseJson(LiveMode.class, myarray);
				getLiveList();
			}
		});
	}

	private void getLiveList() {
		long curTime = System.currentTimeMillis();
		// For example, an out_time of "1000" becomes 1,000,000 ms, and any current time later than
		// that puts the entry in livedlist. An entry expiring exactly now stays in livinglist
		// because the test is strict. A non-numeric out_time makes Long.parseLong throw
		// NumberFormatException.
		for (int i = 0; i < list.size(); i++) {
			// out_time is in seconds, curTime in milliseconds
			if (curTime>Long.parseLong(list.get(i).getOut_time())*1000) {
				livedlist.add(list.get(i));
			}else{
				livinglist.add(list.get(i));
			}
		}
		// A section's header and list are hidden together when it has no entries.
		if (livedlist.size()==0) {
			lived_layout.setVisibility(View.GONE);
		}else {
			lived_layout.setVisibility(View.VISIBLE);
		}
		if (livinglist.size()==0) {
			living_layout.setVisibility(View.GONE);
		}else {
			living_layout.setVisibility(View.VISIBLE);
		}
		initAdapter();
	}

	/**
	 * New adapters are built on each load and bound to the two section lists.
	 */
	private void initAdapter() {
		livingadapter=new MyAdapter(LiveActivity.this,livinglist);
		living_listview.setAdapter(livingadapter);
		livedadapter=new MyAdapter(LiveActivity.this,livedlist);
		lived_listview.setAdapter(livedadapter);
    	livingadapter.notifyDataSetChanged();
		livedadapter.notifyDataSetChanged();
	}
	public class MyAdapter extends ZwyAdapter{
		/**
		 * This field hides the activity's list field. It holds whichever of livinglist or
		 * livedlist the adapter was built with.
		 */
		private List<LiveMode> list;
		public MyAdapter(Context context, List<LiveMode> list) {
			super(context, list);
			this.list = list;
		}

		/**
		 * Uses the view-holder pattern: a newly inflated row stores its three child views in its
		 * tag, and reused rows read them back instead of looking them up again.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.live_item, null);
				holder.item_img=(ImageView) convertView.findViewById(R.id.item_img);
				holder.item_name=(TextView) convertView.findViewById(R.id.item_name);
				holder.item_time=(TextView) convertView.findViewById(R.id.item_time);
			    convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Every field, including the click listener, is rebound on each call because a reused
			// row may have shown another entry.
			loadImg(URLManager.getImg(list.get(position).getImages()), holder.item_img);
			holder.item_name.setText(list.get(position).getName());
			holder.item_time.setText("活动有效期至:"+ZwyDateUtil.ToString(list.get(position).getOut_time()));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(LiveActivity.this,LiveListActivity.class);
					// Only the room's id is passed on.
					intent.putExtra("id", list.get(position).getId());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	    class Holder {
		public TextView item_name,item_time;
		public ImageView item_img;
	     }
	}

	

}
