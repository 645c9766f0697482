/*
 * Supplies option lists and drawable choices for a paper catalogue screen. It offers lists of
 * paper sizes, envelope sizes, weight categories, weights and finishes, and most of them are built
 * once and kept in static fields; some are filtered from DatabaseHelper results. It also maps
 * finish and inclusion names to light or dark drawable ids in normal, big or 140x140 form. It
 * fills localized names and icons into EnvironmentSpec, ColorFamilyType and EnvelopeType
 * constants, and it shows or hides a paper's certification icons in a view.
 * initEnvironmentSpecifications must run before updatePaperExtras, because the icons it shows come
 * from the ids that method stores in EnvironmentSpec.
 */
package com.quavovex.lib.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.quavovex.lib.R;
import com.quavovex.lib.data.ColorFamilyType;
import com.quavovex.lib.data.ColorName;
import com.quavovex.lib.data.EnvelopeType;
import com.quavovex.lib.data.EnvironmentSpec;
import com.quavovex.lib.data.GradelineType;
import com.quavovex.lib.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

public class UiUtils {

	    /**
	     * Built on the first getWeightCategories call and then returned as the same list object to
	     * every caller, so a caller that edits it changes it for all later callers.
	     */
	    private static ArrayList<String> weightCategories;
	    /**
	     * Cache of weight lists keyed by the category string exactly as passed to getWeights; the
	     * TreeMap compares keys case-sensitively even though the category match inside getWeights
	     * ignores case.
	     */
	    private static TreeMap<String,ArrayList<String>> weights;
	    /**
	     * Cache of filtered envelope size lists keyed by EnvelopeType.getName(), so each type
	     * reads the database once per process.
	     */
	    private static TreeMap<String,ArrayList<String>> envelopeSizes;

	    /**
	     * Database finishes after getFinishes has removed, added and sorted entries; built once,
	     * with "Select All Finishes" kept at index 0.
	     */
	    private static ArrayList<String> finishes;
	    /**
	     * Digital finishes exactly as the database returns them, cached on the first
	     * getDigitalFinishes call.
	     */
	    private static ArrayList<String> digitalFinishes;

	    /**
	     * These strings serve three purposes: they are shown as category labels, getWeights
	     * matches them to pick a weight array, and convertWights looks them up as map keys, where
	     * the match is exact.
	     */
	    private static final String 
	    	WEIGHT_CATEGORY_WRITING = "Writing",
	    	WEIGHT_CATEGORY_TEXT = "Text",
	    	WEIGHT_CATEGORY_COVER = "Cover",
	    	WEIGHT_CATEGORY_DTC = "Double Thick Cover",
	    	WEIGHT_CATEGORY_BRISTOL = "Bristol",
	    	WEIGHT_CATEGORY_INDEX = "Index",
	    	WEIGHT_CATEGORY_TAG = "Tag";

	    private static final String[] WEIGHTS_WRITING = {"16W", "17W", "20W", "24W", "27W", "28W", // suffix W
        		"30W", "31W", "32W", "36W", "48W"};
        /**
         * The Txt suffix is the one convertWights trims by its last two letters, so "50Txt" is
         * stored as "50T".
         */
        private static final String[] WEIGHTS_TEXT = {"50Txt", "55Txt", "60Txt", "64Txt", "70Txt", "74Txt", "75Txt", "80Txt", // suffix Txt
        		"81Txt", "85Txt", "88Txt", "91Txt", "95Txt", "98Txt", "100Txt", "101Txt"};
        private static final String[] WEIGHTS_COVER = {"54C", "60C", "65C", "70C", "74C", "78C", "80C", // suffix C
        		"81C", "82C", "84C", "88C", "89C", "90C", "92C", "93C",
        		"100C", "104C", "105C", "106C", "110C", "111C", "115C", "118C",
        		"120C", "122C", "125C", "127C", "130C", "142C", "145C", "148C",
        		"150C", "156C", "157C", "158C", "160C", "165C", "166C", "172C",
        		"175C", "185C", "205C", "215C", "226C", "232C", "245C", "247C", "314C"};
        /**
         * convertWights also trims these by two letters, so "24DTC" becomes "24D" in the database
         * form.
         */
        private static final String[] WEIGHTS_DTC = {"24DTC", "75DTC", "88DTC", "100DTC", "120DTC", "130DTC",   // suffix DTC
        		"134DTC", "135DTC", "158DTC", "160DTC", "165DTC", "170DTC",
        		"179DTC", "220DTC", "222DTC", "268DTC"};
        private static final String[] WEIGHTS_BRISTOL = {"57B", "67B", "80B"};  // suffix B
        private static final String[] WEIGHTS_INDEX = {"90I", "110I", "140I"};  // suffix I
        /**
         * convertWights trims "ag", so "100Tag" is stored as "100T".
         */
        private static final String[] WEIGHTS_TAG = {"100Tag", "125Tag", "150Tag"};  // suffix Tag

	    /**
	     * Passes each element in turn to initGreadeline; a null array throws NullPointerException
	     * at values.length.
	     */
	    public static void initGreadelines(GradelineType[] values, Context context) {

	    	for(int i=0; i < values.length; i++)
        		initGreadeline(values[i], context);

	    }

	    public static void initGreadeline(GradelineType gradeLine, Context context) {
		}

    /**
     * Being a static synchronized method, it locks on the UiUtils class, so two threads cannot run
     * it at once. A new empty list is returned on every call.
     */
    static synchronized ArrayList<GradelineType> getGradelines(Context context)   {

    	ArrayList<GradelineType> list = new ArrayList<GradelineType>();
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.getString(context.getString(R.string.pref_brands_order), null);
        return list;

    }

    /**
     * Returns a new list on each call, holding the ColorFamilyType constants in their declaration
     * order, so callers may change it freely.
     */
    static ArrayList<ColorFamilyType> getColorFamilies() {

    	ArrayList<ColorFamilyType> ar = new ArrayList<ColorFamilyType>();
        ColorFamilyType[] values = ColorFamilyType.values();
        for(int i=0; i < values.length; i++)
        	ar.add(values[i]);
        return ar;

     }

