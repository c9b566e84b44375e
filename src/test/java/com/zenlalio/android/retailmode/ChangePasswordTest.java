/*
 * Walks the password-change screen through all of its stages by typing PINs and pressing next,
 * reading the header after each step to see which stage the screen reached. A wrong old password
 * or a confirmation that does not match raises a toast and keeps or sends the flow back. The new
 * PIN is stored under "password" in the retailMode preferences only when the activity finishes. A
 * second activity then checks that the old PIN no longer passes.
 */
package com.zenlalio.android.retailmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.zenlalio.android.retailmode.cp3622a.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	private ChangePassword activity;

	/**
	 * Every step goes through this helper, so each assertion compares the header that the screen
	 * shows after one press of next.
	 */
	private String next(String pin) {
		((TextView) activity.findViewById(R.id.change_password_entry)).setText(pin);
		activity.findViewById(R.id.next_button).performClick();
		return ((TextView) activity.findViewById(R.id.headerText)).getText().toString();
	}

	@Test
	public void passwordChangesAfterOldOneAndMatchingConfirm() {
		activity = Robolectric.buildActivity(ChangePassword.class).setup().get();
		assertEquals(activity.getString(R.string.enter_password), next("1234"));
		assertEquals(activity.getString(R.string.error_incorrect_password), ShadowToast.getTextOfLatestToast());
		// 0000 passes as the old password when nothing is stored, so it is the starting password.
		assertEquals(activity.getString(R.string.enter_new_password), next("0000"));
		assertEquals(activity.getString(R.string.confirm_new_password), next("4321"));
		// A confirmation that differs from 4321 returns to the new-password stage and raises the
		// second toast.
		assertEquals(activity.getString(R.string.enter_new_password), next("9999"));
		assertEquals(2, ShadowToast.shownToastCount());
		// The first 4321 is taken as the new PIN and the second confirms it; only the confirmation
		// finishes the activity.
		next("4321");
		assertFalse(activity.isFinishing());
		next("4321");
		assertTrue(activity.isFinishing());
		assertEquals("4321", activity.getSharedPreferences("retailMode", Context.MODE_PRIVATE).getString("password", null));

		activity = Robolectric.buildActivity(ChangePassword.class).setup().get();
		// A fresh activity rejects 0000, since the stored password is now 4321.
		assertEquals(activity.getString(R.string.enter_password), next("0000"));
		activity.findViewById(R.id.cancel_button).performClick();
		assertTrue(activity.isFinishing());
	}
}
