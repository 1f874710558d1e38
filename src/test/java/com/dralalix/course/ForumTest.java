/*
 * Robolectric tests drive the forum screens against a test server whose tables the tests read and
 * change: the 论坛 tab of MainActivity, posting through ReleaseActivity, one post in
 * ForumdetailActivity, the picture viewer and the share popup. Each test starts its screens,
 * reaches rows through the list helpers, and checks both the views and the server's posts, likes
 * and shares. Paging goes through FeedTestBase: nextPage grows the list from five rows to eight,
 * and reloaded expects page 1's five rows and checks the count again after settling. loginAs comes
 * before each tap whose result depends on being logged in.
 */
package com.dralalix.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.dralalix.course.activity.CommentActivity;
import com.dralalix.course.activity.ForumdetailActivity;
import com.dralalix.course.activity.ReleaseActivity;
import com.dralalix.course.fragment.ForumFragment;
import com.galnelix.pic.PicNewActivity;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J21 论坛 tab, J22 new post, J23 forum post, J24 picture viewer, J27 share popup. */
public class ForumTest extends FeedTestBase {

	/**
	 * Starts a post screen and returns it only once its title view shows the given title, so
	 * callers see the loaded post and not the empty layout.
	 */
	private ForumdetailActivity post(String id, String title) {
		ForumdetailActivity a = start(ForumdetailActivity.class, extras("id", id, "title", title));
		waitFor("post " + id, () -> title.equals(text(a.getWindow().getDecorView(), R.id.forumdetail_title)));
		return a;
	}

	/**
	 * The first page has five rows, post 8's two pictures sit in two columns, and the post button
	 * needs a login. Once logged in, the list pages to eight rows, and a like or a search then
	 * replaces those eight rows.
	 */
	@Test
	public void forumTabPagesSearchesLikesAndOpensScreens() {
		MainActivity main = start(MainActivity.class, null);
		View frag = tab(main, R.id.frag_forum, ForumFragment.class);
		View pull = frag.findViewById(R.id.listview);
		waitFor("first page", () -> count(pull) == 5);
		assertEquals("画展观后感", text(rowView(pull, 0), R.id.item_title));
		assertEquals("朝阳大悦城", text(rowView(pull, 2), R.id.item_addr));

		// logged out, the post button opens the login screen
		frag.findViewById(R.id.forumfrag_release).performClick();
		assertOpened(main, LoginRegistManager.class);

		// a picture of post 8 (two pictures, two columns) opens the viewer at it
		GridView grid = list(pull).getChildAt(0).findViewById(R.id.forumfrag_item_gridview);
		assertEquals(2, grid.getNumColumns());
		grid.getAdapter().getView(1, null, grid).performClick();
		// piclist holds the post's paths in order and position is the tapped cell, so index 1 is
		// the second picture, 8_2.jpg.
		Intent pic = assertOpened(main, PicNewActivity.class);
		assertEquals(Arrays.asList("/data/forum/8_1.jpg", "/data/forum/8_2.jpg"), pic.getStringArrayListExtra("piclist"));
		assertEquals(1, pic.getIntExtra("position", -1));
		assertEquals(server.baseUrl(), pic.getStringExtra("mainurl"));

		// The login comes after the logged-out checks, so every tap below acts as user 1.
		loginAs("1");
		// Page 2 adds three rows to the first five (5 + 3 = 8); row 6 is the second row of page 2.
		nextPage(pull, 8);
		assertEquals("分享一本好书", text(rowView(pull, 6), R.id.item_title));
		// a like on page 2 likes that post; the reload shows page 1 once
		rowView(pull, 6).findViewById(R.id.item_zanlayout).performClick();
		reloaded("reload after like", pull, 5);
		// Row 6 is post 2 (分享一本好书, the same title opened as post 2 further down), liked by user 1.
		assertTrue(liked("forum", "2", "1"));

		// a search after paging replaces the rows
		nextPage(pull, 8);
		((EditText) frag.findViewById(R.id.forumfrag_search)).setText("游泳");
		waitFor("search", () -> count(pull) == 1);
		assertEquals("孩子学游泳的心得", text(rowView(pull, 0), R.id.item_title));

		rowView(pull, 0).findViewById(R.id.item_commentlayout).performClick();
		// The comment button sends the post's id 4 with type forum.
		assertOpened(main, CommentActivity.class, "id", "4", "type", "forum");
		tapRow(pull, 0);
		assertOpened(main, ForumdetailActivity.class, "id", "4", "title", "孩子学游泳的心得");
		frag.findViewById(R.id.forumfrag_release).performClick();
		// Logged in now, the same post button opens ReleaseActivity and not the login screen.
		assertOpened(main, ReleaseActivity.class);
	}

