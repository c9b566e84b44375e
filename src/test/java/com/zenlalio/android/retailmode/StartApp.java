/*
 * Finds every launcher entry of the app's own package, starts each activity through Robolectric
 * and prints its title, the titles and summaries of any top-level preferences, and the visible
 * text of its views. start runs the loop and passes each window's decor view to print, which walks
 * the views depth first.
 */
package com.zenlalio.android.retailmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does: every MAIN/LAUNCHER activity of the manifest, each printing
 * what its screen shows. Run by the README's start command, not by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// setPackage limits the query to this app's manifest, so launcher activities of other
		// packages are never started.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
			Intent intent = new Intent(launcher).setClassName(context, info.activityInfo.name);
			// setup() takes the activity through create, start, resume and visible, so the printed
			// views are the ones shown after a launch; asSubclass throws ClassCastException if the
			// manifest names a class that is not an Activity.
			Activity activity = Robolectric.buildActivity(
					Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
			System.out.println("== " + info.activityInfo.name + ": " + activity.getTitle());
			if (activity instanceof PreferenceActivity) {
				PreferenceScreen screen = ((PreferenceActivity) activity).getPreferenceScreen();
				// Only the screen's direct children are listed, so a category prints its own title
				// and none of the preferences inside it.
				for (int i = 0; i < screen.getPreferenceCount(); i++) {
					System.out.println("  " + screen.getPreference(i).getTitle() + " | "
							+ screen.getPreference(i).getSummary());
				}
			}
			print(activity.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// A hidden or gone view skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and other TextView subclasses match here first, so they print their text, not
		// their id.
		if (view instanceof TextView) {
			if (((TextView) view).length() > 0) {
				System.out.println("  [" + ((TextView) view).getText() + "]");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view.getId() != View.NO_ID) {
			System.out.println("  " + view.getResources().getResourceEntryName(view.getId()));
		}
	}
}
