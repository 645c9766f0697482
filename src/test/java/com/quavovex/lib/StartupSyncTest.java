/*
 * Checks what one start-up sync leaves behind: the brand order preference, the counts of three
 * tables, the brand display names in order, and one product's stock with an empty price.
 */
package com.quavovex.lib;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.quavovex.lib.data.Availability.AvailabilityKey;
import com.quavovex.lib.data.GradelineType;
import com.quavovex.lib.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupSyncTest {

	@Test
	public void startFillsPreferencesAndTablesFromTheServer() throws Exception {
		TestSupport.awaitSync();
		NeenahCabinetApp app = NeenahCabinetApp.getApplication();
		assertEquals("CASCADE\tAURORA\tBIRCHWOOD\t", PreferenceManager.getDefaultSharedPreferences(app)
				.getString(app.getString(R.string.pref_brands_order), null));
		// The counts and names match the data served during the test run.
		assertEquals(3, TestSupport.count(DatabaseHelper.TABLE_NAME_GRADELINES));
		assertEquals(18, TestSupport.count(DatabaseHelper.TABLE_NAME_PRODUCTS));
		assertEquals(18, TestSupport.count(DatabaseHelper.TABLE_NAME_AVAILABILITY));

		List<String> names = new ArrayList<String>();
		// The expected order of names equals the brand order preference asserted above.
		for (GradelineType gradeline : app.getDatabaseHelper().getGradelineTypes(app)) {
			names.add(gradeline.getDisplayName());
		}
		assertEquals("[CASCADE Papers, AURORA\u00ae Cover, BIRCHWOOD Writing]", names.toString());
		// signed out: stock comes without prices
		assertEquals("12", app.getDatabaseHelper().getAvailability("C-1001").getValue(AvailabilityKey.OnHandQty));
		assertEquals("", app.getDatabaseHelper().getAvailability("C-1001").getValue(AvailabilityKey.BasePrice));
	}
}
