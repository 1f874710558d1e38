/*
 * Posts a new forum thread built from a title and a content field. Commit checks both fields, then
 * queues a POST on mythread and closes the screen only once the server reports success.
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

/**
 * 论坛发布帖子
 */
public class ReleaseActivity extends ZwyActivity {

	private EditText release_title;
	private EditText release_content;

	@Override
	public void setContentView() {
		setContentView(R.layout.release);
	}

	@Override
	public void initView() {
		setTitle("发布");
		goback(true);
		release_title = (EditText) findViewById(R.id.release_title);
		release_content = (EditText) findViewById(R.id.release_content);
	}

	/**
	 * 发布
	 */
	public void Commit(View v) {
		// The title is checked before the content, so at most one toast appears per tap; isEmpty
		// comes from the base activity.
		if (isEmpty(release_title)) {
			Toast.makeText(this, "请输入标题!", Toast.LENGTH_SHORT).show();
		} else if (isEmpty(release_content)) {
			Toast.makeText(this, "请输入内容!", Toast.LENGTH_SHORT).show();
		} else {
			// The text is copied into finals on the UI thread because run builds the request
			// later, inside the queued request object.
			final String title = release_title.getText().toString();
			final String content = release_content.getText().toString();
			// The true flag is passed straight to ZwyRequestNet; run sends the request and
			// getSuccessResult handles the reply.
			mythread.execute(new ZwyRequestNet(this, true) {

				// If the request fails, nothing here runs and the typed text stays on screen.
				@Override
				public void getSuccessResult(JSONArray jsonArray,
						JSONObject jsonObject, String result) {
					// 成功才关闭，论坛页回来时重新加载
					ReleaseActivity.this.finish();
				}

				@Override
				public void run() {
					ZwyRequestParams params = new ZwyRequestParams();
					// The user id goes in the query string, while title and content go in the POST
					// body.
					params.addQueryStringParameter("uid", ConstansUtil.UID);
					params.addBodyParameter("title", title);
					params.addBodyParameter("content", content);
					ZwyHTTPRequest(HttpRequest.HttpMethod.POST,
							URLManager.getURL("forum_add"), params, false);
				}
			});
		}
	}

}
