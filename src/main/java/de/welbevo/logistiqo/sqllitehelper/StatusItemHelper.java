/*
 * Stores status records in their own SQLite file, in one table whose rows hold a type, a
 * reference, a database name, a JSON payload, a processed flag and a creation timestamp. Writes go
 * through fillValues, which turns a StatusItem into column values. Every read maps cursor rows
 * back through fillStatusItem by column position, so the order in STATUS_COLUMNS and in the CREATE
 * statement must stay the same. Each public method opens the database, does its work and closes it
 * again before returning, so no connection is held between calls. A version change in either
 * direction drops the table and recreates it empty.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.StatusItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class StatusItemHelper extends android.database.sqlite.SQLiteOpenHelper {
	
	static final String TAG = "StatusItemHelper";

	// Database Version
	private static final int DATABASE_VERSION = 1;
	// Database Name
	private static final String DATABASE_NAME = "logistiqoStatus.sqlite";
	// status table name
	private static final String TABLE_STATUS = "statusitemtable";

	// StatusItem Table Columns names
	private static final String KEY_ID = "id";
	/**
	 * Renaming or adding a column only reaches existing installs when DATABASE_VERSION is raised,
	 * because onCreate runs only for a new file and onUpgrade or onDowngrade rebuilds the table.
	 */
	private static final String COL_STATUS_TYPE = "type";
	private static final String COL_STATUS_REFERENCE = "ref";
	private static final String COL_STATUS_DB = "db";
	private static final String COL_STATUS_JSON = "json";
	private static final String COL_STATUS_PROCESSED = "proc";
	private static final String COL_STATUS_CREATEDON = "created";
	
	 /**
	  * This order matches the CREATE statement and the SELECT * queries below, and fillStatusItem
	  * reads indexes 0 to 6 against it, so reordering here misaligns every read.
	  */
	 public static final String[] STATUS_COLUMNS = {
		 KEY_ID,
		 COL_STATUS_TYPE,
		 COL_STATUS_REFERENCE,
		 COL_STATUS_DB,
		 COL_STATUS_JSON,
		 COL_STATUS_PROCESSED,
	     COL_STATUS_CREATEDON,
	    	};
	
	/**
	 * Formats the created column as 14 digits: four for the year, then two each for month, day,
	 * 24-hour hour, minute and second. Because the width is fixed, the stored text sorts in time
	 * order. One instance per helper serves both writing and parsing.
	 */
	SimpleDateFormat sdf;

	public StatusItemHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is AUTOINCREMENT, so SQLite assigns ids that are not reused after deletes. Every
		// other column is TEXT, so the 1 or 0 that fillValues writes for processed is stored as
		// the text "1" or "0".
		String CREATE_CODE_TABLE = "CREATE TABLE " + TABLE_STATUS + " ( "
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_STATUS_TYPE + " TEXT, " 
				+ COL_STATUS_REFERENCE + " TEXT, "
				+ COL_STATUS_DB + " TEXT, " 
				+ COL_STATUS_JSON	+ " TEXT, " 
				+ COL_STATUS_PROCESSED + " TEXT, " 
				+ COL_STATUS_CREATEDON + " TEXT )";

		db.execSQL(CREATE_CODE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATUS);
		// Recreating after the drop starts from an empty table; no rows are carried over.
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// just drop all tables and create the database from scratch
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATUS);
		onCreate(db);
	}
	
	public StatusItem getStatusItem(int id) {
		
		SQLiteDatabase db = this.getReadableDatabase();
		// The id is passed as a bound text argument and compared with the integer column; an id
		// with no row gives an empty cursor, and the method returns null.
		Cursor cursor = db.query(
				TABLE_STATUS,
				STATUS_COLUMNS,
				" id = ?",
				new String[] { String.valueOf(id) }, 
				null, 
				null, 
				null, 
				null);

		if (cursor != null && !cursor.moveToFirst()) {
			cursor.close();
			db.close();
			return null;
		}

		StatusItem item = fillStatusItem(cursor);
		
		cursor.close();
		db.close();
		
		return item;
	}
	
	public ArrayList<StatusItem> getAllStatusItemsNonProcessed() {
		ArrayList<StatusItem> StatusItems = new ArrayList<StatusItem>();

		// Matches rows whose proc text is exactly '0'. fillValues only ever writes 0 or 1 there,
		// so this returns items with isProcessed false; rows with a NULL proc are not included.
		String selectQuery = "SELECT  * FROM " + TABLE_STATUS + " WHERE "
				+ COL_STATUS_PROCESSED + " ='0'";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				
				StatusItems.add(fillStatusItem(cursor));
				
			} while (cursor.moveToNext());
		}

		// close cursor and database
		cursor.close();
		db.close();

		return StatusItems;
	}

	// Adding new StatusItem
	public void addStatusItem(StatusItem StatusItem) {
		// The item's own id is not written, so SQLite assigns a new one. The row id that insert
		// returns is discarded, so the passed item keeps its old id.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = fillValues(StatusItem);

		// insert row
		db.insert(TABLE_STATUS, // table
				null, // nullColumnHack
				values); // key/value -> keys = column names/ values = column
							// values
		db.close(); // Closing database connection
	}

	// Getting single StatusItem
	public StatusItem findStatusItem(int id) {
		// Performs the same lookup as getStatusItem, but reads a row only when the cursor is
		// non-null and positioned, and closes the cursor only if one was returned.
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(
				TABLE_STATUS,
				STATUS_COLUMNS,
				" id = ?",
				new String[] { String.valueOf(id) }, 
				null, 
				null, 
				null, 
				null);

		if (cursor != null && cursor.moveToFirst()) {

			StatusItem item = fillStatusItem(cursor);
			
			cursor.close();
			db.close();
			
			return item;
		}
		if (cursor != null)
			cursor.close();
		db.close();
		return null;
	}

	// Getting StatusItems by reference
	public ArrayList<StatusItem>  getStatusItemsByReference(String reference) {
		ArrayList<StatusItem> StatusItems = new ArrayList<StatusItem>();
		
		String selectQuery = "SELECT  * FROM " + TABLE_STATUS + " WHERE "
				+ COL_STATUS_REFERENCE + "=?";

		SQLiteDatabase db = this.getWritableDatabase();
		// String.valueOf on a null reference yields the text "null", so a null argument matches
		// rows whose ref holds that text, not rows where ref is SQL NULL.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(reference) });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				StatusItems.add(fillStatusItem(cursor));
				
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return StatusItems;
	}
	
	// Getting StatusItems by reference and database
	public ArrayList<StatusItem>  getStatusItemsByReference(String reference, String database) {
		ArrayList<StatusItem> StatusItems = new ArrayList<StatusItem>();
		
		// A row is returned only when both ref and db equal the given values.
		String selectQuery = "SELECT  * FROM " + TABLE_STATUS + " WHERE "
				+ COL_STATUS_REFERENCE + "=? AND " + COL_STATUS_DB + "=?";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(reference), String.valueOf(database) });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				StatusItems.add(fillStatusItem(cursor));
				
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		db.close();
		
		return StatusItems;
	}
	
	// Getting All StatusItems
	public ArrayList<StatusItem> getAllStatusItems() {
		ArrayList<StatusItem> StatusItems = new ArrayList<StatusItem>();

		String selectQuery = "SELECT  * FROM " + TABLE_STATUS;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				
				StatusItems.add(fillStatusItem(cursor));
				
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return StatusItems;
	}

	// Updating single StatusItem
	public int updateStatusItem(StatusItem StatusItem) {
		SQLiteDatabase db = this.getWritableDatabase();

		// fillValues leaves out id, so the id only selects the row. The result is the number of
		// rows changed, which is 0 when no row has that id.
		ContentValues values = fillValues(StatusItem);

		// updating row
		int i = db.update(TABLE_STATUS, 
				values, 
				KEY_ID + " = ?",
				new String[] { String.valueOf(StatusItem.getId()) });

		db.close();

		return i;

	}

	// Deleting single StatusItem
	public void deleteStatusItem(StatusItem StatusItem) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Deleting an id that has no row is not an error; nothing is removed.
		db.delete(TABLE_STATUS, 
				KEY_ID + " = ?",
				new String[] { String.valueOf(StatusItem.getId()) });
		db.close();

		Log.d("deleteStatusItem", StatusItem.toString());

	}

	// Deleting All StatusItem
	public void deleteAllStatusItem() {

		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause removes every row. The AUTOINCREMENT counter is kept, so new ids
		// continue past the old highest one.
		db.delete(TABLE_STATUS, null, null);
		db.close();

	}

	/**
	 * Maps the cursor's current row by position, so the cursor must already be on a row whose
	 * columns follow the STATUS_COLUMNS order.
	 */
	private StatusItem fillStatusItem(Cursor cursor) {
	
		StatusItem StatusItem = new StatusItem();
		
		StatusItem.setId(cursor.getInt(0));
		StatusItem.setType(cursor.getString(1));
		StatusItem.setReference(cursor.getString(2));
		StatusItem.setDatabase(cursor.getString(3));
		StatusItem.setJson(cursor.getString(4));
		// Only the text "1" counts as processed. This relies on proc being non-NULL, which holds
		// for rows written through fillValues.
		StatusItem.setProcessed(cursor.getString(5).equals("1"));
		
		try {

			// A missing or malformed timestamp is caught and ignored, which leaves createdOn as
			// the new StatusItem had it.
			StatusItem.setCreatedOn(sdf.parse(cursor.getString(6)));
		} catch (Exception e) {
		}
		
		return StatusItem;
	}

	private ContentValues fillValues(StatusItem StatusItem) {

		ContentValues values = new ContentValues();
		values.put(COL_STATUS_TYPE, 		StatusItem.getType());
		values.put(COL_STATUS_REFERENCE, 	StatusItem.getReference());
		values.put(COL_STATUS_DB, 			StatusItem.getDatabase());
		values.put(COL_STATUS_JSON, 		StatusItem.getJson());
		// The boolean becomes 1 or 0, and the TEXT column keeps it as "1" or "0", which is what
		// fillStatusItem and the non-processed query compare against.
		values.put(COL_STATUS_PROCESSED,	StatusItem.isProcessed() ? 1 : 0);
		// createdOn must be set before add or update, because format is applied to it directly.
		values.put(COL_STATUS_CREATEDON, 	sdf.format(StatusItem.getCreatedOn()));
		
		return values;

	}

}
