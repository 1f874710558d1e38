/*
 * Shows the user's activities in three tabs: unpaid orders (order_status "0"), paid orders ("1")
 * and forum posts ("2"). A tab click marks that tab, sets order_status and calls initData.
 * initData loads either "my_activity" with the status or "my_activity_forum", both keyed by
 * ConstansUtil.UID. initList then parses the answer into ActiveMode or Active_MyFormeMode rows,
 * and initAdapter attaches a fresh adapter bound to that tab. Swiping a row offers a delete which,
 * once confirmed, calls deleteOrder or deleteMyActive and reloads on success. Rows open detail
 * screens chosen by tab and row fields.
 */
package com.dralalix.course.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.mode.ActiveMode;
import com.dralalix.course.mode.Active_MyFormeMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.DialogUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.util.ZwyDisplayUtil;
import com.galnelix.util.ZwyParseJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* 类说明	我的活动
* 
*/
public class MyActiveActivity extends ZwyActivity{
	/**
	 * Current tab, shared by initData, initList, initAdapter and the delete dialog. The default
	 * "0" matches the initStatus(0) call made in initTvList.
	 */
	private String order_status="0";
	private TextView myactive_yifu;
	private TextView myactive_daifu;
	private TextView myactive_luntan;
	private View myactive_view_yifu;
	private View myactive_view_daifu;
	private View myactive_view_luntan;
	private SwipeMenuListView myactive_listview;
	
