/*
 * Builds a profile screen that fills its header from static values held in ConstansUtil, shows a
 * sign-in day counter fetched from the server, and sends row taps to separate activities.
 * onCreateView marks the fragment prepared, and lazyLoad binds views and listeners only once it is
 * both prepared and visible. Each onResume refetches the day count, rewrites the header and asks
 * MainActivity to run initMessage. The field sum carries the last fetched count from initData to
 * the sign-in handler, which shows one more than it after a successful post.
 */
package com.dralalix.course.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dralalix.course.MainActivity;
import com.dralalix.course.R;
import com.dralalix.course.activity.MyActiveActivity;
import com.dralalix.course.activity.MyBuyCarActivity;
import com.dralalix.course.activity.MyCommentActivity;
import com.dralalix.course.activity.MyForumActivity;
import com.dralalix.course.activity.MyHongBaoActivity;
import com.dralalix.course.activity.MyInfoActivity;
import com.dralalix.course.activity.MyMessageActivity;
import com.dralalix.course.activity.MySettingActivity;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.DialogUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyFragment;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFragment extends ZwyFragment {

	private RelativeLayout myfrag_info;
	private RelativeLayout myfrag_fabu;
	private RelativeLayout myfrag_huodong;
	private RelativeLayout myfrag_gouwuche;
	private RelativeLayout myfrag_message;
	private RelativeLayout myfrag_pingjia;
	private RelativeLayout myfrag_hongbao;
	private RelativeLayout myfrag_shezhi;
	private Button myfrag_exit;

	private ImageView myfrag_headimg;
	private ImageView myfrag_vip;
	private TextView myfrag_name;

	public TextView myfrag_tvmessage_num;

	private TextView myfrag_daynum;
	private TextView myfrag_signin;

	private TextView myfrag_invitecode;
	private static final long serialVersionUID = 5884653187841808236L;

	/**
	 * Day count last parsed from the sign_day reply. It is 0 until that request succeeds, and the
	 * sign-in handler reads it to show the next value.
	 */
	private int sum = 0;

	/**
	 * Set once the layout is inflated, so lazyLoad never runs initView before the view field holds
	 * the inflated layout.
	 */
	private boolean isPrepared = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored in the inherited view field, which initView searches with findViewById.
		view = inflater.inflate(R.layout.myfrag, null);
		isPrepared = true;
		// isPrepared is set first, so any lazyLoad reached from this call already passes the
		// prepared check.
		setUserVisibleHint(isPrepared);
		return view;
	}

	@Override
	protected void lazyLoad() {
		LogUtils.e(isPrepared + "============" + isVisible);
		// Both flags are needed: isPrepared ensures the layout exists, and isVisible limits
		// binding to when the page is shown.
		if (isPrepared && isVisible) {
			initView();
		}
	}

	@Override
	public void initView() {
		myfrag_info = (RelativeLayout) view.findViewById(R.id.myfrag_info);
		myfrag_fabu = (RelativeLayout) view.findViewById(R.id.myfrag_fabu);
		myfrag_huodong = (RelativeLayout) view.findViewById(R.id.myfrag_huodong);
		myfrag_gouwuche = (RelativeLayout) view.findViewById(R.id.myfrag_gouwuche);
		myfrag_message = (RelativeLayout) view.findViewById(R.id.myfrag_message);
		myfrag_pingjia = (RelativeLayout) view.findViewById(R.id.myfrag_pingjia);
		myfrag_hongbao = (RelativeLayout) view.findViewById(R.id.myfrag_hongbao);
		myfrag_shezhi = (RelativeLayout) view.findViewById(R.id.myfrag_shezhi);
		myfrag_exit = (Button) view.findViewById(R.id.myfrag_exit);

		myfrag_headimg = (ImageView) view.findViewById(R.id.myfrag_img);
		myfrag_vip = (ImageView) view.findViewById(R.id.myfrag_vip);
		myfrag_name = (TextView) view.findViewById(R.id.myfrag_name);
		myfrag_daynum = (TextView) view.findViewById(R.id.myfrag_daynum);
		myfrag_signin = (TextView) view.findViewById(R.id.myfrag_signin);
		myfrag_invitecode = (TextView) view.findViewById(R.id.myfrag_invitecode);

		myfrag_tvmessage_num = (TextView) view.findViewById(R.id.myfrag_tvmessage_num);
		myfrag_info.setOnClickListener(OnClick);
		myfrag_fabu.setOnClickListener(OnClick);
		myfrag_huodong.setOnClickListener(OnClick);
		myfrag_gouwuche.setOnClickListener(OnClick);
		myfrag_message.setOnClickListener(OnClick);
		myfrag_pingjia.setOnClickListener(OnClick);
		myfrag_hongbao.setOnClickListener(OnClick);
		myfrag_shezhi.setOnClickListener(OnClick);
		// Exit and sign-in get their own listeners. All other rows share OnClick, which picks an
		// activity by view id.
		myfrag_exit.setOnClickListener(OnClick_Exit);
		myfrag_signin.setOnClickListener(OnClick_SignIn);
	}

	public View.OnClickListener OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			// Each case starts one activity. An id without a case does nothing.
			switch (v.getId()) {
			case R.id.myfrag_info:
				intent = new Intent(getActivity(), MyInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.myfrag_fabu:
				intent = new Intent(getActivity(), MyForumActivity.class);
				startActivity(intent);
				break;
			case R.id.myfrag_huodong:
				intent = new Intent(getActivity(), MyActiveActivity.class);
				startActivity(intent);
				break;
			case R.id.myfrag_gouwuche:
				intent = new Intent(getActivity(), MyBuyCarActivity.class);
				startActivity(intent);
				break;
			case R.id.myfrag_message:
				intent = new Intent(getActivity(), MyMessageActivity.class);
				startActivity(intent);
				break;
			case R.id.myfrag_pingjia:
				intent = new Intent(getActivity(), MyCommentActivity.class);
				startActivity(intent);
				break;
			case R.id.myfrag_hongbao:
				intent = new Intent(getActivity(), MyHongBaoActivity.class);
				startActivity(intent);
				break;
			case R.id.myfrag_shezhi:
				intent = new Intent(getActivity(), MySettingActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}

		}
	};
	public View.OnClickListener OnClick_SignIn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The sign-in post runs on the inherited mythread executor. run builds the request and
			// getSuccessResult handles the reply.
			mythread.execute(new ZwyRequestNet(getActivity(), false) {

				@Override
				public void getSuccessResult(JSONArray rows, JSONObject object,
						String json) {
					// Shows sum + 1 without changing sum, e.g. a fetched count of 4 shows "5". The
					// next successful initData overwrites it with the server's figure.
					myfrag_daynum.setText((sum + 1) + "");
				}

				@Override
				public void run() {
					ZwyRequestParams params = new ZwyRequestParams();
					// The user id comes from the static ConstansUtil.UID, so the post is made for
					// whichever id is stored there.
					params.addQueryStringParameter("uid", ConstansUtil.UID);
					ZwyHTTPRequest(HttpRequest.HttpMethod.POST, URLManager.getURL("sign"), params,
							false);
				}
			});

		}
	};
	public View.OnClickListener OnClick_Exit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogUtil.showExitDialog(getActivity(), true);
		}
	};

	/**
	 * Reads only static fields, so no request is made. It relies on initView having already
	 * assigned the header views.
	 */
	private void loadInitInfo() {
		loadCicleImg(URLManager.getImg(ConstansUtil.avatar), myfrag_headimg);
		// Only "0" hides the badge and only "1" shows it. Any other value leaves the earlier
		// visibility. INVISIBLE keeps the badge's space in the layout.
		if (ConstansUtil.vip.equals("0")) {
			myfrag_vip.setVisibility(View.INVISIBLE);
		} else if (ConstansUtil.vip.equals("1")) {
			myfrag_vip.setVisibility(View.VISIBLE);
		}
		myfrag_name.setText(ConstansUtil.name);
		myfrag_invitecode.setText(ConstansUtil.invite_code);
	}

	private void initData() {
		// When not logged in, nothing is fetched and the counter keeps its previous text.
		if (ConstansUtil.islogin) {
			mythread.execute(new ZwyRequestNet(getActivity(), false) {

				@Override
				public void getSuccessResult(JSONArray rows, JSONObject object,
						String json) {
					// The whole reply body is taken as the count, e.g. "7" gives sum 7. A body
					// that isn't a plain integer makes Integer.parseInt throw
					// NumberFormatException.
					sum = Integer.parseInt(json);
					myfrag_daynum.setText(sum + "");
				}

				@Override
				public void run() {
					ZwyRequestParams params = new ZwyRequestParams();
					params.addQueryStringParameter("uid", ConstansUtil.UID);
					ZwyHTTPRequest(HttpRequest.HttpMethod.POST, URLManager.getURL("sign_day"),
							params, false);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume. The count reply arrives asynchronously, after loadInitInfo has
		// already rewritten the header.
		initData();
		loadInitInfo();
		MainActivity.activity.initMessage();
	}

}