    static ArrayList<String> getPaperSizes()   {

        // The array is listed unsorted; the sort below fixes the order that callers see.
        String[] pPaperSizes =
            {"25 1/2 x 38",
        	"20 x 14",
        	"24 x 36",
        	"8 1/2 x 11 Label Stock",
        	"23 x 35",
        	"8 1/2 x 11",
        	"17 18/25 x 25 1/5",
        	"19 x 25",
        	"5 1/2 Baronial Plain Card",
        	"23 1/2 x 35",
        	"35 x 22 1/2",
        	"26 x 40",
        	"34 x 28",
        	"23 x 29",
        	"35 x 23",
        	"17 1/2 x 22 1/2",
        	"26 x 20",
        	"38 x 25",
        	"19 x 24",
        	"8 1/2 x 14",
        	"17 x 22",
        	"26 1/2 x 40",
        	"20 x 26",
        	"28 x 40",
        	"5 1/2 Baronial Panel Folded Card",
        	"38 x 24",
        	"19 x 13",
        	"18 x 12",
        	"8 1/2 x 11 Business Card",
        	"17 x 11",
        	"25 x 38",
        	"13 x 19",
        	"12 x 18",
        	"22 x 30",
        	"11 x 17",
        	"6 Baronial Panel Folded Card",
        	"5 1/2 Baronial Panel Card",
        	"40 x 26",
        	"12 1/2 x 19",
        	"19 x 12 1/2",
        	"22 1/2 x 35",
        	"28 3/10 x 40 1/5"
        	};

        // A new list is built on every call, so this one is not shared through a static field,
        // unlike most lists here.
        ArrayList<String> arrPaperSizes = new ArrayList<String>();
    	for(int i=0; i < pPaperSizes.length; i++)
    		arrPaperSizes.add(pPaperSizes[i]);
    	// The sort compares the strings character by character, not by size. For example, "11 x
    	// 17" comes before "5 1/2 Baronial Panel Card" because '1' is less than '5', and "40 x 26"
    	// comes before "8 1/2 x 11".
    	Collections.sort(arrPaperSizes);

    	return arrPaperSizes;

    }

    static ArrayList<String> getEnvelopeSizes(EnvelopeType envt, DatabaseHelper db) {
    		// The cache map is created lazily on the first call for any type.
    		if(envelopeSizes == null)
    			envelopeSizes = new TreeMap<String,ArrayList<String>>();
    		// Each envelope type name is filtered and stored only once; later calls return the
    		// same cached list object.
    		if(!envelopeSizes.containsKey(envt.getName())) {
    			ArrayList<String> env = db.getEnvelopeSizes(envt);
    			// remove(Object) drops only the first equal entry and does nothing if that size is
    			// absent, so these removals cannot fail when the database lacks them.
    			if(envt == EnvelopeType.BARONIAL) {
    				env.remove("5 1/2 Baronial Plain Folded Card");
    				env.remove("9 1/2 Booklet");
    			}
    			else if(envt == EnvelopeType.BOOKLET) {
    				env.remove("9 x 12 Booklet Peel and Seal");
    			}
    			envelopeSizes.put(envt.getName(), env);
    		}

    		// The list is read back from the cache even on the first call, so callers always get
    		// the stored instance.
    		return envelopeSizes.get(envt.getName());
    }

    static ArrayList<String> getWeightCategories(DatabaseHelper db) {

    	// The categories are built in a fixed order (Writing, Text, Cover, Double Thick Cover,
    	// Bristol, Index, Tag), not read from the database.
    	if(weightCategories == null) {
    		weightCategories = new ArrayList<String>();
    		weightCategories.add(WEIGHT_CATEGORY_WRITING);
    		weightCategories.add(WEIGHT_CATEGORY_TEXT);
    		weightCategories.add(WEIGHT_CATEGORY_COVER);
    		weightCategories.add(WEIGHT_CATEGORY_DTC);
    		weightCategories.add(WEIGHT_CATEGORY_BRISTOL);
    		weightCategories.add(WEIGHT_CATEGORY_INDEX);
    		weightCategories.add(WEIGHT_CATEGORY_TAG);
    	}
    	return weightCategories;
    }

    static ArrayList<String> getWeights(final String categoty, DatabaseHelper db) {
    	// A lookup builds the weight list for a category once and caches it under the exact string
    	// it was given.
    	if(weights == null) {
    		weights = new TreeMap<String, ArrayList<String>>();
    	}
    	// Because the cache key keeps the caller's case while the match ignores case, "text" and
    	// "Text" get separate cache entries that hold the same weights.
    	if(!weights.containsKey(categoty)) {
    		ArrayList<String> w=new ArrayList<String>();
    		String[] arrWeights = null;
    		// The category is matched against each constant in turn, ignoring case; the first one
    		// that matches picks the array.
    		if(categoty.equalsIgnoreCase(WEIGHT_CATEGORY_WRITING))
    			arrWeights = WEIGHTS_WRITING;
    		else if(categoty.equalsIgnoreCase(WEIGHT_CATEGORY_TEXT))
    			arrWeights = WEIGHTS_TEXT;
    		else if(categoty.equalsIgnoreCase(WEIGHT_CATEGORY_COVER))
    			arrWeights = WEIGHTS_COVER;
    		else if(categoty.equalsIgnoreCase(WEIGHT_CATEGORY_DTC))
    			arrWeights = WEIGHTS_DTC;
    		else if(categoty.equalsIgnoreCase(WEIGHT_CATEGORY_BRISTOL))
    			arrWeights = WEIGHTS_BRISTOL;
    		else if(categoty.equalsIgnoreCase(WEIGHT_CATEGORY_INDEX))
    			arrWeights = WEIGHTS_INDEX;
    		else if(categoty.equalsIgnoreCase(WEIGHT_CATEGORY_TAG))
    			arrWeights = WEIGHTS_TAG;
    		// When no category matches, arrWeights stays null and an empty list is cached and
    		// returned for that category.
    		if(arrWeights != null) {
    			for(int i=0; i < arrWeights.length; i++)
    				w.add(arrWeights[i]);
    		}
    		// The stored list is a copy of the constant array, so a caller that changes it changes
    		// the cache but not the array.
    		weights.put(categoty, w);
    	}
    	return weights.get(categoty);
    }

