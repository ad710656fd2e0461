/*
 * Defines the manifest table as an fts4 full-text virtual table: the column names used to build
 * queries and the create SQL. The helper calls onCreate for a new file and onUpgrade on both
 * upgrade and downgrade; that path and dropTable both drop and recreate, so stored rows are lost.
 */
package de.welbevo.logistiqo.databasetables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

// Real structure of table manifest
public class ManifestTable {

	public static final String TABLE_NAME = "manifest";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NUMBER = "number";
	public static final String COLUMN_CLIENT = "client";
	/**
	 * The create SQL puts this column after json, so the table's column order differs from the
	 * order of these constants; code that reads columns by index must follow the create SQL order.
	 */
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_JSON = "json";
	public static final String COLUMN_IS_DRIVER = "isdriver";
	public static final String COLUMN_IS_SCANIN = "isscanin";
	public static final String COLUMN_IS_SCANOUT = "isscanout";
	

	// Database creation SQL statement (Full Text Search 4)
	private static final String DATABASE_CREATE = "CREATE VIRTUAL TABLE " + TABLE_NAME 
			+ " USING  fts4 ("+ COLUMN_ID + " integer , " 
			+ COLUMN_NUMBER  + ", "
			+ COLUMN_CLIENT + ", " 
			+ COLUMN_JSON + ", "
			+ COLUMN_TYPE + ", "
			+ COLUMN_IS_DRIVER + ", "
			+ COLUMN_IS_SCANIN + ", "
			+ COLUMN_IS_SCANOUT
			+ " );";
	
	public static void onCreate(SQLiteDatabase db) {
		// Create table (or virtual table)
		db.execSQL(DATABASE_CREATE);		
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(ManifestTable.class.getName(), "Upgrading database from version " 
				+ oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL(DATABASE_CREATE);
	}
}
