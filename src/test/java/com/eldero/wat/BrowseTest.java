/*
 * End-to-end tests of the video list screen running against a local site server. They start
 * activities with Robolectric, wait for the background loads through the base class, and then
 * check titles, pages, sort switching, the refresh menu, error recovery and category selection.
 * Failure is simulated with SiteServer's static sFeedsFail flag, which is reset after every test.
 */
package com.eldero.wat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.eldero.wat.activities.ListCategoriesActivity;
import com.eldero.wat.activities.ListVideosActivity;
import com.eldero.wat.adapters.VideosAdapter;
import com.eldero.wat.bo.ListingInfos;
import com.eldero.wat.utils.Funcs;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sitestub.SiteServer;

/** The video list, its sorts, pages, refresh, load errors and categories. */
public class BrowseTest extends AppTestCase {

	@After
	public void feedsBack() {
		// The flag is static, so a test that fails midway would otherwise leave the next test's
		// feeds failing.
		SiteServer.sFeedsFail = false;
	}

	@Test
	public void launcherShowsFirstPageOfTheStartupSort() throws Exception {
		ListVideosActivity activity = Robolectric.buildActivity(ListVideosActivity.class).setup().get();
		VideosAdapter videos = waitForVideos(activity, 10);

		assertEquals(10, countVideos(videos));
		View row = videos.getView(0, null, listOf(activity));
		assertEquals("Bêtisier de l'année", text(row, R.id.video_title));
		assertEquals("RireEnsemble", text(row, R.id.video_publisher));
		assertEquals("9m", text(row, R.id.video_duration));
		assertEquals("Humour", text(row, R.id.video_categorie));
		// The date label is compared with FormateDate's own output, which depends on the current
		// time, rather than with fixed text.
		assertEquals(Funcs.FormateDate(activity, video(videos, 0).getPublishedDate()), text(row, R.id.video_published_date));
		assertTrue(text(row, R.id.video_published_date).length() > 0);
	}

	@Test
	public void eachSortHasItsOwnListAndKeepsIt() throws Exception {
		ListVideosActivity activity = Robolectric.buildActivity(ListVideosActivity.class).setup().get();
		VideosAdapter buzz = waitForVideos(activity, 10);

		// Switching the navigation item changes the sort, which must install a different adapter
		// from the first sort's.
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		waitFor(() -> videosOf(listOf(activity)) != buzz && videosOf(listOf(activity)) != null);
		assertEquals("Tournoi en ligne : la finale", video(videosOf(listOf(activity)), 0).getTitle());

		activity.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor(() -> videosOf(listOf(activity)) != null && video(videosOf(listOf(activity)), 0).getTitle().equals("But de la saison"));

		activity.getSupportActionBar().setSelectedNavigationItem(0);
		// Coming back to the first sort has to bring back the very same adapter instance, which
		// shows that each sort keeps its list rather than reloading it.
		waitFor(() -> videosOf(listOf(activity)) == buzz);
	}

	@Test
	public void reachingTheEndAppendsTheNextPage() throws Exception {
		ListVideosActivity activity = Robolectric.buildActivity(ListVideosActivity.class).setup().get();
		waitForVideos(activity, 10);

		ListView list = listOf(activity);
		scrollToEnd(list);
		VideosAdapter videos = waitForVideos(activity, 20);

		assertEquals(20, countVideos(videos));
		// With ten per page, indexes 8 and 9 close the first page and index 10 is the first video
		// of the second page, appended to the first.
		assertEquals("Clip officiel : Soleil d'hiver", video(videos, 8).getTitle());
		assertEquals("Sketch du boulanger", video(videos, 9).getTitle());
		assertEquals("Record de vitesse en course", video(videos, 10).getTitle());
	}

	@Test
	public void landscapeShowsTwoVideosARow() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		Intent news = new Intent(context, ListVideosActivity.class).putExtra(ListVideosActivity.PARAMS_CATEGORY_IDX, 1);
		ListVideosActivity activity = Robolectric.buildActivity(ListVideosActivity.class, news).setup().get();
		// Category 1 holds three videos, so three is the most that can be waited for.
		VideosAdapter videos = waitForVideos(activity, 3);
		ListView list = listOf(activity);

