/*
 * Exercises the comment screens on top of FeedTestBase: a forum item's comment list with its popup
 * composer, a reply, paging and a like, then a shop's review list and single-comment pages. Posts
 * go through a popup that closes once a post is accepted, so the send helper waits for it to close
 * before the list is checked. After paging, each post, like or resume is checked with reloaded to
 * bring the list back to its first page.
 */
package com.dralalix.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralalix.course.activity.CommentActivity;
import com.dralalix.course.activity.CommentContentActivity;
import com.dralalix.course.activity.CommentItemActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J25 comments, J26 all reviews and one comment with its replies. */
public class CommentTest extends FeedTestBase {

	/** The texts of the first reply shown under a comment row. */
	private java.util.List<String> firstReply(View row) {
		// Reply 0 is built straight from the nested list's adapter with no recycled view, so its
		// texts come from the adapter's data rather than from laid-out children.
		ListView replies = row.findViewById(R.id.item_listview);
		return texts(replies.getAdapter().getView(0, null, replies));
	}

	/** Opens the comment popup with the given view and sends a text. */
	private void send(View opener, String content) {
		opener.performClick();
		PopupWindow pop = latestPopup();
		assertTrue(pop.isShowing());
		((EditText) pop.getContentView().findViewById(R.id.gocomment_content)).setText(content);
		pop.getContentView().findViewById(R.id.gocomment).performClick();
		// A refused post leaves the popup open, as the empty-comment step shows, so this wait
		// fails when a post is not accepted.
		waitFor("sent " + content, () -> !pop.isShowing());
	}

	@Test
	public void commentsListPostReplyPageAndLike() {
		loginAs("2");
		ActivityController<CommentActivity> controller = Robolectric
				.buildActivity(CommentActivity.class, extras("id", "1", "type", "forum")).setup();
		CommentActivity a = controller.get();
		View pull = a.findViewById(R.id.listview), button = a.findViewById(R.id.comment);
		waitFor("comments", () -> count(pull) == 1);
		assertEquals("测试用户", text(rowView(pull, 0), R.id.item_name));
		assertEquals("周末一起去吗？", text(rowView(pull, 0), R.id.item_content));
		// A reply row is read as four text pieces: sender, the word 回复, recipient and the content.
		assertEquals(Arrays.asList("王小明", "回复", "测试用户", ":好的，算我一个"), firstReply(rowView(pull, 0)));

		// an empty comment is refused
		button.performClick();
		// Opening the composer hides the comment button; it comes back when the popup closes.
		assertEquals(View.GONE, button.getVisibility());
		latestPopup().getContentView().findViewById(R.id.gocomment).performClick();
		waitForToast("请输入评论内容！");
		// a touch on the popup's background closes it
		drag(latestPopup().getContentView(), 10, 10, 10, 10);
		assertFalse(latestPopup().isShowing());
		// so does the back key, and the button comes back
		tap(a, "评论");
		View popup = latestPopup().getContentView().getRootView();
		// Back key down and then up are sent to the popup's root view, which must close it.
		popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(latestPopup().isShowing());
		assertEquals(View.VISIBLE, button.getVisibility());

		// a reply to comment 3 reaches its author (user 1) as a message
		send(rowView(pull, 0).findViewById(R.id.item_commentlayout), "算我一个");
		// The count on row 0 goes from its one existing reply to 2.
		waitFor("reply shown", () -> "2".equals(text(rowView(pull, 0), R.id.item_commentnum)));
		assertEquals(View.VISIBLE, button.getVisibility());
		JSONObject reply = row("comments", "content", "算我一个");
		// pid is the comment being answered (3) and to_uid its author; the matching message
		// carries mes_id 3 from user 2 to user 1.
		assertEquals("3", reply.optString("pid"));
		assertEquals("1", reply.optString("to_uid"));
		JSONObject message = row("messages", "content", "算我一个");
		assertEquals("1", message.optString("uid"));
		assertEquals("2", message.optString("from_uid"));
		assertEquals("3", message.optString("mes_id"));

		// Five new comments, each shown on top, make six in all; page 1 holds five, so nextPage
		// must bring the original at position 5.
		for (int i = 1; i <= 5; i++) {
			String content = "第" + i + "条";
			send(button, content);
			waitFor("comment shown", () -> content.equals(text(rowView(pull, 0), R.id.item_content)));
		}
		nextPage(pull, 6);
		assertEquals("周末一起去吗？", text(rowView(pull, 5), R.id.item_content));
		// a comment posted after paging: the reload shows page 1 once
		send(button, "第6条");
		reloaded("reload after post", pull, 5);
		assertEquals("第6条", text(rowView(pull, 0), R.id.item_content));

		// a like on page 2 likes that comment; the reload shows page 1 once
		nextPage(pull, 7);
		// Position 6 is the original comment 3 again, so the like is stored for comment 3 by user
		// 2.
		rowView(pull, 6).findViewById(R.id.item_zanlayout).performClick();
		reloaded("reload after like", pull, 5);
		assertTrue(liked("comment", "3", "2"));
		// coming back to the screen shows page 1 once
		nextPage(pull, 7);
		controller.pause().resume();
		reloaded("reload on resume", pull, 5);
	}

