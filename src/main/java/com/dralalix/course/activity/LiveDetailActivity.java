/*
 * Shows one goods or activity detail page, fetched by the id passed in the intent. The page has a
 * title, an address, an HTML body in a WebView, an image banner, like and comment counts, up to
 * two sample comments, and the shop's name and phone. initView binds the views and listeners once;
 * onResume and each successful like call initData. initData requests goods_con and, on success,
 * stores the parsed CourseDetailMode in coursedetailmode, then fills the screen through initMyView
 * and initExampleMessage. Handlers that read coursedetailmode return early or are skipped until
 * that first response has arrived.
 */
package com.dralalix.course.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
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
 * 活动详情
 */

public class LiveDetailActivity extends ZwyActivity {
	
	private TextView coursedetail_title,coursedetail_addr;//课程详情的一些设置
	private ImageView coursedetail_goback,coursedetail_share;//返回和分享的按钮
	private TextView coursedetail_commentcontent,coursedetail_commentTvnum;//评论
	/**
	 * Assigned only in the goods_con success callback and replaced on every reload, so it is null
	 * before the first response.
	 */
	private CourseDetailMode coursedetailmode;//课程详情
	private WebView coursedetail_content;//课程详情
	/**
	 * The item id from the launching intent; it is sent with every request and passed on to the
	 * comment screens and the share popup.
	 */
	private String id;
	public LinearLayout item_commentlayout;//评论的那个布局
	public ImageView  item_zan;
	public TextView item_zannum,item_commentnum;
	/**
	 * Holds the call dialog so that both of its button listeners can dismiss it; each tap on the
	 * phone icon replaces it with a new dialog.
	 */
	protected AlertDialog dialog;
	/**
	 * Reset by initData, then replaced by the list parsed from the response's "message" array.
	 */
	private List<CommentMessageMode> list;//留言的列表
	private List<String> piclist;//图片列表
	
	
	
	//最底部的商家列表
	public TextView shangjia_name,shangjia_tel;
	public LinearLayout shangjia_layout;//布局
	public ImageView shangjia_dianhua;//电话
	
