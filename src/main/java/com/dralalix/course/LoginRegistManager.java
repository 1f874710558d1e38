/*
 * Hosts both login and registration in one screen by toggling login_layout and regist_layout.
 * Login posts the typed phone and password. For registration, GetVerifyCode first requests a code
 * and records the number in regist_mobile, then Regist posts that number with the code and an
 * optional invite code. Both successful replies are parsed into a UserMode, copied into the static
 * ConstansUtil values, persisted through shareutil and reported with setResult before the activity
 * finishes. The isSave checkbox decides whether the stored phone, password and avatar are
 * prefilled.
 */
package com.dralalix.course;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.activity.WebViewActivity;
import com.dralalix.course.mode.UserMode;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.SharedPreferenceUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.util.ZwyParseJsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginRegistManager extends ZwyActivity {

	private EditText phoneNum, password, regist_phone, regist_verifycode,
			regist_invitecode;
	private ImageView login_head;
	private CheckBox regist_checkbox, isSave;
	private TextView regist_getverifycode,
			/**
			 * 注册界面
			 */
			regist_title, regist_goback,
			/**
			 * 登录界面
			 */
			login_title, login_goback;
	private LinearLayout login_layout, regist_layout;
	/**
	 * Read from the invite field on each Regist call; an empty value means be_invite is left out
	 * of the request.
	 */
	private String invitecode = "";
	/**
	 * Starts true, so registration is allowed unless the agreement checkbox has been unchecked.
	 */
	private boolean isCheck = true;
	private SharedPreferenceUtil shareutil;
	/**
	 * Number the latest code was requested for. Regist requires the phone field to still equal it
	 * and sends this value, not the field text.
	 */
	private String regist_mobile = "";

	@Override
	public void setContentView() {
		setContentView(R.layout.login_regist_manager);
	}

	@Override
	public void initView() {

		shareutil = new SharedPreferenceUtil(this);
		login_layout = (LinearLayout) findViewById(R.id.login_layout);
		regist_layout = (LinearLayout) findViewById(R.id.regist_layout);
		login_goback = (TextView) login_layout.findViewById(R.id.public_goback);
		login_title = (TextView) login_layout.findViewById(R.id.public_title);
		/**
		 * 注册跳转登录
		 */
		regist_goback = (TextView) regist_layout
				.findViewById(R.id.public_goback);
		regist_title = (TextView) regist_layout.findViewById(R.id.public_title);
		regist_goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login_layout.setVisibility(View.VISIBLE);
				regist_layout.setVisibility(View.GONE);

			}

		});
		login_title.setText("登录");
		login_goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back still sets LOGIN_STATUS so the caller's result handling runs;
				// ConstansUtil.islogin is left as it was, which tells the caller no login happened
				// here.
				setResult(LOGIN_STATUS);
				finish();
			}

		});

		phoneNum = (EditText) findViewById(R.id.phoneNum);
		password = (EditText) findViewById(R.id.password);
		login_head = (ImageView) findViewById(R.id.login_head);
		isSave = (CheckBox) findViewById(R.id.isSave);
		// The checkbox mirrors the static ConstansUtil.isSave flag in both directions, so toggling
		// it changes the flag for every screen that reads it.
		if (ConstansUtil.isSave == true) {
			isSave.setChecked(true);
		} else {
			isSave.setChecked(false);
		}
		isSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ConstansUtil.isSave = true;
				} else {
					ConstansUtil.isSave = false;
				}
			}

		});
		// With saving on, the stored phone and password are prefilled and the saved avatar is
		// loaded directly. With it off, both fields are cleared even if values are stored.
		if (ConstansUtil.isSave) {
			phoneNum.setText(ConstansUtil.mobile);
			password.setText(ConstansUtil.password);
			loadCicleImg(URLManager.getImg(ConstansUtil.avatar), login_head);
		} else {
			phoneNum.setText("");
			password.setText("");
		}

		regist_phone = (EditText) findViewById(R.id.regist_phone);
		regist_verifycode = (EditText) findViewById(R.id.regist_verifycode);
		regist_getverifycode = (TextView) findViewById(R.id.regist_getverifycode);
		regist_invitecode = (EditText) findViewById(R.id.regist_invitecode);
		regist_checkbox = (CheckBox) findViewById(R.id.regist_checkbox);
		regist_getverifycode.setOnClickListener(new GetVerifyCode());
		regist_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isCheck = true;
				} else {
					isCheck = false;
				}
			}

		});

		// Attached only after the prefill above, so those setText calls do not fire the watcher;
		// this is why the avatar is loaded explicitly earlier.
		phoneNum.addTextChangedListener(watcher);
	}

	/**
	 * Swaps the head image while the user types. The saved avatar appears only when the text
	 * equals ConstansUtil.mobile exactly; otherwise the default head is shown, so typing one extra
	 * digit after the stored number reverts it.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			String mobile = s.toString();
			if (mobile.equals(ConstansUtil.mobile)) {
				loadCicleImg(URLManager.getImg(ConstansUtil.avatar), login_head);
				
			} else {
				loadCicleImg(R.drawable.default_head, login_head);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			

		}
	};

	/**
	 * Sends whatever the fields hold without local checks, so empty fields reach the server as
	 * empty strings.
	 */
	public void Login(View v) {
		mythread.execute(new ZwyRequestNet(LoginRegistManager.this, true) {

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addBodyParameter("mobile", phoneNum.getText().toString());
				params.addBodyParameter("password", password.getText()
						.toString());
				ZwyHTTPRequest(HttpRequest.HttpMethod.POST, URLManager.getURL("login"),
						params, false);
			}

			@Override
			public void getSuccessResult(JSONArray jsonarr, JSONObject json,
					String msg) {
				// Copies the server's user into the static ConstansUtil values that other screens
				// read; for example, MainActivity checks islogin before opening its my tab.
				UserMode mode = ZwyParseJsonUtil.parseJson(UserMode.class, json);
				ConstansUtil.UID = mode.getId();
				ConstansUtil.islogin = true;
				ConstansUtil.avatar = mode.getAvatar();
				ConstansUtil.vip = mode.getVip();
				ConstansUtil.name = mode.getUser_nicename();
				ConstansUtil.invite_code = mode.getInvite_code();
				ConstansUtil.user_login = mode.getUser_login();
				ConstansUtil.isFirstPass = mode.isIs_set_pass();
				// The typed credentials are kept so the isSave prefill can restore them when this
				// screen opens again.
				ConstansUtil.mobile = phoneNum.getText().toString();
				ConstansUtil.password = password.getText().toString();
				ConstansUtil.mode = mode;
				shareutil.saveLoginStatus();
				setResult(LOGIN_STATUS);
				finish();
			}

		});

	}

	/**
	 * Only switches panels; regist_goback is the way back to the login panel.
	 */
	public void Register(View v) {
		regist_title.setText("注册");
		regist_layout.setVisibility(View.VISIBLE);
		login_layout.setVisibility(View.GONE);
	}

	public void ForgetPW(View v) {
		Intent intent = new Intent(this, ForgeyPWActivity.class);
		startActivity(intent);
	}

	public void regist_protocol(View v) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("TYPE", "protocol");
		intent.putExtra("CODE", 3);
		startActivity(intent);
	}

	public void Regist(View v) {
		invitecode = regist_invitecode.getText().toString();
		// The checks run in order and stop at the first failure: phone, code, agreement, then the
		// phone-match check. Requesting a code for one number and then editing the field to
		// another is rejected at the last check.
		if (isEmpty(regist_phone)) {
			Toast.makeText(LoginRegistManager.this, "请输入手机号!",
					Toast.LENGTH_SHORT).show();
		} else if (isEmpty(regist_verifycode)) {
			Toast.makeText(LoginRegistManager.this, "请输入验证码!",
					Toast.LENGTH_SHORT).show();
		} else if (!isCheck) {
			Toast.makeText(LoginRegistManager.this, "请确认用户协议!",
					Toast.LENGTH_SHORT).show();
		} else if (!regist_phone.getText().toString().equals(regist_mobile)) {
			Toast.makeText(LoginRegistManager.this, "请确认验证手机和注册手机一致!",
					Toast.LENGTH_SHORT).show();
		}

		else {
			mythread.execute(new ZwyRequestNet(LoginRegistManager.this, true) {

				@Override
				public void run() {
					ZwyRequestParams params = new ZwyRequestParams();
					params.addBodyParameter("mobile", regist_mobile);
					// Registration sends an empty password, and the success handler clears
					// ConstansUtil.password to match.
					params.addBodyParameter("user_pass", "");
					params.addBodyParameter("code", regist_verifycode.getText().toString());
                    if (!invitecode.equals("")) {
                    	params.addBodyParameter("be_invite", invitecode);
					}
					ZwyHTTPRequest(HttpRequest.HttpMethod.POST,
							URLManager.getURL("register"), params, false);
				}

				@Override
				public void getSuccessResult(JSONArray jsonarr, JSONObject json,
						String msg) {
					UserMode mode = ZwyParseJsonUtil.parseJson(UserMode.class,
							json);
					ConstansUtil.UID = mode.getId();
					ConstansUtil.islogin = true;
					ConstansUtil.avatar = mode.getAvatar();
					ConstansUtil.vip = mode.getVip();
					ConstansUtil.name = mode.getUser_nicename();
					ConstansUtil.invite_code = mode.getInvite_code();
					ConstansUtil.user_login = mode.getUser_login();
					ConstansUtil.isFirstPass = mode.isIs_set_pass();
					ConstansUtil.mobile = regist_mobile;
					// Empty because no password was sent, so a later saved-credential prefill
					// restores only the phone.
					ConstansUtil.password = "";
					ConstansUtil.mode = mode;
					shareutil.saveLoginStatus();
					setResult(LOGIN_STATUS);
					finish();
				}

			});

		}
	}

	public class GetVerifyCode implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Assigned before the empty check. Tapping with an empty field resets regist_mobile to
			// an empty string, so a later Regist is rejected until a code is requested again.
			regist_mobile = regist_phone.getText().toString();
			if (isEmpty(regist_phone)) {
				Toast.makeText(LoginRegistManager.this, "请输入手机号!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			mythread.execute(new ZwyRequestNet(LoginRegistManager.this, false,
					false) {

				@Override
				public void run() {
					ZwyRequestParams params = new ZwyRequestParams();
					if (!isEmpty(regist_phone)) {
						// Unlike the password-reset screen, this mes request carries no act
						// parameter.
						params.addQueryStringParameter("mobile", regist_mobile);
						ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getURL("mes"),
								params, false);
					}
				}

				@Override
				public void getSuccessResult(JSONArray jsonarr, JSONObject json,
						String msg) {
				}

			});

		}

	}

}
