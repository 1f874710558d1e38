/*
 * Shows a paged, pull-to-refresh list of comments for one item, whose id and type come from the
 * Intent, with praise and reply actions and a popup for writing a comment. initData fetches page
 * p, and initAdapter then creates the adapter or replaces or extends its rows depending on p. The
 * fields pid and user_pid are shared state: the bottom button, a comment row or a nested reply row
 * sets them before opening the popup, and Comment posts them with the text. Posting, praising and
 * every resume reload from page 1.
 */
package com.dralalix.course.activity;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galnelix.pulltorefresh.library.PullToRefreshBase;
import com.galnelix.pulltorefresh.library.PullToRefreshListView;
import com.galnelix.util.ZwyParseJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论列表
 * 
 * 
 */
public class CommentActivity extends ZwyActivity {

	private PullToRefreshListView listview;
	private List<CommentMessageMode> list;
	private MyAdapter adapter;
	private Button comment;
	/**
	 * Non-null only while a popup built by initPopuptWindow is in use; getPopupWindow and dissmiss
	 * set it back to null after dismissing it.
	 */
	public PopupWindow popupWindow;
	/**
	 * Comment-entry layout, inflated once in initPopView and reused as the content of every popup.
	 */
	View showView;
	private Button gocomment;
	private EditText gocomment_content;
	private String id = "";
	private String type = "";
	/**
	 * "0" in both pid and user_pid marks a new top-level comment; reply clicks overwrite them with
	 * the target's ids.
	 */
	private String pid = "0";
	private String user_pid = "0";
	/**
	 * Page number sent as p, starting at 1; initAdapter replaces the rows when it is 1 and appends
	 * them otherwise.
	 */
	private int p = 1;

	@Override
	public void setContentView() {
		setContentView(R.layout.comment);
	}

