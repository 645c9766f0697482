/*
 * Tests two record rules: GradelineType.load skips an unknown nested property and reads on, and
 * ColorName equality depends on the finish, both ways round.
 */
package com.quavovex.lib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.stream.JsonReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest {

	@Test
	public void aGradelineSkipsAPropertyItDoesNotKnowAndReadsTheRest() throws Exception {
		JsonReader reader = new JsonReader(new StringReader("[{\"Id\":\"AURORA\",\"NewField\":{\"a\":[1]},\"FullName\":\"Aurora\"}]"));
		// load is given a reader already inside the object, and it must stop at the object's end
		// for endObject to succeed.
		reader.beginArray();
		reader.beginObject();
		GradelineType gradeline = new GradelineType();
		gradeline.load(reader);
		reader.endObject();
		reader.endArray();
		assertEquals("AURORA", gradeline.getName());
		assertEquals("Aurora", gradeline.getDisplayName());
	}

	@Test
	public void aColourNameWithoutAFinishEqualsNoneWithOne() {
		ColorName plain = new ColorName("Sage");
		ColorName laid = new ColorName("Sage");
		laid.setFinish("Laid");
		assertFalse(plain.equals(laid));
		assertFalse(laid.equals(plain));
	}
}
