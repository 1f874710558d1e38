/*
 * Drives login, registration and password recovery through the real screens against the test
 * server. Each test checks toasts, the static login fields in ConstansUtil, the saved preferences
 * and the server's users and codes tables. Each flow types into fields, taps buttons by their
 * shown word, and waits on the main looper for the asynchronous answers before asserting.
 */
package com.dralalix.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.dralalix.course.util.ConstansUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	/** J28: a wrong password stays with a toast; the right one logs in; the login is remembered after a restart. */
	@Test
	public void loginWrongRightAndRemembered() {
		LoginRegistManager screen = start(LoginRegistManager.class, null);
		View panel = screen.findViewById(R.id.login_layout);
		// A View argument resolves to the base-class text helper, and an Activity argument
		// resolves to the one below.
		assertEquals("登录", text(panel, R.id.public_title));
		type(field(screen, R.id.phoneNum), "13800000001");
		type(field(screen, R.id.password), "654321");
		// The seed user's password is 123456, so 654321 is refused.
		tapExpecting(panel, "登录", "账号或密码错误");
		assertFalse(screen.isFinishing());
		assertFalse(ConstansUtil.islogin);

		type(field(screen, R.id.password), "123456");
		tap(panel, "登录");
		// The answer comes on a worker thread, so the test waits for the finish instead of
		// asserting it at once.
		waitFor("logged in", screen::isFinishing);
		assertEquals(ConstansUtil.LOGIN_STATUS, shadowOf(screen).getResultCode());
		assertTrue(ConstansUtil.islogin);
		assertEquals("1", ConstansUtil.UID);
		assertEquals("测试用户", ConstansUtil.name);
		assertEquals("YQ100001", ConstansUtil.invite_code);

		// a new process (the static state starts over, the preferences stay): 我的 shows the user
		resetState();
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.frag_my).performClick();
		// No login screen opens, which shows that the saved login was restored.
		assertNull(shadowOf(main).getNextStartedActivity());
		waitFor("我的", () -> text(main, R.id.myfrag_name).equals("测试用户"));
		main.findViewById(R.id.myfrag_exit).performClick();
		latestDialog().findViewById(R.id.commit).performClick();
		assertFalse(ConstansUtil.islogin);

		// started again after logging out: the login screen has phone, password and the user's picture
		resetState();
		MainActivity next = start(MainActivity.class, null);
		next.findViewById(R.id.frag_my).performClick();
		// The login screen is started with the intent that the main screen fired.
		LoginRegistManager again = start(LoginRegistManager.class, nextStarted(next));
		// Both fields come back from the preferences kept after logout.
		assertEquals("13800000001", text(again, R.id.phoneNum));
		assertEquals("123456", text(again, R.id.password));
		ImageView head = (ImageView) again.findViewById(R.id.login_head);
		// The picture arrives asynchronously through Glide, hence the wait.
		waitFor("the user's picture", () -> loaded(head.getDrawable()));

		// not to be remembered: the next opening is empty
		CheckBox save = (CheckBox) again.findViewById(R.id.isSave);
		// resetState set isSave to true, so the box starts checked; one click unchecks it and
		// clears the flag.
		assertTrue(save.isChecked());
		save.performClick();
		assertFalse(ConstansUtil.isSave);
		LoginRegistManager third = start(LoginRegistManager.class, null);
		assertEquals("", text(third, R.id.phoneNum));
		assertFalse(((CheckBox) third.findViewById(R.id.isSave)).isChecked());
	}

	/** J29: the SMS code and each check in order (the server checks the code), then the new user with the inviter linked. */
	@Test
	public void registerChecksThenCreatesTheUser() throws Exception {
		// an earlier login left its number in the login form
		ConstansUtil.mobile = "13800000001";
		// These are the values an earlier login would leave, so the end of the test can prove that
		// registration replaces them.
		ConstansUtil.password = "123456";
		LoginRegistManager screen = start(LoginRegistManager.class, null);
		tap(screen.findViewById(R.id.login_layout), "注册");
		View panel = screen.findViewById(R.id.regist_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.login_layout).getVisibility());
		assertEquals("注册", text(panel, R.id.public_title));
		View getCode = screen.findViewById(R.id.regist_getverifycode);

		// Both the code button and the register button refuse an empty phone number.
		getCode.performClick();
		waitForToast("请输入手机号!");
		tapExpecting(panel, "注册", "请输入手机号!");
		type(field(screen, R.id.regist_phone), "13900000009");
		// Cleared so that only a toast from this click can satisfy the wait.
		ShadowToast.reset();
		getCode.performClick();
		waitForToast("验证码已发送");
		// The code is read from the server's codes table, as a user would read it from the SMS.
		String code = row("codes", "mobile", "13900000009").getString("code");

		tapExpecting(panel, "注册", "请输入验证码!");
		// This picks a wrong code that always differs from the real one: "111111" when the real
		// code is "000000", otherwise "000000".
		type(field(screen, R.id.regist_verifycode), code.equals("000000") ? "111111" : "000000");
		// Only the server can reject this, and no user row is created.
		tapExpecting(panel, "注册", "验证码错误");
		assertNull(row("users", "mobile", "13900000009"));
		type(field(screen, R.id.regist_verifycode), code);
		CheckBox agree = (CheckBox) screen.findViewById(R.id.regist_checkbox);
		// The agreement box starts checked, so this click unchecks it and the next click restores
		// it.
		agree.performClick();
		tapExpecting(panel, "注册", "请确认用户协议!");
		agree.performClick();
		// A number other than the one the code was sent to is refused.
		type(field(screen, R.id.regist_phone), "13900000008");
		tapExpecting(panel, "注册", "请确认验证手机和注册手机一致!");
		assertNull(row("users", "mobile", "13900000008"));

		type(field(screen, R.id.regist_phone), "13900000009");
		// The seed user's invite code, which the new row records as be_invite.
		type(field(screen, R.id.regist_invitecode), "YQ100001");
		tap(panel, "注册");
		waitFor("registered", screen::isFinishing);
		JSONObject user = row("users", "mobile", "13900000009");
		assertNotNull(user);
		assertEquals("YQ100001", user.getString("be_invite"));
		// The server removes the used code row.
		assertNull(row("codes", "mobile", "13900000009"));
		assertEquals(ConstansUtil.LOGIN_STATUS, shadowOf(screen).getResultCode());
		assertTrue(ConstansUtil.islogin);
		assertEquals(user.getString("id"), ConstansUtil.UID);
		// the registered number is the one kept, not the login form's
		assertEquals("13900000009", ConstansUtil.mobile);
		assertEquals("13900000009",
				screen.getSharedPreferences("loginstatus", Context.MODE_PRIVATE).getString("mobile", ""));
	}

	/** J30: a code for a known number, the new password twice (a wrong code is refused by the server), then it logs in. */
	@Test
	public void forgottenPasswordIsReplacedAndLogsIn() throws Exception {
		ForgeyPWActivity screen = start(ForgeyPWActivity.class, null);
		assertEquals("找回密码", text(screen, R.id.public_title));
		View check = screen.findViewById(R.id.layout_yanzheng);
		View set = screen.findViewById(R.id.layout_set);
		assertEquals(View.GONE, set.getVisibility());
		View getCode = screen.findViewById(R.id.regist_getverifycode);

		getCode.performClick();
		waitForToast("请输入手机号!");
		type(field(screen, R.id.regist_phone), "13900000009");
		getCode.performClick();
		// The server sends no code to an unregistered number, so no codes row appears.
		waitForToast("该手机号未注册");
		assertNull(row("codes", "mobile", "13900000009"));
		type(field(screen, R.id.regist_phone), "13800000001");
		getCode.performClick();
		waitForToast("验证码已发送");
		String code = row("codes", "mobile", "13800000001").getString("code");

		tapExpecting(check, "下一步", "请输入验证码!");
		// The wrong code passes the first step because only the server checks it, when the
		// password is submitted.
		type(field(screen, R.id.regist_verifycode), code.equals("000000") ? "111111" : "000000");
		tap(check, "下一步");
		assertEquals(View.VISIBLE, set.getVisibility());
		assertEquals(View.GONE, check.getVisibility());

		tapExpecting(set, "提交", "请输入新密码!");
		type(field(screen, R.id.setpassd_pwd), "abc888");
		type(field(screen, R.id.setpassd_repwd), "abc889");
		tapExpecting(set, "提交", "两次输入密码不一致!");
		type(field(screen, R.id.setpassd_repwd), "abc888");
		// Only at this point does the server see the wrong code and refuse it, so the stored
		// password is still the seed value 123456.
		tapExpecting(set, "提交", "验证码错误");
		assertFalse(screen.isFinishing());
		assertEquals("123456", row("users", "id", "1").getString("user_pass"));

		// again with the code the server sent
		ForgeyPWActivity again = start(ForgeyPWActivity.class, null);
		// A fresh screen is needed because the first one has already moved on to its second step.
		type(field(again, R.id.regist_phone), "13800000001");
		again.findViewById(R.id.regist_getverifycode).performClick();
		waitForToast("验证码已发送");
		type(field(again, R.id.regist_verifycode), row("codes", "mobile", "13800000001").getString("code"));
		tap(again.findViewById(R.id.layout_yanzheng), "下一步");
		type(field(again, R.id.setpassd_pwd), "abc888");
		type(field(again, R.id.setpassd_repwd), "abc888");
		tap(again.findViewById(R.id.layout_set), "提交");
		waitFor("password set", again::isFinishing);
		assertEquals("abc888", row("users", "id", "1").getString("user_pass"));

		// The replaced password now logs the seed user in.
		LoginRegistManager login = start(LoginRegistManager.class, null);
		type(field(login, R.id.phoneNum), "13800000001");
		type(field(login, R.id.password), "abc888");
		tap(login.findViewById(R.id.login_layout), "登录");
		waitFor("logged in", login::isFinishing);
		assertEquals("1", ConstansUtil.UID);
	}

	private static TextView field(android.app.Activity screen, int id) {
		return (TextView) screen.findViewById(id);
	}

	private static String text(android.app.Activity screen, int id) {
		return field(screen, id).getText().toString();
	}

	/**
	 * Resetting before the tap stops an earlier toast with the same text from ending the wait at
	 * once.
	 */
	private void tapExpecting(View root, String label, String toast) {
		ShadowToast.reset();
		tap(root, label);
		waitForToast(toast);
	}

	/** A picture Glide fetched from the server (it fades in over the placeholder). */
	private static boolean loaded(Drawable drawable) {
		// Layer 1 of the transition is the drawable Glide loaded, and layer 0 is the placeholder
		// it fades from.
		return drawable instanceof TransitionDrawable
				&& ((TransitionDrawable) drawable).getDrawable(1) instanceof GlideDrawable;
	}
}
