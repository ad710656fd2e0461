package de.welbevo.logistiqo.databasehelpers;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.welbevo.logistiqo.databasetables.PalletizeTable;

import java.util.ArrayList;

/**
 * Holds the palletizetbl table in its own database file.
 */
public class PalletizeDatabaseHelper extends SQLiteOpenHelper {
	
	// Name of database
	private static final String DATABASE_NAME = "de.welbevo.logistiqo.palletize.sqlite";

	// The version is needed as soon as the structure changes
	private static final int DATABASE_VERSION = 1;

	/**
	 * The file is created or migrated on the first getReadableDatabase or getWritableDatabase
	 * call, not here.
	 */
	public PalletizeDatabaseHelper(Context context) {
		// The 'null' at the end is for the CursorFactory
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Create tables for Palletize
	@Override
	public void onCreate(SQLiteDatabase db) {		
		PalletizeTable.onCreate(db);
	}

	// Method is called on upgrade of the database and will drop the tables
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		PalletizeTable.onUpgrade(db, oldVersion, newVersion);
	}
	
	// Method is called on downgrade of the database and will drop the tables
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Downgrade reuses the upgrade routine, so it drops and recreates the table instead of
		// failing.
		PalletizeTable.onUpgrade(db, oldVersion, newVersion);
	}
	
	// Runs a raw query and returns one cursor per result row
	public ArrayList<Cursor> getData(String Query){
		
		//get readable database
		SQLiteDatabase sqlDB = this.getReadableDatabase();
		
		// Null arguments: the query string must contain every value.
		Cursor cursProp = sqlDB.rawQuery( Query, null );
		
	    ArrayList<Cursor> alc = new ArrayList<Cursor>();
	    
		// Size of the list equals the row count, e.g. 2 rows give 2 entries; no rows give an empty
		// list.
		if (cursProp.moveToFirst()) {
	        do {
	        /*
	         * Every row adds its own one-row copy, standing on that row.
	         */
	            MatrixCursor row = new MatrixCursor(cursProp.getColumnNames(), 1);
	            Object[] values = new Object[cursProp.getColumnCount()];
	            for (int i = 0; i < values.length; i++) {
	                values[i] = cursProp.getString(i);
	            }
	            row.addRow(values);
	            row.moveToFirst();
	            alc.add(row);
	        } while (cursProp.moveToNext());
	        cursProp.close();
	    } else {
	    	cursProp.close();
	    }
		
		// Close DB
		sqlDB.close();
		
		// Return all entries in database
        return alc;               
	}
}
