/*
 * Creates and versions the app's SQLite database, which holds the Suggestions and
 * SuggestionsHistory tables, and hands out one shared helper to the adapter classes through
 * getHelper.
 */
package com.eldero.wat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eldero.wat.utils.Defines;

/**
 * Helper to handle tables of the database.
 *
 */
public class DataBaseHelper extends SQLiteOpenHelper{

	private static final String SUGGESTS_TABLE_CREATE	= 
		"CREATE TABLE Suggestions (_id INTEGER PRIMARY KEY, Value TEXT UNIQUE);";
	private static final String SUGGESTS_HISTORY_TABLE_CREATE	=
		"CREATE TABLE SuggestionsHistory (Value TEXT PRIMARY KEY, CreationDate INTEGER);";
	
	
	private static DataBaseHelper INSTANCE;
	
	
	
	/**
	 * Synchronized so that concurrent first calls create a single instance; later calls ignore
	 * their context and reuse the first one.
	 */
	public synchronized static DataBaseHelper getHelper(Context pContext){
		if (INSTANCE==null){
			INSTANCE = new DataBaseHelper(pContext, Defines.DATABASE_NAME, null, Defines.DATABASE_VERSION);
		}
		return INSTANCE;
	}
	
	private DataBaseHelper(Context pContext, String pName, SQLiteDatabase.CursorFactory pFactory, int pVersion) {
		super(pContext, pName, pFactory, pVersion);
	}

	

	@Override
	public void onCreate(SQLiteDatabase pDb) {
		pDb.execSQL(SUGGESTS_TABLE_CREATE);
		pDb.execSQL(SUGGESTS_HISTORY_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase pDb, int pOldVersion, int pNewVersion) {
		// Any version change drops both tables and recreates them empty, so stored suggestions and
		// history are lost.
		pDb.execSQL("DROP TABLE IF EXISTS Suggestions");
		pDb.execSQL("DROP TABLE IF EXISTS SuggestionsHistory");
		onCreate(pDb);
	}


}
