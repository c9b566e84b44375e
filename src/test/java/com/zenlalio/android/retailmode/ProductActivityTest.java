/*
 * Checks the screen that lists the pictures of one folder, chosen by the flag extra. A filled
 * folder shows the list and hides the no-data view, and an empty folder does the reverse.
 * sortAsName is also tested directly on plain File names, with no files on disk.
 */
package com.zenlalio.android.retailmode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlalio.android.retailmode.cp3622a.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
	private static ProductActivity open(int flag) {
		return Robolectric.buildActivity(ProductActivity.class, new Intent().putExtra("flag", flag)).setup().get();
	}

	@Test
	public void picturesAreListedByTheirNumber() throws Exception {
		File dir = Pictures.folder("/accessory");
		// Widths 30, 20 and 10 tag the pictures; the numbers 02, 07 and 10 put front, back and
		// side in that order, as 20, 10, 30.
		Pictures.write(dir, "side_10.png", 30, 10);
		Pictures.write(dir, "front_02.jpg", 20, 10);
		Pictures.write(dir, "back_07.png", 10, 10);
		ProductActivity activity = open(1);
		ListView list = activity.findViewById(R.id.mlistview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.no_data).getVisibility());
		int[] widths = new int[list.getAdapter().getCount()];
		for (int i = 0; i < widths.length; i++) {
			// Each row is built straight from the adapter, so its decoded bitmap width shows which
			// picture landed in that position.
			ImageView item = (ImageView) list.getAdapter().getView(i, null, list);
			widths[i] = ((BitmapDrawable) item.getDrawable()).getBitmap().getWidth();
		}
		assertArrayEquals(new int[] {20, 10, 30}, widths);
	}

	@Test
	public void emptyFolderShowsNoData() {
		Pictures.folder("/spec");
		ProductActivity activity = open(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.mlistview).getVisibility());
	}

	@Test
	public void namesWithoutTwoDigitsSortFirstInTheirOrder() {
		// noext, a.png and ab.jpg have no two digits before an extension; they keep their given
		// order ahead of 03 and 12.
		File[] files = {new File("x_12.png"), new File("noext"), new File("a.png"), new File("ab.jpg"), new File("y_03.png")};
		ProductActivity.sortAsName(files);
		assertArrayEquals(new File[] {new File("noext"), new File("a.png"), new File("ab.jpg"), new File("y_03.png"),
				new File("x_12.png")}, files);
	}
}
