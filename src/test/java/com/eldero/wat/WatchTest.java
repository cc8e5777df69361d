/*
 * Tests the video screen and the row actions against the list's first page. Each test that needs
 * rows calls loadList, which stores the activity and adapter in fields and returns the first
 * video. Row 0 is a playable video and row 6 one with no video URL, as in the site server's
 * catalogue. Started activities are not launched but read back as Intents with
 * getNextStartedActivity and then built by hand. The main looper is idled after setup so that
 * posted work has run before views are read.
 */
package com.eldero.wat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.eldero.wat.activities.DisplayVideoActivity;
import com.eldero.wat.activities.ListVideosActivity;
import com.eldero.wat.adapters.VideosAdapter;
import com.eldero.wat.bo.WatVideo;
import com.eldero.wat.utils.Funcs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Watching a video, the long-press menu, sharing. */
public class WatchTest extends AppTestCase {

	/**
	 * Set by loadList. JUnit makes a new instance for each test method, so they never carry over
	 * between tests.
	 */
	private ListVideosActivity mList;
	private VideosAdapter mVideos;

	private WatVideo loadList() throws Exception {
		mList = Robolectric.buildActivity(ListVideosActivity.class).setup().get();
		// 10 is the default page size, so this is the whole first page.
		mVideos = waitForVideos(mList, 10);
		return video(mVideos, 0);
	}

	@Test
	public void tappedRowPlaysTheVideoWithItsDetailsAndFullScreenInLandscape() throws Exception {
		WatVideo tapped = loadList();
		// performClick on a freshly built row must start DisplayVideoActivity, so the row view
		// carries its own click handler rather than relying on the ListView.
		mVideos.getView(0, null, listOf(mList)).performClick();
		Intent next = shadowOf(mList).getNextStartedActivity();
		assertEquals(DisplayVideoActivity.class.getName(), next.getComponent().getClassName());

		DisplayVideoActivity screen = Robolectric.buildActivity(DisplayVideoActivity.class, next).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The title and link are compared with the tapped video. The description, category and
		// duration are fixed strings from the first video's catalogue line, so changing that line
		// breaks these checks.
		assertEquals(tapped.getTitle(), text(screen.getWindow().getDecorView(), R.id.disp_video_title));
		assertEquals("Les meilleures chutes de l'année.", text(screen.getWindow().getDecorView(), R.id.disp_video_desc).trim());
		assertEquals("Catégorie : Humour", text(screen.getWindow().getDecorView(), R.id.disp_video_category));
		assertEquals("Durée : 9m", text(screen.getWindow().getDecorView(), R.id.disp_video_duration));
		assertEquals("Lien : " + tapped.getWebLink(), text(screen.getWindow().getDecorView(), R.id.disp_video_web_link));
		VideoView player = (VideoView) screen.findViewById(R.id.disp_video_player);
		// The player is given the video URL itself. The buffering indicator stays visible because
		// nothing in the test signals that the player is prepared.
		assertEquals(tapped.getVideoUrl(), shadowOf(player).getVideoURIString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.disp_video_buffering).getVisibility());

		// Copies the current configuration, changes only the orientation and calls
		// onConfigurationChanged directly, so the activity is not recreated. The fullscreen flag,
		// the hidden action bar and the gone no-video container must all come from that handler.
		Configuration landscape = new Configuration(screen.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		screen.onConfigurationChanged(landscape);
		assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertFalse(screen.getSupportActionBar().isShowing());
		assertEquals(View.GONE, screen.findViewById(R.id.disp_video_no_video_container).getVisibility());
	}

	@Test
	public void videoScreenWithoutAVideoSaysItCannotPlay() throws Exception {
		// The Intent carries no arg_video extra, and the screen must answer with the toast instead
		// of failing.
		Robolectric.buildActivity(DisplayVideoActivity.class, new Intent(context, DisplayVideoActivity.class)).setup();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Impossible de lire la vidéo !!!!!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoWithoutUrlOffersItsWebPage() throws Exception {
		loadList();
		WatVideo noUrl = video(mVideos, 6);
		// Calls launchVideo directly with row 6's video, whose URL is null. It must show a dialog
		// rather than start the player.
		Funcs.launchVideo(mList, noUrl);

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(mList.getString(R.string.cant_watch_message), shadowOf(dialog).getMessage().toString());
		// The positive button opens the video's web page. Idling runs the click's posted work
		// before the started Intent is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent browser = shadowOf(mList).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(noUrl.getWebLink(), browser.getDataString());
	}

	@Test
	public void longPressMenuCopiesTheLinkAndShares() throws Exception {
		WatVideo pressed = loadList();
		// performLongClick is true only when a long-click listener consumed the press.
		assertTrue(mVideos.getView(0, null, listOf(mList)).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The test uses item 2 to copy the link and item 3 to share, so reordering the menu's four
		// entries breaks it.
		assertEquals(4, menu.getListView().getAdapter().getCount());

		shadowOf(menu).clickOnItem(2);
		ClipboardManager clipboard = (ClipboardManager) mList.getSystemService(Context.CLIPBOARD_SERVICE);
		// The web link, not the video URL, goes to the clipboard.
		assertEquals(pressed.getWebLink(), clipboard.getText().toString());
		assertEquals("Lien copié : " + pressed.getWebLink(), ShadowToast.getTextOfLatestToast());

		// A new long press gives a new dialog, which getLatestDialog then returns.
		mVideos.getView(0, null, listOf(mList)).performLongClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(3);
		Intent chooser = shadowOf(mList).getNextStartedActivity();
		// Sharing goes through a chooser, and the ACTION_SEND Intent sits in its EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(pressed.getTitle(), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Regarde cette vidéo : " + pressed.getWebLink(), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void videoScreenHandsTheShareIntentToItsShareProvider() throws Exception {
		WatVideo shown = loadList();
		Intent watch = new Intent(mList, DisplayVideoActivity.class).putExtra("arg_video", shown);
		DisplayVideoActivity screen = Robolectric.buildActivity(DisplayVideoActivity.class, watch).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// Reflection is used because get and getIntent cannot be reached from this package. The
		// static get looks the model up by context and history file name, so "share_history.xml"
		// must be the name that the screen's share provider uses.
		Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
		java.lang.reflect.Method get = model.getDeclaredMethod("get", Context.class, String.class);
		java.lang.reflect.Method getIntent = model.getDeclaredMethod("getIntent");
		get.setAccessible(true);
		getIntent.setAccessible(true);
		Intent share = (Intent) getIntent.invoke(get.invoke(null, screen, "share_history.xml"));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(shown.getTitle(), share.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
