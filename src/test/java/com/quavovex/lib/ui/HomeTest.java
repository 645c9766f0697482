/*
 * Tests the home screen and the intro it starts. `startHome` waits for the app's sync and then
 * runs a `HomeActivity` through its lifecycle, keeping the controller for tests that turn the
 * device. The tests check that the intro appears only on the first start and that its dots follow
 * the page. They also check the brand grid's order, images and taps, and that the grid reloads
 * when a brands update is broadcast.
 */
package com.quavovex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.TestSupport;
import com.quavovex.lib.data.GradelineType;
import com.quavovex.lib.data.GradelineType.GradelineTypeKey;
import com.quavovex.lib.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** The last start's controller, for a test that turns the device. */
	static ActivityController<HomeActivity> controller;

	static HomeActivity startHome() throws Exception {
		TestSupport.awaitSync();
		// `setup()` takes the activity through create, start and resume, so its views and
		// fragments exist when the method returns.
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		return controller.get();
	}

	/**
	 * Builds a fresh view for each grid item and joins the titles, each ending in "|"; an empty
	 * grid gives an empty string.
	 */
	static String gridTitles(HomeActivity activity) {
		GridView grid = (GridView) activity.findViewById(R.id.homeGrid);
		ListAdapter adapter = grid.getAdapter();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.append(((TextView) adapter.getView(i, null, grid).findViewById(R.id.homeRowTitle)).getText()).append('|');
		}
		return titles.toString();
	}

	@Test
	public void introShowsOnFirstStartOnlyAndItsDotsFollowThePage() throws Exception {
		HomeActivity first = startHome();
		// On the first start, home launches the intro. The shadow records the intent rather than
		// starting the activity.
		Intent intro = shadowOf(first).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

		ActivityController<IntroActivity> turned = Robolectric.buildActivity(IntroActivity.class, intro).setup();
		// turned, the system makes the pages again from their saved state
		turned.recreate();
		IntroActivity introActivity = turned.get();
		ViewPager pager = (ViewPager) introActivity.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		ImageView dots = (ImageView) introActivity.findViewById(R.id.introDots);
		pager.setCurrentItem(1);
		// The dots image is numbered from 1 while pages are numbered from 0: page 1 shows the
		// second dots image and page 3 shows the fourth.
		assertEquals(R.drawable.dots_2, shadowOf(dots.getDrawable()).getCreatedFromResId());
		pager.setCurrentItem(3);
		assertEquals(R.drawable.dots_4, shadowOf(dots.getDrawable()).getCreatedFromResId());
		introActivity.findViewById(R.id.introStartButton).performClick();
		assertTrue(introActivity.isFinishing());

		HomeActivity second = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// A second home start in the same test launches no intro.
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gridListsTheBrandsInServerOrderWithTheirImagesAndATapOpensTheBrandsColours() throws Exception {
		final HomeActivity activity = startHome();
		// Titles follow the order of the stored brands, not alphabetical order.
		assertEquals("CASCADE Papers|AURORA\u00ae Cover|BIRCHWOOD Writing|", gridTitles(activity));

		final GridView grid = (GridView) activity.findViewById(R.id.homeGrid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			final ImageView image = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.homeRowImage);
			TestSupport.await(() -> image.getDrawable() != null);
			Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
			Bitmap served;
			try (InputStream in = new URL(((GradelineType) grid.getAdapter().getItem(i)).getImageUrl(activity)).openStream()) {
				served = BitmapFactory.decodeStream(in);
			}
			// Each grid image's centre pixel must match the centre pixel of the image served at
			// the brand's URL, which requires native graphics.
			assertEquals(served.getPixel(served.getWidth() / 2, served.getHeight() / 2),
					shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		}
		// Tapping the second item opens that brand, and the title shows its full name.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.homeRowImage).performClick();
		TestSupport.await(() -> activity.getCurrentFragment() instanceof GradelineFragment);
		assertEquals("AURORA\u00ae Cover", activity.getActionBar().getTitle());
	}

	@Test
	public void gridFillsInWhenTheBrandsSyncEnds() throws Exception {
		TestSupport.awaitSync();
		NeenahCabinetApp app = NeenahCabinetApp.getApplication();
		app.getDatabaseHelper().getWritableDatabase().delete(DatabaseHelper.TABLE_NAME_GRADELINES, null, null);
		final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// With the brands table emptied, a new home shows an empty grid.
		assertEquals("", gridTitles(activity));

		// a new start of the app syncs the brands again; the grid reloads on their broadcast
		app.onCreate();
		// The sync runs off the main thread, so the test waits for titles to appear.
		TestSupport.await(() -> gridTitles(activity).length() > 0);
		assertEquals("CASCADE Papers|AURORA\u00ae Cover|BIRCHWOOD Writing|", gridTitles(activity));

		// a brand renamed since: the grid shows the new name when the brands sync ends again
		ContentValues renamed = new ContentValues();
		renamed.put(GradelineTypeKey.FullName.name(), "AURORA Text");
		app.getDatabaseHelper().getWritableDatabase().update(DatabaseHelper.TABLE_NAME_GRADELINES, renamed, "Id=?",
				new String[] { "AURORA" });
		// The grid reloads only when the update broadcast carries `KEY_UPDATE_BRANDS`. Idling the
		// main looper delivers it, and the grid then reads the renamed full name.
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent(NeenahCabinetApp.ACTION_UPDATE).putExtra(NeenahCabinetApp.KEY_UPDATE_BRANDS, true));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("CASCADE Papers|AURORA Text|BIRCHWOOD Writing|", gridTitles(activity));

		// home tapped twice before the new home screen comes
		shadowOf(activity).clickMenuItem(android.R.id.home);
		shadowOf(activity).clickMenuItem(android.R.id.home);
		shadowOf(Looper.getMainLooper()).idle();
		// Two home taps in a row must still leave `HomeFragment` as the current fragment.
		assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
	}
}
