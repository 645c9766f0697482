/*
 * Stand-in for the analytics library's AppMeasurement (not served as a jar anywhere Maven reaches).
 * It holds the variables that log/Omniture sets; track() sends nothing and only logs when debugTracking is on.
 */
package com.omniture;

import android.content.Context;
import android.util.Log;

public class AppMeasurement {
	public String account, currencyCode, trackingServer, pageName, channel, prop2, events, eVar4, eVar8, eVar20,
			eVar21, products;
	public boolean debugTracking;

	public AppMeasurement(Context context) {
	}

	public void clearVars() {
		pageName = channel = prop2 = events = eVar4 = eVar8 = eVar20 = eVar21 = products = null;
	}

	public void track() {
		if (debugTracking) {
			Log.d("AppMeasurement", "track " + pageName + " " + channel + " " + prop2 + " " + events + " " + products);
		}
	}
}
