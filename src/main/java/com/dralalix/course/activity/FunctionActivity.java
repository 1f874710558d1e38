/*
 * Shows the function introduction text: initView sets the title and back button, then initData
 * fetches rule page 4 and puts its post_content into function_content.
 */
package com.dralalix.course.activity;

import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.net.ZwyRequestNet;

import org.json.JSONArray;
import org.json.JSONObject;

public class FunctionActivity extends ZwyActivity{
	@Override
	public void setContentView() {
		setContentView(R.layout.function);	
	}

	@Override
	public void initView() {
		setTitle("功能介绍");
		goback(true);
		initData();
	}

	private void initData() {
		final TextView function_content=(TextView) findViewById(R.id.function_content);
		mythread.execute(new ZwyRequestNet(FunctionActivity.this,false) {
			@Override
			public void run() {
				// No query parameters are sent, so the URL alone selects the page.
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET,URLManager.getRuleURL(4),null,false);
			}

			@Override
			public void getSuccessResult(JSONArray myarray, JSONObject object,
					String message) {
				// optString yields an empty string when post_content is absent, so the view is
				// blanked instead of failing.
				function_content.setText(object.optString("post_content"));
				}
		});
	}

}
