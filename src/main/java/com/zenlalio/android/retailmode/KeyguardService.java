/*
 * Runs a background service that listens for screen, locale and clock broadcasts while it is
 * alive. It launches or closes a retail display activity according to a daily start and end time
 * held in shared preferences. onCreate registers the receiver and opens the preferences. The
 * receiver calls shouldPlayMovie, which uses timeToInt to turn the current and stored "HH:mm"
 * times into integers and then picks a schedule state. At the start minute the receiver wakes the
 * screen and opens a slideshow or movie activity, at the end minute it finishes whichever is open,
 * and on screen-off inside the window it reopens the display unless a call is active.
 */
package com.zenlalio.android.retailmode;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ITelephony;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KeyguardService extends Service {
    private final String TAG = "KeyguardService";
    private ScreenStateReceiver mReceiver;
    
    private static final String SHARE_FILE_NAME = "com.zenlalio.android.show.retailmodeoversea_preferences";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_END_TIME = "end_time";
    private static final String KEY_SHOW_SLIDE = "pref_slide_show_key";
    /**
     * Static flag that onCreate clears and onDestroy sets back to true, so it is false only while
     * an instance is running.
     */
    public static boolean isStartService = true;
    SharedPreferences mPreferences;
    private int textcolorID = android.R.id.accessibilityActionPageUp;
    /**
     * Return codes of shouldPlayMovie. Clock broadcasts act on SCHEDULE_START and SCHEDULE_END,
     * while screen-off returns early for OUT_OF_SCHEDULE and SCHEDULE_END.
     */
    private final int DURING_SCHEDULE = 0;
    private final int SCHEDULE_START = 1;
    private final int SCHEDULE_END = 2;
    private final int OUT_OF_SCHEDULE = 3;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started and
        // stopped.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        localIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        localIntentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        localIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        localIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        localIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mReceiver = new ScreenStateReceiver();
        // Screen and time-tick broadcasts reach only receivers registered at runtime, so
        // registration happens here and stays active until onDestroy.
        registerReceiver(mReceiver, localIntentFilter);
        isStartService = false;
        // The receiver runs on the main thread after onCreate returns, so this assignment is done
        // before shouldPlayMovie first reads it.
        mPreferences = getSharedPreferences(
                SHARE_FILE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops further schedule checks before the stop broadcast goes out.
        unregisterReceiver(mReceiver);
        isStartService = true;
        Log.i(TAG, "unregisterReceiver");
        try {
                // Any failure to write the system property is swallowed, so the stop broadcast
                // below is still sent.
                SystemProperties.set("persist.yulong.retailmode", "0");
            } catch (Exception e) {
            }

            Intent retailmode_stop = new Intent("yulong.intent.action.retailmode.start");
            // The start action is reused with start=false to signal that the mode has stopped.
            retailmode_stop.putExtra("start", false);
            sendBroadcast(retailmode_stop);
    }
    
  /*
     * judge should play movie or not: 0 during play; 1 start; 2 stop; 3 don't play
     */
    private int shouldPlayMovie() {
        String strStartTime = mPreferences.getString(KEY_START_TIME, "07:00");
        String strEndTime = mPreferences.getString(KEY_END_TIME, "22:00");
        int curTime = 0, startTime = 0, endTime = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String date = sdf.format(new Date());
        // Times are compared as integers, so 07:00 is 700 and 22:00 is 2200. At 12:30 the value
        // 1230 lies strictly between them and yields DURING_SCHEDULE.
        curTime = timeToInt(date);
        startTime = timeToInt(strStartTime);
        endTime = timeToInt(strEndTime);
        // Equality is tested before the range, so exactly the start time returns SCHEDULE_START
        // rather than DURING_SCHEDULE. Because the tick arrives once a minute, the start branch
        // fires once per day.
        if (curTime == startTime) {
            return SCHEDULE_START;
        } else if (curTime == endTime) {
            return SCHEDULE_END;
        } else if (curTime > startTime && curTime < endTime) {
            return DURING_SCHEDULE;
        } else {
            return OUT_OF_SCHEDULE;
        }
    }

     /*
     * change a 24 hour "HH:mm" string to int type: 07:00 would be 700
     */
    private int timeToInt(String timeStr) {
        int time = 0;
        // Null or empty input yields 0, the same value as the time 00:00.
        if (null == timeStr || 0 == timeStr.length())
            return time;

        String[] times = timeStr.split(":");
        if (times.length >= 1) {
            try {
                time = Integer.parseInt(times[0]);
                // For "07:30" the hour 7 becomes 700, and adding 30 gives 730. If a part is not
                // numeric the exception is caught and the value parsed so far is returned, so
                // "ab:30" gives 0.
                time = time * 100 + Integer.parseInt(times[1]);
            } catch (NumberFormatException e) {
            }
        }
        Log.e(">>>>>>>>>>", "--------" + time);
        return time;
    }
 
  private boolean isPhoneIdle() 
  {
    boolean isOffhook = false;
    try {
            // Looks up the telephony binder directly. If the service is not registered, phone is
            // null and the method returns false.
            ITelephony phone = ITelephony.Stub
                    .asInterface(ServiceManager.checkService(Context.TELEPHONY_SERVICE));
            if (phone != null) {
                // True only in the off-hook state, meaning a call is in progress. Ringing, idle
                // and any exception all give false.
                isOffhook = phone.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;     
        }
    } catch (Exception e) {
        Log.w(TAG, "Couldn't connect to phone service", e);
    }
    return isOffhook;
  }
  
  private class ScreenStateReceiver extends BroadcastReceiver 
  {
    public void onReceive(Context context, Intent intent) {
	    Log.i(TAG, "-------"+intent.getAction().toString());	
	String action = intent.getAction();  
	    if (Intent.ACTION_TIME_TICK.equals(action)
	                || Intent.ACTION_TIME_CHANGED.equals(action)
	                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                // Ticks arrive once a minute, and time or zone changes re-check the schedule at
                // once against the new clock.
                int sdplay = shouldPlayMovie();
               if (SCHEDULE_START == sdplay) {
                    PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
                    @SuppressWarnings("deprecation")
          		    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "keyguard");
           		    wakeLock.acquire();
                    if (mPreferences == null) {
                        Log.e("retailMode", " ................. mPreferences is null start");
                        mPreferences = getSharedPreferences("com.zenlalio.android.show.retailmode_preferences", Context.MODE_PRIVATE);	
                        }					
		    // When the slideshow preference is set, GalleryActivity is shown; otherwise, including
		    // when the key is unset, MovieView is shown.
		    boolean isShowSlide = mPreferences.getBoolean(KEY_SHOW_SLIDE, false);
						Intent showIntent;
						if (isShowSlide) {
							showIntent = new Intent(
									"com.zenlalio.android.retail.gallery");
							showIntent.setClass(getApplicationContext(),
									GalleryActivity.class);
						} else {
							showIntent = new Intent(
									"com.zenlalio.android.retail.lockscreen");
							showIntent.setClass(getApplicationContext(),
									MovieView.class);
						}
                        showIntent.putExtra("isAutoShow", true);					   
                        // NEW_TASK is needed because the launch comes from a receiver context
                        // rather than an activity. CLEAR_TOP clears activities above an existing
                        // instance instead of stacking a new one.
                        showIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(showIntent);
                        wakeLock.release(); 
                } else if (SCHEDULE_END == sdplay) {
                	// Finishes both possible display activities through their static instance
                	// fields and skips any that is not open.
                	if (MovieView.instance != null)
                		MovieView.instance.finish(); 
                	if (GalleryActivity.instance != null)
                		GalleryActivity.instance.finish();
                } 
	    } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {            
		// isPhoneIdle returns true while a call is off hook, so the display is not started over an
		// active call.
		if (isPhoneIdle()) {
                Log.d(TAG, " .......................it is calling");
                   return;
		 }

                int sdplay = shouldPlayMovie();
                // Screen-off reopens the display only for DURING_SCHEDULE and SCHEDULE_START. At
                // the end minute or outside the window the screen is left off.
                if (OUT_OF_SCHEDULE == sdplay
                        || (SCHEDULE_END == sdplay)) {
                                   return; 
                } else{ 
                   // Resets the content path before launching, which the clock branch above does
                   // not do.
                   ChooseContentActivity.setDefSubContentPath();
					Intent showIntent;
					if (mPreferences == null) {
                        Log.e("retailMode", " ................. mPreferences is null start");
                        mPreferences = getSharedPreferences("com.zenlalio.android.show.retailmode_preferences", Context.MODE_PRIVATE);	
                        }					
		    boolean isShowSlide = mPreferences.getBoolean(KEY_SHOW_SLIDE, false);
					if (isShowSlide) {
                        showIntent = new Intent(
                                "com.zenlalio.android.retail.gallery");
						
						showIntent.setClass(getApplicationContext(),
								GalleryActivity.class);
					} else {
						showIntent = new Intent(
								"com.zenlalio.android.retail.lockscreen");
						showIntent.setClass(getApplicationContext(),
								MovieView.class);
					}
                    // isAutoShow is set in both launch paths to mark the start as automatic.
                    showIntent.putExtra("isAutoShow", true);					   
                    showIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(showIntent);
                    }
	        }else if(action.equals(Intent.ACTION_LOCALE_CHANGED)){ 
	  
	        }
            }
    }
}
