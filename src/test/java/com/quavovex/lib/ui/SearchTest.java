package com.quavovex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovex.lib.R;
import com.quavovex.lib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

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

		// Apply, and home before the results have loaded: nothing opens and nothing stops
		tapRow(activity, R.id.filterSelectList, "Color Families");
		tapRow(activity, R.id.genericListList, "Whites");
		activity.findViewById(R.id.genericListSave).performClick();
		TestSupport.await(() -> activity.findViewById(R.id.filterSelectList) != null && count(activity).equals("7 results"));
		assertNull(TestSupport.leaveWhileLoading(() -> activity.findViewById(R.id.filterSelectApply).performClick(),
				() -> shadowOf(activity).clickMenuItem(android.R.id.home)));
		assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
	}

	@Test
	public void weightsKeepTheirListAndSelectAllWorksAfterASingleTap() throws Exception {
		final HomeActivity activity = HomeTest.startHome();
		openSearch(activity);
		tapRow(activity, R.id.filterSelectList, "Weights");
		TestSupport.await(() -> activity.findViewById(R.id.weightsListview) != null);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.weightsListview);
		ExpandableListAdapter weights = list.getExpandableListAdapter();
		int text = 0;
		while (!"Text".equals(weights.getGroup(text))) {
			text++;
		}
		int shown = weights.getChildrenCount(text);

		// all of Text, then one of them off: Text keeps all its weights
		weights.getGroupView(text, true, null, list).performClick();
		weights.getChildView(text, 0, false, null, list).performClick();
		assertEquals(shown, weights.getChildrenCount(text));
		assertFalse(((CheckBox) weights.getChildView(text, 0, false, null, list).findViewById(R.id.genericRowCheckbox)).isChecked());

		// select-all after a tap that left it as it was
		activity.findViewById(R.id.weightsSelectAllCheckbox).performClick();
		assertTrue(((CheckBox) weights.getChildView(text, 0, false, null, list).findViewById(R.id.genericRowCheckbox)).isChecked());
	}

	@Test
	public void aListWithoutASelectAllRowTreatsItsFirstRowAsAnElement() throws Exception {
		HomeActivity activity = HomeTest.startHome();
		GenericListFragment fragment = new GenericListFragment();
		fragment.setElements(new ArrayList<String>(Arrays.asList("Alpha", "Beta", "Gamma")), null);
		fragment.setImageIds(new ArrayList<Integer>(Arrays.asList(R.drawable.icon1, R.drawable.icon2, R.drawable.icon3)));
		activity.showFragmentAndAddToBackstack(fragment);
		PaperProductTest.idle();
		tapRow(activity, R.id.genericListList, "Beta");
		tapRow(activity, R.id.genericListList, "Gamma");
		assertEquals("[Beta, Gamma]", fragment.getCheckedItems().toString());
		ListView rows = (ListView) activity.findViewById(R.id.genericListList);
		ImageView first = (ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.genericRowImage);
		assertEquals(View.VISIBLE, first.getVisibility());
		assertEquals(R.drawable.icon1, shadowOf(first.getDrawable()).getCreatedFromResId());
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
