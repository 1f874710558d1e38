/*
 * Drives the 我的 tab and the screens it opens end to end under Robolectric. Each test checks both
 * what a screen shows and what ends up in the test server's tables. Most tests start with
 * loggedIn, which sets the ConstansUtil statics and saves them before any activity starts. Taps go
 * through click, which asserts that a listener handled the tap and then idles the main looper so
 * posted UI work finishes before the next assertion. A screen launched by the code under test is
 * checked with nextStarted, then started by hand with that same intent; results go back through
 * receiveResult.
 */
package com.dralalix.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralalix.course.activity.ActiveMasterActivity;
import com.dralalix.course.activity.ApplyActivity;
import com.dralalix.course.activity.ChangePhoneActivity;
import com.dralalix.course.activity.CitySelectActivity;
import com.dralalix.course.activity.CommentActivity;
import com.dralalix.course.activity.CommentItemActivity;
import com.dralalix.course.activity.FeekbackActivity;
import com.dralalix.course.activity.ForumdetailActivity;
import com.dralalix.course.activity.FunctionActivity;
import com.dralalix.course.activity.HelpActivity;
import com.dralalix.course.activity.MyActiveActivity;
import com.dralalix.course.activity.MyBuyCarActivity;
import com.dralalix.course.activity.MyCommentActivity;
import com.dralalix.course.activity.MyForumActivity;
import com.dralalix.course.activity.MyHongBaoActivity;
import com.dralalix.course.activity.MyInfoActivity;
import com.dralalix.course.activity.MyMessageActivity;
import com.dralalix.course.activity.MySettingActivity;
import com.dralalix.course.activity.MySystemMessageActivity;
import com.dralalix.course.activity.SetPassdActivity;
import com.dralalix.course.activity.SystemMessageDetail;
import com.dralalix.course.activity.WebViewActivity;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.SharedPreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs J31–J39: the 我的 tab and the screens it opens. */
public class MyAreaTest extends AppTestBase {

