/*
 * Stand-in for the crash-report service's CrashManager (served only as an AAR that needs a Gradle-made R class).
 * register() sends nothing: no crash reports leave this build.
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {
	public static void register(Context context, String appIdentifier) {
	}
}
