package com.quavovex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovex.lib.R;
import com.quavovex.lib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	static void openSearch(final HomeActivity activity) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.menu_search);
		TestSupport.await(() -> activity.getCurrentFragment() instanceof FilterSelectFragment
				&& activity.findViewById(R.id.filterSelectList) != null);
	}

	static String count(HomeActivity activity) {
		return ((TextView) activity.findViewById(R.id.filterApplyCountText)).getText().toString();
	}

	/** Taps a row of the list shown (filter rows, or a sub-list's rows) by its text. */
	static void tapRow(HomeActivity activity, int listId, String text) {
		ListView list = (ListView) activity.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			if (EnvelopesTest.findText(row, text) != null) {
				row.performClick();
				PaperProductTest.idle();
				return;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	@Test
	public void skuSearchOpensTheDetailOrSaysNothingWasFound() throws Exception {
		HomeActivity activity = HomeTest.startHome();
		openSearch(activity);
		AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.filterSelectSearchEdit);
		assertTrue(search.getAdapter().getCount() >= 18);
		search.setText("Z-404");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("No products found", ShadowToast.getTextOfLatestToast());

		search.setText(" B-3001 ");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		PaperProductTest.idle();
		assertTrue(activity.getCurrentFragment() instanceof DetailedPaperFragment);
		assertEquals("B-3001", ((TextView) activity.findViewById(R.id.detailIteNum)).getText());

		// turned, the system makes the detail again from its saved state before the app goes home
		HomeTest.controller.recreate();
		PaperProductTest.idle();
		assertTrue(HomeTest.controller.get().getCurrentFragment() instanceof HomeFragment);
	}

	@Test
	public void aFilterUpdatesTheCountAndApplyShowsTheResultsByBrand() throws Exception {
		final HomeActivity activity = HomeTest.startHome();
		activity.findViewById(R.id.homeSearchButton).performClick();
		TestSupport.await(() -> activity.findViewById(R.id.filterSelectList) != null);
		TestSupport.await(() -> count(activity).equals("0 results"));

		tapRow(activity, R.id.filterSelectList, "Color Families");
		tapRow(activity, R.id.genericListList, "Whites");
		activity.findViewById(R.id.genericListSave).performClick();
		TestSupport.await(() -> activity.findViewById(R.id.filterSelectList) != null && count(activity).equals("7 results"));
		assertEquals("(1)", ((TextView) EnvelopesTest.findText(activity.findViewById(R.id.filterSelectList), "(1)")).getText());

		// a second condition, cancelled, changes nothing; saved, it narrows the count
		tapRow(activity, R.id.filterSelectList, "Brands");
		tapRow(activity, R.id.genericListList, "AURORA\u00ae Cover");
		activity.findViewById(R.id.genericListCancel).performClick();
		TestSupport.await(() -> activity.findViewById(R.id.filterSelectList) != null && count(activity).equals("7 results"));
		tapRow(activity, R.id.filterSelectList, "Brands");
		tapRow(activity, R.id.genericListList, "AURORA\u00ae Cover");
		activity.findViewById(R.id.genericListSave).performClick();
		TestSupport.await(() -> activity.findViewById(R.id.filterSelectList) != null && count(activity).equals("2 results"));

		activity.findViewById(R.id.filterSelectApply).performClick();
		TestSupport.await(() -> activity.getCurrentFragment() instanceof GradelineFragment
				&& activity.findViewById(R.id.gradelineList) != null);
		assertEquals("2 results", activity.getActionBar().getTitle());
		assertEquals("[AURORA\u00ae Cover]|Ivory Mist / Wove|", GradelineFragmentTest.rows(activity));

		// back on the filter screen, Clear empties the filter
		activity.onBackPressed();
		TestSupport.await(() -> activity.findViewById(R.id.filterSelectList) != null);
		activity.findViewById(R.id.filterSelectClear).performClick();
		PaperProductTest.idle();
		assertEquals(null, EnvelopesTest.findText(activity.findViewById(R.id.filterSelectList), "(1)"));
	}

	@Test
	public void envelopeSizeFilterSavesAndItsClearEmptiesIt() throws Exception {
		final HomeActivity activity = HomeTest.startHome();
		openSearch(activity);
		tapRow(activity, R.id.filterSelectList, "Envelope Sizes");
		activity.findViewById(R.id.envelopesAstyleButton).performClick();
		TestSupport.await(() -> activity.getCurrentFragment() instanceof GenericListFragment
				&& activity.findViewById(R.id.genericListList) != null);
		tapRow(activity, R.id.genericListList, "A7");
		activity.findViewById(R.id.genericListSave).performClick();
		PaperProductTest.idle();
		assertTrue(activity.getCurrentFragment() instanceof EnvelopeFragment);
		activity.findViewById(R.id.genericListSave).performClick();
		TestSupport.await(() -> activity.findViewById(R.id.filterSelectList) != null && count(activity).equals("2 results"));

		tapRow(activity, R.id.filterSelectList, "Envelope Sizes");
		activity.findViewById(R.id.genericListClear).performClick();
		activity.findViewById(R.id.genericListCancel).performClick();
		TestSupport.await(() -> activity.findViewById(R.id.filterSelectList) != null && count(activity).equals("0 results"));
	}
}