	public LinearLayout item_zanlayout;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.livedetail);
	}

	@Override
	public void initView() {
		id = this.getIntent().getStringExtra("id");
		// The static banner flag is set to true each time the screen is built, before initMyView
		// creates any MyBanner.
		ConstansUtil.isFirstInitBanner = true;
		//布局初始化
		
		coursedetail_goback = (ImageView)findViewById(R.id.coursedetail_goback);
		coursedetail_share = (ImageView)findViewById(R.id.coursedetail_share);
		coursedetail_commentcontent = (TextView)findViewById(R.id.coursedetail_commentcontent);
		coursedetail_title = (TextView)findViewById(R.id.coursedetail_title);
		coursedetail_addr = (TextView)findViewById(R.id.coursedetail_addr);
		coursedetail_content = (WebView)findViewById(R.id.coursedetail_content);
		coursedetail_commentTvnum = (TextView)findViewById(R.id.coursedetail_commentTvnum);
		
		item_zanlayout  = (LinearLayout)findViewById(R.id.item_zanlayout);//点赞的布局
		item_commentlayout = (LinearLayout)findViewById(R.id.item_commentlayout);
		item_zan = (ImageView)findViewById(R.id.item_zan);
		item_zannum = (TextView)findViewById(R.id.item_zannum);
		item_commentnum = (TextView)findViewById(R.id.item_commentnum);
		
		
		shangjia_name = (TextView)findViewById(R.id.shangjia_name);
		shangjia_tel = (TextView)findViewById(R.id.shangjia_tel);
		shangjia_layout = (LinearLayout)findViewById(R.id.shangjia_layout);
		shangjia_dianhua = (ImageView)findViewById(R.id.shangjia_dianhua);
		
		// JavaScript and network images are allowed so the server's HTML body can run its scripts
		// and load its pictures; overview mode and NARROW_COLUMNS fit that body to the screen
		// width.
		coursedetail_content.getSettings().setJavaScriptEnabled(true);	
		
		coursedetail_content.getSettings().setBlockNetworkImage(false);
		coursedetail_content.getSettings().setLoadWithOverviewMode(true);
		coursedetail_content.getSettings().setDefaultFontSize(16);
		coursedetail_content.getSettings().setDefaultTextEncodingName("UTF-8");
		coursedetail_content.getSettings()
				.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		
		//点击事件
		coursedetail_goback.setOnClickListener(Goback);
		coursedetail_share.setOnClickListener(Share);
		coursedetail_commentcontent.setOnClickListener(LookAllComment);
		
		item_zanlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Liking needs a logged-in user and a loaded detail, because Zan reads
				// coursedetailmode.getId() inside its request.
				if (ConstansUtil.isLogin(LiveDetailActivity.this) && coursedetailmode != null) {
					Zan(item_zan);
				}
			}
		});
		item_commentlayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiveDetailActivity.this,CommentActivity.class);
				intent.putExtra("id", id);
				// The comment screen gets this item's id with type "shop"; the video list sends
				// "videos" instead.
				intent.putExtra("type", "shop");
				LiveDetailActivity.this.startActivity(intent);
			}
		});
		
		shangjia_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击商家列表以后跳转到商家的列表
				Intent intent = new Intent(LiveDetailActivity.this,MerchantCourseActivity.class);
				// coursedetailmode is assigned only when the detail request succeeds, so this
				// handler does nothing until that response has arrived.
				if (coursedetailmode == null) return;
				intent.putExtra("id", coursedetailmode.getShop_id());//获得当前课程的商家id
				intent.putExtra("name", coursedetailmode.getShop_name());//获得当前课程的商家name
				 startActivity(intent);
			}
		});
		
		shangjia_dianhua.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击拨打电话
				if (coursedetailmode == null) return;
				// The dialog shows the shop's contact number. Confirming places the call at once
				// through ACTION_CALL on a tel: URI, which Android allows only with the CALL_PHONE
				// permission; cancelling just closes the dialog.
				dialog = DialogUtil.showMessageDialog(LiveDetailActivity.this, "呼叫:"+coursedetailmode.getContacts_tel(), new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								Intent.ACTION_CALL, 
								Uri.parse("tel:"+coursedetailmode.getContacts_tel()));
						LiveDetailActivity.this.startActivity(intent);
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
		
		
	
	//返回的点击事件
	public OnClickListener Goback = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			LiveDetailActivity.this.finish();
		}
	};
	
		//分享的点击事件
		public OnClickListener Share = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (coursedetailmode == null) return;
				// The share popup gets the item id, the "goods" type, and the share flag and name
				// from the loaded detail.
				PopShareUtil popWindowUtil = new PopShareUtil(LiveDetailActivity.this,id,
						"goods", coursedetailmode.isIs_share(), coursedetailmode.getName());
				
				popWindowUtil.getPopupWindowshare(v);
			}
		};
		
		//查看所有留言的点击事件
		public OnClickListener LookAllComment = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LiveDetailActivity.this,CommentContentActivity.class);
				intent.putExtra("id", id);
				LiveDetailActivity.this.startActivity(intent);
			}
		};
		
		//点赞
		private void Zan(final ImageView imageView){
			// Sends a like for the loaded item. On success it reloads the whole page through
			// initData, so the icon and count shown come from the server, not from a local change.
			mythread.execute(new ZwyRequestNet(this, false, false) {
				
				@Override
				public void getSuccessResult(JSONArray jsons, JSONObject json,
						String request) {
				
					initData();
				}
				
				@Override
				public void run() {
					ZwyRequestParams params = new ZwyRequestParams();
					params.addQueryStringParameter("id", coursedetailmode.getId());
					// uid is added only when a user id is stored; otherwise the request carries
					// the id alone.
					if (!ConstansUtil.UID.equals("")) {
						params.addQueryStringParameter("uid", ConstansUtil.UID);
					}
				
					ZwyHTTPRequest(HttpMethod.GET, URLManager.getURL("goods_pra"),
							params, false);
				}
			});
		}

		@Override
		protected void onResume() {
	
			super.onResume();
			// initView never calls initData, so this call does the first load. It also refreshes
			// counts and comments whenever the user comes back from the comment screens.
			initData();
			
		}

	
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// The lists are created on the first call and cleared on later ones; the success callback
		// then replaces both with newly parsed lists.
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
		
		// The request is built in run() and its result arrives in getSuccessResult. There,
		// coursedetailmode and piclist must be set before initMyView runs, because it reads both.
		mythread.execute(new ZwyRequestNet(LiveDetailActivity.this, false, false) {
			
			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("id", id);
				LogUtils.e("id==========================="+id);
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid",ConstansUtil.UID);
				}
				ZwyHTTPRequest(HttpMethod.GET, URLManager.getURL("goods_con"), params, false);
			}
			
			@Override
			public void getSuccessResult(JSONArray jsons, JSONObject json,
					String request) {
		
				coursedetailmode = ZwyParseJsonUtil.parseJson(CourseDetailMode.class, json);
				piclist = coursedetailmode.imglist();
				list = ZwyParseJsonUtil.parseJson(CommentMessageMode.class, json.optJSONArray("message"));
				initMyView();
				initExampleMessage(list);
			}
		});
	}
	
	/**
	 * 初始化下UI
	 * 
	 */
	private void initMyView(){
		// Runs only after coursedetailmode has been set, so its getters are read without null
		// checks.
		coursedetail_title.setText(coursedetailmode.getName());
		// The HTML is given as UTF-8 text, not as a data URL, so a '#' or '%' in it is shown as written.
		coursedetail_content.loadDataWithBaseURL(null, coursedetailmode.getContent(), "text/html", "utf-8", null);
		coursedetail_addr.setText(coursedetailmode.getAddr());
		
		// A new banner is built from piclist on every reload.
		MyBanner banner = new MyBanner(this,piclist ,null);
		banner.initViewPager();
		
		// The filled like drawable is shown when the server reports that this user has already
		// liked the item.
		if (coursedetailmode.isIs_pra()) {
			item_zan.setBackgroundResource(R.drawable.zan_2);
		} else {
			item_zan.setBackgroundResource(R.drawable.zan_1);
		}
		item_zannum.setText(coursedetailmode.getPraise());
		item_commentnum.setText(coursedetailmode.getMessage_num());
		
		// For example, a count of 5 is shown as "宝贝评价( 5 )".
		coursedetail_commentTvnum.setText("宝贝评价( "+coursedetailmode.getMessagepj_num()+" )");

		shangjia_name.setText("商家名称:"+coursedetailmode.getShop_name());
		shangjia_tel.setText("咨询电话:"+coursedetailmode.getContacts_tel());
	}
	/**
	 * 初始化留言
	 */
	private void  initExampleMessage(List<CommentMessageMode> list){
		//初始化下留言
		//只有一条或两条留言时才显示
		ImageView example_comment_img1 = (ImageView) findViewById(R.id.example_comment_img1);
		TextView example_comment_name1 = (TextView) findViewById(R.id.example_comment_name1);
		TextView example_comment_content1 = (TextView) findViewById(R.id.example_comment_content1);
		ImageView example_comment_img2 = (ImageView) findViewById(R.id.example_comment_img2);
		TextView example_comment_name2 = (TextView) findViewById(R.id.example_comment_name2);
		TextView example_comment_content2 = (TextView) findViewById(R.id.example_comment_content2);
		// Only a list of exactly one or two comments fills the preview slots. With one comment,
		// slot one is set and slot two keeps what it showed before; with none, or with three or
		// more, neither slot is changed.
		if (list.size() == 1) {
			//如果当前数目是1,则只显示一条
			example_comment_name1.setText(list.get(0).getUser_nicename());
			example_comment_content1.setText(list.get(0).getContent());
			loadCicleImg(URLManager.getImg(list.get(0).getAvatar()), example_comment_img1);


		} else if(list.size() == 2) {
			//显示两条
			example_comment_name1.setText(list.get(0).getUser_nicename());
			example_comment_name2.setText(list.get(1).getUser_nicename());
			example_comment_content1.setText(list.get(0).getContent());
			example_comment_content2.setText(list.get(1).getContent());
			loadCicleImg(URLManager.getImg(list.get(0).getAvatar()), example_comment_img1);
			loadCicleImg(URLManager.getImg(list.get(1).getAvatar()), example_comment_img2);


		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		return super.onKeyDown(keyCode, event);
	}
	
}
