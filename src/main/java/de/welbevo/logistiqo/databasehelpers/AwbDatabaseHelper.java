package de.welbevo.logistiqo.databasehelpers;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.welbevo.logistiqo.databasetables.AwbTable;

import java.util.ArrayList;

/**
 * Stores the appawb table in its own database file.
 */
public class AwbDatabaseHelper extends SQLiteOpenHelper {
	
	// Name of database
	private static final String DATABASE_NAME = "de.welbevo.logistiqo.awb.sqlite";

	// The version is needed as soon as the structure changes
	private static final int DATABASE_VERSION = 1;

	/**
	 * Raising DATABASE_VERSION makes the next open run onUpgrade, which drops every stored row.
	 */
	public AwbDatabaseHelper(Context context) {
		// The 'null' at the end is for the CursorFactory
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Create tables for AWBs
	@Override
	public void onCreate(SQLiteDatabase db) {		
		AwbTable.onCreate(db);
	}

	// Method is called on upgrade of the database and will drop the tables
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AwbTable.onUpgrade(db, oldVersion, newVersion);
	}
	
	// Method is called on downgrade of the database and will drop the tables
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Downgrades go through the upgrade routine, so any version change drops all stored rows.
		AwbTable.onUpgrade(db, oldVersion, newVersion);
	}
	
	// Runs a raw query and returns one cursor per result row
	public ArrayList<Cursor> getData(String Query){
		
		//get readable database
		SQLiteDatabase sqlDB = this.getReadableDatabase();
		
		// No selection arguments are bound; the statement must be complete.
		Cursor cursProp = sqlDB.rawQuery(Query, null);
	    ArrayList<Cursor> alc = new ArrayList<Cursor>();
	    
		// An empty result leaves the list empty; otherwise its size equals the row count.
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
