package com.dralalix.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startsOnHomeTabAndSwitchesTabs() {
		MainActivity activity = start(MainActivity.class, null);
		View main = activity.findViewById(R.id.frag_main);
		assertTrue(main.isSelected());
		waitFor("home page filled", () -> texts(activity.findViewById(R.id.listview)).size() > 0);
		activity.findViewById(R.id.frag_public).performClick();
		settle();
		assertTrue(activity.findViewById(R.id.frag_public).isSelected());
		assertFalse(main.isSelected());
	}
}
