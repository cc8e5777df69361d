/*
 * Drives the settings screen and the video list under Robolectric. One test opens Preferences from
 * the list's menu and checks each ListPreference summary, first with nothing saved and then after
 * writes to the default SharedPreferences. Another saves a category, sort and page size before
 * building ListVideosActivity and checks what the list shows. A third checks how PreferencesHelper
 * falls back on the page size. The keys startCat, startSort and nbItemsPerPage are written as raw
 * strings, so the tests pass only while they equal the Preferences KEY_ constants that the screen
 * reads.
 */
package com.eldero.wat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.eldero.wat.activities.ListVideosActivity;
import com.eldero.wat.activities.Preferences;
import com.eldero.wat.adapters.VideosAdapter;
import com.eldero.wat.utils.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The settings screen, and the list's start following its values. */
public class SettingsTest extends AppTestCase {

	/**
	 * The cast is unchecked: a key that names a preference of another type throws
	 * ClassCastException. A key that names nothing gives null, so the caller's getSummary throws
	 * NullPointerException.
	 */
	private ListPreference preference(Preferences pScreen, String pKey) {
		return (ListPreference) pScreen.getPreferenceScreen().findPreference(pKey);
	}

	@Test
	public void settingsShowTheirValuesAndFollowChanges() throws Exception {
		ListVideosActivity list = Robolectric.buildActivity(ListVideosActivity.class).setup().get();
		// The menu must report the item as handled. The Intent it starts is not launched but read
		// back, and the next step builds Preferences from it.
		assertTrue(shadowOf(list).clickMenuItem(R.id.menu_params));
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), open.getComponent().getClassName());

		Preferences screen = Robolectric.buildActivity(Preferences.class, open).setup().get();
		// With nothing saved, the summaries show the defaults: every category, the Buzz sort and
		// 10 per page.
		assertEquals("Toutes les vidéos", preference(screen, Preferences.KEY_LIST_STARTUP_CAT).getSummary());
		assertEquals("Buzz", preference(screen, Preferences.KEY_LIST_STARTUP_SORT).getSummary());
		assertEquals("10", preference(screen, Preferences.KEY_LIST_NB_VIDEOS).getSummary());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The summaries are read straight after commit, so the screen has to refresh them as the
		// values change, not only when it is built. The stored category value "music" is shown as
		// its entry "Musique", while the sort is stored and shown as the same text.
		prefs.edit().putString("startCat", "music").putString("startSort", "Les plus vues").putString("nbItemsPerPage", "20").commit();
		assertEquals("Musique", preference(screen, Preferences.KEY_LIST_STARTUP_CAT).getSummary());
		assertEquals("Les plus vues", preference(screen, Preferences.KEY_LIST_STARTUP_SORT).getSummary());
		assertEquals("20", preference(screen, Preferences.KEY_LIST_NB_VIDEOS).getSummary());

		prefs.edit().putString("startCat", "unknown").commit();
		// A stored value that matches no entry of the list is shown as it is.
		assertEquals("unknown", preference(screen, Preferences.KEY_LIST_STARTUP_CAT).getSummary());
	}

	@Test
	public void listStartsWithTheSavedCategorySortAndPageSize() throws Exception {
		// These are saved before the activity is built, so its first load already uses them. A
		// page size of 3 means the first page holds exactly three videos.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("startCat", "music").putString("startSort", "Les plus vues").putString("nbItemsPerPage", "3").commit();
		ListVideosActivity activity = Robolectric.buildActivity(ListVideosActivity.class).setup().get();
		VideosAdapter videos = waitForVideos(activity, 3);

		assertEquals(3, countVideos(videos));
		// These titles come from the catalogue that the site server serves. They must be the first
		// two music videos under the "Les plus vues" sort.
		assertEquals("Clip officiel : Soleil d'hiver", video(videos, 0).getTitle());
		assertEquals("Festival d'été : les temps forts", video(videos, 1).getTitle());
		assertEquals("Musique", activity.getSupportActionBar().getTitle());
		// The navigation index is the position of the saved sort, the same index that Start uses
		// to look up R.array.sort_names.
		assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void videosPerPageFallsBackToTen() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Nothing saved gives 10, and a value that is not a number, such as "beaucoup", also gives
		// 10 instead of throwing. A numeric string is parsed as it is.
		assertEquals(Integer.valueOf(10), PreferencesHelper.getNbVideosPerPage(context));
		prefs.edit().putString("nbItemsPerPage", "beaucoup").commit();
		assertEquals(Integer.valueOf(10), PreferencesHelper.getNbVideosPerPage(context));
		prefs.edit().putString("nbItemsPerPage", "30").commit();
		assertEquals(Integer.valueOf(30), PreferencesHelper.getNbVideosPerPage(context));
	}
}
