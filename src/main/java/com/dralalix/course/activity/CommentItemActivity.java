/*
 * Shows one comment and the replies under it, selected by the "id" and "type" extras. initView
 * binds the header views and calls initData once. initData sends a GET request carrying the user's
 * UID, id and type, then parses the returned JSON object into a CommentMessageMode. The success
 * callback fills in the avatar, nickname and text and colours the nickname by the reply count. It
 * then builds the reply rows from the mode's inititemlist, which are shown in a nested list only
 * when there is at least one.
 */
package com.dralalix.course.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dralalix.course.R;
import com.dralalix.course.mode.CommentItemMessageMode;
import com.dralalix.course.mode.CommentMessageMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.ZwyAdapter;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.base.view.ZwyListView;
import com.galnelix.util.ZwyParseJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论详情
 */
public class CommentItemActivity extends ZwyActivity {

	/**
	 * Holds the parsed comment from the latest successful request, and stays null until then.
	 */
	private CommentMessageMode mode;
	public ImageView item_img;
	public TextView item_name;
	public TextView item_content;
	public ZwyListView item_listview;
	public RelativeLayout item_layout;
	private String id;
	private String type;

	@Override
	public void setContentView() {
		setContentView(R.layout.commentitem);
	}

	@Override
	public void initView() {
		goback(true);
		setTitle("评论详情");

		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		// Logs the two extras at error level so the requested comment can be traced in the log.
		LogUtils.e(id + "=========================" + type);

		item_img = (ImageView) findViewById(R.id.item_img);
		item_name = (TextView) findViewById(R.id.item_name);
		item_content = (TextView) findViewById(R.id.item_content);
		item_listview = (ZwyListView) findViewById(R.id.item_listview);
		item_layout = (RelativeLayout) findViewById(R.id.item_layout);

		initData();
	}

	private void initData() {
		mythread.execute(new ZwyRequestNet(this, true) {

			@Override
			public void run() {
				ZwyRequestParams requestParams = new ZwyRequestParams();
				requestParams.addQueryStringParameter("uid", ConstansUtil.UID);
				requestParams.addQueryStringParameter("id", id);
				requestParams.addQueryStringParameter("type", type);
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET,
						URLManager.getURL("getOneMes"), requestParams, false);
			}

			@Override
			public void getSuccessResult(JSONArray getJsonArray,
					JSONObject getJsonObject, String getMessage) {
				// The response is a single JSON object, not an array, so the object overload of
				// the parser is used.
				mode = ZwyParseJsonUtil.parseJson(CommentMessageMode.class,
						getJsonObject);
				loadCicleImg(URLManager.getImg(mode.getAvatar()), item_img);
				//有回复就显示红色的，否则显示黑色的
				if (!mode.getTotal().equals("0")) {
					// The count is compared as text, so only the exact string "0" gives black. For
					// example, "3" gives red, and "00" would also give red.
					item_name.setTextColor(getResources().getColor(
							R.color.theme_red));
				} else {
					item_name.setTextColor(getResources().getColor(
							R.color.black));
				}
				item_name.setText(mode.getUser_nicename());
				item_content.setText(mode.getContent());
				List<CommentItemMessageMode> itemlist = new ArrayList<CommentItemMessageMode>();
				itemlist = mode.inititemlist();
				// With no replies, the whole reply block is removed from the layout with GONE, not
				// just left empty.
				if (itemlist.size() >0) {
					item_layout.setVisibility(View.VISIBLE);
					item_listview.setAdapter(new MyItemAdapter(
							CommentItemActivity.this, itemlist));
				} else {
					item_layout.setVisibility(View.GONE);
				}
			}
			
		});
	}

	/**
	 * Binds one reply per row: the replier's nickname, the nickname being replied to, and the
	 * reply text.
	 */
	public class MyItemAdapter extends ZwyAdapter {
		private List<CommentItemMessageMode> list;

		public MyItemAdapter(Context context, List<CommentItemMessageMode> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			Holder holder;
			if (view == null) {
				holder = new Holder();
				view = inflater.inflate(R.layout.comment_item_zi2, null);
				holder.item_name = (TextView) view.findViewById(R.id.item_name);
				holder.item_name2 = (TextView) view
						.findViewById(R.id.item_name2);
				holder.item_content = (TextView) view
						.findViewById(R.id.item_content);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.item_name.setText(list.get(position).getUser_nicename());
			holder.item_name2.setText(list.get(position).getTo_uname());
			// A colon is put before the text, so a reply "hi" shows as ":hi" after the two names.
			holder.item_content.setText(":"
					+ list.get(position).getContent());
			return view;
		}

		class Holder {
			public TextView item_name;
			public TextView item_name2;
			public TextView item_content;
		}
	}
}
