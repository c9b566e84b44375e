/*
 * Shows a full-screen list of the PNG and JPG pictures found in one subfolder of the retail
 * content folder, chosen by the integer "flag" extra of the launching intent. onCreate picks the
 * subfolder, loadRetailPictures decodes every picture in file-name number order into two parallel
 * lists of paths and soft-referenced bitmaps, and the inner adapter serves those lists to the list
 * view. When the collector has cleared a bitmap, the adapter decodes it again. Both lists must
 * stay index-aligned, because the adapter looks up each of them by row position, and onDestroy
 * recycles whatever bitmaps are still held.
 */
package com.zenlalio.android.retailmode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.android.retailmode.cp3622a.R;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ProductActivity extends Activity {
	private static final String TAG = "ProductActivity";
	private TextView mTextView;
	private ListView mListView;
	/**
	 * Absolute picture paths, index-aligned with mImageCache; the adapter uses them to decode a
	 * bitmap again after its soft reference is cleared.
	 */
	private List<String> mPaths = new ArrayList<String>();
	/**
	 * Soft references let the collector drop bitmaps under memory pressure; the number of entries
	 * drives getCount and the choice between list and empty text.
	 */
	private List<SoftReference<Bitmap>> mImageCache = new ArrayList<SoftReference<Bitmap>>();
	private int flag;
     private String mChildDir;
     private Intent mIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "ProductActivity.onCreate:" + this + ",TaskId:" + getTaskId());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product);
		
		mTextView = (TextView) findViewById(R.id.no_data);
		mListView = (ListView) findViewById(R.id.mlistview);
		mIntent = getIntent();
		// A missing extra defaults to 0, which selects the spec pictures; 1 selects the accessory
		// pictures.
		flag = mIntent.getIntExtra("flag",0);
		Log.d(TAG, "falg" + flag);
		switch (flag) {
			case 0:
				mChildDir = "/spec";
				Log.d(TAG, "mChildDir" + mChildDir);
				break;

			case 1:
				mChildDir = "/accessory";
				Log.d(TAG, "mChildDir" + mChildDir);
				break;
		}
		// Pictures must be loaded before the adapter is set and the visibility chosen, because
		// both read the size of mImageCache.
		loadRetailPictures();
		mListView.setAdapter(new MyAdapter());		
		setTextVisibility(); 
	}
	
	@Override
	protected void onDestroy() {
		// Recycles only bitmaps that are still reachable; cleared references are skipped, and the
		// lists themselves are left as they are.
		Iterator<SoftReference<Bitmap>> iter = mImageCache.iterator();
		if (iter != null) {
			while (iter.hasNext()) {
				SoftReference<Bitmap> sr = iter.next();
				if (sr != null) {
					Bitmap bitmap = sr.get();
					if (bitmap != null) {
						bitmap.recycle();
					}
				}				
			}
		}		
		super.onDestroy();
	}
	
	private void loadRetailPictures() {
		// Clearing both lists together keeps paths and bitmaps aligned by index if loading runs
		// again.
		mPaths.clear();
		mImageCache.clear();
		File file = new File(YLCfg.getContentPath() + mChildDir);
		Log.d(TAG, "filedir = " + YLCfg.getContentPath() + mChildDir);
		File[] files = null;
		
		// A missing folder or a plain file leaves both lists empty, so the no-data text is shown
		// instead of the list.
		if (file.exists()) {
			if (file.isDirectory()) {
				Log.d(TAG, "file is exist ");
				files = file.listFiles(new FilenameFilter() {		
					@Override
					public boolean accept(File dir, String name) {
						// The match is case-sensitive, so names ending in ".PNG" or ".jpeg" are
						// skipped.
						return name.endsWith(".png") || name.endsWith(".jpg");
					}
				});
				// listFiles gives null on an I/O error; returning here leaves both lists empty.
				if (files == null) {
					return;
				}
				sortAsName(files);
				for (File f : files) {
					String path = f.getAbsolutePath();
					// Every picture is decoded up front; a file that fails to decode adds a
					// reference to null, which the adapter tries to decode again when the row is
					// shown.
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					mPaths.add(path);
					mImageCache.add(new SoftReference<Bitmap>(bitmap));
				}				
			}
		}
	}

	/**
	 * Sorts in place by the two-digit number just before the extension, so "b_02.png" (2) comes
	 * before "a_10.jpg" (10). Names with no readable number count as 0, and equal numbers keep
	 * their listed order because object sorting is stable.
	 */
	public static void sortAsName(File[] files) {
		Arrays.sort(files, new Comparator<File>() {			
			@Override
			public int compare(File object1, File object2) {
				int lastNameVaule1 = getLastNameValue(object1.getName());
				int lastNameVaule2 = getLastNameValue(object2.getName());

				// Both values are small numbers or 0, so the subtraction cannot overflow; only its
				// sign is used.
				int diff = lastNameVaule1 - lastNameVaule2;
				if (diff > 0) {
					return 1;
				} else if (diff < 0) {
					return -1;
				}
				return 0;
			}
		});
	}
	
	public static int getLastNameValue(String name) {
		String lastName = null;
		int lastNameVaule = 0;
		if (name.contains(".")) {
			try {
				// Takes the two characters before the last dot: "photo_07.jpg" gives "07", which
				// parses to 7.
				lastName = name.substring(
						name.lastIndexOf(".") - 2, name.lastIndexOf("."));
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

		}
		try {
			// A null or non-numeric lastName throws NumberFormatException, so the result stays 0.
			lastNameVaule = Integer.valueOf(lastName);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return lastNameVaule;
	}
	
	
	/**
	 * Shows the no-data text instead of the list when no picture was found.
	 */
	private void setTextVisibility() {
		if (mImageCache.size() == 0) {
			mTextView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);	
		} else {
			mTextView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	
	}
	
	
	/**
	 * Rows are pictures only; getItem and getItemId return placeholders, so callers must work by
	 * position.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mImageCache.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Recycled rows are reused, so the image is set on every call to overwrite the
				// bitmap the row showed before.
				view = View.inflate(getApplicationContext(), R.layout.list_item, null);
			}

			ImageView imageView = (ImageView) view.findViewById(R.id.item_image);

			SoftReference<Bitmap> sr = mImageCache.get(position);
			if (null != sr) {
				Bitmap bitmap = sr.get();
				if (null == bitmap) {
					// The soft reference was cleared, decode the picture again
					String path = mPaths.get(position);
					if (null != path) {
						bitmap = BitmapFactory.decodeFile(mPaths.get(position));
						// Stores a new soft reference, so later calls for this row use the decoded
						// bitmap until it is collected again.
						mImageCache.set(position, new SoftReference<Bitmap>(bitmap));
					}
				}
				imageView.setImageBitmap(bitmap);					
			}								
			return view;
		}
	}
}
