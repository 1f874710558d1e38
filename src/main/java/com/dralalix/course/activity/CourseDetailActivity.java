/*
 * Shows one course's detail page: initView reads the course id from the launching intent, binds
 * the views and listeners, then calls initData. initData fetches the detail from the goods_con
 * endpoint on mythread. On success the response is parsed into coursedetailmode, its picture list
 * and its comment list, and initMyView and initExampleMessage fill the title, HTML body, banner,
 * like and comment counts, merchant card and sample comments. A like posts to goods_pra and, on
 * success, runs initData again, so the whole page is redrawn from the server. Listeners that read
 * coursedetailmode return early until the first fetch has set it.
 */
package com.dralalix.course.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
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

/**
 * 教室详情
 * @ClassName: CourseDetailActivity
 */
public class CourseDetailActivity extends ZwyActivity{

	private WebView coursedetail_content;
	/**
	 * Banner image URLs taken from coursedetailmode.imglist(), replaced on each successful fetch.
	 */
	private List<String> piclist;
	/**
	 * Comments parsed from the message array of the detail response; at most the first two are
	 * shown on this page.
	 */
	private List<CommentMessageMode> list;
	private TextView coursedetail_title;
	private TextView coursedetail_addr;
	private ImageView coursedetail_goback,coursedetail_share,coursedetail_buycar;
	private TextView coursedetail_commentTvnum;//评价
	private TextView coursedetail_commentcontent;//全部评论

	public LinearLayout shangjia_layout;
	public TextView shangjia_name,shangjia_tel;
	public ImageView shangjia_logo,shangjia_dianhua;
	/**
	 * Course id from the launching intent's "id" extra, sent with the detail request and passed to
	 * both comment screens.
	 */
	private String id;
	/**
	 * Null until the first detail response arrives; each reload replaces it with a newly parsed
	 * object.
	 */
	private CourseDetailMode coursedetailmode;
	public ImageView item_zan;
	public TextView item_zannum;
	public TextView item_commentnum;
	public LinearLayout item_zanlayout,item_commentlayout;

	/**
	 * Kept as a field so the dialog's two button listeners can dismiss the dialog that
	 * showMessageDialog returned.
	 */
	AlertDialog dialog;

	@Override
	public void setContentView() {
		setContentView(R.layout.coursedetail);
	}

