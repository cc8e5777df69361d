/*
 * Replaces an image file in place with a grey version of itself, JPEG-encoded at quality 90.
 */
package com.eldero.wat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {

	/**
	 * Rewrites the image file in shades of grey, as a JPEG in the same file.
	 */
	public static void toGrayscale(File pImageFile) throws IOException {
		// The whole image is decoded into memory before the file is opened for writing, which
		// matters because opening the output stream truncates the file.
		Bitmap original = BitmapFactory.decodeFile(pImageFile.getPath());
		int width = original.getWidth();
		int height = original.getHeight();
		int[] pixels = new int[width * height];
		original.getPixels(pixels, 0, width, 0, 0, width, height);

		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			// Weighted luminance with weights summing to 100; for red 200, green 100 and blue 50,
			// (6000 + 5900 + 550) / 100 gives 124 after integer division.
			int grey = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
			// Alpha is carried over unchanged; only the three colour channels become the grey
			// value.
			pixels[i] = Color.argb(Color.alpha(c), grey, grey, grey);
		}

		FileOutputStream output = new FileOutputStream(pImageFile);
		try {
			Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, output);
		} finally {
			// The stream is closed even if compression throws, but the file has already been
			// truncated by then.
			output.close();
		}
	}
}
