/*
 * Settings screen for retail demo mode, built from preference XML plus a footer with two buttons
 * that switch the mode on and off. onCreate only wires the footer; onPostCreate loads the
 * preferences and opens the named preferences file into mPreferences, which is why the click
 * handlers reopen that file if it is still null. Turning the mode on sets system properties,
 * starts KeyguardService, launches either the gallery or the movie screen and broadcasts the
 * change; turning it off stops the service, resets the properties and broadcasts again. Preference
 * clicks open time pickers, start or stop the service, or publish desktop-edit and
 * fingerprint-demo flags, and property writes go through a binder call to a system service found
 * by reflection.
 */
package com.zenlalio.android.retailmode;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemProperties;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zenlalio.android.feature.FeatureConfig;
import com.zenlalio.android.retailmode.cp3622a.R;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class SettingActivity extends PreferenceActivity implements
        TimePickerDialog.OnTimeSetListener {
    private static final int DIALOG_START_TIME = 1001;
    private static final int DIALOG_END_TIME = 1002;
    private static final String KEY_SHOW_SLIDE = "pref_slide_show_key";
    private static final String KEY_CHANGE_PASSWORD = "change_password";
    private static final String KEY_START_TIME = "start_time";
    private static final String KEY_END_TIME = "end_time";
    private static final String KEY_RETAIL_SWITCHER = "pref_retail_mode_switch_key";
    private static final String KEY_DESKTOP_EDIT = "pref_desktop_edit_key";
    private static final String DATA_IMPORT_TIME = "demo_data_import_time";

    private static final String FINGER_PINT_DEMO = "pref_finger_print_demo_key";

    /**
     * Message code that makes the handler rewrite the import-time summary.
     */
    private static final int REFRESH_DATA_IMPORT_TIME = 1;

    private PreferenceScreen mStartTimePreference;

    private PreferenceScreen mEndTimePreference;

    private PreferenceScreen mChangePasswordPreference;

    private CheckBoxPreference mRetailSwitchPreference;

    private CheckBoxPreference mDesktopEditPreference;

    private PreferenceScreen mDemoImportTimePreference;

    private CheckBoxPreference mFingerPrintPreference;

    /**
     * Which time dialog is open; onTimeSet reads it to decide which key to store, since the picker
     * only reports the time.
     */
    private int mDialogId;
    SharedPreferences.Editor mPrefEdit;
    SharedPreferences mPreferences;
    private Button normalButton;
    private Button pressButton;
    /**
     * Static, so the shown button survives across activity instances; true shows the start button
     * and hides the stop button.
     */
    private static boolean isShowNormalBtn = true;
    public static boolean mSupportOversea;

    /**
     * Runs on the thread that created the activity; used here to refresh the import-time summary
     * once after a delay.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.v("CP_RetailMode", "handleMessage msg.what = " + msg.what);
            switch (msg.what) {
                case REFRESH_DATA_IMPORT_TIME:
                    refreshDataImportTime();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Rereads the stored import time, showing "no records" when none has been saved.
     */
    private void refreshDataImportTime() {
        mDemoImportTimePreference.setSummary(getResources().getString(
                R.string.import_time)
                + mPreferences.getString(DATA_IMPORT_TIME, "no records"));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The footer holds both buttons; only one is visible at a time, as chosen by
        // setButtonState.
        View view = View.inflate(SettingActivity.this,
                R.layout.setting_button, null);
        normalButton = (Button) view.findViewById(R.id.setting_normal);
        pressButton = (Button) view.findViewById(R.id.setting_press);

        try {
            mSupportOversea = true;
        } catch (Exception e) {
            Log.v("RetailMode SettingActivity", "cann't find field IS_SUPPORT_OVERSEA: " + e);
        }

        Log.v("RetailMode SettingActivity", "mSupportOversea = " + mSupportOversea);
        // The footer is attached here, before onPostCreate adds the preference items.
        setListFooter(view);
        normalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Property write failures are ignored so the rest of the start sequence still
                // runs.
                try {
                    SystemProperties.set("persist.yulong.retailmode",
                            "1");
                } catch (Exception e) {
                }
                // false hides the start button and shows the stop button.
                setButtonState(false);
                Intent sintent = new Intent("com.zenlalio.action.retail.STARTKEYGUARDSERVICE");
                sintent.setClass(getApplicationContext(), KeyguardService.class);
                startService(sintent);
                ChooseContentActivity.setDefSubContentPath();
                // mPreferences is assigned in onPostCreate; this reopens the same named file if it
                // is not yet set, so the reads below do not hit null.
                if (mPreferences == null){
                    Log.e("retailMode", " ................. mPreferences is null start");
                    mPreferences = getSharedPreferences(
                            "com.zenlalio.android.show.retailmodeoversea_preferences",
                            MODE_PRIVATE);
                }
                // The slide-show preference picks the screen: the gallery when it is checked,
                // movie playback otherwise, and movie playback when it was never set.
                boolean isShowSlide = mPreferences.getBoolean(KEY_SHOW_SLIDE, false);

                Intent sintents;
                if (isShowSlide) {
                    sintents = new Intent("com.zenlalio.android.retail.gallery");
                    sintents.setClass(getApplicationContext(), GalleryActivity.class);
                } else {
                    sintents = new Intent("com.zenlalio.android.retail.lockscreen");
                    sintents.setClass(getApplicationContext(), MovieView.class);
                }
                // Opens the demo screen in its own task, clearing any activities above an existing
                // copy of it, and without a transition animation.
                sintents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(sintents);
                // Published after the demo screen is started; the desktop-edit flag and the start
                // broadcast follow.
                SystemProperties_set("sys.ui.retailmode.start", "true");
                setDesktopEdit();
                Intent intent = new Intent("yulong.intent.action.retailmode.start");
                intent.putExtra("start", true);
                sendBroadcast(intent);

                // The start hint toast appears only when the timer preference is on.
                if (mPreferences.getBoolean("pref_show_timer_key", false)) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.start_hint),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        pressButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stopping mirrors starting: property set to "0", start button shown again,
                // service stopped, the start flag set to "false" and a broadcast with start=false;
                // no demo screen is closed here.
                try {
                    SystemProperties.set("persist.yulong.retailmode",
                            "0");
                } catch (Exception e) {
                }
                setButtonState(true);
                Intent sintent = new Intent("com.zenlalio.action.retail.STARTKEYGUARDSERVICE");
                sintent.setClass(getApplicationContext(), KeyguardService.class);
                stopService(sintent);
                SystemProperties_set("sys.ui.retailmode.start", "false");
                Intent intent = new Intent("yulong.intent.action.retailmode.start");
                intent.putExtra("start", false);
                sendBroadcast(intent);
            }
        });

    }

    /**
     * true shows the start button and false the stop button, and the choice is kept in the static
     * field.
     */
    public void setButtonState(boolean b) {
        isShowNormalBtn = b;
        if (isShowNormalBtn) {
            normalButton.setVisibility(View.VISIBLE);
            pressButton.setVisibility(View.GONE);
        } else {
            pressButton.setVisibility(View.VISIBLE);
            normalButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Preferences are loaded here, after the footer from onCreate; mPreferences is assigned
        // inside this call, so the read below depends on this order.
        setupSettingPreferencesScreen();
        // Restarts the service when the retail switch was left on; nothing stops it here when the
        // switch is off.
        boolean retail = mPreferences.getBoolean(KEY_RETAIL_SWITCHER, false);
        if (retail) {
            Intent sintent = new Intent("com.zenlalio.action.retail.STARTKEYGUARDSERVICE");
            sintent.setClass(getApplicationContext(), KeyguardService.class);
            startService(sintent);
        }

    }

    private void setupSettingPreferencesScreen() {
        // Retail mode properties
        addPreferencesFromResource(R.xml.setting_preference);
        // A named file rather than the default preferences; the time, switch, slide and desktop
        // keys are all read from it.
        mPreferences = getSharedPreferences(
                "com.zenlalio.android.show.retailmodeoversea_preferences", MODE_PRIVATE);
        mPrefEdit = mPreferences.edit();
        // The screen-timeout list gets the shared listener, which writes system settings and shows
        // the current value at once.
        bindPreferenceSummaryToValue(findPreference("screen_timeout"));

        // Start time
        mStartTimePreference = (PreferenceScreen) findPreference(KEY_START_TIME);
        // The summary default here is "9:00" while the start dialog defaults to "09:00"; both mean
        // nine in the morning.
        mStartTimePreference.setSummary(mPreferences.getString(
                KEY_START_TIME, "9:00"));

        // End time
        mEndTimePreference = (PreferenceScreen) findPreference(KEY_END_TIME);
        mEndTimePreference.setSummary(mPreferences.getString(
                KEY_END_TIME, "22:00"));

        // Demo import time
        mDemoImportTimePreference = (PreferenceScreen) findPreference(DATA_IMPORT_TIME);
        mDemoImportTimePreference.setSummary(getResources().getString(
                R.string.import_time)
                + mPreferences.getString(DATA_IMPORT_TIME, "no records"));
        // Rereads the import time once, 15 seconds (15 * 1000 ms) after setup; the message is not
        // sent again.
        mHandler.sendEmptyMessageDelayed(REFRESH_DATA_IMPORT_TIME, 15 * 1000);

        // Change password
        mChangePasswordPreference = (PreferenceScreen) findPreference(KEY_CHANGE_PASSWORD);

        // Retail mode Switch
        mRetailSwitchPreference = (CheckBoxPreference) findPreference(KEY_RETAIL_SWITCHER);

        mDesktopEditPreference = (CheckBoxPreference) findPreference(KEY_DESKTOP_EDIT);

        // Fingerprint demo items are added only when the feature flag is on; otherwise
        // mFingerPrintPreference stays null and its click branch cannot match a clicked item.
        if (FeatureConfig.getBooleanValue("is_support_fingerprints")) {
            addPreferencesFromResource(R.xml.finger_print_setting_preference);
            mFingerPrintPreference = (CheckBoxPreference) findPreference(FINGER_PINT_DEMO);
        }

        // The button state follows whether KeyguardService reports itself started, not the stored
        // switch value.
        isShowNormalBtn = KeyguardService.isStartService;
        setButtonState(isShowNormalBtn);

    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        if (preference == mStartTimePreference) {
            // The dialog id is remembered before showing, because onTimeSet only receives the
            // picked time.
            mDialogId = DIALOG_START_TIME;
            showDialog(DIALOG_START_TIME);
        } else if (preference == mEndTimePreference) {
            mDialogId = DIALOG_END_TIME;
            showDialog(DIALOG_END_TIME);
        } else if (preference == mChangePasswordPreference) {
            Intent settingIntent = new Intent(Intent.ACTION_VIEW);
            if (settingIntent != null) {
                settingIntent.setClass(this, ChangePassword.class);
                settingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(settingIntent);
        } else if (preference == mRetailSwitchPreference) {
            boolean retail = mPreferences.getBoolean(KEY_RETAIL_SWITCHER, false);
            if (retail) {

                Intent sintent = new Intent("com.zenlalio.action.retail.STARTKEYGUARDSERVICE");
                sintent.setClass(getApplicationContext(), KeyguardService.class);
                startService(sintent);
            } else {
                Intent sintent = new Intent("com.zenlalio.action.retail.STARTKEYGUARDSERVICE");
                sintent.setClass(getApplicationContext(), KeyguardService.class);
                stopService(sintent);
            }
        } else if (preference == mDesktopEditPreference) {
            setDesktopEdit();
        }
         else if (preference == mFingerPrintPreference) {
             // The broadcast carries the stored checkbox value under the extra "isShow".
             Intent intent = new Intent("com.zenlalio.intent.action.fingerprintdemo");
             intent.putExtra("isShow", mPreferences.getBoolean(
             FINGER_PINT_DEMO, false));
             sendBroadcast(intent); 
             Log.v("CP_RetailMode", "Finger print broastcast sended.");
         }
        // Returning true marks every click as handled.
        return true;
    }

    /**
     * Publishes the desktop-edit checkbox as the text "true" or "false"; called both on its click
     * and when retail mode starts.
     */
    void setDesktopEdit() {
        SystemProperties_set("sys.ui.retailmode.desktopedit", ""
                + mPreferences.getBoolean(KEY_DESKTOP_EDIT, false));
    }

    /**
     * Attaches the shared listener, then calls it once with the stored value so the summary and
     * system settings match that value as soon as the screen opens. The stored value is read from
     * the default shared preferences of the preference's context.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        preference
                .setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
        sBindPreferenceSummaryToValueListener.onPreferenceChange(
                preference,
                PreferenceManager.getDefaultSharedPreferences(
                        preference.getContext()).getString(preference.getKey(),
                        ""));

    }

    /**
     * Only ListPreference values are acted on; other preferences are accepted unchanged. Returning
     * true lets the new value be saved.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                CharSequence[] entries = listPreference.getEntries();

                // List values are written straight to SCREEN_OFF_TIMEOUT, which takes
                // milliseconds.
                int screenTimeVaule = Integer.parseInt(stringValue);
                // A known value, for example "30000" found at index 1, sets both timeouts to 30000
                // and shows entries[1] in the summary.
                if (index >= 0) {

                    Settings.System.putInt(preference.getContext()
                            .getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT, screenTimeVaule);

                    Settings.System.putInt(preference.getContext()
                            .getContentResolver(),
                            "yulong_screen_off_timeout_with_charger",
                            screenTimeVaule);

                    preference
                            .setSummary(preference.getContext().getString(
                                    R.string.screen_timeout_summary,
                                    entries[index]));
                } else {
                    // An unknown value falls back to 15000 ms for the normal timeout only, and the
                    // summary shows the first entry.
                    Settings.System.putInt(preference.getContext()
                            .getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT,
                            15000);
                    preference.setSummary(preference.getContext().getString(
                            R.string.screen_timeout_summary, entries[0]));
                }

            }

            return true;
        }
    };

    @Override
    public void onTimeSet(TimePicker timepicker, int hourOfDay, int minute) {
        // Builds "h:m" without padding, so 9 and 5 give "9:5"; formatTime turns that into "09:05"
        // for both the stored value and the summary.
        String strValue = hourOfDay + ":" + minute;
        switch (mDialogId) {
            case DIALOG_START_TIME:
                setPreferences(KEY_START_TIME, formatTime(strValue));
                mStartTimePreference.setSummary(formatTime(strValue));
                break;
            case DIALOG_END_TIME:
                setPreferences(KEY_END_TIME, formatTime(strValue));
                mEndTimePreference.setSummary(formatTime(strValue));
                break;

            default:
                break;
        }
    }

    /**
     * Returns "" for null or for text without a colon; otherwise sets the hour and minute on
     * today's Calendar and formats them as two-digit 24-hour time.
     */
    private String formatTime(String strOrigTime) {
        if (strOrigTime == null) {
            return "";
        }
        String temp[] = strOrigTime.split(":");
        if (temp.length < 2) {
            return "";
        } else {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(temp[0].trim()));
            c.set(Calendar.MINUTE, Integer.parseInt(temp[1].trim()));
            Date alarmTime = c.getTime();
            SimpleDateFormat sFormat = new SimpleDateFormat("HH:mm");
            return sFormat.format(alarmTime);
        }
    }

    /**
     * showDialog calls this once per id and the activity keeps the dialog, so later shows reuse it
     * instead of rereading the stored time.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_START_TIME:
                dialog = createTimeDialog(DIALOG_START_TIME);
                break;
            case DIALOG_END_TIME:
                dialog = createTimeDialog(DIALOG_END_TIME);
                break;

            default:
                dialog = null;
                break;
        }
        return dialog;

    }

    /**
     * Opens the picker at the stored time for the given id, defaulting to 09:00 or 22:00, in the
     * device's 12- or 24-hour style.
     */
    Dialog createTimeDialog(int id) {
        int hour = 0;
        int minute = 0;
        String title;
        if (id == DIALOG_START_TIME) {
            //Make sure there is no null pointer exception and reopen this SharePerference if it is null
            if (mPreferences == null){
                Log.e("retailMode", " ................. mPreferences is null start");
                mPreferences = getSharedPreferences(
                        "com.zenlalio.android.show.retailmodeoversea_preferences",
                        MODE_PRIVATE);
            }
            String strStartTime = mPreferences.getString(
                    KEY_START_TIME, "09:00");
            hour = getHour(strStartTime);
            minute = getMinute(strStartTime);
            title = getString(R.string.start_time_title);
        } else {
          //Make sure there is no null pointer exception and reopen this SharePerference if it is null
            if (mPreferences == null){
                Log.e("retailMode", " ................. mPreferences is null end");
                mPreferences = getSharedPreferences(
                        "com.zenlalio.android.show.retailmodeoversea_preferences",
                        MODE_PRIVATE);
            }
            String strEndTime = mPreferences.getString(
                    KEY_END_TIME, "22:00");
            if (strEndTime != null) {
                hour = getHour(strEndTime);
                minute = getMinute(strEndTime);
            }
            title = getString(R.string.end_time_title);
        }
        Log.e("retailMode", " title = " + title);

        // Passing this activity as listener routes the picked time to onTimeSet.
        Dialog d = new TimePickerDialog(this, this, hour, minute,
                DateFormat.is24HourFormat(this));

        d.setTitle(title);
        return d;
    }

    /**
     * Returns the part before the first colon as a number, so "09:30" gives 9; null, empty or
     * non-numeric text gives 0.
     */
    private static int getHour(String strTime) {
        int returnValue = 0;
        if (strTime == null || strTime.length() == 0) {
            return returnValue;
        }
        String time[] = strTime.split(":");
        if (time.length >= 1) {
            try {
                returnValue = Integer.parseInt(time[0]);
            } catch (NumberFormatException e) {
            }
        }
        return returnValue;
    }

    /**
     * Returns the part after the first colon as a number, so "09:30" gives 30; null, empty or
     * non-numeric text gives 0.
     */
    private static int getMinute(String strTime) {
        int returnValue = 0;
        if (strTime == null || strTime.length() == 0) {
            return returnValue;
        }
        String time[] = strTime.split(":");
        if (time.length >= 1) {
            try {
                returnValue = Integer.parseInt(time[1]);
            } catch (NumberFormatException e) {
            }
        }
        return returnValue;
    }

    /**
     * commit writes synchronously before returning; mPrefEdit exists only after
     * setupSettingPreferencesScreen has run.
     */
    private void setPreferences(String key, String value) {
        mPrefEdit.putString(key, value);
        mPrefEdit.commit();
    }

    /**
     * Looks up a system binder service by name through reflection on the hidden ServiceManager
     * class; any failure, including a missing class or method, returns null.
     */
    public static IBinder ServiceManager_getService(String service) {
        try {
            Class<?> classObject = Class.forName("android.os.ServiceManager");
            Method method = classObject.getDeclaredMethod("getService",
                    new Class[] {
                        String.class
                    });
            return (IBinder) method.invoke(null, service);

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Sends the key and value as two strings in one binder transaction to the named system service
     * and ignores the reply. Any exception, including one from a null service, is only printed,
     * and both parcels are recycled either way.
     */
    public static void SystemProperties_set(String key, String value) {
        IBinder ulSrv = ServiceManager_getService("uitechnoService");
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeString(key);
        data.writeString(value);
        try {
            // Flags 0 make this a blocking call that waits for the service to reply.
            ulSrv.transact(2, data, reply, 0);
        } catch (Exception e) {
            e.printStackTrace();

        }
        data.recycle();
        reply.recycle();

    }
}
