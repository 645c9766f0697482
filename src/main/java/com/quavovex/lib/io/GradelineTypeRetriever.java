/*
 * Replaces the gradelines table with the records from its endpoint through BaseRetriever's flow
 * and also keeps each parsed GradelineType in a list. After parsing, that list goes to a typed
 * observer, and run's final result callback follows.
 */
package com.quavovex.lib.io;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.stream.JsonReader;
import com.quavovex.lib.data.GradelineType;
import com.quavovex.lib.db.DatabaseHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GradelineTypeRetriever extends BaseRetriever {
	private final String DATA_URL_ENDPOINT = "Cabinet_ActiveSwatchBooks.ashx";
	private ArrayList<GradelineType> _gradelines = new ArrayList<GradelineType>();
	
	public interface GradelineTypeRetrieverObserver extends RetrieverObserver {
		public void onResult(boolean success, ArrayList<GradelineType> gradelines);
	}
	
	public void update(SQLiteDatabase sqlDB, GradelineTypeRetrieverObserver observer) {
		super.update(sqlDB, observer);
	}

	/**
	 * Hands the gradelines parsed and stored from this response to the observer; a broken
	 * response hands none.
	 */
	@Override
	void parseResponse(InputStream in, int size, RetrieverObserver observer) throws IOException {
		// A fresh list for each response, so a repeated update does not append to earlier results;
		// parseObject fills it in response order.
		_gradelines = new ArrayList<GradelineType>();
		// If this throws, the callback below is skipped and only run's failure report reaches the
		// observer.
		super.parseResponse(in, size, observer);
		if (_observer != null) {
			((GradelineTypeRetrieverObserver) _observer).onResult(true, _gradelines);
		}
	}

	@Override
	protected String getTableName() {			
		return DatabaseHelper.TABLE_NAME_GRADELINES;
	}

	@Override
	protected ContentValues parseObject(JsonReader reader) throws IOException {
		GradelineType gradeline = new GradelineType();
		gradeline.load(reader);
		// Kept in the list as well as returned as row values for the database insert.
		_gradelines.add(gradeline);
		return gradeline.toContentValues();
	}

	@Override
	protected String getDataUrlEndpoint() {
		return DATA_URL_ENDPOINT;
	}
}
