/*
 * Replaces the products table with the records from its endpoint through BaseRetriever's flow,
 * loading each JSON object into a Product and turning it into row values.
 */
package com.quavovex.lib.io;

import android.content.ContentValues;

import com.google.gson.stream.JsonReader;
import com.quavovex.lib.data.Product;
import com.quavovex.lib.db.DatabaseHelper;

import java.io.IOException;

public class ProductsRetriever extends BaseRetriever {
	private final String DATA_URL_ENDPOINT = "getipadproductdata.ashx";

	@Override
	protected String getTableName() {
		return DatabaseHelper.TABLE_NAME_PRODUCTS;
	}

	@Override
	protected ContentValues parseObject(JsonReader reader) throws IOException {
		// Product.load reads the object's members; the base class opens and closes the object
		// around this call.
		Product product = new Product();
		product.load(reader);
		return product.toContentValues();
	}

	@Override
	protected String getDataUrlEndpoint() {
		return DATA_URL_ENDPOINT;
	}

}
