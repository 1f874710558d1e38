/*
 * Shows the detail page of one public item named by the "id" intent extra. initData runs on every
 * onResume: it sends a GET to the "gy_con" URL, and its success callback fills in the image,
 * title, brief, HTML body, praise count, comment count and up to two sample comments. Click
 * listeners set in initView go back, open a share popup, open the comment screen, post a praise
 * and then reload the page, or show a support popup. That popup's commit button calls support,
 * which posts an order and opens the payment screen with the returned id. The fields id, title,
 * isShare and isPra are shared by the listeners and refreshed on each load.
 */
package com.dralalix.course.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dralalix.course.R;
import com.dralalix.course.mode.CommentMessageMode;
import com.dralalix.course.util.ConstansUtil;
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

public class PublicDetailActivity extends ZwyActivity {
	private ImageView publicdetail_share, publicdetail_img, publicdetail_zanimg;
	private LinearLayout publicdetail_commentlayout, publicdetail_zanlayout;
	private Button publicdetail_support;
	private TextView publicdetail_commentnum, publicdetail_lookcontent, publicdetail_title, publicdetail_brief,
			publicdetail_zannum, publicdetail_commentTvnum;
	private WebView publicdetail_content;
	private ImageView publicdetail_goback;
	/**
	 * Comment entries parsed from the "message_two" array. initData creates or clears the list
	 * before each request, and the success callback replaces it.
	 */
	private List<CommentMessageMode> list;
	/**
	 * Stays null if the intent carries no "id" extra. initData then leaves the id parameter out,
	 * but the praise request still adds it.
	 */
	private String id = null;
	/**
	 * isPra picks the praise icon on each load. isShare is only passed on to the share popup.
	 */
	private boolean isPra = false, isShare = false;
	/**
	 * Starts empty, so sharing before the first response arrives passes an empty title.
	 */
	private String title = "";

	@Override
	public void setContentView() {
		setContentView(R.layout.publicdetail);
	}

	@Override
	public void initView() {
		id = getIntent().getStringExtra("id");// 接受上个页面传来的id
		LogUtils.e("==========================" + id);
		publicdetail_goback = (ImageView) findViewById(R.id.publicdetail_goback);
		publicdetail_share = (ImageView) findViewById(R.id.publicdetail_share);
		publicdetail_commentlayout = (LinearLayout) findViewById(R.id.publicdetail_commentlayout);
		publicdetail_zanlayout = (LinearLayout) findViewById(R.id.publicdetail_zanlayout);
		publicdetail_lookcontent = (TextView) findViewById(R.id.publicdetail_lookcontent);
		publicdetail_img = (ImageView) findViewById(R.id.publicdetail_img);
		publicdetail_title = (TextView) findViewById(R.id.publicdetail_title);
		publicdetail_brief = (TextView) findViewById(R.id.publicdetail_brief);
		publicdetail_content = (WebView) findViewById(R.id.publicdetail_content);
		publicdetail_zanimg = (ImageView) findViewById(R.id.publicdetail_zanimg);
		publicdetail_zannum = (TextView) findViewById(R.id.publicdetail_zannum);
		publicdetail_commentnum = (TextView) findViewById(R.id.publicdetail_commentnum);
		publicdetail_commentTvnum = (TextView) findViewById(R.id.publicdetail_commentTvnum);
		publicdetail_support = (Button) findViewById(R.id.publicdetail_support);
		// JavaScript is enabled for the HTML that the load callback writes into this WebView.
		publicdetail_content.getSettings().setJavaScriptEnabled(true);
		/** 允许加载网络图片 */
		publicdetail_content.getSettings().setBlockNetworkImage(false);
		/** 以概览模式加载页面 */
		publicdetail_content.getSettings().setLoadWithOverviewMode(true);
        /** 设置默认字体大小 */
		publicdetail_content.getSettings().setDefaultFontSize(16);
		publicdetail_content.getSettings().setDefaultTextEncodingName("UTF-8");
		// Together with overview mode, narrow columns fits wide server HTML into the screen width.
		publicdetail_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		publicdetail_goback.setOnClickListener(new GoBack());
		publicdetail_share.setOnClickListener(new Share());
		publicdetail_commentlayout.setOnClickListener(new Comment());
		publicdetail_lookcontent.setOnClickListener(new LookComment());
		publicdetail_zanlayout.setOnClickListener(new Zan());
		publicdetail_support.setOnClickListener(new Support());
		// The support popup view is built once here and reused on every Support click.
		initPopView();
	}