	@Override
	public void initView() {
		setTitle("评论");
		goback(true);
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		comment = (Button) findViewById(R.id.comment);
		// 设置刷新监听
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		// Mode BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next
		// page.
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				p = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pulling up asks for the next page, for example moving from p=2 to p=3, and the
				// rows that come back are appended by initAdapter.
				p++;
				initData();
			}
		});
		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting both to "0" makes the bottom button always start a top-level comment,
				// even if a reply target was chosen earlier.
				pid = "0";
				user_pid = "0";

				getPopupWindow(v, showView);
				if (popupWindow.isShowing()) {
					comment.setVisibility(View.GONE);
				}
			}
		});
		//初始化评论窗口的view
		initPopView();
	}

	private void initData() {
		// list is replaced before each request and again by the parsed page on success, so it
		// holds only the most recently fetched page, not every row on screen.
		list = new ArrayList<>();
		mythread.execute(new ZwyRequestNet(this, true, false) {

			@Override
			public void getSuccessResult(JSONArray jsonArray,
					JSONObject jsonObject, String strResult) {
				list = ZwyParseJsonUtil.parseJson(CommentMessageMode.class,
						jsonArray);
				initAdapter();
			}

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("act", type);
				params.addQueryStringParameter("parent_id", id);
				params.addQueryStringParameter("uid", ConstansUtil.UID);
				// The page number is sent as text, for example "2".
				params.addQueryStringParameter("p", p + "");
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("message"),
						params, false);
			}

		});
	}

	private void initAdapter() {
		// The first result creates the adapter with that page; after that, page 1 replaces the
		// rows and any other page is added to them.
		if (adapter == null) {
			adapter = new MyAdapter(this, list);
			listview.setAdapter(adapter);
		} else {
			if (p == 1)
				adapter.updata(list);
			else
				adapter.adddata(list);
			adapter.notifyDataSetChanged();
		}
		// Ends the pull indicator only when a pull started this load; loads started by onResume,
		// posting or praise have nothing to complete.
		if (listview.isRefreshing()) {
			listview.onRefreshComplete();
		}
	}

	private void initPopView() {
		// Inflated without a parent because it becomes the PopupWindow's content view.
		showView = LayoutInflater.from(this).inflate(R.layout.gocomment, null);
		gocomment = (Button) showView.findViewById(R.id.gocomment);
		gocomment_content = (EditText) showView
				.findViewById(R.id.gocomment_content);
		gocomment.setOnClickListener(new Comment());
	}

	/**
	 * 提交评论
	 * 
	 */
	public class Comment implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The text is read at click time and captured for the background request.
			final String content = gocomment_content.getText().toString();

			if (content.equals("")) {
				Toast.makeText(CommentActivity.this, "请输入评论内容！", Toast.LENGTH_SHORT)
						.show();
			} else {
				mythread.execute(new ZwyRequestNet(CommentActivity.this, false) {

					@Override
					public void getSuccessResult(JSONArray jsonArray,
							JSONObject jsonObject, String strResult) {
						// After a successful post the popup closes and page 1 is reloaded, so the
						// new comment appears at once.
						dissmiss();
						p = 1;
						initData();
					}

					@Override
					public void run() {
						ZwyRequestParams params = new ZwyRequestParams();
						LogUtils.e(ConstansUtil.UID + "==============" + pid
								+ "================" + user_pid
								+ "=============" + id);
						// message_post
						params.addQueryStringParameter("act", type);
						params.addQueryStringParameter("uid", ConstansUtil.UID);
						// pid and user_pid are read when the request runs, so they reflect the
						// last row or button that opened the popup.
						params.addBodyParameter("pid", pid);
						params.addBodyParameter("user_pid", user_pid);
						params.addBodyParameter("parent_id", id);
						params.addBodyParameter("content", content);
						ZwyHTTPRequest(HttpRequest.HttpMethod.POST,
								URLManager.getURL("message_post"), params,
								false);
					}

				});
			}
		}
	}

	/**
	 * 赞
	 */
	private void Zan(final int position, final ImageView imageView) {
		// Praises the comment at position in adapter.list, the adapter's own rows. On success page
		// 1 is reloaded, so the new praise state and count come from the server rather than being
		// changed locally.
		mythread.execute(new ZwyRequestNet(CommentActivity.this, false, false) {
			@Override
			public void getSuccessResult(JSONArray jsonArray,
					JSONObject jsonObject, String strResult) {
				p = 1;
				initData();
			}

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("mes_id",
						adapter.list.get(position).getId());
				// uid is added only when a user id is set; with an empty UID the request is sent
				// without it.
				if (!ConstansUtil.UID.equals(""))
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				params.addQueryStringParameter("act", type);
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET,
						URLManager.getURL("message_pra"), params, false);
			}
		});
	}

	/**
	 * 显示或者隐藏键盘
	 * 
	 * @param view
	 */
	public void getPopupWindow(View view, View showView) {
		// Acts as a toggle: a showing popup is closed and dropped, otherwise a new one is built
		// and shown.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		} else {
			initPopuptWindow(view, showView);
		}
	}

	/**
	 * 创建popupWindow
	 * 
	 * @param view
	 */
	private void initPopuptWindow(View view, View showView) {
		// The popup is full-screen and focusable (the last argument), so its EditText can take
		// keyboard input; the ADJUST_RESIZE mode set below lets it shrink when the soft keyboard
		// opens instead of being covered.
		popupWindow = new PopupWindow(showView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		// However the popup closes, the back key included, the comment button comes back.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				comment.setVisibility(View.VISIBLE);
			}
		});

		// A touch that reaches the popup's root view closes it; returning false leaves the event
		// unconsumed.
		showView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dissmiss();
				return false;
			}
		});

		// 获得弹动键盘
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 隐藏键盘
	 */
	public void dissmiss() {
		// Does nothing when no popup is showing, so a post callback may call it even if the user
		// has already closed the popup.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			comment.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * initView never loads data. The list is fetched here on every resume, starting again at page
	 * 1, so coming back from another screen also refreshes it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		p = 1;
		initData();
	}

	public class MyAdapter extends ZwyAdapter {
		/**
		 * The rows this adapter draws; it is the same list object that was given to super.
		 */
		private List<CommentMessageMode> list;

		public MyAdapter(Context context, List<CommentMessageMode> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// View-holder pattern: a new row is inflated and its views are looked up once, and
			// recycled rows get them back through the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.comment_item, null);
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.item_img);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.item_content = (TextView) convertView
						.findViewById(R.id.item_content);
				holder.item_zanlayout = (LinearLayout) convertView
						.findViewById(R.id.item_zanlayout);
				holder.item_commentlayout = (LinearLayout) convertView
						.findViewById(R.id.item_commentlayout);
				holder.item_zan = (ImageView) convertView
						.findViewById(R.id.item_zan);
				holder.item_zannum = (TextView) convertView
						.findViewById(R.id.item_zannum);
				holder.item_commentnum = (TextView) convertView
						.findViewById(R.id.item_commentnum);
				holder.item_listview = (ZwyListView) convertView
						.findViewById(R.id.item_listview);
				holder.item_layout = (RelativeLayout) convertView
						.findViewById(R.id.item_layout);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			loadCicleImg(URLManager.getImg(list.get(position).getAvatar()),
					holder.item_img);
			// For type "gy", a comment with a non-zero total shows the supported amount in red;
			// for example, a total of "20" gives the nickname followed by "  支持金额20元". Other rows
			// are reset to black because a recycled row may still be red.
			if (type.equals("gy"))
				if (!list.get(position).getTotal().equals("0")) {
					holder.item_name
							.setTextColor(getResources().getColor(R.color.theme_red));
					holder.item_name.setText(list.get(position)
							.getUser_nicename()
							+ "  支持金额"
							+ list.get(position).getTotal()
							+ "元");
				} else {
					holder.item_name
							.setTextColor(getResources().getColor(R.color.black));
					holder.item_name
							.setText(list.get(position).getUser_nicename());
				}
			else
				holder.item_name.setText(list.get(position).getUser_nicename());
			holder.item_content.setText(list.get(position).getContent());
			holder.item_commentnum.setText(list.get(position).getSum());
			// Both branches set the icon, so a recycled row never keeps another comment's praise
			// state.
			if (list.get(position).isIs_pra()) {
				holder.item_zan.setBackgroundResource(R.drawable.zan_2);
			} else {
				holder.item_zan.setBackgroundResource(R.drawable.zan_1);
			}
			holder.item_zannum.setText(list.get(position).getPraise());

			holder.item_zanlayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Praise needs a login; without one, nothing is sent.
					if (ConstansUtil.isLogin(CommentActivity.this))
						Zan(position, holder.item_zan);
				}
			});
			holder.item_commentlayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Replying to a top-level comment: pid becomes that comment's id and user_pid
					// becomes its author.
					pid = list.get(position).getId();
					user_pid = list.get(position).getUser_id();
					getPopupWindow(v, showView);
					if (popupWindow.isShowing()) {
						comment.setVisibility(View.GONE);
					}
				}
			});

			List<CommentItemMessageMode> itemlist = new ArrayList<>();
			itemlist = list.get(position).inititemlist();
			// Nested replies get a fresh MyItemAdapter on each bind; the area is hidden when there
			// are none, so a recycled row does not show old replies.
			if (itemlist.size() > 0) {
				holder.item_layout.setVisibility(View.VISIBLE);
				MyItemAdapter adapter = new MyItemAdapter(CommentActivity.this,
						itemlist);
				holder.item_listview.setAdapter(adapter);
			} else {
				holder.item_layout.setVisibility(View.GONE);
			}

			return convertView;
		}

		class Holder {
			public ImageView item_img;
			public TextView item_name;
			public TextView item_content;
			public TextView item_zannum;
			/**
			 * 赞内容的这一块区域
			 */
			public LinearLayout item_zanlayout;
			/**
			 * 评论内容的这一块区域
			 */
			public LinearLayout item_commentlayout;
			public ImageView item_zan;
			public TextView item_commentnum;
			public ZwyListView item_listview;

			public RelativeLayout item_layout;
		}
	}

	/**
	 * Adapter for one comment's nested replies. Each row shows the author, the name from
	 * getTo_uname and the content, and a click opens the popup to answer that reply.
	 */
	public class MyItemAdapter extends ZwyAdapter {
		private List<CommentItemMessageMode> list;

		public MyItemAdapter(Context context, List<CommentItemMessageMode> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.comment_item_zi2, null);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.item_name2 = (TextView) convertView
						.findViewById(R.id.item_name2);
				holder.item_content = (TextView) convertView
						.findViewById(R.id.item_content);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.item_name.setText(list.get(position).getUser_nicename());
			holder.item_name2.setText(list.get(position).getTo_uname());
			// The content is drawn after a leading colon, following the two name fields.
			holder.item_content.setText(":" + list.get(position).getContent());

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Replying to a nested reply reuses that reply's pid rather than its own id,
					// and sets user_pid to the reply's author.
					user_pid = list.get(position).getUser_id();
					pid = list.get(position).getPid();
					getPopupWindow(v, showView);
					if (popupWindow.isShowing()) {
						comment.setVisibility(View.GONE);
					}
				}
			});

			return convertView;
		}

		class Holder {
			public TextView item_name;
			public TextView item_name2;
			public TextView item_content;
		}
	}
}
