/*
 * Shows the user's shopping cart in a swipe-to-delete list, with quantity buttons, a check mark on
 * each item, a select-all toggle and a running total. Every change goes to the server first.
 * initData fetches the cart for ConstansUtil.UID, while changeBuycar and deleteBuycar send their
 * request and then call initData again, which replaces list and pushes it through initAdapter and
 * setAllstatus. The title-bar button flips editStatus, and that flag decides whether the bottom
 * button deletes the checked items or opens CommitOrderActivity with them. onResume triggers the
 * fetch, so the cart reloads each time the screen comes to the front.
 */
package com.dralalix.course.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dralalix.course.R;
import com.dralalix.course.mode.BuycarMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.ZwyAdapter;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.util.ZwyDisplayUtil;
import com.galnelix.util.ZwyParseJsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBuyCarActivity extends ZwyActivity {
	private SwipeMenuListView mybuycar_listview;
	private TextView mybuycar_allselect,mybuycar_allprice;
	private Button mybuycar_commit;
	/**
	 * Select-all state. setAllstatus copies it onto every item's check flag, so it also decides
	 * the checks after each reload.
	 */
	private boolean isAllselect = false;
	/**
	 * When true, the bottom button deletes the checked items instead of checking out. Only the
	 * title-bar listener changes it.
	 */
	private boolean editStatus = false;
	private MyAdapter adapter;
	/**
	 * Current cart items, replaced by a new list on every fetch. Each item's check flag is the
	 * selection read by the total, delete and checkout code.
	 */
	private List<BuycarMode> list;
	/**
	 * Buffer for getDeleteType, reset to empty on each "all" call.
	 */
	private String appendid = "";
	private TextView title_right;
	@Override
	public void setContentView() {
		setContentView(R.layout.mybuycar);
	}

	@Override
	public void initView() { 
		setTitle("购物车");
		goback(true);	
		title_right = setCommit("编辑");
		title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Entering edit mode hides the total with INVISIBLE, so it keeps its layout space,
				// and relabels the bottom button. Leaving edit mode restores both.
				if (!editStatus) {
					editStatus = true;
					mybuycar_commit.setText("删除");
					mybuycar_allprice.setVisibility(View.INVISIBLE);
				}else {
					editStatus = false;
					mybuycar_commit.setText("结算");
					mybuycar_allprice.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mybuycar_allselect = (TextView) findViewById(R.id.mybuycar_allselect);
		mybuycar_allprice = (TextView) findViewById(R.id.mybuycar_allprice);
		mybuycar_commit = (Button) findViewById(R.id.mybuycar_commit);
		mybuycar_commit.setOnClickListener(Commit);
		mybuycar_allselect.setOnClickListener(AllSelect);
		initSwipeMenuListView();
	}


	/**
	 * 初始化SwipeMenuListView
	 */
	private void initSwipeMenuListView() {
		mybuycar_listview = (SwipeMenuListView) findViewById(R.id.mybuycar_listview);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// The width is given in dp and converted to pixels, so the delete button keeps the
				// same physical size across screen densities.
				deleteItem.setWidth(ZwyDisplayUtil.dip2px(MyBuyCarActivity.this, 90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		mybuycar_listview.setMenuCreator(creator);
		mybuycar_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item the creator adds, the delete button. The row position
				// is used to look up that item's id in list.
				switch (index) {
				case 0:
					deleteBuycar(list.get(position).getId());
					break;

				default:
					break;
				}
				// In SwipeMenuListView, returning false closes the swipe menu after the click.
				return false;
			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// list is reset before the request, so it is an empty, non-null list while the request is
		// pending. The success handler then replaces it.
		list = new ArrayList<BuycarMode>();

		mythread.execute(new ZwyRequestNet(this, true) {

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("uid", ConstansUtil.UID);
				

				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("cart"),
						params, false);
			}

			@Override
			public void getSuccessResult(JSONArray jsobjs,
					JSONObject jsobj, String msg) {
				list = ZwyParseJsonUtil.parseJson(BuycarMode.class, jsobjs);
				LogUtils.e(list.size() + "");
				// An empty result skips initAdapter, so the rows shown are whatever the adapter
				// already holds. After a delete, adapter.delete has already emptied them.
				if (list.size() > 0) {
					initAdapter();
				}
			}
		});

	}

	private void initAdapter() {
		// The adapter is created once and bound to the list view. Later fetches hand it the new
		// list through updata.
		if (adapter == null) {
			adapter = new MyAdapter(MyBuyCarActivity.this, list);
			mybuycar_listview.setAdapter(adapter);
		} else {
			adapter.updata(list);
			adapter.notifyDataSetChanged();
		}
		// This runs after every load. It sets every item's check to isAllselect and recomputes the
		// total, so per-item checks made before a reload are not kept.
		setAllstatus();
	}
	
	/**
	 * sum is the new absolute quantity, not a step. On success the cart is refetched, so the row
	 * shows the server's value.
	 */
	private void changeBuycar(final String id,final int sum){
		mythread.execute(new ZwyRequestNet(this, true) {

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("uid", ConstansUtil.UID);
				params.addQueryStringParameter("id", id);
				params.addQueryStringParameter("num", sum+"");
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("cart_edit"),
						params, false);
			}

			@Override
			public void getSuccessResult(JSONArray jsobjs,
					JSONObject jsobj, String msg) {
				initData();
			}
		});
	}
	
	/**
	 * 删除购物车
	 */
	private void deleteBuycar(final String id){
		// id is either a single item id from the swipe menu or "all" from the bottom button in
		// edit mode.
		mythread.execute(new ZwyRequestNet(this, true) {

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("uid", ConstansUtil.UID);
				params.addQueryStringParameter("id", getDeleteType(id));
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("cart_del"),
						params, false);
			}

			@Override
			public void getSuccessResult(JSONArray jsobjs,
					JSONObject jsobj, String msg) {
				// Clears the adapter's own list first. If the refreshed cart comes back empty,
				// initAdapter is skipped, and the removed rows would otherwise stay on screen.
				adapter.delete();
				initData();
			}
		});
	}
	
	// "all" becomes the comma-separated ids of the checked items
	private String getDeleteType(String id) {
		if (id.equals("all")) {
			appendid = "";
			for (int i=0 ; i<list.size(); i++) {
				if (list.get(i).isCheck()) {
					String myid = list.get(i).getId();
					appendid = appendid + "," + myid;
				}
			}
			// Callers pass "all" only after getSelectStatus finds a checked item. Example: checked
			// ids 3 and 7 build ",3,7", and dropping the leading comma gives "3,7".
			id = appendid.substring(1, appendid.length());
			return id;
		}
		return id;
	}
	
	/**
	 * 计算价格
	 */
	private String getCommitPrice() {
		try {
			float sum = 0.00f;
			for (int i=0; i<list.size(); i++) {
				if (list.get(i).isCheck()) {
					float price;
					// vip "0" uses price, and any other value uses vip_price. Example: price
					// "12.5" with num "2", plus price "30" with num "1", gives 55.0.
					if (ConstansUtil.vip.equals("0")) {
						price = Float.parseFloat(list.get(i).getPrice());
					}else {
						price = Float.parseFloat(list.get(i).getVip_price());
					}	
					float num = Float.parseFloat(list.get(i).getNum());
					sum = sum + (price * num);
				}
			}
			return sum+"";
		} catch (Exception e) {
			// Any unparsable price or num makes the whole total "0.0", not a partial sum.
			return "0.0";
		}
		
	}

	/**
	 * Binds cart items to rows. The row buttons call back into the activity's changeBuycar and
	 * getAllSelect, and a row tap opens the course page.
	 */
	public class MyAdapter extends ZwyAdapter {
		private List<BuycarMode> list;

		/**
		 * Empties the list this adapter was constructed with and redraws, leaving no rows.
		 */
		public void delete() {
			list.clear();
			notifyDataSetChanged();
		}
		
		public MyAdapter(Context context, List<BuycarMode> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView==null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.mybuycar_item, null);
				holder.mybuycar_item_img = (ImageView) convertView.findViewById(R.id.mybuycar_item_img);
				holder.mybuycar_item_select = (ImageView) convertView.findViewById(R.id.mybuycar_item_select);
				holder.mybuycar_item_name = (TextView) convertView.findViewById(R.id.mybuycar_item_name);
				holder.mybuycar_item_price = (TextView) convertView.findViewById(R.id.mybuycar_item_price);
				holder.mybuycar_item_jian = (ImageView) convertView.findViewById(R.id.mybuycar_item_jian);
				holder.mybuycar_item_jia = (ImageView) convertView.findViewById(R.id.mybuycar_item_jia);
				holder.mybuycar_item_num = (TextView) convertView.findViewById(R.id.mybuycar_item_num);
				holder.mybuycar_item_selectlayout = (LinearLayout) convertView.findViewById(R.id.mybuycar_item_selectlayout);
				
				convertView.setTag(holder);
			}else {
				// Recycled rows reuse their Holder, so every field and listener below is set again
				// for the current position.
				holder = (Holder) convertView.getTag();
			}
			
			loadImg(URLManager.getImg(list.get(position).getImages()), holder.mybuycar_item_img);
			holder.mybuycar_item_name.setText(list.get(position).getName());
			holder.mybuycar_item_num.setText(list.get(position).getNum());
			if (list.get(position).isCheck()) {
				holder.mybuycar_item_select.setSelected(true);
			}else {
				holder.mybuycar_item_select.setSelected(false);
			}
			if(ConstansUtil.vip.equals("0")){
				holder.mybuycar_item_price.setText("￥" + list.get(position).getPrice());
			}else if(ConstansUtil.vip.equals("1")){
				holder.mybuycar_item_price.setText("￥" + list.get(position).getVip_price());
			}
			
			holder.mybuycar_item_jia.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The quantity is read from the row's text and incremented, so "3" sends 4.
					// The text itself changes only after the refetch.
					int sum = Integer.parseInt(holder.mybuycar_item_num.getText().toString());
					++sum;
					changeBuycar(list.get(position).getId(), sum);
				}
			});
			
			holder.mybuycar_item_jian.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					int sum = Integer.parseInt(holder.mybuycar_item_num.getText().toString());
					// A minus press at quantity 1 is ignored, so this button never lowers a count
					// below 1.
					if (sum > 1) {
						--sum;
						changeBuycar(list.get(position).getId(), sum);
					}			
				}
			});

			holder.mybuycar_item_selectlayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Updates the model flag and the icon directly without notifyDataSetChanged.
					// getAllSelect then refreshes the total and the select-all mark.
					if (list.get(position).isCheck()) {
						holder.mybuycar_item_select.setSelected(false);
						list.get(position).setCheck(false);					
					}else {
						holder.mybuycar_item_select.setSelected(true);
						list.get(position).setCheck(true);
					}
					getAllSelect();
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MyBuyCarActivity.this, CourseShowActivity.class);
					intent.putExtra("id", list.get(position).getId());
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		class Holder {
			public ImageView mybuycar_item_img;
			public ImageView mybuycar_item_select;
			public TextView mybuycar_item_name;
			public TextView mybuycar_item_price;
			public ImageView mybuycar_item_jian;
			public ImageView mybuycar_item_jia;
			public TextView mybuycar_item_num;
			public LinearLayout mybuycar_item_selectlayout;
		}
	}


	/**
	 * 点击结算
	 */
	public View.OnClickListener Commit = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// In edit mode the checked items are deleted through "all". Otherwise only the checked
			// items go to CommitOrderActivity. Both paths first require at least one check.
			if (editStatus) {
				if (getSelectStatus()) {
					deleteBuycar("all");
				}else {
					Toast.makeText(MyBuyCarActivity.this, "请至少选择一个商品", Toast.LENGTH_SHORT).show();
				}
			}else {
				if (getSelectStatus()) {
					Intent intent = new Intent(MyBuyCarActivity.this, CommitOrderActivity.class);
					// getCommitOrder returns a new ArrayList holding only checked items. For the
					// cast to work as an extra, BuycarMode must be Serializable.
					intent.putExtra("buycarlist", (Serializable)getCommitOrder());
					startActivity(intent);
				}else {
					Toast.makeText(MyBuyCarActivity.this, "请至少选择一个商品", Toast.LENGTH_SHORT).show();
				}
			}		
		}
	};
	
	/**
	 * 选择全部
	 */
	public View.OnClickListener AllSelect = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (!isAllselect) {
				isAllselect = true;	
			}else {
				isAllselect = false;
			}
			// setAllstatus applies the toggled flag to every item and recomputes the total.
			setAllstatus();
		}
	};

	
	public void setAllstatus() {
		// Before the first successful load, adapter is null and nothing is changed.
		if (list!=null && adapter!=null) {
			if (isAllselect) {
				mybuycar_allselect.setSelected(true);
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setCheck(true);
				}
			}else {
				mybuycar_allselect.setSelected(false);
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setCheck(false);
				}
			}
			adapter.notifyDataSetChanged();
			mybuycar_allprice.setText("合计:￥"+getCommitPrice());
		}	
	}
	
	/**
	 * Recomputes the total and clears select-all as soon as one unchecked item is found. It never
	 * turns select-all on, even when every item is checked by hand.
	 */
	private void getAllSelect() {
		mybuycar_allprice.setText("合计:￥"+getCommitPrice());
		for (int i = 0; i < list.size(); i++) {
			if (!list.get(i).isCheck()) {
				isAllselect = false;
				mybuycar_allselect.setSelected(false);
				break;
			}
		}
	}
	
	private List<BuycarMode> getCommitOrder(){
		List<BuycarMode> commitlist =  new ArrayList<BuycarMode>();
		for (int i=0; i<list.size(); i++) {
			if (list.get(i).isCheck()) {
				commitlist.add(list.get(i));
			}
		}
		return commitlist;
	}
	
	
	/**
	 * Returns true at the first checked item, and false for an empty list.
	 */
	private boolean getSelectStatus() {
		boolean selectstatus = false;
		for (int i=0; i<list.size(); i++) {
			if (list.get(i).isCheck()) {
				selectstatus = true;
				break;
			}
		}
		return selectstatus;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
}
