package com.eldero.wat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.eldero.wat.bo.Suggestion;
import com.eldero.wat.utils.Funcs;

/**
 * Adapter to handle the suggestions table
 *
 */
public class SuggestionDbAdapter {
	public static final String 	TABLE 		= "Suggestions";
	public static final String 	KEY_ID 		= "_id";
	public static final String 	KEY_VALUE 	= "Value";
	
	private static final String[] ALL_FIELDS = { KEY_ID, KEY_VALUE }; 
	
	private final DataBaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	
	
	public SuggestionDbAdapter(Context pContext){
		mDbHelper = DataBaseHelper.getHelper(pContext);
	}
	
	public static SuggestionDbAdapter getOpenInstance(Context pContext){
		SuggestionDbAdapter dbAdapter = new SuggestionDbAdapter(pContext);
		dbAdapter.open();
		return dbAdapter;
	}
	
	
	public void open() throws SQLiteException{
		try{
			mDb = mDbHelper.getWritableDatabase();
		}catch(Exception e){
			// Falls back to read-only, so later writes may fail.
			mDb = mDbHelper.getReadableDatabase();
		}
	}
	
	private ContentValues buildContentValues(String pValue){
		ContentValues cv = new ContentValues();
		cv.put(KEY_VALUE, pValue);
		return cv;
	}
	
	/**
	 * replace a suggestion
	 * @param pValue
	 * @return the row id, or -1 on error
	 */
	public Long replace(String pValue){
		ContentValues cv = buildContentValues(pValue);
		// Value is UNIQUE, so replacing an existing value deletes its row and inserts a new one
		// with a new _id.
		return mDb.replace(TABLE, null, cv);
	}
	
	/**
	 * Insert an array of data
	 * @param pSuggestions
	 * @return the number of rows written
	 */
	public int bulkReplace(String[] pSuggestions){
		int count = 0;
		// Null or empty input opens no transaction and returns 0.
		if (pSuggestions!=null && pSuggestions.length>0){
			mDb.beginTransaction();
			for (String sugg : pSuggestions){
				
				if (replace(sugg)!=-1){
					count++;
				}
			}
			// Marked successful even when some rows returned -1. Written rows are committed and
			// count covers only those.
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		}
		return count;
	}
	
	
	private static Suggestion buildSuggestionFromCursor(Cursor pCursor){
		Suggestion sugg = null;
		// The cursor must already be on a row.
		if (pCursor!=null){
			sugg = new Suggestion(pCursor.getString(pCursor.getColumnIndex(KEY_VALUE)));
			sugg.setId(pCursor.getInt(pCursor.getColumnIndex(KEY_ID)));
		}
		return sugg;
	}
	/**
	 * Retrieve the suggestions whose value starts with the given one
	 * @param pValue
	 * @return the matching suggestions, or null if none
	 */
	public Suggestion[] getSuggestionsByValue(String pValue){
		Funcs.d("Query suggestions by value : "+pValue);
		Suggestion[] results = null;
		Cursor c = null;
		try{
			c = getCursorByValue(pValue);
			// No match gives null, not an empty array.
			if (c!=null && c.getCount()>0){
				results = new Suggestion[c.getCount()];
				int idx = 0;
				while (c.moveToNext()){
					
					results[idx++] = buildSuggestionFromCursor(c);
				}
				
			}
			return results;
		}finally{
			if (c!=null){
				c.close();
			}
		}
	}
	
	/**
	 * Get the cursor associated to a Suggestion query 
	 * @param pValue
	 * @return
	 */
	public Cursor getCursorByValue(String pValue){
		// Prefix match: SQLite LIKE ignores ASCII case, and % or _ inside pValue act as wildcards.
		return mDb.query(TABLE, ALL_FIELDS, KEY_VALUE+" LIKE ?", new String[]{pValue+"%"},
				null, null, null);
	}
	
	

	
	
	
}
