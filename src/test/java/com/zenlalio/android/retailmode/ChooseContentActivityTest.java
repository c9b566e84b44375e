/*
 * Checks the content chooser by clicking each tile and reading the next activity that the shadow
 * recorded, so a null result means the tile opened nothing. Product goes home, bigscreen opens the
 * video screen, and fashion opens the gallery and sets the sub-content path. Format and parts open
 * the product list only once their folders hold a picture, and show a toast otherwise. A picture
 * placed at the promotion path before the activity is built replaces the product tile's bundled
 * drawable.
 */
package com.zenlalio.android.retailmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.zenlalio.android.retailmode.cp3622a.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ChooseContentActivityTest {
	private ChooseContentActivity activity;

	private Intent tap(int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Reads which drawable resource the product image came from, so the bundled default can be
	 * told apart from a picture loaded from a file.
	 */
	private static int productResId(ChooseContentActivity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.product)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tilesOpenTheirScreens() throws Exception {
		// Both folders are emptied so that format and parts start with nothing to show.
		Pictures.folder("/spec");
		Pictures.folder("/accessory");
		activity = Robolectric.buildActivity(ChooseContentActivity.class).setup().get();
		assertEquals(R.drawable.yl_choose_content_product, productResId(activity));
		GalleryActivityTest.assertHome(tap(R.id.product));
		assertEquals(MovieView.class.getName(), tap(R.id.bigscreen).getComponent().getClassName());
		assertEquals(GalleryActivity.class.getName(), tap(R.id.fashion).getComponent().getClassName());
		assertEquals("/fashion", ChooseContentActivity.getSubContentPath());

		assertNull(tap(R.id.format));
		assertEquals(activity.getString(R.string.no_picture), ShadowToast.getTextOfLatestToast());
		Pictures.write(Pictures.folder("/spec"), "s_01.png", 4, 4);
		Intent spec = tap(R.id.format);
		assertEquals(ProductActivity.class.getName(), spec.getComponent().getClassName());
		// The flag picks the folder the product screen lists: 0 for spec, as here, and 1 for
		// accessory below.
		assertEquals(0, spec.getIntExtra("flag", -1));
		assertNull(tap(R.id.parts));
		Pictures.write(Pictures.folder("/accessory"), "a_01.jpg", 4, 4);
		assertEquals(1, tap(R.id.parts).getIntExtra("flag", -1));

		// The promotion path is a private static field read by reflection, so the picture is
		// written exactly where the activity looks.
		Field promotion = ChooseContentActivity.class.getDeclaredField("SUB_CONTENT_PATH_XCT");
		promotion.setAccessible(true);
		File image = new File(YLCfg.getContentPath() + promotion.get(null));
		image.getParentFile().mkdirs();
		Pictures.write(image.getParentFile(), image.getName(), 4, 4);
		activity = Robolectric.buildActivity(ChooseContentActivity.class).setup().get();
		assertNotEquals(R.drawable.yl_choose_content_product, productResId(activity));
		// Deleting it lets activities built afterwards against the same path fall back to the
		// default drawable.
		image.delete();
	}
}
