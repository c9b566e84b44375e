/*
 * Checks the service that opens and closes the auto show within a daily window stored as
 * start_time and end_time strings. Each test starts the service with an 08:00 to 20:00 window. The
 * wall-clock time is faked by changing the default time zone, not the clock, and then a time tick
 * or screen-off is broadcast and the activity the app started is read. The call state comes from a
 * proxy binder registered with the service manager. Teardown restores the zone and the idle call
 * state.
 */
package com.zenlalio.android.retailmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.zenlalio.android.retailmode.cp3622a.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Proxy;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class KeyguardServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final TimeZone zone = TimeZone.getDefault();
	private ServiceController<KeyguardService> service;

	@Before
	public void startService() {
		SettingActivityTest.prefs().edit().putString("start_time", "08:00").putString("end_time", "20:00").commit();
		service = Robolectric.buildService(KeyguardService.class,
				new Intent("com.zenlalio.action.retail.STARTKEYGUARDSERVICE")).create().startCommand(0, 1);
	}

	@After
	public void stopService() {
		TimeZone.setDefault(zone);
		callState(TelephonyManager.CALL_STATE_IDLE);
		// The destroy test leaves isStartService true; the controller is destroyed here only while
		// the flag is false.
		if (!KeyguardService.isStartService) {
			service.destroy();
		}
	}

	/** Serves a "phone" whose getCallState answers the given state; the service outlives the test. */
	private static void callState(int state) {
		// The proxy returns the given state from every ITelephony method, which covers
		// getCallState.
		ShadowServiceManager.addBinderService(Context.TELEPHONY_SERVICE, ITelephony.class,
				(ITelephony) Proxy.newProxyInstance(ITelephony.class.getClassLoader(),
						new Class<?>[] {ITelephony.class}, (proxy, method, args) -> state));
	}

	/** Sends the action at the given local "HH:mm" (half a minute in), set through the time zone. */
	private Intent at(String time, String action) {
		// Milliseconds since midnight for the minute plus 30 s; for example 08:00 gives
		// (8*60+0)*60000+30000 = 28,830,000.
		int target = (Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3))) * 60000 + 30000;
		// floorMod keeps the offset between 0 and 86,399,999 ms, the shift that turns the current
		// UTC time into the target time of day.
		int offset = (int) Math.floorMod(target - System.currentTimeMillis(), 86400000L);
		// Offsets past 12 h become negative; for example 20 h becomes -4 h, keeping the zone
		// within ±12 h.
		TimeZone.setDefault(new java.util.SimpleTimeZone(offset > 43200000 ? offset - 86400000 : offset, "test"));
		app.sendBroadcast(new Intent(action));
		// Runs the receiver's work on the main looper before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private static void assertAutoShow(Intent intent) {
		assertEquals(MovieView.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("isAutoShow", false));
	}

	@Test
	public void tickOpensShowAtStartMinuteAndClosesItAtEndMinute() {
		assertNull(at("07:59", Intent.ACTION_TIME_TICK));
		assertAutoShow(at("08:00", Intent.ACTION_TIME_TICK));
		// This running show is the one the end-minute tick is expected to finish.
		MovieView show = Robolectric.buildActivity(MovieView.class).setup().get();
		at("19:59", Intent.ACTION_TIME_TICK);
		assertFalse(show.isFinishing());
		at("20:00", Intent.ACTION_TIME_TICK);
		assertTrue(show.isFinishing());
	}

	@Test
	public void screenOffOpensShowOnlyInsideWindowWithoutCall() {
		Robolectric.buildActivity(ChooseContentActivity.class).setup().get().findViewById(R.id.fashion).performClick();
		shadowOf(app).clearNextStartedActivities();
		assertAutoShow(at("12:00", Intent.ACTION_SCREEN_OFF));
		// Screen-off at noon also returns the sub-content path, which the fashion tile had
		// changed, to its default.
		assertEquals(ChooseContentActivity.getDefSubContentPath(), ChooseContentActivity.getSubContentPath());
		assertNull(at("07:59", Intent.ACTION_SCREEN_OFF));
		// 20:00 itself is outside, so the end minute is excluded from the screen-off window.
		assertNull(at("20:00", Intent.ACTION_SCREEN_OFF));

		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		// An off-hook call suppresses the show even inside the window.
		assertNull(at("12:00", Intent.ACTION_SCREEN_OFF));
	}

	@Test
	public void scheduleReadsHoursAloneFromBadMinutesAndNoWindowFromEmptyEnd() {
		// With 08:xx as the start the show opens at 00:08, so only the 8 is read and counted as
		// minutes; with an empty end, noon is refused but 00:08 still opens on screen-off.
		SettingActivityTest.prefs().edit().putString("start_time", "08:xx").putString("end_time", "").commit();
		assertAutoShow(at("00:08", Intent.ACTION_TIME_TICK));
		assertNull(at("12:00", Intent.ACTION_SCREEN_OFF));
		assertAutoShow(at("00:08", Intent.ACTION_SCREEN_OFF));
	}

	@Test
	public void destroyEndsRetailMode() {
		// Set to 1 first, so that the reset to 0 on destroy can be seen.
		SystemProperties.set("persist.yulong.retailmode", "1");
		service.destroy();
		assertTrue(KeyguardService.isStartService);
		assertEquals("0", SystemProperties.get("persist.yulong.retailmode"));
		assertFalse(SettingActivityTest.lastBroadcast("yulong.intent.action.retailmode.start").getBooleanExtra("start", true));
	}
}
