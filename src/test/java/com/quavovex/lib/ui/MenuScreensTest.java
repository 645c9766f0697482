package com.quavovex.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quavovex.lib.NeenahCabinetApp;
import com.quavovex.lib.R;
import com.quavovex.lib.TestSupport;
import com.quavovex.lib.db.DatabaseHelper;
import com.quavovex.lib.io.Authentication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	static String token() {
		return TestSupport.pref(R.string.pref_token);
	}

	static CharSequence signTitle(HomeActivity activity) {
		return activity.optionsMenu.getItem(HomeActivity.MENU_INDEX_SIGN).getTitle();
	}

	@Test
	public void knownUserSignsInAndOutAndTheMenuTitleFollows() throws Exception {
		final HomeActivity activity = HomeTest.startHome();
		assertEquals("Sign in (sales and merchants)", signTitle(activity).toString());
		PaperProductTest.signIn(activity, "sales", "paper123");
		TestSupport.await(() -> ((TextView) activity.findViewById(R.id.loginProgressText)).getText().toString()
				.equals("Synchronization complete"));
		assertEquals(32, token().length());
		PaperProductTest.awaitPrices();

		activity.findViewById(R.id.loginProgressCancelButton).performClick();
		PaperProductTest.idle();
		assertEquals("Sign out", signTitle(activity).toString());

		shadowOf(activity).clickMenuItem(R.id.menu_sign);
		TestSupport.await(() -> "".equals(token()) && signTitle(activity).toString().startsWith("Sign in"));
	}

	@Test
	public void unknownUserGetsTheServersRefusal() throws Exception {
		final HomeActivity activity = HomeTest.startHome();
		PaperProductTest.signIn(activity, "sales", "wrong");
		TestSupport.await(() -> ((TextView) activity.findViewById(R.id.loginText)).getText().length() > 0);
		assertEquals("The user name or password is incorrect.", ((TextView) activity.findViewById(R.id.loginText)).getText());
		assertEquals("", token());
	}

	@Test
	public void authenticationReadsTheTokenOrTheRefusalFromTheReply() throws Exception {
		final AtomicReference<String> result = new AtomicReference<String>();
		Authentication.AuthenticationObserver observer = (success, token, message) -> result.set(success + " " + token + " " + message);
		new Authentication().login(observer, "merchant", "swatches42");
		TestSupport.await(() -> result.get() != null);
		assertTrue(result.get(), result.get().matches("true [0-9a-f]{32} null"));
		String token = result.get().split(" ")[1];

		result.set(null);
		new Authentication().logout(observer, token);
		TestSupport.await(() -> result.get() != null);
		assertEquals("true " + token + " null", result.get());
		result.set(null);
		new Authentication().logout(observer, token);
		TestSupport.await(() -> result.get() != null);
		assertEquals("false null Unknown token", result.get());
	}

	@Test
	public void settingsBoxKeepsTheIntroAwayOnTheNextStart() throws Exception {
		HomeActivity activity = HomeTest.startHome();
		assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		PaperProductTest.idle();
		CheckBox box = (CheckBox) activity.findViewById(R.id.settingsCheckbox);
		// the first start showed the intro and turned it off
		assertTrue(box.isChecked());
		box.setChecked(false);
		assertEquals(IntroActivity.class.getName(), shadowOf(Robolectric.buildActivity(HomeActivity.class).setup().get())
				.getNextStartedActivity().getComponent().getClassName());
		box.setChecked(true);
		assertNull(shadowOf(Robolectric.buildActivity(HomeActivity.class).setup().get()).getNextStartedActivity());
	}

	@Test
	public void synchronizeNowShowsProgressAndRefillsTheTables() throws Exception {
		HomeActivity activity = HomeTest.startHome();
		NeenahCabinetApp.getApplication().getDatabaseHelper().getWritableDatabase().delete(DatabaseHelper.TABLE_NAME_PRODUCTS, null, null);
		shadowOf(activity).clickMenuItem(R.id.menu_syncronize_now);
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		TestSupport.await(() -> TestSupport.count(DatabaseHelper.TABLE_NAME_PRODUCTS) == 18 && !progress.isShowing());
	}

	@Test
	public void aboutShowsTheVersionAndTheLastSync() throws Exception {
		HomeActivity activity = HomeTest.startHome();
		shadowOf(activity).clickMenuItem(R.id.menu_about);
		PaperProductTest.idle();
		assertEquals("1.0", ((TextView) activity.findViewById(R.id.aboutVersionText)).getText());
		assertNotEquals("Unavailable", ((TextView) activity.findViewById(R.id.aboutSyncDate)).getText().toString());
		assertEquals("About", activity.getActionBar().getTitle());
	}
}
