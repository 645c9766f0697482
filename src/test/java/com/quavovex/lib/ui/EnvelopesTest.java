/*
 * Drives the envelope screens through `HomeActivity`. Tapping an envelope type opens
 * `EnvelopeSizesFragment` as a dialog; choosing a size shows that type's colour thumbnails, and a
 * thumbnail opens the product list for the colour and size. From a gradeline row's envelope icon
 * the same size dialog leads straight to the products. The helpers find views by text or tag and
 * wait with `TestSupport.await`, because each step loads its data off the main thread. The last
 * test reads the sizes per type straight from the database.
 */
package com.quavovex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.TestSupport;
import com.quavovex.lib.data.EnvelopeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnvelopesTest {

	/**
	 * Searches depth-first, children in order, and returns the first `TextView` whose whole text
	 * equals `text`, or null when none matches.
	 */
	static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps an envelope type and waits for its sizes dialog. */
	static ListView openSizes(final HomeActivity activity, int typeButton) throws Exception {
		activity.findViewById(typeButton).performClick();
		TestSupport.await(() -> sizesDialog(activity) != null && sizesDialog(activity).getDialog() != null);
		return (ListView) sizesDialog(activity).getDialog().findViewById(R.id.genericListList);
	}

	static EnvelopeSizesFragment sizesDialog(HomeActivity activity) {
		// Looks the dialog up by the tag `EnvelopeSizesFragment.class.toString()`; it returns null
		// while no sizes dialog is shown, which the wait in `openSizes` relies on.
		return (EnvelopeSizesFragment) activity.getSupportFragmentManager().findFragmentByTag(EnvelopeSizesFragment.class.toString());
	}

	/**
	 * Compares each adapter item to `size` with `equals`, so it only works when the items are
	 * plain strings. It clicks the first match and fails the test with an `AssertionError` when
	 * the size is not offered.
	 */
	static void chooseSize(ListView sizes, String size) {
		for (int i = 0; i < sizes.getAdapter().getCount(); i++) {
			if (size.equals(sizes.getAdapter().getItem(i))) {
				sizes.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(size + " not offered");
	}

	/**
	 * Clicks the parent of the label, which is the thumbnail that takes the tap. It then waits
	 * until the product fragment is current and its list has been laid out.
	 */
	static void tapColour(final HomeActivity activity, String colour) throws Exception {
		((View) findText(activity.findViewById(R.id.envThumnailsMainLayout), colour).getParent()).performClick();
		TestSupport.await(() -> activity.getCurrentFragment() instanceof PaperProductFragment
				&& activity.findViewById(R.id.paperList) != null);
	}

	@Test
	public void typeSizeThumbnailsAndAColourOpenThatColoursEnvelopesOfTheSizeChosen() throws Exception {
		final HomeActivity activity = HomeTest.startHome();
		activity.findViewById(R.id.homeEnvelopesText).performClick();
		PaperProductTest.idle();
		assertEquals("Envelopes", activity.getActionBar().getTitle());

		ListView sizes = openSizes(activity, R.id.envelopesAstyleButton);
		assertEquals(2, sizes.getAdapter().getCount());
		chooseSize(sizes, "A7");
		TestSupport.await(() -> activity.getCurrentFragment() instanceof EnvelopeThumbnailsFragment
				&& activity.findViewById(R.id.envThumnailsMainLayout) != null);
		assertEquals("A-Style", activity.getActionBar().getTitle());
		String shown = TestSupport.texts(activity.findViewById(R.id.envThumnailsMainLayout));
		// `TestSupport.texts` ends each text in the thumbnail layout with a newline, so the string
		// lists the labels in the order they are laid out for A7.
		assertEquals("Linen\nGlacier White\nMidnight Blue\n", shown);

		tapColour(activity, "Glacier White");
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
		// `listRows` gives each product's SKU followed by "|", so exactly one product matches this
		// colour at A7.
		assertEquals("C-1003|", PaperProductTest.listRows(activity));

		// back to the thumbnails, switch the size, and the colour opens the new size
		activity.onBackPressed();
		PaperProductTest.idle();
		Spinner spinner = (Spinner) activity.findViewById(R.id.envThumbnailsSpinner);
		// Looks up A2's position in the spinner's own adapter rather than using a fixed index, so
		// the order of the sizes does not matter.
		spinner.setSelection(((android.widget.ArrayAdapter<String>) spinner.getAdapter()).getPosition("A2"));
		PaperProductTest.idle();
		// Under A2 the thumbnails reload and show one colour fewer than under A7.
		assertEquals("Linen\nGlacier White\n", TestSupport.texts(activity.findViewById(R.id.envThumnailsMainLayout)));
		tapColour(activity, "Glacier White");
		assertEquals("C-1008|", PaperProductTest.listRows(activity));
	}

	@Test
	public void colourModeListsThatColoursEnvelopesOfTheChosenSize() throws Exception {
		final HomeActivity activity = GradelineFragmentTest.openBrand(0);
		GradelineFragmentTest.row(activity, "Glacier White").findViewById(R.id.gradelineEnvelopeLayout).performClick();
		PaperProductTest.idle();
		chooseSize(openSizes(activity, R.id.envelopesCommercialButton), "#10");
		PaperProductTest.idle();
		assertTrue(activity.getCurrentFragment() instanceof PaperProductFragment);
		assertEquals("C-1004|", PaperProductTest.listRows(activity));
	}

	@Test
	public void leavingWhileTheSizesOrTheColoursLoadOpensAndStopsNothing() throws Exception {
		final HomeActivity activity = HomeTest.startHome();
		activity.findViewById(R.id.homeEnvelopesText).performClick();
		PaperProductTest.idle();
		// The square type is tapped, and home is pressed while its sizes load. The test expects
		// `leaveWhileLoading` to return null and the home fragment to stay current afterwards.
		assertNull(TestSupport.leaveWhileLoading(() -> activity.findViewById(R.id.envelopesSquareButton).performClick(),
				() -> shadowOf(activity).clickMenuItem(android.R.id.home)));
		assertTrue(activity.getCurrentFragment() instanceof HomeFragment);

		activity.findViewById(R.id.homeEnvelopesText).performClick();
		PaperProductTest.idle();
		final ListView sizes = openSizes(activity, R.id.envelopesAstyleButton);
		// Dismissing the dialog while the A7 thumbnails load must leave the envelope-type screen
		// current rather than opening the thumbnails.
		assertNull(TestSupport.leaveWhileLoading(() -> chooseSize(sizes, "A7"), () -> sizesDialog(activity).dismiss()));
		assertTrue(activity.getCurrentFragment() instanceof EnvelopeFragment);
	}

	@Test
	public void sizesComeFromTheDataPerType() throws Exception {
		TestSupport.awaitSync();
		// Sizes are read per envelope type; the `UiUtils` variant takes the database helper as an
		// argument and gives the one Baronial size.
		assertEquals("[A2, A7]", NeenahCabinetApp.getApplication().getDatabaseHelper().getEnvelopeSizes(EnvelopeType.A_STYLE).toString());
		assertEquals("[5 1/2 Baronial]", UiUtils.getEnvelopeSizes(EnvelopeType.BARONIAL,
				NeenahCabinetApp.getApplication().getDatabaseHelper()).toString());
	}
}
