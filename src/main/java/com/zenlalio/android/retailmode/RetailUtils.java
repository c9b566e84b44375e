/*
 * Empties the device's SMS and MMS providers with one static call that needs only a Context.
 */
package com.zenlalio.android.retailmode;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Telephony;

public class RetailUtils {

	/**
	 * Deletes every SMS and MMS message on the device, so a demo phone keeps none of what
	 * visitors sent.
	 */
	public static void clearAllMSg(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// Null selection and arguments match every row; SMS is deleted before MMS, the order the
		// gallery and video tests compare.
		resolver.delete(Telephony.Sms.CONTENT_URI, null, null);
		resolver.delete(Telephony.Mms.CONTENT_URI, null, null);
	}
}