	/**
	 * Index i in viewlist and tvlist is tab i, in the same order as the order_status values: 0
	 * unpaid, 1 paid, 2 forum.
	 */
	private List<View>viewlist;
	private List<TextView>tvlist;
	/**
	 * list holds order rows for tabs 0 and 1, and mylist holds forum rows for tab 2. initList
	 * replaces both on every load.
	 */
	private List<ActiveMode>list;
	private List<Active_MyFormeMode>mylist;
	private MyAdapter adapter;
	/**
	 * Kept in a field so the two button listeners, which are built before showMessageDialog
	 * returns, can dismiss the dialog.
	 */
	private AlertDialog dialog;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.myactive);
	}

	@Override
	public void initView() {
		setTitle("我的活动");
		goback(true);
		myactive_yifu=(TextView)this.findViewById(R.id.myactive_yifu);
		myactive_daifu=(TextView)this.findViewById(R.id.myactive_daifu);
		myactive_luntan=(TextView)this.findViewById(R.id.myactive_luntan);
		
		myactive_view_yifu=this.findViewById(R.id.myactive_view_yifu);
		myactive_view_daifu=this.findViewById(R.id.myactive_view_daifu);
		myactive_view_luntan=this.findViewById(R.id.myactive_view_luntan);
		
		myactive_daifu.setOnClickListener(OnClick);
		myactive_yifu.setOnClickListener(OnClick);
		myactive_luntan.setOnClickListener(OnClick);
		
		initTvList();
		initSwipeMenuListView();
	}
	
	//待付款已付款
	private void initTvList(){
		viewlist=new ArrayList<View>();
		viewlist.add(myactive_view_daifu);
		viewlist.add(myactive_view_yifu);
		viewlist.add(myactive_view_luntan);
		
		tvlist=new ArrayList<TextView>();
		tvlist.add(myactive_daifu);
		tvlist.add(myactive_yifu);
		tvlist.add(myactive_luntan);
		
		initStatus(0);
	}
	
	/**
	 * Exactly the indicator and label at index num are selected and all others are cleared. For
	 * example, num 2 selects the forum tab and deselects the other two, while a num outside 0..2
	 * clears all three.
	 */
	private void initStatus(int num){
		for(int i=0;i<viewlist.size();i++){
			if(i==num){
				viewlist.get(i).setSelected(true);
				tvlist.get(i).setSelected(true);
			}else{
				viewlist.get(i).setSelected(false);
				tvlist.get(i).setSelected(false);
			}
		}
	}
	
	private void initSwipeMenuListView(){
		myactive_listview=(SwipeMenuListView)this.findViewById(R.id.myactive_listview);
		// Each row gets a single delete item, 90dp wide and converted to pixels, so index 0 is the
		// only value the click listener receives.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(ZwyDisplayUtil.dip2px(MyActiveActivity.this, 90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		myactive_listview.setMenuCreator(creator);
		myactive_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					dialog=DialogUtil.showMessageDialog(MyActiveActivity.this, "您确定要删除吗？", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The branch is chosen by order_status at the moment OK is pressed,
							// and position indexes that tab's list. Forum rows are deleted by id,
							// order rows by rec_id.
							if(order_status.equals("2")){
								deleteMyActive(mylist.get(position).getId());
							}else{
								deleteOrder(list.get(position).getRec_id());
							}
							dialog.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					break;
				}
				return false;
			}
		});
	}
	
	private void initData(){
		// The status is copied into a final local so that run() builds its request for the tab
		// clicked, even if order_status changes before the request runs. Forum requests send no
		// order_status parameter.
		final String status=order_status;
		mythread.execute(new ZwyRequestNet(this, true) {
			
			@Override
			public void run() {
				ZwyRequestParams parent=new ZwyRequestParams();
				parent.addQueryStringParameter("uid", ConstansUtil.UID);
				if(status.equals("2")){
					ZwyHTTPRequest(HttpRequest.HttpMethod.GET,URLManager.getURL("my_activity_forum"), parent, false);
				}else{
				    parent.addQueryStringParameter("order_status", status);
				    ZwyHTTPRequest(HttpRequest.HttpMethod.GET,URLManager.getURL("my_activity"), parent, false);
				}
			}
			
			@Override
			public void getSuccessResult(JSONArray JResultArray, JSONObject JResultObject, String result) {
				// The answer for a tab left since is dropped; the tab now shown has its own load under way.
				if(status.equals(order_status))
					initList(JResultArray);
			}
		});
	}
	
	private void initList(JSONArray jarray){
		// Both lists are reset, so the one this tab does not use is empty rather than holding rows
		// from an earlier tab.
		list=new ArrayList<ActiveMode>();
		mylist=new ArrayList<Active_MyFormeMode>();
		if(order_status.equals("2")){
			mylist=ZwyParseJsonUtil.parseJson(Active_MyFormeMode.class, jarray);
		}else{
		    list=ZwyParseJsonUtil.parseJson(ActiveMode.class, jarray);
		}
		initAdapter();
	}
	
	/**
	 * A new adapter is built on every load rather than updated. This way the status it captures
	 * always matches the list it is given.
	 */
	private void initAdapter(){
		if(order_status.equals("2")){
			adapter=new MyAdapter(this,mylist,order_status);
			myactive_listview.setAdapter(adapter);
		}else{
			adapter=new MyAdapter(this,list);
			myactive_listview.setAdapter(adapter);
		}
	}
	
	/**
	 * Sends uid and rec_id to "order_del", and on success initData reloads the current tab.
	 * deleteMyActive below follows the same pattern, using "my_forum_del" and the post id.
	 */
	public void deleteOrder(final String rec_id){
		mythread.execute(new ZwyRequestNet(this, true) {
			
			@Override
			public void run() {
				ZwyRequestParams parent=new ZwyRequestParams();
				parent.addQueryStringParameter("uid", ConstansUtil.UID);
				parent.addQueryStringParameter("rec_id", rec_id);
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET,URLManager.getURL("order_del"), parent, false);
			}
			@Override
			public void getSuccessResult(JSONArray JResultArray, JSONObject JResultObject, String result) {
			    initData();
			}
		});
	}
	public void deleteMyActive(final String id){
		mythread.execute(new ZwyRequestNet(this, true) {

			@Override
			public void run() {
				ZwyRequestParams parent=new ZwyRequestParams();
				parent.addQueryStringParameter("uid", ConstansUtil.UID);
				parent.addQueryStringParameter("id", id);
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET,URLManager.getURL("my_forum_del"), parent, false);
			}
			@Override
			public void getSuccessResult(JSONArray JResultArray, JSONObject JResultObject, String result) {
			    initData();
			}
		});
	}
	
	/**
	 * Each tab id maps to one index and status: daifu 0, yifu 1, luntan 2. The tab is marked
	 * first, then order_status is set, and only then is initData called, because initData reads
	 * order_status.
	 */
	public View.OnClickListener OnClick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.myactive_daifu:
				initStatus(0);
				order_status="0";
				initData();
				break;
			case R.id.myactive_yifu:
				initStatus(1);
				order_status="1";
				initData();
				break;
			case R.id.myactive_luntan:
				initStatus(2);
				order_status="2";
				initData();
				break;
			}
		}
	};
	
	/**
	 * Reloads the current tab each time the screen comes to the front, including the first start
	 * after initView.
	 */
	protected void onResume(){
		super.onResume();
		initData();
	};
	
	//适配器
	public class MyAdapter extends BaseAdapter{
		private Context context;
		private List<ActiveMode>list;
		private List<Active_MyFormeMode>forumlist;
		private String order_status;
		/**
		 * This constructor reads the status from the activity at construction time and leaves
		 * forumlist null. The forum constructor below takes the status as an argument and leaves
		 * list null. getCount, getItem and getView pick the list by status, so they read only the
		 * one that was set.
		 */
		public MyAdapter(Context context,List<ActiveMode>list){
			this.list=list;
			this.context=context;
			this.order_status=MyActiveActivity.this.order_status;
		}
		public MyAdapter(Context context,List<Active_MyFormeMode>forumlist,String status){
			this.forumlist=forumlist;
			this.context=context;
			this.order_status=status;
		}
		@Override
		public int getCount() {
			// order_status here is the adapter's own, the tab it was built for, so it always
			// matches the list it holds ("2" forumlist, else list), even while another tab loads.
			return order_status.equals("2")?forumlist.size():list.size();
		}

		@Override
		public Object getItem(int position) {
			return order_status.equals("2")?forumlist.get(position):list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView==null){
				holder=new Holder();
				convertView=LayoutInflater.from(context).inflate(R.layout.myactive_item, null);
				holder.myactive_item_img=(ImageView)convertView.findViewById(R.id.myactive_item_img);
				holder.myactive_item_name=(TextView)convertView.findViewById(R.id.myactive_item_name);
				holder.myactive_item_price=(TextView)convertView.findViewById(R.id.myactive_item_price);
				holder.myactive_item_status=(TextView)convertView.findViewById(R.id.myactive_item_status);
				holder.myactive_item_gostatus=(TextView)convertView.findViewById(R.id.myactive_item_gostatus);
				convertView.setTag(holder);
			}else{
				holder=(Holder)convertView.getTag();
			}
			
			// For forum rows, the price is blanked and gostatus is made INVISIBLE, which keeps its
			// space in the layout. The status text comes from is_go, where "1" means travelled.
			if(order_status.equals("2")){
				MyActiveActivity.this.loadImg(URLManager.getImg(forumlist.get(position).getImages()),holder.myactive_item_img);
				holder.myactive_item_name.setText(forumlist.get(position).getTitle());
				holder.myactive_item_price.setText("");
				holder.myactive_item_gostatus.setVisibility(View.INVISIBLE);
				if(forumlist.get(position).getIs_go().equals("1")){
					holder.myactive_item_status.setText("已出行");
				}else{
					holder.myactive_item_status.setText("未出行");
				}
			}else{
				MyActiveActivity.this.loadImg(URLManager.getImg(list.get(position).getImages()),holder.myactive_item_img);
				holder.myactive_item_name.setText(list.get(position).getName());
				holder.myactive_item_price.setText("￥"+list.get(position).getPay_num());
				// For unpaid orders, is_mes "2" shows expired, "3" shows full, and any other value
				// shows waiting for payment. gostatus stays hidden.
				if(order_status.equals("0")){
					holder.myactive_item_gostatus.setVisibility(View.INVISIBLE);
					if(list.get(position).getIs_mes().equals("2")){
						holder.myactive_item_status.setText("已过期");
					}else if(list.get(position).getIs_mes().equals("3")){
						holder.myactive_item_status.setText("已满员");
					}else{
						holder.myactive_item_status.setText("等待付款");
					}
				}
				// For paid orders, gostatus is shown. is_mes "0" shows a selected "去评价" and "1"
				// shows an unselected "已评价". The status text comes from is_go, as for forum rows.
				if(order_status.equals("1")){//支付
					holder.myactive_item_gostatus.setVisibility(View.VISIBLE);
					if(list.get(position).getIs_mes().equals("0")){
						holder.myactive_item_gostatus.setText("去评价");
						holder.myactive_item_gostatus.setSelected(true);
					}else if(list.get(position).getIs_mes().equals("1")){
						holder.myactive_item_gostatus.setText("已评价");
						holder.myactive_item_gostatus.setSelected(false);
					}
					if(list.get(position).getIs_go().equals("1")){
						holder.myactive_item_status.setText("已出行");
					}else{
						holder.myactive_item_status.setText("未出行");
					}
				}
			}
			
			
			// Unpaid rows that are expired or full open CourseDetailActivity with goods_id. A
			// waiting row opens OrderDetailActivity with goods_id, rec_id and pay_num passed as
			// totalprice. Paid rows with is_mes "0" open OrderCommentDetailActivity with goods_id
			// and rec_id, while "1" opens the course detail. Forum rows open ForumdetailActivity
			// with the post id and title.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(order_status.equals("0")){//代付款
						if(list.get(position).getIs_mes().equals("2")){//已过期
							Intent intent=new Intent(MyActiveActivity.this, CourseDetailActivity.class);
							intent.putExtra("id", list.get(position).getGoods_id());
							startActivity(intent);
						}else if(list.get(position).getIs_mes().equals("3")){//已满员
							Intent intent=new Intent(MyActiveActivity.this, CourseDetailActivity.class);
							intent.putExtra("id", list.get(position).getGoods_id());
							startActivity(intent);
						}else{//待付款
							Intent intent=new Intent(MyActiveActivity.this, OrderDetailActivity.class);
							intent.putExtra("id", list.get(position).getGoods_id());
							intent.putExtra("rec_id", list.get(position).getRec_id());
							intent.putExtra("totalprice", list.get(position).getPay_num());
							startActivity(intent);
						}
					}else if(order_status.equals("1")){//已付款
						if(list.get(position).getIs_mes().equals("0")){//去评价
							Intent intent=new Intent(MyActiveActivity.this, OrderCommentDetailActivity.class);
							intent.putExtra("id", list.get(position).getGoods_id());
							intent.putExtra("rec_id", list.get(position).getRec_id());
							startActivity(intent);
						}else if(list.get(position).getIs_mes().equals("1")){//已评价
							Intent intent=new Intent(MyActiveActivity.this, CourseDetailActivity.class);
							intent.putExtra("id", list.get(position).getGoods_id());
							startActivity(intent);
						}
					}else if(order_status.equals("2")){//论坛
						Intent intent=new Intent(MyActiveActivity.this, ForumdetailActivity.class);
						intent.putExtra("id", forumlist.get(position).getId());
						intent.putExtra("title", forumlist.get(position).getTitle());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
		
		class Holder{
			public ImageView myactive_item_img;
			public TextView myactive_item_name;
			public TextView myactive_item_price;
			public TextView myactive_item_status;
			public TextView myactive_item_gostatus;
		}
	}
}
