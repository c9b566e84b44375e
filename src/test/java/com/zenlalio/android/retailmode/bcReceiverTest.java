/*
 * Sends real broadcasts to the app and checks the results. The boot broadcast starts MovieView in
 * auto-show mode, and sends the fingerprint-demo broadcast once the feature property and the
 * preference are both on. The data-import broadcast stores a timestamp that SettingActivity shows.
 */
package com.zenlalio.android.retailmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class bcReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Idling the main looper delivers the broadcast to the receivers before the test reads any
	 * effects; without it the receivers would not have run yet.
	 */
	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootOpensShowAndTellsFingerprintDemoOnlyWithTheFeature() {
		send(Intent.ACTION_BOOT_COMPLETED);
		Intent show = shadowOf(app).getNextStartedActivity();
		assertEquals(MovieView.class.getName(), show.getComponent().getClassName());
		assertTrue(show.getBooleanExtra("isAutoShow", false));
		assertNull(SettingActivityTest.lastBroadcast("com.zenlalio.intent.action.fingerprintdemo"));

		// The feature is read from system properties, so this property and the preference make the
		// second boot run with the fingerprint demo on.
		SystemProperties.set("is_support_fingerprints", "true");
		SettingActivityTest.prefs().edit().putBoolean("pref_finger_print_demo_key", true).commit();
		send(Intent.ACTION_BOOT_COMPLETED);
		assertTrue(SettingActivityTest.lastBroadcast("com.zenlalio.intent.action.fingerprintdemo").getBooleanExtra("isShow", false));
		// getNextStartedActivity removes what it returns, so this is the activity started by the
		// second boot.
		assertEquals(MovieView.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void importTimeIsStoredAndShownBySettings() {
		send("com.zenlalio.android.scenemode.RAILMODE_DATA");
		String time = SettingActivityTest.prefs().getString("demo_data_import_time", "");
		// The stored time is also the failure message, so a mismatch shows the actual value; the
		// empty default fails the match if nothing was stored.
		assertTrue(time, time.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("Imported: " + time, settings.findPreference("demo_data_import_time").getSummary());
	}
}
