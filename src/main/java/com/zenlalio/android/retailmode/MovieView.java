/*
 * Loops one video packaged with the app, full screen, as a retail demo that shows over the lock
 * screen at full brightness. onCreate picks an orientation from a preference, sets the window
 * flags, registers the surface callback and stores the screen size with the longer side as width.
 * Playback starts from surfaceCreated, or from onResume after a 3 s delay when the surface already
 * exists. Either way initVideoPlayer opens the asset and prepares it asynchronously, onPrepared
 * starts it, and onCompletion starts it again. onPause and surfaceDestroyed release the player,
 * and isOnPause, isSurfaceExist and nPlayerStatus tell the callbacks whether a new start is
 * allowed.
 */
package com.zenlalio.android.retailmode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.zenlalio.android.retailmode.cp3622a.R;

/**
 * The activity registers itself as the player's completion, prepared and size listener and as the
 * callback of the preview surface's holder, so all playback events arrive on these methods.
 */
public class MovieView extends Activity implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    private final static String TAG = "RetailMode_MovieView: ";
    /**
     * Delay in milliseconds that onResume waits before calling initVideoPlayer when the surface
     * survived the pause.
     */
    public final static int INIT_PLAYER_DELAYED_TIME = 3000;// 3S

    /**
     * Preferences file read for the sound switch, the orientation switch and the "screen_timeout"
     * value.
     */
    private static final String SHARE_FILE_NAME = "com.zenlalio.android.show.retailmodeoversea_preferences";

    /**
     * Action of the broadcast pauseRecorder sends with no extras.
     */
    private static final String QUERY_RECORDER_STATE_ACTION = "com.android.recorder.state.query";

    /**
     * Filled by initVideoNameList with the DATA path of each matching video, in cursor order, and
     * set back to null if reading a row throws.
     */
    private String mVideoNameList[];
    private String[] mVideoMemberCols = new String[] { MediaStore.Video.Media.DATA };

    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mTotalVideoCount = 0;
    private int mCurrentVideoIndex = 0;
    private SurfaceView mPreview;
    private SurfaceHolder mholder;
    private MediaPlayer mMediaPlayer = null;
    private String videoPath;
    private Uri mUri = null;
    private PowerManager.WakeLock mWakeLock = null;

    private boolean isOnPause = false;
    private AlertDialog mErrAlertDlg = null;

    /**
     * Count of videos found by initVideoNameList.
     */
    private static final int DIGIT_1 = 1;
    private static final int DIGIT_10 = 10;

    SharedPreferences mPreferences;

    /**
     * 15000 ms, used as the default when reading timeouts and as the value written by
     * checkScreenOffTimeoutAndSet.
     */
    private static final int DEFVALUE = 15000;
    /**
     * Appended to the BUCKET_ID column name to build a one-placeholder selection that is bound to
     * the bucket id string.
     */
    private static final String STRING_EQUAL = "=?";
    private static final String STRING_COMMAND_MUSIC_SERVICE = "com.android.music.musicservicecommand";
    private static final String STRING_COMMAND = "command";
    private static final String STRING_PAUSE = "pause";

    /**
     * Player states. reset sets IDLE, initVideoPlayer sets PREPARING just before prepareAsync, and
     * onPrepared sets PREPARED. setVideoScale does nothing while the state is IDLE.
     */
    private static final int PLAYER_IDLE = 0;
    private static final int PLAYER_PREPARING = 1;
    private static final int PLAYER_PREPARED = 2;

    /**
     * Screen size in pixels, kept with width as the longer side whatever the current rotation.
     * setVideoScale's arithmetic depends on this.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    private int nPlayerStatus = PLAYER_IDLE;
    /**
     * Set in onCreate to the most recently created instance.
     */
    public static MovieView instance;
    protected Handler mHandler;

    private WindowManager mWindowManager = null;

    /**
     * Full-scale brightness value. setBrightness divides by it, so 255 gives the window brightness
     * 1.0.
     */
    private final float lightenessMax = 255.0f;

    /**
     * True from surfaceCreated until surfaceDestroyed. onResume only schedules a player start when
     * it is true.
     */
    private boolean isSurfaceExist = false;

    /**
     * Read from the "playOnce" boolean extra of the launching intent, false when the extra is
     * absent.
     */
    boolean mPlayOnce = false;
    /**
     * Kept apart from mHandler, so the removeCallbacksAndMessages(null) calls in onPause and
     * surfaceDestroyed leave the 30-minute message-clearing task scheduled. Only onStop and the
     * task itself remove it.
     */
    private Handler mTimeHandler = new Handler();
    private AudioManager mAudioManager;

    /**
     * Broadcasts the music service command action with command=pause. onStart calls it each time
     * the activity becomes visible.
     */
    private void pauseAudioPlayback() {
        Intent i = new Intent(STRING_COMMAND_MUSIC_SERVICE);
        i.putExtra(STRING_COMMAND, STRING_PAUSE);
        sendBroadcast(i);
    }

    /**
     * send a broadcast to tell system recorder state needs to be queried
     */
    private void pauseRecorder() {
        Intent i = new Intent(QUERY_RECORDER_STATE_ACTION);
        sendBroadcast(i);
    }

    /**
     * Window features and flags are set before setContentView, and the surface is wired afterwards
     * because mPreview comes from the inflated layout.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        mHandler = new Handler();
        // clear the messages 30 minutes after creation
        mTimeHandler.postDelayed(mClearMsgRunnable, 1800000);
        mPlayOnce = getIntent().getBooleanExtra("playOnce", false);
        mPreferences = getSharedPreferences(SHARE_FILE_NAME,
                Activity.MODE_PRIVATE);
        // Preference true gives portrait, false gives landscape. onVideoSizeChanged may later
        // override this from the video's own shape.
        if (checkLandscapeOrVertialVideo()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // requestFeature must run before setContentView, otherwise the platform throws.
        win.requestFeature(Window.FEATURE_NO_TITLE);
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        win.setAttributes(winParams);
        setContentView(R.layout.movie_view);

        mPreview = (SurfaceView) findViewById(R.id.VideoSurface);
        // Registers the surface callback, which is what eventually starts playback through
        // surfaceCreated.
        onCreateMovieView();

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        mWindowManager.getDefaultDisplay().getSize(point);
        mScreenWidth = point.x;
        mScreenHeight = point.y;

        // Swaps the values so width is the longer side. For example, a 1080x1920 reading from a
        // portrait display is stored as 1920x1080.
        if (mScreenWidth < mScreenHeight) {
            mScreenWidth = point.y;
            mScreenHeight = point.x;
        }

        // 255 / 255 = 1.0, full brightness for this window only.
        setBrightness(lightenessMax);

        startKeyguardService();
    }

    /**
     * Writes the system property to "1" and ignores any exception it throws, so the broadcast and
     * the explicit service start still run either way. The broadcast carries start=true.
     */
    private void startKeyguardService() {
        try {
            SystemProperties.set("persist.yulong.retailmode", "1");
        } catch (Exception e) {
        }
        Intent intent = new Intent("yulong.intent.action.retailmode.start");
        intent.putExtra("start", true);
        sendBroadcast(intent);

        Intent sintent = new Intent(
                "com.zenlalio.action.retail.STARTKEYGUARDSERVICE");
        sintent.setClass(getApplicationContext(), KeyguardService.class);
        startService(sintent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.setting, menu);
        return true;
    }

    /**
     * The cancel item finishes the activity. Every item, cancel included, still returns super's
     * result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.cancel:
            finish();
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes directly. onKeyDown does the same for the back key.
     */
    public void onBackPressed() {
        finish();
    }

    /**
     * Adds the full-screen flag again and makes this activity the holder callback. A tap on the
     * preview sends the user to the home screen.
     */
    private void onCreateMovieView() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mholder = mPreview.getHolder();
        mholder.addCallback(this);

        // Opens the home screen and then finishes. If the home intent cannot be started, it only
        // finishes and returns.
        mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "click preview and finish()");
                int pos = 0;
                if (mMediaPlayer != null) {
                    pos = mMediaPlayer.getCurrentPosition();
                }

                // Converts milliseconds to whole seconds, e.g. 12345 becomes 12.
                pos = pos / 1000;
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    finish();
                    return;
                }
                // Skips a second finish when the activity is already finishing.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }

    /**
     * Fits the preview surface to the screen, keeping the video's aspect ratio.
     * 
     * @param bFull
     *            not used
     */
    public void setVideoScale(boolean bFull) {
        int iWidth = 0;
        int iHeight = 0;
        int iXOffset = 0;
        int iYOffset = 0;

        // A player that exists and has left IDLE is needed before its video size can be read, and
        // no layout is done while paused.
        if (mMediaPlayer == null || nPlayerStatus == PLAYER_IDLE || isOnPause) {
            Log.d(TAG, "nPlayerStatus in setVideoScale is " + nPlayerStatus);
            return;
        }

        int videoWidth = mMediaPlayer.getVideoWidth();
        int videoHeight = mMediaPlayer.getVideoHeight();

        iWidth = videoWidth;
        iHeight = videoHeight;

        // When the video is larger than the screen in both dimensions, the surface is made exactly
        // screen-sized with zero offsets.
        if ((videoWidth > mScreenWidth) && (videoHeight > mScreenHeight)) {
            iWidth = mScreenWidth;
            iHeight = mScreenHeight;
            iXOffset = Math.abs(((mScreenWidth - iWidth) / 2));
            iYOffset = Math.abs(((mScreenHeight - iHeight) / 2));
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                    iWidth, iHeight, iXOffset, iYOffset);

            mPreview.setLayoutParams(layoutParams);
        } else {
            if ((videoWidth > 0) && (videoHeight > 0)) {
                // Integer division picks the axis to fit. For a 1000x300 video on 1920x1080:
                // 1000/1920 = 0 and 300/1080 = 0, so 0 >= 0 holds, and 1000/300 = 3 > 1920/1080 =
                // 1, so the width is fitted. Height becomes 1920*300/1000 = 576 and width 1920.
                if ((videoWidth / mScreenWidth) >= (videoHeight / mScreenHeight)
                        && (videoWidth / videoHeight) > (mScreenWidth / mScreenHeight)) {
                    iHeight = (mScreenWidth * videoHeight / videoWidth);
                    iWidth = mScreenWidth;
                } else {
                    iWidth = mScreenHeight * videoWidth / videoHeight;
                    iHeight = mScreenHeight;
                }
            }

            Log.w(TAG, "mScreenWidth is " + mScreenWidth);
            Log.w(TAG, "mScreenHeight is " + mScreenHeight);

            // Clears the lowest bit so both sizes are even, e.g. 1081 becomes 1080.
            iWidth = (iWidth >> 1) << 1;
            iHeight = (iHeight >> 1) << 1;

            // Centring offsets. A negative value means the fitted size is larger than the screen
            // on that axis.
            iXOffset = (mScreenWidth - iWidth) / 2;
            iYOffset = (mScreenHeight - iHeight) / 2;

            // Refits the other axis when the first fit overflows. For a 1900x1000 video, the
            // height fit gives width 1080*1900/1000 = 2052 and x offset -66. The refit then gives
            // width 1920 and height 1920*1000/1900 = 1010, so the y offset is 35.
            if (iXOffset < 0) {
                iHeight = mScreenWidth * videoHeight / videoWidth;
                iWidth = mScreenWidth;
            } else if (iYOffset < 0) {
                iWidth = mScreenHeight * videoWidth / videoHeight;
                iHeight = mScreenHeight;
            }

            iWidth = (iWidth >> 1) << 1;
            iHeight = (iHeight >> 1) << 1;

            iXOffset = Math.abs(((mScreenWidth - iWidth) / 2));
            iYOffset = Math.abs(((mScreenHeight - iHeight) / 2));

            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                    iWidth, iHeight, iXOffset, iYOffset);

            mPreview.setLayoutParams(layoutParams);

            Log.w(TAG, "iWidth is " + iWidth + ", iHeight is " + iHeight
                    + ", iXOffset is " + iXOffset + ", iYOffset is " + iYOffset);
        }
    }

    /**
     * Every write to nPlayerStatus goes through here, under a lock on the TAG string constant.
     */
    private void updatePlayerStatus(int status) {
        synchronized (TAG) {
            nPlayerStatus = status;
        }
    }

    /**
     * Puts a player into preparing state with the bundled asset. When preparation finishes,
     * onPrepared starts playback. Any exception is passed to mErrorListener.
     */
    private void initVideoPlayer() {
        Log.d(TAG, " enter initVideoPlayer");
        doCleanUp();
        try {

            // An existing player is reused. The display is bound only when a new player is
            // created, so the holder must already be set by surfaceCreated at that point.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                if (mholder != null) {
                    mMediaPlayer.setDisplay(mholder);
                }
            }

            if (mMediaPlayer == null) {
                Log.w(TAG, " create MediaPlayer is null");
            } else {
                // Returns a reused player, for example one that just completed, to the idle state,
                // where setDataSource is allowed.
                reset();

                // openFd only works for assets stored uncompressed in the package. Otherwise it
                // throws, and the catch below handles it.
                AssetFileDescriptor fileDesc = getApplicationContext()
                        .getAssets().openFd("coolpad.mp4");

                if (fileDesc != null) {
                    // The offset and length select the asset's bytes inside the package file that
                    // the descriptor points into.
                    mMediaPlayer.setDataSource(fileDesc.getFileDescriptor(),
                            fileDesc.getStartOffset(), fileDesc.getLength());
                }

                // The descriptor may be closed once setDataSource has returned.
                fileDesc.close();

                mMediaPlayer.setScreenOnWhilePlaying(true);

                Thread.sleep(10);
                // The state is set before prepareAsync so that setVideoScale sees a non-idle
                // player during preparation.
                updatePlayerStatus(PLAYER_PREPARING);
                mMediaPlayer.prepareAsync();

                // Player events are delivered through the looper of the thread that created the
                // player. Listeners set here, in the same main-thread call, are therefore in place
                // before onPrepared or onError can run.
                mMediaPlayer.setOnErrorListener(mErrorListener);

                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnVideoSizeChangedListener(this);

                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, e.toString());
            mErrorListener.onError(mMediaPlayer,
                    MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Returning false makes the player call onCompletion after an error it reports itself, and
     * onCompletion then rebuilds playback through initVideoPlayer.
     */
    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e(TAG, " error happened in onErrorListener");
            return false;
        }
    };

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, " onCompletion enter");
        initVideoPlayer();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (width == 0 || height == 0)
            return;
        if (mp == null || mholder == null) {
            Log.w(TAG,
                    " onVideoSizeChanged the mediaplayer orholder has been destroied");
            return;
        }
        Log.i(TAG, " onVideoSizeChanged width :" + width + " the height "
                + height);
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();

        if (mVideoHeight > mVideoWidth) {
            Log.d(TAG, "..............SCREEN_ORIENTATION_PORTRAIT is done");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Log.d(TAG, "..............SCREEN_ORIENTATION_LANDSCAPE is done");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i(TAG, " onPrepared");
        updatePlayerStatus(PLAYER_PREPARED);
        startVideoPlayback();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        Log.i(TAG, " surfaceChanged j is " + j + ", k is" + k);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.i(TAG, " surfaceDestroyed");
        isSurfaceExist = false;
        mHandler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        Log.i(TAG, " surfaceCreated");
        mholder = surfaceholder;

        isSurfaceExist = true;

        if (!isOnPause) {
            initVideoPlayer();
        }
    }

    /**
     * isOnPause is set first, so a surfaceCreated arriving while paused does not start a player.
     * Volume is restored only after an onResume has created mAudioManager.
     */
    protected void onPause() {
        isOnPause = true;
        mHandler.removeCallbacksAndMessages(null);
        releaseMediaPlayer();
        Log.w(TAG, " now videoplayer exit!");
        // once exit the player, resume the before volume
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    mCurrentVolume, 0);
        }
        super.onPause();
        Log.i(TAG, " MovieVie OnPause");
    }

    public void onResume() {
        Log.d(TAG, " enter onResume");
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is created once per start cycle. onStop releases it and sets it to null, so the
        // next onResume creates a new one. FULL_WAKE_LOCK keeps the screen fully on, and
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. It is not
        // reference-counted, so the one release in onStop frees it however often it was acquired.
        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "keyguard");
            mWakeLock.setReferenceCounted(false);
        }

        mWakeLock.acquire();
        // Cleared after the lock is taken. surfaceCreated and setVideoScale read this flag.
        isOnPause = false;

        // Saves the music volume so onPause can restore it. The sound preference then sets the
        // volume to 0 when false and to the stream maximum when true.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG, " mCurrentVolume = " + mCurrentVolume);
        Log.d(TAG, " ..........................mMaxVolume=" + maxVolume);

        if (!checkSoundMode()) {
            Log.d(TAG, " set setStreamVolume = 0");
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            Log.d(TAG, " set setStreamVolume = mCurrentVolume");
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    maxVolume, 0);
        }

        // When the surface survived the pause, the player is started after
        // INIT_PLAYER_DELAYED_TIME. Otherwise the coming surfaceCreated starts it.
        if (isSurfaceExist) {
            if (mHandler == null) {
                initVideoPlayer();
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initVideoPlayer();
                    }
                }, INIT_PLAYER_DELAYED_TIME);
            }
        }
        Log.d(TAG, " exit onResume");
    }

    protected void onStart() {
        Log.i(TAG, " MovieView OnStart");
        super.onStart();
        // pause other audio and the recorder while the video plays
        pauseAudioPlayback();
        pauseRecorder();
    }

    /**
     * Closes any error dialog and releases the wake lock, setting it to null so the next onResume
     * builds a new one.
     */
    protected void onStop() {
        Log.i(TAG, " onStop");
        // After this removal the message-clearing task does not return on a later restart, because
        // onCreate is the only place that posts it.
        mTimeHandler.removeCallbacks(mClearMsgRunnable);
        if (mErrAlertDlg != null && mErrAlertDlg.isShowing()) {
            mErrAlertDlg.dismiss();
        }

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }

        super.onStop();
    }

    protected void onDestroy() {
        Log.i(TAG, " onDestroy");
        super.onDestroy();
    }

    /**
     * Setting the field to null makes the next initVideoPlayer create a fresh player and bind the
     * current holder to it.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            Log.d(TAG, "release mediaplayer on destroy");
        }
    }

    private void doCleanUp() {
        Log.d(TAG, "doCleanUp");
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /**
     * Re-acquires the wake lock if it is not held. If start throws, the player is returned to
     * IDLE.
     */
    private void startVideoPlayback() {
        Log.i(TAG, " startVideoPlayback");
        try {
            mMediaPlayer.start();
            Log.d(TAG, "mediaplay already start");
            if (mWakeLock != null && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        } catch (Exception e) {
            Log.e(TAG, " mMediaPlayer.start() is failed");
            reset();
        }
    }

    /**
     * Volume keys change the music stream with the system volume UI and are consumed. Back
     * finishes and also falls through to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (mAudioManager != null) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
            return true;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (mAudioManager != null) {
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks the state IDLE before resetting, so setVideoScale stops using the player as soon as it
     * leaves the prepared state.
     */
    private void reset() {
        if (mMediaPlayer != null) {
            updatePlayerStatus(PLAYER_IDLE);
            mMediaPlayer.reset();
            Log.w(TAG, "reset the mediaplayer");
        }
    }

    /**
     * Queries external videos whose bucket id matches a fixed folder path, oldest DATE_TAKEN
     * first. The first non-empty cursor from the first two attempts is returned. Otherwise the
     * result of the last two attempts is returned, and it may be empty or null.
     */
    public Cursor getVideos(ContentResolver cr, String fileDir, String[] cols) {
        int bucketId01 = 0;
        int bucketIdL01 = 0;
        int bucketIdV01 = 0;
        Cursor c = null;
        try {
            if (!checkLandscapeOrVertialVideo()) {
                bucketIdL01 = getBucketId("/storage/emulated/0/Movies");
                c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        cols, MediaStore.Video.Media.BUCKET_ID + STRING_EQUAL,
                        new String[] { String.valueOf(bucketIdL01) },
                        MediaStore.Video.Media.DATE_TAKEN + " ASC");
            } else {
                bucketIdV01 = getBucketId("/storage/emulated/0/Movies");
                c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        cols, MediaStore.Video.Media.BUCKET_ID + STRING_EQUAL,
                        new String[] { String.valueOf(bucketIdV01) },
                        MediaStore.Video.Media.DATE_TAKEN + " ASC");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            if (c == null || c.getCount() == 0) {
                bucketId01 = getBucketId("/storage/emulated/0/Movies");
                c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        cols, MediaStore.Video.Media.BUCKET_ID + STRING_EQUAL,
                        new String[] { String.valueOf(bucketId01) },
                        MediaStore.Video.Media.DATE_TAKEN + " ASC");
            }
            if (c != null && c.getCount() > 0) {
                return c;
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }

        try {
            if (!checkLandscapeOrVertialVideo()) {
                bucketIdL01 = getBucketId("/storage/emulated/0/Movies");
                c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        cols, MediaStore.Video.Media.BUCKET_ID + STRING_EQUAL,
                        new String[] { String.valueOf(bucketIdL01) },
                        MediaStore.Video.Media.DATE_TAKEN + " ASC");
            } else {
                bucketIdV01 = getBucketId("/storage/emulated/0/Movies");
                c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        cols, MediaStore.Video.Media.BUCKET_ID + STRING_EQUAL,
                        new String[] { String.valueOf(bucketIdV01) },
                        MediaStore.Video.Media.DATE_TAKEN + " ASC");
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        try {
            if (c == null || c.getCount() == 0) {
                bucketId01 = getBucketId("/storage/emulated/0/Movies");
                c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        cols, MediaStore.Video.Media.BUCKET_ID + STRING_EQUAL,
                        new String[] { String.valueOf(bucketId01) },
                        MediaStore.Video.Media.DATE_TAKEN + " ASC");
            }
            if (c != null) {
                c.getCount();
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return c;
    }

    /**
     * Returns null when the configured content path is null or blank, or when no video matches.
     * Otherwise it returns a non-empty cursor that the caller must close.
     */
    private Cursor getVideoList(Context ctx, String fileDir, String[] cols) {
        String path = YLCfg.getContentPath();

        if (path == null || "".equals(path.trim())) {
            return null;
        }

        ContentResolver contentResolver = ctx.getContentResolver();

        Cursor c = getVideos(contentResolver, path, cols);

        if (c == null || c.getCount() <= 0) {
            return null;
        }

        return c;
    }

    /**
     * Copies each row's DATA path into mVideoNameList, using "" for null, and sets
     * mCurrentVideoIndex to the row equal to videoPath. If a row read throws, the list and counts
     * are cleared and 0 is returned.
     */
    private int initVideoNameList() {
        Log.i(TAG, "videoPath = " + videoPath);
        Cursor cur = getVideoList(this, videoPath, mVideoMemberCols);
        int videoCount = 0;
        if (cur == null) {
            Log.e(TAG, "CP_VideoPlay: initVideoNameList  cur is null");
        } else {

            videoCount = cur.getCount();
            mTotalVideoCount = videoCount;
            if (videoCount == 0) {
                Log.e(TAG, "CP_VideoPlay: initVideoNameList  videoCount is 0");
            } else {
                int i = 0;
                int x = cur.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                mVideoNameList = new String[videoCount];
                cur.moveToFirst();
                try {
                    while (i < videoCount) {
                        String t = cur.getString(x);
                        Log.i(TAG, "CP_VideoPlay: cur.getString = " + t);
                        if (t == null) {
                            t = "";
                        }
                        mVideoNameList[i] = t;
                        // find the current play video in the list
                        if (t.equals(videoPath)) {
                            mCurrentVideoIndex = i;
                        }
                        cur.moveToNext();
                        i++;
                    }
                } catch (Exception e) {
                    Log.v(TAG, "CP_VideoPlay: " + e.toString());
                    mTotalVideoCount = 0;
                    videoCount = 0;
                    mVideoNameList = null;
                } finally {
                    cur.close();
                }
            }
        }
        return videoCount;
    }

    /**
     * Case-insensitive, because the path is lowercased before String.hashCode, so "/A" and "/a"
     * give the same id.
     */
    public static int getBucketId(String path) {
        return path.toLowerCase().hashCode();
    }

    /**
     * Defaults to true, which onResume treats as sound on.
     */
    private boolean checkSoundMode() {
        return mPreferences.getBoolean("pref_sound_switch_key", true);
    }

    /**
     * Defaults to false, which onCreate maps to landscape.
     */
    private boolean checkLandscapeOrVertialVideo() {
        return mPreferences.getBoolean(
                "pref_video_landscape_vertial_switch_key", false);
    }

    /**
     * Reads the system screen timeout and the custom charger timeout, each defaulting to 15000.
     * Each one that differs from the "screen_timeout" preference is overwritten with 15000. A
     * non-numeric preference throws NumberFormatException, and writing system settings requires
     * the WRITE_SETTINGS permission.
     */
    private void checkScreenOffTimeoutAndSet() {
        int screenOffTimeOutValue = Settings.System.getInt(
                getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                DEFVALUE);
        int screenOffTimeOutWithChargerValue = Settings.System.getInt(
                getContentResolver(),
                "yulong_screen_off_timeout_with_charger",
                DEFVALUE);

        int timeOut = Integer.parseInt(mPreferences.getString("screen_timeout",
                "" + DEFVALUE));

        if (screenOffTimeOutValue != timeOut) {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, DEFVALUE);
        }

        if (screenOffTimeOutWithChargerValue != timeOut) {
            Settings.System.putInt(getContentResolver(),
                    "yulong_screen_off_timeout_with_charger",
                    DEFVALUE);
        }
    }

    /**
     * Scales from the 0 to 255 range to the window's 0 to 1 range, e.g. 127.5 gives 0.5. Only this
     * window is affected.
     */
    public void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness / lightenessMax;
        getWindow().setAttributes(lp);
    }

    /**
     * Runs once, 30 minutes after onCreate, by calling RetailUtils.clearAllMSg with this activity
     * and then dropping any copy of itself still queued.
     */
    private Runnable mClearMsgRunnable = new Runnable() {
        @Override
        public void run() {
            RetailUtils.clearAllMSg(MovieView.this);

            mTimeHandler.removeCallbacks(mClearMsgRunnable);
        }
    };

    /**
     * Music-stream volume saved in onResume before it is changed, and written back in onPause.
     */
    public int mCurrentVolume = 0;

}
