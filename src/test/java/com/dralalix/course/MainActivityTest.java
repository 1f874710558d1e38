/*
 * A single test walks MainActivity from start to exit. With location permission granted and a last
 * GPS fix set, start fills ConstansUtil's static coordinates. The four tab fragments show one at a
 * time, the 我的 tab goes through LoginRegistManager for a result, and back asks before closing.
 * Helpers build the fix, pick the tab fragments out of the fragment manager, and check that
 * exactly one tab is selected and shown.
 */
package com.dralalix.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dralalix.course.fragment.MainFragment;
import com.dralalix.course.fragment.MyFragment;
import com.dralalix.course.fragment.PublicFragment;
import com.dralalix.course.util.ConstansUtil;
import com.galnelix.base.ZwyFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AppTestBase {

	/** J1: start with a location fix, the four tabs, 我的 through the login screen, back asks first. */
	@Test
	public void startTabsLoginAndExit() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(39.9, 116.4));
		// Zeroed first, so the 39.9 and 116.4 checked after start can only come from this fix and
		// not from an earlier test.
		ConstansUtil.LATITUDE = 0;
		ConstansUtil.LONTITUDE = 0;

		MainActivity activity = start(MainActivity.class, null);
		assertEquals(39.9, ConstansUtil.LATITUDE, 1e-6);
		assertEquals(116.4, ConstansUtil.LONTITUDE, 1e-6);

		List<Fragment> frags = tabs(activity);
		assertEquals(4, frags.size());
		assertTrue(frags.get(0) instanceof MainFragment);
		assertShown(activity, 0);
		// The home list holding any text at all counts as the first fragment having loaded.
		waitFor("home page filled", () -> texts(activity.findViewById(R.id.listview)).size() > 0);

		activity.findViewById(R.id.frag_public).performClick();
		settle();
		assertShown(activity, 1);
		assertTrue(frags.get(1) instanceof PublicFragment);

		// 我的 while logged out: the login screen, for a result; the tab stays
		activity.findViewById(R.id.frag_my).performClick();
		// The login screen is started for a result with request code LOGIN_STATUS, not as a plain
		// start.
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginRegistManager.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(ConstansUtil.LOGIN_STATUS, login.requestCode);
		// a screen started in a new task sends no result back
		assertEquals(0, login.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		settle();
		assertShown(activity, 1);
		// the login screen went back without logging in
		shadowOf(activity).receiveResult(login.intent, ConstansUtil.LOGIN_STATUS, null);
		settle();
		assertShown(activity, 1);
		// logged in there: 我的 shows
		activity.findViewById(R.id.frag_my).performClick();
		login = shadowOf(activity).getNextStartedActivityForResult();
		// Both results carry null data, so the switch to 我的 this time follows only the login
		// stored by loginAs.
		loginAs("1");
		shadowOf(activity).receiveResult(login.intent, ConstansUtil.LOGIN_STATUS, null);
		settle();
		// Index 3 is the 我的 tab; the earlier refusals left the 公益 tab, index 1, shown.
		assertShown(activity, 3);
		assertTrue(frags.get(3) instanceof MyFragment);

		// back asks first; 取消 keeps the app, 确定 closes it
		back(activity);
		Dialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您确定要退出应用?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertFalse(activity.isFinishing());
		dialog.findViewById(R.id.cancle).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		back(activity);
		latestDialog().findViewById(R.id.commit).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * One back press made of a down event followed by an up event.
	 */
	private static void back(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The tab fragments (Glide adds one of its own). */
	private static List<Fragment> tabs(MainActivity activity) {
		List<Fragment> out = new ArrayList<Fragment>();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Only ZwyFragment instances count, so the list holds the four tabs in the manager's
			// order, which assertShown pairs with the tab ids by index.
			if (f instanceof ZwyFragment) {
				out.add(f);
			}
		}
		return out;
	}

	private static Location fix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Only the tab at index is selected and only its fragment is shown. */
	private void assertShown(MainActivity activity, int index) {
		// The tab ids in the same order as the fragments from tabs, so index i matches a tab to
		// its fragment.
		int[] tabs = { R.id.frag_main, R.id.frag_public, R.id.frag_forum, R.id.frag_my };
		List<Fragment> frags = tabs(activity);
		for (int i = 0; i < tabs.length; i++) {
			assertEquals("tab " + i, i == index, activity.findViewById(tabs[i]).isSelected());
			// For index 1, tab 1 must be the only one selected, and fragment 1 the only one not
			// hidden.
			assertEquals("fragment " + i, i != index, frags.get(i).isHidden());
		}
	}
}
