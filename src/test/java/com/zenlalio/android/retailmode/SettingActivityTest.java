/*
 * Exercises the retail settings screen, a preference activity whose values live in the preferences
 * file named by PREFS. Tests seed those preferences, build the activity, click preferences or the
 * start and stop buttons, and then read what the shadow application recorded: services started or
 * stopped, activities, broadcasts, toasts, system properties and the values YLCfg returns.
 * KeyguardService.isStartService decides which of the two buttons shows, so a test that changes it
 * sets it back. prefs and lastBroadcast are shared with the keyguard and video tests.
 */
package com.zenlalio.android.retailmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;

import com.zenlalio.android.retailmode.cp3622a.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Preferences file that the settings write and that the keyguard and video tests seed through
	 * prefs().
	 */
	static final String PREFS = "com.zenlalio.android.show.retailmodeoversea_preferences";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(PREFS, 0);
	}

	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static void click(SettingActivity activity, String key) {
		// performClick with the screen runs the preference's own click path, so a switch toggles
		// and a time or list entry opens its dialog.
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
	}

	private static ShadowTimePickerDialog timeDialog(SettingActivity activity, String key) {
		click(activity, key);
		// The time preferences show a TimePickerDialog, read back as the latest dialog.
		return shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog());
	}

	/**
	 * Searching from the end returns the newest broadcast with the action, or null if none was
	 * sent.
	 */
	static Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		return null;
	}

	static String published(String key) {
		// Reads the retailMode value for the key from YLCfg.getPropertyFromRemote, where the
		// screen's start, stop and desktop-edit actions are expected to show up.
		return YLCfg.getPropertyFromRemote("retailMode", key);
	}

	private static int visibility(SettingActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void openShowsSummariesFooterAndStartsStoredSwitch() {
		prefs().edit().putString("start_time", "08:30").putBoolean("pref_retail_mode_switch_key", true).commit();
		SettingActivity activity = open();
		assertEquals("08:30", activity.findPreference("start_time").getSummary());
		// end_time was never stored, so its summary shows 22:00, and the timeout summary shows the
		// 15-second entry.
		assertEquals("22:00", activity.findPreference("end_time").getSummary());
		assertEquals("Screen turns off after 15 seconds", activity.findPreference("screen_timeout").getSummary());
		assertEquals("Imported: no records", activity.findPreference("demo_data_import_time").getSummary());
		assertEquals(View.VISIBLE, visibility(activity, R.id.setting_normal));
		assertEquals(View.GONE, visibility(activity, R.id.setting_press));
		// A switch stored as on starts KeyguardService as soon as the screen opens.
		assertEquals(KeyguardService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

		prefs().edit().putString("demo_data_import_time", "2026/12/01 10:00:00").commit();
		// After 15 s on the looper the import summary shows the newly stored value.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals("Imported: 2026/12/01 10:00:00", activity.findPreference("demo_data_import_time").getSummary());

		// With isStartService false the stop button shows instead; the flag is static, so finally
		// sets it back even if an assertion fails.
		KeyguardService.isStartService = false;
		try {
			SettingActivity running = open();
			assertEquals(View.GONE, visibility(running, R.id.setting_normal));
			assertEquals(View.VISIBLE, visibility(running, R.id.setting_press));
		} finally {
			KeyguardService.isStartService = true;
		}
	}

	@Test
	public void startButtonStartsRetailMode() {
		// With show-timer and desktop-edit on and slide show off, start opens the video activity
		// and publishes both flags as "true".
		prefs().edit().putBoolean("pref_show_timer_key", true).putBoolean("pref_desktop_edit_key", true).commit();
		SettingActivity activity = open();
		activity.findViewById(R.id.setting_normal).performClick();
		assertEquals("1", SystemProperties.get("persist.yulong.retailmode"));
		assertEquals(View.GONE, visibility(activity, R.id.setting_normal));
		assertEquals(View.VISIBLE, visibility(activity, R.id.setting_press));
		assertEquals(KeyguardService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		assertEquals(MovieView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("true", published("sys.ui.retailmode.start"));
		assertEquals("true", published("sys.ui.retailmode.desktopedit"));
		assertTrue(lastBroadcast("yulong.intent.action.retailmode.start").getBooleanExtra("start", false));
		assertEquals(activity.getString(R.string.start_hint), ShadowToast.getTextOfLatestToast());

		// With slide show on, the same start button opens the gallery instead.
		prefs().edit().putBoolean("pref_slide_show_key", true).commit();
		activity.findViewById(R.id.setting_normal).performClick();
		assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stopButtonStopsRetailMode() {
		SettingActivity activity = open();
		activity.findViewById(R.id.setting_press).performClick();
		assertEquals("0", SystemProperties.get("persist.yulong.retailmode"));
		assertEquals(View.VISIBLE, visibility(activity, R.id.setting_normal));
		assertEquals(View.GONE, visibility(activity, R.id.setting_press));
		assertEquals(KeyguardService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
		assertEquals("false", published("sys.ui.retailmode.start"));
		assertFalse(lastBroadcast("yulong.intent.action.retailmode.start").getBooleanExtra("start", true));
	}

	@Test
	public void timeSetIsStoredPaddedAndShownAndBadStoredTimePresetsMidnight() {
		// ab:cd cannot be parsed, so the end picker opens at 00:00, while a valid 08:30 presets 8
		// and 30.
		prefs().edit().putString("start_time", "08:30").putString("end_time", "ab:cd").commit();
		SettingActivity activity = open();
		ShadowTimePickerDialog end = timeDialog(activity, "end_time");
		assertEquals(0, end.getHourOfDay());
		assertEquals(0, end.getMinute());
		ShadowTimePickerDialog start = timeDialog(activity, "start_time");
		assertEquals(8, start.getHourOfDay());
		assertEquals(30, start.getMinute());
		// The start dialog was opened last, and 7 and 5 are stored in start_time zero-padded as
		// 07:05.
		activity.onTimeSet(null, 7, 5);
		assertEquals("07:05", prefs().getString("start_time", null));
		assertEquals("07:05", activity.findPreference("start_time").getSummary());
	}

	@Test
	public void screenTimeoutEntryIsWrittenAndOutsideValueReset() throws Exception {
		SettingActivity activity = open();
		click(activity, "screen_timeout");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 2 is the one-minute entry, written as 60000 ms to both system settings read below.
		shadowOf(dialog).clickOnItem(2);
		dialog.dismiss(); // the dismiss that ListPreference posts to the dialog's window
		// Runs the dismissal work queued on the main looper, after which the chosen value has been
		// written.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals(60000, Settings.System.getInt(app.getContentResolver(), "yulong_screen_off_timeout_with_charger"));
		assertEquals("Screen turns off after 1 minute", activity.findPreference("screen_timeout").getSummary());

		// 12345 is not one of the entries, so opening the screen resets the setting and the
		// summary to 15000 ms.
		prefs().edit().putString("screen_timeout", "12345").commit();
		activity = open();
		assertEquals(15000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals("Screen turns off after 15 seconds", activity.findPreference("screen_timeout").getSummary());
	}

	@Test
	public void retailSwitchStartsAndStopsService() {
		SettingActivity activity = open();
		// Each click toggles the switch: the first starts the service and the second stops it.
		click(activity, "pref_retail_mode_switch_key");
		assertEquals(KeyguardService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		click(activity, "pref_retail_mode_switch_key");
		assertEquals(KeyguardService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void desktopEditIsPublished() {
		SettingActivity activity = open();
		click(activity, "pref_desktop_edit_key");
		assertEquals("true", published("sys.ui.retailmode.desktopedit"));
		click(activity, "pref_desktop_edit_key");
		assertEquals("false", published("sys.ui.retailmode.desktopedit"));
	}

	@Test
	public void fingerprintDemoShowsOnlyWithTheFeature() {
		// Without is_support_fingerprints the demo preference is absent from the screen.
		assertNull(open().findPreference("pref_finger_print_demo_key"));
		SystemProperties.set("is_support_fingerprints", "true");
		SettingActivity activity = open();
		click(activity, "pref_finger_print_demo_key");
		assertTrue(lastBroadcast("com.zenlalio.intent.action.fingerprintdemo").getBooleanExtra("isShow", false));
	}

	@Test
	public void changePasswordOpens() {
		SettingActivity activity = open();
		click(activity, "change_password");
		assertEquals(ChangePassword.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
