/*
 * Tests signing up for a course through to the payment screen, and the payment screen's own
 * handling of a choice. Signing up chains four screens: course page, sign-up form, the red-packet
 * picker whose result is fed back by hand, and the payment screen opened on submit. The server's
 * orders and reds tables confirm what was saved. Taps here use performClick directly, without
 * idling the looper.
 */
package com.dralalix.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dralalix.course.activity.CourseShowActivity;
import com.dralalix.course.activity.MyHongBaoActivity;
import com.dralalix.course.activity.PaymentActivity;
import com.dralalix.course.activity.SignUpActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderFlowTest extends AppTestBase {

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int mark(Activity activity, int id) {
		// Returns the drawable resource the background came from; xuanzhong marks the chosen
		// payment and weixuanzhong the other.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void signUpWithRedPacketSubmitsOrder() {
		loginAs("1");
		CourseShowActivity show = start(CourseShowActivity.class, extras("id", "1"));
		waitFor("course shown", () -> "少儿绘画入门班".equals(text(show, R.id.courseshow_title)));
		show.findViewById(R.id.courseshow_pay).performClick();
		SignUpActivity activity = start(SignUpActivity.class, nextStarted(show));
		assertEquals("少儿绘画入门班", text(activity, R.id.signup_name));
		assertEquals("200", text(activity, R.id.signup_price));
		// Price 200 times quantity 1 gives a total of 200.0.
		assertEquals("合计:200.0", text(activity, R.id.signup_allprice));
		// The quantity stays at 1 at least.
		activity.findViewById(R.id.signup_jian).performClick();
		// Pressing minus at quantity 1 leaves it at 1.
		assertEquals("1", text(activity, R.id.signup_num));
		activity.findViewById(R.id.signup_jia).performClick();
		assertEquals("2", text(activity, R.id.signup_num));
		// Quantity 2 at 200 gives 400.0.
		assertEquals("合计:400.0", text(activity, R.id.signup_allprice));

		activity.findViewById(R.id.signup_redprice).performClick();
		// assertOpened returns the intent, so the picker can be started with it and its result
		// sent back.
		Intent pickRed = assertOpened(activity, MyHongBaoActivity.class);
		MyHongBaoActivity reds = start(MyHongBaoActivity.class, pickRed);
		View list = reds.findViewById(R.id.listview);
		waitFor("red packets", () -> count(list) == 1);
		tapRow(list, 0);
		assertTrue(reds.isFinishing());
		shadowOf(activity).receiveResult(pickRed, shadowOf(reds).getResultCode(), shadowOf(reds).getResultIntent());
		assertEquals("20.0元", text(activity, R.id.signup_redprice));
		// The 20-yuan red packet takes the total from 400 to 380.0.
		assertEquals("合计:380.0", text(activity, R.id.signup_allprice));

		tap(activity, "提交订单");
		// Payment is opened with allprice 380.0 and type 0.
		Intent pay = paymentOpened(activity, "allprice", "380.0", "type", "0");
		JSONObject order = row("orders", "rec_id", pay.getStringExtra("rec_id"));
		// The new order is rec_id 5 for 2 places at 380, still unpaid (status 0). Red packet 1 now
		// has status 1.
		assertEquals("5", order.optString("rec_id"));
		assertEquals("1", order.optString("uid"));
		assertEquals("1", order.optString("goods_id"));
		assertEquals("2", order.optString("num"));
		assertEquals("380", order.optString("pay_num"));
		assertEquals("0", order.optString("order_status"));
		assertEquals("1", row("reds", "red_id", "1").optString("red_status"));
	}

	@Test
	public void paymentMarksChoiceAndAnswersUnpaid() {
		loginAs("1");
		PaymentActivity activity = start(PaymentActivity.class, extras("allprice", "680", "rec_id", "1", "type", "0"));
		assertEquals("支付方式", text(activity, R.id.public_title));
		// The allprice extra "680" is shown as ￥680.0.
		assertEquals("确认支付￥680.0", text(activity, R.id.payment_commit));
		// WeChat is selected by default.
		assertEquals(R.drawable.xuanzhong, mark(activity, R.id.payment_weixin));
		assertEquals(R.drawable.weixuanzhong, mark(activity, R.id.payment_zhifubao));
		activity.findViewById(R.id.payment_commit).performClick();
		// With no real payment made, each attempt ends with 支付未完成.
		waitForToast("支付未完成");

		activity.findViewById(R.id.payment_zhifubao_layout).performClick();
		assertEquals(R.drawable.weixuanzhong, mark(activity, R.id.payment_weixin));
		assertEquals(R.drawable.xuanzhong, mark(activity, R.id.payment_zhifubao));
		// Clearing the first toast means the second wait needs a fresh one.
		ShadowToast.reset();
		activity.findViewById(R.id.payment_commit).performClick();
		waitForToast("支付未完成");
		settle();
		// After settling, the order is still unpaid.
		assertEquals("0", row("orders", "rec_id", "1").optString("order_status"));
	}
}
