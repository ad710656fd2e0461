/*
 * Defines the apporder table as an fts4 full-text virtual table, with its name, column names for
 * queries, and its create SQL. The helper runs onCreate on a new file and runs onUpgrade on both
 * upgrade and downgrade; each drop-and-create path leaves an empty table.
 */
package de.welbevo.logistiqo.databasetables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

// Real structure of table apporder
public class AppOrderTable {

	public static final String TABLE_NAME = "apporder";

	/**
	 * In fts4 the integer after this name is not a key or an enforced type, so the value is not
	 * filled in automatically and is kept apart from the table's own rowid.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NUMBER = "number";
	public static final String COLUMN_IDS = "shipmentids";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_JSON = "json";
	public static final String COLUMN_PICKLIST = "picklist";
	public static final String COLUMN_PALLETIZE = "palletize";
	public static final String COLUMN_SORT = "sort";

	// Database creation SQL statement (Full Text Search 4)
	private static final String DATABASE_CREATE = "CREATE VIRTUAL TABLE " + TABLE_NAME 
			+ " USING  fts4 ("+ COLUMN_ID + " integer, " 
			+ COLUMN_NUMBER  + ", "
			+ COLUMN_IDS + ", " 
			+ COLUMN_CLIENT + ", " 
			+ COLUMN_JSON + ", " 
			+ COLUMN_PICKLIST + ", " 
			+ COLUMN_PALLETIZE + ", " 
			+ COLUMN_SORT
			+ " );";

	// Old create script
	private static final String DATABASE_CREATE_old = "CREATE  TABLE " + TABLE_NAME 
			+ " ("+ COLUMN_ID + " integer primary key, " 
			+ COLUMN_NUMBER  + ", "
			+ COLUMN_CLIENT + ", " 
			+ COLUMN_JSON + ", " 
			+ COLUMN_PICKLIST + ", " 
			+ COLUMN_PALLETIZE + ", " 
			+ COLUMN_SORT
			+ " );";


	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AppOrderTable.class.getName(), "Upgrading database from version " 
				+ oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// IF EXISTS keeps this from failing when the table was never built, so the recreate still
		// runs.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL(DATABASE_CREATE);
	}
}
