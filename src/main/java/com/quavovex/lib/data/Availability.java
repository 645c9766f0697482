/*
 * Holds one product's availability as a map from a fixed set of enum keys to string values. It can
 * be filled from a database cursor row whose column names match the enum constants, or from the
 * properties of a JSON object. toContentValues writes the values back under the same names, so a
 * stored row reads back into the same keys. Names that match no constant are skipped in both
 * loaders.
 */
package com.quavovex.lib.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stores the availability of a product. 
 */
public class Availability 
{
    /**
     * Constant names are used as database column names and JSON property names, so renaming one
     * breaks both mappings.
     */
    public enum AvailabilityKey
    {
        SKU, LastUpdated, SheetsInStock, PricingUOM, AvailableLbs, SheetsPerCarton, RelativeValue, BasePrice,
        Price15k, Price40k, SizeMm, OnHandQty, GSM, OnHandQtyLAD, OnHandQtyEDC, AvailableLbsLAD, AvailableLbsEDC,
        FullLeadTime
    }
    private Hashtable<AvailabilityKey, String> _values;
    
    public Availability()
    {
        _values = new Hashtable<AvailabilityKey, String>();
    }
    
    public String getValue(AvailabilityKey key)
    {
        return _values.get(key);
    }
    /**
     * True only for the text "1"; a missing value or any other text, such as "true", gives false.
     */
    public boolean getBooleanValue(AvailabilityKey key)
    {
    	String value = _values.get(key);
    	
    	return value!=null?value.equalsIgnoreCase("1"):false;
    }
    
    /**
     * Reads every column of the cursor's current row. Columns with a null name or value are
     * skipped, and a name that is not an enum constant makes valueOf throw, which is caught so the
     * other columns still load.
     */
    public void load(Cursor cursor)
    {
        //load all available information; 
        int size =cursor.getColumnCount();
        for(int i=0; i<size; i++)
        {
            String key = cursor.getColumnName(i);
            String value = cursor.getString(i);
            
            if((key!=null)&&(value!=null))
            {
                try
                {
                    AvailabilityKey availKey = AvailabilityKey.valueOf(key);
                    if(availKey!=null)
                    {
                        _values.put(availKey, value);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        
    }
    
    /**
     * Reads name/value pairs until the end of the current JSON object; the caller must have begun
     * the object and must end it afterwards. A JSON null is stored as "". Each value is read
     * before the name is looked up, so an unknown property still advances the reader. I/O errors
     * are printed and then rethrown.
     */
    public void load(JsonReader reader) throws IOException
    {
        try
        {
            while(reader.hasNext())
            {
                String propName = reader.nextName();
                String propValue = "";
                if(reader.peek()!=JsonToken.NULL)
                {
                    propValue = reader.nextString();
                }
                else
                {
                    propValue = "";
                    reader.nextNull();
                }
                try
                {
                    _values.put(AvailabilityKey.valueOf(propName), propValue);
                }
                catch(IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            throw e;
        }
    }
    
    public ContentValues toContentValues()
    {
        ContentValues contentValues = new ContentValues();
        //copy all values, keyed by column name
        Enumeration<AvailabilityKey> keys = _values.keys();
        while(keys.hasMoreElements())
        {
            AvailabilityKey key = keys.nextElement();
            contentValues.put(key.name(), _values.get(key));
        }
        return contentValues;
    }
}
