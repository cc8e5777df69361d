/*
 * Drives one notification per video through three states by changing the fields inherited from
 * Notification and reposting it under the video's id. showNotification posts an ongoing
 * in-progress entry. setNotificationFinish or setNotificationError then replace it under the same
 * id, so the user sees one entry per download.
 */
package com.eldero.wat.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.eldero.wat.R;
import com.eldero.wat.bo.WatVideo;

import java.io.File;

public class DownloadNotification extends Notification {

	private final NotificationManager mNotifManager;
	private final Context mContext;
	private final WatVideo mVideo;
	
	public DownloadNotification(Context pContext, WatVideo pVideo) {
		super();
		
		mContext = pContext;
		mVideo = pVideo;
		
		mNotifManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void showNotification() {
		
		icon = R.drawable.ic_launcher;
		tickerText = mContext.getString(R.string.notif_ticker_dl_launch);
		when = System.currentTimeMillis();
		// The ongoing flag keeps the entry from being swiped away while the download runs.
		flags |= FLAG_ONGOING_EVENT;
		
		// The request code is the video id, which keeps the PendingIntents of different videos
		// apart; the empty Intent carries no component or action.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, mVideo.getId(), new Intent(), 0);
		setLatestEventInfo(mContext, 
				mContext.getString(R.string.notif_title_dl_inprogress), 
				mVideo.getTitle(), 
				pendingIntent);
		
		mNotifManager.notify(mVideo.getId(), this);
	}
	
	public void setNotificationFinish() {
		
		icon = R.drawable.ic_launcher;
		tickerText = mContext.getString(R.string.notif_ticker_dl_finish);
		// Assigning rather than OR-ing clears FLAG_ONGOING_EVENT, so the entry becomes dismissible
		// and a tap removes it.
		flags = FLAG_AUTO_CANCEL;
		
		Intent i = new Intent();
		i.setAction(android.content.Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(mVideo.getPath(mContext))), "video/*");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, mVideo.getId(), i, 0);
		setLatestEventInfo(mContext, mContext.getString(R.string.notif_title_dl_finish), mVideo.getTitle(), pendingIntent);

		mNotifManager.notify(mVideo.getId(), this);
	}
	
	public void setNotificationError() {
		
		icon = R.drawable.ic_launcher;
		tickerText = mContext.getString(R.string.notif_ticker_dl_error);
		flags = FLAG_AUTO_CANCEL;
		
		PendingIntent pendingIntent = null;
		
		if (mVideo != null) {
			pendingIntent = PendingIntent.getActivity(mContext, mVideo.getId(), new Intent(), 0);
		}
		
		setLatestEventInfo(mContext, mContext.getString(R.string.notif_title_dl_error), mVideo.getTitle(), pendingIntent);

		mNotifManager.notify(mVideo.getId(), this);
	}
}
