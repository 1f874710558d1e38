/*
 * Main shell with four bottom tabs, each a TextView paired by index with a fragment in fraglist.
 * All four fragments are added to one container once, and switching tabs only shows one and hides
 * the rest, so the hidden fragments are not recreated. The my tab requires ConstansUtil.islogin;
 * otherwise LoginRegistManager is opened for a result and onActivityResult picks the tab
 * afterwards. A static activity field exposes the current instance and is cleared on destroy.
 */
package com.dralalix.course;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.fragment.ForumFragment;
import com.dralalix.course.fragment.MainFragment;
import com.dralalix.course.fragment.MyFragment;
import com.dralalix.course.fragment.PublicFragment;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.DialogUtil;
import com.dralalix.course.util.LocationClientUtil;
import com.dralalix.course.util.SharedPreferenceUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyFragment;
import com.galnelix.base.ZwyFragmentActivity;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends ZwyFragmentActivity implements View.OnClickListener {

	private TextView frag_main, frag_public, frag_forum, frag_my;

	/**
	 * Set in setContentView and cleared in onDestroy only when it still points to this instance,
	 * so destroying an older instance cannot unset a newer one.
	 */
	public static MainActivity activity;

	private MainFragment mainfrag;

	private PublicFragment publicfrag;

	private ForumFragment forumfrag;

	private MyFragment myfrag;

	private List<ZwyFragment> fraglist;

	private List<TextView> tvlist;

	/**
	 * Shared index into tvlist and fraglist: 0 is main, 1 public, 2 forum, 3 my.
	 */
	private int position = 0;
	private ImageView frag_isrecieve;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_main);
		activity = this;
	}

	@Override
	public void initView() {
		frag_main = (TextView) findViewById(R.id.frag_main);
		frag_public = (TextView) findViewById(R.id.frag_public);
		frag_forum = (TextView) findViewById(R.id.frag_forum);
		frag_my = (TextView) findViewById(R.id.frag_my);
		frag_isrecieve = (ImageView) findViewById(R.id.frag_isrecieve);
		// tvlist must exist before initFragments, because AddFrag calls ShowFrag, which selects
		// tabs through it. The stored login status is loaded before the fragments are created.
		initTvList();
		new SharedPreferenceUtil(this).getLoginStatus();
		initFragments();
		initLocation();
	}

	/**
	 * Asks the server for the unread count only when logged in, and the success msg carries the
	 * count as text. Any value other than "0" is shown on the my fragment and lights
	 * frag_isrecieve; "0" hides the count and lights the badge only if
	 * ConstansUtil.isRecieveSystemMessage is set.
	 */
	public void initMessage() {
		mythread.execute(new ZwyRequestNet(MainActivity.this, false) {

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				if (ConstansUtil.islogin) {
					params.addQueryStringParameter("uid", ConstansUtil.UID);
					ZwyHTTPRequest(HttpRequest.HttpMethod.GET,
							URLManager.getURL("my_news_num"), params, false);
				}
			}

			@Override
			public void getSuccessResult(JSONArray jsonarr, JSONObject json,
					String msg) {
				if (!msg.equals("0")) {
					// Relies on myfrag having been created by initFragments before this request
					// completes.
					myfrag.myfrag_tvmessage_num.setVisibility(View.VISIBLE);
					myfrag.myfrag_tvmessage_num.setText(msg);
					frag_isrecieve.setVisibility(View.VISIBLE);
				}else {
					if (ConstansUtil.isRecieveSystemMessage) {
						frag_isrecieve.setVisibility(View.VISIBLE);
					}else {
						frag_isrecieve.setVisibility(View.INVISIBLE);
					}
					myfrag.myfrag_tvmessage_num.setVisibility(View.INVISIBLE);
				}

			}

		});
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		LocationClientUtil clientUtil = new LocationClientUtil(this);
		clientUtil.initLocation();
	}

	private void initTvList() {
		tvlist = new ArrayList<TextView>();
		tvlist.add(frag_main);
		tvlist.add(frag_public);
		tvlist.add(frag_forum);
		tvlist.add(frag_my);
		frag_main.setOnClickListener(this);
		frag_public.setOnClickListener(this);
		frag_forum.setOnClickListener(this);
		frag_my.setOnClickListener(this);
	}

	private void initFragments() {
		fraglist = new ArrayList<ZwyFragment>();
		mainfrag = new MainFragment();
		publicfrag = new PublicFragment();
		forumfrag = new ForumFragment();
		myfrag = new MyFragment();
		fraglist.add(mainfrag);
		fraglist.add(publicfrag);
		fraglist.add(forumfrag);
		fraglist.add(myfrag);
		AddFrag();
	}

	public void AddFrag() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// All fragments go into the container in one transaction; ShowFrag then hides every one
		// except position.
		for (int i = 0; i < fraglist.size(); i++) {
			transaction.add(R.id.layout_framelayout, fraglist.get(i));
		}
		transaction.commit();
		ShowFrag(position);

	}

	/**
	 * The parameter shadows the field, and callers set the field first and pass it. For example,
	 * with 2 the forum fragment is shown and its tab selected, while the other three are hidden
	 * and deselected.
	 */
	public void ShowFrag(int position) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		for (int i = 0; i < fraglist.size(); i++) {
			if (i == position) {
				transaction.show(fraglist.get(i));
				tvlist.get(i).setSelected(true);
			} else {
				transaction.hide(fraglist.get(i));
				tvlist.get(i).setSelected(false);
			}

		}
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_main:
			position = 0;
			ShowFrag(position);
			break;
		case R.id.frag_public:
			position = 1;
			ShowFrag(position);
			break;
		case R.id.frag_forum:
			position = 2;
			ShowFrag(position);
			break;
		case R.id.frag_my:
			// When not logged in, the current tab stays and the login screen opens; the badge is
			// cleared in both cases.
			if (ConstansUtil.islogin) {
				position = 3;
				ShowFrag(position);
			} else {
				Intent intent = new Intent(this, LoginRegistManager.class);
				startActivityForResult(intent, ConstansUtil.LOGIN_STATUS);
			}
            frag_isrecieve.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login screen's result code is handled. A completed login jumps to the my tab;
		// otherwise the previous tab is shown again.
		if (resultCode == ConstansUtil.LOGIN_STATUS) {
			if (ConstansUtil.islogin) {
				position = 3;
				ShowFrag(position);
			}else {
				ShowFrag(position);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit dialog and consumes the key, so the back key never finishes this
		// activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogUtil.showExitDialog(this, false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity == this) {
			activity = null;
		}
	}

}
