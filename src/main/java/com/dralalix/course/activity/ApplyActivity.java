/*
 * Collects a name, a phone number and a WeChat or QQ id for the "活动达人" application and posts them
 * to the "master" endpoint. Commit is the button handler: it checks the three fields in screen
 * order and sends the request only when none of them is empty.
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
 * 活动达人申请
 * 
 * 
 */
public class ApplyActivity extends ZwyActivity {

	private EditText apply_username;
	private EditText apply_phonenum;
	private EditText apply_weixin;

	@Override
	public void setContentView() {
		setContentView(R.layout.apply);
	}

	@Override
	public void initView() {
		setTitle("活动达人申请");
		goback(true);
		apply_username = (EditText) findViewById(R.id.apply_username);
		apply_phonenum = (EditText) findViewById(R.id.apply_phonenum);
		apply_weixin = (EditText) findViewById(R.id.apply_weixin);
	}

	/**
	 * 申请
	 * 
	 * @param v
	 */
	public void Commit(View v) {
		// Only the first empty field is reported, so with all three blank the user sees just the
		// name prompt.
		if (isEmpty(apply_username)) {
			Toast.makeText(ApplyActivity.this, "请输入用户名", Toast.LENGTH_SHORT)
					.show();
		} else if (isEmpty(apply_phonenum)) {
			Toast.makeText(ApplyActivity.this, "请输入手机号", Toast.LENGTH_SHORT)
					.show();
		} else if (isEmpty(apply_weixin)) {
			Toast.makeText(ApplyActivity.this, "请输入微信号或者QQ号",
					Toast.LENGTH_SHORT).show();
		} else {
			// The success callback is empty, so the response is ignored and the screen stays open
			// after sending.
			mythread.execute(new ZwyRequestNet(this, false) {
				@Override
				public void getSuccessResult(JSONArray jsonArray,
						JSONObject jsonObject, String strResult) {

				}

				@Override
				public void run() {
					ZwyRequestParams params = new ZwyRequestParams();
					// The user id goes in the query string, while the three form values go in the
					// POST body.
					params.addQueryStringParameter("uid", ConstansUtil.UID);
					params.addBodyParameter("user_name", apply_username.getText()
							.toString());
					params.addBodyParameter("tel", apply_phonenum.getText()
							.toString());
					params.addBodyParameter("wechar", apply_weixin.getText()
							.toString());
					ZwyHTTPRequest(HttpRequest.HttpMethod.POST, URLManager.getURL("master"),
							params, false);
				}
			});
		}
	}

}
