/*
 * Reads and writes the SuggestionsHistory table, where each value appears once with the time it
 * was last recorded. Callers get an adapter from getOpenInstance, or call open, before any query.
 * They then record values with replace and test them with the two cursor queries.
 */
package com.eldero.wat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Date;

/**
 * Adapter to handle the suggestions history table
 *
 */
public class SuggestionHistoryDbAdapter {
	public static final String 	TABLE 		= "SuggestionsHistory";
	public static final String 	KEY_VALUE 	= "Value";
	public static final String  KEY_CREATION_DATE = "CreationDate";
	
	private static final String[] ALL_FIELDS = { KEY_VALUE, KEY_CREATION_DATE }; 
	
	private final DataBaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	
	
	public SuggestionHistoryDbAdapter(Context pContext){
		mDbHelper = DataBaseHelper.getHelper(pContext);
	}
	
	public static SuggestionHistoryDbAdapter getOpenInstance(Context pContext){
		SuggestionHistoryDbAdapter dbAdapter = new SuggestionHistoryDbAdapter(pContext);
		dbAdapter.open();
		return dbAdapter;
	}
	
	
	public void open() throws SQLiteException{
		try{
			mDb = mDbHelper.getWritableDatabase();
		}catch(Exception e){
			mDb = mDbHelper.getReadableDatabase();
		}
	}
	
	private ContentValues buildContentValues(String pValue){
		ContentValues cv = new ContentValues();
		cv.put(KEY_VALUE, pValue);
		cv.put(KEY_CREATION_DATE, new Date().getTime());
		return cv;
	}
	
	/**
	 * replace a suggestion
	 * @param pValue
	 * @return the row id, or -1 on error
	 */
	public Long replace(String pValue){
		ContentValues cv = buildContentValues(pValue);
		// Value is the primary key, so replacing an existing value overwrites its row and
		// refreshes CreationDate to the current time.
		return mDb.replace(TABLE, null, cv);
	}
	
	
	
	
	
	
	
	public Cursor getCursorByValue(String pValue){
		return mDb.query(TABLE, ALL_FIELDS, KEY_VALUE+"=?", new String[]{pValue}, null, null, null);
	}
	
	public Cursor getCursorByValueAfterDate(String pValue, Date pDate){
		// Matches only rows strictly later than pDate, compared in milliseconds; SQLite's affinity
		// rules convert the bound text to a number for comparison with the INTEGER column. The
		// caller must close the returned cursor.
		return mDb.query(TABLE, ALL_FIELDS, KEY_VALUE+"=? AND "+KEY_CREATION_DATE+">?", new String[]{pValue,pDate.getTime()+""}, null, null, null);
	}
	
	

}
