/*
 * Feeds responses cut off mid-JSON to the products and sign-in parsers and expects an
 * `IOException` from each, with the stored product rows still in place. It also checks that two
 * `login` calls made back to back bring the observer one result, not two.
 */
package com.quavovex.lib.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.TestSupport;
import com.quavovex.lib.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrokenResponsesTest {

	/**
	 * Turns the given text into a stream; callers pass JSON that stops partway through a value,
	 * standing for a response cut short.
	 */
	static InputStream cut(String json) {
		return new ByteArrayInputStream(json.getBytes());
	}

	@Test
	public void aResponseCutShortIsAFailureAndTheStoredRowsStay() throws Exception {
		TestSupport.awaitSync();
		ProductsRetriever products = new ProductsRetriever();
		// The retriever writes through `_db`, so it is pointed at the app's writable database
		// before parsing.
		products._db = NeenahCabinetApp.getApplication().getDatabaseHelper().getWritableDatabase();
		assertThrows(IOException.class, () -> products.parseResponse(cut("[{\"SKU\":\"Z-1\"},{\"SKU\":"), 30, null));
		// The 18 rows from the earlier sync are all still there, so a failed parse leaves the
		// table as it was.
		assertEquals(18, TestSupport.count(DatabaseHelper.TABLE_NAME_PRODUCTS));

		// `parseResponse` is private and is reached by reflection. Any exception it throws
		// therefore arrives wrapped in `InvocationTargetException`, which is why the cause is
		// checked rather than the thrown type.
		Method parse = Authentication.class.getDeclaredMethod("parseResponse", InputStream.class);
		parse.setAccessible(true);
		InvocationTargetException refused = assertThrows(InvocationTargetException.class,
				() -> parse.invoke(new Authentication(), cut("{\"token\":\"ab")));
		assertTrue(refused.getCause() instanceof IOException);
	}

	@Test
	public void aSecondSignInBeforeTheFirstRunsStartsNoOtherRequest() throws Exception {
		final List<String> results = Collections.synchronizedList(new ArrayList<String>());
		Authentication.AuthenticationObserver observer = (ok, token, message) -> results.add(ok + " " + (token != null));
		Authentication auth = new Authentication();
		auth.login(observer, "sales", "paper123");
		auth.login(observer, "sales", "paper123");
		TestSupport.await(() -> results.size() > 0);
		// The pause gives a second request time to report; after it, the list must still hold
		// exactly one successful result with a token.
		Thread.sleep(500);
		assertEquals("[true true]", results.toString());
	}
}
