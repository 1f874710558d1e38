/*
 * Shows the "活动达人" rules page and lets a logged-in user go on to the application form. initView
 * sets up the WebView and then calls initData, which fetches rule number 6 in the background and,
 * on success, renders the returned HTML in that WebView. Apply is the button handler that opens
 * ApplyActivity.
 */
package com.dralalix.course.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.net.ZwyRequestNet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveMasterActivity extends ZwyActivity {
	private WebView active_content;

	@Override
	public void setContentView() {
		setContentView(R.layout.activemaster);
	}

	@Override
	public void initView() {
		setTitle("活动达人");
		goback(true);
		active_content = (WebView) findViewById(R.id.active_content);
		WebSettings settings = active_content.getSettings();
		settings.setJavaScriptEnabled(true);//启用js
		settings.setBlockNetworkImage(false);//显示网络图像
		settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		settings.setDefaultFontSize(16);// 设置WebView 的字体大小
		settings.setDefaultTextEncodingName("UTF-8"); // 设置解码格式
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// initData runs only after the settings above are applied, so the HTML loaded in its
		// callback is shown with JavaScript and network images already enabled.
		initData();
	}

	private void initData() {
		mythread.execute(new ZwyRequestNet(ActiveMasterActivity.this, false) {
			@Override
			public void getSuccessResult(JSONArray jsonArray,
					JSONObject jsonObject, String strResult) {
				// Only the post_content field of the response object is used; optString gives an
				// empty string when that field is missing, and the page then stays blank.
				active_content.loadDataWithBaseURL(null, jsonObject.optString("post_content"), "text/html", "utf-8", null);
			}

			@Override
			public void run() {
				// 6-活动达人
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getRuleURL(6), null, false);
			}
		});
	}

	/**
	 * 申请
	 * 
	 * @param v
	 */
	public void Apply(View v) {
		// When isLogin returns false, this method starts nothing.
		if (ConstansUtil.isLogin(this)) {
			Intent intent = new Intent(ActiveMasterActivity.this, ApplyActivity.class);
			startActivity(intent);
		}
	}

}
