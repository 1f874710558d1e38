/*
 * Confirms an order built from the serialized cart list passed as the "buycarlist" extra. Each
 * item is listed with its line total, and the grand total is shown with any chosen red packet
 * taken off. Commit_SelectHB opens MyHongBaoActivity for a result, and onActivityResult stores the
 * packet id and amount and redraws the totals. Commit POSTs the user's UID, the optional packet id
 * and one order[id]=num pair per checked item. On success it opens PaymentActivity. Prices come
 * from getItemPrice, which uses the VIP price when ConstansUtil.vip is "1".
 */
package com.dralalix.course.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.mode.BuycarMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.ZwyAdapter;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.base.view.ZwyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提交订单页面
 */
public class CommitOrderActivity extends ZwyActivity {

	private ZwyListView commitorder_listview;
	private List<BuycarMode> list;
	private MyAdapter adapter;
	private TextView commitorder_allprice;
	/**
	 * Stays 0 until a packet is chosen. It is also reset to 0 when the returned amount does not
	 * parse.
	 */
	private float redprice = 0;// 红包的金额
	/**
	 * An empty string means no packet is chosen. Commit adds the red[0] parameter only when this
	 * is not empty.
	 */
	private String redid = "";// 红包ID
	private TextView commitorder_redprice;

	@Override
	public void setContentView() {
		setContentView(R.layout.commitorder);
	}

	@Override
	public void initView() {
		setTitle("提交订单");
		goback(true);
		commitorder_allprice = (TextView) findViewById(R.id.commitorder_allprice);
		commitorder_listview = (ZwyListView) findViewById(R.id.commitorder_listview);
		commitorder_redprice = (TextView) findViewById(R.id.commitorder_redprice);
		initData();
	}

	private void initData() {
		// The cart list is read from the intent only while the field is still null. The ArrayList
		// created first is replaced at once by the extra, through an unchecked cast.
		if (list == null) {
			list = new ArrayList<BuycarMode>();
			list = (List<BuycarMode>) getIntent().getSerializableExtra(
					"buycarlist");
		}
		initAdapter();
		// This first total uses the current redprice, which is 0 unless a packet was already
		// chosen.
		commitorder_allprice.setText("合计:￥" + initAllprice(redprice));
	}

	private void initAdapter() {
		adapter = new MyAdapter(CommitOrderActivity.this, list);
		commitorder_listview.setAdapter(adapter);
	}

	/**
	 * 计算订单的总额度
	 * 
	 * @param redprice
	 *            :红包的金额
	 * @return
	 */
	private float initAllprice(float redprice) {
		float allprice = 0;
		// Adds up getItemPrice for every item in the list, whether or not it is checked.
		for (int i = 0; i < list.size(); i++) {
			allprice += getItemPrice(i);
		}
		// The result never goes below zero. For example, items of 30 and 20 with a 10 packet give
		// 40, and with a 60 packet give 0.
		if (allprice > redprice) {
			return allprice - redprice;
		} else {
			return 0;
		}
	}

	public void Commit(View view) {
		mythread.execute(new ZwyRequestNet(this, false) {

			@Override
			public void run() {
				ZwyRequestParams requestParams = new ZwyRequestParams();
				requestParams.addQueryStringParameter("uid", ConstansUtil.UID);
				// The packet id goes in the form body, while uid goes in the query string.
				if (!redid.equals("")) {
					requestParams.addBodyParameter("red[0]", redid);
				}
				// The item lines are added after the packet, on the same params object.
				requestParams = getCommitOrder(requestParams);
				ZwyHTTPRequest(HttpRequest.HttpMethod.POST,
						URLManager.getURL("submit_order"), requestParams, false);
			}

			@Override
			public void getSuccessResult(JSONArray getJsonArray,
					JSONObject getJsonObject, String getMessage) {
				Intent intent = new Intent(CommitOrderActivity.this,
						PaymentActivity.class);
				// The amount is worked out again from the current redprice when the request
				// succeeds, not taken from the screen.
				intent.putExtra("allprice", initAllprice(redprice) + "");
				// The order id sent to payment is the response's "string" field. optString gives
				// an empty string when that field is missing.
				intent.putExtra("rec_id", getJsonObject.optString("string"));
				intent.putExtra("type", "0");
				startActivity(intent);
			}

		});
	}

