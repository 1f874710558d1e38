/*
 * Resets a forgotten password in two panels within one layout. GetVerifyCode asks the server to
 * send a code to the entered phone and records that number in mobile. The Commit listener only
 * checks that phone and code are filled in, then swaps the verification panel for the new-password
 * panel. Commit(View) checks the two password entries and posts mobile, the new password and the
 * code to the forget_pwd URL, closing the activity on success. A code must be requested first,
 * because mobile is assigned only inside that request.
 */
package com.dralalix.course;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForgeyPWActivity extends ZwyActivity
{

	private LinearLayout layout_set, layout_yanzheng;
	private TextView regist_getverifycode, title;
	private Button commit;
	private EditText regist_verifycode, regist_phone, setpassd_pwd,
			setpassd_repwd;
	/**
	 * Phone number the last code was requested for. It stays empty until GetVerifyCode's request
	 * body runs, and Commit(View) sends this value rather than the current text of regist_phone.
	 */
	private String mobile = "";

	@Override
	public void setContentView()
	{
		setContentView(R.layout.forgetpw);
	}

	@Override
	public void initView()
	{
		goback(true);
		title = (TextView) findViewById(R.id.public_title);
		title.setText("找回密码");
		regist_phone = (EditText) findViewById(R.id.regist_phone);
		regist_verifycode = (EditText) findViewById(R.id.regist_verifycode);
		regist_getverifycode = (TextView) findViewById(R.id.regist_getverifycode);
		commit = (Button) findViewById(R.id.commit);
		layout_set = (LinearLayout) findViewById(R.id.layout_set);
		layout_yanzheng = (LinearLayout) findViewById(R.id.layout_yanzheng);
		setpassd_pwd = (EditText) findViewById(R.id.setpassd_pwd);
		setpassd_repwd = (EditText) findViewById(R.id.setpassd_repwd);
		// Starts on the verification step; the password panel is shown only by the Commit
		// listener.
		layout_yanzheng.setVisibility(View.VISIBLE);
		layout_set.setVisibility(View.GONE);
		regist_getverifycode.setOnClickListener(new GetVerifyCode());
		commit.setOnClickListener(new Commit());
	}

	public class Commit implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			if (isEmpty(regist_phone))
			{
				Toast.makeText(ForgeyPWActivity.this, "请输入手机号!",
						Toast.LENGTH_SHORT).show();
			} else if (isEmpty(regist_verifycode))
			{
				Toast.makeText(ForgeyPWActivity.this, "请输入验证码!",
						Toast.LENGTH_SHORT).show();
			} else
			{
				// No server check happens at this step; the code is validated only as part of the
				// later forget_pwd request.
				layout_yanzheng.setVisibility(View.GONE);
				layout_set.setVisibility(View.VISIBLE);
			}
		}

	}

	public void Commit(View v)
	{
		final String pwd = setpassd_pwd.getText().toString();
		String repwd = setpassd_repwd.getText().toString();

		if (isEmpty(pwd))
		{
			Toast.makeText(ForgeyPWActivity.this, "请输入新密码!",
					Toast.LENGTH_SHORT).show();
		} else if (isEmpty(repwd))
		{
			Toast.makeText(ForgeyPWActivity.this, "请再次输入密码!",
					Toast.LENGTH_SHORT).show();
		} else if (!pwd.equals(repwd))
		{
			Toast.makeText(ForgeyPWActivity.this, "两次输入密码不一致!",
					Toast.LENGTH_SHORT).show();
		} else
		{
			mythread.execute(new ZwyRequestNet(ForgeyPWActivity.this, true)
			{

				@Override
				public void run()
				{
					ZwyRequestParams params = new ZwyRequestParams();
					params.addBodyParameter("mobile", mobile);
					params.addBodyParameter("password", pwd);
					// The code is read from the now hidden verification field at the moment the
					// request is built.
					params.addBodyParameter("code", regist_verifycode.getText().toString());
					ZwyHTTPRequest(HttpRequest.HttpMethod.POST,
							URLManager.getURL("forget_pwd"), params, false);
				}

				@Override
				public void getSuccessResult(JSONArray jsonarr, JSONObject json,
						String msg)
				{
					// On success the screen simply closes; nothing is stored locally.
					finish();
				}
			});
		}

	}

	public class GetVerifyCode implements View.OnClickListener {

		@Override
		public void onClick(View v)
		{
			if (isEmpty(regist_phone))
			{
				Toast.makeText(ForgeyPWActivity.this, "请输入手机号!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			mythread.execute(new ZwyRequestNet(ForgeyPWActivity.this, false,
					false)
			{
				@Override
				public void run()
				{
					ZwyRequestParams params = new ZwyRequestParams();
					// The field is checked again here because the request body reads it separately
					// from the click handler's check.
					if (!isEmpty(regist_phone))
					{
						mobile = regist_phone.getText().toString();
						params.addQueryStringParameter("mobile", mobile);
						// The registration screen calls the same mes URL without act, so this body
						// parameter is what sets the two calls apart.
						params.addBodyParameter("act", "forget_pwd");
						ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("mes"),
								params, false);
					}
				}

				@Override
				public void getSuccessResult(JSONArray jsonarr, JSONObject json,
						String msg)
				{
				}

			});

		}

	}

}
