/*
 * Tests the 公益 tab list in MainActivity and the 公益 detail screen: likes, comments, paging and
 * support. support drives the support popup the same way from either screen. It first shows that
 * an empty amount is refused, then submits an amount and returns the payment intent so callers can
 * check the new order. Paging, reloading and likes use FeedTestBase helpers.
 */
package com.dralalix.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralalix.course.activity.CommentActivity;
import com.dralalix.course.activity.PublicDetailActivity;
import com.dralalix.course.fragment.PublicFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** J19 公益 tab, J20 公益 detail. */
public class PublicTest extends FeedTestBase {

	/** Opens the support popup with the given view, checks the empty amount, then supports with an amount. */
	private Intent support(Activity screen, View button, String amount) {
		// The helper presses commit once with no amount to see the 请输入支付金额 toast, and again with
		// the given amount.
		button.performClick();
		PopupWindow pop = latestPopup();
		assertTrue(pop.isShowing());
		View commit = pop.getContentView().findViewById(R.id.commit);
		commit.performClick();
		waitForToast("请输入支付金额");
		((EditText) pop.getContentView().findViewById(R.id.message)).setText(amount);
		commit.performClick();
		// The amount is passed to payment exactly as typed, with type "1".
		Intent pay = paymentOpened(screen, "allprice", amount, "type", "1");
		assertFalse(pop.isShowing());
		return pay;
	}

	@Test
	public void publicTabPagesLikesCommentsAndSupports() {
		// The controller is kept so the test can pause and resume MainActivity later.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		View pull = tab(main, R.id.frag_public, PublicFragment.class).findViewById(R.id.listview);
		waitFor("first page", () -> count(pull) == 5);
		assertEquals("山区儿童图书角", text(rowView(pull, 0), R.id.item_name));

		// logged out, a like opens the login screen and changes nothing
		rowView(pull, 0).findViewById(R.id.item_zanlayout).performClick();
		// The likes table still has its 5 rows after the logged-out tap.
		assertOpened(main, LoginRegistManager.class);
		settle();
		assertEquals(5, server.table("likes").length());

		loginAs("1");
		// nextPage is expected to grow the list from 5 to 8 rows.
		nextPage(pull, 8);
		// coming back to the tab shows page 1 once
		controller.pause().resume();
		// Pausing and resuming reloads page 1 only, so the list goes back to 5 rows.
		reloaded("reload on resume", pull, 5);
		nextPage(pull, 8);
		assertEquals("清洁水源", text(rowView(pull, 6), R.id.item_name));
		// a like on page 2 likes that project; the reload shows page 1 once
		rowView(pull, 6).findViewById(R.id.item_zanlayout).performClick();
		// The like on page 2 is saved for project 7 even though the list reloads to page 1.
		reloaded("reload after like", pull, 5);
		assertTrue(liked("gy", "7", "1"));

		// the like toggles
		rowView(pull, 0).findViewById(R.id.item_zanlayout).performClick();
		// Each tap toggles the like: the count goes 1, 2, 1.
		waitFor("liked", () -> "2".equals(text(rowView(pull, 0), R.id.item_zannum)));
		assertTrue(liked("gy", "1", "1"));
		rowView(pull, 0).findViewById(R.id.item_zanlayout).performClick();
		waitFor("unliked", () -> "1".equals(text(rowView(pull, 0), R.id.item_zannum)));
		assertFalse(liked("gy", "1", "1"));

		rowView(pull, 1).findViewById(R.id.item_commentlayout).performClick();
		assertOpened(main, CommentActivity.class, "id", "2", "type", "gy");
		tapRow(pull, 3);
		assertOpened(main, PublicDetailActivity.class, "id", "4");

		// the empty amount made no order: the new one is 4
		Intent pay = support(main, rowView(pull, 1).findViewById(R.id.item_support), "25");
		// The refused empty amount made no order, so the new one is id 4.
		assertEquals("4", pay.getStringExtra("rec_id"));
		JSONObject order = row("gy_orders", "id", "4");
		assertEquals("1", order.optString("uid"));
		assertEquals("2", order.optString("gy_id"));
		assertEquals("25", order.optString("price"));
	}

	@Test
	public void publicDetailShowsSupportersLikesCommentsAndSupport() throws Exception {
		loginAs("1");
		// Two orders are marked paid, so their supporter shows an amount.
		paid("gy_orders", "1");
		paid("gy_orders", "2");
		String html = "<p>善款 100% 用于#1 图书角</p>";
		// '%' and '#' would need escaping in a data URL; the assertions check that the HTML
		// arrives unchanged and as text/html.
		row("gy", "id", "1").put("content", html);
		PublicDetailActivity a = start(PublicDetailActivity.class, extras("id", "1"));
		View page = a.getWindow().getDecorView();
		waitFor("detail", () -> "山区儿童图书角".equals(text(page, R.id.publicdetail_title)));
		assertEquals("为山区小学建一个图书角", text(page, R.id.publicdetail_brief));
		// the content goes to the page as written, '%' and '#' too
		ShadowWebView.LoadDataWithBaseURL content = shadowOf((WebView) a.findViewById(R.id.publicdetail_content))
				.getLastLoadDataWithBaseURL();
		assertEquals(html, content.data);
		assertEquals("text/html", content.mimeType);
		assertEquals("1", text(page, R.id.publicdetail_zannum));
		assertEquals("2", text(page, R.id.publicdetail_commentnum));
		// The comment header shows the count as "( 2 )".
		assertEquals("用户评论( 2 )", text(page, R.id.publicdetail_commentTvnum));
		// newest first: user 1 has paid nothing (black), user 2 paid 50 + 20 (red)
		TextView name1 = a.findViewById(R.id.example_comment_name1), name2 = a.findViewById(R.id.example_comment_name2);
		assertEquals("测试用户", name1.getText().toString());
		assertEquals(a.getResources().getColor(R.color.black), name1.getCurrentTextColor());
		assertEquals("加油！", text(page, R.id.example_comment_content1));
		assertEquals("王小明  支持金额70元", name2.getText().toString());
		assertEquals(a.getResources().getColor(R.color.theme_red), name2.getCurrentTextColor());
		assertEquals("希望孩子们早日用上新书", text(page, R.id.example_comment_content2));

		a.findViewById(R.id.publicdetail_zanlayout).performClick();
		// The like toggles from 1 to 2 and back to 1.
		waitFor("liked", () -> "2".equals(text(page, R.id.publicdetail_zannum)));
		assertTrue(liked("gy", "1", "1"));
		a.findViewById(R.id.publicdetail_zanlayout).performClick();
		waitFor("unliked", () -> "1".equals(text(page, R.id.publicdetail_zannum)));
		assertFalse(liked("gy", "1", "1"));

		a.findViewById(R.id.publicdetail_commentlayout).performClick();
		assertOpened(a, CommentActivity.class, "id", "1", "type", "gy");

		// A decimal amount such as 8.5 is stored as typed, as the new order id 4.
		Intent pay = support(a, a.findViewById(R.id.publicdetail_support), "8.5");
		assertEquals("4", pay.getStringExtra("rec_id"));
		JSONObject order = row("gy_orders", "id", "4");
		assertEquals("1", order.optString("uid"));
		assertEquals("1", order.optString("gy_id"));
		assertEquals("8.5", order.optString("price"));
	}
}
