/*
 * Shows the usage help text: initView sets the title and back button, then initData fetches rule
 * page 5 and puts its post_content into help_content.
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

public class HelpActivity extends ZwyActivity{

	@Override
	public void setContentView() {
		setContentView(R.layout.help);
	}

	@Override
	public void initView() {
		setTitle("使用帮助");
		goback(true);
		initData();
	}

	private void initData() {
		final TextView help_content=(TextView) findViewById(R.id.help_content);
		mythread.execute(new ZwyRequestNet(HelpActivity.this,false) {
			@Override
			public void run() {
				// No query parameters are sent, so the URL alone selects the page.
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET,URLManager.getRuleURL(5),null,false);
			}

			@Override
			public void getSuccessResult(JSONArray myarray, JSONObject object,
					String message) {
				// optString yields an empty string when post_content is absent, so the view is
				// blanked instead of failing.
				help_content.setText(object.optString("post_content"));
				}
		});
	}

}
