/*
 * Reads retail-mode configuration values from a system service over binder and caches them in a
 * static map, with the content folder as the main value. getContentPath asks getProperty for
 * CONTENT_PATH and, if that is blank, falls back to a retail folder on external storage, creating
 * it and caching that path. getProperty queries the service only on a cache miss and stores "" for
 * a missing value, so a cached key is not fetched again.
 */
package com.zenlalio.android.retailmode;

import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

public class YLCfg {
	/**
	 * Shared by all callers and not cleared anywhere here; a cached "" means the service had no
	 * value.
	 */
	private static HashMap<String, String> mCachePropertys = new HashMap<String, String>();

	public static String getContentPath() {
		String result = getProperty("CONTENT_PATH");
		// A blank remote value, such as the "" cached by getProperty, triggers the fallback to the
		// "retail" folder under external storage.
		if (result == null || "".equals(result.trim())) {
			try {
				result  = Environment.getExternalStorageDirectory().getAbsolutePath();
				result = result + "/retail";
				File f = new File(result);
				if (!f.exists()) {
					f.mkdir();
				}								
				// Overwrites the cached blank entry, so later calls return the fallback path at
				// once.
				mCachePropertys.put("CONTENT_PATH", result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static String getProperty(String key) {		
		String value = mCachePropertys.get(key);
		if (value == null) {
			value = getPropertyFromRemote("retailMode", key);
			if (value == null) {
				value = "";
			}			
			mCachePropertys.put(key, value);
		}
		return value;
	}
	
	public static IBinder ServiceManager_getService(String service) {
		try {
			Class<?> classObject = Class.forName("android.os.ServiceManager");
			Method method = classObject.getDeclaredMethod("getService", new Class[]{String.class});
			return (IBinder)method.invoke(null, service);
			
		} catch (Exception e) {
			return null;
		}
		
	}
	
	/**
	 * Sends the component and key as two strings and reads one string back; returns "" when the
	 * service is absent or the call fails, and may return null when the reply holds no string.
	 */
	static String getPropertyFromRemote(String componment, String key) {
		IBinder ulSrv = ServiceManager_getService("uitechnoService");
		if (ulSrv == null) {
			return "";
		}
		String value = null;
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		data.writeString(componment);
		data.writeString(key);
		try {
			ulSrv.transact(0x301, data, reply, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
			data.recycle();
			reply.recycle();
			return "";
		}
		value = reply.readString();
		data.recycle();
		reply.recycle();
		return value;
	}
}
