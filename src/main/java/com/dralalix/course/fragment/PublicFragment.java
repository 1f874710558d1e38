/*
 * Shows a paged list of items fetched from the "gy" endpoint. Each row can be liked, commented on,
 * opened in detail, or supported with a typed amount that leads to a payment screen. Pull-down
 * resets the page number p to 1 and pull-up increments it; both call initData, whose reply
 * initAdapter either replaces or appends depending on p. The support popup is built once in
 * initPopView and shared by all rows: a row's support tap stores its id in zhichiid before showing
 * the popup, and the popup's commit sends that id with the amount. Resuming and a successful like
 * both reload page 1.
 */
package com.dralalix.course.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dralalix.course.R;
import com.dralalix.course.activity.CommentActivity;
import com.dralalix.course.activity.PaymentActivity;
import com.dralalix.course.activity.PublicDetailActivity;
import com.dralalix.course.mode.PublicMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.PopWindowUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyAdapter;
import com.galnelix.base.ZwyFragment;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.pulltorefresh.library.PullToRefreshBase;
import com.galnelix.pulltorefresh.library.PullToRefreshListView;
import com.galnelix.util.ZwyParseJsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicFragment extends ZwyFragment {

	private PullToRefreshListView listview;
	private MyAdapter adapter;
	private List<PublicMode> list;
	/**
	 * 1-based page number sent as "p". Its value when a reply arrives decides whether initAdapter
	 * replaces or appends rows.
	 */
	private int p = 1;
	private static final long serialVersionUID = 6568672517259603780L;

	/**
	 * Set after inflation so lazyLoad never runs initView before the view field holds the layout.
	 */
	private boolean isPrepared = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.publicfrag, null);
		isPrepared = true;
		setUserVisibleHint(isPrepared);
		return view;
	}

	@Override
	protected void lazyLoad() {
		LogUtils.e(isPrepared + "============" + isVisible);
		if (isPrepared && isVisible) {
			initView();
		}
	}

	@Override
	public void initView() {
		listview = (PullToRefreshListView) view.findViewById(R.id.listview);
		// BOTH enables pull-down and pull-up, which drive the two callbacks below.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				p = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Increments before the request, e.g. from page 2 to 3. Nothing here reverts p if
				// that request fails.
				++p;
				initData();
			}
		});
		// Built together with the list so the popup and its listeners exist before any row's
		// support tap.
		initPopView();
	}

	private void initData() {
		list = new ArrayList<PublicMode>();
		mythread.execute(new ZwyRequestNet(getActivity(), false, false) {

			@Override
			public void getSuccessResult(JSONArray rows, JSONObject object, String json) {
				// Rows are mapped to PublicMode objects. The object and json arguments are not
				// used here.
				list = ZwyParseJsonUtil.parseJson(PublicMode.class, rows);
				initAdapter();
			}

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				// The user id is sent only when one is stored, so a logged-out user still gets the
				// list without it.
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
				params.addQueryStringParameter("p", p + "");
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("gy"), params, false);
			}
		});
	}

	private void initAdapter() {
		// The first reply creates the adapter from its rows whatever p is. Later replies use
		// updata for p == 1 and adddata otherwise, e.g. p == 3 appends the third page.
		if (adapter == null) {
			adapter = new MyAdapter(getActivity(), list);
			listview.setAdapter(adapter);
		} else {
			if (p == 1) {
				adapter.updata(list);
			} else {
				adapter.adddata(list);
			}
			adapter.notifyDataSetChanged();
		}
		// Ends the pull indicator only when the list reports a refresh in progress, so loads
		// started from onResume or a like leave it alone.
		if (listview.isRefreshing())
			listview.onRefreshComplete();

	}

	/**
	 * getView and Zan both read rows by position from this adapter's own list field, which is the
	 * list given to the constructor.
	 */
	private class MyAdapter extends ZwyAdapter {
		private List<PublicMode> list;

		public MyAdapter(Context context, List<PublicMode> list) {
			super(context, list);
			this.list = list;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Views are inflated and looked up once per new row. Recycled rows reuse the Holder
			// stored in the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.publicfrag_item, null);
				holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				holder.item_brief = (TextView) convertView.findViewById(R.id.item_brief);
				holder.item_support = (TextView) convertView
						.findViewById(R.id.item_support);
				holder.item_zanlayout = (LinearLayout) convertView
						.findViewById(R.id.item_zanlayout);
				holder.item_zan = (ImageView) convertView.findViewById(R.id.item_zan);
				holder.item_zannum = (TextView) convertView
						.findViewById(R.id.item_zannum);
				holder.item_commentlayout = (LinearLayout) convertView
						.findViewById(R.id.item_commentlayout);
				holder.item_commentnum = (TextView) convertView
						.findViewById(R.id.item_commentnum);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			loadImg(URLManager.getImg(list.get(position).getImages()), holder.item_img);
			holder.item_name.setText(list.get(position).getName());
			holder.item_brief.setText(list.get(position).getBrief());
			holder.item_zannum.setText(list.get(position).getPraise());
			holder.item_commentnum.setText(list.get(position).getMessage());
			// The icon is set on every bind, because a recycled view still shows its previous
			// row's icon.
			if (list.get(position).isIs_pra()) {
				holder.item_zan.setBackgroundResource(R.drawable.zan_2);
			} else {
				holder.item_zan.setBackgroundResource(R.drawable.zan_1);
			}

			// Listeners are set again on each bind, so a recycled row acts on its current position
			// and not on the one it was built for.
			holder.item_commentlayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					intent = new Intent(getActivity(), CommentActivity.class);
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("type", "gy");
					startActivity(intent);
				}
			});

			// holder is assigned in two branches and is not final, so this final copy is what the
			// anonymous listener below captures.
			final Holder holderRef = holder;

			holder.item_zanlayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// When ConstansUtil.isLogin returns false, no like is sent.
					if (ConstansUtil.isLogin(getActivity())) {
						Zan(position, holderRef.item_zan);
					}
				}
			});

			holder.item_support.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ConstansUtil.isLogin(getActivity())) {
						// Stores this row's id before showing the shared popup. Commit later sends
						// whatever id the most recent support tap stored.
						zhichiid = list.get(position).getId();
						popWindowUtil.getPopupWindow(v, showView);
					}
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PublicDetailActivity.class);
					intent.putExtra("id", list.get(position).getId());
					startActivity(intent);
				}
			});

			return convertView;
		}

		class Holder {
			public ImageView item_img;
			public TextView item_name;
			public TextView item_brief;
			public TextView item_support;
			public LinearLayout item_zanlayout;
			public ImageView item_zan;
			public TextView item_zannum;
			public LinearLayout item_commentlayout;
			public TextView item_commentnum;
		}
	}

	/**
	 * Popup view, its helper and the id awaiting support, shared by every row.
	 */
	View showView;
	PopWindowUtil popWindowUtil;
	private String zhichiid;

	private void initPopView() {
		popWindowUtil = new PopWindowUtil();
		showView = LayoutInflater.from(getActivity()).inflate(R.layout.support, null);
		TextView cancle = (TextView) showView.findViewById(R.id.cancle);
		TextView commit = (TextView) showView.findViewById(R.id.commit);
		final EditText message = (EditText) showView.findViewById(R.id.message);

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindowUtil.dissmiss();
			}
		});
		commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed text is passed unchanged as the price.
				support(message.getText().toString(), popWindowUtil, zhichiid);
			}
		});
	}

	public void support(final String price, final PopWindowUtil popWindowUtil, final String id) {
		// Only the empty string is rejected, with a toast, and nothing is sent. Any other text is
		// posted as typed.
		if (price.equals("")) {
			Toast.makeText(getActivity(), "请输入支付金额", Toast.LENGTH_SHORT).show();
		} else {
			mythread.execute(new ZwyRequestNet(getActivity(), false) {

				@Override
				public void getSuccessResult(JSONArray rows, JSONObject object,
						String json) {
					popWindowUtil.dissmiss();
					Intent intent = new Intent(getActivity(), PaymentActivity.class);
					intent.putExtra("allprice", price);
					// rec_id is the "id" field of the reply object. optString gives an empty
					// string when that field is absent.
					intent.putExtra("rec_id", object.optString("id"));
					intent.putExtra("type", "1");
					startActivity(intent);

				}

				@Override
				public void run() {
					ZwyRequestParams params = new ZwyRequestParams();
					// uid goes in the query string, while price and gy_id go in the request body.
					params.addQueryStringParameter("uid", ConstansUtil.UID);
					params.addBodyParameter("price", price);
					params.addBodyParameter("gy_id", id);
					ZwyHTTPRequest(HttpRequest.HttpMethod.POST,
							URLManager.getURL("submitGyOrder"), params, false);
				}
			});
		}
	}

	/**
	 * Takes the row id from adapter.list when the request runs, so position must still point at
	 * the tapped row at that moment.
	 */
	private void Zan(final int position, final ImageView imageView) {

		mythread.execute(new ZwyRequestNet(getActivity(), false, false) {

			@Override
			public void getSuccessResult(JSONArray rows, JSONObject object, String json) {
				// Flips the icon straight away, from the state the row had before the request.
				// initData then refetches from page 1.
				if (adapter.list.get(position).isIs_pra()) {
					imageView.setBackgroundResource(R.drawable.zan_1);
				} else {
					imageView.setBackgroundResource(R.drawable.zan_2);
				}
				// With p at 1, the reload's reply goes through updata rather than adddata.
				p = 1;
				initData();
			}

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("id", adapter.list.get(position).getId());
				if (!ConstansUtil.UID.equals("")) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
				}
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("gy_praise"), params,
						false);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets to the first page so the reload goes through updata. The reply handling relies on
		// initView having already set up listview.
		p = 1;
		initData();
	}
}
