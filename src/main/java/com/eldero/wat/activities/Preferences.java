/*
 * Preference screen for the startup category, startup sort and videos per page, loaded from
 * R.xml.preferences, that shows each list's current value as its summary. onResume fills all three
 * summaries and registers this activity as a change listener. onSharedPreferenceChanged refreshes
 * only the changed summary, and onPause unregisters the listener, so updates arrive only while the
 * screen is visible. Analytics and Flurry sessions run only when Defines.DEBUG is false.
 */
package com.eldero.wat.activities;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.eldero.wat.R;
import com.eldero.wat.utils.Defines;

public class Preferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/** Preference key to get the default category */
	public static final String KEY_LIST_STARTUP_CAT = "startCat";
	/** Preference key to get the default sorting */
	public static final String KEY_LIST_STARTUP_SORT = "startSort";
	/** Preference key to get the format */
	public static final String KEY_LIST_FORMAT = "listFormat";
	/** Preference key to get the number of videos per page */
	public static final String KEY_LIST_NB_VIDEOS = "nbItemsPerPage";

	/** ActionBar of the Activity */
	protected ActionBar mActionBar;

	/**
	 * Looked up once in onCreate and reused by every summary update.
	 */
	private ListPreference mStartupCat, mStartupSort, mListNbVideos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tracker gets this activity as context before onStart starts tracking.
		EasyTracker.getInstance().setContext(this);
		addPreferencesFromResource(R.xml.preferences);

		mActionBar = getSupportActionBar();
		// Enables the up button, which onOptionsItemSelected handles.
		mActionBar.setDisplayHomeAsUpEnabled(true);

		PreferenceScreen prefsScreen = getPreferenceScreen();
		mStartupCat = (ListPreference) prefsScreen.findPreference(KEY_LIST_STARTUP_CAT);
		mStartupSort = (ListPreference) prefsScreen.findPreference(KEY_LIST_STARTUP_SORT);
		mListNbVideos = (ListPreference) prefsScreen.findPreference(KEY_LIST_NB_VIDEOS);

	}

	@Override
	protected void onStart() {
		super.onStart();

		/*** Google Analytics **/
		if (!Defines.DEBUG) {
			EasyTracker.getInstance().activityStart(this);
			EasyTracker.getTracker().sendView(Defines.GA_PREFERENCES);
			/*** Flurry **/
			FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
			FlurryAgent.onPageView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		SharedPreferences sharePrefs = getPreferenceScreen().getSharedPreferences();
		Resources res = getResources();

		// Each default is the first entry of a names array; the category default goes through
		// getCatNameByCatValue, which returns it unchanged if it is not among the values.
		mStartupCat.setSummary(getCatNameByCatValue(sharePrefs.getString(KEY_LIST_STARTUP_CAT, res.getStringArray(R.array.list_cats_names)[0])));
		mStartupSort.setSummary(sharePrefs.getString(KEY_LIST_STARTUP_SORT, res.getStringArray(R.array.sort_names)[0]));
		mListNbVideos.setSummary(sharePrefs.getString(KEY_LIST_NB_VIDEOS, res.getStringArray(R.array.nb_list_items)[0]));

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so no change callbacks reach a paused screen.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!Defines.DEBUG) {
			EasyTracker.getInstance().activityStop(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!Defines.DEBUG) {
			/** Flurry ***/
			FlurryAgent.onEndSession(this);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem pItem) {
		boolean result = false;
		switch (pItem.getItemId()) {
			case android.R.id.home :
				// The action bar's up button acts like the back key and returns to the previous
				// screen.
				onBackPressed();
				result = true;
				break;
			default :
				result = super.onOptionsItemSelected(pItem);
				break;
		}
		return result;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences pSharedPrefs, String pPrefKey) {
		Resources res = getResources();
		// Any other key leaves every summary unchanged.
		if (pPrefKey.equals(KEY_LIST_STARTUP_CAT)) {
			mStartupCat.setSummary(getCatNameByCatValue(pSharedPrefs.getString(KEY_LIST_STARTUP_CAT, res.getStringArray(R.array.list_cats_names)[0])));
		} else if (pPrefKey.equals(KEY_LIST_STARTUP_SORT)) {
			mStartupSort.setSummary(pSharedPrefs.getString(KEY_LIST_STARTUP_SORT, res.getStringArray(R.array.sort_names)[0]));
		} else if (pPrefKey.equals(KEY_LIST_NB_VIDEOS)) {
			mListNbVideos.setSummary(pSharedPrefs.getString(KEY_LIST_NB_VIDEOS, res.getStringArray(R.array.nb_list_items)[0]));
		}
	}

	/**
	 * Get the category name with the given value (save in preferences)
	 * 
	 * @param pCatValue
	 *            A category value
	 * @return The category name or the same value if the name isn't find
	 */
	private String getCatNameByCatValue(String pCatValue) {
		// Values and names are parallel arrays: if the value matches list_cats_values[2],
		// list_cats_names[2] is returned. The first match ends the search, and no match returns
		// the input.
		String[] catValues = getResources().getStringArray(R.array.list_cats_values);
		String[] catNames = getResources().getStringArray(R.array.list_cats_names);

		String res = pCatValue;

		for (int i = 0; i < catValues.length; i++) {
			if (catValues[i].equals(pCatValue)) {
				if (catNames[i] != null) {
					res = catNames[i];
				}
				break;
			}
		}

		return res;
	}
}
