package com.dralalix.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralalix.course.activity.PaymentActivity;
import com.dralalix.course.util.ConstansUtil;
import com.dralalix.course.util.SharedPreferenceUtil;
import com.galnelix.pulltorefresh.library.PullToRefreshBase;
import com.lidroid.xutils.HttpUtils;

import coursestub.CourseServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Runs the app under Robolectric against the backend replacement (stubs/server) on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static CourseServer server;
	/** Page text as styles and offers write it, with a hash and a percent sign. */
	protected static final String STYLED = "<p style=\"color:#c00\">满100减10%</p>";

	static {
		try {
			server = CourseServer.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Read once by URLManager, before any screen is built.
		System.setProperty("course.server", server.baseUrl());
	}

	@Before
	public void resetState() {
		server.reset();
		HttpUtils.sHttpCache.clear();
		ConstansUtil.UID = "";
		ConstansUtil.islogin = false;
		ConstansUtil.avatar = "";
		ConstansUtil.vip = "0";
		ConstansUtil.name = "";
		ConstansUtil.invite_code = "";
		ConstansUtil.user_login = "";
		ConstansUtil.mobile = "";
		ConstansUtil.password = "";
		ConstansUtil.isFirstPass = true;
		ConstansUtil.isSave = true;
		ConstansUtil.isRecieveSystemMessage = false;
		ConstansUtil.isFirstInitBanner = true;
		ConstansUtil.mode = null;
	}

	/** Lets requests still under way answer, so none lands in the next test's cache. */
	@After
	public void finishRequests() {
		settle();
	}

	/** Logs the seed user in the way a successful login leaves the app. */
	protected void loginAs(String uid) {
		ConstansUtil.UID = uid;
		ConstansUtil.islogin = true;
		ConstansUtil.isFirstPass = false;
		ConstansUtil.vip = "0";
		new SharedPreferenceUtil(RuntimeEnvironment.getApplication()).saveLoginStatus();
	}

	/**
	 * Sets an order (orders, by rec_id) or a 公益 support (gy_orders, by id) paid on the server, as a completed
	 * payment would; the payment stand-ins never pay, so paid state comes from the tests alone.
	 */
	protected void paid(String table, String id) {
		boolean order = table.equals("orders");
		JSONObject row = row(table, order ? "rec_id" : "id", id);
		assertTrue("no " + table + " " + id, row != null);
		try {
			row.put(order ? "order_status" : "status", "1");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent == null ? new Intent() : intent);
		return controller.setup().get();
	}

	protected Intent extras(String... pairs) {
		Intent intent = new Intent();
		for (int i = 0; i < pairs.length; i += 2) {
			intent.putExtra(pairs[i], pairs[i + 1]);
		}
		return intent;
	}

	/** Runs the main looper until the condition holds; the requests answer from worker threads. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the answers of the requests started so far arrive. */
	protected void settle() {
		long end = System.currentTimeMillis() + 400;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A user pauses: the app's 2 s answer cache runs out. */
	protected void later() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	protected void waitForToast(String text) {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected Intent nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertTrue("no screen was started", intent != null);
		return intent;
	}

	/** The next started screen is of that class and carries those extras. */
	protected Intent assertOpened(Activity from, Class<? extends Activity> type, String... pairs) {
		Intent intent = nextStarted(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		for (int i = 0; i < pairs.length; i += 2) {
			assertEquals(pairs[i], pairs[i + 1], intent.getStringExtra(pairs[i]));
		}
		return intent;
	}

	/** Waits for the answer to an order or a support to open the payment screen with those extras. */
	protected Intent paymentOpened(Activity from, String... pairs) {
		waitFor("payment opened", () -> shadowOf(from).peekNextStartedActivity() != null);
		return assertOpened(from, PaymentActivity.class, pairs);
	}

	protected void type(TextView view, String text) {
		view.setText(text);
	}

	/** A finger drag on a view, from (x0, y0) to (x1, y1) in its own coordinates. */
	protected void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger tap at (x, y) in a view's own coordinates: down, then up, and the press runs out. */
	protected void touch(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	protected void pullDown(View view) {
		drag(view, 50, 20, 50, 400);
	}

	protected void pullUp(View view) {
		drag(view, 50, 400, 50, 20);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The shown view under root that carries this word and takes a tap (a button, or a text wired by android:onClick). */
	protected static View button(View root, String word) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && root.isClickable() && word.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = button(((ViewGroup) root).getChildAt(i), word);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected void tap(View root, String word) {
		View view = button(root, word);
		assertTrue("no button " + word, view != null);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void tap(Activity activity, String word) {
		tap(activity.getWindow().getDecorView(), word);
	}

	/** Every text shown under a view, for checks on what the screen shows. */
	protected List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The list inside a pull-to-refresh view, or the list itself. */
	protected ListView list(View view) {
		if (view instanceof PullToRefreshBase) {
			return (ListView) ((PullToRefreshBase<?>) view).getRefreshableView();
		}
		return (ListView) view;
	}

	protected int count(View listOrPull) {
		ListView list = list(listOrPull);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The row the adapter makes for a position, with the listeners its getView sets. */
	protected View rowView(View listOrPull, int position) {
		ListView list = list(listOrPull);
		return list.getAdapter().getView(position, null, list);
	}

	/** A tap on a row: the list's item click, or the row's own click listener. */
	protected void tapRow(View listOrPull, int position) {
		ListView list = list(listOrPull);
		View row = rowView(listOrPull, position);
		if (!list.performItemClick(row, position + list.getHeaderViewsCount(), position)) {
			row.performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The HTML last given to a WebView as page text, or null. */
	protected static String html(WebView web) {
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
		return page == null ? null : page.data;
	}

	/** Taps views of a screen whose detail has not come: no thread fails and no screen opens. */
	protected void tapBeforeDetail(Activity activity, int... ids) {
		Throwable[] failed = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failed[0] = e);
		try {
			for (int id : ids) {
				activity.findViewById(id).performClick();
			}
			settle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertTrue(String.valueOf(failed[0]), failed[0] == null);
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
	}

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	protected JSONObject row(String table, String key, String value) {
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && value.equals(row.optString(key))) {
				return row;
			}
		}
		return null;
	}

	/** Whether that user likes that item on the server. */
	protected boolean liked(String type, String id, String uid) {
		JSONArray likes = server.table("likes");
		for (int i = 0; i < likes.length(); i++) {
			JSONObject l = likes.optJSONObject(i);
			if (type.equals(l.optString("type")) && id.equals(l.optString("item_id")) && uid.equals(l.optString("uid")))
				return true;
		}
		return false;
	}
}
