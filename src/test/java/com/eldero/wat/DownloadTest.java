/*
 * Tests the download path from the video screen's menu through DownloadService to the finished
 * file, along with the notification states, the broadcast to the media scanner, and the file paths
 * and share text built from a video. Each test first loads the video list to get a real first
 * video. Started services are not run by Robolectric, so the tests take the intent from the shadow
 * and create and start the service themselves.
 */
package com.eldero.wat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.eldero.wat.activities.DisplayVideoActivity;
import com.eldero.wat.activities.ListVideosActivity;
import com.eldero.wat.bo.WatVideo;
import com.eldero.wat.services.DownloadService;
import com.eldero.wat.utils.DownloadNotification;
import com.eldero.wat.utils.Funcs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Downloading a video through DownloadService, its notifications and paths. */
public class DownloadTest extends AppTestCase {

	private WatVideo firstVideo() throws Exception {
		// Loads the default listing and returns its first item, so the title and id used below
		// come from the same feed as the browse tests.
		return video(waitForVideos(Robolectric.buildActivity(ListVideosActivity.class).setup().get(), 10), 0);
	}

	private Notification notificationOf(WatVideo pVideo) {
		// The notification is found by the video's id, so one video's download notifications all
		// update the same entry.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(pVideo.getId());
	}

	@Test
	public void confirmedDownloadWritesTheFileAndNotifies() throws Exception {
		WatVideo video = firstVideo();
		Intent watch = new Intent(context, DisplayVideoActivity.class).putExtra("arg_video", video);
		DisplayVideoActivity screen = Robolectric.buildActivity(DisplayVideoActivity.class, watch).setup().get();
		assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_download));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent start = shadowOf(screen).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records the started service, so it is created and started by hand from
		// the recorded intent.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		File done = new File(video.getPath(context));
		// The final file appears only once the download completes, so waiting for it is enough to
		// know the service has finished.
		waitFor(done::exists);

		// Expected length 20000 + 540 × 10 = 25,400 bytes, as served for this video.
		assertEquals(20000 + 540 * 10, done.length());
		// The temporary file must be gone, so the download was written to the temporary path and
		// then moved to the final one.
		assertFalse(new File(video.getTmpPath(context)).exists());
		assertEquals(context.getString(R.string.notif_ticker_dl_finish), notificationOf(video).tickerText);
		// The first broadcast sent is the request to the media scanner, pointing at the finished
		// file.
		Intent scan = shadowOf((android.app.Application) context).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertEquals("file://" + done.getPath(), scan.getDataString());
	}

	@Test
	public void failedDownloadShowsTheErrorNotification() throws Exception {
		WatVideo video = firstVideo();
		video.setVideoUrl("http://www.wat.tv/files/1010.mp4");
		// Started through Funcs rather than the menu, skipping the confirm dialog; the URL set
		// above makes the download fail.
		Funcs.startDownloadService(context, video);
		Robolectric.buildService(DownloadService.class, shadowOf((android.app.Application) context).getNextStartedService()).create().startCommand(0, 1);
		waitFor(() -> notificationOf(video) != null && context.getString(R.string.notif_ticker_dl_error).equals(notificationOf(video).tickerText));
		// A failed download leaves no final file behind.
		assertFalse(new File(video.getPath(context)).exists());
	}

	@Test
	public void notificationStatesAndTheirIntents() throws Exception {
		WatVideo video = firstVideo();
		DownloadNotification notif = new DownloadNotification(context, video);

		notif.showNotification();
		// While the download is running, the notification is marked ongoing so the user cannot
		// swipe it away.
		assertTrue((notificationOf(video).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(context.getString(R.string.notif_ticker_dl_launch), notificationOf(video).tickerText);

		notif.setNotificationFinish();
		// The finished notification's flags are exactly auto-cancel, so the ongoing flag has been
		// cleared, not just had auto-cancel added.
		assertEquals(Notification.FLAG_AUTO_CANCEL, notificationOf(video).flags);
		Intent open = shadowOf(notificationOf(video).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// Tapping a finished notification opens the downloaded file as a video.
		assertEquals("file://" + video.getPath(context), open.getDataString());
		assertEquals("video/*", open.getType());

		notif.setNotificationError();
		assertEquals(Notification.FLAG_AUTO_CANCEL, notificationOf(video).flags);
		assertEquals(context.getString(R.string.notif_ticker_dl_error), notificationOf(video).tickerText);
		// The error notification still has a content intent, but that intent carries no action.
		assertEquals(null, shadowOf(notificationOf(video).contentIntent).getSavedIntent().getAction());
	}

	@Test
	public void pathsAndShareTextComeFromTheTitleAndLink() throws Exception {
		WatVideo video = firstVideo();
		// Each character of the title outside plain letters and digits becomes an underscore, here
		// ê, é, the spaces and the apostrophe.
		assertEquals(Funcs.getStorage(context) + "Androwat/downloads/B_tisier_de_l_ann_e.mp4", video.getPath(context));
		// The temporary path is always the final path with ".tmp" added.
		assertEquals(video.getPath(context) + ".tmp", video.getTmpPath(context));

		Intent share = video.getShareIntent(context);
		assertEquals("text/plain", share.getType());
		assertEquals("Bêtisier de l'année", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Regarde cette vidéo : " + video.getWebLink(), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
