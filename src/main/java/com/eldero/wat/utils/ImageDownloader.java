/*
 * Fetches a video's thumbnail into the image cache on a background thread, then shows it in an
 * ImageView if that view still belongs to this task. The view is held weakly and matched through
 * the ImageViewer.DownloadedDrawable placeholder that ImageViewer.bind installs. A view that was
 * recycled and rebound to another video is therefore not overwritten.
 */
package com.eldero.wat.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.eldero.lib.downloader.Downloader;
import com.eldero.wat.bo.WatVideo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * Download Image
 * 
 */
class ImageDownloader extends AsyncTask<Void, Void, Void> {

	private final Context mContext;
	private final WeakReference<ImageView> mImageViewReference;
	private final WatVideo mWatVideo;

	public ImageDownloader(Context pContext, ImageView pImageView, WatVideo pWatVideo) {
		mContext = pContext;
		mImageViewReference = new WeakReference<ImageView>(pImageView);
		mWatVideo = pWatVideo;
	}

	@Override
	protected Void doInBackground(Void... pParams) {

		try {
			File imagePath = PathUtils.getImageFileCachePath(mContext, mWatVideo);
			Downloader dm = new Downloader(new URL(mWatVideo.getImageUrl()), imagePath);
			dm.startDownload();

			// apply gray scale to the image when the video has no url
			if (mWatVideo.getVideoUrl() == null || mWatVideo.getVideoUrl().equals("")) {
				ImageTools.toGrayscale(imagePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		if (mImageViewReference != null) {

			ImageView imageView = mImageViewReference.get();
			ImageDownloader imageDownloader = getBitmapDownloaderTask(imageView);

			// The view may have been collected or given a newer task's placeholder; either way the
			// identity check fails and the view is left alone.
			if (this == imageDownloader) {
				File imagePath = PathUtils.getImageFileCachePath(mContext, mWatVideo);
				imageView.setImageURI(Uri.parse(imagePath.toString()));
			}
		}
	}

	private static ImageDownloader getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof ImageViewer.DownloadedDrawable) {
				ImageViewer.DownloadedDrawable downloadedDrawable = (ImageViewer.DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

}
