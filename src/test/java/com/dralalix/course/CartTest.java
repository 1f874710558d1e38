/*
 * Drives the cart screen, the order confirmation screen and the red packet picker under
 * Robolectric against the test server's tables, checking both the views and the stored rows after
 * each action. Each test logs a user in and adds a cart row before starting the cart, so the cart
 * opens with that row plus any row the seed already holds. The first test runs quantities,
 * checking, checkout, swipe delete and edit-mode delete in sequence, so each step relies on the
 * cart the step before left. The other two follow a checkout into the order screen and on to
 * payment.
 */
package com.dralalix.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dralalix.course.activity.CommitOrderActivity;
import com.dralalix.course.activity.MyBuyCarActivity;
import com.dralalix.course.activity.MyHongBaoActivity;
import com.dralalix.course.mode.BuycarMode;
import com.dralalix.course.util.ConstansUtil;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends AppTestBase {

	@Test
	public void cartChangesQuantitiesDeletesAndChecksOut() throws Exception {
		loginAs("1");
		// Goods 1 at quantity 1 joins a seed cart row for goods 4 at quantity 2, so the list opens
		// with two rows: goods 4 first, then goods 1.
		server.table("cart").put(new JSONObject().put("uid", "1").put("goods_id", "1").put("num", "1"));
		MyBuyCarActivity activity = start(MyBuyCarActivity.class, null);
		ListView list = (ListView) activity.findViewById(R.id.mybuycar_listview);
		TextView total = (TextView) activity.findViewById(R.id.mybuycar_allprice);
		View commit = activity.findViewById(R.id.mybuycar_commit);
		waitFor("two rows", () -> list.getChildCount() == 2);
		// Row 0 shows unit price ￥360 and quantity 2; row 1 shows unit price ￥200 and quantity 1.
		assertTrue(texts(shown(list, 0)).containsAll(Arrays.asList("篮球训练营", "￥360", "2")));
		assertTrue(texts(shown(list, 1)).containsAll(Arrays.asList("少儿绘画入门班", "￥200", "1")));

		// Nothing is checked yet, so checkout is refused with a toast.
		commit.performClick();
		waitForToast("请至少选择一个商品");

		// − at 1 sends nothing; + and − on the others change the server's cart
		int toasts = ShadowToast.shownToastCount();
		shown(list, 1).findViewById(R.id.mybuycar_item_jian).performClick();
		settle();
		// An unchanged toast count shows the minus tap at quantity 1 raised no message either.
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals("1", row("cart", "goods_id", "1").getString("num"));
		later();
		shown(list, 1).findViewById(R.id.mybuycar_item_jia).performClick();
		// The new count appears asynchronously, so the test waits for the view before reading the
		// server's num, which goes from 1 to 2.
		waitFor("num 2 shown", () -> num(list, 1).equals("2"));
		assertEquals("2", row("cart", "goods_id", "1").getString("num"));
		later();
		shown(list, 0).findViewById(R.id.mybuycar_item_jian).performClick();
		waitFor("num 1 shown", () -> num(list, 0).equals("1"));
		// Goods 4 drops from 2 to 1 on the server.
		assertEquals("1", row("cart", "goods_id", "4").getString("num"));

		// one row checked, then all
		shown(list, 0).findViewById(R.id.mybuycar_item_selectlayout).performClick();
		assertTrue(shown(list, 0).findViewById(R.id.mybuycar_item_select).isSelected());
		// Only row 0 is checked: 360 × 1 = 360.0.
		assertEquals("合计:￥360.0", total.getText().toString());
		activity.findViewById(R.id.mybuycar_allselect).performClick();
		assertTrue(activity.findViewById(R.id.mybuycar_allselect).isSelected());
		// Both rows checked: 360 × 1 + 200 × 2 = 760.0.
		assertEquals("合计:￥760.0", total.getText().toString());

		commit.performClick();
		Intent next = assertOpened(activity, CommitOrderActivity.class);
		@SuppressWarnings("unchecked")
		List<BuycarMode> chosen = (List<BuycarMode>) next.getSerializableExtra("buycarlist");
		// Both checked rows reach the order screen in list order, so index 1 is goods 1 with its
		// raised quantity 2.
		assertEquals(2, chosen.size());
		assertEquals("1", chosen.get(1).getId());
		assertEquals("2", chosen.get(1).getNum());

		// swipe row 1 and tap its delete item
		later();
		View swiped = list.getChildAt(1);
		// A horizontal drag from x 250 to x 30 along the vertical middle of row 1 swipes it left
		// to show its menu, the row's second child.
		drag(list, 250, swiped.getTop() + swiped.getHeight() / 2, 30, swiped.getTop() + swiped.getHeight() / 2);
		ViewGroup menu = (ViewGroup) ((ViewGroup) swiped).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// The menu's first item removes the row from the list and from the server's cart table.
		menu.getChildAt(0).performClick();
		waitFor("one row left", () -> list.getChildCount() == 1);
		assertNull(row("cart", "goods_id", "1"));

		// edit mode: the bottom button deletes the checked rows
		activity.findViewById(R.id.public_commit).performClick();
		assertEquals("删除", ((TextView) commit).getText().toString());
		assertEquals(View.INVISIBLE, total.getVisibility());
		// The remaining row was checked by the earlier all-select, so this tap leaves no row
		// checked; the delete below is refused with the empty-checkout toast and the server keeps
		// its one row.
		activity.findViewById(R.id.mybuycar_allselect).performClick();
		commit.performClick();
		waitForToast("请至少选择一个商品");
		assertEquals(1, server.table("cart").length());
		later();
		// Checking the last row on its own lets the edit-mode button delete it, emptying the table
		// and then the list.
		shown(list, 0).findViewById(R.id.mybuycar_item_selectlayout).performClick();
		commit.performClick();
		waitFor("cart emptied", () -> server.table("cart").length() == 0);
		waitFor("no rows", () -> list.getChildCount() == 0);
		settle();// the reload of the (now empty) cart lands before the next test clears the cache
	}

	@Test
	public void commitOrderUsesRedPacketAndOpensPayment() throws Exception {
		loginAs("1");
		server.table("cart").put(new JSONObject().put("uid", "1").put("goods_id", "1").put("num", "1"));
		MyBuyCarActivity cart = start(MyBuyCarActivity.class, null);
		waitFor("two rows", () -> count(cart.findViewById(R.id.mybuycar_listview)) == 2);
		cart.findViewById(R.id.mybuycar_allselect).performClick();
		cart.findViewById(R.id.mybuycar_commit).performClick();
		// Robolectric records a started activity without launching it, so the cart's checkout
		// intent is replayed into a new CommitOrderActivity.
		CommitOrderActivity order = start(CommitOrderActivity.class, nextStarted(cart));
		View items = order.findViewById(R.id.commitorder_listview);
		assertEquals(2, count(items));
		// Each row's amount is unit price times quantity: 360 × 2 = 720.0 and 200 × 1 = 200.0,
		// together 920.0.
		assertTrue(texts(rowView(items, 0)).containsAll(Arrays.asList("篮球训练营", "总金额:￥720.0")));
		assertTrue(texts(rowView(items, 1)).containsAll(Arrays.asList("少儿绘画入门班", "总金额:￥200.0")));
		TextView total = (TextView) order.findViewById(R.id.commitorder_allprice);
		assertEquals("合计:￥920.0", total.getText().toString());

		// pick the 20元 red packet on the red packet screen
		order.findViewById(R.id.commitorder_redprice).performClick();
		// The red packet tap starts the picker for a result, with request code HBPRICE and the
		// isclick flag set.
		ShadowActivity.IntentForResult pick = shadowOf(order).getNextStartedActivityForResult();
		assertEquals(ConstansUtil.HBPRICE, pick.requestCode);
		assertTrue(pick.intent.getBooleanExtra("isclick", false));
		assertOpened(order, MyHongBaoActivity.class);
		MyHongBaoActivity reds = start(MyHongBaoActivity.class, pick.intent);
		waitFor("red packets", () -> count(reds.findViewById(R.id.listview)) == 1);
		tapRow(reds.findViewById(R.id.listview), 0);
		assertTrue(reds.isFinishing());
		// Robolectric does not route results between activities, so the picker's result code and
		// intent are handed back to the order screen by hand.
		shadowOf(order).receiveResult(pick.intent, shadowOf(reds).getResultCode(), shadowOf(reds).getResultIntent());
		assertEquals("20.0元", ((TextView) order.findViewById(R.id.commitorder_redprice)).getText().toString());
		// The 20 yuan packet comes off the total: 920 − 20 = 900.0.
		assertEquals("合计:￥900.0", total.getText().toString());

		button(order.getWindow().getDecorView(), "提交订单").performClick();
		Intent pay = paymentOpened(order, "allprice", "900.0", "type", "0");
		JSONObject first = row("orders", "rec_id", pay.getStringExtra("rec_id"));
		assertEquals("4", first.getString("goods_id"));
		// The whole discount lands on the first order, goods 4: 720 − 20 = 700.
		assertEquals("700", first.getString("pay_num"));
		assertEquals("0", first.getString("order_status"));
		// The orders table's earlier four rows plus one new order for each of the two cart rows;
		// the order also empties the cart and sets the used packet's red_status to 1.
		assertEquals(4 + 2, server.table("orders").length());
		assertEquals(0, server.table("cart").length());
		assertEquals("1", row("reds", "red_id", "1").getString("red_status"));
	}

	@Test
	public void vipPaysVipPrices() throws Exception {
		loginAs("2");
		// With vip set, goods 12 shows ￥180, and two of them make 360.0 on the cart, on the order
		// screen and in pay_num.
		ConstansUtil.vip = "1";
		server.table("cart").put(new JSONObject().put("uid", "2").put("goods_id", "12").put("num", "2"));
		MyBuyCarActivity cart = start(MyBuyCarActivity.class, null);
		ListView list = (ListView) cart.findViewById(R.id.mybuycar_listview);
		waitFor("vip row", () -> list.getChildCount() == 1);
		assertTrue(texts(shown(list, 0)).contains("￥180"));
		cart.findViewById(R.id.mybuycar_allselect).performClick();
		assertEquals("合计:￥360.0", ((TextView) cart.findViewById(R.id.mybuycar_allprice)).getText().toString());
		cart.findViewById(R.id.mybuycar_commit).performClick();
		CommitOrderActivity order = start(CommitOrderActivity.class, nextStarted(cart));
		assertEquals("合计:￥360.0", ((TextView) order.findViewById(R.id.commitorder_allprice)).getText().toString());
		button(order.getWindow().getDecorView(), "提交订单").performClick();
		Intent pay = paymentOpened(order, "allprice", "360.0");
		assertEquals("360", row("orders", "rec_id", pay.getStringExtra("rec_id")).getString("pay_num"));
	}

	/** The row the list shows at a position (the swipe row's content). */
	private View shown(ListView list, int position) {
		// Positions count the list's visible children, not adapter items; child 1 of a swipe row
		// is the menu the swipe step opens.
		return ((ViewGroup) list.getChildAt(position)).getChildAt(0);
	}

	private String num(ListView list, int position) {
		// Reads the quantity text of the row at that visible position.
		return ((TextView) shown(list, position).findViewById(R.id.mybuycar_item_num)).getText().toString();
	}
}
