package com.eldero.wat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {

	/**
	 * Rewrites the image file in shades of grey, as a JPEG in the same file.
	 */
	public static void toGrayscale(File pImageFile) throws IOException {
		Bitmap original = BitmapFactory.decodeFile(pImageFile.getPath());
		Bitmap grey = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);

		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(grey).drawBitmap(original, 0, 0, paint);

		FileOutputStream output = new FileOutputStream(pImageFile);
		try {
			grey.compress(Bitmap.CompressFormat.JPEG, 90, output);
		} finally {
			output.close();
		}
	}
}
