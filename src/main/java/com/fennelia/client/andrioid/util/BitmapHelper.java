package com.fennelia.client.andrioid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes picture files, scaled down by a power of two so that a large camera photo fits in memory.
 */
public class BitmapHelper {
	private static final int MAX_SIDE = 1024;

	/**
	 * The file's picture, or null when it can't be decoded.
	 */
	public static Bitmap decodeFile(File file) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Reads only the size, no pixels. An unreadable file leaves sizes too small to loop on,
		// and the final decode returns null.
		BitmapFactory.decodeFile(file.getPath(), bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Halves while a halved side would still reach MAX_SIDE. 4000x3000 gives 2 and decodes to
		// 2000x1500; each result side stays under 2048.
		while (bounds.outWidth / (options.inSampleSize * 2) >= MAX_SIDE
				|| bounds.outHeight / (options.inSampleSize * 2) >= MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
