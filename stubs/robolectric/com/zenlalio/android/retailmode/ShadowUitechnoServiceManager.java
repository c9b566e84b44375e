/*
 * Stand-in for the device's "uitechnoService", the property service of the phone's firmware,
 * served under Robolectric through ServiceManager.getService. It keeps each key and value that
 * transaction 2 sends and answers transaction 0x301 (component, key) with the value kept.
 */
package com.zenlalio.android.retailmode;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashMap;

@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowUitechnoServiceManager extends ShadowServiceManager {
	private static final IBinder UITECHNO_SERVICE = new Binder() {
		private final HashMap<String, String> mProperties = new HashMap<String, String>();

		@Override
		protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
			if (code == 2) {
				mProperties.put(data.readString(), data.readString());
				return true;
			}
			if (code == 0x301) {
				data.readString();
				reply.writeString(mProperties.get(data.readString()));
				return true;
			}
			return false;
		}
	};

	@Implementation
	protected static IBinder getService(String name) {
		if ("uitechnoService".equals(name)) {
			return UITECHNO_SERVICE;
		}
		return ShadowServiceManager.getService(name);
	}
}
