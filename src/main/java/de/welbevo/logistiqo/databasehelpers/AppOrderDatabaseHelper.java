package de.welbevo.logistiqo.databasehelpers;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.welbevo.logistiqo.databasetables.AppOrderTable;

import java.util.ArrayList;

/**
 * Holds the apporder full-text table in a separate database file.
 */
public class AppOrderDatabaseHelper extends SQLiteOpenHelper {
	
	// Name of database
	private static final String DATABASE_NAME = "de.welbevo.logistiqo.apporder.sqlite";

	// The version is needed as soon as the structure changes
	private static final int DATABASE_VERSION = 1;

	/**
	 * The file opens lazily; onCreate or onUpgrade runs on the first getReadableDatabase call.
	 */
	public AppOrderDatabaseHelper(Context context) {
		// The 'null' at the end is for the CursorFactory
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Create tables for Orders
	@Override
	public void onCreate(SQLiteDatabase db) {		
		AppOrderTable.onCreate(db);
	}

	// Method is called on upgrade of the database and will drop the tables
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppOrderTable.onUpgrade(db, oldVersion, newVersion);
	}
	
	// Method is called on downgrade of the database and will drop the tables
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Calls the upgrade routine, so downgrading also wipes and recreates the table.
		AppOrderTable.onUpgrade(db, oldVersion, newVersion);
	}
	
	// Runs a raw query and returns one cursor per result row
	public ArrayList<Cursor> getData(String Query){
		
		//get readable database
		SQLiteDatabase sqlDB = this.getReadableDatabase();
		
		// Raw SQL with null arguments: the caller must pass the complete statement.
		Cursor cursProp = sqlDB.rawQuery(Query, null);
	    ArrayList<Cursor> alc = new ArrayList<Cursor>();
	    
		// One entry is added per row, e.g. 5 rows give 5 entries; an empty result returns an empty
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
