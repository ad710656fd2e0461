/*
 * Keeps transport units in their own SQLite file, in one table of caller-supplied id, code, name,
 * description and an exchange flag. Each public method opens the database, runs one insert, query,
 * update or delete, and closes it before returning. Both read methods build TransportUnit objects
 * inline by column position rather than through a shared mapper, so a column change must be made
 * in getQuery, UNIT_COLUMNS and both readers. A version change drops the table and recreates it
 * empty.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.TransportUnit;

import java.util.ArrayList;

public class TransportUnitHelper extends SQLiteOpenHelper {
	
	static final String TAG = "TransportUnitHelper";

	// Database Version
	private static final int DATABASE_VERSION = 1;
	// Database Name
	private static final String DATABASE_NAME = "TransportUnit.sqlite";
	// unit table name
	private static final String TABLE_UNIT = "TransportUnit";

	// TransportUnit Table Columns names
	private static final String KEY_UNIT_ID = "id";
	private static final String COL_UNIT_CODE = "code";
	private static final String COL_UNIT_NAME = "name";
	private static final String COL_UNIT_DESCRIPTION = "description";
	private static final String COL_UNIT_EXCHANGE = "exchange";


	/**
	 * getTransportUnit reads indexes 0 to 4 against this order, and getAllTransportUnits reads
	 * them against the table order from getQuery; the two orders must agree.
	 */
	public static final String[] UNIT_COLUMNS = { 
		KEY_UNIT_ID,
		COL_UNIT_CODE, 
		COL_UNIT_NAME, 
		COL_UNIT_DESCRIPTION, 
		COL_UNIT_EXCHANGE };

	public TransportUnitHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_unit_TABLE = getQuery();

		db.execSQL(CREATE_unit_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_UNIT);

		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// just drop all tables and create the database from scratch
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_UNIT);

		onCreate(db);
	}
	
	// Adding new Transport Unit
	public void addTransportUnit(TransportUnit unit) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// The caller's id is stored as given and is not a key, so repeated adds produce duplicate
		// rows.
		values.put(KEY_UNIT_ID, unit.getId());
		values.put(COL_UNIT_CODE, unit.getCode());
		values.put(COL_UNIT_NAME, unit.getName());
		values.put(COL_UNIT_DESCRIPTION, unit.getDescription());
		// On reading, exchange counts as true only when the stored text is exactly "1".
		values.put(COL_UNIT_EXCHANGE, unit.getExchange());
		
		// insert row
		db.insert(TABLE_UNIT,	// table
				null, 			// nullColumnHack
				values); 		// key/value -> keys = column names/ values = column values
							
		// Closing database connection
		db.close(); 
	}

	// Getting single Transport Unit
	public TransportUnit getTransportUnit(int id) {
		
		SQLiteDatabase db = this.getReadableDatabase();
	
		Cursor cursor = db.query(
				TABLE_UNIT,
				UNIT_COLUMNS,
				" id = ?",
				new String[] { String.valueOf(id) },
				null,
				null,
				null,
				null);
	
		// Only the first matching row is read; with duplicate ids, which row comes first is not
		// fixed.
		if (cursor != null && cursor.moveToFirst()) {
		
			TransportUnit unit = new TransportUnit();
			
			unit.setId(Integer.parseInt(cursor.getString(0)));
			unit.setCode(cursor.getString(1));
			unit.setName(cursor.getString(2));
			unit.setDescription(cursor.getString(3));
			// exchange must be non-NULL in the row, since equals is called on the text directly;
			// the text "1" gives true and anything else gives false.
			unit.setExchange(cursor.getString(4).equals("1"));
			
			Log.d("getTransportUnit(" + id + ")", unit.toString());
			cursor.close();
			db.close();
		
			return unit;
		}

		if (cursor != null) {
			cursor.close();
		}
	
		db.close();
		
		return null;
	}

	// Getting All Transport Units
	public ArrayList<TransportUnit> getAllTransportUnits() {
		ArrayList<TransportUnit> transportUnits = new ArrayList<TransportUnit>();

		String selectQuery = "SELECT  * FROM " + TABLE_UNIT;

		SQLiteDatabase db = this.getWritableDatabase();
		// This method has no catch, so a parse failure in the loop leaves the method with an
		// exception rather than a partial list.
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				TransportUnit unit = new TransportUnit();
				
				unit.setId(Integer.parseInt(cursor.getString(0)));
				unit.setCode(cursor.getString(1));
				unit.setName(cursor.getString(2));
				unit.setDescription(cursor.getString(3));
				unit.setExchange(cursor.getString(4).equals("1"));

				transportUnits.add(unit);
				
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		return transportUnits;
	}

	// Updating single Transport Unit
	public int updateTransportUnit(TransportUnit unit) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COL_UNIT_CODE, unit.getCode());
		values.put(COL_UNIT_NAME, unit.getName());
		values.put(COL_UNIT_DESCRIPTION, unit.getDescription());
		// id is only the match key and is not among the values; the result counts every row with
		// that id, 0 when none exist.
		values.put(COL_UNIT_EXCHANGE, unit.getExchange());

		int i = db.update(
				TABLE_UNIT, 
				values, 
				KEY_UNIT_ID + " = ?",
				new String[] { String.valueOf(unit.getId()) });

		db.close();

		return i;

	}

	// Deleting single Transport Unit
	public void deleteTransportUnit(TransportUnit unit) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Removes all rows with this id, duplicates included.
		db.delete(TABLE_UNIT, KEY_UNIT_ID + " = ?",
				new String[] { String.valueOf(unit.getId()) });
		db.close();

		Log.d("deleteTransportUnit", unit.toString());
	}

	// Deleting All Transport Units
	public void deleteAllTransportUnit() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_UNIT, null, null);
		
		db.close();
	}
	
	private String getQuery() {
		// id has no PRIMARY KEY or UNIQUE constraint, and all other columns are TEXT, matching how
		// both readers parse them.
		return "CREATE TABLE " + TABLE_UNIT + " ( "
				+ KEY_UNIT_ID + " INTEGER, "
				+ COL_UNIT_CODE + " TEXT, " 
				+ COL_UNIT_NAME + " TEXT, " 
				+ COL_UNIT_DESCRIPTION + " TEXT, " 
				+ COL_UNIT_EXCHANGE + " TEXT )";
	}
	
}
