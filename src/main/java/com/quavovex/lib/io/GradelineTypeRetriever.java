package com.quavovex.lib.io;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.stream.JsonReader;
import com.quavovex.lib.data.GradelineType;

import java.util.ArrayList;

public class GradelineTypeRetriever extends BaseRetriever {
	private final String DATA_URL_ENDPOINT = "Cabinet_ActiveSwatchBooks.ashx";
	
	public interface GradelineTypeRetrieverObserver extends RetrieverObserver {
		public void onResult(boolean success, ArrayList<GradelineType> gradelines);
	}
	
	public void update(SQLiteDatabase sqlDB, GradelineTypeRetrieverObserver observer) {
		super.update(sqlDB, observer);
	}

	@Override
	protected String getTableName() {			
		return "Gradelines";
	}

	@Override
	protected ContentValues parseObject(JsonReader reader) {
		GradelineType gradeline = new GradelineType();
		gradeline.load(reader);
		return gradeline.toContentValues();
	}

	@Override
	protected String getDataUrlEndpoint() {
		return DATA_URL_ENDPOINT;
	}
}