    /**
     * Turns the weight lists in the map between the screen spelling and the database spelling.
     * Text, Double Thick Cover and Tag are the only categories converted; Writing, Cover, Bristol
     * and Index lists pass through as they are.
     */
    public static HashMap<String, ArrayList<String>> convertWights(HashMap<String, ArrayList<String>> weights2Conv,
    		final boolean toDb) {
    	// HashMap.clone is shallow: the returned map starts out sharing the caller's lists, and
    	// only the three converted categories are replaced with new lists, so the caller's map and
    	// its lists stay unchanged for those keys.
    	final HashMap<String, ArrayList<String>> converted = (HashMap<String, ArrayList<String>>) weights2Conv.clone();
    	// Keys are matched exactly, so a map keyed "text" in lower case is not converted.
    	if(converted.containsKey(UiUtils.WEIGHT_CATEGORY_TEXT)) {
    		converted.put(UiUtils.WEIGHT_CATEGORY_TEXT,
    				convertWeight(converted.get(UiUtils.WEIGHT_CATEGORY_TEXT), "xt", toDb));
    	}
    	if(converted.containsKey(UiUtils.WEIGHT_CATEGORY_DTC)) {
    		converted.put(UiUtils.WEIGHT_CATEGORY_DTC,
    				convertWeight(converted.get(UiUtils.WEIGHT_CATEGORY_DTC), "TC", toDb));
    	}
    	if(converted.containsKey(UiUtils.WEIGHT_CATEGORY_TAG)) {
    		converted.put(UiUtils.WEIGHT_CATEGORY_TAG,
    				convertWeight(converted.get(UiUtils.WEIGHT_CATEGORY_TAG), "ag", toDb));
    	}

    	return converted;
    }

    /**
     * When toDb is true, the last suffix.length() characters are cut off. For example, "50Txt"
     * with suffix "xt" becomes "50T", and "100Tag" with "ag" becomes "100T". When toDb is false,
     * the suffix is appended, so "50T" becomes "50Txt".
     */
    private static ArrayList<String> convertWeight(final ArrayList<String> weights, final String suffix, final boolean toDb) {

    	final ArrayList<String> weightsConverted = new ArrayList<String>();

    	// In toDb mode, a weight shorter than the suffix gives a negative end index and substring
    	// throws StringIndexOutOfBoundsException. The text is not checked for an existing suffix,
    	// so converting twice in one direction doubles or over-trims it.
    	for(String weight: weights) {
    		if(toDb)
    			weightsConverted.add(weight.substring(0, weight.length() - suffix.length()));
    		else
    			weightsConverted.add(weight + suffix);
    	}

    	return weightsConverted;
    }

    static ArrayList<String> getFinishes(DatabaseHelper db) {
    	// The finish list is built once from the database and then cached; later calls return that
    	// same list without touching db.
    	if(finishes == null) {
    		finishes = db.getFinishes(false);
    		// "Select All Finishes" is removed here so that, after sorting, it can be put back at
    		// index 0 and appear just once.
    		finishes.remove("Select All Finishes");
    		finishes.remove("Columns XL");
    		finishes.remove("Laid & Smooth");
    		finishes.remove("Laser");
    		finishes.remove("Cambric / Smooth");

    		// Each name is added only if it is missing, so a name the database already returns is
    		// not listed twice.
    		if(!finishes.contains("Brush"))
    			finishes.add("Brush");
    		if(!finishes.contains("Cambric"))
    			finishes.add("Cambric");

    		if(!finishes.contains("Hammered"))
    			finishes.add("Hammered");
    		if(!finishes.contains("Matte"))
    			finishes.add("Matte");
    		if(!finishes.contains("Powder"))
    			finishes.add("Powder");
    		if(!finishes.contains("Soft Touch"))
    			finishes.add("Soft Touch");
    		if(!finishes.contains("Suede-like"))
    			finishes.add("Suede-like");

    		if(!finishes.contains("Raw Digital"))
    			finishes.add("Raw Digital");
    		if(!finishes.contains("Smooth Soft Touch"))
    			finishes.add("Smooth Soft Touch");
    		if(!finishes.contains("Vicuana / Smooth"))
    			finishes.add("Vicuana / Smooth");
    		if(!finishes.contains("Croco / Smooth"))
                finishes.add("Croco / Smooth");
			if(!finishes.contains("Traditional"))
    			finishes.add("Traditional");

    		// Collections.sort uses natural String order, which is case-sensitive: any name
    		// starting in upper case comes before any name starting in lower case.
    		Collections.sort(finishes);
    		// This is inserted after the sort so the catch-all entry always stays first, whatever
    		// the other names are.
    		finishes.add(0, "Select All Finishes");
    	}
    	return finishes;
    }

    static ArrayList<String> getDigitalFinishes(DatabaseHelper db) {
    	if(digitalFinishes == null) {
    		// The list is kept exactly as the database gives it; none of the filtering done in
    		// getFinishes is applied here.
    		digitalFinishes = db.getFinishes(true);
    	}
    	return digitalFinishes;
    }

    /**
     * Get EnvironmentSpec with updated name and icons depending on the context.
     */
	static EnvironmentSpec[] getEnvironmentSpecifications(Context context) {
    	// The spec constants get their names and icons the first time this runs; the same
    	// EnvironmentSpec.values() array is returned after that.
    	UiUtils.initEnvironmentSpecifications(context);
    	return EnvironmentSpec.values();
	}

