/*
 * Fetches a JSON array of strings and hands them, in order, to a typed observer without touching
 * the database. It replaces the base class's parseResponse, so the table delete and inserts never
 * run, and getTableName and parseObject are not used. Interim progress still follows the 10-point
 * rule, and run still sends its own final result after this one.
 */
package com.quavovex.lib.io;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.stream.JsonReader;
import com.quavovex.lib.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class BrandDisplayOrderRetriver extends BaseRetriever {
	private final String DATA_URL_ENDPOINT = "Cabinet_BrandDisplayOrder.ashx";
	
	public interface BrandDisplayOrderRetrieverObserver extends RetrieverObserver {
		public void onResult(boolean success, ArrayList<String> brandDisplayOrder);
	}
	
	public void update(SQLiteDatabase sqlDB, BrandDisplayOrderRetrieverObserver observer) {
		super.update(sqlDB, observer);
	}

	@Override
	protected String getTableName() {
		return null;
	}

	@Override
	protected ContentValues parseObject(JsonReader reader) {
		return null;
	}

	@Override
	protected String getDataUrlEndpoint() {
		return DATA_URL_ENDPOINT;
	}
	
	void parseResponse(InputStream in, int size, RetrieverObserver observer) throws IOException {
		Logger.debug("parseResponse");
		JsonReader jsonReader;
		int lastReportedProgress = 0;

		/* Wrap the input stream in one that can tell us how far we've read
		 * into the file
		 */
		PositionInputStream pin = new PositionInputStream(in);
		try {
			jsonReader = new JsonReader(new InputStreamReader(pin, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			jsonReader = new JsonReader(new InputStreamReader(pin));
		}

		try {
			ArrayList<String> brands = new ArrayList<String>();
			
			jsonReader.beginArray();
			while (jsonReader.hasNext()) {
				// A non-string element makes nextString throw IllegalStateException, which
				// bypasses the IOException catch below and reaches run's general catch.
				brands.add(jsonReader.nextString());

				if (_observer != null) {
					int pos = (int)pin.getPosition();
					_progress = (int)(((double)pos / (double)size) * 100d);

					if ((lastReportedProgress + 10) <= _progress) {
						lastReportedProgress = _progress;
						_observer.onResult(false, _progress);
					}
				}
			}
			jsonReader.endArray();
			
			// The cast relies on the observer having been passed through this class's update.
			if (_observer != null) {
				((BrandDisplayOrderRetrieverObserver)_observer).onResult(
						true,
						brands);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (_observer != null) {
				// Progress -1 tells the observer that parsing failed; run's failure callback
				// follows after the rethrow.
				_observer.onResult(false, -1);
			}
			// run reports the failure too, not a success
			throw e;
		}
		finally {
			try {
				jsonReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
