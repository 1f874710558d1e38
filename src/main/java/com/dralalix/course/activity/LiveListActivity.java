/*
 * Shows one live event: a header with image, title, response count and time range, above a
 * pull-to-refresh list of its videos. Each row holds a thumbnail, an embedded WebView for the
 * video URL, and like and comment controls. initView wires the views and starts initData, which
 * requests videos_con; on success it fills the header from the JSON and hands the v_lists array to
 * the adapter. Pull-to-refresh and each successful like run initData again. mywebview tracks the
 * row WebView last tapped: it is paused when the header opens the detail screen, and paused and
 * destroyed when the user leaves by the back button or the back key.
 */
package com.dralalix.course.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dralalix.course.R;
import com.dralalix.course.mode.VideoMode;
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
import org.json.JSONException;
import org.json.JSONObject;

public class LiveListActivity extends ZwyActivity {

	private ImageView item_img;
	private TextView item_title,item_time,item_num;
	private PullToRefreshListView listview;
	private String id;
	private MyAdapter adapter;
	/**
	 * Rebuilt empty on every initData call, then replaced by the parsed v_lists array on success.
	 */
	private List<VideoMode> list;
	@Override
	public void setContentView() {
		setContentView(R.layout.livelist);
	}

	@Override
	public void initView() {
		id = this.getIntent().getStringExtra("id");
		TextView textView = (TextView)findViewById(R.id.public_goback);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The last tapped WebView is paused and destroyed before the activity finishes, so
				// its video stops.
				if (mywebview != null) {
					mywebview.onPause();
					mywebview.destroy();
				}
				LiveListActivity.this.finish();
			}
		});
		setTitle("直播详情");
		item_img = (ImageView)findViewById(R.id.item_img);
		item_title = (TextView)findViewById(R.id.item_title);
		item_time = (TextView)findViewById(R.id.item_time);
		item_num = (TextView)findViewById(R.id.item_num);
		
		listview = (PullToRefreshListView)findViewById(R.id.listview);
		// A pull reloads everything; initAdapter ends the refresh indicator once the response has
		// been applied.
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		
		// The header image opens the detail screen for the same event id.
		item_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored WebView stays in the list for the return, so it is only paused.
				if (mywebview != null) {
					mywebview.onPause();
				}
				Intent intent = new Intent(LiveListActivity.this,LiveDetailActivity.class);
				intent.putExtra("id", id);
				LiveListActivity.this.startActivity(intent);
			}
		});
		// The first load; later loads come only from pull-to-refresh and from likes.
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		
		list = new ArrayList<VideoMode>(); 
		mythread.execute(new ZwyRequestNet(LiveListActivity.this, true, false) {
			
			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("id", id);
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid",ConstansUtil.UID);
				}
				ZwyHTTPRequest(HttpMethod.GET, URLManager.getURL("videos_con"), params, false);
			}
			
			@Override
			public void getSuccessResult(JSONArray jsons, JSONObject json,
					String request) {
				// The header is filled before the list; both come from the same response object.
				initMyView(json);
				list = ZwyParseJsonUtil.parseJson(VideoMode.class, json.optJSONArray("v_lists"));
				initAdapter();
			}
		});
	}
	

	
	/**
	 * 初始化adapter
	 */
	private void initAdapter(){
		// The adapter is created and attached only once. Later reloads hand it the new list and
		// notify it rather than replacing it.
		if (adapter == null) {
			 adapter = new MyAdapter(this, list);
			 listview.setAdapter(adapter);
		}else {
			// 更新adapter即可
			adapter.updata(list);
			adapter.notifyDataSetChanged();
		}
		// The refresh is completed only while one is running, so the first load, which is not a
		// pull, leaves the indicator alone.
		if (listview.isRefreshing()) {
			listview.onRefreshComplete();
		}
	}
	
	/**
	 * 点赞
	 */
	private void Zan(final int position,final ImageView imageView){
		// Sends a like for the video in the given row. On success the whole screen reloads, so the
		// icon and count reflect the server's state.
		mythread.execute(new ZwyRequestNet(this, false, false) {
			
			@Override
			public void getSuccessResult(JSONArray jsons, JSONObject json,
					String request) {
				initData();
			}
			
			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				// position indexes the rows the adapter shows, even while a reload is under way.
				params.addQueryStringParameter("id", adapter.list.get(position).getVideo_id());
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
			
				ZwyHTTPRequest(HttpMethod.GET, URLManager.getURL("video_praise"),
						params, false);
			}
		});
	}
	/**
	 * 初始化UI和滚动视频
	 */
	private void initMyView(JSONObject json){
		//首先加载图片
		loadImg(URLManager.getImg(json.optString("images")), item_img);
		item_title.setText(json.optString("name"));
		item_num.setText(json.optString("view")+"人响应");
		
		String[] str = init(json.optString("times"));
		// init returns null for an empty or unparseable "times" value, and the time line is then
		// left as it was.
		if (str != null) {
			item_time.setText("活动时间:"+str[0]+"-"+str[1]);
		}
	}
	/**
	 * Parses the text as a JSON array and returns the "god" and "tod" strings of its first
	 * element. For example, [{"god":"10:00","tod":"12:00"}] gives {"10:00","12:00"}, shown as
	 * "活动时间:10:00-12:00".
	 */
	public String[] init(String str){
		
		String god = "";
		String tod = "";
		try {
			JSONArray jsonArray = new JSONArray(str);
			if (jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.optJSONObject(0);
					god = json.optString("god");
					tod = json.optString("tod");
					return new String[]{god,tod};
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return null;

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On back, the tracked WebView is paused and destroyed before the default handling closes
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mywebview != null) {
				mywebview.onPause();
				mywebview.destroy();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Null until a row's WebView is tapped; after that it holds the WebView tapped last.
	 */
	private  WebView		mywebview	= null;
	
	
	/**
	 * Row adapter over the VideoMode list given to its constructor; getView reads that list
	 * through its own field.
	 */
	public class MyAdapter extends ZwyAdapter {
	
		private List<VideoMode> list;
		
		public MyAdapter(Context context, List<VideoMode> list) {
			super(context, list);
			this.list = list;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder holder;
			// Holder reuse: a new row inflates the layout and caches its children in a Holder
			// stored as the tag, and a recycled row reads that Holder back.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.livelist_item, null);
				
				
				holder.item_img = (ImageView)convertView.findViewById(R.id.item_img);
				holder.item_name = (TextView)convertView.findViewById(R.id.item_name);
				holder.item_time = (TextView)convertView.findViewById(R.id.item_time);
				holder.item_zanlayout = (LinearLayout)convertView.findViewById(R.id.item_zanlayout);
				holder.item_commentlayout = (LinearLayout)convertView.findViewById(R.id.item_commentlayout);
				holder.item_zan = (ImageView)convertView.findViewById(R.id.item_zan);
				holder.item_zannum = (TextView)convertView.findViewById(R.id.item_zannum);
				holder.item_commentnum = (TextView)convertView.findViewById(R.id.item_commentnum);
				
				
				holder.item_webView = (WebView) convertView.findViewById(R.id.item_webview);
				holder.item_webimg = (ImageView)convertView.findViewById(R.id.item_webimg);
				
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
		
			// Settings are applied again and the video URL reloaded on every bind, because a
			// recycled row's WebView may still hold another position's video.
			holder.item_webView.getSettings().setJavaScriptEnabled(true);
			holder.item_webView.getSettings().setBlockNetworkImage(false);
			holder.item_webView.getSettings().setLoadWithOverviewMode(true);
			holder.item_webView.getSettings().setDefaultTextEncodingName("UTF-8");
			holder.item_webView.getSettings().setDefaultFontSize(16);
			holder.item_webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
			holder.item_webView.loadUrl(list.get(position).getVideo_src());
			
			// Tapping the thumbnail hides it and shows the row's WebView in its place.
			holder.item_webimg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					holder.item_webimg.setVisibility(View.GONE);
					holder.item_webView.setVisibility(View.VISIBLE);
				}
			});
			holder.item_webView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap pauses the WebView tapped before, if another row's, and keeps this one
					// for teardown. Both stay in the list, so neither is destroyed here.
					if (mywebview != null && mywebview != holder.item_webView) {
						mywebview.onPause();
					}
					mywebview = holder.item_webView;
					mywebview.onResume();
				}
			});
			
			loadCicleImg(URLManager.getImg(list.get(position).getAvatar()), holder.item_img);
			loadImg(URLManager.getImg(list.get(position).getVideo_img()), holder.item_webimg);
			holder.item_name.setText(list.get(position).getUser_nicename());
			holder.item_commentnum.setText(list.get(position).getMes_sum());
			
			if (list.get(position).isIs_pra()) {
				holder.item_zan.setBackgroundResource(R.drawable.zan_2);
			}else {
				holder.item_zan.setBackgroundResource(R.drawable.zan_1);
			}

			holder.item_zannum.setText(list.get(position).getPraise());
			
			// Listeners are set again on every bind, so the position and holder they capture
			// belong to the row now on screen. Liking needs a logged-in user.
			holder.item_zanlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (ConstansUtil.isLogin(LiveListActivity.this)) {
						Zan(position,holder.item_zan);
					}
				}
			});
			holder.item_commentlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override 
				public void onClick(View v) {
					// A video's comments are opened with its video id and the type "videos".
					Intent intent = new Intent(LiveListActivity.this,CommentActivity.class);
					intent.putExtra("id", list.get(position).getVideo_id());
					intent.putExtra("type", "videos");
					LiveListActivity.this.startActivity(intent);
					
				}
			});
			return convertView;
		}

		/**
		 * Caches a row's child views so that findViewById runs only when the row is first
		 * inflated.
		 */
		class Holder{
			public ImageView item_img;
			public TextView item_name,item_time,item_zannum,item_commentnum;
			public WebView item_webView;//webview
			public ImageView  item_webimg;
			public LinearLayout item_zanlayout,item_commentlayout;//点赞
			public ImageView item_zan;//赞
		}
	}
}
