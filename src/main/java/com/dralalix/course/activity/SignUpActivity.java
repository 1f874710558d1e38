/*
 * Shows a course order form built from the CourseDetailMode passed in the launching intent's
 * extras, lets the user change the quantity and pick a red packet, and submits the order. The unit
 * price shown depends on ConstansUtil.vip, and initAllprice recomputes every total from the price
 * and quantity text views minus the chosen red packet amount. SignUp_SelectHB opens
 * MyHongBaoActivity for a result. onActivityResult stores redid and redprice, which SignUp_Commit
 * then sends with the order before opening PaymentActivity with the total.
 */
package com.dralalix.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.mode.CourseDetailMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.util.ZwyDateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUpActivity extends ZwyActivity {

	private CourseDetailMode coursedetailmode;
	private TextView signup_num,signup_name,signup_times,signup_allprice,signup_price,signup_redprice;
	private ImageView signup_jian,signup_jia;
	private Bundle bundle;
	
	// 数量
	private int num = 1;
	
	// 红包传递
	private float redprice = 0;
	/**
	 * An empty redid means no red packet was chosen, and SignUp_Commit adds the red[0] parameter
	 * only when it is non-empty.
	 */
	private String redid = "";
	
	@Override
	public void setContentView() {
		setContentView(R.layout.signup);
	}

	@Override
	public void initView() {
		setTitle("报名");
		goback(true);
		bundle = getIntent().getExtras();
		coursedetailmode = (CourseDetailMode) bundle.getSerializable("coursedetailmode");
		signup_num = (TextView) findViewById(R.id.signup_num);
		signup_jian = (ImageView) findViewById(R.id.signup_jian);
		signup_jia = (ImageView) findViewById(R.id.signup_jia);
		signup_name = (TextView) findViewById(R.id.signup_name);
		signup_times = (TextView) findViewById(R.id.signup_times);
		signup_allprice = (TextView) findViewById(R.id.signup_allprice);
		signup_price = (TextView) findViewById(R.id.signup_price);
		signup_redprice = (TextView) findViewById(R.id.signup_redprice);
		
		signup_name.setText(coursedetailmode.getName());
		// Only vip values "0" and "1" set the unit price. For any other value the view keeps its
		// layout text, and initAllprice falls back to "0" if that text does not parse.
		if(ConstansUtil.vip.equals("0")){
			signup_price.setText(coursedetailmode.getPrice());
		} else if(ConstansUtil.vip.equals("1")){
			signup_price.setText(coursedetailmode.getVip_price());
		}
		signup_times.setText("有效期至:" +ZwyDateUtil.ToString(coursedetailmode.getOut_time()));
		signup_num.setText(num+"");
		
		signup_jia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				num += 1;
				signup_num.setText(num+"");
				signup_allprice.setText("合计:" + initAllprice(redprice));
			}
		});
		signup_jian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The quantity never drops below 1, so pressing minus at 1 leaves it unchanged but
				// still refreshes the total.
				if(num > 1) num -= 1;
				signup_num.setText(num+"");
				signup_allprice.setText("合计:" + initAllprice(redprice));
			}
		});
		// This runs after the unit price text is set above, since initAllprice reads the unit
		// price from that view.
		signup_allprice.setText("合计:" + initAllprice(redprice));
	}
	
	/**
	 * Parses the unit price and the quantity from their text views, multiplies them and subtracts
	 * redprice, clamping at zero. For example, price 100, quantity 3 and redprice 50 give "250.0",
	 * while redprice 400 gives "0". Any parse failure also returns "0".
	 */
	private String initAllprice(float redprice){
		String str = "0";
		try {
			float singleprice = Float.parseFloat(signup_price.getText().toString());
			singleprice = singleprice * Float.parseFloat(signup_num.getText().toString());
			str = singleprice < redprice ? "0" : (singleprice - redprice)+"";
		} catch (Exception e) {
		}
		return str;
	}

	public void SignUp_Commit(View v) {
		mythread.execute(new ZwyRequestNet(SignUpActivity.this, false) {
			
			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("uid", ConstansUtil.UID);
				// The quantity is sent under a key built from the course id, for example order[12]
				// = 3, with uid sent as a query-string parameter.
				params.addBodyParameter("order["+coursedetailmode.getId()+"]", signup_num.getText().toString());
				if(!redid.equals("")){
					params.addBodyParameter("red[0]", redid);
				}
				ZwyHTTPRequest(HttpRequest.HttpMethod.POST, URLManager.getURL("submit_order"), params, false);
				
			}
			
			@Override
			public void getSuccessResult(JSONArray dataarr, JSONObject datastr,String msg) {
				Intent intent = new Intent(SignUpActivity.this, PaymentActivity.class);
				// The total is recomputed at success time, so it reflects the quantity and red
				// packet that are current when the response arrives.
				intent.putExtra("allprice", initAllprice(redprice));
				// The order id passed to payment is the "string" field of the response object, and
				// type "0" is passed alongside it.
				intent.putExtra("rec_id", datastr.optString("string"));
				intent.putExtra("type", "0");
				startActivity(intent);
			}
		});
	}

	public void SignUp_SelectHB(View v) {
		Intent intent = new Intent(SignUpActivity.this,MyHongBaoActivity.class);
		intent.putExtra("isclick", true);
		startActivityForResult(intent, ConstansUtil.HBPRICE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is matched on the result code, compared with the same HBPRICE constant used
		// as the request code.
		if (resultCode == ConstansUtil.HBPRICE) {
			redid = data.getStringExtra("redid");
			try {
				// A missing or non-numeric redprice extra resets the discount to 0; for example,
				// "20" gives 20.0 and shows "20.0元".
				redprice = Float.parseFloat(data.getStringExtra("redprice"));
			} catch (Exception e) {
				redprice = 0;
			}
			
			signup_redprice.setText(redprice+"元");
			signup_allprice.setText("合计:" + initAllprice(redprice));
		}
	}
}
