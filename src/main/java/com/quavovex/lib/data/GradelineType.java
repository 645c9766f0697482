/*
 * Holds one paper line's attributes as strings keyed by GradelineTypeKey, filled from a database
 * Cursor row or a JSON object and written back as ContentValues whose column names are the enum
 * constant names, so a row saved with toContentValues reads back through load(Cursor). The getters
 * all read from that one map. The URL builders join the base host from getBaseS3Url, a folder, a
 * size chosen from the device's screen layout, and a file name derived from the Id entry or from a
 * finish name. getImageUrl needs Id to be loaded first.
 */
package com.quavovex.lib.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.quavovex.lib.R;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class GradelineType {

	private int iconResId;
	/**
	 * Only entries present in the source are stored, and a getter for an absent key returns null;
	 * Hashtable accepts no null values, which is why both loaders keep nulls out of it.
	 */
	private Hashtable<GradelineTypeKey, String> _values = new Hashtable<GradelineType.GradelineTypeKey, String>();
	private String _displayName = "";
	private String _subject = "";

	/**
	 * Constant names must match the database column names and JSON property names exactly, since
	 * the loaders map names through valueOf and toContentValues writes them back with name().
	 */
	public enum GradelineTypeKey
	{
		Id,
		FullName,
		RelativeCost,
		Popularity,
		BID,
		TagLine,
		TooltipText,
		Version,
		InternalId,
		Header,
		Shelf,
		Square,
		Image1,
		Image2,
		Image3,
		Image4,
		Image5,
		ASEFileURL,
		PaperStockingURL,
		SalesSheetURL,
		OrderSwatchbookURL,
		OrderSampleSheetsURL,
		FinishOrders
	}



	public String getName()
	{
		// Returns the raw Id entry, the same value getS3ImageName turns into an image file name.
		return _values.get(GradelineTypeKey.Id);
	}


	public String getDisplayName() {
		String unencoded = _values.get(GradelineTypeKey.FullName);
		// FullName may contain HTML entities or tags; fromHtml turns them into plain text, e.g.
		// &amp; becomes &.
		return Html.fromHtml(unencoded).toString();
	}

	public String getHeaderImageUrl()
	{
		return _values.get(GradelineTypeKey.Header);
	}

	public String getSquareImageUrl()
	{
		return _values.get(GradelineTypeKey.Square);
	}

	/**
	 * getS3ImageName compares the Id entry against some of these names to pick a fixed file name
	 * instead of the generic one.
	 */
	private static final String DB_NAME_CRANE_BOND_Papers	    = "CRANE’S BOND Papers";
	private static final String DB_NAME_CORONADO_SST			= "CORONADO SST";
	private static final String DB_NAME_GAINSBOROUGH_Papers		= "GAINSBOROUGH Papers";
	private static final String DB_NAME_CRANE_CREST_Papers		= "CRANE’S CREST Papers";
	private static final String DB_NAME_EAMES_Paper_Collection	= "EAMES Paper Collection";
	private static final String DB_NAME_CRANE_CHOICE_Papers	    = "CRANE’S CHOICE Paper";
	private static final String DB_NAME_CRANE_LETTRA_Papers	    = "CRANE’S LETTRA Papers";
	private static final String DB_NAME_NEENAH_Bond_Laser		= "NEENAH Bond & Laser";
	private static final String DB_NAME_NEENAH_Blotter_Papers   = "NEENAH Blotter Papers";
	private static final String DB_NAME_CONSERVATION			= "CONSERVATION Papers";
	private static final String DB_NAME_CAPITOL_BOND			= "CAPITOL BOND";
	private static final String DB_NAME_HOWARD_Linen			= "HOWARD Linen";
	private static final String DB_NAME_CANALETTO				= "CANALETTO";
	private static final String DB_NAME_GILBERT_COTTON			= "GILBERT COTTON";
	private static final String DB_NAME_SO_SILK					= "SO SILK";
	private static final String DB_NAME_OLD_COUNCIL_TREE		= "OLD COUNCIL TREE";
	private static final String DB_NAME_MOONDREAM				= "MOONDREAM";
	private static final String DB_NAME_ULTRA_II				= "UV/ULTRA II";
	private static final String DB_NAME_FOX_RIVER_SELECT		= "FOX RIVER SELECT";
	private static final String DB_NAME_STARDREAM				= "STARDREAM";
	private static final String DB_NAME_ENVIRONMENT				= "ENVIRONMENT";
	private static final String DB_NAME_RoyalCotton				= "ROYAL COTTON";
	private static final String DB_NAME_Environment_Folding		= "ENVIRONMENT Folding Board";
	private static final String DB_NAME_WILD					= "WILD";
	private static final String DB_NAME_RoyalSundance			= "ROYAL SUNDANCE";
	private static final String DB_NAME_FOX_RIVER_Bond			= "FOX RIVER Bond";
	private static final String DB_NAME_NEENAH_Color_Copy		= "NEENAH Color Copy";
	private static final String DB_NAME_STARWHITE				= "STARWHITE";
	private static final String DB_NAME_SUNDANCE				= "SUNDANCE";
	private static final String DB_NAME_KIMBERLY_Writing		= "KIMBERLY Writing";
	private static final String DB_NAME_Astrobrights			= "ASTROBRIGHTS";
	private static final String DB_NAME_EXACT					= "EXACT";
	private static final String DB_NAME_CHADWICK_Cotton			= "CHADWICK Cotton";
	private static final String DB_NAME_Paper_Tyger				= "Paper Tyger";
	private static final String DB_NAME_OXFORD					= "OXFORD";
	private static final String DB_NAME_Astroparche				= "ASTROPARCHE";
	private static final String DB_NAME_ESSE					= "ESSE";
	private static final String DB_NAME_PLIKE					= "PLIKE";
	private static final String DB_NAME_VALLEY_FORGE_Parchment	= "VALLEY FORGE Parchment";
	private static final String DB_NAME_Gilcrest				= "Gilcrest";
	private static final String DB_NAME_Atlas_Bond		        = "Atlas Bond";
	private static final String DB_NAME_EagleA_Trojan_Bond		= "Eagle-A Trojan Bond";
	private static final String DB_NAME_NEUTECH					= "NEUTECH";
	private static final String DB_NAME_Bella_Label				= "BELLA Label";
	private static final String DB_NAME_TETON_Papers			= "TETON Papers";
	private static final String DB_NAME_CLASSIC_CREST			= "CLASSIC CREST";
	private static final String DB_NAME_ESTATE_LABEL		    = "ESTATE LABEL";
	private static final String DB_NAME_CLASSIC_COLUMNS		    = "CLASSIC COLUMNS";
	private static final String DB_NAME_CLEARFOLD			    = "CLEARFOLD";
	private static final String DB_NAME_CLASSIC_Laid		    = "CLASSIC Laid";
	private static final String DB_NAME_CLASSIC_Linen		    = "CLASSIC Linen";
	private static final String DB_NAME_CLASSIC_COTTON		    = "CLASSIC COTTON";
	private static final String DB_NAME_CLASSIC_Wine_Label		= "CLASSIC Wine Label";

	private String getS3ImageName()
	{
		// Id must be present, since the comparisons below call equals on it.
		String s3ImageName = _values.get(GradelineTypeKey.Id);

		// Listed names get a fixed file name, and equals is exact and case-sensitive. Any other Id
		// is lowercased with whitespace, straight apostrophes and curly apostrophes removed, e.g.
		// "Blue Sky's Paper" becomes blueskyspaper.
		if(s3ImageName.equals(DB_NAME_CRANE_BOND_Papers))
			s3ImageName = "cranesbond";
		else if(s3ImageName.equals(DB_NAME_CRANE_LETTRA_Papers))
			s3ImageName = "craneslettra";
		else if(s3ImageName.equals(DB_NAME_CRANE_CREST_Papers))
			s3ImageName = "cranescrest";
		else if(s3ImageName.equals(DB_NAME_EAMES_Paper_Collection))
			s3ImageName = "eames";
		else if(s3ImageName.equals(DB_NAME_CONSERVATION))
			s3ImageName = "conservation";
		else if(s3ImageName.equals(DB_NAME_TETON_Papers))
			s3ImageName = "teton";
		else if(s3ImageName.equals(DB_NAME_CORONADO_SST))
			s3ImageName = "coronado";
		else if(s3ImageName.equals(DB_NAME_NEENAH_Blotter_Papers))
			s3ImageName = "blotter";
		else if(s3ImageName.equals(DB_NAME_NEENAH_Bond_Laser))
			s3ImageName = "neenahbondlaser";
		else if(s3ImageName.equals(DB_NAME_NEENAH_Color_Copy))
			s3ImageName = "colorcopy";
		else if(s3ImageName.equals(DB_NAME_ULTRA_II))
			s3ImageName = "uvultra2";
		else if(s3ImageName.equals(DB_NAME_FOX_RIVER_SELECT))
			s3ImageName = "foxriver";
		else if(s3ImageName.equals(DB_NAME_GILBERT_COTTON))
			s3ImageName = "gilbert";
		else
			s3ImageName = s3ImageName.toLowerCase().replaceAll("\\s", "").replaceAll("'", "").replaceAll("’", "");

		return s3ImageName;
	}

	/**
	 * The vendor's file host: the s3.url system property when it is set, else base_s3_url.
	 */
	private static String getBaseS3Url(Context context)
	{
		return System.getProperty("s3.url", context.getResources().getString(R.string.base_s3_url));
	}

	public String getImageUrl(Context context)
	{
		Configuration config = context.getResources().getConfiguration();
        // The masked size runs SMALL, NORMAL, LARGE, XLARGE in rising order, so >= LARGE picks the
        // big images for both large and extra-large screens.
        boolean largeScreenSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		// The base URL is used as-is, so it must end with a slash for the folder to join onto it
		// correctly.
		StringBuffer urlBuffer = new StringBuffer(getBaseS3Url(context))
			.append("GradelineButtons/");

        if(largeScreenSize)
            urlBuffer.append("800x800/");
        else
        	urlBuffer.append("360x360/");

        // E.g. a large screen and the file name blueskyspaper give base +
        // GradelineButtons/800x800/blueskyspaper.png.
        urlBuffer.append(getS3ImageName())
        	.append(".png");

		return urlBuffer.toString();
	}

	public void setDisplayName(String displayName)
    {
		_displayName = displayName;
	}

    public void setSubject(String subject)
    {
        _subject = subject;
    }

	/**
	 * Copies the row at the cursor's current position, so the caller must first move the cursor
	 * onto a row. Later calls add to or overwrite entries and never clear earlier ones.
	 */
	public void load(Cursor cursor)
	{
		int size = cursor.getColumnCount();
		for(int i = 0; i < size; ++i)
		{
			String key = cursor.getColumnName(i);
			String value = cursor.getString(i);

			// A NULL column is skipped because Hashtable rejects null values, which leaves any
			// earlier entry for that key in place.
			if(key == null || value == null)
				continue;
			
			// The row id column has no enum key; skipping it avoids a logged exception for every
			// row.
			if(key.equals("_id"))
				continue;

			try
			{
				// valueOf throws IllegalArgumentException for a column not named like a constant;
				// it is caught and logged, and the remaining columns are still read.
				GradelineTypeKey gradelineTypeKey = GradelineTypeKey.valueOf(key);
				if(gradelineTypeKey != null)
					_values.put(gradelineTypeKey, value);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The reader must already be inside an object, after beginObject; this consumes name/value
	 * pairs up to the closing brace and leaves endObject to the caller. An IOException is passed
	 * on to the caller.
	 */
	public void load(JsonReader reader) throws IOException {
		try {
			while(reader.hasNext()) {
				String propName = reader.nextName();
				// valueOf is case-sensitive; a property with no matching key is logged, and its
				// value skipped below like that of FinishOrders.
				GradelineTypeKey key = null;
				try
				{
					key = GradelineTypeKey.valueOf(propName);
				}
				catch(IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				
				// FinishOrders is never stored from JSON, since skipValue discards its value
				// whatever its shape, including an array or object.
				if(key == null || key == GradelineTypeKey.FinishOrders)
				{
					reader.skipValue();
					continue;
				}

				// A JSON null is stored as the empty string rather than leaving the key out, so a
				// getter then returns "" instead of null. nextString also returns a numeric token
				// as its text.
				String propValue = "";
			    if (reader.peek() != JsonToken.NULL) {
			    	propValue = reader.nextString();
			    } else {
			    	reader.nextNull();
			    }
			    
			    try
			    {
				    _values.put(key, propValue);
			    }
			    catch(IllegalArgumentException e)
			    {
			    	e.printStackTrace();
			    }
			}
		} catch (IOException e) {
			// Logged here, then passed on, with the reader left part way through the object.
			e.printStackTrace();
			throw e;
		}
	}

	@Override public String toString() {
		return Html.fromHtml(this.getDisplayName()).toString();
	}

	/**
	 * Thumbnail inclusion image URL built only from the finish name, the dark flag and the screen
	 * layout; the Id entry plays no part.
	 */
	public String getSmallInclusionUrl(Context context, String finish, boolean isDark, boolean bigSize)
	{
		Configuration config = context.getResources().getConfiguration();
		boolean largeScreenSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		StringBuffer urlBuffer = new StringBuffer(getBaseS3Url(context))
			.append("Inclusions/");

		if(largeScreenSize)
			urlBuffer.append("280x280/");
		else
			urlBuffer.append("140x140/");

		// Lowercases the finish and joins its space-separated words with underscores, e.g. "Smooth
		// Wove" becomes smooth_wove. Two spaces in a row yield an empty word and so a double
		// underscore.
		final String[] word = finish.toLowerCase().split(" ");
		final String finish_name = TextUtils.join("_", word);

		urlBuffer.append(finish_name).append("_");

		if(isDark)
			urlBuffer.append("dark-");
		else
			urlBuffer.append("light-");

		// The size also appears in the file name, e.g. a small screen, "Smooth Wove" and isDark
		// false give base + Inclusions/140x140/smooth_wove_light-140x140.png.
		if(largeScreenSize)
			urlBuffer.append("280x280.png");
		else
			urlBuffer.append("140x140.png");

		return urlBuffer.toString();
	}

	/**
	 * Full-size inclusion URL: the folder is 1600x1280_duplex or 720x600_duplex by screen size,
	 * and the file name is built the same way as in getSmallInclusionUrl, ending in the matching
	 * size.
	 */
	public String getInclusionUrl(Context context, String finish, boolean isDark, boolean bigSize)
	{
		Configuration config = context.getResources().getConfiguration();
		boolean largeScreenSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		StringBuffer urlBuffer = new StringBuffer(getBaseS3Url(context))
			.append("Inclusions/");

		if(largeScreenSize)
			urlBuffer.append("1600x1280_duplex/");
		else
			urlBuffer.append("720x600_duplex/");

		final String[] word = finish.toLowerCase().split(" ");
		final String finish_name = TextUtils.join("_", word);

		urlBuffer.append(finish_name).append("_");

		if(isDark)
			urlBuffer.append("dark-");
		else
			urlBuffer.append("light-");

		if(largeScreenSize)
			urlBuffer.append("1600x1280.png");
		else
			urlBuffer.append("720x600.png");

		return urlBuffer.toString();
	}


	/**
	 * Same construction as getSmallInclusionUrl, but under the Finishes folder.
	 */
	public String getSmallFinishUrl(Context context, String finish, boolean isDark, boolean bigSize)
	{
		Configuration config = context.getResources().getConfiguration();
		boolean largeScreenSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

		StringBuffer urlBuffer = new StringBuffer(getBaseS3Url(context))
			.append("Finishes/");

		if(largeScreenSize)
			urlBuffer.append("280x280/");
		else
			urlBuffer.append("140x140/");

		final String[] word = finish.toLowerCase().split(" ");
		final String finish_name = TextUtils.join("_", word);

		urlBuffer.append(finish_name).append("_");

		if(isDark)
			urlBuffer.append("dark-");
		else
			urlBuffer.append("light-");

		if(largeScreenSize)
			urlBuffer.append("280x280.png");
		else
			urlBuffer.append("140x140.png");

		return urlBuffer.toString();
	}
	
	/**
	 * Same construction as getInclusionUrl under the Finishes folder, e.g. a large screen, "Smooth
	 * Wove" and isDark true give base + Finishes/1600x1280_duplex/smooth_wove_dark-1600x1280.png.
	 */
	public String getFinishUrl(Context context, String finish, boolean isDark, boolean bigSize)
	{
		
		Configuration config = context.getResources().getConfiguration();
        boolean largeScreenSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        
        StringBuffer urlBuffer = new StringBuffer(getBaseS3Url(context))
    		.append("Finishes/");
        
        if(largeScreenSize)
        	urlBuffer.append("1600x1280_duplex/");
        else
        	urlBuffer.append("720x600_duplex/");
        
        final String[] word = finish.toLowerCase().split(" ");
        final String finish_name = TextUtils.join("_", word);
        
        urlBuffer.append(finish_name).append("_");
        
        if(isDark)
        	urlBuffer.append("dark-");
        else
        	urlBuffer.append("light-");
        
        if(largeScreenSize)
        	urlBuffer.append("1600x1280.png");
        else
        	urlBuffer.append("720x600.png");

		return urlBuffer.toString();
	}
	
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		
		// Only stored keys are written, one column per entry; Hashtable's enumeration order is
		// unspecified but does not matter to ContentValues.
		Enumeration<GradelineTypeKey> keys = _values.keys();
		while(keys.hasMoreElements())
		{
			GradelineTypeKey key = keys.nextElement();
			contentValues.put(key.name(), _values.get(key));
		}
		
		return contentValues;
	}


}
