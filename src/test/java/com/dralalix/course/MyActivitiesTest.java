/*
 * Tests the 我的活动 screen and the order screens it links to, checking both the views and the test
 * server's orders, forum, comments and reds tables. MyActiveActivity has three tabs (unpaid, paid,
 * forum) that share one swipe list. The tests check each tab's rows, the screens those rows open,
 * and deleting a row through a swipe, a menu button and a confirm dialog. Other tests cover the
 * order and review detail screens, styled content, an evaluation that marks an order reviewed, and
 * the red packet list. Two helpers either tap a swipe row's own view or drag the row and tap the
 * first view of its second child.
 */
package com.dralalix.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dralalix.course.activity.CourseDetailActivity;
import com.dralalix.course.activity.EvaluateActivity;
import com.dralalix.course.activity.ForumdetailActivity;
import com.dralalix.course.activity.MyActiveActivity;
import com.dralalix.course.activity.MyHongBaoActivity;
import com.dralalix.course.activity.OrderCommentDetailActivity;
import com.dralalix.course.activity.OrderDetailActivity;
import com.dralalix.course.activity.PaymentActivity;
import com.dralalix.course.activity.WebViewActivity;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class MyActivitiesTest extends AppTestBase {

	@Test
	public void tabsOpenTheRightScreensAndDelete() {
		loginAs("1");
		// paid marks rec_id 2 before the screen starts; that order then shows in the paid tab with
		// 去评价.
		paid("orders", "2");
		MyActiveActivity activity = start(MyActiveActivity.class, null);
		ListView list = (ListView) activity.findViewById(R.id.myactive_listview);
		View unpaid = activity.findViewById(R.id.myactive_daifu), paid = activity.findViewById(R.id.myactive_yifu),
				forum = activity.findViewById(R.id.myactive_luntan);
		// The unpaid tab and its indicator are selected when the screen opens.
		assertTrue(unpaid.isSelected() && activity.findViewById(R.id.myactive_view_daifu).isSelected());
		waitFor("unpaid orders", () -> list.getChildCount() == 2);
		// The expired order (￥450, 已过期) comes first and the one waiting for payment (￥680) second.
		assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("游泳暑期班", "￥450", "已过期")));
		assertTrue(texts(list.getChildAt(1)).containsAll(Arrays.asList("钢琴启蒙课", "￥680", "等待付款")));
		// The expired row opens CourseDetailActivity for course 3. The waiting row opens
		// OrderDetailActivity and also passes its price as totalprice 680.
		tap(list, 0);
		assertOpened(activity, CourseDetailActivity.class, "id", "3");
		tap(list, 1);
		Intent detail = assertOpened(activity, OrderDetailActivity.class, "id", "2", "rec_id", "1");
		assertEquals("680", detail.getStringExtra("totalprice"));

		paid.performClick();
		assertTrue(paid.isSelected() && !unpaid.isSelected());
		waitFor("paid orders", () -> texts(list).contains("少儿绘画入门班"));
		TextView review = (TextView) list.getChildAt(0).findViewById(R.id.myactive_item_gostatus);
		assertEquals("去评价", review.getText().toString());
		// A selected 去评价 marks an order not yet reviewed. After an evaluation, the same view is no
		// longer selected.
		assertTrue(review.isSelected());
		tap(list, 0);
		assertOpened(activity, OrderCommentDetailActivity.class, "id", "1", "rec_id", "2");

		forum.performClick();
		assertTrue(forum.isSelected() && activity.findViewById(R.id.myactive_view_luntan).isSelected());
		waitFor("forum activities", () -> list.getChildCount() == 2 && texts(list).contains("亲子烘焙课"));
		assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("亲子烘焙课", "已出行")));
		tap(list, 0);
		assertOpened(activity, ForumdetailActivity.class, "id", "6", "title", "亲子烘焙课");

		// delete the forum activity: swipe, cancel once, then confirm
		later();
		swipeDelete(list, 0);
		latestDialog().findViewById(R.id.cancle).performClick();
		// Cancel leaves both forum rows in place.
		assertEquals(2, list.getChildCount());
		swipeDelete(list, 0);
		assertEquals("您确定要删除吗？", ((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
		latestDialog().findViewById(R.id.commit).performClick();
		// Confirming removes the row, leaving 周末亲子徒步活动, and the server gains a forum_hidden row
		// for id 6.
		waitFor("forum row gone", () -> list.getChildCount() == 1);
		assertEquals("周末亲子徒步活动", texts(list.getChildAt(0)).get(0));
		assertTrue(row("forum_hidden", "id", "6") != null);

		// delete the ended unpaid order
		unpaid.performClick();
		waitFor("unpaid orders", () -> texts(list).contains("游泳暑期班"));
		later();
		swipeDelete(list, 0);
		latestDialog().findViewById(R.id.commit).performClick();
		waitFor("order row gone", () -> list.getChildCount() == 1);
		// The expired unpaid order, rec_id 4, is gone from the server's orders table.
		assertNull(row("orders", "rec_id", "4"));
	}

	/** A row tapped while another tab loads opens its own screen; then that tab shows. */
	@Test
	public void rowTappedWhileAnotherTabLoads() {
		loginAs("1");
		paid("orders", "2");
		MyActiveActivity activity = start(MyActiveActivity.class, null);
		ListView list = (ListView) activity.findViewById(R.id.myactive_listview);
		waitFor("unpaid orders", () -> list.getChildCount() == 2);
		View row = list.getChildAt(1);
		synchronized (server) {// held, the server answers nothing: the forum list is still on its way at the tap
			activity.findViewById(R.id.myactive_luntan).performClick();
			// The touch goes to the middle of row 1, read before the tab switch, so it lands on
			// the waiting unpaid order while the forum list is still pending.
			touch(list, 50, row.getTop() + row.getHeight() / 2f);
		}
		// The touched row still opens its own order detail. Once the lock is released, the forum
		// rows fill the list.
		assertOpened(activity, OrderDetailActivity.class, "id", "2", "rec_id", "1");
		waitFor("forum activities", () -> texts(list).contains("亲子烘焙课"));
	}

	@Test
	public void orderDetailPaysAndReviewDetailOpensEvaluate() {
		OrderDetailActivity order = start(OrderDetailActivity.class, extras("id", "2", "rec_id", "1", "totalprice", "680"));
		TextView title = (TextView) order.findViewById(R.id.coursedetail_title);
		waitFor("order detail", () -> title.getText().toString().equals("钢琴启蒙课"));
		// logged out, pay opens the login screen
		order.findViewById(R.id.orderdetail_pay).performClick();
		assertOpened(order, LoginRegistManager.class);
		loginAs("1");
		order.findViewById(R.id.orderdetail_pay).performClick();
		// Pay passes the total 680, the order's rec_id and type 0 to PaymentActivity.
		assertOpened(order, PaymentActivity.class, "allprice", "680", "rec_id", "1", "type", "0");

		OrderCommentDetailActivity paid = start(OrderCommentDetailActivity.class, extras("id", "1", "rec_id", "2"));
		TextView name = (TextView) paid.findViewById(R.id.coursedetail_title);
		waitFor("review detail", () -> name.getText().toString().equals("少儿绘画入门班"));
		paid.findViewById(R.id.ordercommentdetail_comment).performClick();
		// EvaluateActivity gets the course id, the course's picture path and the order's rec_id.
		assertOpened(paid, EvaluateActivity.class, "id", "1", "pic", "/data/goods/1_1.jpg", "rec_id", "2");
	}

	@Test
	public void orderDetailsTapsBeforeTheirDetailCame() {
		loginAs("1");
		OrderDetailActivity order = start(OrderDetailActivity.class, extras("id", "99", "rec_id", "1", "totalprice", "680"));
		waitForToast("课程不存在");
		tapBeforeDetail(order, R.id.orderdetail_share, R.id.item_zanlayout, R.id.shangjia_layout, R.id.shangjia_dianhua);
		OrderCommentDetailActivity paid = start(OrderCommentDetailActivity.class, extras("id", "99", "rec_id", "2"));
		// No toast is awaited for the review detail; settle lets its failed load finish before the
		// taps.
		settle();
		tapBeforeDetail(paid, R.id.orderdetail_share, R.id.ordercommentdetail_comment, R.id.item_zanlayout,
				R.id.shangjia_layout, R.id.shangjia_dianhua);
	}

	@Test
	public void orderDetailsAndRulesShowStyledText() throws Exception {
		row("goods", "id", "2").put("content", STYLED);
		row("articles", "id", "7").put("post_content", STYLED);
		OrderDetailActivity order = start(OrderDetailActivity.class, extras("id", "2", "rec_id", "1", "totalprice", "680"));
		waitFor("order detail", () -> STYLED.equals(html(order.findViewById(R.id.coursedetail_content))));
		OrderCommentDetailActivity paid = start(OrderCommentDetailActivity.class, extras("id", "2", "rec_id", "1"));
		waitFor("review detail", () -> STYLED.equals(html(paid.findViewById(R.id.coursedetail_content))));
		// The rules screen for TYPE red and CODE 7 shows article 7, which was given STYLED content
		// above.
		WebViewActivity rules = start(WebViewActivity.class, new Intent().putExtra("TYPE", "red").putExtra("CODE", 7));
		waitFor("rules", () -> STYLED.equals(html(rules.findViewById(R.id.webview))));
	}

	@Test
	public void evaluateMarksTheOrderReviewed() throws Exception {
		loginAs("1");
		paid("orders", "2");
		EvaluateActivity activity = start(EvaluateActivity.class, extras("id", "1", "pic", "/data/goods/1_1.jpg", "rec_id", "2"));
		activity.findViewById(R.id.evaluate_comment).performClick();
		// An empty review is rejected with a toast before anything is saved.
		waitForToast("请输入评价内容！");
		((RatingBar) activity.findViewById(R.id.evaluate_rating)).setRating(4);
		View anonymous = activity.findViewById(R.id.evaluate_isnm);
		anonymous.performClick();
		assertTrue(anonymous.isSelected());
		type((TextView) activity.findViewById(R.id.evaluate_content), "画得很开心");
		activity.findViewById(R.id.evaluate_comment).performClick();
		waitFor("evaluate screen closed", activity::isFinishing);
		JSONObject review = row("comments", "content", "画得很开心");
		// The review is stored as act shoppj under course 1 with mark 4. The anonymous toggle
		// gives is_hide 1, and the order's is_mes becomes 1.
		assertEquals("shoppj", review.getString("act"));
		assertEquals("1", review.getString("parent_id"));
		assertEquals("4", review.getString("mark"));
		assertEquals("1", review.getString("is_hide"));
		assertEquals("1", row("orders", "rec_id", "2").getString("is_mes"));

		MyActiveActivity mine = start(MyActiveActivity.class, null);
		ListView list = (ListView) mine.findViewById(R.id.myactive_listview);
		waitFor("unpaid orders", () -> texts(list).contains("钢琴启蒙课"));
		mine.findViewById(R.id.myactive_yifu).performClick();
		waitFor("paid orders", () -> texts(list).contains("已评价"));
		// The reviewed order's status view is no longer selected.
		assertFalse(list.getChildAt(0).findViewById(R.id.myactive_item_gostatus).isSelected());
	}

	@Test
	public void redPacketsListRulesAndRefresh() throws Exception {
		loginAs("1");
		MyHongBaoActivity activity = start(MyHongBaoActivity.class, null);
		TextView number = (TextView) activity.findViewById(R.id.myhongbao_rednum);
		View list = activity.findViewById(R.id.listview);
		waitFor("red packets", () -> number.getText().toString().equals("当前红包1个"));
		assertTrue(texts(rowView(list, 0)).contains("20元"));
		// not picking for an order: a tap leaves the screen open
		tapRow(list, 0);
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.public_commit).performClick();
		Intent rules = assertOpened(activity, WebViewActivity.class, "TYPE", "red");
		assertEquals(7, rules.getIntExtra("CODE", 0));

		// A second red packet for user 1 is added on the server. The pull must show it: the count
		// goes from 1 to 2 and row 1 reads 8元.
		server.table("reds").put(new JSONObject().put("red_id", "3").put("uid", "1").put("red_price", "8")
				.put("red_status", "0").put("red_time", "1700000000").put("type", "2"));
		later();
		pullDown(activity.findViewById(R.id.listview));
		waitFor("two red packets", () -> number.getText().toString().equals("当前红包2个"));
		assertTrue(texts(rowView(list, 1)).contains("8元"));
	}

	/** A tap on a swipe list's row: on the row's own view, beside its menu. */
	private void tap(ListView list, int position) {
		((ViewGroup) list.getChildAt(position)).getChildAt(0).performClick();
	}

	/**
	 * Drags the row leftward from x 250 to 30 at its vertical middle, then taps the first view of
	 * the row's second child to start the delete.
	 */
	private void swipeDelete(ListView list, int position) {
		View row = list.getChildAt(position);
		// The middle of the row in list coordinates: its top plus half its height.
		int y = row.getTop() + row.getHeight() / 2;
		drag(list, 250, y, 30, y);
		((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0).performClick();
	}
}
