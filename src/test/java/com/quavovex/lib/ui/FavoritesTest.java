/*
 * Covers the favourites screen and the stored form of favourites. Favourites are made with the
 * gradeline heart or `setFavorite`, and each one becomes a line of the preference
 * `pref_favorites`. A line holds colour, brand id and finish separated by tabs, and lines are
 * joined with newlines. `openFavorites` opens the screen from the menu and waits for the list and
 * for the progress dialog to close. The tests then open a row, delete selected rows or all rows
 * through the fragment's action-mode callbacks and the confirmation dialog, and check row textures
 * that arrive late or after a row view is reused. The last test loads a hand-written preference
 * that contains a malformed line.
 */
package com.quavovex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.TestSupport;
import com.quavovex.lib.data.ColorName;
import com.quavovex.lib.data.FavoriteColor;
import com.quavovex.lib.data.GradelineType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	static String pref() {
		// Returns the raw stored favourites string, which tests compare line by line.
		return TestSupport.pref(R.string.pref_favorites);
	}

	/**
	 * Builds a fresh view for each row, with a null `convertView`, and joins "title / subtext" for
	 * each, each ending in "|", in adapter order.
	 */
	static String listed(HomeActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.favoriteList);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(((TextView) row.findViewById(R.id.favoriteRowTitle)).getText()).append(" / ")
					.append(((TextView) row.findViewById(R.id.favoriteRowSubText)).getText()).append('|');
		}
		return sb.toString();
	}

	static HomeActivity openFavorites() throws Exception {
		final HomeActivity activity = HomeTest.startHome();
		shadowOf(activity).clickMenuItem(R.id.menu_favorites);
		// Waiting for the progress dialog to close, and not only for the list view, makes sure the
		// adapter already holds the loaded rows.
		TestSupport.await(() -> activity.findViewById(R.id.favoriteList) != null && !progressShowing());
		return activity;
	}

	/** An action mode as the list's multi-choice mode hands it over; finishing it ends the fragment's mode. */
	static ActionMode mode(final FavoriteFragment fragment) {
		return new ActionMode() {
			public void setTitle(CharSequence title) { }
			public void setTitle(int resId) { }
			public void setSubtitle(CharSequence subtitle) { }
			public void setSubtitle(int resId) { }
			public void setCustomView(View view) { }
			public void invalidate() { }
			// Only `finish` has an effect: it hands the mode back to
			// `fragment.onDestroyActionMode`, which is how the framework ends a mode. Every other
			// setter does nothing and every getter returns null.
			public void finish() { fragment.onDestroyActionMode(this); }
			public Menu getMenu() { return null; }
			public CharSequence getTitle() { return null; }
			public CharSequence getSubtitle() { return null; }
			public View getCustomView() { return null; }
			public MenuInflater getMenuInflater() { return null; }
		};
	}

	static boolean progressShowing() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// An `AlertDialog` is left out because the delete confirmations are alert dialogs; any
		// other dialog that is showing counts as the progress dialog.
		return dialog != null && dialog.isShowing() && !(dialog instanceof AlertDialog);
	}

	@Test
	public void favouritesAreListedOpenedAndDeletedSelectedOrAll() throws Exception {
		HomeActivity waterfall = GradelineFragmentTest.openBrand(0);
		for (String colour : new String[] { "Glacier White", "Midnight Blue", "Solar Yellow" }) {
			// Clicks the heart in three rows of the first brand, which stores three favourites.
			GradelineFragmentTest.row(waterfall, colour).findViewById(R.id.gradelineFavoriteLayout).performClick();
		}

		// Back at once: the rows' textures arrive after the screen has gone
		HomeActivity activity = openFavorites();
		ListView list = (ListView) activity.findViewById(R.id.favoriteList);
		final List<ImageView> finishes = new ArrayList<ImageView>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			finishes.add((ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.favoriteRowFinish));
		}
		activity.onBackPressed();
		TestSupport.await(() -> finishes.stream().allMatch(finish -> finish.getDrawable() != null));

		activity = openFavorites();
		List<String> names = new ArrayList<String>();
		// `split` takes a regex, so the pipe is escaped. The names are sorted because the test
		// does not rely on the list's order.
		for (String line : listed(activity).split("\\|")) {
			names.add(line);
		}
		Collections.sort(names);
		assertEquals("[Glacier White / Linen, Midnight Blue / Linen, Solar Yellow / Laid]", names.toString());
		assertTrue(activity.optionsMenu.getItem(HomeActivity.MENU_INDEX_DELETE).isVisible());

		list = (ListView) activity.findViewById(R.id.favoriteList);
		// Outside delete mode a tap opens the product screen for that favourite.
		list.performItemClick(null, 0, 0);
		PaperProductTest.idle();
		assertTrue(activity.getCurrentFragment() instanceof PaperProductFragment);

		activity = openFavorites();
		list = (ListView) activity.findViewById(R.id.favoriteList);
		shadowOf(activity).clickMenuItem(R.id.menu_delete);
		PaperProductTest.idle();
		String first = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.favoriteRowTitle)).getText().toString();
		list.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.favoriteSelectedBckg).getVisibility());
		FavoriteFragment fragment = (FavoriteFragment) activity.getCurrentFragment();
		fragment.onActionItemClicked(mode(fragment), new RoboMenuItem(R.id.menu_delete_selected));
		// Nothing is removed until the confirmation dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PaperProductTest.idle();
		assertEquals(2, list.getAdapter().getCount());
		// Passing the stored string as the message shows it if the check fails. Two of the three
		// lines must remain, and none of them may hold the deleted title.
		assertTrue(pref(), !pref().contains(first) && pref().split("\n").length == 2);

		// Delete-all goes through the same fragment. It empties the list, shows the empty layout
		// and leaves an empty string stored.
		fragment.onActionItemClicked(mode(fragment), new RoboMenuItem(R.id.menu_delete_all));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PaperProductTest.idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.favoriteEmptyLayout).getVisibility());
		assertEquals("", pref());
	}

	/** Makes the colours favourites, as the heart does. */
	static void favourites(String brand, String finish, String... colours) throws Exception {
		TestSupport.awaitSync();
		NeenahCabinetApp app = NeenahCabinetApp.getApplication();
		for (String colour : colours) {
			// Looks up the `ColorName` through the map `loadColorNamesByBrand` returns, keyed
			// first by finish and then by colour name.
			app.setFavorite(app.getDatabaseHelper().loadColorNamesByBrand(brand).get(finish).get(colour));
		}
	}

	/**
	 * Returns the position of the first row whose `ColorName` has this name; the adapter's items
	 * must be `ColorName`s, and an `AssertionError` fails the test when none matches.
	 */
	static int at(ListView list, String colour) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ColorName) list.getAdapter().getItem(i)).getName().equals(colour)) {
				return i;
			}
		}
		throw new AssertionError(colour + " not listed");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRowShowsItsInclusionTextureAndARecycledRowWithoutOneShowsNone() throws Exception {
		favourites("CASCADE", "Linen", "Glacier White");
		favourites("AURORA", "Wove", "Ivory Mist");
		HomeActivity activity = openFavorites();
		ListView list = (ListView) activity.findViewById(R.id.favoriteList);
		View row = list.getAdapter().getView(at(list, "Ivory Mist"), null, list);
		final ImageView inclusion = (ImageView) row.findViewById(R.id.favoriteRowInclusion);
		TestSupport.await(() -> inclusion.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) inclusion.getDrawable()).getBitmap();
		Bitmap served;
		GradelineType aurora = NeenahCabinetApp.getApplication().getDatabaseHelper().getGradelineType(activity, "AURORA");
		try (InputStream in = new URL(aurora.getInclusionUrl(activity, "Wove", false, false)).openStream()) {
			served = BitmapFactory.decodeStream(in);
		}
		assertEquals(served.getPixel(served.getWidth() / 2, served.getHeight() / 2),
				shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

		// The row view that showed a texture is reused as `convertView` for a colour with none.
		// After the looper idles, its inclusion image must be empty, not the earlier texture.
		list.getAdapter().getView(at(list, "Glacier White"), row, list);
		PaperProductTest.idle();
		assertNull(inclusion.getDrawable());
	}

	@Test
	public void theLoadEndsSafelyAfterTheUserHasLeftAndTheListsChecksFollowADelete() throws Exception {
		favourites("CASCADE", "Linen", "Glacier White", "Midnight Blue");
		final HomeActivity left = HomeTest.startHome();
		// Opens favourites and presses home while the list loads. The helper must return null, and
		// home must stay current afterwards.
		assertNull(TestSupport.leaveWhileLoading(() -> {
			shadowOf(left).clickMenuItem(R.id.menu_favorites);
			PaperProductTest.idle();
		}, () -> shadowOf(left).clickMenuItem(android.R.id.home)));
		assertTrue(left.getCurrentFragment() instanceof HomeFragment);

		HomeActivity activity = openFavorites();
		ListView list = (ListView) activity.findViewById(R.id.favoriteList);
		assertEquals(2, list.getAdapter().getCount());

		// the list's own checks: one of two deleted, the next tap selects the row left
		list.setItemChecked(0, true);
		FavoriteFragment fragment = (FavoriteFragment) activity.getCurrentFragment();
		fragment.onActionItemClicked(mode(fragment), new RoboMenuItem(R.id.menu_delete_selected));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PaperProductTest.idle();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// After one of two rows is deleted, a tap checks the row left at position 0 and shows its
		// selected background, so the list's checks follow the delete.
		assertTrue(list.isItemChecked(0));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.favoriteSelectedBckg).getVisibility());
	}

	@Test
	public void storedFavouritesLoadAndRemoveByTheirKey() throws Exception {
		TestSupport.awaitSync();
		NeenahCabinetApp app = NeenahCabinetApp.getApplication();
		// Stores four lines, one of which has no tabs, and commits them synchronously before
		// reading.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_favorites),
				"Sage\tBIRCHWOOD\tLaid Digital\nbroken line\nKraft\tBIRCHWOOD\tWove\nWild Sage\tBIRCHWOOD\tLaid Digital").commit();
		List<String> loaded = new ArrayList<String>();
		for (FavoriteColor favorite : app.getFavoriteColors()) {
			loaded.add(favorite.toString());
		}
		Collections.sort(loaded);
		// The line without tabs is not loaded, and the other three become favourites whose
		// `toString` matches their stored line.
		assertEquals("[Kraft\tBIRCHWOOD\tWove, Sage\tBIRCHWOOD\tLaid Digital, Wild Sage\tBIRCHWOOD\tLaid Digital]", loaded.toString());

		// the key of Sage stands inside that of Wild Sage, which stays
		app.removeFavorite(app.getDatabaseHelper().loadColorNamesByBrand("BIRCHWOOD").get("Laid Digital").get("Sage"));
		// Only the exact Sage line is removed. The malformed line stays in the string, and the
		// Wild Sage line stays even though it contains the Sage line's text.
		assertEquals("broken line\nKraft\tBIRCHWOOD\tWove\nWild Sage\tBIRCHWOOD\tLaid Digital", pref());
		assertEquals(2, app.getFavoriteColors().size());
	}
}