	public View.OnClickListener Goback=new View.OnClickListener() {/*返回监听事件*/
		
		@Override
		public void onClick(View v) {
			CourseDetailActivity.this.finish();
		}
	};
	public View.OnClickListener Share=new View.OnClickListener() {/*分享监听事件*/
		
		@Override
		public void onClick(View v) {
			// The share popup needs the name and share flag from the detail, so nothing opens
			// before it has loaded.
			if (coursedetailmode == null) return;
			//type shop/goods
			PopShareUtil popWindowUtil=new PopShareUtil(CourseDetailActivity.this,id, "goods",coursedetailmode.isIs_share(),CourseDetailActivity.this.coursedetailmode.getName());
			popWindowUtil.getPopupWindowshare(v);
		}
	};
	public View.OnClickListener LookAllComment=new View.OnClickListener() {/*全部评论事件*/
		
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(CourseDetailActivity.this, CommentContentActivity.class);
			intent.putExtra("id", id);
			CourseDetailActivity.this.startActivity(intent);
			
		}
	};
	public View.OnClickListener Buycar=new View.OnClickListener() {/*查看购物车事件*/
		
		@Override
		public void onClick(View v) {
			// When isLogin returns false, nothing further happens in this listener.
			if (ConstansUtil.isLogin(CourseDetailActivity.this)) {
				Intent intent=new Intent(CourseDetailActivity.this, MyBuyCarActivity.class);
				CourseDetailActivity.this.startActivity(intent);
			}
		}
	};
	@Override
	public void initView() {
		// Read before any listener or initData runs, since all of them use it; getStringExtra
		// gives null if the extra is absent.
		id=getIntent().getStringExtra("id");
		// Reset on each initView, before initMyView can build a banner.
		ConstansUtil.isFirstInitBanner=true;
		coursedetail_goback=(ImageView) findViewById(R.id.coursedetail_goback);
		coursedetail_share=(ImageView) findViewById(R.id.coursedetail_share);
		coursedetail_buycar=(ImageView) findViewById(R.id.coursedetail_buycar);
		coursedetail_commentcontent=(TextView) findViewById(R.id.coursedetail_commentcontent);
		coursedetail_title=(TextView) findViewById(R.id.coursedetail_title);
		coursedetail_addr=(TextView) findViewById(R.id.coursedetail_addr);
		coursedetail_content=(WebView) findViewById(R.id.coursedetail_content);
		coursedetail_commentTvnum=(TextView) findViewById(R.id.coursedetail_commentTvnum);
		item_zanlayout=(LinearLayout) findViewById(R.id.item_zanlayout);
		item_commentlayout=(LinearLayout) findViewById(R.id.item_commentlayout);
		item_zan=(ImageView) findViewById(R.id.item_zan);
		item_zannum=(TextView) findViewById(R.id.item_zannum);
		item_commentnum=(TextView) findViewById(R.id.item_commentnum);
		shangjia_name=(TextView) findViewById(R.id.shangjia_name);
		shangjia_tel=(TextView) findViewById(R.id.shangjia_tel);
		shangjia_layout=(LinearLayout) findViewById(R.id.shangjia_layout);	
		shangjia_dianhua=(ImageView) findViewById(R.id.shangjia_dianhua);
		shangjia_logo=(ImageView) findViewById(R.id.shangjia_logo);

		coursedetail_content.getSettings().setJavaScriptEnabled(true);// 设置支持javascript脚本
		// Passing false lets remote images referenced in the course HTML load.
		coursedetail_content.getSettings().setBlockNetworkImage(false);
		coursedetail_content.getSettings().setLoadWithOverviewMode(true);
		coursedetail_content.getSettings().setDefaultFontSize(16);
		coursedetail_content.getSettings().setDefaultTextEncodingName("UTF-8");
		coursedetail_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		coursedetail_goback.setOnClickListener(Goback);
		coursedetail_share.setOnClickListener(Share);
		coursedetail_commentcontent.setOnClickListener(LookAllComment);
		coursedetail_buycar.setOnClickListener(Buycar);
		item_zanlayout.setOnClickListener(new View.OnClickListener() {/*点赞*/
			
			@Override
			public void onClick(View v) {
				// A like is sent only when isLogin returns true and the detail has come.
				if (ConstansUtil.isLogin(CourseDetailActivity.this) && coursedetailmode != null) {
					Zan(item_zan);
				}
			}
		});
		item_commentlayout.setOnClickListener(new View.OnClickListener() {/*评论*/
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CourseDetailActivity.this, CommentActivity.class);
				intent.putExtra("id", id);
				// The comment screen gets the same course id as the full comment list, tagged with
				// type "shop".
				intent.putExtra("type", "shop");
				CourseDetailActivity.this.startActivity(intent);
			}
		});
		shangjia_layout.setOnClickListener(new View.OnClickListener() {/*查看商家课程*/
			
			@Override
			public void onClick(View v) {
				if (coursedetailmode == null) return;
				Intent intent = new Intent(CourseDetailActivity.this, MerchantCourseActivity.class);
				// Opens the merchant's course list by the shop id and name from the loaded detail,
				// not by the course id.
				intent.putExtra("id", coursedetailmode.getShop_id());
				intent.putExtra("name", coursedetailmode.getShop_name());
				CourseDetailActivity.this.startActivity(intent);
				
			}
		});
		shangjia_dianhua.setOnClickListener(new View.OnClickListener() {/*商家打电话*/
			
			@Override
			public void onClick(View v) {
				if (coursedetailmode == null) return;
				// The dialog shows the number; only its confirm button places the call, the other
				// just closes it.
				dialog = DialogUtil.showMessageDialog(CourseDetailActivity.this, "呼叫:"+coursedetailmode.getContacts_tel(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// ACTION_CALL dials the number directly instead of opening the dialer,
						// which needs the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + coursedetailmode.getContacts_tel()));
						CourseDetailActivity.this.startActivity(intent);
						dialog.dismiss();
					}
				}, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		initData();
	}

	/**
	 * Sends the like request on mythread; the icon is not toggled here, the success callback
	 * reloads the detail instead.
	 */
	private void Zan(final ImageView img){
		mythread.execute(new ZwyRequestNet(this, false, false) {

			@Override
			public void getSuccessResult(JSONArray jsonArray, JSONObject data, String strJson) {
				// Reloading through initData redraws the like icon and count, along with every
				// other field, from a fresh detail response.
				initData();
			}

			@Override
			public void run() {
				ZwyRequestParams params=new ZwyRequestParams();

				// Relies on coursedetailmode, which is set only after the first detail request
				// succeeds. The like, share, merchant and call listeners wait for it.
				params.addQueryStringParameter("id", coursedetailmode.getId());

				// uid is added only when a user id is known, so an empty UID sends the request
				// without it.
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("goods_pra"), params,false);
			}
		});
	}
	/**
	 * Empties or creates the list holders, then fetches the detail; views change only inside the
	 * success callback.
	 */
	private void initData(){
		if (list==null) {
			list=new ArrayList<CommentMessageMode>();
		}else {
			list.clear();
		}
		if (piclist==null) {
			piclist=new ArrayList<String>();
		}else {
			piclist.clear();
		}
		mythread.execute(new ZwyRequestNet(this, false, false) {

			@Override
			public void getSuccessResult(JSONArray jsonArray, JSONObject data, String strJson) {
				coursedetailmode=ZwyParseJsonUtil.parseJson(CourseDetailMode.class, data);
				// Both lists are replaced by newly parsed ones here, so the clearing above only
				// affects them until this callback runs.
				piclist=coursedetailmode.imglist();
				list=ZwyParseJsonUtil.parseJson(CommentMessageMode.class, data.optJSONArray("message"));
				// initMyView runs first, then initExampleMessage; both read the fields assigned
				// just above.
				initMyView();
				initExampleMessage(list);
			}

			@Override
			public void run() {
				ZwyRequestParams params=new ZwyRequestParams();
				params.addQueryStringParameter("id", id);
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("goods_con"), params,false);
			}
		});
	}
	/**
	 * Called only from the detail success callback, after coursedetailmode has been assigned.
	 */
	private void initMyView(){
		coursedetail_title.setText(coursedetailmode.getName());
		// The HTML is given as UTF-8 text, not as a data URL, so a '#' or '%' in it is shown as written.
		coursedetail_content.loadDataWithBaseURL(null, coursedetailmode.getContent(), "text/html", "utf-8", null);

		coursedetail_addr.setText(coursedetailmode.getAddr());
		// A banner is built only when the detail has at least one picture; with none the banner is
		// not set up.
		if (piclist.size()>0) {
			MyBanner banner=new MyBanner(this, piclist, null);
			banner.initViewPager();
		}
		// is_pra picks the icon: true shows zan_2, false shows zan_1.
		if (coursedetailmode.isIs_pra()) {
			item_zan.setBackgroundResource(R.drawable.zan_2);
		}else {
			item_zan.setBackgroundResource(R.drawable.zan_1);
		}
		item_zannum.setText(coursedetailmode.getPraise());
		item_commentnum.setText(coursedetailmode.getMessage_num());
		// For example, a count of 5 gives the label "宝贝评价( 5 )".
		coursedetail_commentTvnum.setText("宝贝评价( "+coursedetailmode.getMessagepj_num()+" )");

		shangjia_name.setText("商家名称:"+coursedetailmode.getShop_name());
		shangjia_tel.setText("咨询电话:"+coursedetailmode.getContacts_tel());
		// URLManager.getImg turns the logo path into an image URL before loadCicleImg loads it
		// into shangjia_logo.
		loadCicleImg(URLManager.getImg(coursedetailmode.getLogo()), shangjia_logo);
	}
	/**
	 * Exactly one comment fills slot 1 only and exactly two fill both; any other size, zero or
	 * three and up, leaves both slots unchanged.
	 */
	private void initExampleMessage(List<CommentMessageMode> list) {

		ImageView example_comment_img1=(ImageView) findViewById(R.id.example_comment_img1);
		TextView example_comment_name1=(TextView) findViewById(R.id.example_comment_name1);
		TextView example_comment_content1=(TextView) findViewById(R.id.example_comment_content1);

		ImageView example_comment_img2=(ImageView) findViewById(R.id.example_comment_img2);
		TextView example_comment_name2=(TextView) findViewById(R.id.example_comment_name2);
		TextView example_comment_content2=(TextView) findViewById(R.id.example_comment_content2);

		if (list.size()==1) {
			example_comment_name1.setText(list.get(0).getUser_nicename());
			example_comment_content1.setText(list.get(0).getContent());
			loadCicleImg(URLManager.getImg(list.get(0).getAvatar()), example_comment_img1);
		}else if (list.size()==2) {
			example_comment_name1.setText(list.get(0).getUser_nicename());
			example_comment_name2.setText(list.get(1).getUser_nicename());
			example_comment_content1.setText(list.get(0).getContent());
			example_comment_content2.setText(list.get(1).getContent());
			loadCicleImg(URLManager.getImg(list.get(0).getAvatar()), example_comment_img1);
			loadCicleImg(URLManager.getImg(list.get(1).getAvatar()), example_comment_img2);

		}

	}
	@Override
	protected void onResume() {
		super.onResume();
	}




}
