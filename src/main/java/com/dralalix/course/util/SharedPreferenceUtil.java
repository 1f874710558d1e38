/*
 * Copies the login session held in static ConstansUtil fields to and from the private preference
 * file "loginstatus", and a first-login flag to and from "loginfirst". Save methods read the
 * static fields and commit them. Get methods overwrite the static fields from the file, so after a
 * restart those fields hold stored values only once getLoginStatus has run.
 */
package com.dralalix.course.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lidroid.xutils.util.LogUtils;

public class SharedPreferenceUtil {
	private Context context;
	/**
	 * Each method reassigns this to the file it uses, so it keeps no state between calls.
	 */
	private SharedPreferences preferences;

	public SharedPreferenceUtil(Context context) {
		super();
		this.context = context;
	}

	/**
	 * saveLoginStatus 登入状态保存
	 */
	public void saveLoginStatus() {
		preferences = context.getSharedPreferences("loginstatus", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("uid", ConstansUtil.UID);
		editor.putBoolean("islogin", ConstansUtil.islogin);
		editor.putString("avatar", ConstansUtil.avatar);
		editor.putString("vip", ConstansUtil.vip);
		editor.putString("name", ConstansUtil.name);
		editor.putString("invite_code", ConstansUtil.invite_code);
		editor.putString("user_login", ConstansUtil.user_login);
		editor.putString("mobile", ConstansUtil.mobile);
		editor.putString("password", ConstansUtil.password);
		editor.putBoolean("isFirstPass", ConstansUtil.isFirstPass);
		editor.putBoolean("isSave", ConstansUtil.isSave);
		// commit writes synchronously on the calling thread, so the values are stored by the time
		// this returns.
		editor.commit();
	}

	/**
	 * getLoginStatus 获取登入状态
	 */
	public void getLoginStatus() {
		preferences = context.getSharedPreferences("loginstatus", Context.MODE_PRIVATE);
		ConstansUtil.UID = preferences.getString("uid", "");
		ConstansUtil.islogin = preferences.getBoolean("islogin", false);
		ConstansUtil.avatar = preferences.getString("avatar", "");
		// When a key is absent, as on first launch, vip defaults to "0", isFirstPass and isSave to
		// true, islogin to false and the other strings to empty.
		ConstansUtil.vip = preferences.getString("vip", "0");
		ConstansUtil.name = preferences.getString("name", "");
		ConstansUtil.invite_code = preferences.getString("invite_code", "");
		ConstansUtil.user_login = preferences.getString("user_login", "");
		ConstansUtil.mobile = preferences.getString("mobile", "");
		ConstansUtil.password = preferences.getString("password", "");
		ConstansUtil.isFirstPass = preferences.getBoolean("isFirstPass", true);
		ConstansUtil.isSave = preferences.getBoolean("isSave", true);
		LogUtils.e(ConstansUtil.islogin + ConstansUtil.UID);
	}

	/**
	 * saveExitStatus 退出保存状态
	 */
	public void saveExitStatus() {
		preferences = context.getSharedPreferences("loginstatus", Context.MODE_PRIVATE);
		// Clears the session fields in memory first and then writes the whole set, so memory and
		// file agree after logout. avatar and isFirstPass keep their current values.
		ConstansUtil.UID = "";
		ConstansUtil.islogin = false;
		ConstansUtil.vip = "0";
		ConstansUtil.name = "";
		ConstansUtil.invite_code = "";
		ConstansUtil.user_login = "";
		// mobile and password are kept only when isSave is true; when it is false, both are
		// blanked in memory and in the file.
		if (!ConstansUtil.isSave) {
			ConstansUtil.mobile = "";
			ConstansUtil.password = "";
		}
		Editor editor = preferences.edit();
		editor.putString("uid", ConstansUtil.UID);
		editor.putBoolean("islogin", ConstansUtil.islogin);
		editor.putString("avatar", ConstansUtil.avatar);
		editor.putString("vip", ConstansUtil.vip);
		editor.putString("name", ConstansUtil.name);
		editor.putString("invite_code", ConstansUtil.invite_code);
		editor.putString("user_login", ConstansUtil.user_login);
		editor.putString("mobile", ConstansUtil.mobile);
		editor.putString("password", ConstansUtil.password);
		editor.putBoolean("isFirstPass", ConstansUtil.isFirstPass);
		editor.putBoolean("isSave", ConstansUtil.isSave);
		editor.commit();
	}

	/**
	 * saveLoginFirst 保存第一次登入标识
	 */
	public void saveLoginFirst() {
		preferences = context.getSharedPreferences("loginfirst", Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("isfirstlogin", ConstansUtil.isFirstLogin);
		editor.commit();
	}

	/**
	 * getLoginFirst 获取第一次登入的值
	 */
	public void getLoginFirst() {
		preferences = context.getSharedPreferences("loginfirst", Context.MODE_PRIVATE);
		// Defaults to true when nothing has been saved yet.
		ConstansUtil.isFirstLogin = preferences.getBoolean("isfirstlogin", true);
	}
}
