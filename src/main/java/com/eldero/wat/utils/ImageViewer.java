/*
 * Binds a video's thumbnail to an ImageView, reading the cached file when it exists and otherwise
 * starting an ImageDownloader.
 */
package com.eldero.wat.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.eldero.wat.bo.WatVideo;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageViewer {

	/**
	 * A transparent placeholder that marks which download a view is waiting for; the task is held
	 * weakly, so the drawable does not keep it alive.
	 */
	public static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<ImageDownloader> bitmapDownloaderTaskReference;

		public DownloadedDrawable(ImageDownloader bitmapDownloaderTask) {
			super(Color.TRANSPARENT);
			bitmapDownloaderTaskReference = new WeakReference<ImageDownloader>(
					bitmapDownloaderTask);
		}

		public ImageDownloader getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	public static void bind(Context pContext, WatVideo pWatVideo, ImageView pImageView) {

		File imagePath = PathUtils.getImageFileCachePath(pContext, pWatVideo);
		if (imagePath.exists()) {
			pImageView.setImageURI(Uri.parse(imagePath.toString()));
		}
		else {
			ImageDownloader task = new ImageDownloader(pContext, pImageView, pWatVideo);
			// Rebinding the same view later replaces this placeholder, and the older task then
			// skips its result.
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
			pImageView.setImageDrawable(downloadedDrawable);

			task.execute();
		}
	}
}