	@Test
	public void allReviewsPageAndOneCommentShowsItsReplies() throws Exception {
		// Four 3-star reviews of shop 2 join its two seed reviews, six in all, so page 1 holds
		// five and page 2 the sixth.
		for (int i = 10; i <= 13; i++)
			server.table("comments").put(new JSONObject().put("id", "" + i).put("act", "shoppj").put("parent_id", "2")
					.put("pid", "0").put("user_id", "1").put("to_uid", "0").put("content", "好评" + i).put("mark", "3")
					.put("is_hide", "0").put("rec_id", "").put("time", "" + (1700000900 + i)));
		ActivityController<CommentContentActivity> controller = Robolectric
				.buildActivity(CommentContentActivity.class, extras("id", "2")).setup();
		View pull = controller.get().findViewById(R.id.listview);
		waitFor("reviews", () -> count(pull) == 5);
		// 好评13 heads page 1 and the seed 匿名用户 review closes it; the other seed review, rated 5, is
		// the one row on page 2.
		assertEquals(Arrays.asList("测试用户", "好评13"), texts(rowView(pull, 0)));
		assertEquals(3f, ((RatingBar) rowView(pull, 0).findViewById(R.id.item_ratingbar)).getRating(), 0f);
		assertEquals(Arrays.asList("匿名用户", "环境不错，停车方便"), texts(rowView(pull, 4)));
		nextPage(pull, 6);
		assertEquals(Arrays.asList("王小明", "钢琴老师很专业"), texts(rowView(pull, 5)));
		assertEquals(5f, ((RatingBar) rowView(pull, 5).findViewById(R.id.item_ratingbar)).getRating(), 0f);
		// coming back to the screen reloads page 1 once
		controller.pause().resume();
		reloaded("reload on resume", pull, 5);

		loginAs("1");
		CommentItemActivity one = start(CommentItemActivity.class, extras("id", "3", "type", "forum"));
		TextView name = one.findViewById(R.id.item_name);
		waitFor("comment", () -> "测试用户".equals(name.getText().toString()));
		assertEquals("周末一起去吗？", text(one.getWindow().getDecorView(), R.id.item_content));
		// The name color is compared with the resolved value of the black resource.
		assertEquals(one.getResources().getColor(R.color.black), name.getCurrentTextColor());
		ListView replies = one.findViewById(R.id.item_listview);
		assertEquals(1, replies.getAdapter().getCount());
		assertEquals(Arrays.asList("王小明", "回复", "测试用户", ":好的，算我一个"),
				texts(replies.getAdapter().getView(0, null, replies)));
		// Viewing comment 3 as user 1 sets is_read of message 1 to 1.
		assertEquals("1", row("messages", "id", "1").optString("is_read"));

		// a supporter's 公益 comment: the name in red, no replies
		paid("gy_orders", "1");
		CommentItemActivity gy = start(CommentItemActivity.class, extras("id", "5", "type", "gy"));
		TextView gyName = gy.findViewById(R.id.item_name);
		waitFor("gy comment", () -> "王小明".equals(gyName.getText().toString()));
		assertEquals(gy.getResources().getColor(R.color.theme_red), gyName.getCurrentTextColor());
		assertEquals(View.GONE, gy.findViewById(R.id.item_layout).getVisibility());
	}
}