	/**
	 * 提交订单页面选择红包
	 * 
	 * @param view
	 */
	public void Commit_SelectHB(View view) {
		Intent intent = new Intent(CommitOrderActivity.this,
				MyHongBaoActivity.class);
		intent.putExtra("isclick", true);
		// The request code is HBPRICE, but onActivityResult checks the result code, so the picker
		// must finish with ConstansUtil.HBPRICE as its result code.
		startActivityForResult(intent, ConstansUtil.HBPRICE);
	}

	

	/**
	 * 选择红包返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == ConstansUtil.HBPRICE) {
			redid = data.getStringExtra("redid");
			try {
				// An amount such as "5.5" gives 5.5. A missing or non-numeric amount gives 0,
				// while the redid just read is kept.
				redprice = Float.parseFloat(data.getStringExtra("redprice"));
			} catch (Exception e) {
				redprice = 0;
			}
			// Shows the packet amount with a yuan suffix, for example "5.5元", and then redraws the
			// total with the new amount taken off.
			commitorder_redprice.setText(redprice + "元");
			commitorder_allprice.setText("合计:￥" + initAllprice(redprice));
		}
	}

	/**
	 * Binds one cart item per row: name, image and line total.
	 */
	public class MyAdapter extends ZwyAdapter {

		private List<BuycarMode> list;

		public MyAdapter(Context context, List<BuycarMode> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			Holder holder;
			if (view == null) {
				holder = new Holder();
				view = inflater.inflate(R.layout.commitorder_item, null);
				holder.item_name = (TextView) view.findViewById(R.id.item_name);
				holder.item_img = (ImageView) view.findViewById(R.id.item_img);
				holder.item_price = (TextView) view
						.findViewById(R.id.item_price);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.item_name.setText(list.get(position).getName());
			// The row shows the line total (unit price times quantity), not the unit price.
			holder.item_price.setText("总金额:￥" + getItemPrice(position));
			loadImg(URLManager.getImg(list.get(position).getImages()), holder.item_img);
			return view;
		}

		class Holder {
			public TextView item_name;
			public ImageView item_img;
			public TextView item_price;
		}
	}

	/**
	 * 计算单项商品的金额（单价乘以数量）
	 * 
	 * @param position
	 */
	public float getItemPrice(int position) {
		float itemprice = 0;
		try {
			float price = 0;
			// A VIP flag of "1" selects vip_price. For example, a vip_price of "8" with num "3"
			// gives 24.
			if (ConstansUtil.vip.equals("1")) {
				price = Float
						.parseFloat(CommitOrderActivity.this.list.get(position)
								.getVip_price());
			} else {
				price = Float.parseFloat(CommitOrderActivity.this.list.get(
						position).getPrice());
			}
			// The quantity is parsed as a float too, so the price is multiplied by the parsed
			// value.
			float num = Float.parseFloat(CommitOrderActivity.this.list.get(
					position).getNum());
			itemprice = price * num;
		} catch (Exception e) {
		}
		// Any failure to parse the price or quantity, including null text, ends in the empty
		// catch, so that item counts as 0.
		return itemprice;
	}

	/**
	 * 添加提交订单的商品参数
	 * 
	 * @param requestParams
	 * @return
	 */
	private ZwyRequestParams getCommitOrder(ZwyRequestParams requestParams) {
		for (int i = 0; i < list.size(); i++) {
			// Only checked items are sent, each keyed by its id with its quantity text. For
			// example, id 12 with num "2" becomes order[12]=2.
			if (list.get(i).isCheck()) {
				requestParams.addBodyParameter(
						"order[" + list.get(i).getId() + "]", list.get(i)
								.getNum());
			}
		}
		return requestParams;
	}
}
