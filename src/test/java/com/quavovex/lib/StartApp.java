/*
 * Runs the home screen under Robolectric, with native graphics on a 411 by 731 dp screen, started
 * the way a launcher would. It waits for the start-up sync through TestSupport. It then polls
 * until the home grid has at least one item and every item's image is loaded. Finally it prints
 * the visible texts and draws the whole window into a PNG.
 */
package com.quavovex.lib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.quavovex.lib.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see the README): launches HomeActivity as a device's launcher would, lets the start-up
 * sync with the vendor server finish and the brand images from its file host show, prints the texts on screen
 * and writes target/home.png.
 * Not part of the test suite (its name matches no test pattern); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		TestSupport.awaitSync();
		final GridView grid = (GridView) activity.findViewById(R.id.homeGrid);
		TestSupport.await(() -> {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				// Passing a null convertView builds a new row on each poll, so the check sees what
				// the adapter would show now.
				if (((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.homeRowImage)).getDrawable() == null) {
					return false;
				}
			}
			return grid.getAdapter().getCount() > 0;
		});
		View screen = activity.getWindow().getDecorView();
		System.out.println("---- on screen ----\n" + TestSupport.texts(screen) + "-------------------");
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		// try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png.getAbsolutePath());
	}
}
