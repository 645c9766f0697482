/*
 * Checks that `AvailabilityRetriever.update` puts a token query parameter on its data endpoint
 * only when the token is non-empty; an empty token gives the bare endpoint.
 */
package com.quavovex.lib.io;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityRetrieverTest {

	@Test
	public void theTokenGoesInTheRequestOnlyWhenThereIsOne() {
		AvailabilityRetriever retriever = new AvailabilityRetriever();
		retriever.update(null, null, "abc123");
		assertEquals("GetIpadAvailabilityData.ashx?token=abc123", retriever.getDataUrlEndpoint());
		retriever.update(null, null, "");
		assertEquals("GetIpadAvailabilityData.ashx", retriever.getDataUrlEndpoint());
	}
}
