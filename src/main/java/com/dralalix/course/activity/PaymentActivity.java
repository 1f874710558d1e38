/*
 * Lets the user pick a payment method and start paying for an order. initView reads allprice,
 * rec_id (kept as attach) and type from the Intent, labels the confirm button with the total, and
 * initList marks WeChat as selected. Tapping a method row updates ZHIFUQTYPE and highlights its
 * icon through change. The confirm button then dispatches on ZHIFUQTYPE to WeiXinPay or AliPay,
 * and each hands attach and type to its SDK helper.
 */
package com.dralalix.course.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alipay.sdk.pay.demo.PayManager;
import com.weixin.paydemo.PayWX;
import com.dralalix.course.R;
import com.galnelix.base.ZwyActivity;

import java.util.ArrayList;
import java.util.List;

public class PaymentActivity extends ZwyActivity implements OnClickListener {
	private ImageView payment_weixin, payment_zhifubao, payment_yinhangka;
	private RelativeLayout payment_weixin_layout, payment_zhifubao_layout,
			payment_yinhangka_layout;
	private Button payment_commit;
	private List<ImageView> list;

	/**
	 * These codes are compared by Pay_Commit; ZHIFUQTYPE starts at WEIXINTYPE (0), which matches
	 * the icon that initList selects.
	 */
	private int WEIXINTYPE = 0;
	private int ALIPAYTYPE = 1;
	private int YILPAYTYPE = 2;
	private int ZHIFUQTYPE = 0;
	private float allprice = 0;
	private String attach = "";
	private String type = "0";

	@Override
	public void setContentView() {
		setContentView(R.layout.payment);
	}

	@Override
	public void initView() {
		setTitle("支付方式");
		goback(true);
		// "allprice" must be present and numeric, because Float.parseFloat throws otherwise; for
		// example, "12.5" labels the button "确认支付￥12.5".
		allprice = Float.parseFloat(getIntent().getStringExtra("allprice"));
		attach = getIntent().getStringExtra("rec_id");
		type = getIntent().getStringExtra("type");

		payment_weixin = (ImageView) findViewById(R.id.payment_weixin);
		payment_zhifubao = (ImageView) findViewById(R.id.payment_zhifubao);
		payment_yinhangka = (ImageView) findViewById(R.id.payment_yinhangka);
		payment_weixin_layout = (RelativeLayout) findViewById(R.id.payment_weixin_layout);
		payment_zhifubao_layout = (RelativeLayout) findViewById(R.id.payment_zhifubao_layout);
		payment_yinhangka_layout = (RelativeLayout) findViewById(R.id.payment_yinhangka_layout);
		payment_commit = (Button) findViewById(R.id.payment_commit);
		payment_weixin_layout.setOnClickListener(this);
		payment_zhifubao_layout.setOnClickListener(this);
		payment_yinhangka_layout.setOnClickListener(this);
		payment_commit.setOnClickListener(Pay_Commit);
		payment_commit.setText("确认支付￥" + allprice);
		initList();
	}

	private void initList() {
		list = new ArrayList<ImageView>();
		list.add(payment_weixin);
		list.add(payment_zhifubao);
		list.add(payment_yinhangka);
		// Marks WeChat as the default selection, which agrees with the initial ZHIFUQTYPE of 0.
		change(payment_weixin);
	}

	public OnClickListener Pay_Commit = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A payment is started only for the WeChat and Alipay codes; when YILPAYTYPE is
			// selected, no branch runs.
			if (ZHIFUQTYPE == WEIXINTYPE) {
				WeiXinPay();
			} else if (ZHIFUQTYPE == ALIPAYTYPE) {
				AliPay(v);
			}
		}
	};

	/*
	 * 微信支付
	 */
	private void WeiXinPay() {
		PayWX payWX = new PayWX(PaymentActivity.this);
		payWX.Pay_getPrepay_idPay("1", attach, type);
	}

	/*
	 * 支付宝终端支付
	 */
	private void AliPay(View v) {
		new PayManager(PaymentActivity.this, attach, type).pay("0.01");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payment_weixin_layout:
			change(payment_weixin);
			ZHIFUQTYPE = WEIXINTYPE;
			break;
		case R.id.payment_zhifubao_layout:
			change(payment_zhifubao);
			ZHIFUQTYPE = ALIPAYTYPE;
			break;
		case R.id.payment_yinhangka_layout:
			change(payment_yinhangka);
			ZHIFUQTYPE = YILPAYTYPE;
			break;
		}
	}

	/**
	 * Icons are matched by reference, so the one passed in gets xuanzhong and every other icon
	 * gets weixuanzhong, leaving exactly one marked when imgv is in the list.
	 */
	public void change(ImageView imgv) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == imgv) {
				list.get(i).setBackgroundResource(R.drawable.xuanzhong);
			} else {
				list.get(i).setBackgroundResource(R.drawable.weixuanzhong);
			}
		}
	}
}