	/**
	 * The release screen rejects an empty title, then an empty content, each with its own toast,
	 * and closes only once both are filled. The saved post is id 9 by user 1. When MainActivity
	 * resumes, the forum list reloads to page 1 with the new post at the top.
	 */
	@Test
	public void newPostIsCheckedAndShowsFirstWhenTheForumComesBack() {
		loginAs("1");
		// Built through a controller instead of start so the test can pause and later resume
		// MainActivity around the release screen.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View pull = tab(main, R.id.frag_forum, ForumFragment.class).findViewById(R.id.listview);
		waitFor("first page", () -> count(pull) == 5);
		nextPage(pull, 8);

		main.findViewById(R.id.forumfrag_release).performClick();
		controller.pause();
		// ReleaseActivity is started from what nextStarted returns for main, after the post button
		// was tapped.
		ReleaseActivity release = start(ReleaseActivity.class, nextStarted(main));
		View page = release.getWindow().getDecorView(), publish = button(page, "发布");
		publish.performClick();
		waitForToast("请输入标题!");
		((EditText) page.findViewById(R.id.release_title)).setText("周日去科技馆");
		publish.performClick();
		waitForToast("请输入内容!");
		((EditText) page.findViewById(R.id.release_content)).setText("有一起的吗？");
		publish.performClick();
		// The screen finishing is the sign that the publish passed both checks.
		waitFor("published", release::isFinishing);
		JSONObject post = row("posts", "id", "9");
		assertEquals("1", post.optString("user_id"));
		assertEquals("周日去科技馆", post.optString("title"));
		assertEquals("有一起的吗？", post.optString("content"));

		controller.resume();
		// On resume the list goes from eight rows back to page 1's five and stays at five after
		// settling.
		reloaded("reload on resume", pull, 5);
		assertEquals("周日去科技馆", text(rowView(pull, 0), R.id.item_title));
		assertEquals("测试用户", text(rowView(pull, 0), R.id.item_name));
	}

	@Test
	public void forumPostShowsGridLikesSharesAndComments() {
		loginAs("1");
		ForumdetailActivity a = post("4", "孩子学游泳的心得");
		View page = a.getWindow().getDecorView();
		assertEquals("孩子学游泳的心得", text(page, R.id.public_title));
		assertEquals("测试用户", text(page, R.id.forumdetail_name));
		assertEquals("坚持最重要，每周三次效果明显。", text(page, R.id.forumdetail_content));
		assertEquals("0", text(page, R.id.item_zannum));
		GridView grid = a.findViewById(R.id.forumdetail_gridview);
		// Three pictures give three columns here, while two (post 8 in the tab) and four (post 5
		// below) give two.
		assertEquals(3, grid.getNumColumns());
		assertEquals(3, grid.getAdapter().getCount());

		a.findViewById(R.id.item_zanlayout).performClick();
		// The like raises the count shown from 0 to 1, and the server then holds the like for post
		// 4 by user 1.
		waitFor("liked", () -> "1".equals(text(page, R.id.item_zannum)));
		assertTrue(liked("forum", "4", "1"));

		a.findViewById(R.id.item_commentlayout).performClick();
		assertOpened(a, CommentActivity.class, "id", "4", "type", "forum");

		// The share button opens a popup, and its cancel button closes it.
		a.findViewById(R.id.public_commit).performClick();
		PopupWindow pop = latestPopup();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.share_cancle).performClick();
		assertFalse(pop.isShowing());

