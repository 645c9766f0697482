/*
 * Helpers that let tests wait on the app's background work. await runs the main looper and polls a
 * condition, and awaitSync uses it to wait for the start-up sync. leaveWhileLoading holds the
 * database so a screen's load ends after the screen is gone. count, pref and texts read the
 * tables, preferences and view tree for assertions.
 */
package com.quavovex.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovex.lib.db.DatabaseHelper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Waits for what the app does on its own threads against the vendor server replacement that the build
 * starts (its address comes in as the vendor.url system property).
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds, for 30 seconds at most. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The deadline is 30 seconds. A condition that already holds on the first check returns
		// without sleeping.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling first runs the work posted to the main thread, such as results handed over
			// from background threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the start-up sync has filled the preferences and the three tables. */
	public static void awaitSync() throws Exception {
		final NeenahCabinetApp app = NeenahCabinetApp.getApplication();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// All parts must hold at once: a sync time other than -1, a stored brand order, rows in
		// both tables, and no sync still running.
		await(() -> prefs.getLong(app.getString(R.string.pref_last_products_update), -1) != -1
				&& prefs.getString(app.getString(R.string.pref_brands_order), null) != null
				&& count(DatabaseHelper.TABLE_NAME_GRADELINES) > 0 && count(DatabaseHelper.TABLE_NAME_AVAILABILITY) > 0
				&& !app.isSynchronizingNow());
	}

	/**
	 * Holds the database while start begins a screen's background load and leave takes the user
	 * away, so that the load ends after the screen has gone; returns what the app's other threads
	 * threw by then, or null.
	 */
	public static Throwable leaveWhileLoading(Runnable start, Runnable leave) throws Exception {
		final List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions from other threads are collected instead of ending the run; the previous
		// handler is restored in the finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		SQLiteDatabase db = NeenahCabinetApp.getApplication().getDatabaseHelper().getWritableDatabase();
		db.beginTransaction();
		try {
			start.run();
			leave.run();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// Ending without setTransactionSuccessful rolls back anything written inside the
			// transaction.
			db.endTransaction();
		}
		try {
			// The one-second wait lets the released load finish and post its result. The following
			// idle runs that result on the main thread after the screen has gone.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Only the first collected throwable is returned.
		return thrown.isEmpty() ? null : thrown.get(0);
	}

	/** A string the app keeps in its preferences, "" when there is none. */
	public static String pref(int keyRes) {
		NeenahCabinetApp app = NeenahCabinetApp.getApplication();
		return PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(keyRes), "");
	}

	public static long count(String table) {
		return DatabaseUtils.queryNumEntries(NeenahCabinetApp.getApplication().getDatabaseHelper().getReadableDatabase(), table);
	}

	/** The texts of the shown TextViews under a view, one per line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A view that is not visible is skipped, together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
