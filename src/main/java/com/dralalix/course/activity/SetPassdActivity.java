/*
 * Lets the user either set a first password or change an existing one, chosen by
 * ConstansUtil.isFirstPass. When setting, the original-password field is hidden and an empty
 * string is sent in its place. When changing, that field must be filled in. Commit checks the
 * fields, posts them to the "repwd" URL, and on success clears isFirstPass, stores the new
 * password, saves the login status and closes.
 */
package com.dralalix.course.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.SharedPreferenceUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetPassdActivity extends ZwyActivity {
	private EditText setpassd_yuanpwd, setpassd_pwd, setpassd_repwd;
	private SharedPreferenceUtil preferenceUtil;

	@Override
	public void setContentView() {
		setContentView(R.layout.setpassd);
	}

	@Override
	public void initView() {
		goback(true);
		setpassd_yuanpwd = (EditText) findViewById(R.id.setpassd_yuanpwd);
		setpassd_pwd = (EditText) findViewById(R.id.setpassd_pwd);
		setpassd_repwd = (EditText) findViewById(R.id.setpassd_repwd);
		preferenceUtil = new SharedPreferenceUtil(SetPassdActivity.this);
		// Called only for its effect, since its return value is not used.
		preferenceUtil.getLoginStatus();
		if (ConstansUtil.isFirstPass) {
			setTitle("设置密码");
			setpassd_yuanpwd.setVisibility(View.GONE);
		} else {
			setTitle("修改密码");
			setpassd_yuanpwd.setVisibility(View.VISIBLE);
		}
	}

	public void Commit(View view) {
		final String yuanpwd = setpassd_yuanpwd.getText().toString();
		final String pwd = setpassd_pwd.getText().toString();
		final String repwd = setpassd_repwd.getText().toString();
		// The checks run in order, and the first one that fails shows its toast and sends nothing.
		// The original password is required only when isFirstPass is false.
		if (!ConstansUtil.isFirstPass && isEmpty(yuanpwd)) {
			Toast.makeText(SetPassdActivity.this, "请输入原密码!", Toast.LENGTH_SHORT).show();
		} else if (isEmpty(pwd)) {
			Toast.makeText(SetPassdActivity.this, "请输入新密码!", Toast.LENGTH_SHORT).show();
		} else if (isEmpty(repwd)) {
			Toast.makeText(SetPassdActivity.this, "请再次输入密码!", Toast.LENGTH_SHORT).show();
		} else {
			mythread.execute(new ZwyRequestNet(SetPassdActivity.this, true) {

				@Override
				public void getSuccessResult(JSONArray jsonArray, JSONObject jsonObject, String result) {
					// Clearing the flag before saving means the next visit opens in change mode.
					ConstansUtil.isFirstPass = false;
					ConstansUtil.password = pwd;
					preferenceUtil.saveLoginStatus();
					finish();
				}

				@Override
				public void run() {
					ZwyRequestParams params = new ZwyRequestParams();
					params.addBodyParameter("u_id", ConstansUtil.UID);
					// isFirstPass is read when run executes, before the success callback clears
					// it.
					if (!ConstansUtil.isFirstPass) {
						params.addBodyParameter("password", yuanpwd);
					} else {
						params.addBodyParameter("password", "");
					}
					params.addBodyParameter("new_password", pwd);
					params.addBodyParameter("re_new_password", repwd);
					ZwyHTTPRequest(HttpRequest.HttpMethod.POST, URLManager.getURL("repwd"), params, false);
				}
			});
		}
	}
}