		// four pictures make two columns; none hides the grid
		assertEquals(2, ((GridView) post("5", "暑期夏令营").findViewById(R.id.forumdetail_gridview)).getNumColumns());
		assertEquals(View.GONE, post("2", "分享一本好书").findViewById(R.id.forumdetail_gridview).getVisibility());
	}

	/**
	 * Tapping the grid cell at index 2 opens the viewer at item 2, shown one-based as 3/4 of four
	 * pictures.
	 */
	@Test
	public void pictureViewerOpensAtTheTappedPictureAndPages() {
		ForumdetailActivity a = post("5", "暑期夏令营");
		GridView grid = a.findViewById(R.id.forumdetail_gridview);
		grid.getAdapter().getView(2, null, grid).performClick();
		PicNewActivity viewer = start(PicNewActivity.class, nextStarted(a));
		View page = viewer.getWindow().getDecorView();
		ViewPager pager = viewer.findViewById(R.id.pic_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
		assertEquals("3/4", text(page, R.id.pic_index));
		// a swipe to the left shows the next picture, one to the right the one before
		drag(pager, 300, 100, 20, 100);
		assertEquals("4/4", text(page, R.id.pic_index));
		drag(pager, 20, 100, 300, 100);
		drag(pager, 20, 100, 300, 100);
		assertEquals("2/4", text(page, R.id.pic_index));
	}

	@Test
	public void sharePopupReportsEachPlatformOnlyWhileNotShared() {
		// a post that did not load has nothing to share
		ForumdetailActivity gone = start(ForumdetailActivity.class, extras("id", "99", "title", "旧帖"));
		waitForToast("帖子不存在");
		gone.findViewById(R.id.public_commit).performClick();
		// A null latestPopup means the share button made no popup at all for the missing post.
		assertEquals(null, latestPopup());

		loginAs("1");
		ForumdetailActivity a = post("4", "孩子学游泳的心得");
		// For each platform in turn, the toast log is cleared, the popup opened and the platform
		// tapped. Each round must show its own 分享成功 and end with the popup closed.
		for (int platform : new int[] { R.id.share_weixin, R.id.share_weixincomment, R.id.share_qq, R.id.share_qzone,
				R.id.share_sina }) {
			ShadowToast.reset();
			a.findViewById(R.id.public_commit).performClick();
			PopupWindow pop = latestPopup();
			assertTrue(pop.isShowing());
			pop.getContentView().findViewById(platform).performClick();
			waitForToast("分享成功");
			assertFalse(pop.isShowing());
		}
		// the popup wrote the screen picture it shares, making the cache folder on a fresh install
		File shot = new File(Environment.getExternalStorageDirectory(), "Android/data/com.dralalix.course/cache/ScreenPot.jpg");
		waitFor("share picture", shot::exists);
		assertEquals(2, server.table("shares").length());// the seed's one and this one
		// The new share row is user 1's, with act forum and the post id 4.
		JSONObject share = row("shares", "uid", "1");
		assertEquals("forum", share.optString("act"));
		assertEquals("4", share.optString("id"));

		// opened again, the post is already shared: a completed share is not reported
		ForumdetailActivity again = post("4", "孩子学游泳的心得");
		ShadowToast.reset();
		again.findViewById(R.id.public_commit).performClick();
		PopupWindow pop = latestPopup();
		pop.getContentView().findViewById(R.id.share_qq).performClick();
		waitFor("share done", () -> !pop.isShowing());
		// settle lets any late answer arrive, so a count of zero means no toast came at all, not
		// just none yet.
		settle();
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
