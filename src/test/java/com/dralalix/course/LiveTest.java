/*
 * Tests the live screens against the test server: LiveActivity's lists of running and ended rooms,
 * one room in LiveListActivity with its videos, likes and comments, and LiveDetailActivity for a
 * course. Likes are checked both in the counter on screen and in the server's like records.
 * loginAs switches the login state before each tap whose outcome depends on it. The room test also
 * fetches a video address over HTTP, and it holds the server's lock so that a reload is still
 * under way when a like is tapped.
 */
package com.dralalix.course;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralalix.course.activity.CommentActivity;
import com.dralalix.course.activity.LiveActivity;
import com.dralalix.course.activity.LiveDetailActivity;
import com.dralalix.course.activity.LiveListActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;

public class LiveTest extends AppTestBase {

	/**
	 * One running room and one ended room fill the two lists, and both sections are visible. The
	 * ended row's second text starts with 活动有效期至:, and each row opens LiveListActivity with its
	 * room id (ended 3, running 1).
	 */
	@Test
	public void liveListShowsRunningAndEndedRooms() {
		LiveActivity activity = start(LiveActivity.class, null);
		View living = activity.findViewById(R.id.living_listview), lived = activity.findViewById(R.id.lived_listview);
		waitFor("live rooms", () -> count(living) == 1 && count(lived) == 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.living_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lived_layout).getVisibility());
		assertTrue(texts(rowView(living, 0)).contains("少儿绘画入门班"));
		assertTrue(texts(rowView(lived, 0)).contains("游泳暑期班"));
		assertTrue(texts(rowView(lived, 0)).get(1).startsWith("活动有效期至:"));
		tapRow(lived, 0);
		assertOpened(activity, LiveListActivity.class, "id", "3");
		tapRow(living, 0);
		assertOpened(activity, LiveListActivity.class, "id", "1");
	}

	@Test
	public void liveRoomLikesCommentsAndOpensDetail() throws Exception {
		LiveListActivity room = start(LiveListActivity.class, extras("id", "1"));
		View videos = room.findViewById(R.id.listview);
		waitFor("videos", () -> count(videos) == 2);
		assertEquals("少儿绘画入门班", ((TextView) room.findViewById(R.id.item_title)).getText().toString());
		assertEquals("128人响应", ((TextView) room.findViewById(R.id.item_num)).getText().toString());
		assertEquals("活动时间:09:00-11:00", ((TextView) room.findViewById(R.id.item_time)).getText().toString());
		assertTrue(texts(rowView(videos, 0)).containsAll(Arrays.asList("王小明", "1")));
		assertTrue(texts(rowView(videos, 1)).containsAll(Arrays.asList("测试用户", "0")));
		// the address a row plays answers with the placeholder clip
		String src = shadowOf((WebView) rowView(videos, 0).findViewById(R.id.item_webview)).getLastLoadedUrl();
		HttpURLConnection video = (HttpURLConnection) new URL(src).openConnection();
		assertEquals(200, video.getResponseCode());
		assertEquals("video/mp4", video.getContentType());
		// The answer must be HTTP 200 with type video/mp4, and its bytes must match the test
		// resource placeholder.mp4 exactly.
		assertArrayEquals(getClass().getResourceAsStream("/placeholder.mp4").readAllBytes(), video.getInputStream().readAllBytes());

		// logged out, a like opens the login screen
		rowView(videos, 1).findViewById(R.id.item_zanlayout).performClick();
		assertOpened(room, LoginRegistManager.class);
		loginAs("1");
		rowView(videos, 1).findViewById(R.id.item_zanlayout).performClick();
		waitFor("liked", () -> zans(videos, 1).equals("1"));
		assertTrue(liked("video", "2", "1"));
		// A second tap on the same row takes the like back: the counter goes from 1 to 0 and the
		// server holds no like for video 2 by user 1.
		rowView(videos, 1).findViewById(R.id.item_zanlayout).performClick();
		waitFor("unliked", () -> zans(videos, 1).equals("0"));
		assertFalse(liked("video", "2", "1"));
		// a like while a reload is under way (the server holds its answer) likes the row it was made on
		synchronized (server) {
			pullDown(videos);
			rowView(videos, 1).findViewById(R.id.item_zanlayout).performClick();
			// The sleep inside the lock gives the tap time to go out while the reload's answer is
			// still held. The like is only checked after the lock is released.
			Thread.sleep(100);
		}
		waitFor("liked during reload", () -> liked("video", "2", "1"));
		// a second tap on a video, or a tap on another, leaves both videos usable in the list
		WebView first = rowView(videos, 0).findViewById(R.id.item_webview), second = rowView(videos, 1).findViewById(R.id.item_webview);
		first.performClick();
		first.performClick();
		second.performClick();
		// Neither WebView may be destroyed by the repeated tap on the first video or by the tap on
		// the second.
		assertFalse(shadowOf(first).wasDestroyCalled() || shadowOf(second).wasDestroyCalled());

		rowView(videos, 0).findViewById(R.id.item_commentlayout).performClick();
		// Row 0's comment button sends video id 1 with type videos.
		assertOpened(room, CommentActivity.class, "id", "1", "type", "videos");
		room.findViewById(R.id.item_img).performClick();
		// The room's image opens the course detail for room 1; the intent is kept and started
		// below.
		Intent detail = assertOpened(room, LiveDetailActivity.class, "id", "1");
		// the video tapped last stays usable for the return from the detail
		assertFalse(shadowOf(second).wasDestroyCalled());

		// The course content is set to STYLED before the detail starts, so the content view must
		// show exactly that markup as html reads it back.
		row("goods", "id", "1").put("content", STYLED);
		LiveDetailActivity course = start(LiveDetailActivity.class, detail);
		TextView likes = (TextView) course.findViewById(R.id.item_zannum);
		// The like count shown starts at 1 once the detail has loaded, and the tap must raise it
		// to 2.
		waitFor("course details", () -> likes.getText().toString().equals("1"));
		assertEquals("少儿绘画入门班", ((TextView) course.findViewById(R.id.coursedetail_title)).getText().toString());
		assertEquals("商家名称:阳光艺术中心", ((TextView) course.findViewById(R.id.shangjia_name)).getText().toString());
		assertEquals(STYLED, html(course.findViewById(R.id.coursedetail_content)));
		course.findViewById(R.id.item_zanlayout).performClick();
		waitFor("course liked", () -> likes.getText().toString().equals("2"));
		assertTrue(liked("goods", "1", "1"));
	}

	/**
	 * Course 99 does not exist. After the 课程不存在 toast, tapBeforeDetail taps the share, like,
	 * merchant and phone views on a screen whose detail never came.
	 */
	@Test
	public void liveDetailTapsBeforeItsDetailCame() {
		loginAs("1");
		LiveDetailActivity activity = start(LiveDetailActivity.class, extras("id", "99"));
		waitForToast("课程不存在");
		tapBeforeDetail(activity, R.id.coursedetail_share, R.id.item_zanlayout, R.id.shangjia_layout, R.id.shangjia_dianhua);
	}

	/**
	 * The text of the like counter in the given row of the video list.
	 */
	private String zans(View videos, int position) {
		return ((TextView) rowView(videos, position).findViewById(R.id.item_zannum)).getText().toString();
	}
}
