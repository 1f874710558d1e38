/*
 * Sends free-text feedback: Commit shows a toast for empty input, otherwise sends the text with
 * the user's UID to the opinion endpoint and closes the screen once the request succeeds.
 */
package com.dralalix.course.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeekbackActivity extends ZwyActivity {

	private EditText content;

	@Override
	public void setContentView() {
		setContentView(R.layout.feekback);
	}

	@Override
	public void initView() {
		setTitle("意见反馈");
		goback(true);
		content = (EditText) findViewById(R.id.content);
	}

	/**
	 * 提交反馈
	 */
	public void Commit(View view) {
		// Commit takes a View, the form Android uses for a handler named in a layout's onClick
		// attribute; isEmpty is inherited from ZwyActivity.
		if (isEmpty(content)) {
			Toast.makeText(this, "请输入反馈内容!", Toast.LENGTH_SHORT).show();
		} else {
			mythread.execute(new ZwyRequestNet(FeekbackActivity.this, true) {

				@Override
				public void getSuccessResult(JSONArray jsonArray,
						JSONObject jsonObject, String result) {
					FeekbackActivity.this.finish();
				}

				@Override
				public void run() {
					ZwyRequestParams params = new ZwyRequestParams();
					// Both values go in the query string of a GET, so the feedback text is part of
					// the request URL.
					params.addQueryStringParameter("uid", ConstansUtil.UID);
					params.addQueryStringParameter("content",
							FeekbackActivity.this.content.getText().toString());
					ZwyHTTPRequest(HttpRequest.HttpMethod.GET,
							URLManager.getURL("opinion"), params, false);
				}
			});
		}
	}

}
