/*
 * Shows and edits the signed-in user's profile. initView wires the views, and initData fetches the
 * user record by ConstansUtil.UID, filling the shared string fields and the screen. Edits to
 * nickname, login name, sex and city change those fields or views only on this screen. A new
 * avatar is uploaded at once through onActivityResult and the handler, and the response replaces
 * avatar. The save button runs changeInfo, which posts the fields back and, on success, copies
 * avatar and nickname into ConstansUtil.
 */
package com.dralalix.course.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dralalix.course.R;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.PopWindowUtil;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.net.ZwyRequestNet;
import com.galnelix.base.net.ZwyRequestParams;
import com.galnelix.util.PopSelectPicUtil;
import com.galnelix.util.ZwyBitmapUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyInfoActivity extends ZwyActivity {

	private TextView title_right;
	private ImageView myinfo_heagimg;
	private TextView myinfo_city;
	private TextView myinfo_phonenum;
	private TextView myinfo_changename;
	private TextView myinfo_nickname;
	private EditText myinfo_userlogin;
	private TextView myinfo_sex;
	private EditText myinfo_etnickname;
	PopWindowUtil popWindowUtil;
	View showView;
	private PopSelectPicUtil popselect;

	/**
	 * Avatar image file written by the task started in onActivityResult and read by the upload
	 * request in handler; it is assigned before message 0 is sent.
	 */
	File f;

	// Uploads the picked avatar file once it has been written
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 0 is the only one handled: it posts f as the img body part to up_img, and
			// the response text becomes the new avatar path, shown at once but stored in the
			// profile only when changeInfo runs.
			case 0:
				mythread.execute(new ZwyRequestNet(MyInfoActivity.this, true) {

					@Override
					public void getSuccessResult(JSONArray jsonArray,
							JSONObject jsonObject, String result) {
						Toast.makeText(MyInfoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();

						avatar = result;
						loadCicleImg(URLManager.getImg(avatar), myinfo_heagimg);

					}

					@Override
					public void run() {
						ZwyRequestParams params = new ZwyRequestParams();
						params.addBodyParameter("img", f);
						ZwyHTTPRequest(HttpRequest.HttpMethod.POST,
								URLManager.getURL("up_img"), params, false);

					}

				});
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Profile values shared by initData, the pickers and changeInfo; a save before the load
	 * completes posts an empty avatar and city and sex code 0.
	 */
	String mobile = ""; 
	String user_nicename = "";
	String avatar = "";
	String sex = "0";
	String user_login = "";
	String city  ="";

	@Override
	public void setContentView() {
		setContentView(R.layout.myinfo);
	}

	@Override
	public void initView() {

		setTitle("个人资料");
		goback(true);

		title_right = setCommit("保存");
		title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				changeInfo();

			}
		});

		myinfo_heagimg = (ImageView) findViewById(R.id.myinfo_heagimg);
		myinfo_city = (TextView) findViewById(R.id.myinfo_city);
		myinfo_phonenum = (TextView) findViewById(R.id.myinfo_phonenum);
		myinfo_changename = (TextView) findViewById(R.id.myinfo_changename);
		myinfo_nickname = (TextView) findViewById(R.id.myinfo_nickname);
		myinfo_etnickname = (EditText) findViewById(R.id.myinfo_etnickname);

		myinfo_userlogin = (EditText) findViewById(R.id.myinfo_userlogin);
		myinfo_sex = (TextView) findViewById(R.id.myinfo_sex);

		myinfo_changename.setOnClickListener(new ChangeName());
		myinfo_phonenum.setOnClickListener(new ChangePhone());
		// Tapping the login field empties it and lets it take focus; changeInfo reads it back only
		// while it still holds focus.
		myinfo_userlogin.setOnClickListener(new ChangeRName());
		initPopView();

		initData();
	}

	private void initData() {

		mythread.execute(new ZwyRequestNet(this, false) {

			@Override
			public void getSuccessResult(JSONArray jsonArray,
					JSONObject jsonObject, String result) {

				// optString returns an empty string for a missing key, so the empty checks below
				// cover absent fields as well as blank ones.
				avatar = jsonObject.optString("avatar");
				user_login = jsonObject.optString("user_login");
				user_nicename = jsonObject.optString("user_nicename");
				sex = jsonObject.optString("sex");
				mobile = jsonObject.optString("mobile");

				loadCicleImg(URLManager.getImg(avatar), myinfo_heagimg);
				myinfo_nickname.setText(user_nicename);
				
				city = jsonObject.optString("city");
				// An empty city falls back to ConstansUtil.CITY on screen only; the city field
				// stays empty and is posted empty unless the user picks one.
				if(city.equals("")){
					myinfo_city.setText(ConstansUtil.CITY);
				}else{
					myinfo_city.setText(city);
				}

				if (!user_login.equals("")) {
					myinfo_userlogin.setText(user_login);
				} else {
					myinfo_userlogin.setText("无用户名");
				}

				// Mask the middle digits of the phone number; a number too short for the mask shows as it is
				myinfo_phonenum.setText(mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****"
						+ mobile.substring(7, mobile.length()));

				// Codes 0, 1 and 2 map to secret, male and female, the same codes the sex popup
				// writes; any other value leaves the label as the layout set it.
				if (sex.equals("0")) {
					myinfo_sex.setText("保密");
				} else if (sex.equals("1")) {
					myinfo_sex.setText("男");
				} else if (sex.equals("2")) {
					myinfo_sex.setText("女");
				}

			}

			@Override
			public void run() {
				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("uid", ConstansUtil.UID);

				ZwyHTTPRequest(HttpRequest.HttpMethod.GET,
						URLManager.getURL("get_user"), params, false);

			}

		});
	}

	/**
	 * Opens the city picker with request code CITYSELECTMODE; the pick comes back through
	 * onActivityResult.
	 */
	public void myinfo_cityselect(View view) {
		Intent intent = new Intent(MyInfoActivity.this,CitySelectActivity.class);
		startActivityForResult(intent, ConstansUtil.CITYSELECTMODE);
	}

	public void myinfo_sex(View view) {
		popWindowUtil.getPopupWindow(view, showView);
	}

	/**
	 * Builds the sex popup once; each option sets the sex code and label and closes the popup, and
	 * the code goes out on the next save.
	 */
	private void initPopView() {
		popWindowUtil = new PopWindowUtil();
		showView = LayoutInflater.from(this).inflate(R.layout.pop_sex_select,
				null);
		TextView sex_boy = (TextView) showView.findViewById(R.id.sex_boy);
		TextView sex_girl = (TextView) showView.findViewById(R.id.sex_girl);
		TextView sex_secrecy = (TextView) showView
				.findViewById(R.id.sex_secrecy);
		sex_boy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = "1";
				myinfo_sex.setText("男");
				popWindowUtil.dissmiss();
			}
		});
		sex_girl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = "2";
				myinfo_sex.setText("女");
				popWindowUtil.dissmiss();
			}
		});
		sex_secrecy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = "0";
				myinfo_sex.setText("保密");
				popWindowUtil.dissmiss();
			}
		});

	}

	public void myinfo_setpassword(View view) {
		Intent intent = new Intent(MyInfoActivity.this, SetPassdActivity.class);
		startActivity(intent);
	}

	/**
	 * A new PopSelectPicUtil is created on each tap, replacing the one onActivityResult forwards
	 * results to.
	 */
	public void myinfo_headimg(View view) {
		popselect = new PopSelectPicUtil(this);
		popselect.initPopWindow(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch is chosen by result code: a result equal to CITYSELECTMODE with data sets
		// city from its "city" extra; any other result goes to popselect when one exists.
		if(resultCode == ConstansUtil.CITYSELECTMODE){
			if(data!=null){
				city = data.getStringExtra("city");
				myinfo_city.setText(city);
			}
		}else if (popselect != null) {
			popselect.onActivityResult(requestCode, resultCode, data);
			
			// After popselect handles the result, a non-null getResultbitmap means an image was
			// picked; a task given to mythread writes it to f, and message 0 then starts the
			// upload.
			if (popselect.getResultbitmap != null) {
				LogUtils.e("" + popselect.getResultbitmap);
				popselect.dissmiss();
				
				mythread.execute(new Runnable() {
					
					@Override
					public void run() {
						ZwyBitmapUtil bitmapUtil = new ZwyBitmapUtil();
						f = bitmapUtil.Bitmap2File(popselect.getResultbitmap,
								"com.dralalix.course");
						handler.sendEmptyMessage(0);
					}
				});
				
			} else {
				LogUtils.e("空空空空");
			}
		}
	}

	// ///////////////修改昵称////////////////////

	public class ChangeName implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Swaps the nickname label for its edit box; changeInfo copies the box back only while
			// the box is visible.
			myinfo_nickname.setVisibility(View.INVISIBLE);
			myinfo_etnickname.setVisibility(View.VISIBLE);
			myinfo_etnickname.setFocusable(true);

		}

	}

	public class ChangePhone implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(MyInfoActivity.this,
					ChangePhoneActivity.class);
			intent.putExtra("mobile", mobile);
			startActivity(intent);

		}

	}

	public class ChangeRName implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			myinfo_userlogin.setFocusable(true);
			myinfo_userlogin.setText("");
		}

	}

	public void changeInfo() {
		
		// Pending edits are folded into the fields before the request is built: the nickname box
		// only if shown, the login name only if its field still has focus.
		if (myinfo_etnickname.getVisibility() == View.VISIBLE) {
			user_nicename = myinfo_etnickname.getText().toString();
			myinfo_nickname.setText(user_nicename);
			myinfo_etnickname.setVisibility(View.INVISIBLE);
			myinfo_nickname.setVisibility(View.VISIBLE);
			myinfo_etnickname.setText("");
		}

		if (myinfo_userlogin.isFocused()) {
			myinfo_userlogin.clearFocus();
			user_login = myinfo_userlogin.getText().toString();
		}

		mythread.execute(new ZwyRequestNet(this, false) {

			@Override
			public void getSuccessResult(JSONArray jsonArray,
					JSONObject jsonObject, String result) {
								
				// Only avatar and nickname are copied into ConstansUtil after a successful save.
				ConstansUtil.avatar = avatar;
				ConstansUtil.name = user_nicename;

			}

			@Override
			public void run() {

				ZwyRequestParams params = new ZwyRequestParams();
				params.addQueryStringParameter("uid", ConstansUtil.UID);

				// Empty login and nickname are left out of the body; avatar, sex and city are
				// always sent, even when empty.
				if (!user_login.equals("")) {
					params.addBodyParameter("user_login", user_login);
				}

				if (!user_nicename.equals("")) {
					params.addBodyParameter("user_nicename", user_nicename);
				}

				params.addBodyParameter("avatar", avatar);
				params.addBodyParameter("sex", sex);
				params.addBodyParameter("city", city);

				LogUtils.e("city=======================" + city);
				ZwyHTTPRequest(HttpRequest.HttpMethod.POST,
						URLManager.getURL("user_post"), params, false);

			}
		});
	}

}