		// Three videos two to a row make two rows: one full row and one half row.
		assertEquals(2, videos.getCount());
		View row = videos.getView(0, null, list);
		assertEquals(video(videos, 0).getTitle(), text(row, R.id.video_title));
		assertEquals(video(videos, 1).getTitle(), text(row, R.id.video_title2));
		// The odd last row, bound on a recycled full row, shows its one video only.
		row = videos.getView(1, row, list);
		assertEquals(video(videos, 2).getTitle(), text(row, R.id.video_title));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.adapter_video_container2).getVisibility());

		// Back to one video a row, the rows laid out two by two are not reused.
		videos.setIsDualCols(false);
		// After the mode change, notifyDataSetChanged and a looper idle are needed before the list
		// lays out its rows again.
		videos.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(list.getChildAt(0).findViewById(R.id.adapter_video_container2));
	}

	@Test
	public void listStopsAfterItsLastPage() throws Exception {
		Intent news = new Intent(context, ListVideosActivity.class).putExtra(ListVideosActivity.PARAMS_CATEGORY_IDX, 1);
		ListVideosActivity activity = Robolectric.buildActivity(ListVideosActivity.class, news).setup().get();
		VideosAdapter buzz = waitForVideos(activity, 3);
		ListView list = listOf(activity);
		// Scrolling to the end, stepping back a quarter screen and reaching the end again makes
		// the list ask for more once the known last page has been loaded.
		scrollToEnd(list);
		waitForTasks();
		list.scrollListBy(-list.getHeight() / 4);
		scrollToEnd(list);
		waitForTasks();

		assertEquals(0, list.getFooterViewsCount());
		// The page stays at 2 after the second end-of-list trigger, so no third page was
		// requested, and the footer is gone.
		assertEquals(2, ListingInfos.getListingInfos(1).getCurrentPage());

		// Another sort's list still reaches its own end.
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		waitFor(() -> videosOf(list) != buzz && videosOf(list) != null);
		// The other sort starts with its loading footer, which shows that the first sort's
		// finished state was not shared.
		assertEquals(1, list.getFooterViewsCount());
		scrollToEnd(list);
		waitForTasks();
		// ListingInfos reports the page of the sort now selected, which also stops at 2.
		assertEquals(2, ListingInfos.getListingInfos(1).getCurrentPage());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void refreshStartsAgainAtPageOne() throws Exception {
		ListVideosActivity activity = Robolectric.buildActivity(ListVideosActivity.class).setup().get();
		waitForVideos(activity, 10);
		scrollToEnd(listOf(activity));
		VideosAdapter twoPages = waitForVideos(activity, 20);

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
		// A refresh builds a new adapter, so waiting for a different instance tells when the
		// reload has landed.
		waitFor(() -> videosOf(listOf(activity)) != twoPages && videosOf(listOf(activity)) != null);

		// Only one page is shown again, even though two had been loaded before the refresh.
		assertEquals(10, countVideos(videosOf(listOf(activity))));
		assertEquals("Bêtisier de l'année", video(videosOf(listOf(activity)), 0).getTitle());
	}

	@Test
	public void failedFirstPageShowsErrorPanelAndRetryLoadsIt() throws Exception {
		SiteServer.sFeedsFail = true;
		ListVideosActivity activity = Robolectric.buildActivity(ListVideosActivity.class).setup().get();
		View errorPanel = activity.findViewById(R.id.fetching_error_container);
		// With feeds failing, the first page has no list to put a footer in, so the full-screen
		// error panel is shown instead.
		waitFor(() -> errorPanel.getVisibility() == View.VISIBLE);

		SiteServer.sFeedsFail = false;
		errorPanel.findViewById(R.id.fetching_error_btn_retry).performClick();
		VideosAdapter videos = waitForVideos(activity, 10);

		assertEquals("Bêtisier de l'année", video(videos, 0).getTitle());
		assertEquals(View.GONE, errorPanel.getVisibility());
	}

	@Test
	public void failedLaterPageShowsRetryFooterThatFetchesThatPage() throws Exception {
		ListVideosActivity activity = Robolectric.buildActivity(ListVideosActivity.class).setup().get();
		ListView list = listOf(activity);
		waitForVideos(activity, 10);
		View errorPanel = activity.findViewById(R.id.fetching_error_container);

		SiteServer.sFeedsFail = true;
		scrollToEnd(list);
		// The last row is rebuilt on each poll because it turns from the loading footer into a
		// retry footer only once the failed load returns.
		waitFor(() -> list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.fetching_error_btn_retry) != null);
		// A later page failing must leave the full-screen panel hidden and show the error only in
		// the footer.
		assertEquals(View.GONE, errorPanel.getVisibility());

		SiteServer.sFeedsFail = false;
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.fetching_error_btn_retry).performClick();
		VideosAdapter videos = waitForVideos(activity, 20);
		// Index 10 is the first item of page 2, so the retry fetched the page that failed rather
		// than page 1 again.
		assertEquals("Record de vitesse en course", video(videos, 10).getTitle());
	}

	@Test
	public void chosenCategoryListsOnlyItWithItsNameAsTitle() throws Exception {
		ListCategoriesActivity categories = Robolectric.buildActivity(ListCategoriesActivity.class).setup().get();
		ListView catList = (ListView) categories.findViewById(R.id.frag_list_categories);
		// The click at position 2 has to start the video list for that category; the started
		// intent is then fed to a new activity by hand.
		catList.performItemClick(null, 2, 2);
		Intent next = shadowOf(categories).getNextStartedActivity();
		assertNotNull(next);

		ListVideosActivity activity = Robolectric.buildActivity(ListVideosActivity.class, next).setup().get();
		VideosAdapter videos = waitForVideos(activity, 4);

		assertEquals("Sport", activity.getSupportActionBar().getTitle());
		assertEquals(4, countVideos(videos));
		for (int i = 0; i < 4; i++) {
			// Every video on the list carries the chosen category's label, so the list is not the
			// unfiltered one.
			assertEquals("Sport", video(videos, i).getCategoryLabel());
		}
		assertNotEquals(null, video(videos, 0).getVideoUrl());
	}
}
