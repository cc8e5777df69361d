/*
 * Downloads one video per start request in the background and reports it through a notification. A
 * start Intent carries a serialized WatVideo under PARAMS_VIDEO, and handleStart hands it to a new
 * DownloadTask. The task's doInBackground shows an ongoing notification and writes the file to the
 * video's temporary path. Its onPostExecute moves the file to the final path, asks the media
 * scanner to index it, and switches the notification to finished or error. Bound clients get the
 * service instance through LocalBinder.
 */
package com.eldero.wat.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.eldero.lib.downloader.Downloader;
import com.eldero.wat.bo.WatVideo;
import com.eldero.wat.utils.DownloadNotification;
import com.eldero.wat.utils.Funcs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;

public class DownloadService extends Service {

	/**
	 * Key of the WatVideo parameters passed on Intent.
	 */
	public static final String PARAMS_VIDEO = "params_video";

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Class used for the client Binder.
	 */
	public class LocalBinder extends Binder {
		public DownloadService getService() {
			// Return this instance of DownloadService so clients can call public
			// methods
			return DownloadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent pIntent) {
		return mBinder;
	}

	@Override
	public void onStart(Intent pIntent, int pStartId) {
		handleStart(pIntent, pStartId);
	}

	@Override
	public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
		handleStart(pIntent, pStartId);
		// START_STICKY lets the system recreate the service after killing it, and it may then
		// deliver a null Intent, which handleStart ignores.
		return START_STICKY;
	}

	void handleStart(final Intent pIntent, final int pStartId) {
		Funcs.d("Starting download service");
		if (pIntent != null) {
			WatVideo video = (WatVideo) pIntent
					.getSerializableExtra(DownloadService.PARAMS_VIDEO);

			if (video != null) {
				// Each request builds its own task and its own notification.
				new DownloadTask(video, this).execute();
			}
		}
	}

	/**
	 * Inner static Class of the DownloadTask.
	 * 
	 */
	private static class DownloadTask extends AsyncTask<Void, Void, Boolean> {

		private final WeakReference<Context> mWeakContext;
		private final WatVideo mVideo;
		private String mErrorMessage = "";
		private DownloadNotification mNotif;

		public DownloadTask(WatVideo pVideo, Context pContext) {
			mVideo = pVideo;
			mWeakContext = new WeakReference<Context>(pContext);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... pParams) {

			try {
				// The notification is created inside the try, so a failure here leaves mNotif null
				// and becomes a false result.
				mNotif = new DownloadNotification(mWeakContext.get(), mVideo);
				mNotif.showNotification();

				if (mVideo.getVideoUrl() != null) {
					Funcs.d("Starting download task");
					URL url = new URL(mVideo.getVideoUrl());
					Funcs.d("Dowbload URl : " + url);

					// The file is written to the temporary path and renamed to the final path only
					// after a successful download, so this task never leaves a partial file at the
					// final path.
					File path = new File(mVideo.getTmpPath(mWeakContext.get()));
					Funcs.d("Download Path : " + path);

					Downloader dm = new Downloader(url, path);

					dm.startDownload();

					// The outcome comes from the Downloader's own status, not only from the
					// absence of an exception.
					return dm.isSuccess();
				} else {
					mErrorMessage = "No video url";
					return false;
				}
			} catch (Exception e) {
				mErrorMessage = e.getMessage();
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean pResult) {
			Funcs.d("Download task over");

			if (pResult) {
				Funcs.d("Download success.");

				String fromPath = mVideo.getTmpPath(mWeakContext.get());
				String toPath = mVideo.getPath(mWeakContext.get());
				Funcs.d("Renaming " + fromPath + " to " + toPath);
				if (new File(fromPath).renameTo(new File(toPath))) {
					// the file is added to media store
					mWeakContext.get().sendBroadcast(
							new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.parse("file://" + toPath)));
					Funcs.d("Renaming success");
					// The finished notification opens the final path, so it waits for the rename.
					mNotif.setNotificationFinish();
				} else {
					// A failed rename leaves the data at the temporary path and shows the error
					// notification.
					Funcs.d("Renaming fail");
					mNotif.setNotificationError();
				}
			} else {
				Funcs.d("Download fail : " + mErrorMessage);
				// mNotif can be null when the DownloadNotification constructor threw before it was
				// assigned.
				if (mNotif != null) {
					mNotif.setNotificationError();
				}
			}
		}

	}

}
