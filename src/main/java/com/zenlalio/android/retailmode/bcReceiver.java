/*
 * Handles two broadcasts. On boot, it sends the stored fingerprint-demo setting if the fingerprint
 * feature flag is on, then opens MovieView in auto-show mode. On a retail data import broadcast,
 * it records the current time. Both branches use the same private preferences file.
 */
package com.zenlalio.android.retailmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenlalio.android.feature.FeatureConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class bcReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("CP_RetailMode", "bcReceiver onReceive intent = " + intent.getAction());
		// Action names are compared ignoring case, and an intent with a null action matches
		// neither branch, so nothing happens.
		if(Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())){
			Log.d("CP_RetailMode", "Start to handle BOOT_COMPLETED broadcast.");
			if (FeatureConfig.getBooleanValue("is_support_fingerprints")) {
				SharedPreferences preferences = context.getSharedPreferences("com.zenlalio.android.show.retailmodeoversea_preferences", Context.MODE_PRIVATE);
				Intent fpintent = new Intent("com.zenlalio.intent.action.fingerprintdemo");
				// The value defaults to false if the key was never stored, so listeners are told
				// not to show the demo.
				fpintent.putExtra("isShow", preferences.getBoolean("pref_finger_print_demo_key", false));
				context.sendBroadcast(fpintent);
				Log.v("CP_RetailMode", "Finger print broastcast sended. isShow = " + preferences.getBoolean("pref_finger_print_demo_key", false));
			}
			Intent startKeyguard = new Intent("com.zenlalio.android.retail.lockscreen");
			startKeyguard.setClass(context, MovieView.class);
			startKeyguard.putExtra("isAutoShow", true);
			// NEW_TASK is needed because a receiver's context has no activity task to start into.
			startKeyguard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_ANIMATION);
			context.startActivity(startKeyguard);
		} else if("com.zenlalio.android.scenemode.RAILMODE_DATA".equalsIgnoreCase(intent.getAction())){
			Log.d("CP_RetailMode", "Import retail data broadcast received, record time.");
			SharedPreferences sharedPreferences = context.getSharedPreferences("com.zenlalio.android.show.retailmodeoversea_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The time is formatted in the device's default time zone on a 24-hour clock.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
			String formattedDate = formatter.format(curDate);
			editor.putString("demo_data_import_time", formattedDate);
			// commit() writes synchronously, so the import time is saved before onReceive returns.
			editor.commit();
		}
		
	}


}
