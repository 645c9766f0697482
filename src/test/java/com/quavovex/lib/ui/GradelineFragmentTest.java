/*
 * Tests the gradeline list that both a brand and a colour family open. Rows are finish headers,
 * each followed by its colour rows, and the header views are plain `TextView`s. The helpers build
 * fresh row views from the adapter and find rows by colour name, so tests can click a row's icons
 * directly. The tests cover the row icons, the favourite heart and its stored line, the envelope
 * entry, filtering through the sort dialog, and the bitmap decoding helper with zero sizes.
 */
package com.quavovex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.TestSupport;
import com.quavovex.lib.data.ColorName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GradelineFragmentTest {

	/** Opens a brand from the home grid, as a tap does. */
	static HomeActivity openBrand(int position) throws Exception {
		final HomeActivity activity = HomeTest.startHome();
		GridView grid = (GridView) activity.findViewById(R.id.homeGrid);
		// Clicks the image in a freshly built row view at that position. Both the fragment switch
		// and the list load happen later, so the wait checks for both.
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.homeRowImage).performClick();
		TestSupport.await(() -> activity.getCurrentFragment() instanceof GradelineFragment
				&& activity.findViewById(R.id.gradelineList) != null);
		return activity;
	}

	/** The rows shown: "[header]" or "name / subtext". */
	static String rows(HomeActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.gradelineList);
		ListAdapter adapter = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// `ColorName` items are colour rows; any other item is a finish header whose row view
			// is itself the `TextView`.
			if (adapter.getItem(i) instanceof ColorName) {
				sb.append(((TextView) row.findViewById(R.id.gradelineRowTitle)).getText()).append(" / ")
						.append(((TextView) row.findViewById(R.id.gradelineRowSubText)).getText()).append('|');
			} else {
				sb.append('[').append(((TextView) row).getText()).append("]|");
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the position of the first colour row with this name, skips headers, and fails the
	 * test when the name is absent.
	 */
	static int position(HomeActivity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.gradelineList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ColorName && ((ColorName) item).getName().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not shown");
	}

	static View row(HomeActivity activity, String name) {
		ListView list = (ListView) activity.findViewById(R.id.gradelineList);
		// Builds a new view for the row rather than finding the one on screen; clicks on its child
		// views act on that row's item.
		return list.getAdapter().getView(position(activity, name), null, list);
	}

	static void clickRow(HomeActivity activity, String name) {
		int position = position(activity, name);
		((ListView) activity.findViewById(R.id.gradelineList)).performItemClick(null, position, position);
		// Idling the main looper runs the fragment transaction the click posted, so the caller
		// sees the new fragment.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void brandWaterfallGroupsByFinishAndOpensTheProductScreen() throws Exception {
		HomeActivity activity = openBrand(0);
		assertEquals("CASCADE Papers", activity.getActionBar().getTitle());
		// Each finish header is followed by its colours: Laid with one colour, then Linen with
		// two, each subtext being the brand's full name.
		assertEquals("[Laid]|Solar Yellow / CASCADE Papers|[Linen]|Glacier White / CASCADE Papers|"
				+ "Midnight Blue / CASCADE Papers|", rows(activity));
		View white = row(activity, "Glacier White");
		// The subtitle joins three values with " | ".
		assertEquals("W | C | 96 Brightness", ((TextView) white.findViewById(R.id.gradelineRowSubtitle)).getText().toString());
		assertEquals(View.VISIBLE, white.findViewById(R.id.gradelinePcfImage).getVisibility());
		assertEquals(View.GONE, white.findViewById(R.id.gradelineCarbonalNeutralImage).getVisibility());
		assertEquals(View.VISIBLE, white.findViewById(R.id.gradelineEnvelopeLayout).getVisibility());
		// The sort item in the options menu is visible while a brand's list is shown.
		assertTrue(activity.optionsMenu.getItem(HomeActivity.MENU_INDEX_SORT).isVisible());

		clickRow(activity, "Glacier White");
		assertTrue(activity.getCurrentFragment() instanceof PaperProductFragment);
	}

	@Test
	public void heartAddsAndRemovesTheFavouriteInItsStoredForm() throws Exception {
		HomeActivity activity = openBrand(0);
		NeenahCabinetApp app = NeenahCabinetApp.getApplication();
		View white = row(activity, "Glacier White");

		white.findViewById(R.id.gradelineFavoriteLayout).performClick();
		// The first tap adds the favourite: a toast confirms it, the stored string becomes a
		// single line of colour, brand id and finish separated by tabs, and the heart image
		// changes.
		assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
		assertEquals("Glacier White\tCASCADE\tLinen", TestSupport.pref(R.string.pref_favorites));
		assertEquals(R.drawable.heart, shadowOf(((android.widget.ImageView) white.findViewById(R.id.gradelineFavoriteImage))
				.getDrawable()).getCreatedFromResId());

		white.findViewById(R.id.gradelineFavoriteLayout).performClick();
		assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
		// The default "x" tells a missing key from an empty value; removing the last favourite
		// leaves an empty string stored under the key.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.pref_favorites), "x"));
	}

	@Test
	public void envelopeIconOpensTheEnvelopeTypesForThatColour() throws Exception {
		HomeActivity activity = openBrand(0);
		row(activity, "Midnight Blue").findViewById(R.id.gradelineEnvelopeLayout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.getCurrentFragment() instanceof EnvelopeFragment);
		assertEquals("Midnight Blue", activity.getActionBar().getTitle());
		// a brand without envelopes shows no envelope icon
		HomeActivity other = openBrand(1);
		assertEquals(View.GONE, row(other, "Crimson").findViewById(R.id.gradelineEnvelopeLayout).getVisibility());
	}

	@Test
	public void colourFamilyButtonShowsThatFamilyGroupedByFinish() throws Exception {
		final HomeActivity activity = HomeTest.startHome();
		activity.findViewById(R.id.homeColorFamiliesText).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Color Families", activity.getActionBar().getTitle());
		activity.findViewById(R.id.colorfWhitesButton).performClick();
		TestSupport.await(() -> activity.getCurrentFragment() instanceof GradelineFragment
				&& activity.findViewById(R.id.gradelineList) != null);
		assertEquals("Whites", activity.getActionBar().getTitle());
		// A colour family collects colours from several brands and still groups them under finish
		// headers, each subtext naming the colour's own brand.
		assertEquals("[Linen]|Glacier White / CASCADE Papers|[Wove]|Ivory Mist / AURORA\u00ae Cover|", rows(activity));

		// back before the family has loaded: nothing opens and nothing stops
		activity.onBackPressed();
		activity.findViewById(R.id.homeColorFamiliesText).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Taps the Whites button and presses back while that family loads; the helper must return
		// null, and home must stay current.
		assertNull(TestSupport.leaveWhileLoading(() -> activity.findViewById(R.id.colorfWhitesButton).performClick(),
				() -> activity.onBackPressed()));
		assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
	}

	@Test
	public void sortDialogNarrowsTheRowsToAFinishAndAWeight() throws Exception {
		HomeActivity activity = openBrand(0);
		shadowOf(activity).clickMenuItem(R.id.menu_sort);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// turned, the system makes the dialog again with its values
		HomeTest.controller.recreate();
		activity = HomeTest.controller.get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The recreated activity is left as it is, and a new home is started so the dialog can be
		// opened on a known screen.
		activity = openBrand(0);
		shadowOf(activity).clickMenuItem(R.id.menu_sort);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Spinner finishes = (Spinner) activity.findViewById(R.id.sortSpinner1);
		Spinner weights = (Spinner) activity.findViewById(R.id.sortSpinner2);
		// Position 2 of the finish spinner is Linen.
		assertEquals("Linen", finishes.getAdapter().getItem(2));
		assertEquals(4, weights.getAdapter().getCount()); // header, 24W, 80C, 80T
		finishes.setSelection(2);
		// Index 3 is the 80T weight. Linen together with 80T leaves a single colour under its
		// header.
		weights.setSelection(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		activity.findViewById(R.id.sortButtonDone).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertTrue(activity.getCurrentFragment() instanceof GradelineFragment);
		assertEquals("[Linen]|Midnight Blue / CASCADE Papers|", rows(activity));
	}

	@Test
	public void decodingCopesWithAHeightOfZero() {
		android.content.res.Resources res = org.robolectric.RuntimeEnvironment.getApplication().getResources();
		Bitmap half = GradelineFragment.decodeSampledBitmapFromResource(res, R.drawable.laid_dark_140x140, 70, 0);
		assertEquals(70, half.getWidth());
		Bitmap whole = GradelineFragment.decodeSampledBitmapFromResource(res, R.drawable.laid_dark_140x140, 0, 0);
		assertEquals(140, whole.getWidth());
		assertFalse(GradelineFragment.decodeSampledBitmapFromResource(res, R.drawable.laid_dark_140x140, 100, 100).getWidth() < 100);
	}
}
