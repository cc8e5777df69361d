/*
 * Wraps one suggestion text and answers two questions against the local database: whether the site
 * was asked for this text during the past day, and which cached suggestions match it. The first
 * reads the history adapter, the second the suggestions adapter; both go through each adapter's
 * shared open instance, so callers do no opening or closing of the database themselves.
 */
package com.eldero.wat.bo;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;

import com.eldero.wat.db.SuggestionDbAdapter;
import com.eldero.wat.db.SuggestionHistoryDbAdapter;

import java.util.Date;

/**
 * A search suggestion cached in the Suggestions table.
 */
public class Suggestion {
	/**
	 * Row id, set only through setId; nothing here reads it back.
	 */
	private int mId;
	private final String mValue;

	public Suggestion(String pValue) {
		mValue = pValue;
	}

	public void setId(int pId) {
		mId = pId;
	}

	public String getValue() {
		return mValue;
	}

	/**
	 * True when suggestions were fetched for this value during the last day.
	 */
	public static boolean haveRecentSuggestionsForValue(Context pContext, String pValue) {
		// The window is a fixed 86,400,000 ms back from now, not the start of the calendar day.
		Date yesterday = new Date(new Date().getTime() - DateUtils.DAY_IN_MILLIS);
		Cursor c = SuggestionHistoryDbAdapter.getOpenInstance(pContext).getCursorByValueAfterDate(pValue, yesterday);
		try {
			// Any history row after that instant counts, so one match is enough to report true.
			return c.getCount() > 0;
		} finally {
			// Closed in finally so the cursor is released even when getCount throws.
			c.close();
		}
	}

	/**
	 * The cached suggestions starting with the value, or null if none.
	 */
	public static Suggestion[] fetchByValue(Context pContext, String pValue) {
		return SuggestionDbAdapter.getOpenInstance(pContext).getSuggestionsByValue(pValue);
	}
}
