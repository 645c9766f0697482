/*
 * Holds one paper product's attributes as strings keyed by ProductKey, loaded from a Cursor row or
 * a JSON object and written back as ContentValues named by the constants. The typed getters parse
 * the stored text on each call.
 */
package com.quavovex.lib.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class Product {

	private Hashtable<ProductKey, String> _values = new Hashtable<ProductKey, String>();
	
	/**
	 * Constant names double as the column and JSON property names used by the loaders and
	 * toContentValues.
	 */
	public enum ProductKey {
		SKU,
		Brand,
		IsCarbonNeutral,
		ChlorineFree,
		IsGreenSeal,
		IsGreenE,
		EnvelopeType,
		AltFiberType,
		Recycle,
		FSCType,
		ColorFamily,
		ColorName,
		Color1,
		Color2,
		IsDuplex,
		SheetSize,
		Finish,
		Weight,
		SubWeight,
		Brightness,
		IsLabelAvailability,
		IsEnvelopeAvailability,
		IsDigitalAvailability,
		IsPersonalProofAvailability,
		EnvelopeStyle,
		EnvelopeSize,
		EnvelopeFinish,
		MWeight,
		GrainDirection,
		EnvelopeMeasuredSize,
		FiberInclusion,
		HexValue,
		HValue,
		SValue,
		LValue,
		RValue,
		GValue,
		BValue,
		Status,
		ServiceChicago,
		ServiceLA,
		ServiceOther,
		LastUpdatedDate,
		IsDeleted,
		ProductType,
		GSM,
		BrandColorGrouping,
		Caliper
	}
	
	public String getValue(ProductKey key) {
		return _values.get(key);
	}
	
	public boolean getBooleanValue(ProductKey key) {
		String value = _values.get(key);
		// Only the exact text 1 counts as true; "true", "0", "" or a missing key give false.
		return ((value != null) ? value.equalsIgnoreCase("1") : false);
	}
	
	public int getIntValue(ProductKey key) {
		String value = _values.get(key);
        if(value != null)
        {
	        try
			{
	        	return Integer.parseInt(value);
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
			}
        }
        
        // -1 stands for a missing or unparseable value, e.g. "12.5" logs the exception and gives
        // -1, so a stored -1 cannot be told apart from these cases.
        return -1;
	}
	
	public void load(Cursor cursor)
	{
		int size = cursor.getColumnCount();
		for(int i = 0; i < size; ++i)
		{
			String key = cursor.getColumnName(i);
			String value = cursor.getString(i);
			// Columns with no matching constant, such as _id, are dropped silently by the empty
			// catch. So are NULL values, because Hashtable throws NullPointerException on them.
			try
			{
				ProductKey prodKey = ProductKey.valueOf(key);
			
				_values.put(prodKey, value);
			}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * Expects the reader to be inside an object after beginObject, and returns before endObject.
	 */
	public void load(JsonReader reader) throws IOException {
		try {
			while(reader.hasNext()) {
				String propName = reader.nextName();
				// The value is read before its name is matched, so an unknown property's value is
				// still consumed, and only the failed lookup is logged; a JSON null is stored as
				// "".
				String propValue = "";
			    if (reader.peek() != JsonToken.NULL) {
			    	propValue = reader.nextString();
			    } else {
			    	reader.nextNull();
			    }
			    
			    try
			    {
				    _values.put(ProductKey.valueOf(propName), propValue);
			    }
			    catch(IllegalArgumentException e)
			    {
			    	e.printStackTrace();
			    }
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();
		
		Enumeration<ProductKey> keys = _values.keys();
		while(keys.hasMoreElements())
		{
			ProductKey key = keys.nextElement();
			contentValues.put(key.name(), _values.get(key));
		}
		
		return contentValues;
	}
}
