/*
 * Exercises two view classes of the base library inside a Robolectric activity: a drop-down popup
 * list fed by an adapter, and a surface view that drives a MediaPlayer. Each test gets a freshly
 * set-up activity from the @Before method. It then works the view through its public fields and
 * methods and checks the popup, the list, the control image's background and the shadowed player's
 * state.
 */
package com.galnelix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralalix.course.AppTestBase;
import com.example.mybaseproject.R;
import com.galnelix.base.view.ZwySurfaceView;
import com.galnelix.base.view.ZwyXiaLaPopWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J40: the base library's own controls. */
public class BaseControlsTest extends AppTestBase {

	private Activity activity;
	private AttributeSet attrs;

	@Before
	public void screen() {
		// setup() takes the activity through create, start and resume, so its content view exists
		// and can serve as the popup's anchor.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An empty attribute set, so the surface view can be built from code with the two-argument
		// constructor.
		attrs = Robolectric.buildAttributeSet().build();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dropDownListShowsItsRowsAndCloses() {
		List<String> names = new ArrayList<String>(Arrays.asList("全部", "北京市", "上海市"));
		// The anonymous adapter makes one plain TextView per row from the names it holds, so a
		// row's text can be read back through getView.
		ZwyAdapter adapter = new ZwyAdapter(activity, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = new TextView(context);
				row.setText((String) list.get(position));
				return row;
			}
		};
		View anchor = activity.findViewById(android.R.id.content);
		ZwyXiaLaPopWindow drop = new ZwyXiaLaPopWindow(activity, adapter);
		// All_Xiala is expected to show the popup with a list whose id is all_xiala_listview and
		// whose adapter holds the three names.
		drop.All_Xiala(anchor, 0);
		assertTrue(drop.popupWindow.isShowing());
		assertEquals(R.id.all_xiala_listview, drop.listView.getId());
		assertEquals(3, drop.listView.getAdapter().getCount());
		// Row 1 must read as the second name, which shows the list draws its rows through this
		// adapter's getView.
		assertEquals("北京市", ((TextView) drop.listView.getAdapter().getView(1, null, drop.listView)).getText());
		// A refresh with the list the adapter already holds keeps its rows.
		adapter.updata(names);
		assertEquals(3, drop.listView.getAdapter().getCount());
		// After dissmiss the popupWindow field is expected to be null, so the next All_Xiala call
		// has to build a new window.
		drop.dissmiss();
		assertTrue(drop.popupWindow == null);

		// A touch on the list closes the next one.
		drop.All_Xiala(anchor, 0);
		// The window is kept in a local variable so the assertion can still reach it after it
		// closes.
		android.widget.PopupWindow shown = drop.popupWindow;
		// An ACTION_DOWN at (5, 5) inside the popup's content view is expected to close the
		// window.
		shown.getContentView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(shown.isShowing());
	}

	@Test
	public void playerControlSwitchesBetweenPlayAndPause() throws Exception {
		// The control image's background shows the player state, and the test reads it back by the
		// resource it was created from.
		ZwySurfaceView video = new ZwySurfaceView(activity, attrs);
		ImageView control = new ImageView(activity);
		SeekBar seekbar = new SeekBar(activity);
		video.setPlayer_control(control);
		video.setPlayer_seekbar(seekbar);
		// Play before a player is ready does nothing.
		video.play();
		// With no mediaplayer assigned yet, play must leave the control without any background.
		assertTrue(control.getBackground() == null);
		// The media info lets ShadowMediaPlayer accept this data source as a 60000 ms clip with a
		// preparation delay of 0 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/clip.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("/sdcard/clip.mp4");
		player.prepare();
		// The prepared player is assigned straight to the view's public field.
		video.mediaplayer = player;

		video.play();
		assertTrue(player.isPlaying());
		// getCreatedFromResId names the drawable behind the background: player_start while
		// playing, and player_stop after pause.
		assertEquals(R.drawable.player_start, shadowOf(control.getBackground()).getCreatedFromResId());
		video.pause();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.player_stop, shadowOf(control.getBackground()).getCreatedFromResId());

		// Play after stop starts again; the player is released when the surface goes.
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		video.stop();
		video.play();
		assertTrue(player.isPlaying());
		video.surfaceDestroyed(video.getHolder());
		// END is the state that release() leaves a player in, so surfaceDestroyed is expected to
		// release it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
