/*
 * Defines the appawb table as an fts4 full-text virtual table with four columns, and the create,
 * upgrade and reset steps the helper calls. onUpgrade, run on both upgrade and downgrade, logs a
 * warning, drops the table and recreates it empty.
 */
package de.welbevo.logistiqo.databasetables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

// Real structure of table appawb
public class AwbTable {

	public static final String TABLE_NAME = "appawb";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NUMBER = "number";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_JSON = "json";

	// Database creation SQL statement (Full Text Search 4)
	private static final String DATABASE_CREATE = "CREATE VIRTUAL TABLE " + TABLE_NAME 
			+ " USING  fts4 ("+ COLUMN_ID + " integer , " 
			+ COLUMN_NUMBER  + ", "
			+ COLUMN_CLIENT + ", " 
			+ COLUMN_JSON
			+ " );";

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AwbTable.class.getName(), "Upgrading database from version " 
				+ oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// IF EXISTS lets this run even when the table is missing, so the recreate that follows
		// still happens.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL(DATABASE_CREATE);
	}
}