	/** User 1 logged in and remembered, as after a login with 记住密码. */
	private void loggedIn() {
		// The statics are assigned before saveLoginStatus, so whatever it saves reflects this
		// phone, password, name and invite code; tests read the saved values back through saved().
		loginAs("1");
		ConstansUtil.mobile = "13800000001";
		ConstansUtil.password = "123456";
		ConstansUtil.name = "测试用户";
		ConstansUtil.invite_code = "YQ100001";
		new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).saveLoginStatus();
	}

	private SharedPreferences saved() {
		// This is the preferences file the assertions inspect after saveLoginStatus,
		// saveExitStatus or a logout.
		return RuntimeEnvironment.getApplication().getSharedPreferences("loginstatus", Context.MODE_PRIVATE);
	}

	private void click(View v) {
		// performClick returns false when no click listener is attached, so a wrong id or an
		// unwired row fails here instead of passing silently.
		assertTrue("nothing handles the tap", v.performClick());
		// Idling runs the tasks queued on the main looper, so toasts, dialogs and started intents
		// exist before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(Activity a, int id) {
		// The id must name a TextView or a subclass such as EditText or Button; an id missing from
		// the layout throws NullPointerException here.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private String article(String id) {
		// The expected content comes from the same server row the screen fetches, so the
		// comparisons stay correct if the seeded text changes.
		return row("articles", "id", id).optString("post_content");
	}

	private String loaded(WebView web) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf(web).getLastLoadDataWithBaseURL();
		// Returns null rather than throwing before anything is loaded, so html.equals(loaded(web))
		// is simply false until the page arrives.
		return data == null ? null : data.data;
	}

	@Test
	public void myTabSignsInShowsBadgeOpensRowsAndLogsOut() {
		loggedIn();
		MainActivity main = start(MainActivity.class, null);
		click(main.findViewById(R.id.frag_my));
		// The seeded data gives user 1 a day count of 2 and one unread message.
		waitFor("day count", () -> text(main, R.id.myfrag_daynum).equals("2"));
		waitFor("unread badge", () -> main.findViewById(R.id.myfrag_tvmessage_num).getVisibility() == View.VISIBLE);
		assertEquals("1", text(main, R.id.myfrag_tvmessage_num));
		assertEquals("测试用户", text(main, R.id.myfrag_name));
		assertEquals("YQ100001", text(main, R.id.myfrag_invitecode));

		// The first sign-in raises the count from 2 to 3; a second one on the same day is refused
		// and leaves it at 3. The signs table then holds 3 rows, so the refusal added none.
		click(main.findViewById(R.id.myfrag_signin));
		waitForToast("签到成功");
		assertEquals("3", text(main, R.id.myfrag_daynum));
		click(main.findViewById(R.id.myfrag_signin));
		waitForToast("今天已经签到过了");
		assertEquals("3", text(main, R.id.myfrag_daynum));
		assertEquals(3, server.table("signs").length());

		// rows and screens are parallel arrays: entry i of one must match entry i of the other.
		int[] rows = { R.id.myfrag_info, R.id.myfrag_fabu, R.id.myfrag_huodong, R.id.myfrag_gouwuche,
				R.id.myfrag_message, R.id.myfrag_pingjia, R.id.myfrag_hongbao, R.id.myfrag_shezhi };
		Class<?>[] screens = { MyInfoActivity.class, MyForumActivity.class, MyActiveActivity.class,
				MyBuyCarActivity.class, MyMessageActivity.class, MyCommentActivity.class, MyHongBaoActivity.class,
				MySettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(main.findViewById(rows[i]));
			// Only the launched intent's class is compared; the target screen is never started
			// here.
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}

		click(main.findViewById(R.id.myfrag_exit));
		Dialog dialog = latestDialog();
		assertEquals("您确定要退出当前账户?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		click(dialog.findViewById(R.id.commit));
		assertFalse(ConstansUtil.islogin);
		assertFalse(saved().getBoolean("islogin", true));
		// The "?" default would show up if the key were removed instead of emptied, so this checks
		// that logout writes an empty uid.
		assertEquals("", saved().getString("uid", "?"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void profileLoadsEditsUploadsAvatarAndSaves() throws Exception {
		loggedIn();
		MyInfoActivity info = start(MyInfoActivity.class, null);
		// The mask keeps the first three and last four digits: 13800000001 becomes 138****0001.
		waitFor("profile", () -> text(info, R.id.myinfo_phonenum).equals("138****0001"));
		assertEquals("测试用户", text(info, R.id.myinfo_nickname));
		assertEquals("ceshi", text(info, R.id.myinfo_userlogin));
		assertEquals("男", text(info, R.id.myinfo_sex));
		assertEquals("北京市", text(info, R.id.myinfo_city));

		click(info.findViewById(R.id.myinfo_changename));
		assertEquals(View.VISIBLE, info.findViewById(R.id.myinfo_etnickname).getVisibility());
		type(info, R.id.myinfo_etnickname, "小测");
		// Tapping the login field empties it and gives it focus, so the new value replaces the old
		// one instead of adding to it.
		click(info.findViewById(R.id.myinfo_userlogin));
		assertEquals("", text(info, R.id.myinfo_userlogin));
		assertTrue(info.findViewById(R.id.myinfo_userlogin).requestFocus());
		type(info, R.id.myinfo_userlogin, "xiaoce");

		// The tap target is the row that contains the sex label, not the label itself; the same
		// holds for the city and avatar rows below.
		click((View) info.findViewById(R.id.myinfo_sex).getParent());
		PopupWindow sexPop = latestPopup();
		click(sexPop.getContentView().findViewById(R.id.sex_girl));
		assertEquals("女", text(info, R.id.myinfo_sex));
		assertFalse(sexPop.isShowing());

		click((View) info.findViewById(R.id.myinfo_city).getParent());
		Intent toCities = nextStarted(info);
		// Starting the picker with the intent MyInfoActivity fired passes along any extras it
		// carries.
		CitySelectActivity cities = start(CitySelectActivity.class, toCities);
		ListView list = cities.findViewById(R.id.cityselect_listview);
		waitFor("cities", () -> count(list) == 2);
		assertTrue(texts(rowView(list, 0)).contains("北京市"));
		assertTrue(texts(rowView(list, 1)).contains("上海市"));
		tapRow(list, 1);
		assertTrue(cities.isFinishing());
		// The picker answers with CITYSELECTMODE as its result code rather than RESULT_OK, and
		// receiveResult passes that code back unchanged; only then does the city label become 上海市.
		assertEquals(ConstansUtil.CITYSELECTMODE, shadowOf(cities).getResultCode());
		shadowOf(info).receiveResult(toCities, ConstansUtil.CITYSELECTMODE, shadowOf(cities).getResultIntent());
		assertEquals("上海市", text(info, R.id.myinfo_city));

		click((View) info.findViewById(R.id.myinfo_heagimg).getParent());
		PopupWindow picPop = latestPopup();
		click(picPop.getContentView().findViewById(R.id.pop_select_camera));
		Intent camera = nextStarted(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// A small bitmap under "data" stands in for the thumbnail a camera app returns for
		// ACTION_IMAGE_CAPTURE when no output file is given.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForToast("上传成功");
		assertFalse(picPop.isShowing());
		// The first upload's path is what the saved avatar must equal after 提交.
		JSONObject upload = server.table("uploads").optJSONObject(0);

		click(info.findViewById(R.id.public_commit));
		waitForToast("修改成功");
		JSONObject user = row("users", "id", "1");
		assertEquals("小测", user.optString("user_nicename"));
		assertEquals("xiaoce", user.optString("user_login"));
		// 女 is stored as sex "2".
		assertEquals("2", user.optString("sex"));
		assertEquals("上海市", user.optString("city"));
		assertEquals(upload.optString("path"), user.optString("avatar"));
		assertEquals("小测", text(info, R.id.myinfo_nickname));
		assertEquals("小测", ConstansUtil.name);

		// a number too short for the mask shows as it is, and the rest still loads
		user.put("mobile", "10086");
		// The put edits the users row returned by row(); the reopened screen is expected to show
		// 10086, so the edit must reach what the server serves.
		later();
		MyInfoActivity again = start(MyInfoActivity.class, null);
		// Five digits are too few for the three-plus-four mask, so the number shows unchanged, and
		// the sex still loads after it.
		waitFor("short number", () -> text(again, R.id.myinfo_phonenum).equals("10086"));
		assertEquals("女", text(again, R.id.myinfo_sex));
	}

	@Test
	public void passwordSetThenChangedLogsInWithTheNewOne() throws Exception {
		// A user who registered with a code has no password yet.
		loginAs("1");
		// With isFirstPass set, SetPassdActivity opens in set mode: the title reads 设置密码 and the
		// old-password field is hidden.
		ConstansUtil.mobile = "13800000001";
		ConstansUtil.isFirstPass = true;
		new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).saveLoginStatus();
		// An empty user_pass matches a user who has not set a password yet.
		row("users", "id", "1").put("user_pass", "");

		SetPassdActivity first = start(SetPassdActivity.class, null);
		assertEquals("设置密码", text(first, R.id.public_title));
		assertEquals(View.GONE, first.findViewById(R.id.setpassd_yuanpwd).getVisibility());
		// The checks run in order: first the new password, then the repeat.
		tap(first, "提交");
		waitForToast("请输入新密码!");
		type(first, R.id.setpassd_pwd, "abc111");
		tap(first, "提交");
		waitForToast("请再次输入密码!");
		type(first, R.id.setpassd_repwd, "abc111");
		tap(first, "提交");
		// Finishing the screen is the sign of success, so the server row must then hold abc111.
		waitFor("password set", first::isFinishing);
		assertEquals("abc111", row("users", "id", "1").optString("user_pass"));

		// The test does not reset isFirstPass, so the switch to 修改密码 with the old-password field
		// shown happens inside the app after the first save.
		SetPassdActivity change = start(SetPassdActivity.class, null);
		assertEquals("修改密码", text(change, R.id.public_title));
		assertEquals(View.VISIBLE, change.findViewById(R.id.setpassd_yuanpwd).getVisibility());
		type(change, R.id.setpassd_pwd, "xyz222");
		type(change, R.id.setpassd_repwd, "xyz222");
		tap(change, "提交");
		// With the new and repeat fields filled, the missing old password is the next check; a
		// wrong old password (000000) is refused and the screen stays open.
		waitForToast("请输入原密码!");
		type(change, R.id.setpassd_yuanpwd, "000000");
		tap(change, "提交");
		waitForToast("原密码错误");
		assertFalse(change.isFinishing());
		type(change, R.id.setpassd_yuanpwd, "abc111");
		tap(change, "提交");
		waitFor("password changed", change::isFinishing);
		assertEquals("xyz222", row("users", "id", "1").optString("user_pass"));
		// The remembered password is updated too, which the login screen below depends on.
		assertEquals("xyz222", saved().getString("password", ""));

		// Log out (the phone and password stay remembered), then log in with what the login screen offers.
		new SharedPreferenceUtil(change).saveExitStatus();
		// After saveExitStatus the login screen prefills the remembered password xyz222, and
		// tapping 登录 with it must log in as UID 1.
		LoginRegistManager login = start(LoginRegistManager.class, null);
		assertEquals("xyz222", text(login, R.id.password));
		tap(login, "登录");
		waitFor("logged in", login::isFinishing);
		assertTrue(ConstansUtil.islogin);
		assertEquals("1", ConstansUtil.UID);
	}

	private String lastCode() {
		// The newest code is the last row. On an empty table the index is -1, optJSONObject
		// returns null, and the call fails.
		JSONArray codes = server.table("codes");
		return codes.optJSONObject(codes.length() - 1).optString("code");
	}

	/** Types the number and asks for a code; the code the server sent, as the SMS shows it. */
	private String sendCode(Activity a, String phone) {
		type(a, R.id.regist_phone, phone);
		// Clearing earlier toasts means a 验证码已发送 left from a previous send cannot satisfy this
		// wait.
		ShadowToast.reset();
		click(a.findViewById(R.id.regist_getverifycode));
		waitForToast("验证码已发送");
		return lastCode();
	}

	@Test
	public void phoneChangedWithCodesForOldAndNewNumber() {
		loggedIn();
		// The screen opens prefilled with the current number, and asking for a code for any other
		// number at this step is refused.
		ChangePhoneActivity a = start(ChangePhoneActivity.class, extras("mobile", "13800000001"));
		assertEquals("13800000001", text(a, R.id.regist_phone));
		type(a, R.id.regist_phone, "13800000002");
		click(a.findViewById(R.id.regist_getverifycode));
		waitForToast("请输入当前用户手机号!");
		// a wrong code for the current number: the server refuses the change
		sendCode(a, "13800000001");
		type(a, R.id.regist_verifycode, "abc");
		click(a.findViewById(R.id.commit));
		// The first step moves on without checking the code locally: the title and the emptied
		// phone field show the second step. The wrong code is caught only when the change reaches
		// the server.
		assertEquals("更换手机", text(a, R.id.public_title));
		assertEquals("", text(a, R.id.regist_phone));
		type(a, R.id.regist_verifycode, sendCode(a, "13900000009"));
		click(a.findViewById(R.id.commit));
		waitForToast("验证码错误");
		assertEquals("13800000001", row("users", "id", "1").optString("mobile"));

		// the current number's code does not stand for the new number; the new number's own code does
		ChangePhoneActivity b = start(ChangePhoneActivity.class, extras("mobile", "13800000001"));
		// Here the first step gets a real code for the current number, and the test then tries to
		// reuse that code for the new number.
		String old = sendCode(b, "13800000001");
		type(b, R.id.regist_verifycode, old);
		click(b.findViewById(R.id.commit));
		type(b, R.id.regist_phone, "13900000009");
		type(b, R.id.regist_verifycode, old);
		click(b.findViewById(R.id.commit));
		waitForToast("验证码错误");
		assertEquals("13800000001", row("users", "id", "1").optString("mobile"));
		type(b, R.id.regist_verifycode, sendCode(b, "13900000009"));
		// One code for each number is outstanding at this point.
		assertEquals(2, server.table("codes").length());
		click(b.findViewById(R.id.commit));
		waitFor("phone changed", b::isFinishing);
		assertEquals("13900000009", row("users", "id", "1").optString("mobile"));
		// A successful change clears every code. The new number also reaches ConstansUtil and the
		// saved preferences.
		assertEquals(0, server.table("codes").length());
		assertEquals("13900000009", ConstansUtil.mobile);
		assertEquals("13900000009", saved().getString("mobile", ""));
	}

	@Test
	public void settingsCheckUpdateClearCacheArticlesAndFeedback() throws IOException {
		loggedIn();
		MySettingActivity s = start(MySettingActivity.class, null);
		click(s.findViewById(R.id.mysetting_checknew));
		waitForToast("当前没有最新版本");

		// An empty file in the cache directory serves as the evidence that clearing actually
		// deletes files.
		File cached = new File(s.getCacheDir(), "pic.tmp");
		new FileOutputStream(cached).close();
		click(s.findViewById(R.id.mysetting_clearcache));
		PopupWindow pop = latestPopup();
		click(pop.getContentView().findViewById(R.id.mysetting_clear));
		// The popup closes before the confirm dialog appears, and the dialog closes after commit.
		assertFalse(pop.isShowing());
		Dialog dialog = latestDialog();
		assertEquals("您是否清除缓存？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		click(dialog.findViewById(R.id.commit));
		assertFalse(cached.exists());
		assertFalse(dialog.isShowing());

		// rows, titles and codes are parallel arrays. Each code is both the CODE extra and the
		// article id: for example, 用户协议 sends CODE 3, and the page must load article 3's
		// post_content.
		int[] rows = { R.id.mysetting_guanyuwomen, R.id.mysetting_gongneng, R.id.mysetting_protocol,
				R.id.mysetting_help, R.id.mysetting_red };
		String[] titles = { "关于我们", "功能介绍", "用户协议", "使用帮助", "红包规则" };
		int[] codes = { 2, 4, 3, 5, 7 };
		for (int i = 0; i < rows.length; i++) {
			click(s.findViewById(rows[i]));
			Intent intent = nextStarted(s);
			assertEquals(codes[i], intent.getIntExtra("CODE", 0));
			WebViewActivity page = start(WebViewActivity.class, intent);
			assertEquals(titles[i], text(page, R.id.public_title));
			WebView web = page.findViewById(R.id.webview);
			String html = article(String.valueOf(codes[i]));
			waitFor("article " + codes[i], () -> html.equals(loaded(web)));
		}
		// The help and function screens show the same articles, 5 and 4, that the 使用帮助 and 功能介绍
		// rows load.
		HelpActivity help = start(HelpActivity.class, null);
		waitFor("help text", () -> text(help, R.id.help_content).equals(article("5")));
		FunctionActivity function = start(FunctionActivity.class, null);
		waitFor("function text", () -> text(function, R.id.function_content).equals(article("4")));

		click(s.findViewById(R.id.mysetting_feekback));
		// The feedback screen is started with the intent the settings screen fired.
		FeekbackActivity feedback = start(FeekbackActivity.class, nextStarted(s));
		tap(feedback, "提交");
		waitForToast("请输入反馈内容!");
		type(feedback, R.id.content, "希望多一些周末课程");
		tap(feedback, "提交");
		waitFor("feedback sent", feedback::isFinishing);
		JSONObject opinion = row("opinions", "content", "希望多一些周末课程");
		// The feedback row must be tied to the logged-in user 1.
		assertEquals("1", opinion.optString("uid"));
	}

	@Test
	public void myPostsListLikeCommentsAndSwipeDelete() {
		loggedIn();
		MyForumActivity a = start(MyForumActivity.class, null);
		ListView list = a.findViewById(R.id.myforum_listview);
		// User 1 has four posts.
		waitFor("my posts", () -> count(list) == 4);
		// Newest first: posts 8, 6, 4, 1 of user 1.
		assertTrue(texts(rowView(list, 0)).contains("画展观后感"));
		assertTrue(texts(rowView(list, 3)).contains("周末亲子徒步活动"));

		String likes = ((TextView) rowView(list, 0).findViewById(R.id.item_zannum)).getText().toString();
		click(rowView(list, 0).findViewById(R.id.item_zanlayout));
		// The count goes up by one from whatever it showed, for example "3" to "4", and the icon
		// changes to zan_2.
		String more = String.valueOf(Integer.parseInt(likes) + 1);
		waitFor("like counted", () -> more.equals(((TextView) rowView(list, 0).findViewById(R.id.item_zannum)).getText().toString()));
		assertEquals(R.drawable.zan_2, shadowOf(rowView(list, 0).findViewById(R.id.item_zan).getBackground()).getCreatedFromResId());

		click(rowView(list, 0).findViewById(R.id.item_commentlayout));
		// Row 0 is post 8, so its comment button opens the forum comments for id 8. Tapping the
		// first child of row 1 opens the detail for post 6.
		assertOpened(a, CommentActivity.class, "id", "8", "type", "forum");
		click(((ViewGroup) rowView(list, 1)).getChildAt(0));
		assertOpened(a, ForumdetailActivity.class, "id", "6", "title", "亲子烘焙课");

		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		// A leftward drag from x 250 to 30, through the middle of row 1, reveals that row's menu.
		// Each row holds its content at child 0 and its menu at child 1.
		drag(list, 250, y, 30, y);
		ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(1)).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		click(menu.getChildAt(0));
		Dialog dialog = latestDialog();
		assertEquals("您确定要删除吗？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		click(dialog.findViewById(R.id.commit));
		waitFor("post deleted", () -> count(list) == 3);
		// The swiped row was post 6, and it is gone from the server as well as from the list.
		assertNull(row("posts", "id", "6"));
	}

	@Test
	public void messagesOpenTheCommentAndSystemMessages() {
		loggedIn();
		// With this flag set, the system-message dot shows, as checked further down.
		ConstansUtil.isRecieveSystemMessage = true;
		MyMessageActivity a = start(MyMessageActivity.class, null);
		View pull = a.findViewById(R.id.mymessage_listview);
		waitFor("messages", () -> count(pull) == 1);
		assertTrue(texts(rowView(pull, 0)).containsAll(Arrays.asList("王小明", "好的，算我一个")));
		// The message points at comment 3 of a forum post; the comment screen shows that comment's
		// content and one row in its list.
		tapRow(pull, 0);
		Intent one = nextStarted(a);
		assertEquals("3", one.getStringExtra("id"));
		assertEquals("forum", one.getStringExtra("type"));
		CommentItemActivity item = start(CommentItemActivity.class, one);
		String content = row("comments", "id", "3").optString("content");
		waitFor("the comment", () -> text(item, R.id.item_content).equals(content));
		assertEquals(1, ((ListView) item.findViewById(R.id.item_listview)).getAdapter().getCount());

		assertEquals(View.VISIBLE, a.findViewById(R.id.mymessage_isrecieve).getVisibility());
		click(a.findViewById(R.id.mymessage_system));
		// Opening system messages hides the dot; INVISIBLE keeps its space in the layout.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.mymessage_isrecieve).getVisibility());
		MySystemMessageActivity sys = start(MySystemMessageActivity.class, nextStarted(a));
		ListView list = sys.findViewById(R.id.mysystem_listview);
		// The newest system message comes first.
		waitFor("system messages", () -> count(list) == 2);
		String newest = "系统将于周日凌晨2点维护一小时";
		assertTrue(texts(rowView(list, 0)).contains(newest));
		click(((ViewGroup) rowView(list, 0)).getChildAt(0));
		SystemMessageDetail detail = start(SystemMessageDetail.class, nextStarted(sys));
		assertEquals(newest, text(detail, R.id.content));

		// The same swipe as for posts reveals the delete menu of row 0. The list drops to one row,
		// but the server table still has both, so this delete changes only the list.
		View row = list.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		drag(list, 250, y, 30, y);
		click(((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0));
		assertEquals(1, count(list));
		assertFalse(texts(rowView(list, 0)).contains(newest));
		assertEquals(2, server.table("system_messages").length());
	}

	@Test
	public void myReviewsShowTheUsersReview() throws Exception {
		loggedIn();
		MyCommentActivity mine = start(MyCommentActivity.class, null);
		View pull = mine.findViewById(R.id.mycomment_listview);
		// An adapter must be set before count can report 0 rows.
		waitFor("no reviews yet", () -> list(pull).getAdapter() != null);
		assertEquals(0, count(pull));

		// An act "shoppj" row with parent_id 1 is a review of goods 1 by user 1 with mark 4.
		server.table("comments").put(new JSONObject().put("id", "10").put("act", "shoppj").put("parent_id", "1")
				.put("pid", "0").put("user_id", "1").put("to_uid", "0").put("content", "老师很耐心").put("mark", "4")
				.put("is_hide", "0").put("rec_id", "").put("time", "1700001000"));
		later();
		// The new review shows only after later() and a pull-down refresh.
		pullDown(pull);
		waitFor("my review", () -> count(pull) == 1);
		View row = rowView(pull, 0);
		assertTrue(texts(row).containsAll(Arrays.asList(row("goods", "id", "1").optString("name"), "老师很耐心", "测试用户",
				"活动时间:09:00-11:00")));
		// mark "4" becomes a rating of 4 stars.
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.item_ratingbar)).getRating(), 0.01);
	}

	@Test
	public void activityExpertRulesAndApplication() {
		// The screen is opened logged out, and the rules page is article 6.
		ActiveMasterActivity master = start(ActiveMasterActivity.class, null);
		WebView web = master.findViewById(R.id.active_content);
		waitFor("rules", () -> article("6").equals(loaded(web)));
		// Logged out, 申请 opens the login screen. After loggedIn, the same screen opens the
		// application form, so login is checked at tap time.
		tap(master, "申请");
		assertOpened(master, LoginRegistManager.class);
		loggedIn();
		tap(master, "申请");
		ApplyActivity apply = start(ApplyActivity.class, nextStarted(master));
		// The fields are checked in order: name, phone, then WeChat or QQ.
		tap(apply, "提交");
		waitForToast("请输入用户名");
		type(apply, R.id.apply_username, "李老师");
		tap(apply, "提交");
		waitForToast("请输入手机号");
		type(apply, R.id.apply_phonenum, "13900000001");
		tap(apply, "提交");
		waitForToast("请输入微信号或者QQ号");
		type(apply, R.id.apply_weixin, "li_wx");
		tap(apply, "提交");
		waitForToast("申请已提交");
		JSONObject row = row("masters", "uid", "1");
		assertEquals("李老师", row.optString("user_name"));
		assertEquals("13900000001", row.optString("tel"));
		// The WeChat value is stored in the "wechar" column.
		assertEquals("li_wx", row.optString("wechar"));
	}
}
