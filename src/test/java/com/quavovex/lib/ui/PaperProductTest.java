package com.quavovex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.TestSupport;
import com.quavovex.lib.data.Availability.AvailabilityKey;
import com.quavovex.lib.data.Product;
import com.quavovex.lib.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaperProductTest {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in through the menu's sign item and the login screen, and waits for the priced availability. */
	static void signIn(final HomeActivity activity, String user, String password) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.menu_sign);
		idle();
		((EditText) activity.findViewById(R.id.loginUsername)).setText(user);
		((EditText) activity.findViewById(R.id.loginPassword)).setText(password);
		activity.findViewById(R.id.loginSignButton).performClick();
	}

	static void awaitPrices() throws Exception {
		TestSupport.await(() -> !"".equals(NeenahCabinetApp.getApplication().getDatabaseHelper().getAvailability("C-1001")
				.getValue(AvailabilityKey.BasePrice)) && !NeenahCabinetApp.getApplication().isSynchronizingNow());
	}

	static String listRows(HomeActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.paperList);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(((Product) list.getAdapter().getItem(i)).getValue(Product.ProductKey.SKU)).append('|');
		}
		return sb.toString();
	}

	static HomeActivity openProductScreen(String color) throws Exception {
		HomeActivity activity = GradelineFragmentTest.openBrand(0);
		GradelineFragmentTest.clickRow(activity, color);
		return activity;
	}

	static void fling(HomeActivity activity, float fromX, float toX) {
		long now = SystemClock.uptimeMillis();
		activity.onFling(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0),
				MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 100, 0), toX - fromX, 0);
		idle();
	}

	@Test
	public void productScreenTabsListSheetsEnvelopesAndTheSwatchAndFlingMovesOneTab() throws Exception {
		HomeActivity activity = openProductScreen("Glacier White");
		ActionBar bar = activity.getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Glacier White", bar.getTitle());
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertEquals("C-1001|C-1002|", listRows(activity));
		assertEquals("8 1/2 x 11", ((TextView) ((ListView) activity.findViewById(R.id.paperList)).getAdapter()
				.getView(0, null, null).findViewById(R.id.paperRowSize)).getText());

		fling(activity, 300, 50);
		assertEquals(1, bar.getSelectedNavigationIndex());
		assertEquals("C-1003|C-1004|C-1008|", listRows(activity));
		fling(activity, 300, 50);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.paperSwatchesLayout).getVisibility());
		assertEquals("Glacier White", ((TextView) activity.findViewById(R.id.swatchTitle)).getText());
		assertNull(((PaperProductFragment) activity.getCurrentFragment()).getTabToSelect(true));
		fling(activity, 50, 300);
		assertEquals(1, bar.getSelectedNavigationIndex());

		ListView list = (ListView) activity.findViewById(R.id.paperList);
		list.performItemClick(null, 1, 1);
		idle();
		assertTrue(activity.getCurrentFragment() instanceof DetailedPaperFragment);
		assertEquals(0, bar.getTabCount());
		assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, bar.getNavigationMode());
		assertEquals("C-1004", ((TextView) activity.findViewById(R.id.detailIteNum)).getText());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.envelopeRowImage).getVisibility());
	}

	@Test
	public void envelopeRowsAreLimitedToTheFiltersSizeAndType() throws Exception {
		HomeActivity activity = HomeTest.startHome();
		PaperProductFragment fragment = new PaperProductFragment();
		com.quavovex.lib.data.ColorName white = NeenahCabinetApp.getApplication().getDatabaseHelper()
				.loadColorNamesByBrand("CASCADE").get("Linen").get("Glacier White");
		fragment.setProducts(white.getProducts());
		fragment.setName(white);
		fragment.setType(1);
		fragment.setFilterEnvType("A-Style");
		activity.showFragmentAndAddToBackstack(fragment);
		idle();
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
		assertEquals("C-1003|C-1008|", listRows(activity));
		fragment.setFilterEnvSize("A2");
		assertEquals(1, fragment.getRows("", "").size());
		assertEquals(0, fragment.getRows("80T", "").size());
		assertEquals(0, fragment.getTabToSelect(false).getPosition());
		assertEquals(2, fragment.getTabToSelect(true).getPosition());
	}

	@Test
	public void theSwatchTakesTheLargeTextures() {
		assertEquals(R.drawable.weave_dark_b, UiUtils.getFinishResId("Eames Weave", true, true, null));
		assertEquals(R.drawable.linen_light_b, UiUtils.getFinishResId("Linen Digital", false, true, null));
		assertEquals(R.drawable.long_fiber_dark_b, UiUtils.getInclusionResId("Long fiber", true, true));
	}

	@Test
	public void detailShowsStockAndPricesOnlyWhenSignedIn() throws Exception {
		HomeActivity activity = openProductScreen("Glacier White");
		((ListView) activity.findViewById(R.id.paperList)).performItemClick(null, 0, 0);
		idle();
		assertEquals("C-1001", ((TextView) activity.findViewById(R.id.detailIteNum)).getText());
		assertEquals("Writing", ((TextView) activity.findViewById(R.id.detailedWt)).getText());
		assertEquals("FSC Certified\nGreen-e Certified\nPost-Consumer Fiber\n",
				TestSupport.texts(activity.findViewById(R.id.detailedEnvLayout)));
		assertEquals(View.GONE, activity.findViewById(R.id.detailedPricingLayout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.detailedCountryPartsLayout).getVisibility());

		signIn(activity, "sales", "paper123");
		awaitPrices();
		activity = openProductScreen("Glacier White");
		((ListView) activity.findViewById(R.id.paperList)).performItemClick(null, 0, 0);
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.detailedPricingLayout).getVisibility());
		assertEquals("500", ((TextView) activity.findViewById(R.id.detailedShts)).getText());
		assertEquals("Shts/Ctn", ((TextView) activity.findViewById(R.id.detailedShtsLabel)).getText().toString());
		assertEquals("12", ((TextView) activity.findViewById(R.id.detailedWiscCartoonsText)).getText());
		assertEquals("6,000", ((TextView) activity.findViewById(R.id.detailedWescSheets)).getText());
		assertEquals("75", ((TextView) activity.findViewById(R.id.detailedWescPounds)).getText());
		assertEquals("($40.00) / cwt", ((TextView) activity.findViewById(R.id.detailedBase)).getText());

		// stock without its pounds: the counts before them and the prices are still shown
		withoutPounds("C-1001");
		activity = openProductScreen("Glacier White");
		((ListView) activity.findViewById(R.id.paperList)).performItemClick(null, 0, 0);
		idle();
		assertEquals("6,000", ((TextView) activity.findViewById(R.id.detailedWescSheets)).getText());
		assertEquals("($40.00) / cwt", ((TextView) activity.findViewById(R.id.detailedBase)).getText());
	}

	static void withoutPounds(String sku) {
		ContentValues none = new ContentValues();
		none.putNull(AvailabilityKey.AvailableLbs.name());
		NeenahCabinetApp.getApplication().getDatabaseHelper().getWritableDatabase()
				.update(DatabaseHelper.TABLE_NAME_AVAILABILITY, none, "SKU=?", new String[] { sku });
	}

	static String shareText(HomeActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		return ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void shareSendsAnEmailWithTheProductAndPricesWhenSignedIn() throws Exception {
		HomeActivity activity = openProductScreen("Glacier White");
		((ListView) activity.findViewById(R.id.paperList)).performItemClick(null, 0, 0);
		idle();
		assertTrue(activity.optionsMenu.getItem(HomeActivity.MENU_INDEX_SHARE).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Item Number C-1001"));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Item #\tC-1001\nColor Name\tGlacier White\nFinish \tLinen"));
		assertTrue(text, text.contains("Green-e Certified\n"));
		assertFalse(text, text.contains("Base price"));
		assertTrue(text, text.contains("\nSize \t8 1/2 x 11"));

		activity = openProductScreen("Glacier White");
		fling(activity, 300, 50);
		((ListView) activity.findViewById(R.id.paperList)).performItemClick(null, 0, 0);
		idle();
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		text = ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Item #\tC-1003") && text.contains("\nSize \tA7"));

		signIn(activity, "sales", "paper123");
		awaitPrices();
		activity = openProductScreen("Glacier White");
		((ListView) activity.findViewById(R.id.paperList)).performItemClick(null, 0, 0);
		idle();
		shadowOf(activity).clickMenuItem(R.id.menu_share);
		text = ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Wisconsin\nIn stock\n12 Cartoons\n6,000 Sheets\n75 Pounds"));
		assertTrue(text, text.contains("Base price \t($40.00) / cwt"));

		// stock without its pounds, then no stock row at all: the e-mail still goes
		withoutPounds("C-1001");
		text = shareText(activity);
		assertTrue(text, !text.contains("Wisconsin") && text.contains("Base price \t($40.00) / cwt"));
		NeenahCabinetApp.getApplication().getDatabaseHelper().getWritableDatabase()
				.delete(DatabaseHelper.TABLE_NAME_AVAILABILITY, "SKU=?", new String[] { "C-1001" });
		text = shareText(activity);
		assertTrue(text, text.contains("Item #\tC-1001") && !text.contains("Base price"));
	}
}
