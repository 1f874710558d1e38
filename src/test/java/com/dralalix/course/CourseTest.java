/*
 * Tests the course list with paging, filter popups and price sort, a shop's course list, the
 * course page with cart, sign-up and share, and the course detail with likes, reviews, shop link
 * and phone call. Tests may set the static location fields and add goods rows to the test server
 * before starting a screen. Lists are read by row through names and rowView, and filter choices go
 * through pick, which taps popup rows by their text.
 */
package com.dralalix.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralalix.course.activity.CommentActivity;
import com.dralalix.course.activity.CommentContentActivity;
import com.dralalix.course.activity.CourseActivity;
import com.dralalix.course.activity.CourseDetailActivity;
import com.dralalix.course.activity.CourseShowActivity;
import com.dralalix.course.activity.MerchantCourseActivity;
import com.dralalix.course.activity.SignUpActivity;
import com.dralalix.course.mode.CourseDetailMode;
import com.dralalix.course.util.ConstansUtil;
import com.galnelix.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class CourseTest extends AppTestBase {

	/**
	 * The coordinates in ConstansUtil are static and outlive a test, so they are zeroed after each
	 * one.
	 */
	@After
	public void noFix() {
		ConstansUtil.LATITUDE = 0;
		ConstansUtil.LONTITUDE = 0;
	}

	/** Course names of the rows a list shows. */
	private List<String> names(View pull) {
		List<String> out = new ArrayList<String>();
		// Reads as many rows as count reports, each through rowView.
		for (int i = 0; i < count(pull); i++) {
			out.add(((TextView) rowView(pull, i).findViewById(R.id.course_item_name)).getText().toString());
		}
		return out;
	}

	/** Opens a filter tab's popup and taps the entry with that text. */
	private void pick(CourseActivity activity, int tab, String entry) {
		activity.findViewById(tab).performClick();
		assertTrue(latestPopup().isShowing());
		ListView pop = (ListView) latestPopup().getContentView().findViewById(R.id.listview);
		// Rows are built fresh from the adapter and clicked directly, so the entry need not be on
		// screen; a missing entry fails with the popup's texts.
		for (int i = 0; i < pop.getAdapter().getCount(); i++) {
			View row = pop.getAdapter().getView(i, null, pop);
			if (entry.equals(((TextView) row.findViewById(R.id.item_name)).getText().toString())) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError(entry + " not in " + texts(pop));
	}

	/** The user scrolls to the first or the last row, then pulls down to refresh or up for the next page. */
	private void scrollAndPull(PullToRefreshListView pull, boolean down) {
		ListView list = list(pull);
		// Selecting row 0 or the last row and then settling puts the list at the end the pull
		// starts from.
		list.setSelection(down ? 0 : list.getCount() - 1);
		settle();
		if (down) {
			pullDown(pull);
		} else {
			pullUp(pull);
		}
	}

	private void waitForNames(PullToRefreshListView pull, String... expected) {
		// The wait also needs refreshing to have ended, so rows read mid-refresh are not taken as
		// the result.
		waitFor("rows " + Arrays.toString(expected), () -> !pull.isRefreshing() && names(pull).equals(Arrays.asList(expected)));
	}

	/** A Beijing course of class 1 (艺术培训) at shop 2, besides the seed's three, so the class fills two pages. */
	private void addCourse(String id, String cid, String area, String price) throws Exception {
		// Goods 4 is copied through its JSON text, so the new row has its own fields and the seed
		// row stays as it was.
		JSONObject g = new JSONObject(row("goods", "id", "4").toString());
		g.put("id", id).put("name", "课程" + id).put("cid", cid).put("area", area).put("price", price);
		server.table("goods").put(g);
	}

	@Test
	public void courseListPagesFiltersAndSorts() throws Exception {
		// Courses 15 and 17 join class 101 and course 16 class 102; 15 and 16 are in area 22, 17
		// in area 23.
		addCourse("15", "101", "22", "300");
		addCourse("16", "102", "22", "500");
		addCourse("17", "101", "23", "100");
		// The fix is at shop 1 (courses 1, 2, 14); shop 2 is 14.8 km away.
		ConstansUtil.LATITUDE = 39.9087;
		ConstansUtil.LONTITUDE = 116.4600;
		CourseActivity activity = start(CourseActivity.class,
				extras("title", "艺术培训", "id", "1", "cityid", "2", "cityname", "北京市"));
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.course_listview);
		TextView address = (TextView) activity.findViewById(R.id.course_address);
		// Page 1 holds five rows; 课程17 comes on page 2, and a pull down returns to page 1's five.
		waitForNames(pull, "少儿绘画入门班", "钢琴启蒙课", "少儿吉他", "课程15", "课程16");
		assertEquals("艺术培训", ((TextView) activity.findViewById(R.id.public_title)).getText().toString());
		assertEquals("北京市", address.getText().toString());
		assertTrue(texts(rowView(pull, 0)).contains("距离0.0公里"));
		// Row 0 is at the fix itself; row 4, 课程16, is at shop 2.
		assertTrue(texts(rowView(pull, 4)).contains("距离14.8公里"));

		scrollAndPull(pull, false);
		waitForNames(pull, "少儿绘画入门班", "钢琴启蒙课", "少儿吉他", "课程15", "课程16", "课程17");
		scrollAndPull(pull, true);
		waitForNames(pull, "少儿绘画入门班", "钢琴启蒙课", "少儿吉他", "课程15", "课程16");

		// Each pick after paging starts again at page 1 and replaces the rows.
		scrollAndPull(pull, false);
		waitFor("page 2", () -> count(pull) == 6);
		// 海淀区 is area 22, which holds only 课程15 and 课程16.
		pick(activity, R.id.course_address, "海淀区");
		waitForNames(pull, "课程15", "课程16");
		assertEquals("海淀区", address.getText().toString());

		// Two rows fill no second page, so pulling up leaves the list as it was.
		scrollAndPull(pull, false);
		waitForNames(pull, "课程15", "课程16");
		pick(activity, R.id.course_kind, "音乐");
		// 音乐 is class 102, leaving only 课程16 in 海淀区.
		waitForNames(pull, "课程16");
		assertEquals("音乐", ((TextView) activity.findViewById(R.id.course_kind)).getText().toString());

		pick(activity, R.id.course_address, "全部");
		// 全部 lifts the area filter but keeps 音乐: the two seed music courses plus 课程16.
		waitForNames(pull, "钢琴启蒙课", "少儿吉他", "课程16");
		scrollAndPull(pull, false);
		waitForNames(pull, "钢琴启蒙课", "少儿吉他", "课程16");
		TextView sort = (TextView) activity.findViewById(R.id.course_sort);
		pick(activity, R.id.course_sort, "价格排序");
		// Ascending price puts 课程16 at 500 between 少儿吉他 and 钢琴启蒙课; a second pick reverses the
		// order.
		waitForNames(pull, "少儿吉他", "课程16", "钢琴启蒙课");
		assertEquals("价格由低到高排序", sort.getText().toString());
		pick(activity, R.id.course_sort, "价格排序");
		waitForNames(pull, "钢琴启蒙课", "课程16", "少儿吉他");
		assertEquals("价格由高到低排序", sort.getText().toString());

		// 课程16 is the middle row in either order, so position 1 opens id 16.
		tapRow(pull, 1);
		assertOpened(activity, CourseShowActivity.class, "id", "16");
	}

	@Test
	public void shopListsItsCourses() {
		MerchantCourseActivity activity = start(MerchantCourseActivity.class, extras("id", "2", "name", "海淀少年运动馆"));
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.course_listview);
		waitForNames(pull, "游泳暑期班", "篮球训练营", "日语入门", "Scratch编程", "机器人搭建");
		assertEquals("海淀少年运动馆", ((TextView) activity.findViewById(R.id.public_title)).getText().toString());
		// Position 3 is Scratch编程, course 7.
		tapRow(pull, 3);
		assertOpened(activity, CourseShowActivity.class, "id", "7");
	}

	@Test
	public void coursePageAddsToCartSignsUpAndShares() throws Exception {
		// The styled content is set before the page loads, and the page must give it back
		// unchanged as HTML.
		row("goods", "id", "1").put("content", STYLED);
		CourseShowActivity activity = start(CourseShowActivity.class, extras("id", "1"));
		TextView title = (TextView) activity.findViewById(R.id.courseshow_title);
		waitFor("course shown", () -> "少儿绘画入门班".equals(title.getText().toString()));
		assertEquals("北京市朝阳区建国路88号", ((TextView) activity.findViewById(R.id.courseshow_addr)).getText().toString());
		assertEquals(STYLED, html(activity.findViewById(R.id.courseshow_content)));
		assertEquals("￥200", ((TextView) activity.findViewById(R.id.courseshow_price)).getText().toString());
		assertEquals("vip价格:￥180", ((TextView) activity.findViewById(R.id.courseshow_vipprice)).getText().toString());
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.banner_viewpager)).getAdapter().getCount());

		// Logged out, adding opens the login screen.
		activity.findViewById(R.id.courseshow_buycaradd).performClick();
		// Logged out, the add button opens LoginRegistManager instead of the quantity popup.
		assertOpened(activity, LoginRegistManager.class);

		loginAs("1");
		activity.findViewById(R.id.courseshow_buycaradd).performClick();
		PopupWindow pop = latestPopup();
		View buy = pop.getContentView();
		assertTrue(pop.isShowing());
		assertEquals("￥200", ((TextView) buy.findViewById(R.id.pop_buycar_price)).getText().toString());
		// The popup starts at quantity 1, so two plus taps make 3, which the stored cart row
		// keeps.
		buy.findViewById(R.id.pop_buycar_jia).performClick();
		buy.findViewById(R.id.pop_buycar_jia).performClick();
		assertEquals("3", ((TextView) buy.findViewById(R.id.pop_buycar_num)).getText().toString());
		buy.findViewById(R.id.pop_buycar_addbuycar).performClick();
		waitForToast("已加入购物车");
		assertFalse(pop.isShowing());
		JSONObject cart = row("cart", "goods_id", "1");
		assertEquals("1", cart.optString("uid"));
		assertEquals("3", cart.optString("num"));

		activity.findViewById(R.id.courseshow_pay).performClick();
		Intent signUp = assertOpened(activity, SignUpActivity.class);
		// The sign-up screen gets the course as a serializable CourseDetailMode whose id is 1.
		assertEquals("1", ((CourseDetailMode) signUp.getExtras().getSerializable("coursedetailmode")).getId());

		activity.findViewById(R.id.courseshow_share).performClick();
		assertTrue(latestPopup().isShowing());
		assertTrue(texts(latestPopup().getContentView()).contains("朋友圈"));

		// An ended course can be neither added nor signed up for.
		CourseShowActivity ended = start(CourseShowActivity.class, extras("id", "3"));
		TextView endedTitle = (TextView) ended.findViewById(R.id.courseshow_title);
		waitFor("ended course shown", () -> "游泳暑期班".equals(endedTitle.getText().toString()));
		// The share popup is kept so the ended course's add tap can be shown to open no new popup.
		PopupWindow share = latestPopup();
		ended.findViewById(R.id.courseshow_buycaradd).performClick();
		waitForToast("课程已结束,无法购买");
		assertTrue(latestPopup() == share);
		ended.findViewById(R.id.courseshow_pay).performClick();
		// The sign-up tap on an ended course starts no activity.
		assertTrue(shadowOf(ended).getNextStartedActivity() == null);
	}

	@Test
	public void courseDetailLikesReviewsShopAndCall() throws Exception {
		row("goods", "id", "2").put("content", STYLED);
		CourseDetailActivity activity = start(CourseDetailActivity.class, extras("id", "2"));
		TextView likes = (TextView) activity.findViewById(R.id.item_zannum);
		View zan = activity.findViewById(R.id.item_zan);
		waitFor("detail shown", () -> "钢琴启蒙课".equals(
				((TextView) activity.findViewById(R.id.coursedetail_title)).getText().toString()));
		assertEquals(STYLED, html(activity.findViewById(R.id.coursedetail_content)));
		List<String> shown = texts(activity.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("宝贝评价( 2 )", "商家名称:阳光艺术中心",
				"咨询电话:010-65550001", "匿名用户", "环境不错，停车方便", "王小明", "钢琴老师很专业")));
		assertEquals("0", likes.getText().toString());
		// Background zan_1 marks the course as not liked and zan_2 as liked; a like tap while
		// logged out opens the login screen.
		assertEquals(R.drawable.zan_1, shadowOf(zan.getBackground()).getCreatedFromResId());

		activity.findViewById(R.id.item_zanlayout).performClick();
		assertOpened(activity, LoginRegistManager.class);
		loginAs("1");
		// Each tap toggles: 0 → 1 adds a likes row for item 2, and the next tap goes back to 0 and
		// removes it.
		activity.findViewById(R.id.item_zanlayout).performClick();
		waitFor("liked", () -> "1".equals(likes.getText().toString()));
		assertEquals(R.drawable.zan_2, shadowOf(zan.getBackground()).getCreatedFromResId());
		assertTrue(row("likes", "item_id", "2") != null);
		activity.findViewById(R.id.item_zanlayout).performClick();
		waitFor("unliked", () -> "0".equals(likes.getText().toString()));
		assertEquals(R.drawable.zan_1, shadowOf(zan.getBackground()).getCreatedFromResId());
		assertTrue(row("likes", "item_id", "2") == null);

		activity.findViewById(R.id.coursedetail_commentcontent).performClick();
		assertOpened(activity, CommentContentActivity.class, "id", "2");
		activity.findViewById(R.id.item_commentlayout).performClick();
		// The comment entry opens CommentActivity for this course's id with type shop.
		assertOpened(activity, CommentActivity.class, "id", "2", "type", "shop");
		activity.findViewById(R.id.shangjia_layout).performClick();
		assertOpened(activity, MerchantCourseActivity.class, "id", "1", "name", "阳光艺术中心");

		activity.findViewById(R.id.shangjia_dianhua).performClick();
		// The dialog quotes the number; cancel closes it and starts nothing, while commit starts
		// ACTION_CALL with a tel: URI and closes it.
		assertEquals("呼叫:010-65550001", ((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
		latestDialog().findViewById(R.id.cancle).performClick();
		assertFalse(latestDialog().isShowing());
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
		activity.findViewById(R.id.shangjia_dianhua).performClick();
		latestDialog().findViewById(R.id.commit).performClick();
		Intent call = nextStarted(activity);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-65550001", call.getDataString());
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void courseDetailTapsBeforeItsDetailCame() {
		loginAs("1");
		// Course 99 does not exist, so no detail arrives and the 课程不存在 toast shows;
		// tapBeforeDetail then works the four given controls with no detail loaded.
		CourseDetailActivity activity = start(CourseDetailActivity.class, extras("id", "99"));
		waitForToast("课程不存在");
		tapBeforeDetail(activity, R.id.coursedetail_share, R.id.item_zanlayout, R.id.shangjia_layout, R.id.shangjia_dianhua);
	}
}
