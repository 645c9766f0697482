/*
 * Replaces the availability table with the records from its endpoint through the shared flow in
 * BaseRetriever, sending the auth token as a query when one is given; each JSON object is loaded
 * into an Availability and turned into row values.
 */
package com.quavovex.lib.io;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.stream.JsonReader;
import com.quavovex.lib.data.Availability;
import com.quavovex.lib.db.DatabaseHelper;

import java.io.IOException;

public class AvailabilityRetriever extends BaseRetriever {
	private final String DATA_URL_ENDPOINT = "GetIpadAvailabilityData.ashx";
	private String _authToken;

	@Override
	protected String getTableName() {
		return DatabaseHelper.TABLE_NAME_AVAILABILITY;
	}

	@Override
	protected ContentValues parseObject(JsonReader reader) throws IOException {
		Availability availability = new Availability();
		availability.load(reader);
		return availability.toContentValues();
	}

	@Override
	protected String getDataUrlEndpoint() {
		String path = "";
		// A null or empty token yields the bare endpoint with no query.
		if (_authToken != null && !"".equals(_authToken)) {
			path = "?token=" + _authToken;
		}
		return DATA_URL_ENDPOINT + path;
	}

	public void update(SQLiteDatabase sqlDB, RetrieverObserver observer, String authToken) {
		// The token is stored before super.update starts the thread, because run reads it through
		// getDataUrlEndpoint on the worker.
		_authToken = authToken;
		super.update(sqlDB, observer);
	}
}
