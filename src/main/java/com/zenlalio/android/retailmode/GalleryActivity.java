/*
 * Runs a full-screen, looping slideshow of the .png and .jpg files in the images folder under the
 * content path. onCreate builds the zoom and fade animations, loads the file list and decodes the
 * first picture; startShow then displays it, schedules MSG_SHOW_NEXT_IMAGE after 3 seconds and
 * starts a thread that decodes the next picture. That message plays the outgoing animation, whose
 * zoom part ends by calling startShow again, so the loop keeps itself going. The two bitmap fields
 * are shared between the UI thread and the loader thread, and a wake lock held from onResume to
 * onPause keeps the screen on.
 */
package com.zenlalio.android.retailmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlalio.android.retailmode.cp3622a.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends Activity {

	private static final String TAG = "RetailMode GalleryActivity";

	/**
	 * Set in onCreate to the running instance; nothing here clears it.
	 */
	public static GalleryActivity instance = null;

	private ImageView mImageView;
	private static final int MSG_SHOW_NEXT_IMAGE = 100;
	private static final int MSG_FINISH = 101;
	private static final int MSG_BACKGROUND_READY = 102;
	/**
	 * Index of the path last decoded; starts at -1 so the first getNextBitmap call lands on 0.
	 */
	private int mCurrentPosition = -1;
	private List<String> mPaths = new ArrayList<String>();
	/**
	 * Set when the folder runs empty; the loader thread skips its work while it is true, and
	 * onResume clears it.
	 */
	protected boolean mShouldFinish = false;
	/**
	 * Previous and current decoded pictures; the loader recycles the previous one before shifting
	 * the current one into its place.
	 */
	private Bitmap mLastBitmap;
	private Bitmap mCurrentBitmap;

	private Animation mZoomInAnimation;
	private Animation mZoomOutAnimation;
	private Animation mFadeInAnimation;
	private Animation mFadeOutAnimation;

	private AnimationSet mImageOutAnimationSet = new AnimationSet(false);
	private AnimationSet mImageInAnimationSet = new AnimationSet(false);

	private PowerManager.WakeLock mWakeLock;

	private boolean mIsAutoShow = false;
	private Handler mTimeHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.gallery_view);

		Log.v(TAG, "running in onCreate");

		// Only launches passing isAutoShow as true arm the timer (1800000 ms = 30 × 60 × 1000);
		// onStop cancels it.
		mIsAutoShow = getIntent().getBooleanExtra("isAutoShow", false);
		if (mIsAutoShow) {
			// clear all messages after 30 minutes of auto show
			mTimeHandler.postDelayed(mClearMsgRunnable, 1800000L);
		}

		mImageView = (ImageView) findViewById(R.id.vPager);
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startMainActivity();
			}
		});

		Window window = this.getWindow();
		// Lets the slideshow appear over the lock screen, at full window brightness (1F).
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = 1F;
		window.setAttributes(lp);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created once and reused; FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on
		// when acquired in onResume.
		if (mWakeLock == null) {
			mWakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP),
					"keyguard");
		}
		mZoomOutAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mZoomOutAnimation.setInterpolator(new AccelerateInterpolator());
		mZoomOutAnimation.setDuration(2000);
		mFadeOutAnimation = new AlphaAnimation(1f, 0.1F);
		mFadeOutAnimation.setDuration(2000);
		// Only the zoom-out part has a listener; the fade beside it has the same 2000 ms length,
		// so both finish when the loop restarts.
		mZoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startShow();
			}
		});
		// The out set zooms to 1.2× while fading to 0.1; the in set reverses this, zooming back
		// over 500 ms and fading in over 1000 ms.
		mImageOutAnimationSet.addAnimation(mZoomOutAnimation);
		mImageOutAnimationSet.addAnimation(mFadeOutAnimation);
		mZoomInAnimation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mZoomInAnimation.setInterpolator(new AccelerateInterpolator());
		mZoomInAnimation.setDuration(500);
		mFadeInAnimation = new AlphaAnimation(0.1f, 1.0F);
		mFadeInAnimation.setDuration(1000);
		mImageInAnimationSet.addAnimation(mZoomInAnimation);
		mImageInAnimationSet.addAnimation(mFadeInAnimation);

		// An empty folder sends the user home with a toast instead of starting the loop.
		int imgCount = loadImages();
		if (imgCount == 0) {
			Log.v(TAG, "no image finded");
			toastThenFinish();
		} else {
			Log.v(TAG, imgCount + " images finded");
			startShow();
		}
	}

	protected void startOutAanimation() {
		mImageView.startAnimation(mImageOutAnimationSet);
	}

	protected void recycleBitmaps() {
		if (mLastBitmap != null) {
			mLastBitmap.recycle();
		}
		if (mCurrentBitmap != null) {
			mCurrentBitmap.recycle();
		}
		System.gc();
		Log.v(TAG, "bitmap recycled");
	}

	protected void startMainActivity() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MSG_BACKGROUND_READY falls to default and does nothing; the new picture is simply
			// shown by the next startShow.
			switch (msg.what) {
			case MSG_SHOW_NEXT_IMAGE:
				startOutAanimation();
				break;
			case MSG_FINISH:
				// Setting the flag first makes a later loader run skip its work.
				mShouldFinish = true;
				toastThenFinish();
				break;
			default:
				break;
			}
		}

	};

	private void toastThenFinish() {
		Toast.makeText(GalleryActivity.this, getString(R.string.no_picture), Toast.LENGTH_LONG)
				.show();
		startMainActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "running in onResume");
		mShouldFinish = false;
		// Resetting the out set lets it play again after onPause cancelled it.
		mImageOutAnimationSet.reset();
		mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		Log.v(TAG, "running in onPause()");

		// Released only when held, since releasing an unheld wake lock throws.
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		mImageOutAnimationSet.cancel();
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Cancels the pending 30-minute timer; returning to the screen without a new onCreate does
		// not arm it again.
		mTimeHandler.removeCallbacks(mClearMsgRunnable);
		super.onStop();
	}

	private void startShow() {
		Log.v(TAG, "start to show");
		// Shows whatever the loader last decoded; the thread started below replaces mCurrentBitmap
		// during the 3 s wait and 2 s out animation before the next call.
		mImageView.setImageBitmap(mCurrentBitmap);
		mImageView.startAnimation(mImageInAnimationSet);
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_IMAGE, 3000);
		new Thread(mLoadBitmapRunnable).start();
	}

	/**
	 * Rebuilds mPaths from the folder and decodes the first image into mCurrentBitmap. Returns the
	 * number of paths found, which is 0 when the folder is missing or cannot be listed.
	 */
	private int loadImages() {
		Log.v(TAG, "loading images");
		mPaths.clear();
		// mCurrentPosition is not reset, so after a reload getNextBitmap continues from the old
		// index, wrapping to 0 when it is past the new end.
		File file = new File(YLCfg.getContentPath() + "/images");
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".png") || filename.endsWith(".jpg");
				}
			});
			if (files == null) {
				return 0;
			}
			for (File f : files) {
				String path = f.getAbsolutePath();
				mPaths.add(path);
			}
			mCurrentBitmap = getNextBitmap();
		}
		return mPaths.size();
	}

	private Runnable mLoadBitmapRunnable = new Runnable() {

		@Override
		public void run() {
			if (!mShouldFinish) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The bitmap from two steps back is recycled; the one on screen moves to
				// mLastBitmap and stays alive while displayed.
				if (mLastBitmap != null) {
					mLastBitmap.recycle();
					System.gc();
				}
				mLastBitmap = mCurrentBitmap;
				mCurrentBitmap = getNextBitmap();
				mHandler.sendEmptyMessage(MSG_BACKGROUND_READY);
				// no bitmap left: reload the image folder, finish if it is empty
				if (mCurrentBitmap == null && loadImages() == 0) {
					// Removing the pending show message stops the loop before MSG_FINISH sends the
					// user home.
					mHandler.removeMessages(MSG_SHOW_NEXT_IMAGE);
					mHandler.sendEmptyMessage(MSG_FINISH);
				}
			}
		}
	};

	private Bitmap getNextBitmap() {
		// Returns null only once the path list is empty; each failed decode removes its path and
		// recurses, so the recursion ends.
		if (mPaths == null || mPaths.size() == 0) {
			return null;
		}
		// Wraps around: with 3 paths the index goes -1, 0, 1, 2, then back to 0.
		mCurrentPosition = (mCurrentPosition >= (mPaths.size() - 1)) ? 0 : (mCurrentPosition + 1);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass decodes bounds only, filling outWidth and outHeight, so the sample size
		// is chosen before any pixels are allocated.
		options.inJustDecodeBounds = true;
		Bitmap bm = null;
		Bitmap bmt;
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		bmt = BitmapFactory.decodeFile(mPaths.get(mCurrentPosition), options);
		options.inSampleSize = calculateInSampleSize(options, dm.widthPixels, dm.heightPixels);
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		bmt = BitmapFactory.decodeFile(mPaths.get(mCurrentPosition), options);

		// Pictures wider than tall are turned 90° so every picture is shown taller than wide.
		if (options.outHeight < options.outWidth) {
			bm = rotate(bmt, 90);
		} else {
			bm = bmt;
		}
		if (bm == null) {
			// The post-decrement removes the failed entry and steps back one, so the recursive
			// call advances onto the path that slid into its slot.
			mPaths.remove(mCurrentPosition--);
			bm = getNextBitmap();
		}
		return bm;
	}

	/**
	 * Returns a new filtered bitmap rotated by degree; the source bitmap is left to the caller.
	 */
	private Bitmap rotate(Bitmap bitmap, int degree) {
		Log.v(TAG, "rotating images degree = " + degree);
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		// Sides are swapped so height is the longer one, matching the rotation applied in
		// getNextBitmap.
		if (height < width) {
			int heightwidth = height;
			height = width;
			width = heightwidth;
		}
		int inSampleSize = 1;

		// Example: a 4000×3000 picture on a 720×1280 screen gives height 4000, width 3000, halves
		// 2000 and 1500; the loop doubles to 2, then stops since 2000/2 = 1000 is not above 1280,
		// returning 2.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		Log.v(TAG, "calculateInSampleSize returning " + inSampleSize);
		return inSampleSize;
	}

	/**
	 * Fires once after 30 minutes of auto show and calls RetailUtils.clearAllMSg with this
	 * activity as context.
	 */
	private Runnable mClearMsgRunnable = new Runnable() {

		@Override
		public void run() {
			Log.d("retaildev", "timeCount");
			RetailUtils.clearAllMSg(GalleryActivity.this);
			mTimeHandler.removeCallbacks(mClearMsgRunnable);
		}
	};
}