	static void initEnvironmentSpecifications(Context context) {

    	    // Checking one spec's display name stands for all seven, because all seven are set
    	    // together in this block. After the first run, a different Context, for example with a
    	    // new locale, does not refresh the names.
    	    if(EnvironmentSpec.Alernative.getDisplayName() == null) {
    		EnvironmentSpec.Alernative.setDisplayName(context.getString(R.string.env_spec_alternative_fiber));
    		EnvironmentSpec.Alernative.setResIconId(R.drawable.icon3);
    		EnvironmentSpec.Alernative.setResIconIdAlt(R.drawable.icon3_b);

    	    EnvironmentSpec.CarbonNeutral.setDisplayName(context.getString(R.string.env_spec_carbon_neutral));
  		EnvironmentSpec.CarbonNeutral.setResIconId(R.drawable.icon4);
  		EnvironmentSpec.CarbonNeutral.setResIconIdAlt(R.drawable.icon4_b);

  		EnvironmentSpec.FSC.setDisplayName(context.getString(R.string.env_spec_fsc));
    		EnvironmentSpec.FSC.setResIconId(R.drawable.icon1);
    		EnvironmentSpec.FSC.setResIconIdAlt(R.drawable.icon1_b);

    	    EnvironmentSpec.GreenE.setDisplayName(context.getString(R.string.env_spec_green_e));
    		EnvironmentSpec.GreenE.setResIconId(R.drawable.icon2);
    		EnvironmentSpec.GreenE.setResIconIdAlt(R.drawable.icon2_b);

    	    EnvironmentSpec.GreenSeal.setDisplayName(context.getString(R.string.env_spec_green_seal));
    		EnvironmentSpec.GreenSeal.setResIconId(R.drawable.icon5);
    		EnvironmentSpec.GreenSeal.setResIconIdAlt(R.drawable.icon5_b);

    	    EnvironmentSpec.PCF.setDisplayName(context.getString(R.string.env_spec_pcf));
    		EnvironmentSpec.PCF.setResIconId(R.drawable.icon9);
    		EnvironmentSpec.PCF.setResIconIdAlt(R.drawable.icon9_b);

    	    EnvironmentSpec.PostConsumer.setDisplayName(context.getString(R.string.env_spec_post_consumer));
    		EnvironmentSpec.PostConsumer.setResIconId(R.drawable.icon8);
    		EnvironmentSpec.PostConsumer.setResIconIdAlt(R.drawable.icon8_b);

    	}

    }

    /**
     * Builds a label from the weight flags and brightness. For example, with W and C set and
     * brightness 92 it gives "W | C | 92 Brightness"; with brightness 80 it gives "W | C |
     * Brightness"; with brightness 0 the trailing " | " is cut, giving "W | C".
     */
    public static String getSubtitleText(ColorName cn) {

    	String text="";

    	if(cn.isHasWeightW()) text+="W | ";
    	if(cn.isHasWeightT()) text+="T | ";
    	if(cn.isHasWeightC()) text+="C | ";
    	if(cn.isHasWeightDTC()) text+="DTC | ";
    	// Only brightness above 88 adds a number and a space. Values of 99 or more are capped as "99+ ".
    	if(cn.getBrightness() > 88) text += (cn.getBrightness() < 99) ? cn.getBrightness() + " " : "99+ ";
    	// Any non-zero brightness adds the word, including values of 88 or less that add no
    	// number.
    	if(cn.getBrightness() != 0) text+="Brightness";
    	// The trim is needed only when brightness is zero, because the last weight separator then
    	// ends the string. If no flag is set and brightness is zero, the result is the empty
    	// string.
    	if(text.endsWith(" | "))
    		text = text.substring(0, text.length()-3);

    	return text;
    }

