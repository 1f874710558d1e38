/*
 * Shows one goods item opened from an order. Each resume calls initData, which fetches the item by
 * the "id" extra from "goods_con" and stores the parsed detail, image list and comment list in
 * fields. initMyView and initExampleMessage then fill the title, HTML body, address, banner, like
 * state, counts, shop info and comment previews. Most click handlers read those fields and do
 * nothing until the first response arrives. A like sends "goods_pra" and then refetches
 * everything, so the like icon and count always come from the server.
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

import com.lidroid.xutils.http.client.HttpRequest;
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

public class OrderCommentDetailActivity extends ZwyActivity {

// 分享 评论 赞 购物车 联系商家
	private ImageView coursedetail_goback, coursedetail_share,coursedetail_buycar;
	private LinearLayout orderdetail_share,ordercommentdetail_comment;
	/**
	 * id is the goods id sent to goods_con and passed to the comment screens; rec_id is only
	 * forwarded unchanged to EvaluateActivity.
	 */
	private String id,rec_id;
	public LinearLayout item_zanlayout, item_commentlayout,shangjia_layout;
	public ImageView item_zan,shangjia_dianhua;
	public TextView item_zannum, item_commentnum,shangjia_name,shangjia_tel;
	private TextView coursedetail_title, coursedetail_commentcontent, coursedetail_addr,coursedetail_commentTvnum;
	private WebView coursedetail_content;
	/**
	 * Both lists are replaced by the parsed response; initData empties them first, so between a
	 * resume and its response piclist is empty while coursedetailmode still holds the previous
	 * detail.
	 */
	private List<CommentMessageMode> list;
	private List<String> piclist;
	/**
	 * Null until the first goods_con success, then overwritten by each later one.
	 */
	private CourseDetailMode coursedetailmode;
	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it.
	 */
	protected AlertDialog dialog;

	@Override
	public void setContentView() {
		setContentView(R.layout.ordercommentdetail);
	}

	@Override
	public void initView() {
		id = getIntent().getStringExtra("id");
		rec_id = getIntent().getStringExtra("rec_id");
		// Set before initMyView may build a MyBanner for this screen.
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
		ordercommentdetail_comment = (LinearLayout) findViewById(R.id.ordercommentdetail_comment);
		coursedetail_content.getSettings().setJavaScriptEnabled(true);// 设置使用够执行JS脚本
		// Lets the HTML body load its images from the network; wide content is fitted to the
		// screen and text wraps in narrow columns.
		coursedetail_content.getSettings().setBlockNetworkImage(false);
		coursedetail_content.getSettings().setLoadWithOverviewMode(true);
		coursedetail_content.getSettings().setDefaultFontSize(16);
		coursedetail_content.getSettings().setDefaultTextEncodingName("UTF-8");
		coursedetail_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		coursedetail_goback.setOnClickListener(Goback);
		coursedetail_commentcontent.setOnClickListener(LookAllComment);
		
		// The header share and cart icons are hidden; sharing goes through orderdetail_share
		// instead.
		coursedetail_share.setVisibility(View.GONE);
		coursedetail_buycar.setVisibility(View.GONE);
		
		item_zanlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zan reads coursedetailmode.getId(), so the like is only sent when a user is
				// logged in and the detail has loaded.
				if (ConstansUtil.isLogin(OrderCommentDetailActivity.this) && coursedetailmode != null) {
					Zan(item_zan);
				}
			}
		});
		item_commentlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderCommentDetailActivity.this, CommentActivity.class);
				// Sends this screen's goods id with type "shop"; this handler works even before
				// the detail loads.
				intent.putExtra("id", id);
				intent.putExtra("type", "shop");
				startActivity(intent);
			}
		});
		shangjia_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderCommentDetailActivity.this, MerchantCourseActivity.class);
				// coursedetailmode is assigned only in the goods_con success callback, so this and
				// the other handlers that read it do nothing until that response has arrived.
				if (coursedetailmode == null) return;
				intent.putExtra("id", coursedetailmode.getShop_id());
				intent.putExtra("name", coursedetailmode.getShop_name());
				startActivity(intent);
			}
		});
		orderdetail_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (coursedetailmode == null) return;
				// Shares the loaded goods id with type "goods", together with its share flag and
				// name.
				PopShareUtil popWindowUtil = new PopShareUtil(OrderCommentDetailActivity.this, coursedetailmode.getId(), "goods",
						coursedetailmode.isIs_share(), coursedetailmode.getName());
				popWindowUtil.getPopupWindowshare(v);
			}
		});
		ordercommentdetail_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (coursedetailmode == null) return;
				Intent intent = new Intent(OrderCommentDetailActivity.this, EvaluateActivity.class);
				intent.putExtra("id", coursedetailmode.getId());
				// The first banner image becomes the thumbnail, otherwise an empty string is sent;
				// right after a resume this can be empty even for a goods item that has images.
				if(piclist.size()>0){
					intent.putExtra("pic", piclist.get(0));
				}else {
					intent.putExtra("pic", "");
				}
				intent.putExtra("rec_id", rec_id);
				startActivity(intent);
			}
		});
		shangjia_dianhua.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (coursedetailmode == null) return;
				dialog = DialogUtil.showMessageDialog(OrderCommentDetailActivity.this, "呼叫:" + coursedetailmode.getContacts_tel(),
						new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// ACTION_CALL dials the shop's contact number at once rather than
								// opening the dialer, and the dialog is then dismissed.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + coursedetailmode.getContacts_tel()));
								startActivity(intent);
								dialog.dismiss();
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			}
		});
	}

	public View.OnClickListener Goback = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	public View.OnClickListener LookAllComment = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the full comment list for the same goods id; it needs no loaded detail.
			Intent intent = new Intent(OrderCommentDetailActivity.this, CommentContentActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	};

	/**
	 * Sends a GET to goods_pra with the goods id and, if logged in, the uid. The response is
	 * ignored on success; initData is called instead, so the like icon and count are redrawn from
	 * a fresh goods_con response rather than toggled locally.
	 */
	private void Zan(final ImageView iv_zan) {
		mythread.execute(new ZwyRequestNet(OrderCommentDetailActivity.this, false, false) {

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("id", coursedetailmode.getId());
				// An empty UID means no logged-in user, so the uid parameter is left out.
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("goods_pra"), params, false);
			}

			@Override
			public void getSuccessResult(JSONArray jsonArray, JSONObject jsonObject, String ret) {
				initData();
			}
		});
	}

	/**
	 * Resets the two lists, then requests goods_con. On success it parses the response and updates
	 * the header and details before the comment previews.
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
		mythread.execute(new ZwyRequestNet(OrderCommentDetailActivity.this, false, false) {

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("id", id);
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("goods_con"), params, false);
			}

			@Override
			public void getSuccessResult(JSONArray jsonArray, JSONObject jsonObject, String ret) {
				coursedetailmode = ZwyParseJsonUtil.parseJson(CourseDetailMode.class, jsonObject);
				// piclist comes from the detail's own image list, and list from the response's
				// "message" array. initMyView must run before initExampleMessage because it is the
				// first to read the new piclist.
				piclist = coursedetailmode.imglist();
				list = ZwyParseJsonUtil.parseJson(CommentMessageMode.class, jsonObject.optJSONArray("message"));
				initMyView();
				initExampleMessage(list);
			}
		});

	}

	private void initMyView() {
		coursedetail_title.setText(coursedetailmode.getName());
		// The HTML is given as UTF-8 text, not as a data URL, so a '#' or '%' in it is shown as written.
		coursedetail_content.loadDataWithBaseURL(null, coursedetailmode.getContent(), "text/html", "utf-8", null);
		coursedetail_addr.setText(coursedetailmode.getAddr());
		// A banner is only built when there is at least one image; with zero images the banner
		// area is left untouched.
		if (piclist.size() > 0) {
			MyBanner banner = new MyBanner(OrderCommentDetailActivity.this, piclist, null);
			banner.initViewPager();
		}
		// is_pra decides the icon: true shows zan_2, false shows zan_1.
		if (coursedetailmode.isIs_pra()) {
			item_zan.setBackgroundResource(R.drawable.zan_2);
		} else {
			item_zan.setBackgroundResource(R.drawable.zan_1);
		}
		item_zannum.setText(coursedetailmode.getPraise());
		item_commentnum.setText(coursedetailmode.getMessage_num());
		// For example, a getMessagepj_num() of "12" shows as "宝贝评价( 12 )".
		coursedetail_commentTvnum.setText("宝贝评价( "+coursedetailmode.getMessagepj_num() +" )");
		shangjia_name.setText("商家名称:" + coursedetailmode.getShop_name());
		shangjia_tel.setText("咨询电话:" + coursedetailmode.getContacts_tel());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume means returning from CommentActivity or EvaluateActivity
		// reloads the counts and previews.
		initData();
	}

	/**
	 * Fills at most two preview slots from the first comments. With one comment only slot one is
	 * written. With zero or more than two comments neither branch runs, and the slots keep
	 * whatever text and images they already held.
	 */
	private void initExampleMessage(List<CommentMessageMode> list) {
		ImageView example_comment_img1 = (ImageView) findViewById(R.id.example_comment_img1);
		TextView example_comment_name1 = (TextView) findViewById(R.id.example_comment_name1);
		TextView example_comment_content1 = (TextView) findViewById(R.id.example_comment_content1);
		ImageView example_comment_img2 = (ImageView) findViewById(R.id.example_comment_img2);
		TextView example_comment_name2 = (TextView) findViewById(R.id.example_comment_name2);
		TextView example_comment_content2 = (TextView) findViewById(R.id.example_comment_content2);
		if (list.size() == 1) {
			example_comment_name1.setText(list.get(0).getUser_nicename());
			example_comment_content1.setText(list.get(0).getContent());
			// The avatar path is turned into a full image URL by URLManager.getImg and drawn as a
			// circle into the first slot.
			loadCicleImg(URLManager.getImg(list.get(0).getAvatar()), example_comment_img1);
		} else if (list.size() == 2) {
			example_comment_name1.setText(list.get(0).getUser_nicename());
			example_comment_name2.setText(list.get(1).getUser_nicename());
			example_comment_content1.setText(list.get(0).getContent());
			example_comment_content2.setText(list.get(1).getContent());
			loadCicleImg(URLManager.getImg(list.get(0).getAvatar()), example_comment_img1);
			loadCicleImg(URLManager.getImg(list.get(1).getAvatar()), example_comment_img2);
		}
	}

}
