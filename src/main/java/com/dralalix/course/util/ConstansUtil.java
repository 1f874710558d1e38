/*
 * Keeps process-wide mutable state in public static fields (location, request codes, login data
 * and flags) that any class can read or overwrite. It also offers one login check that redirects
 * to the login screen when the flag is off. The values live only in memory and return to these
 * initial values when the process restarts.
 */
package com.dralalix.course.util;

import android.content.Context;
import android.content.Intent;

import com.dralalix.course.LoginRegistManager;
import com.dralalix.course.mode.UserMode;

public class ConstansUtil
{
	public static String CITY = "北京市";
	public static double LATITUDE = 0;
	public static double LONTITUDE = 0;
	//登录状态
	public static int LOGIN_STATUS = 1001;
	//现金红包
	public static int HBPRICE = 1002;
	//城市选择页面
	public static int CITYSELECTMODE = 1003;
	
	public static String UID = "";
	public static String avatar = "";
	public static String vip = "0";
	public static String name = "";
	public static String invite_code = "";
	public static String user_login = "";
	public static UserMode mode = null;
	public static String mobile = "";
	public static String password = "";
	public static boolean isFirstPass = true;
	public static boolean isFirstLogin = true;
	public static boolean islogin = false;
	/**
	 * 是否接收推送消息
	 */
	public static boolean isRecieveSystemMessage = false;
	/**
	 * 是否保存用户信息
	 */
	public static boolean isSave = true;
	
	
	/**
	 * 是否第一次初始化轮播
	 */
	public static boolean isFirstInitBanner = true;
	
	/**
	 * 检测用户是否登录，未登录时跳转到登录页面
	 */
	public static boolean isLogin(Context context){
		// Only reads islogin and never changes it. When the flag is false, it starts
		// LoginRegistManager with FLAG_ACTIVITY_NEW_TASK so that a non-Activity context can launch
		// it, and returns false so the caller can stop its action.
		boolean isLogin = true;
		if(islogin){
			isLogin = true;
		}else{
			Intent intent = new Intent(context, LoginRegistManager.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			isLogin = false;
		}
		
		return isLogin;
	}

}
