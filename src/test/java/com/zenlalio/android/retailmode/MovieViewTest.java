/*
 * Drives the video activity with Robolectric's media player shadow. Listeners record every data
 * source and every player created, and a descriptor transform names asset sources by their start
 * offset so they can be matched with the bundled video. The tests cover when the player is built,
 * replayed and rebuilt around the surface and the resume delay. They also cover the window and
 * system state set on open, message clearing at 30 minutes, the music volume set on open and
 * restored on pause, and the taps, keys and menu item that close the screen.
 */
package com.zenlalio.android.retailmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenlalio.android.retailmode.cp3622a.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovieViewTest {
	private final AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.AUDIO_SERVICE);

	private static ActivityController<MovieView> open() {
		return Robolectric.buildActivity(MovieView.class).setup();
	}

	@Test
	public void playsTheBundledVideoOnceItsSurfaceExistsAndReplaysIt() throws Exception {
		List<DataSource> sources = new ArrayList<>();
		List<MediaPlayer> players = new ArrayList<>();
		// Each source is logged and given a duration of 1000 ms with no preparation delay, so
		// playback ends after one second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sources.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Asset descriptors become strings of the form apk@offset, so the recorded source can
		// equal one built from the video's own start offset.
		DataSource.setFileDescriptorTransform((descriptor, offset) -> "apk@" + offset);
		ActivityController<MovieView> controller = open();
		MovieView activity = controller.get();
		// No player exists until the surface has been created.
		assertTrue(players.isEmpty());
		SurfaceView surface = activity.findViewById(R.id.VideoSurface);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// surfaceCreated is called by hand on every callback the activity registered with the fake
		// holder.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, players.size());
		assertEquals(1, sources.size());
		ShadowMediaPlayer player = shadowOf(players.get(0));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		try (AssetFileDescriptor video = activity.getAssets().openFd("coolpad.mp4")) {
			assertEquals(DataSource.toDataSource("apk@" + video.getStartOffset()), sources.get(0));
		}

		// 1100 ms passes the 1000 ms duration; the same player restarts with a second data source
		// rather than a new player being created.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(2, sources.size());

		// a pause within the 3 s after resuming builds no player; the next resume does
		controller.pause().resume().pause();
		// Waiting the full delay after the pause still finds one player, so the pause dropped the
		// pending build.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MovieView.INIT_PLAYER_DELAYED_TIME));
		assertEquals(1, players.size());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MovieView.INIT_PLAYER_DELAYED_TIME));
		assertEquals(2, players.size());
		// the wake lock taken at each resume is free once the activity stops
		controller.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void opensLandscapeAtFullBrightnessStartsRetailModeAndClearsMessages() {
		long start = SystemClock.uptimeMillis();
		MovieView activity = open().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// A brightness of 1 is the top of the window's 0 to 1 scale.
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
		assertEquals("1", SystemProperties.get("persist.yulong.retailmode"));
		assertTrue(SettingActivityTest.lastBroadcast("yulong.intent.action.retailmode.start").getBooleanExtra("start", false));
		assertEquals(KeyguardService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// Idles to 1 ms before 30 minutes after start, when nothing has been deleted; the next
		// millisecond clears SMS and then MMS.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 30 * 60 * 1000 - 1 - SystemClock.uptimeMillis()));
		assertTrue(shadowOf(activity.getContentResolver()).getDeletedUris().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(List.of(Telephony.Sms.CONTENT_URI, Telephony.Mms.CONTENT_URI),
				shadowOf(activity.getContentResolver()).getDeletedUris());
	}

	private static void key(MovieView activity, int code) {
		activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void soundSettingSetsMusicVolumeAndPauseRestoresIt() {
		// Volume 3 is set before opening so that the value restored on pause is known.
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		ActivityController<MovieView> controller = open();
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Volume keys go straight to onKeyDown and move the music stream one step from the
		// maximum.
		key(controller.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		key(controller.get(), KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		controller.pause();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// With sound off and pref_video_landscape_vertial_switch_key on, the next show opens in
		// portrait with music at 0.
		SettingActivityTest.prefs().edit().putBoolean("pref_sound_switch_key", false)
				.putBoolean("pref_video_landscape_vertial_switch_key", true).commit();
		controller = open();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void tapGoesHomeAndBackOrCancelFinish() {
		MovieView activity = open().get();
		// A tap on the video surface goes home and finishes the activity, and back and the cancel
		// menu item finish it too.
		activity.findViewById(R.id.VideoSurface).performClick();
		GalleryActivityTest.assertHome(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());

		activity = open().get();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		activity = open().get();
		shadowOf(activity).clickMenuItem(R.id.cancel);
		assertTrue(activity.isFinishing());
	}
}
