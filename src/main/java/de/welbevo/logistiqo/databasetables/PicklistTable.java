/*
 * Defines the picklisttbl table as an fts4 full-text virtual table with the same six columns as
 * the palletize table. The helper uses onCreate for a new file and sends upgrade and downgrade
 * through onUpgrade, which logs, drops and recreates; dropTable does the same without logging.
 */
package de.welbevo.logistiqo.databasetables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

// Real structure of table picklisttbl
public class PicklistTable {

	public static final String TABLE_NAME = "picklisttbl";

	/**
	 * Not a key in fts4: values are not assigned on insert and stay separate from the table's own
	 * rowid.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NUMBER = "number";
	public static final String COLUMN_CLIENT = "client";
	public static final String COLUMN_JSON = "json";
	public static final String COLUMN_PICKLIST = "picklist";
	public static final String COLUMN_PALLETIZE = "palletize";

	// Database creation SQL statement (Full Text Search 4)
	private static final String DATABASE_CREATE = "CREATE VIRTUAL TABLE " + TABLE_NAME 
			+ " USING  fts4 ("+ COLUMN_ID + " integer , " 
			+ COLUMN_NUMBER  + ", "
			+ COLUMN_CLIENT + ", " 
			+ COLUMN_JSON + ", " 
			+ COLUMN_PICKLIST + ", " 
			+ COLUMN_PALLETIZE
			+ " );";
	
	// Old create script
	private static final String DATABASE_CREATE_old = "CREATE  TABLE " + TABLE_NAME 
			+ " ("+ COLUMN_ID + " integer primary key, " 
			+ COLUMN_NUMBER  + ", "
			+ COLUMN_CLIENT + ", " 
			+ COLUMN_JSON + ", " 
			+ COLUMN_PICKLIST + ", " 
			+ COLUMN_PALLETIZE
			+ " );";

	
	/**
	 * Fails if the table already exists, since the create SQL has no IF NOT EXISTS; onUpgrade
	 * drops first, and the helper calls this only for a new file.
	 */
	public static void onCreate(SQLiteDatabase db) {
		// Create FTS4 table
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(PicklistTable.class.getName(), "Upgrading database from version " 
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
