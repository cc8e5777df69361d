/*
 * Reads list preferences that are stored as strings in the default SharedPreferences.
 */
package com.eldero.wat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.eldero.wat.activities.Preferences;

public class PreferencesHelper {

	public static Integer getNbVideosPerPage(Context pContext) {
		Integer nbVideos;

		try {
			 nbVideos = Integer.parseInt(getStringPrefs(pContext, Preferences.KEY_LIST_NB_VIDEOS));
		} catch(Exception e) {
			// A missing value arrives as null, and parseInt throws on it just as it does on
			// non-numeric text, so both cases fall back to 10 videos.
			nbVideos = 10;
		}

		return nbVideos;
	}

	public static String getDefaultCategorie(Context pContext) {
        return getStringPrefs(pContext, Preferences.KEY_LIST_STARTUP_CAT);
	}

	public static String getDefaultSort(Context pContext) {
        return getStringPrefs(pContext, Preferences.KEY_LIST_STARTUP_SORT);
	}
	
	private static String getStringPrefs(Context pContext, String pKey) {

		// Stays null when there is no context or no stored value for the key.
		String s = null;
		
		if (pContext != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pContext);
			
			if (prefs != null) {
				s = prefs.getString(pKey,null);
			}
		}

		return s;
	}
}
