/*
 * Stand-in for the device's feature table, which the phone's firmware supplies. It answers each
 * feature from the Android system property of the same name; a feature that is not set is off.
 */
package com.zenlalio.android.feature;

import android.os.SystemProperties;

public class FeatureConfig {
	public static boolean getBooleanValue(String key) {
		return SystemProperties.getBoolean(key, false);
	}
}
