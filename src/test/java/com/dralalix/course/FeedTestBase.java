package com.dralalix.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

/** Helpers shared by the 公益, forum and comment job tests. */
abstract class FeedTestBase extends AppTestBase {

	/** Switches MainActivity to a tab and returns the view of the fragment shown there. */
	protected View tab(MainActivity main, int tabId, Class<?> type) {
		main.findViewById(tabId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return f.getView();
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Scrolls to the last row, as a user does, pulls up, and waits for the rows of the next page. */
	protected void nextPage(View pull, int rows) {
		ListView list = list(pull);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		pullUp(pull);
		waitFor("next page", () -> count(pull) == rows);
	}

	/** Waits for a reload that shows page 1 (the given rows) and checks no page is added again. */
	protected void reloaded(String what, View pull, int rows) {
		waitFor(what, () -> count(pull) == rows);
		settle();
		assertEquals(what, rows, count(pull));
	}
}
