/*
 * Shows the courses of one shop in a pull-to-refresh list. The shop's name and id come from the
 * starting Intent. Each onResume and each pull calls initData, which sends a GET to the "goods"
 * URL with the shop id and the current latitude and longitude, then parses the JSON array into
 * CourseMode items. initAdapter then creates the adapter on the first answer or updates it on
 * later ones, and ends any running refresh. Tapping a row opens CourseShowActivity with that
 * course's id.
 */
package com.dralalix.course.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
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

/**
* 类说明	商家课程
* 
*/

public class MerchantCourseActivity extends ZwyActivity{
	
	private PullToRefreshListView course_listview;
	/**
	 * Set in initView from the "id" extra and sent as the shop_id query parameter on every load.
	 */
	private String shop_id="";
    private List<CourseMode>list;
    private MyAdapter adapter;

	@Override
	public void setContentView() {
		setContentView(R.layout.merchatcourse);
	}

	@Override
	public void initView() {
		setTitle(getIntent().getStringExtra("name"));
		shop_id=getIntent().getStringExtra("id");
		goback(true);
		course_listview=(PullToRefreshListView)this.findViewById(R.id.course_listview);
		course_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
	}
	
	/**
	 * list is replaced by a new empty list before the request goes out, so it holds no rows until
	 * getSuccessResult assigns the parsed array. The request itself runs through mythread.
	 */
	private void initData(){
		list=new ArrayList<CourseMode>();
		mythread.execute(new ZwyRequestNet(this, true) {

			@Override
			public void run() {
				ZwyRequestParams parent=new ZwyRequestParams();
				parent.addQueryStringParameter("shop_id", shop_id);
				LogUtils.e(ConstansUtil.LATITUDE+"==================="+ConstansUtil.LONTITUDE);
				// Appending "" turns the coordinate values into the strings the query parameters
				// take.
				parent.addQueryStringParameter("lat",ConstansUtil.LATITUDE+"");
				parent.addQueryStringParameter("lng",ConstansUtil.LONTITUDE+"");
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("goods"), parent, false);
			}

			@Override
			public void getSuccessResult(JSONArray JResultArray, JSONObject JResultObject, String result) {
				list=ZwyParseJsonUtil.parseJson(CourseMode.class, JResultArray);
				initAdapter();
			}
			
		});
	}
	
	/**
	 * The first successful load creates MyAdapter and attaches it to the list view. Later loads
	 * pass the new list through updata and notifyDataSetChanged instead. The isRefreshing check
	 * means a load started by onResume, with no pull in progress, leaves the refresh widget
	 * untouched.
	 */
	private void initAdapter(){
		if(adapter==null){
			adapter=new MyAdapter(this, list);
			course_listview.setAdapter(adapter);
		}else{
			adapter.updata(list);
			adapter.notifyDataSetChanged();
		}
		if(course_listview.isRefreshing()){
			course_listview.onRefreshComplete();
		}
	}
	
	/**
	 * Reloads the shop's courses each time the screen comes to the front, including right after
	 * initView on first start.
	 */
	protected void onResume(){
		super.onResume();
		initData();
	};

	// 搜索
	public View.OnClickListener OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.course_search:
			    Intent intent=new Intent(MerchantCourseActivity.this, SearchActivity.class);
			    startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Keeps its own reference to the list passed at construction, and getView reads every row from
	 * that reference.
	 */
	public class MyAdapter extends ZwyAdapter{ 
		private List<CourseMode>list;
		public MyAdapter(Context context, List<CourseMode> list) {
			super(context, list);
			this.list=list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row layout is inflated only when no recycled view is offered. The view lookups
			// are cached in a Holder stored as the view's tag.
			if(convertView==null){
				holder=new Holder();
				convertView=inflater.inflate(R.layout.course_item, null);
				holder.course_item_img=(ImageView)convertView.findViewById(R.id.course_item_img);
				holder.course_item_name=(TextView)convertView.findViewById(R.id.course_item_name);
				holder.course_item_brief=(TextView)convertView.findViewById(R.id.course_item_brief);
				holder.course_item_addr=(TextView)convertView.findViewById(R.id.course_item_addr);
				convertView.setTag(holder);
			}else{
				holder=(Holder)convertView.getTag();
			}
			loadImg(URLManager.getImg(list.get(position).getImages()),holder.course_item_img);
			holder.course_item_name.setText(list.get(position).getName());
			holder.course_item_brief.setText(list.get(position).getBrief());
			// For example, a distance of "3.5" is shown as "距离3.5公里".
			holder.course_item_addr.setText("距离"+list.get(position).getDistance()+"公里");
			
			// The listener is set again on every bind, so a recycled row view opens the course at
			// its current position rather than the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(MerchantCourseActivity.this, CourseShowActivity.class);
					intent.putExtra("id", list.get(position).getId());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		class Holder{
			public ImageView course_item_img;
			public TextView course_item_name;
			public TextView course_item_brief;
			public TextView course_item_addr;
		}
	}

}
