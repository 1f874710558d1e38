/*
 * Shows one course and lets the user share it, add it to the cart or sign up for it. initView
 * reads the course id from the launching intent, wires the buttons and the reusable cart popup,
 * then initData fetches the course from goods_con. When the reply arrives it is parsed into
 * coursedetailmode, its image list replaces piclist, and initMyView fills the title, HTML body,
 * address, prices and banner. The share, add-to-cart and pay handlers read that model, so they
 * depend on the detail request having succeeded first.
 */
package com.dralalix.course.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.mode.CourseDetailMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.MyBanner;
import com.dralalix.course.util.PopShareUtil;
import com.dralalix.course.util.PopWindowUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.util.ZwyParseJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseShowActivity extends ZwyActivity {

	private ImageView courseshow_goback, courseshow_share, courseshow_buycar;
	private TextView courseshow_buycaradd, courseshow_pay, courseshow_detail,
			courseshow_title, courseshow_addr, courseshow_price,
			courseshow_vipprice;

	private WebView courseshow_content;
	private String id;
	private List<String> piclist;
	/**
	 * Null until the goods_con reply is parsed in initData's success callback; every later handler
	 * reads course data from here.
	 */
	private CourseDetailMode coursedetailmode;
	/**
	 * Created anew on each opening of the cart popup in AddBurcar; addBuycar dismisses whichever
	 * one was created last.
	 */
	private PopWindowUtil popWindowUtil;
	/**
	 * Inflated once in initPopView and reused on every popup opening, so its name, price, picture
	 * and count keep their last values until overwritten.
	 */
	private View popView;
	/**
	 * Forwarded to SignUpActivity under "times" by Pay.
	 */
	private String[] times;
	/**
	 * Quantity shown in the popup: it starts at 1, the minus button never takes it below 1, and
	 * reopening the popup does not reset it.
	 */
	private int num = 1;

	private TextView pop_buycar_addbuycar, pop_buycar_num;
	private ImageView pop_buycar_img, pop_buycar_jian, pop_buycar_jia;
	private TextView pop_buycar_name, pop_buycar_price;

	@Override
	public void setContentView() {
		setContentView(R.layout.courseshow);
	}

	@Override
	public void initView() {
		id = getIntent().getStringExtra("id");
		// Set to true each time this screen is built, before the banner is created in initMyView.
		ConstansUtil.isFirstInitBanner = true;
		courseshow_goback = (ImageView) findViewById(R.id.courseshow_goback);
		courseshow_share = (ImageView) findViewById(R.id.courseshow_share);
		courseshow_buycar = (ImageView) findViewById(R.id.courseshow_buycar);
		courseshow_buycaradd = (TextView) findViewById(R.id.courseshow_buycaradd);
		courseshow_pay = (TextView) findViewById(R.id.courseshow_pay);
		courseshow_detail = (TextView) findViewById(R.id.courseshow_detail);
		courseshow_title = (TextView) findViewById(R.id.courseshow_title);
		courseshow_content = (WebView) findViewById(R.id.courseshow_content);
		courseshow_addr = (TextView) findViewById(R.id.courseshow_addr);
		courseshow_price = (TextView) findViewById(R.id.courseshow_price);
		courseshow_vipprice = (TextView) findViewById(R.id.courseshow_vipprice);

		// The course body is server-supplied HTML rendered in initMyView, so scripts in it
		// are allowed to run.
		courseshow_content.getSettings().setJavaScriptEnabled(true);
		// Network images in the HTML are loaded, the page opens zoomed out to fit, and text
		// defaults to size 16, UTF-8 and narrow-column layout.
		courseshow_content.getSettings().setBlockNetworkImage(false);
		courseshow_content.getSettings().setLoadWithOverviewMode(true);
		courseshow_content.getSettings().setDefaultFontSize(16);
		courseshow_content.getSettings().setDefaultTextEncodingName("UTF-8");
		courseshow_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		courseshow_goback.setOnClickListener(new Goback());
		courseshow_share.setOnClickListener(new Share());
		courseshow_buycaradd.setOnClickListener(new AddBurcar());
		courseshow_pay.setOnClickListener(new Pay());
		courseshow_detail.setOnClickListener(new Detail());
		courseshow_buycar.setOnClickListener(new Buycar());

		// The popup views are built before the data request so the popup is ready for use however
		// long the request takes.
		initPopView();
		initData();

	}

	private void initMyView() {
		courseshow_title.setText(coursedetailmode.getName());
		// The HTML is given as UTF-8 text, not as a data URL, so a '#' or '%' in it is shown as
		// written.
		courseshow_content.loadDataWithBaseURL(null, coursedetailmode.getContent(),
				"text/html", "utf-8", null);
		courseshow_addr.setText(coursedetailmode.getAddr());
		// Both prices are shown here whatever the user's VIP state; the cart popup shows only the
		// one that applies.
		courseshow_price.setText("￥" + coursedetailmode.getPrice());
		courseshow_vipprice.setText("vip价格:￥" + coursedetailmode.getVip_price());

		// The banner is built only when the course has at least one picture.
		if (piclist != null && piclist.size() > 0) {
			MyBanner banner = new MyBanner(CourseShowActivity.this, piclist,
					null);
			banner.initViewPager();
		}
	}

	private void initData() {
		// Keeps piclist non-null and empty until the reply arrives; the success callback then
		// replaces the list with the model's own.
		if (piclist == null) {
			piclist = new ArrayList<String>();
		} else {
			piclist.clear();
		}
		mythread.execute(new ZwyRequestNet(CourseShowActivity.this, true) {

			@Override
			public void getSuccessResult(JSONArray jsonArray,
					JSONObject jsonObject, String result) {
				coursedetailmode = ZwyParseJsonUtil.parseJson(
						CourseDetailMode.class, jsonObject);
				// The list comes from the parsed model, so initMyView must run after this line to
				// see the pictures.
				piclist = coursedetailmode.imglist();
				initMyView();
			}

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("id", id);
				// The uid is sent only when UID is not empty; otherwise the course is requested
				// without it.
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("goods_con"),
						params, false);
			}
		});
	}

	private void initPopView() {
		popView = LayoutInflater.from(CourseShowActivity.this).inflate(
				R.layout.pop_buycar, null);
		pop_buycar_addbuycar = (TextView) popView
				.findViewById(R.id.pop_buycar_addbuycar);
		pop_buycar_jian = (ImageView) popView.findViewById(R.id.pop_buycar_jian);
		pop_buycar_jia = (ImageView) popView.findViewById(R.id.pop_buycar_jia);
		pop_buycar_num = (TextView) popView.findViewById(R.id.pop_buycar_num);
		pop_buycar_img = (ImageView) popView.findViewById(R.id.pop_buycar_img);
		pop_buycar_name = (TextView) popView.findViewById(R.id.pop_buycar_name);
		pop_buycar_price = (TextView) popView
				.findViewById(R.id.pop_buycar_price);

		pop_buycar_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With num at 1 a minus click does nothing; from 3 it goes to 2 and the label
				// shows "2".
				if (num > 1) {
					num--;
					pop_buycar_num.setText(num + "");
				}
			}
		});

		pop_buycar_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No upper limit is applied; the label always mirrors num.
				num++;
				pop_buycar_num.setText(num + "");
			}
		});

		pop_buycar_addbuycar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addBuycar();
			}
		});
	}

	/**
	 * Sends the user id, the course id and the count read from the popup label, which mirrors num
	 * (for example "3"), to cart_add; on success it dismisses the popup. Its button lives inside
	 * popView, which only AddBurcar shows, so popWindowUtil has been set by then.
	 */
	private void addBuycar() {
		mythread.execute(new ZwyRequestNet(CourseShowActivity.this, false) {

			@Override
			public void getSuccessResult(JSONArray jsonArray,
					JSONObject jsonObject, String result) {
				popWindowUtil.dissmiss();
			}

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("uid", ConstansUtil.UID);
				params.addQueryStringParameter("id", coursedetailmode.getId());
				params.addQueryStringParameter("num", pop_buycar_num.getText()
						.toString());
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("cart_add"),
						params, false);
			}
		});
	}

	public class Goback implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	public class Share implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// This local shadows the popWindowUtil field, so the cart popup reference is left
			// untouched; the share flag and name come from the loaded model.
			PopShareUtil popWindowUtil = new PopShareUtil(
					CourseShowActivity.this, id, "goods",
					coursedetailmode.isIs_share(), coursedetailmode.getName());
			popWindowUtil.getPopupWindowshare(v);
		}

	}

	public class AddBurcar implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			long time = System.currentTimeMillis();
			// out_time is read as seconds and scaled to milliseconds to compare with the clock,
			// e.g. "100" becomes 100000; a non-numeric value makes parseLong throw.
			long out_time = Long.parseLong(coursedetailmode.getOut_time()) * 1000;
			// When isLogin returns false nothing further happens here.
			if (ConstansUtil.isLogin(CourseShowActivity.this)) {
				if (time > out_time) {
					Toast.makeText(CourseShowActivity.this, "课程已结束,无法购买",
							Toast.LENGTH_SHORT).show();
				} else {
					popWindowUtil = new PopWindowUtil();
					popWindowUtil.getPopupWindow(v, popView);

					// a course may come without pictures
					if (piclist != null && piclist.size() > 0) {
						// Only the first picture is shown in the popup.
						loadImg(URLManager.getImg(piclist.get(0)), pop_buycar_img);
					}
					pop_buycar_name.setText(coursedetailmode.getName());
					// VIP "0" shows the regular price and "1" the VIP price; any other value
					// leaves the price text from the previous opening.
					if (ConstansUtil.vip.equals("0")) {
						pop_buycar_price.setText("￥"
								+ coursedetailmode.getPrice());
					} else if (ConstansUtil.vip.equals("1")) {
						pop_buycar_price.setText("￥"
								+ coursedetailmode.getVip_price());
					}
				}
			}
		}

	}

	public class Pay implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			long time = System.currentTimeMillis();
			// Same login and end-time checks as AddBurcar, but this opens the sign-up screen
			// instead of the cart popup.
			long out_time = Long.parseLong(coursedetailmode.getOut_time()) * 1000;
			if (ConstansUtil.isLogin(CourseShowActivity.this)) {
				if (time > out_time) {
					Toast.makeText(CourseShowActivity.this, "课程已结束,无法购买",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(CourseShowActivity.this,
							SignUpActivity.class);
					Bundle bundle = new Bundle();
					// The whole model travels as a Serializable, together with the times array, so
					// the sign-up screen needs no second request.
					bundle.putSerializable("coursedetailmode", coursedetailmode);
					bundle.putStringArray("times", times);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}

	}

	public class Detail implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CourseShowActivity.this,
					CourseDetailActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}

	}

	public class Comment implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens CommentActivity for this course id with type "shop", only after the login
			// check passes.
			if (ConstansUtil.isLogin(CourseShowActivity.this)) {
				Intent intent = new Intent(CourseShowActivity.this,
						CommentActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", "shop");
				startActivity(intent);
			}
		}

	}

	public class Buycar implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The cart screen opens only after the login check passes.
			if (ConstansUtil.isLogin(CourseShowActivity.this)) {
				Intent intent = new Intent(CourseShowActivity.this,
						MyBuyCarActivity.class);
				startActivity(intent);
			}
		}

	}

}
