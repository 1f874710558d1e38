/*
 * Shows one order's goods detail page. initView reads id, rec_id and totalprice from the launching
 * Intent and wires click handlers; data is fetched by initData, which onResume calls on every
 * resume. On success, initData fills coursedetailmode, piclist and list, then initMyView renders
 * the text, HTML content, banner and like state, and initExampleMessage fills the comment
 * previews. Handlers that read coursedetailmode return early while it is still null, which is the
 * case until the first fetch succeeds. Liking sends goods_pra and then reruns initData, so the
 * icon and counts are taken from the fresh server response.
 */
package com.dralalix.course.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dralalix.course.R;
import com.dralalix.course.mode.CommentMessageMode;
import com.dralalix.course.mode.CourseDetailMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.DialogUtil;
import com.dralalix.course.util.MyBanner;
import com.dralalix.course.util.PopShareUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.util.ZwyParseJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderDetailActivity extends ZwyActivity {
	private ImageView coursedetail_goback, coursedetail_share,
			coursedetail_buycar;
	private TextView coursedetail_title, coursedetail_commentcontent,
			coursedetail_addr, coursedetail_commentTvnum;
	private WebView coursedetail_content;
	/**
	 * id keys the goods_con fetch and both comment screens, while rec_id and totalprice are only
	 * forwarded unchanged to PaymentActivity.
	 */
	private String id, rec_id, totalprice;
	/**
	 * Stays null until the first goods_con response is parsed, so every handler that reads it must
	 * check for null first.
	 */
	private CourseDetailMode coursedetailmode;
	private List<String> piclist;
	private List<CommentMessageMode> list;
	/**
	 * Kept as a field so the call dialog's own button listeners can dismiss it.
	 */
	protected AlertDialog dialog;
	public LinearLayout item_commentlayout, item_zanlayout;
	public ImageView item_zan;
	public TextView item_zannum, item_commentnum;
	public LinearLayout shangjia_layout;
	public ImageView shangjia_dianhua;
	public TextView shangjia_name;
	public TextView shangjia_tel;
	private LinearLayout orderdetail_share, orderdetail_pay;

	@Override
	public void setContentView() {
		setContentView(R.layout.orderdetail);
	}

	@Override
	public void initView() {
		id = getIntent().getStringExtra("id");
		rec_id = getIntent().getStringExtra("rec_id");
		totalprice = getIntent().getStringExtra("totalprice");
		ConstansUtil.isFirstInitBanner = true;
		coursedetail_goback = (ImageView) findViewById(R.id.coursedetail_goback);
		coursedetail_share = (ImageView) findViewById(R.id.coursedetail_share);
		coursedetail_buycar = (ImageView) findViewById(R.id.coursedetail_buycar);
		coursedetail_commentcontent = (TextView) findViewById(R.id.coursedetail_commentcontent);
		coursedetail_title = (TextView) findViewById(R.id.coursedetail_title);
		coursedetail_addr = (TextView) findViewById(R.id.coursedetail_addr);
		coursedetail_content = (WebView) findViewById(R.id.coursedetail_content);
		coursedetail_commentTvnum = (TextView) findViewById(R.id.coursedetail_commentTvnum);
		item_zanlayout = (LinearLayout) findViewById(R.id.item_zanlayout);
		item_commentlayout = (LinearLayout) findViewById(R.id.item_commentlayout);
		item_zan = (ImageView) findViewById(R.id.item_zan);
		item_zannum = (TextView) findViewById(R.id.item_zannum);
		item_commentnum = (TextView) findViewById(R.id.item_commentnum);
		shangjia_name = (TextView) findViewById(R.id.shangjia_name);
		shangjia_tel = (TextView) findViewById(R.id.shangjia_tel);
		shangjia_layout = (LinearLayout) findViewById(R.id.shangjia_layout);
		shangjia_dianhua = (ImageView) findViewById(R.id.shangjia_dianhua);
		orderdetail_share = (LinearLayout) findViewById(R.id.orderdetail_share);
		orderdetail_pay = (LinearLayout) findViewById(R.id.orderdetail_pay);
		// The WebView renders the server-supplied HTML from getContent(); these settings allow
		// scripts and network images and fit the page to the screen width.
		coursedetail_content.getSettings().setJavaScriptEnabled(true);
		coursedetail_content.getSettings().setBlockNetworkImage(false);
		coursedetail_content.getSettings().setLoadWithOverviewMode(true);// 根据内容来缩放大小
		coursedetail_content.getSettings().setDefaultFontSize(16);
		coursedetail_content.getSettings().setDefaultTextEncodingName("UTF-8");
		coursedetail_content.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		coursedetail_goback.setOnClickListener(Goback);
		coursedetail_commentcontent.setOnClickListener(LookAllComment);
		// The share and cart icons in the header are hidden, and sharing on this page goes through
		// orderdetail_share instead.
		coursedetail_share.setVisibility(View.GONE);
		coursedetail_buycar.setVisibility(View.GONE);

		item_zanlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zan reads coursedetailmode.getId(), so a like is sent only for a logged-in user
				// after the details have loaded.
				if (ConstansUtil.isLogin(OrderDetailActivity.this) && coursedetailmode != null) {
					Zan(item_zan);
				}
			}
		});
		item_commentlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,
						CommentActivity.class);
				intent.putExtra("id", id);
				// The comment screen receives the same goods id as the details fetch, tagged with
				// type "shop".
				intent.putExtra("type", "shop");
				startActivity(intent);
			}
		});

		shangjia_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps made before the first fetch completes, since the shop id and name
				// come from the loaded details.
				if (coursedetailmode == null) return;
				Intent intent = new Intent(OrderDetailActivity.this,
						MerchantCourseActivity.class);
				intent.putExtra("id", coursedetailmode.getShop_id());
				intent.putExtra("name", coursedetailmode.getShop_name());
				startActivity(intent);
			}
		});
		//分享
		orderdetail_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (coursedetailmode == null) return;
				// Shares the goods by its loaded id under the "goods" type, passing the share flag
				// and name from the same response.
				PopShareUtil popWindowUtil = new PopShareUtil(
						OrderDetailActivity.this, coursedetailmode.getId(),
						"goods", coursedetailmode.isIs_share(), coursedetailmode.getName());
				popWindowUtil.getPopupWindowshare(arg0);

			}
		});
		//支付
		orderdetail_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the raw totalprice string on as "allprice", which PaymentActivity parses
				// as a float, together with rec_id and type "0".
				if (ConstansUtil.isLogin(OrderDetailActivity.this)) {
					Intent intent2 = new Intent(OrderDetailActivity.this,
							PaymentActivity.class);
					intent2.putExtra("allprice", totalprice);
					intent2.putExtra("rec_id", rec_id);
					intent2.putExtra("type", "0");
					startActivity(intent2);
				}
			}
		});
		shangjia_dianhua.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (coursedetailmode == null) return;
				// On confirm, starts ACTION_CALL to the shop contact number, which places the call
				// directly and needs the CALL_PHONE permission, then dismisses the dialog; cancel
				// only dismisses it.
				dialog = DialogUtil
						.showMessageDialog(
								OrderDetailActivity.this,
								"呼叫:"
										+ coursedetailmode
												.getContacts_tel(),
								new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:"
																+ coursedetailmode
																		.getContacts_tel()));
										startActivity(intent);
										dialog.dismiss();
									}
								}, new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
									}
								});
			}
		});
	}

	/*
	 * 点赞
	 */
	private void Zan(final ImageView img) {
		// Sends the like for the loaded goods id and ignores the response body; the icon and count
		// are refreshed by refetching rather than being toggled locally.
		mythread.execute(new ZwyRequestNet(OrderDetailActivity.this, false,
				false) {
			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("id", coursedetailmode.getId());
				// The uid parameter is added only when ConstansUtil.UID is non-empty; otherwise
				// the request carries just the goods id.
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
				ZwyHTTPRequest(HttpMethod.GET, URLManager.getURL("goods_pra"),
						params, false);
			}

			@Override
			public void getSuccessResult(JSONArray array, JSONObject obj,
					String result) {
				// Refetches the whole detail so that is_pra and the praise count come back from
				// the server and redraw the like state.
				initData();

			}

		});

	}

	public OnClickListener Goback = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/*
	 * 查看所有评论
	 */
	public OnClickListener LookAllComment = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(OrderDetailActivity.this,
					CommentContentActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	};

	/**
	 * Clears or creates both lists before fetching; on success they are replaced by newly parsed
	 * lists, so the clear only affects what they hold until the response arrives.
	 */
	private void initData() {
		if (list == null) {
			list = new ArrayList<CommentMessageMode>();
		} else {
			list.clear();
		}
		if (piclist == null) {
			piclist = new ArrayList<String>();
		} else {
			piclist.clear();
		}
		mythread.execute(new ZwyRequestNet(OrderDetailActivity.this, false) {

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("id", id);
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
				// The uid is included here as in Zan, so the returned is_pra can reflect the
				// current user's like.
				ZwyHTTPRequest(HttpMethod.GET, URLManager.getURL("goods_con"),
						params, false);

			}

			@Override
			public void getSuccessResult(JSONArray array, JSONObject obj,
					String result) {
				// Order matters: piclist and list must be assigned before initMyView and
				// initExampleMessage read them.
				coursedetailmode = ZwyParseJsonUtil.parseJson(
						CourseDetailMode.class, obj);
				piclist = coursedetailmode.imglist();
				// The comment previews are parsed from the "message" array of the same response
				// object as the details.
				list = ZwyParseJsonUtil.parseJson(CommentMessageMode.class,
						obj.optJSONArray("message"));
				initMyView();
				initExampleMessage(list);
			}
		});
	}

	private void initMyView() {
		coursedetail_title.setText(coursedetailmode.getName());
		// The content is loaded as inline HTML with a null base URL, so relative links in it have
		// no base to resolve against.
		coursedetail_content.loadDataWithBaseURL(null, coursedetailmode.getContent(),
				"text/html", "utf-8", null);
		coursedetail_addr.setText(coursedetailmode.getAddr());
		// A banner is built only when there are images, and a new MyBanner is created on each
		// load, which happens on every resume.
		if (piclist.size() > 0) {
			MyBanner banner = new MyBanner(this, piclist, null);
			banner.initViewPager();
		}
		// The like icon shows zan_2 when is_pra is true and zan_1 otherwise.
		if (coursedetailmode.isIs_pra()) {
			item_zan.setBackgroundResource(R.drawable.zan_2);
		} else {
			item_zan.setBackgroundResource(R.drawable.zan_1);
		}
		item_zannum.setText(coursedetailmode.getPraise());
		item_commentnum.setText(coursedetailmode.getMessage_num());
		// For example, a count of 8 displays as "宝贝评价( 8 )".
		coursedetail_commentTvnum.setText("宝贝评价( "
				+ coursedetailmode.getMessagepj_num() + " )");
		shangjia_name.setText("商家名称:" + coursedetailmode.getShop_name());
		shangjia_tel.setText("咨询电话:" + coursedetailmode.getContacts_tel());
	}

	/*
	 * 初始化两条评论
	 */
	private void initExampleMessage(List<CommentMessageMode> list) {
		// With one comment, only the first slot is filled; with two, both slots are filled in list
		// order, each with a nickname, content and round avatar.
		ImageView example_comment_img1 = (ImageView) findViewById(R.id.example_comment_img1);
		TextView example_comment_name1 = (TextView) findViewById(R.id.example_comment_name1);
		TextView example_comment_content1 = (TextView) findViewById(R.id.example_comment_content1);

		ImageView example_comment_img2 = (ImageView) findViewById(R.id.example_comment_img2);
		TextView example_comment_name2 = (TextView) findViewById(R.id.example_comment_name2);
		TextView example_comment_content2 = (TextView) findViewById(R.id.example_comment_content2);

		if (list.size() == 1) {
			example_comment_name1.setText(list.get(0).getUser_nicename());
			example_comment_content1.setText(list.get(0).getContent());
			loadCicleImg(URLManager.getImg(list.get(0).getAvatar()),
					example_comment_img1);
		} else if (list.size() == 2) {
			example_comment_name1.setText(list.get(0).getUser_nicename());
			example_comment_name2.setText(list.get(1).getUser_nicename());

			example_comment_content1.setText(list.get(0).getContent());
			example_comment_content2.setText(list.get(1).getContent());

			loadCicleImg(URLManager.getImg(list.get(0).getAvatar()),
					example_comment_img1);
			loadCicleImg(URLManager.getImg(list.get(1).getAvatar()),
					example_comment_img2);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both the first load and each refresh happen here, since initView never fetches;
		// returning from the comment or payment screens therefore reloads the page.
		initData();
	}
}
