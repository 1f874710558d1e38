package com.dralalix.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralalix.course.activity.ActiveMasterActivity;
import com.dralalix.course.activity.CourseActivity;
import com.dralalix.course.activity.CourseShowActivity;
import com.dralalix.course.activity.LiveActivity;
import com.dralalix.course.activity.PublicDetailActivity;
import com.dralalix.course.activity.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTestBase {

	/** J2: `index` fills banner, class grid, live image and hot list; each opens its screen; pull reloads. */
	@Test
	public void homePageOpensItsScreensAndReloads() throws Exception {
		MainActivity activity = start(MainActivity.class, null);
		View hot = activity.findViewById(R.id.listview);
		waitFor("hot list", () -> count(hot) == 3);
		assertEquals(Arrays.asList("钢琴启蒙课", "篮球训练营", "Scratch编程"), names(hot, R.id.item_name));

		// banner: three pages, three dots, the dot follows the page; a page opens its course or 公益 project
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(Arrays.asList(true, false, false), dots(activity));
		pager.setCurrentItem(2);
		assertEquals(Arrays.asList(false, false, true), dots(activity));
		page(pager, 2).performClick();
		assertOpened(activity, CourseShowActivity.class, "id", "7");
		page(pager, 1).performClick();
		assertOpened(activity, PublicDetailActivity.class, "id", "1");

		// class grid: a class opens its course list in the default city, the last cell the activity expert
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		assertEquals(6, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).performClick();
		assertOpened(activity, CourseActivity.class, "id", "1", "title", "艺术培训", "cityid", "2", "cityname", "北京市");
		grid.getAdapter().getView(5, null, grid).performClick();
		assertOpened(activity, ActiveMasterActivity.class);

		activity.findViewById(R.id.mainfrag_live).performClick();
		assertOpened(activity, LiveActivity.class);
		activity.findViewById(R.id.search).performClick();
		assertOpened(activity, SearchActivity.class);
		tapRow(hot, 1);
		assertOpened(activity, CourseShowActivity.class, "id", "4");

		// the hot list changes on the server; a pull shows it
		JSONArray table = server.table("hot");
		table.remove(0);
		table.put(new JSONObject().put("goods_id", "9"));
		later();
		pullDown(activity.findViewById(R.id.myfrag_scoller));
		waitFor("reloaded hot list", () -> names(hot, R.id.item_name).contains("周末亲子露营"));
		assertEquals(Arrays.asList("篮球训练营", "Scratch编程", "周末亲子露营"), names(hot, R.id.item_name));
		tapRow(hot, 2);
		assertOpened(activity, CourseShowActivity.class, "id", "9");
	}

	/** J2: the banners advance every 5 s; a screen left stops its own, the home screen made anew runs its own. */
	@Test
	public void bannersAdvanceOnTheirOwnScreenOnly() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("banner", () -> ((ViewPager) first.get().findViewById(R.id.viewpager)).getAdapter() != null);
		CourseShowActivity course = start(CourseShowActivity.class, extras("id", "1"));
		ViewPager pics = course.findViewById(R.id.banner_viewpager);
		waitFor("course banner", () -> pics.getAdapter() != null);
		// back from the course; the home screen closed and opened again
		course.findViewById(R.id.courseshow_goback).performClick();
		first.pause().stop().destroy();

		MainActivity main = start(MainActivity.class, null);
		ViewPager pager = main.findViewById(R.id.viewpager);
		waitFor("home banner advanced", () -> pager.getCurrentItem() == 1);
		assertEquals(0, pics.getCurrentItem());
	}

	/** J3: the city popup lists `get_city`; the picked city goes on to the course list. */
	@Test
	public void pickedCityGoesToTheCourseList() {
		MainActivity activity = start(MainActivity.class, null);
		TextView label = (TextView) activity.findViewById(R.id.mainfrag_city_select);
		label.performClick();
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		View pop = popup.getContentView();
		ListView cities = (ListView) pop.findViewById(R.id.listview);
		waitFor("city list", () -> cities.getChildCount() == 2);
		assertEquals(Arrays.asList("北京市", "上海市"), names(cities, R.id.item_name));

		// a touch below the list closes the popup; a tap on a row picks its city
		touch(pop, 10, pop.getHeight() - 10);
		assertFalse(popup.isShowing());
		assertEquals("北京市", label.getText().toString());
		label.performClick();
		settle();
		assertTrue(latestPopup().isShowing());
		View row = cities.getChildAt(1);
		touch(pop, row.getWidth() / 2, cities.getTop() + row.getTop() + row.getHeight() / 2);
		assertFalse(latestPopup().isShowing());
		assertEquals("上海市", label.getText().toString());

		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		waitFor("class grid", () -> grid.getAdapter() != null);
		grid.getAdapter().getView(1, null, grid).performClick();
		assertOpened(activity, CourseActivity.class, "cityid", "3", "cityname", "上海市", "id", "2");
	}

	/** J4: each keystroke searches `goods`; the rows are replaced; a row opens its course. */
	@Test
	public void searchAsYouType() {
		SearchActivity activity = start(SearchActivity.class, null);
		View rows = activity.findViewById(R.id.listview);
		waitFor("all courses", () -> count(rows) == 14);
		TextView field = (TextView) activity.findViewById(R.id.search_etcontent);

		type(field, "游泳");
		waitFor("swimming", () -> count(rows) == 2);
		assertEquals(Arrays.asList("游泳暑期班", "上海游泳课"), names(rows, R.id.course_item_name));
		type(field, "编程");
		waitFor("coding", () -> names(rows, R.id.course_item_name).contains("乐高编程"));
		assertEquals(Arrays.asList("Scratch编程", "乐高编程"), names(rows, R.id.course_item_name));
		type(field, "没有这门课");
		waitFor("nothing found", () -> count(rows) == 0);
		type(field, "吉他");
		waitFor("guitar", () -> count(rows) == 1);
		tapRow(rows, 0);
		assertOpened(activity, CourseShowActivity.class, "id", "14");
	}

	/** The text of one view in each row the adapter makes. */
	private List<String> names(View list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < count(list); i++) {
			out.add(((TextView) rowView(list, i).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** For each banner dot, whether it is the focused one. */
	private List<Boolean> dots(MainActivity activity) {
		ViewGroup group = (ViewGroup) activity.findViewById(R.id.layout_dot);
		List<Boolean> out = new ArrayList<Boolean>();
		for (int i = 1; i < group.getChildCount(); i += 2) {
			ImageView dot = (ImageView) group.getChildAt(i);
			out.add(shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.dot_focused);
		}
		return out;
	}

	/** The banner page for a position, as the pager's adapter makes it. */
	private View page(ViewPager pager, int position) {
		View page = (View) pager.getAdapter().instantiateItem(pager, position);
		pager.removeView(page);
		return page;
	}
}
