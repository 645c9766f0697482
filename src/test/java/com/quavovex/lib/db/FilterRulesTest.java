/*
 * Checks how the database's `applyFilter` counts products once the app's sync has filled the
 * tables, and how `UiUtils.convertWights` maps weight labels between their shown and stored forms.
 * The first test adds one kind of condition at a time to a single `Filter`. It calls `clear()`
 * between groups so that one group's conditions never carry into the next count. Later steps pass
 * a results map, so the matches are also collected by brand and colour.
 */
package com.quavovex.lib.db;

import static org.junit.Assert.assertEquals;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.TestSupport;
import com.quavovex.lib.data.ColorFamilyType;
import com.quavovex.lib.data.ColorName;
import com.quavovex.lib.data.EnvironmentSpec;
import com.quavovex.lib.data.Filter;
import com.quavovex.lib.ui.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {

	@Test
	public void eachKindOfConditionCountsTheProductsThatAreNotDeleted() throws Exception {
		// The counts below depend on the synced rows, so the sync has to end first; a partly
		// filled table would give smaller numbers.
		TestSupport.awaitSync();
		DatabaseHelper db = NeenahCabinetApp.getApplication().getDatabaseHelper();
		Filter filter = new Filter();
		// A filter with no condition counts 0, not every product. Passing null for the results map
		// asks for the count alone.
		assertEquals(0, db.applyFilter(filter, null));

		filter.getGradelines().add(db.getGradelineType(null, "AURORA"));
		assertEquals(4, db.applyFilter(filter, null)); // the deleted A-2005 is left out
		filter.getColorFamilies().add(ColorFamilyType.WHITE);
		// The colour family narrows the brand's 4 matches to 2, so a family is ANDed with the
		// gradeline rather than ORed.
		assertEquals(2, db.applyFilter(filter, null));
		filter.clear();

		filter.setPaperSizes(new ArrayList<String>(Arrays.asList("23 x 35")));
		assertEquals(2, db.applyFilter(filter, null));
		filter.clear();
		filter.setEnvelopeSizes(new ArrayList<String>(Arrays.asList("A7", "#10")));
		// The two sizes are alternatives: a product with either A7 or #10 counts, 3 in all.
		assertEquals(3, db.applyFilter(filter, null));
		filter.clear();

		HashMap<String, ArrayList<String>> weights = new HashMap<String, ArrayList<String>>();
		weights.put("Text", new ArrayList<String>(Arrays.asList("80T")));
		weights.put("Cover", new ArrayList<String>(Arrays.asList("80C", "100C")));
		weights.put("Writing", new ArrayList<String>()); // a category with none chosen adds no OR
		filter.setWeights(weights);
		// One Text weight and two Cover weights are ORed together and match 6 products.
		assertEquals(6, db.applyFilter(filter, null));
		filter.clear();

		filter.setFinishes(new ArrayList<String>(Arrays.asList("Wove")));
		assertEquals(3, db.applyFilter(filter, null));
		filter.setDigitalFinishes(new ArrayList<String>(Arrays.asList("Laid Digital")));
		assertEquals(6, db.applyFilter(filter, null)); // a Wove or a Laid Digital product
		filter.clear();

		filter.getEnvSpec().add(EnvironmentSpec.CarbonNeutral);
		filter.getEnvSpec().add(EnvironmentSpec.Alernative);
		TreeMap<String, TreeMap<String, ColorName>> results = new TreeMap<String, TreeMap<String, ColorName>>();
		// A non-null map is filled with the matches, keyed first by the brand's full name and then
		// by colour name. Because both levels are `TreeMap`s, the key strings asserted below come
		// out sorted.
		assertEquals(3, db.applyFilter(filter, results));
		assertEquals("[AURORA\u00ae Cover]", results.keySet().toString());
		assertEquals("[Crimson, Ivory Mist]", results.get("AURORA\u00ae Cover").keySet().toString());
	}

	@Test
	public void weightsConvertToTheStoredFormAndBack() {
		HashMap<String, ArrayList<String>> shown = new HashMap<String, ArrayList<String>>();
		shown.put("Text", new ArrayList<String>(Arrays.asList("80Txt")));
		shown.put("Double Thick Cover", new ArrayList<String>(Arrays.asList("130DTC")));
		shown.put("Tag", new ArrayList<String>(Arrays.asList("100Tag")));
		shown.put("Cover", new ArrayList<String>(Arrays.asList("80C")));
		HashMap<String, ArrayList<String>> stored = UiUtils.convertWights(shown, true);
		assertEquals("[80T]", stored.get("Text").toString());
		assertEquals("[130D]", stored.get("Double Thick Cover").toString());
		assertEquals("[100T]", stored.get("Tag").toString());
		assertEquals("[80C]", stored.get("Cover").toString());
		assertEquals("[80Txt]", shown.get("Text").toString());
		// With false, the stored form converts back, and the result equals the original map, so
		// these four categories survive a round trip.
		assertEquals(shown, UiUtils.convertWights(stored, false));
	}
}
