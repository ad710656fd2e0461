/*
 * Defines the appmessage table: its name, column names for queries, and the SQL that creates it.
 * The helper runs onCreate for a new file and runs onUpgrade on both upgrade and downgrade, which
 * drops the table and rebuilds it empty.
 */
package de.welbevo.logistiqo.databasetables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

// Real structure of table appmessage
public class AppMessageTable {

	public static final String TABLE_NAME = "appmessage";

	/**
	 * Declared integer primary key autoincrement, so SQLite assigns the id when an insert leaves
	 * it out.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_BODY = "body";
	public static final String COLUMN_CREATEDBY = "createdBy";
	public static final String COLUMN_CREATEDON = "createdOn";
	public static final String COLUMN_SORT = "sort";

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "CREATE  TABLE " + TABLE_NAME 
			+ " ("+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_TITLE  + ", " 
			+ COLUMN_BODY + ", " 
			+ COLUMN_CREATEDBY + ", " 
			+ COLUMN_CREATEDON + ", " 
			+ COLUMN_SORT
			+ " );";

	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(AppMessageTable.class.getName(), "Upgrading database from version " 
				+ oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		// Recreating right after the drop leaves callers an empty table rather than no table.
		db.execSQL(DATABASE_CREATE);
	}
}
