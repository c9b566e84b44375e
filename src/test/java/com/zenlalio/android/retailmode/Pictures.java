/*
 * Sets up picture folders under the content path for the activity tests, each folder emptied
 * before it is filled.
 */
package com.zenlalio.android.retailmode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Writes test pictures under the app's content path, in folders it empties first. */
class Pictures {
	static File folder(String name) {
		File dir = new File(YLCfg.getContentPath() + name);
		File[] old = dir.listFiles();
		if (old != null) {
			for (File f : old) {
				// Only the files directly inside are removed; a subfolder that still holds files
				// stays.
				f.delete();
			}
		}
		dir.mkdirs();
		return dir;
	}

	static File write(File dir, String name, int width, int height) throws Exception {
		File file = new File(dir, name);
		// The data is always PNG whatever the extension, so .jpg names still decode.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}
}
