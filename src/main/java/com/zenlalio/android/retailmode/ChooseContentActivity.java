/*
 * Shows a menu of demo content and starts the screen for each choice. The product tile shows an
 * image from the content folder when that file exists, or a bundled drawable otherwise, and opens
 * the home screen when tapped. The big-screen and fashion tiles set the static mSubContentPath,
 * exposed through the static getters, and start the video or gallery screen. The format and parts
 * tiles first check their folders for png or jpg files and start ProductActivity with a "flag"
 * extra only if some are found.
 */
package com.zenlalio.android.retailmode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenlalio.android.retailmode.cp3622a.R;

import java.io.File;
import java.io.FilenameFilter;

public class ChooseContentActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "ChooseContentActivity";
    /**
     * Values handed to startActivityListener and sent on as the "flag" extra to ProductActivity.
     */
    private static final int FORMAT_CLICK = 0;
	private static final int PARTS_CLICK = 1;
	
	/**
	 * Paths relative to YLCfg.getContentPath(); the first four are folders, the last one is a
	 * single image file.
	 */
	private static String SUB_CONTENT_PATH_GQDP = "/lrg_scrn";
	private static String SUB_CONTENT_PATH_SSP = "/fashion";
	private static String SUB_CONTENT_PATH_YYP = "/ease_of_use";
	private static String SUB_CONTENT_PATH_AQP = "/security";
	private static String SUB_CONTENT_PATH_XCT = "/promotion_image/\ufffd\ufffd\u01b7\ufffd\ufffd\ufffd\ufffd\u037c.jpg";
	/**
	 * Static, so the last choice outlives this activity and persists across instances in the
	 * process until setDefSubContentPath resets it.
	 */
	private static String mSubContentPath = SUB_CONTENT_PATH_GQDP;
	
    private ImageView mBigScreenImage;
    private ImageView mFromatImage;
    private ImageView mPartsImage;
    private ImageView mProductImage;
    private ImageView mfashionImage;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, TAG + ".onCreate:" + ChooseContentActivity.this + ",TaskId:"+getTaskId());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choose_content);
       
        mProductImage = (ImageView) findViewById(R.id.product);
        // The file check runs once at creation, so a file added later is not shown until the
        // activity is created again.
        String path = YLCfg.getContentPath() + SUB_CONTENT_PATH_XCT;
		File file = new File(path);
		if (file.exists()) {
		    mProductImage.setImageURI(Uri.parse(path));
		} else {
			mProductImage.setImageResource(R.drawable.yl_choose_content_product);
		}
        
        // Starting ACTION_MAIN with CATEGORY_HOME sends the user to the home screen.
        mProductImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        });

        mBigScreenImage = (ImageView) findViewById(R.id.bigscreen);
        mBigScreenImage.setOnClickListener(ChooseContentActivity.this);
        
        mfashionImage = (ImageView) findViewById(R.id.fashion);
        mfashionImage.setOnClickListener(ChooseContentActivity.this);

        mFromatImage = (ImageView) findViewById(R.id.format);
       
        mPartsImage = (ImageView) findViewById(R.id.parts);
        

    	// These two tiles use their own listener class instead of onClick, carrying which tile was
    	// tapped as an index.
    	mFromatImage.setOnClickListener(new startActivityListener(FORMAT_CLICK));
    	mPartsImage.setOnClickListener(new startActivityListener(PARTS_CLICK));

    }
    @Override
    protected void onResume() {
        super.onResume();
    }

	@Override
	public void onClick(View view) {
		// The gallery is the default target; only the big-screen tile switches to the video
		// screen, and any other id keeps the previous mSubContentPath.
		boolean isPhoto = true;
		switch(view.getId()){
		case R.id.bigscreen:
			mSubContentPath = SUB_CONTENT_PATH_GQDP;
			isPhoto = false;
			break;
		case R.id.fashion:
			mSubContentPath = SUB_CONTENT_PATH_SSP;
			break;
		default:
			break;
		}
		Intent intent;
		if (isPhoto) {
			intent = new Intent("com.zenlalio.android.retail.gallery");
			intent.setClass(getApplicationContext(), GalleryActivity.class);
		} else {
			intent = new Intent("com.zenlalio.android.retail.lockscreen");
			intent.setClass(getApplicationContext(), MovieView.class);
		}
		// CLEAR_TOP with NEW_TASK brings an existing instance of the target forward by clearing
		// activities above it; NO_ANIMATION skips the transition.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION);
		
		startActivity(intent);
	}
    
    
    public class startActivityListener implements android.view.View.OnClickListener {
    	
    	private int index;
        public startActivityListener(int index) {
            this.index = index;
        }
              
        @Override
        public void onClick(View view) {
            Log.d(TAG, "index = " + index);
			Intent intent = new Intent();
			// An empty folder returns early with a toast, so ProductActivity is not started for
			// that tile without pictures.
			switch (index) {
			case FORMAT_CLICK:
					if (loadRetailPictures("/spec") == 0) {
						Toast.makeText(ChooseContentActivity.this,
								ChooseContentActivity.this.getString(R.string.no_picture), Toast.LENGTH_LONG).show();
						return;
					} else {
						intent.putExtra("flag", FORMAT_CLICK);
					}
				
				break;
			case PARTS_CLICK:
					if (loadRetailPictures("/accessory") == 0) {
						Toast.makeText(ChooseContentActivity.this,
								ChooseContentActivity.this.getString(R.string.no_picture), Toast.LENGTH_LONG).show();
						return;
					} else {
						intent.putExtra("flag", PARTS_CLICK);
					}
				
				break;
			}
			intent.setAction("cong.yulong.action.retailmode.ProductIntentActivity");
            intent.setClass(getApplicationContext(), ProductActivity.class);
            startActivity(intent);
        }
    }
    
    /**
     * Returns 1 when the folder holds at least one file ending in .png or .jpg (case-sensitive, so
     * .JPG is not matched) and 0 otherwise, including when the path is missing, is not a
     * directory, or cannot be listed; it is an indicator, not a count.
     */
    private int loadRetailPictures(String childDir) {
    	File file = new File(YLCfg.getContentPath() + childDir);
    	Log.d(TAG, "filedir = " + YLCfg.getContentPath() + childDir);
		if (file.exists() && file.isDirectory()) {
			Log.d(TAG, "file is exist ");
			File[] files = file.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".png") || filename.endsWith(".jpg");
				}
			});
			if (files != null && files.length > 0) {
				return 1;
			}
		}
		return 0;
	}
    
    /**
     * Static accessors for the shared sub-folder choice; setDefSubContentPath restores the
     * big-screen folder, the same value getDefSubContentPath returns.
     */
    public static String getSubContentPath(){
    	return mSubContentPath;
    }
    public static void setDefSubContentPath(){
    	mSubContentPath = SUB_CONTENT_PATH_GQDP;
    }
    public static String getDefSubContentPath(){
    	return SUB_CONTENT_PATH_GQDP;
    }
}
