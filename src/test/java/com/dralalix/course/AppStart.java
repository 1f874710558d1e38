/*
 * Starts the main screen against the test server and waits until the home list shows rows. It then
 * prints the backend address and every shown text, and saves a PNG screenshot of the window.
 */
package com.dralalix.course;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the app's first screen under Robolectric against the backend replacement.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void run() throws Exception {
		MainActivity activity = start(MainActivity.class, null);
		waitFor("the home page", () -> texts(activity.findViewById(R.id.listview)).size() > 0);
		// Lets requests still under way answer before the screen is read.
		settle();
		View root = activity.getWindow().getDecorView();
		System.out.println("Backend: " + server.baseUrl());
		System.out.println("Screen shows: " + texts(root));
		// The native graphics mode gives real pixels when the decor view draws into this bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}
}
