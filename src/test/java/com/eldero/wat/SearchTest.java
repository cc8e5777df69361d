/*
 * Tests the search screen and its suggestions. Searches run as ACTION_SEARCH with a query, or as
 * ACTION_VIEW whose data is the text of a picked suggestion, and the results page like the video
 * list. Suggestions are read through the app's content provider at the suggest-query URI; the
 * provider fetches from the site for three-letter texts, stores the results in the Suggestions
 * table, and records each fetch in SuggestionsHistory so the site is asked again only once a day
 * has passed.
 */
package com.eldero.wat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.eldero.wat.activities.DisplayVideoActivity;
import com.eldero.wat.activities.SearchActivity;
import com.eldero.wat.adapters.VideosAdapter;
import com.eldero.wat.db.DataBaseHelper;
import com.eldero.wat.db.SuggestionDbAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Search results page by page, and the search view's suggestions. */
public class SearchTest extends AppTestCase {

	/**
	 * The provider's suggest-query path; the typed text is appended as the last segment.
	 */
	private static final String SUGGEST = "content://com.eldero.wat.VideosProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/";

	@Test
	public void searchShowsRelevanceResultsPageByPage() throws Exception {
		// Two results per page, so a third result is proof that page 2 was loaded after scrolling.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("nbItemsPerPage", "2").commit();
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "piano");
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		waitForVideos(activity, 2);
		scrollToEnd(listOf(activity));
		VideosAdapter results = waitForVideos(activity, 3);

		assertEquals("piano", activity.getTitle().toString());
		assertEquals("Le chat qui joue du piano", video(results, 0).getTitle());
		assertEquals("Critique : Le piano rouge", video(results, 1).getTitle());
		assertEquals("Reprise au piano : Soleil d'hiver", video(results, 2).getTitle());

		results.getView(0, null, listOf(activity)).performClick();
		// A tap on a result row opens the video screen.
		assertEquals(DisplayVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		results.getView(0, null, listOf(activity)).performLongClick();
		// A long press opens a dialog offering four actions on the video.
		assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
	}

	@Test
	public void queryIsSearchedAsTypedWithItsSlashAndQuestionMark() throws Exception {
		// The slash and question mark must reach the site encoded as part of the query, not be
		// read as path or query separators.
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "1/2 finale ?");
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		VideosAdapter results = waitForVideos(activity, 1);
		assertEquals("Tournoi en ligne : la finale", video(results, 0).getTitle());
	}

	@Test
	public void pickedSuggestionSearchesItsText() throws Exception {
		// A picked suggestion arrives as ACTION_VIEW with the suggestion text as its data, which
		// the activity searches and uses as its title.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("chatons"));
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, view).setup().get();
		VideosAdapter results = waitForVideos(activity, 1);
		assertEquals("chatons", activity.getTitle().toString());
		assertEquals("Les chatons découvrent la neige", video(results, 0).getTitle());
	}

	@Test
	public void searchActivityIsSearchableThroughTheSuggestionProvider() throws Exception {
		ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, SearchActivity.class), PackageManager.GET_META_DATA);
		XmlResourceParser searchable = context.getResources().getXml(info.metaData.getInt("android.app.searchable"));
		// Two advances move the parser onto the searchable element so its attributes can be read.
		searchable.next();
		searchable.next();
		String ns = "http://schemas.android.com/apk/res/android";
		assertEquals("com.eldero.wat.VideosProvider", searchable.getAttributeValue(ns, "searchSuggestAuthority"));
		// The suggestions send ACTION_VIEW, which is the form handled by
		// pickedSuggestionSearchesItsText.
		assertEquals(Intent.ACTION_VIEW, searchable.getAttributeValue(ns, "searchSuggestIntentAction"));
	}

	private Cursor suggest(String pText) {
		return context.getContentResolver().query(Uri.parse(SUGGEST + pText), null, null, null, null);
	}

	private SQLiteDatabase clearedDatabase() {
		SQLiteDatabase db = DataBaseHelper.getHelper(context).getWritableDatabase();
		// Both tables are emptied so each test starts with no cached suggestions and no fetch
		// history.
		db.delete("Suggestions", null, null);
		db.delete("SuggestionsHistory", null, null);
		return db;
	}

	@Test
	public void threeLettersFetchTheSiteSuggestionsIntoTheCache() {
		clearedDatabase();
		// The upper-case text still gets the lower-case site suggestion, and it is stored in the
		// cache.
		Cursor cursor = suggest("PIA");

		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("piano", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		// The intent data is the suggestion's own text, which becomes the ACTION_VIEW data when it
		// is picked.
		assertEquals("piano", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
		assertEquals(1, cursor.getInt(cursor.getColumnIndex("_id")));
		cursor.close();
	}

	private static String firstText(Cursor pCursor) {
		try {
			pCursor.moveToFirst();
			// Column 1 holds the suggestion text.
			return pCursor.getString(1);
		} finally {
			pCursor.close();
		}
	}

	@Test
	public void suggestionRulesLengthCacheAndOneDayHistory() {
		SQLiteDatabase db = clearedDatabase();
		// A two-letter text gets no cursor at all.
		assertNull(suggest("pi"));
		// Four letters with an empty cache give null as well, so only a three-letter text makes
		// the provider ask the site.
		assertNull(suggest("pian"));

		assertEquals("piano", firstText(suggest("pia")));
		// After "pia" has filled the cache, "pian" is answered from it by prefix match.
		assertEquals("piano", firstText(suggest("pian")));
		db.delete("Suggestions", null, null);
		// The history still shows a fetch within the past day, so the emptied cache is not
		// refilled and nothing is returned.
		assertNull(suggest("pia"));

		// Moving every history row two days back takes the fetch out of the one-day window that
		// Suggestion.haveRecentSuggestionsForValue checks, so the site is asked again.
		db.execSQL("UPDATE SuggestionsHistory SET CreationDate = ?", new Object[] {System.currentTimeMillis() - 2 * 24 * 3600 * 1000L});
		assertEquals("piano", firstText(suggest("pia")));
	}

	@Test
	public void suggestionCacheMatchesByPrefixAndReplacesValues() {
		clearedDatabase();
		SuggestionDbAdapter cache = SuggestionDbAdapter.getOpenInstance(context);
		// The return value is the number of values written; writing "chat" again still counts 1,
		// since it replaces the existing row rather than adding a second, and null counts 0.
		assertEquals(3, cache.bulkReplace(new String[] {"Piano", "pianiste", "chat"}));
		assertEquals(1, cache.bulkReplace(new String[] {"chat"}));
		assertEquals(0, cache.bulkReplace(null));

		// Prefix matching ignores case: "pia" finds both "Piano" and "pianiste".
		assertEquals(2, cache.getSuggestionsByValue("pia").length);
		assertEquals(1, cache.getSuggestionsByValue("cha").length);
		// No match gives null rather than an empty array.
		assertNull(cache.getSuggestionsByValue("zzz"));
	}
}
