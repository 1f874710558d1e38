/*
 * Changes the account's phone number in two steps that share one screen and the isfirst flag. In
 * the first step the field is prefilled with the current number and a code is requested for it;
 * Commit then only keeps that code in verifycode and clears the form. In the second step the user
 * enters a new number and its code, and Commit posts both codes with the new number. On success
 * the new number is stored and the screen closes.
 */
package com.dralalix.course.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

/**
 * 修改手机号
 * 
 */
public class ChangePhoneActivity extends ZwyActivity {

	private EditText regist_phone;
	private EditText regist_verifycode;
	private TextView regist_getverifycode;
	private Button commit;

	/**
	 * Code for the old number, kept from the first step and sent later as old_code; nothing checks
	 * it until that final request.
	 */
	private String verifycode = "";

	/**
	 * True during the old-number step and false once Commit has moved to the new-number step;
	 * nothing sets it back to true.
	 */
	private boolean isfirst = true;
	private String mobile = "";

	private TextView title;

	@Override
	public void setContentView() {
		setContentView(R.layout.changephone);
	}

	@Override
	public void initView() {
		goback(true);
		title=(TextView)findViewById(R.id.public_title);
		title.setText("修改手机号");
		// The current number passed in by the caller; it prefills the field and is the only number
		// accepted for a first-step code request.
		mobile=getIntent().getStringExtra("mobile");
		regist_phone = (EditText) findViewById(R.id.regist_phone);
		regist_verifycode = (EditText) findViewById(R.id.regist_verifycode);
		regist_getverifycode = (TextView) findViewById(R.id.regist_getverifycode);
		commit = (Button) findViewById(R.id.commit);

		regist_phone.setText(mobile);
		
		regist_getverifycode.setOnClickListener(new GetVerifyCode());
		commit.setOnClickListener(new Commit());
	}

	public class GetVerifyCode implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final String etmobile = regist_phone.getText().toString();
			if (etmobile.equals("")) {
				Toast.makeText(ChangePhoneActivity.this, "请输入手机号!", Toast.LENGTH_SHORT).show();
			} else if(isfirst&&!etmobile.equals(mobile)){
				// Reached in the first step when the typed number differs from the current one,
				// because a code is requested only for the number the account already has.
				Toast.makeText(ChangePhoneActivity.this, "请输入当前用户手机号!", Toast.LENGTH_SHORT).show();
			}else {
				mythread.execute(new ZwyRequestNet(ChangePhoneActivity.this, false,
						false) {

					@Override
					public void getSuccessResult(JSONArray jsonArray,
							JSONObject jsonObject, String strResult) {
					}

					@Override
					public void run() {
						ZwyRequestParams params = new ZwyRequestParams();
						params.addQueryStringParameter("mobile", etmobile);
						// The act=forget_pwd marker is added only for the first-step code; the
						// second step asks for a plain code for whatever new number was typed.
						if (isfirst)
							params.addBodyParameter("act", "forget_pwd");
						ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("mes"),
								params, false);
					}
				});
			}
		}
	}

	public class Commit implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			final String etmobile = regist_phone.getText().toString();

			if (isEmpty(regist_phone)) {
				Toast.makeText(ChangePhoneActivity.this, "请输入手机号!", Toast.LENGTH_SHORT).show();
			} else if (isEmpty(regist_verifycode)) {
				Toast.makeText(ChangePhoneActivity.this, "请输入验证码!", Toast.LENGTH_SHORT).show();
			} else if (isfirst) {
				// Nothing is sent here: the code is stored, the form is cleared and relabelled for
				// the new number, and isfirst flips so the next Commit takes the else branch.
				verifycode = regist_verifycode.getText().toString();
				title.setText("更换手机");
				commit.setText("提交");
				regist_phone.setText("");
				regist_verifycode.setText("");
				isfirst=false;
			} else {
				mythread.execute(new ZwyRequestNet(ChangePhoneActivity.this, false) {

					@Override
					public void getSuccessResult(JSONArray jsonArray,
							JSONObject jsonObject, String strResult) {
						// etmobile is the number read when Commit was clicked, so the stored
						// number matches the one that was posted; the static mobile is updated
						// before saveLoginStatus is called.
						ConstansUtil.mobile = etmobile;
						new SharedPreferenceUtil(ChangePhoneActivity.this).saveLoginStatus();
						finish();
					}

					@Override
					public void run() {
						ZwyRequestParams params = new ZwyRequestParams();
						params.addQueryStringParameter("uid", ConstansUtil.UID);
						params.addBodyParameter("mobile", etmobile);
						params.addBodyParameter("old_code", verifycode);
						params.addBodyParameter("code", regist_verifycode.getText().toString());
						ZwyHTTPRequest(HttpRequest.HttpMethod.POST, URLManager.getURL("user_post"),params, false);
					}
				});
			}

		}

	}

}
