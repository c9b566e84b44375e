/*
 * Runs the slideshow activity on Robolectric's paused main looper. Pictures are written to the
 * images folder, the activity is built, and the clock is moved to fixed offsets from the start to
 * see which bitmap the pager shows. Decoding runs on a background thread, so idleUntil first joins
 * any thread that is running the activity's inner classes and only then runs the queued
 * main-thread work. The video and chooser tests reuse assertHome to check that an intent opens the
 * home screen.
 */
package com.zenlalio.android.retailmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Telephony;
import android.widget.ImageView;

import com.zenlalio.android.retailmode.cp3622a.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
	/**
	 * Width x height of the shown bitmap is enough to tell the portrait picture from the turned
	 * landscape one.
	 */
	private static String shown(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	/** Waits for the thread that decodes the next picture, then runs the main looper on. */
	private static void idleUntil(long uptime) throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				// A thread whose stack holds one of the gallery's inner classes is treated as a
				// decoder; joining it for up to 10 s lets its result reach the looper before the
				// looper is run.
				if (frame.getClassName().startsWith(GalleryActivity.class.getName() + "$")) {
					thread.join(10000);
					break;
				}
			}
		}
		// Idles by the gap from now to the target, so every call lands at an absolute uptime
		// measured from the test's start instead of stacking delays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
	}

	static void assertHome(Intent intent) {
		assertEquals(Intent.ACTION_MAIN, intent.getAction());
		assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void slideshowCyclesTurnsLandscapeAndDropsBrokenFiles() throws Exception {
		// With invalid data refused, the three-byte file fails to decode, which is the file the
		// slideshow must skip.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File dir = Pictures.folder("/images");
		String[] order;
		for (int i = 0; ; i++) { // until the folder lists the broken file between the two pictures
			Pictures.write(dir, i + "portrait.png", 20, 40);
			Pictures.write(dir, i + "landscape.jpg", 60, 30);
			try (FileOutputStream broken = new FileOutputStream(new File(dir, i + "broken.png"))) {
				broken.write(new byte[] {1, 2, 3});
			}
			order = dir.list();
			// Only a listing with the broken file in second place shows that it is skipped between
			// the two good pictures.
			if (order[1].endsWith("broken.png")) {
				break;
			}
			// Emptied before the next try so that only the new, renamed set is listed.
			Pictures.folder("/images");
		}
		// The 60x30 landscape picture is expected as 30x60, turned upright; whichever picture the
		// folder lists first is shown first.
		String first = order[0].endsWith("portrait.png") ? "20x40" : "30x60";
		String second = order[0].endsWith("portrait.png") ? "30x60" : "20x40";
		long start = SystemClock.uptimeMillis();
		GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		ImageView view = activity.findViewById(R.id.vPager);
		assertEquals(first, shown(view));
		// Still the first picture at 2.9 s, the second by 5.1 s, and the first again at 10.2 s, so
		// each picture holds about 5 s and the broken file never takes a turn.
		idleUntil(start + 2900);
		assertEquals(first, shown(view));
		idleUntil(start + 5100);
		assertEquals(second, shown(view));
		idleUntil(start + 10200);
		assertEquals(first, shown(view));

		view.performClick();
		assertHome(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noPicturesGoHomeAndAutoShowClearsMessagesAfterThirtyMinutes() throws Exception {
		Pictures.folder("/images");
		long start = SystemClock.uptimeMillis();
		// isAutoShow arms the message-clearing timer even though the empty folder sends the user
		// home at once.
		GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
				new Intent().putExtra("isAutoShow", true)).setup().get();
		assertEquals(activity.getString(R.string.no_picture), ShadowToast.getTextOfLatestToast());
		assertHome(shadowOf(activity).getNextStartedActivity());
		// Nothing is deleted at 29 minutes; at 30 minutes SMS and then MMS are cleared.
		idleUntil(start + 29 * 60 * 1000);
		assertTrue(shadowOf(activity.getContentResolver()).getDeletedUris().isEmpty());
		idleUntil(start + 30 * 60 * 1000);
		assertEquals(List.of(Telephony.Sms.CONTENT_URI, Telephony.Mms.CONTENT_URI),
				shadowOf(activity.getContentResolver()).getDeletedUris());
	}

	@Test
	public void sampleSizeHalvesOnlyPicturesLargerThanTheScreen() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 4000;
		options.outHeight = 3000;
		// 4000x3000 against a 1080x1920 target gives a sample size of 2, while 500x400 already
		// fits and stays at 1.
		assertEquals(2, GalleryActivity.calculateInSampleSize(options, 1080, 1920));
		options.outWidth = 500;
		options.outHeight = 400;
		assertEquals(1, GalleryActivity.calculateInSampleSize(options, 1080, 1920));
	}
}
