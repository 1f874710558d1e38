/*
 * Shows one forum post, picked by the "id" extra, and lets the user like it, open its comments or
 * share it. Every onResume runs initData, which fetches the post from forum_con, fills the header,
 * text, like icon and counts, and then calls initAdapter to size the picture grid. Returning from
 * CommentActivity therefore reloads the counts. A like tap sends forum_pra and then calls initData
 * again, so the icon and count come from the server instead of being changed locally. forumMode
 * and piclist are set only by that load, and the share button and the grid read them.
 */
package com.dralalix.course.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.mode.ForumDetailMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.DrawableUtil;
import com.dralalix.course.util.PopShareUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.ZwyAdapter;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.pic.PicNewActivity;
import com.galnelix.util.ZwyDateUtil;
import com.galnelix.util.ZwyDisplayUtil;
import com.galnelix.util.ZwyParseJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumdetailActivity extends ZwyActivity{
	private String id;
	private ForumDetailMode forumMode;
	private TextView forumdetail_name,forumdetail_title,forumdetail_content,forumdetail_time,forumdetail_addr;
	private ImageView forumdetail_img;
	private GridView forumdetail_gridview;
	/**
	 * Screen width in pixels, read once in setContentView. Both the grid height in initAdapter and
	 * each cell size in MyGridAdapter are derived from it.
	 */
	private int ScreenWidth;
	private List<String> piclist;
	private ScrollView myscroller;
	private String title;
	private TextView title_right;
	@Override
	public void setContentView() {
		setContentView(R.layout.forumdetail);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenWidth=dm.widthPixels;
	}

	@Override
	public void initView() {
		// id keys every request on this screen and is passed on to CommentActivity and the share
		// popup. title only sets the bar title.
		id=getIntent().getStringExtra("id");
		title=getIntent().getStringExtra("title");
		setTitle(title);
		goback(true);
		// The right bar button gets empty text and only a share icon drawn to its left.
		title_right = setCommit("");
		title_right.setCompoundDrawables(DrawableUtil.getDrawable(ForumdetailActivity.this,
				R.drawable.fenxianglanse), null, null, null);
		title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// forumMode is assigned only in initData's success callback. Sharing reads the
				// loaded post's is_share flag and title, so until the post has loaded a tap does
				// nothing.
				if (forumMode == null) {
					return;
				}
				PopShareUtil popWindowUtil = new PopShareUtil(
						ForumdetailActivity.this, id, "forum",
						forumMode.isIs_share(), forumMode.getTitle());
				popWindowUtil.getPopupWindowshare(v);
			}
		});
		forumdetail_gridview=(GridView) findViewById(R.id.forumdetail_gridview);
		forumdetail_img=(ImageView) findViewById(R.id.forumdetail_img);
		myscroller = (ScrollView) findViewById(R.id.myscroller);
		forumdetail_name=(TextView) findViewById(R.id.forumdetail_name);
		forumdetail_title=(TextView) findViewById(R.id.forumdetail_title);
		forumdetail_content=(TextView) findViewById(R.id.forumdetail_content);
		forumdetail_time=(TextView) findViewById(R.id.forumdetail_time);
		forumdetail_addr=(TextView) findViewById(R.id.forumdetail_addr);
		item_zanlayout=(LinearLayout) findViewById(R.id.item_zanlayout);
		item_commentlayout=(LinearLayout) findViewById(R.id.item_commentlayout);
		item_zan=(ImageView) findViewById(R.id.item_zan);
		item_zannum=(TextView) findViewById(R.id.item_zannum);
		item_commentnum=(TextView) findViewById(R.id.item_commentnum);

		item_zanlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The like request is sent only when ConstansUtil.isLogin returns true for this
				// activity.
				if (ConstansUtil.isLogin(ForumdetailActivity.this)) {
					Zan(item_zan);
				}
			}
		});

		item_commentlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ForumdetailActivity.this,CommentActivity.class);
				// The same id, plus type "forum", tells CommentActivity which post's comments to
				// show.
				intent.putExtra("id", id);
				intent.putExtra("type", "forum");
				startActivity(intent);
			}
		});
	}
	public LinearLayout item_zanlayout,item_commentlayout;
	public ImageView item_zan;
	public TextView item_zannum,item_commentnum;
	/**
	 * Sends a like request for this post. The response body is not read; the success callback
	 * reloads the whole post so the icon and count reflect what the server now holds.
	 */
	private void Zan(final ImageView imageView) {
		mythread.execute(new ZwyRequestNet(ForumdetailActivity.this,false,false) {
			@Override
			public void run() {
				ZwyRequestParams params=new ZwyRequestParams();
				params.addQueryStringParameter("id", id);
				// uid is sent only when a user id is known, while id is always sent.
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("forum_pra"), params, false);
				}
			@Override
			public void getSuccessResult(JSONArray myarray,
					JSONObject object, String message) {
				initData();
				}
			});
		}

	private void initData() {
		mythread.execute(new ZwyRequestNet(ForumdetailActivity.this,false,false) {
			@Override
			public void run() {
				ZwyRequestParams params=new ZwyRequestParams();
		    	if (!ConstansUtil.UID.equals("")) {
		    		params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
				params.addQueryStringParameter("id", id);
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("forum_con"), params, false);				
			}
			@Override
			public void getSuccessResult(JSONArray myarray,
					JSONObject object, String message) {
				// The response object is parsed into the model, and the grid's picture list is
				// taken from it before any view is filled.
				forumMode=ZwyParseJsonUtil.parseJson(ForumDetailMode.class, object);
				piclist=forumMode.imglist();
				loadCicleImg(URLManager.getImg(forumMode.getAvatar()), forumdetail_img);
				forumdetail_name.setText(forumMode.getUser_nicename());
				forumdetail_title.setText(forumMode.getTitle());
				forumdetail_content.setText(forumMode.getContent());
				forumdetail_time.setText(ZwyDateUtil.ToString(forumMode.getTime()));
				forumdetail_addr.setText(forumMode.getAddr());
				// zan_2 is shown when the post's is_pra flag is true, otherwise zan_1.
				if (forumMode.isIs_pra()) {
					item_zan.setBackgroundResource(R.drawable.zan_2);
				} else {
					item_zan.setBackgroundResource(R.drawable.zan_1);
				}
				item_zannum.setText(forumMode.getPraise());
				item_commentnum.setText(forumMode.getMessage_num());
				initAdapter();
			}
		});
	}
	/**
	 * Picks a column count and a grid height from the picture count so the rows fit. For a 1080 px
	 * width, one picture gives 1 column and height 1080/4*2 = 540, four give 2 columns and height
	 * 1080, and five or six give 3 columns and height 1080/3*2 = 720. When piclist is null, width
	 * and height stay 0. For 0 or more than 9 pictures the grid is hidden.
	 */
	private void initAdapter() {
		int width=0;
		int height=0;		
		if (piclist!=null) {
			if (piclist.size()==1) {
				forumdetail_gridview.setNumColumns(1);
				width=ScreenWidth;
				height=ScreenWidth/4*2;
			}else if(piclist.size()==2){
				forumdetail_gridview.setNumColumns(2);
				width=ScreenWidth;
				height=ScreenWidth/2;
			}else if(piclist.size()==3){
				forumdetail_gridview.setNumColumns(3);
				width=ScreenWidth;
				height=ScreenWidth/3;
			}else if(piclist.size()==4){
				forumdetail_gridview.setNumColumns(2);
				width=ScreenWidth;
				height=ScreenWidth;
			}else if(piclist.size()==5||piclist.size()==6){
				forumdetail_gridview.setNumColumns(3);
				width=ScreenWidth;
				height=ScreenWidth/3*2;
			}else if(piclist.size()==7||piclist.size()==8||piclist.size()==9){
				forumdetail_gridview.setNumColumns(3);
				width=ScreenWidth;
				height=ScreenWidth;
			}else{
				forumdetail_gridview.setVisibility(View.GONE);
			}
		}
		// The grid's size from the layout is replaced by these params, which must be LinearLayout
		// params for the grid's parent.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(width,height);
		forumdetail_gridview.setLayoutParams(lp);
		// Cells are separated by 5dp gaps in both directions.
		forumdetail_gridview.setHorizontalSpacing(ZwyDisplayUtil.dip2px(this, 5f));
		forumdetail_gridview.setVerticalSpacing(ZwyDisplayUtil.dip2px(this, 5f));
		MyGridAdapter mygridimgadapter=new MyGridAdapter(ForumdetailActivity.this,piclist);
		forumdetail_gridview.setAdapter(mygridimgadapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in initView fetches the post on first display and again every
		// time the screen returns to the front.
		initData();
	}
	/**
	 * Builds one image cell per picture URL and opens the full-screen viewer when a cell is
	 * tapped.
	 */
	public class MyGridAdapter extends ZwyAdapter{
		private List<String> list;
		public MyGridAdapter(Context context, List<String> list) {
			super(context, list);
			this.list=list;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup arg2) {
			// Cell size depends on the whole list size, matching initAdapter's column choice. One
			// picture is ScreenWidth minus 10dp wide. Two or four pictures get half-width squares
			// and every other count gets third-width squares, after subtracting 25dp or 30dp for
			// spacing. At width 1080, with 25dp as 75 px, a half cell is (1080-75)/2 = 502 px
			// square.
			float scale = context.getResources().getDisplayMetrics().density;
			int space=ZwyDisplayUtil.dip2px(10f,scale);
			// A new ImageView is created on each call, and convertView is not reused.
			ImageView m_imag = new ImageView(context);
			if(list.size()==1){
				m_imag.setLayoutParams(new AbsListView.LayoutParams((ScreenWidth-space),ScreenWidth/4*2));
			}else if(list.size()==2||list.size()==4){
				m_imag.setLayoutParams(new AbsListView.LayoutParams((ScreenWidth-ZwyDisplayUtil.dip2px(25f,scale))/2,(ScreenWidth-ZwyDisplayUtil.dip2px(25f,scale))/2));
			}else{
				m_imag.setLayoutParams(new AbsListView.LayoutParams((ScreenWidth-ZwyDisplayUtil.dip2px(30f,scale))/3,(ScreenWidth-ZwyDisplayUtil.dip2px(30f,scale))/3));
			}
			m_imag.setScaleType(ImageView.ScaleType.CENTER_CROP);
			loadImg(URLManager.getImg(list.get(position)), m_imag);
			m_imag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,PicNewActivity.class);
					Bundle bundle=new Bundle();
					// The viewer receives the whole list and the tapped position. The cast needs
					// the list to be an ArrayList at run time, or it throws ClassCastException.
					bundle.putStringArrayList("piclist",(ArrayList<String>)list);
					bundle.putInt("position", position);
					bundle.putString("mainurl", URLManager.mainIp);
					intent.putExtras(bundle);
					startActivity(intent);
					// A fade replaces the default activity transition.
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
			return m_imag;
		}
		
	}

}