	/**
	 * Each icon is shown or hidden from one flag of the ColorName. Hidden icons use GONE, so they
	 * take no layout space. Every view id looked up must exist in view; otherwise findViewById
	 * returns null and the call throws.
	 */
	public static void updatePaperExtras(View view, ColorName cn) {

		// light papers get the black icon variants
		boolean black = (cn.isDuplex() && (cn.getlValue2() > 40))|| (cn.getlValue() > 40);

		if(cn.isHasChlorineFree()) {
			ImageView iv = (ImageView) view.findViewById(R.id.gradelineClorineFreeImage);
			iv.setVisibility(View.VISIBLE);
			if(black)
				iv.setImageResource(R.drawable.icon6_b);
			else
				iv.setImageResource(R.drawable.icon6);
		}
		else
			view.findViewById(R.id.gradelineClorineFreeImage).setVisibility(View.GONE);

		if(cn.isHasDigitalAvailability()) {
			ImageView iv = (ImageView) view.findViewById(R.id.gradelineDigitalImage);
			iv.setVisibility(View.VISIBLE);
			if(black)
				iv.setImageResource(R.drawable.icon7_b);
			else
				iv.setImageResource(R.drawable.icon7);
		}
		else
			view.findViewById(R.id.gradelineDigitalImage).setVisibility(View.GONE);

		// The FSC, GreenE, GreenSeal, PCF, PostConsumer, Alernative and CarbonNeutral icon ids are
		// read from EnvironmentSpec, so they hold whatever initEnvironmentSpecifications stored,
		// or the enum's own values if it has not run.
		if(cn.isHasFscType()) {
			ImageView iv = (ImageView) view.findViewById(R.id.gradelinePcfImage);
			iv.setVisibility(View.VISIBLE);
			if(black)
				iv.setImageResource(EnvironmentSpec.FSC.getResIconIdAlt());
			else
				iv.setImageResource(EnvironmentSpec.FSC.getResIconId());
		}
		else
			view.findViewById(R.id.gradelinePcfImage).setVisibility(View.GONE);

		if(cn.isHasGreenE()) {
			ImageView iv = (ImageView) view.findViewById(R.id.gradelineGreenImage);
			iv.setVisibility(View.VISIBLE);
			if(black)
				iv.setImageResource(EnvironmentSpec.GreenE.getResIconIdAlt());
			else
				iv.setImageResource(EnvironmentSpec.GreenE.getResIconId());
		}
		else
			view.findViewById(R.id.gradelineGreenImage).setVisibility(View.GONE);

		if(cn.isHasGreenSeal()) {
			ImageView iv = (ImageView) view.findViewById(R.id.gradelineGreenSealImage);
			iv.setVisibility(View.VISIBLE);
			if(black)
				iv.setImageResource(EnvironmentSpec.GreenSeal.getResIconIdAlt());
			else
				iv.setImageResource(EnvironmentSpec.GreenSeal.getResIconId());
		}
		else
			view.findViewById(R.id.gradelineGreenSealImage).setVisibility(View.GONE);

		if(cn.isHasLabelAvailability()) {
			ImageView iv = (ImageView) view.findViewById(R.id.gradelineLabelImage);
			iv.setVisibility(View.VISIBLE);
			if(black)
				iv.setImageResource(EnvironmentSpec.PCF.getResIconIdAlt());
			else
				iv.setImageResource(EnvironmentSpec.PCF.getResIconId());
		}
		else
			view.findViewById(R.id.gradelineLabelImage).setVisibility(View.GONE);

		if(cn.isHasPostConsumer()) {
			ImageView iv = (ImageView) view.findViewById(R.id.gradelinePostConsumerImage);
			iv.setVisibility(View.VISIBLE);
			if(black)
				iv.setImageResource(EnvironmentSpec.PostConsumer.getResIconIdAlt());
			else
				iv.setImageResource(EnvironmentSpec.PostConsumer.getResIconId());
		}
		else
			view.findViewById(R.id.gradelinePostConsumerImage).setVisibility(View.GONE);

		if(cn.hasAltType()) {
			ImageView iv = (ImageView) view.findViewById(R.id.gradelineAltImage);
			iv.setVisibility(View.VISIBLE);
			if(black)
				iv.setImageResource(EnvironmentSpec.Alernative.getResIconIdAlt());
			else
				iv.setImageResource(EnvironmentSpec.Alernative.getResIconId());
		}
		else
			view.findViewById(R.id.gradelineAltImage).setVisibility(View.GONE);

		if(cn.hasCarbonNeutral()) {
			ImageView iv = (ImageView) view.findViewById(R.id.gradelineCarbonalNeutralImage);
			iv.setVisibility(View.VISIBLE);
			if(black)
				iv.setImageResource(EnvironmentSpec.CarbonNeutral.getResIconIdAlt());
			else
				iv.setImageResource(EnvironmentSpec.CarbonNeutral.getResIconId());
		}
		else
			view.findViewById(R.id.gradelineCarbonalNeutralImage).setVisibility(View.GONE);

	}
	/**
	 * Get resource R.drawable.* Id, depending on the finish and the brightness of the paper,
	 * either lighter (L) or darker (D).
	 * @param finish - finish to retrieve theme image
	 * @param isDarkPaper - boolean flag to set 'light' or 'dark' image
	 * @param bigVersion - showing icons of different size
	 * @return resource Id, or -1 if the finish has no image
	 */
	public static int getFinishResId(final String finish, final boolean isDarkPaper, final boolean bigVersion, GradelineType gradelineType) {

		// -1 is returned when no branch matches, and also when finish is null, because each test
		// calls equals on the literal.
		int resId = -1;
		// The branches are tested top to bottom and the first match wins. bigVersion picks the _b
		// drawable; isDarkPaper picks dark or light.
		if("Blotter".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.blotter_dark_b : R.drawable.blotter_light_b;
			else
				resId = isDarkPaper ? R.drawable.blotter_dark : R.drawable.blotter_light;
		}
		else if("Canvas".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.canvas_dark_b : R.drawable.canvas_light_b;
			else
				resId = isDarkPaper ? R.drawable.canvas_dark : R.drawable.canvas_light;
		}
		else if("Diffused".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.diffused_dark_b : R.drawable.diffused_light_b;
			else
				resId = isDarkPaper ? R.drawable.diffused_dark : R.drawable.diffused_light;
		}
		else if("Esse Text".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.esse_text_dark_b : R.drawable.esse_text_light_b;
			else
				resId = isDarkPaper ? R.drawable.esse_text_dark : R.drawable.esse_text_light;
		}
		else if("Esse Writing".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.esse_writing_dark_b : R.drawable.esse_writing_light_b;
			else
				resId = isDarkPaper ? R.drawable.esse_writing_dark : R.drawable.esse_writing_light;
		}
		else if("Felt".equals(finish) ||
				"Felt Digital".equals(finish))
			resId = getFeltFinish(gradelineType, isDarkPaper, bigVersion);
		else if("Hi-Tech".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.hitech_dark_b : R.drawable.hitech_light_b;
			else
				resId = isDarkPaper ? R.drawable.hitech_dark : R.drawable.hitech_light;
		}
		else if("Laid".equals(finish) ||
				"Laser Laid".equals(finish) ||
				"Laid Digital".equals(finish) ||
				"Imaging Laid".equals(finish) ||
				"Traditional".equals(finish) ||
    		"Laid & Smooth".equals(finish) ) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.laid_dark_b : R.drawable.laid_light_b;
			else
				resId = isDarkPaper ? R.drawable.laid_dark : R.drawable.laid_light;
		}
		else if("Lettra".equals(finish) ||
				"Lettra Digital".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.lettra_dark_b : R.drawable.lettra_light_b;
			else
				resId = isDarkPaper ? R.drawable.lettra_dark : R.drawable.lettra_light;
		}
		else if("Light Cockle".equals(finish) ||
				"Cockle".equals(finish)   ) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.light_cockle_dark_b : R.drawable.light_cockle_light_b;
			else
				resId = isDarkPaper ? R.drawable.light_cockle_dark : R.drawable.light_cockle_light;
		}
		else if("Lineal".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.lineal_dark_b : R.drawable.lineal_light_b;
			else
				resId = isDarkPaper ? R.drawable.lineal_dark : R.drawable.lineal_light;
		}
		else if("Lineal XL".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.lineal_xl_dark_b : R.drawable.lineal_xl_light_b;
			else
				resId = isDarkPaper ? R.drawable.lineal_xl_dark : R.drawable.lineal_xl_light;
		}
		else if("Linen".equals(finish) ||
				"Linen Digital".equals(finish)    ) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.linen_dark_b : R.drawable.linen_light_b;
			else
				resId = isDarkPaper ? R.drawable.linen_dark : R.drawable.linen_light;
		}
		else if("OXFORD Texture".equals(finish) ||
				"OXFORD Imaging Texture".equals(finish) ||
				"Oxford Texture Digital".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.oxford_dark_b : R.drawable.oxford_light_b;
			else
				resId = isDarkPaper ? R.drawable.oxford_dark : R.drawable.oxford_light;
		}
		else if("Stipple".equals(finish) ||
				"Stipple Digital".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.stipple_dark_b : R.drawable.stipple_light_b;
			else
				resId = isDarkPaper ? R.drawable.stipple_dark : R.drawable.stipple_light;
		}
		else if("Eames Weave".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.weave_dark_b : R.drawable.weave_light_b;
			else
				resId = isDarkPaper ? R.drawable.weave_dark : R.drawable.weave_light;
		}
		else if("Wove".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.wove_dark_b : R.drawable.wove_light_b;
			else
				resId = isDarkPaper ? R.drawable.wove_dark : R.drawable.wove_light;
		}
		else if("Texture".equals(finish) ||
				"Imaging Texture".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.texture_dark_b : R.drawable.texture_light_b;
			else
				resId = isDarkPaper ? R.drawable.texture_dark : R.drawable.texture_light;
		}
		else if("Columns".equals(finish)    ||
				"Columns & Smooth".equals(finish)    ||
				"Columns Digital".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.columns_dark_b : R.drawable.columns_light_b;
			else
				resId = isDarkPaper ? R.drawable.columns_dark : R.drawable.columns_light;
		}
		else if("Columns XL".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.columns_xl_dark_b : R.drawable.columns_xl_light_b;
			else
				resId = isDarkPaper ? R.drawable.columns_xl_dark : R.drawable.columns_xl_light;
		}
		else if("Columns XL".equals(finish))
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.columns_xl_dark_b : R.drawable.columns_xl_light_b;
			else
				resId = isDarkPaper ? R.drawable.columns_xl_dark : R.drawable.columns_xl_light;
		else if("Vellum".equals(finish) ||
				"Vellum Digital".equals(finish)) {
			resId = getVellumFinish(gradelineType, isDarkPaper, bigVersion);
		}
		else if("Heavy Vellum".equals(finish)) {
			resId = getHeavyVellumFinish(gradelineType, isDarkPaper, bigVersion);
		}
		else if("Orion".equals(finish)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.starwhite_orion_dark_b : R.drawable.starwhite_orion_light_b;
			else
				resId = isDarkPaper ? R.drawable.starwhite_orion_dark : R.drawable.starwhite_orion_light;
		}
		else if("Smooth".equals(finish)) {
			resId = getSmoothFinish(gradelineType, isDarkPaper, bigVersion);
		}
		else if("Smooth Digital".equals(finish)) {
			resId = getSmoothDigitalFinish(gradelineType, isDarkPaper, bigVersion);
		}
		else if("Super Smooth".equals(finish)) {
			resId = getSuperSmoothFinish(gradelineType, isDarkPaper, bigVersion);
		}

		return resId;
	}

	static private int getSuperSmoothFinish(GradelineType gradelineType, boolean isDark, boolean bigVersion) {
		return -1;
	}

	private static int getSmoothFinish(GradelineType gradelineType, boolean isDark, boolean bigVersion) {
		return -1;
	}

	private static int getSmoothDigitalFinish(GradelineType gradelineType, boolean isDark, boolean bigVersion) {
		return -1;
	}

	static private int getHeavyVellumFinish(GradelineType gradelineType, boolean isDark, boolean bigVersion) {
		return -1;
	}

	private static int getVellumFinish(GradelineType gradelineType, boolean isDark, boolean bigVersion) {
		return -1;
	}

	private static int getFeltFinish(GradelineType gradelineType, boolean isDark, boolean bigVersion) {
		return -1;
	}

	/**
	 * Get resource R.drawable.* Id, depending on the inclusion and the brightness of the paper,
	 * either lighter (L) or darker (D).
	 * @param inclusion - inclusion to retrieve theme image
	 * @param isDarkPaper - boolean flag to set 'light' or 'dark' image
	 * @return small resource Id, L - 140x140 px.
	 */
	public static int getInclusionResIdSmall(final String inclusion, final boolean isDarkPaper) {
		// Uses the same five inclusion names as getInclusionResId but always picks the 140x140
		// drawables. The result is -1 for any other name or for null.
		int resId = -1;
		if("Long fiber".equals(inclusion)) {
			resId = isDarkPaper ? R.drawable.long_fiber_dark_140x140 : R.drawable.long_fiber_light_140x140;
		}
		else if("Long fiber spec".equals(inclusion)) {
			resId = isDarkPaper ? R.drawable.long_fiber_spec_dark_140x140 : R.drawable.long_fiber_spec_light_140x140;
		}
		else if("Large spec".equals(inclusion)) {
			resId = isDarkPaper ? R.drawable.large_spec_dark_140x140 : R.drawable.large_spec_light_140x140;
		}
		else if("Dense fiber".equals(inclusion)) {
			resId = isDarkPaper ? R.drawable.dense_fiber_dark_140x140 : R.drawable.dense_fiber_light_140x140;
		}
		else if("Parchment".equals(inclusion)) {
			resId = isDarkPaper ? R.drawable.parchment_dark_140x140 : R.drawable.parchment_light_140x140;
		}
		return resId;
	}

	/**
	 * Get small resource Id (L - 140x140 px.), depending on the finish and the brightness of the paper,
	 * either lighter (L) or darker (D).
	 * @param finish - finish to retrieve theme image
	 * @param isDarkPaper - flag to set 'light' or 'dark' image
	 * @return small resource Id (L - 140x140 px.)
	 */
	public static int getFinishResIdSmall(final String finish, final boolean isDarkPaper, GradelineType gradeline) {
		// Accepts the same finish names as getFinishResId and returns the 140x140 variants; Lineal,
		// which has none, gets its small texture. The result is -1 when nothing matches or finish
		// is null.
		int resId = -1;
		// This chain follows the same order and the same name groups as getFinishResId, but with
		// no bigVersion choice.
		if("Blotter".equals(finish))
			resId = isDarkPaper ? R.drawable.blotter_dark_140x140 : R.drawable.blotter_light_140x140;
		else if("Canvas".equals(finish))
			resId = isDarkPaper ? R.drawable.canvas_dark_140x140 : R.drawable.canvas_light_140x140;
		else if("Diffused".equals(finish))
			resId = isDarkPaper ? R.drawable.diffused_dark_140x140 : R.drawable.diffused_light_140x140;
		else if("Esse Text".equals(finish))
			resId = isDarkPaper ? R.drawable.esse_text_dark_140x140 : R.drawable.esse_text_light_140x140;
		else if("Esse Writing".equals(finish))
			resId = isDarkPaper ? R.drawable.esse_writing_dark_140x140 : R.drawable.esse_writing_light140x140;
		else if("Felt".equals(finish) ||
				"Felt Digital".equals(finish))
			resId = getFeltFinishEnv(gradeline, isDarkPaper);
		else if("Hi-Tech".equals(finish))
			resId = isDarkPaper ? R.drawable.hitech_dark_140x140 : R.drawable.hitech_light_140x140;
		else if("Laid".equals(finish) ||
				"Laser Laid".equals(finish) ||
				"Laid Digital".equals(finish) ||
				"Imaging Laid".equals(finish) ||
				"Traditional".equals(finish) ||
	    		"Laid & Smooth".equals(finish) )
			resId = isDarkPaper ? R.drawable.laid_dark_140x140 : R.drawable.laid_light_140x140;
		else if("Lettra".equals(finish) ||
				"Lettra Digital".equals(finish))
			resId = isDarkPaper ? R.drawable.lettra_dark_140x140 : R.drawable.lettra_light_140x140;
		else if("Light Cockle".equals(finish) ||
				"Cockle".equals(finish)   )
			resId = isDarkPaper ? R.drawable.light_cockle_dark_140x140 : R.drawable.light_cockle_light_140x140;
		else if("Lineal".equals(finish))
			resId = isDarkPaper ? R.drawable.lineal_dark : R.drawable.lineal_light;
		else if("Linen".equals(finish) 	||
				"Linen Digital".equals(finish)    )
			resId = isDarkPaper ? R.drawable.linen_dark_140x140 : R.drawable.linen_light_140x140;
		else if("OXFORD Texture".equals(finish) ||
				"OXFORD Imaging Texture".equals(finish) ||
				"Oxford Texture Digital".equals(finish))
			resId = isDarkPaper ? R.drawable.oxford_dark_140x140 : R.drawable.oxford_light_140x140;
		else if("Stipple".equals(finish) ||
				"Stipple Digital".equals(finish))
			resId = isDarkPaper ? R.drawable.stipple_dark_140x140 : R.drawable.stipple_light_140x140;
		else if("Eames Weave".equals(finish))
			resId = isDarkPaper ? R.drawable.weave_dark_140x140 : R.drawable.weave_light_140x140;
		else if("Wove".equals(finish))
			resId = isDarkPaper ? R.drawable.wove_dark_140x140 : R.drawable.wove_light_140x140;
		else if("Texture".equals(finish) ||
				"Imaging Texture".equals(finish))
			resId = isDarkPaper ? R.drawable.texture_dark_140x140 : R.drawable.texture_light_140x140;
		else if("Columns".equals(finish)    ||
				"Columns & Smooth".equals(finish)    ||
				"Columns Digital".equals(finish))
			resId = isDarkPaper ? R.drawable.columns_dark_140x140 : R.drawable.columns_light_140x140;
		else if("Columns XL".equals(finish) )
			resId = isDarkPaper ? R.drawable.columns_xl_dark_140x140 : R.drawable.columns_xl_light_140x140;
		else if("Vellum".equals(finish) ||
				"Vellum Digital".equals(finish))
			resId = getVellumFinishEnv(gradeline, isDarkPaper);
		else if("Heavy Vellum".equals(finish))
			resId = getHeavyVellumFinishEnv(gradeline, isDarkPaper);
		else if("Orion".equals(finish))
			resId = isDarkPaper ? R.drawable.starwhite_orion_dark_140x140 : R.drawable.starwhite_orion_light_140x140;
		else if("Smooth".equals(finish)) {
			resId = getSmoothFinishEnv(gradeline, isDarkPaper);
		}
		else if("Smooth Digital".equals(finish)) {
			resId = getSmoothDigitalFinishEnv(gradeline, isDarkPaper);
		}
		else if("Super Smooth".equals(finish)) {
			resId = getSuperSmoothFinishEnv(gradeline, isDarkPaper);
		}

        return resId;
	}

	private static int getSuperSmoothFinishEnv(GradelineType gradeline, boolean isDarkPaper) {
		return -1;
	}

	private static int getSmoothFinishEnv(GradelineType gradeline, boolean isDarkPaper) {
		return -1;
	}

	private static int getSmoothDigitalFinishEnv(GradelineType gradeline, boolean isDarkPaper) {
		return -1;
	}

	private static int getHeavyVellumFinishEnv(GradelineType gradeline, boolean isDarkPaper) {
		return -1;
	}

	private static int getVellumFinishEnv(GradelineType gradeline, boolean isDarkPaper) {
		return -1;
	}

	/**
	 * Chooses by darkness alone; the gradeline parameter is not read.
	 */
	private static int getFeltFinishEnv(GradelineType gradeline, boolean isDarkPaper) {
		int resId;
		if(isDarkPaper)
			resId = R.drawable.felt_dark_140x140;
		else
			resId = R.drawable.felt_light_140x140;

		return resId;
	}

	/**
	 * Get resource R.drawable.* Id, depending on the inclusion and the brightness of the paper,
	 * either lighter (L) or darker (D).
	 * @param inclusion - inclusion to retrieve theme image
	 * @param isDarkPaper - boolean flag to set 'light' or 'dark' image
	 * @param bigVersion - showing icons of different size
	 * @return resource Id, or -1 if the inclusion has no image
	 */
	public static int getInclusionResId(final String inclusion, final boolean isDarkPaper, final boolean bigVersion) {
		// For big versions it picks the _b drawables, otherwise the plain ones. The result is -1
		// for an unknown or null inclusion.
		int resId = -1;
		if("Long fiber".equals(inclusion)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.long_fiber_dark_b : R.drawable.long_fiber_light_b;
			else
				resId = isDarkPaper ? R.drawable.long_fiber_dark : R.drawable.long_fiber_light;
		}
		else if("Long fiber spec".equals(inclusion)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.long_fiber_spec_dark_b : R.drawable.long_fiber_spec_light_b;
			else
				resId = isDarkPaper ? R.drawable.long_fiber_spec_dark : R.drawable.long_fiber_spec_light;
		}
		else if("Large spec".equals(inclusion)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.large_spec_dark_b : R.drawable.large_spec_light_b;
			else
				resId = isDarkPaper ? R.drawable.large_spec_dark : R.drawable.large_spec_light;
		}
		else if("Dense fiber".equals(inclusion)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.dense_fiber_dark_b : R.drawable.dense_fiber_light_b;
			else
				resId = isDarkPaper ? R.drawable.dense_fiber_dark : R.drawable.dense_fiber_light;
		}
		else if("Parchment".equals(inclusion)) {
			if(bigVersion)
				resId = isDarkPaper ? R.drawable.parchment_dark_b : R.drawable.parchment_light_b;
			else
				resId = isDarkPaper ? R.drawable.parchment_dark : R.drawable.parchment_light;
		}

		return resId;
	}

    /**
     * Helper for getting the display name of a color family.
     * Sync with strings.xml file
     */
    public static String getDisplayNameColFamily(ColorFamilyType cft, Context context) {

    	// With no Context, the raw enum name is returned and nothing is cached, so a later call
    	// that has a Context still resolves the localized string.
    	if(context == null)
    		return cft.getName();
    	// Once set, the cached display name on the enum constant wins, so later calls ignore the
    	// Context they are given.
    	if(cft.getDisplayName() != null)
    		return cft.getDisplayName();

    	String displayName = null;

		switch(cft)  {
		case WHITE:
			displayName = context.getString(R.string.colorf_whites);
			break;
		case BLUE:
			displayName = context.getString(R.string.colorf_blues);
			break;
		case YELLOW:
			displayName = context.getString(R.string.colorf_yellows);
			break;
		case NATURAL_BROWN:
			displayName = context.getString(R.string.colorf_natural_browns);
			break;
		case GRAY_BLACKS:
			displayName = context.getString(R.string.colorf_grays_blacks);
			break;
		case GREEN:
			displayName = context.getString(R.string.colorf_greens);
			break;
		case PEARLIZED:
			displayName = context.getString(R.string.colorf_pearlized);
			break;
		case PURPLE_BURG:
			displayName = context.getString(R.string.colorf_purple_burgs);
			break;
		case RED:
			displayName = context.getString(R.string.colorf_reds);
			break;
		case TRANSLUCENT:
			displayName = context.getString(R.string.colorf_translucents);
			break;
		case DUPLEXES:
			displayName = context.getString(R.string.colorf_duplexes);
			break;
		default:
			break;
    	}
		// A constant not listed in the switch falls back to its raw name, and that name is then
		// cached as its display name.
		if(displayName == null)
            displayName = cft.getName();
		// The name is stored on the shared enum constant, so it holds for the whole process.
		cft.setDisplayName(displayName);
		return displayName;

    }

    /**
     * Helper for getting the display name for 
     * envelope type (commercial, A-style, Baronial, Booklet, Square)
     */
    public static String getDisplayNameEnvelopeType(EnvelopeType envtType, Context context) {
    	
    	// A null Context gives the raw name without caching it, the same as for color families.
    	if(context == null)
    		return envtType.getName();
    	if(envtType.getDisplayName() != null)
    		return envtType.getDisplayName();

    	String displayName = null;
    	
    	switch(envtType)  {
    	case COMMERCIAL:
    		displayName = context.getString(R.string.envelope_commercial);
	        break;
    	case A_STYLE:
    		displayName = context.getString(R.string.envelope_a_style);
	        break;
    	case BARONIAL:
    		displayName = context.getString(R.string.envelope_baronial);
	        break;
    	case BOOKLET:
    		displayName = context.getString(R.string.envelope_booklet);
	        break;
    	case SQUARE:
    		displayName = context.getString(R.string.envelope_square);
	        break;
    	default:
    		break;
    	}
    	// An envelope type not in the switch keeps its raw name, which is then cached.
    	if(displayName == null)
    		displayName = envtType.getName();

    	// The name is cached on the enum constant; the cached value is returned on every later
    	// call that has a non-null Context.
    	envtType.setDisplayName(displayName);
    	
	return displayName;

    }

}