	/**
	 * Resets the comment list, then requests the item. It runs on each onResume and again after a
	 * praise POST succeeds.
	 */
	private void initData() {
		if (list == null) {
			list = new ArrayList<CommentMessageMode>();
		} else {
			list.clear();
		}
		mythread.execute(new ZwyRequestNet(PublicDetailActivity.this, false, false) {

			@Override
			public void getSuccessResult(JSONArray jsonArray, JSONObject jsonObject, String result) {
				// The parsed list is passed straight to initExampleMessage at the end of this
				// callback.
				list = ZwyParseJsonUtil.parseJson(CommentMessageMode.class, jsonObject.optJSONArray("message_two"));
				loadImg(URLManager.getImg(jsonObject.optString("images")), publicdetail_img);
				title = jsonObject.optString("name");
				publicdetail_title.setText(title);
				publicdetail_brief.setText(jsonObject.optString("brief"));
				// Loaded as plain UTF-8 text, so a '#' or '%' in the content is shown as written.
				publicdetail_content.loadDataWithBaseURL(null, jsonObject.optString("content"), "text/html", "utf-8", null);
				
				publicdetail_zannum.setText(jsonObject.optString("praise"));
				// The same count fills two views. For example, "5" is shown as "5" and as "用户评论( 5
				// )".
				String commentnum = jsonObject.optString("message");
				isPra = jsonObject.optBoolean("is_pra");
				isShare = jsonObject.optBoolean("is_share");
				// The filled icon zan_2 means this user has already praised the item, and zan_1
				// means they have not.
				if (isPra) {
					publicdetail_zanimg.setBackgroundResource(R.drawable.zan_2);
				} else {
					publicdetail_zanimg.setBackgroundResource(R.drawable.zan_1);
				}
				publicdetail_commentnum.setText(commentnum);
				publicdetail_commentTvnum.setText("用户评论( " + commentnum + " )");
				initExampleMessage(list);
			}

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				// uid is sent only when ConstansUtil.UID is non-empty, so a user who is not logged
				// in fetches without it.
				if (id != null) {
					params.addQueryStringParameter("id", id);
				}
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("gy_con"), params, false);
			}
		});
	}

	/**
	 * Fills two fixed comment slots from the layout. One entry fills only slot one, and two
	 * entries fill both. An empty list or more than two entries leaves the slots as they are. A
	 * total of "0" shows the name in black. Any other total shows it in theme red with the amount
	 * added: total "50" gives name + "  支持金额50元".
	 */
	private void initExampleMessage(List<CommentMessageMode> list) {
		ImageView example_comment_img1, example_comment_img2;
		TextView example_comment_name1, example_comment_name2, example_comment_content1, example_comment_content2;
		example_comment_img1 = (ImageView) findViewById(R.id.example_comment_img1);
		example_comment_name1 = (TextView) findViewById(R.id.example_comment_name1);
		example_comment_content1 = (TextView) findViewById(R.id.example_comment_content1);
		example_comment_img2 = (ImageView) findViewById(R.id.example_comment_img2);
		example_comment_name2 = (TextView) findViewById(R.id.example_comment_name2);
		example_comment_content2 = (TextView) findViewById(R.id.example_comment_content2);
	
		
		if (list.size() == 1) {
			if(!list.get(0).getTotal().equals("0")){
				example_comment_name1.setTextColor(getResources().getColor(R.color.theme_red));
				example_comment_name1.setText(list.get(0).getUser_nicename() + "  支持金额"+list.get(0).getTotal()+"元");
			}else{
				example_comment_name1.setTextColor(getResources().getColor(R.color.black));
				example_comment_name1.setText(list.get(0).getUser_nicename());
			}
			example_comment_content1.setText(list.get(0).getContent());
			
			loadCicleImg(URLManager.getImg(list.get(0).getAvatar()), example_comment_img1);
		} else if (list.size() == 2) {
			if(!list.get(0).getTotal().equals("0")){
				example_comment_name1.setTextColor(getResources().getColor(R.color.theme_red));
				example_comment_name1.setText(list.get(0).getUser_nicename() + "  支持金额"+list.get(0).getTotal()+"元");
			}else{
				example_comment_name1.setTextColor(getResources().getColor(R.color.black));
				example_comment_name1.setText(list.get(0).getUser_nicename());
			}
			if(!list.get(1).getTotal().equals("0")){
				example_comment_name2.setTextColor(getResources().getColor(R.color.theme_red));
				example_comment_name2.setText(list.get(1).getUser_nicename() + "  支持金额"+list.get(1).getTotal()+"元");
			}else{
				example_comment_name2.setTextColor(getResources().getColor(R.color.black));
				example_comment_name2.setText(list.get(1).getUser_nicename());
			}
			example_comment_content1.setText(list.get(0).getContent());
			example_comment_content2.setText(list.get(1).getContent());
			loadCicleImg(URLManager.getImg(list.get(0).getAvatar()), example_comment_img1);
			loadCicleImg(URLManager.getImg(list.get(1).getAvatar()), example_comment_img2);
		}
	}

	/**
	 * Both are created in initPopView and then shared by the Support listener and the popup's
	 * cancel and commit buttons.
	 */
	PopWindowUtil popWindowUtil;
	View showView;

	private void initPopView() {
		popWindowUtil = new PopWindowUtil();
		showView = LayoutInflater.from(PublicDetailActivity.this).inflate(R.layout.support, null);

		TextView cancle = (TextView) showView.findViewById(R.id.cancle);
		TextView commit = (TextView) showView.findViewById(R.id.commit);
		// Declared final so the commit listener can read the typed text at click time.
		final EditText message = (EditText) showView.findViewById(R.id.message);
		cancle.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindowUtil.dissmiss();
			}
		});
		commit.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup helper is passed along so a successful order can dismiss it.
				support(message.getText().toString(), popWindowUtil);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means counts and comments are fresh after returning from the
		// comment or payment screens.
		initData();
	}

	public class GoBack implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	public class Share implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A new share popup is built on each click, so it takes the current id, isShare and
			// title under the type "gy".
			PopShareUtil popWindowUtil = new PopShareUtil(PublicDetailActivity.this, id, "gy", isShare, title);
			popWindowUtil.getPopupWindowshare(v);
		}

	}

	public class Comment implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Writing a comment requires login, while LookComment opens the same screen without
			// that check.
			if (ConstansUtil.isLogin(PublicDetailActivity.this)) {
				Intent intent = new Intent(PublicDetailActivity.this, CommentActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("type", "gy");
				startActivity(intent);
			}
		}

	}

	public class Support implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (ConstansUtil.isLogin(PublicDetailActivity.this)) {
				// The popup is anchored to the clicked button and shows the shared showView.
				popWindowUtil.getPopupWindow(v, showView);
			}

		}

	}

	public class LookComment implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PublicDetailActivity.this, CommentActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("type", "gy");
			startActivity(intent);
		}

	}

	public class Zan implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (ConstansUtil.isLogin(PublicDetailActivity.this)) {

				mythread.execute(new ZwyRequestNet(PublicDetailActivity.this, false, false) {

					@Override
					public void getSuccessResult(JSONArray jsonArray, JSONObject jsonObject, String result) {
						// On success the whole page is reloaded, rather than the count being
						// updated locally, so both the count and the icon come from the server.
						initData();
					}

					@Override
					public void run() {
						ZwyRequestParams params = new ZwyRequestParams();
						params.addQueryStringParameter("id", id);
						if (!ConstansUtil.UID.equals("")) {
							params.addQueryStringParameter("uid", ConstansUtil.UID);
						}
						ZwyHTTPRequest(HttpRequest.HttpMethod.POST, URLManager.getURL("gy_praise"), params, false);
					}
				});
			}
		}

	}

	/**
	 * An empty string shows a toast and sends nothing. Any other text, including spaces, is sent
	 * as the price without being parsed here.
	 */
	public void support(final String price, final PopWindowUtil popWindowUtil) {
		if (price.equals("")) {
			Toast.makeText(PublicDetailActivity.this, "请输入支付金额", Toast.LENGTH_SHORT).show();
		} else {
			mythread.execute(new ZwyRequestNet(PublicDetailActivity.this, false) {

				@Override
				public void getSuccessResult(JSONArray jsonArray, JSONObject jsonObject, String result) {
					popWindowUtil.dissmiss();
					Intent intent = new Intent(PublicDetailActivity.this, PaymentActivity.class);
					intent.putExtra("allprice", price);
					// The order id from the response goes to PaymentActivity as "rec_id", along
					// with the typed price and type "1".
					intent.putExtra("rec_id", jsonObject.optString("id"));
					intent.putExtra("type", "1");
					startActivity(intent);
				}

				@Override
				public void run() {
					ZwyRequestParams params = new ZwyRequestParams();
					// uid goes on the query string, while the price and this item's id go in the
					// POST body.
					params.addQueryStringParameter("uid", ConstansUtil.UID);
					params.addBodyParameter("price", price);
					params.addBodyParameter("gy_id", id);
					ZwyHTTPRequest(HttpRequest.HttpMethod.POST, URLManager.getURL("submitGyOrder"), params, false);
				}
			});
		}
	}
}
