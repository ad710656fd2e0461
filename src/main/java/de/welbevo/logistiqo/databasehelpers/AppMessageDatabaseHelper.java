package de.welbevo.logistiqo.databasehelpers;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.welbevo.logistiqo.databasetables.AppMessageTable;

import java.util.ArrayList;

/**
 * Keeps the appmessage table in its own database file, apart from the other helpers.
 */
public class AppMessageDatabaseHelper extends SQLiteOpenHelper {
	
	// Name of database
	private static final String DATABASE_NAME = "de.welbevo.logistiqo.appmessage.sqlite";

	// The version is needed as soon as the structure changes
	private static final int DATABASE_VERSION = 1;

	public AppMessageDatabaseHelper(Context context) {
		// The 'null' at the end is for the CursorFactory
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Create tables for App-Messages
	@Override
	public void onCreate(SQLiteDatabase db) {		
		AppMessageTable.onCreate(db);
	}

	// Method is called on upgrade of the database and will drop the tables
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppMessageTable.onUpgrade(db, oldVersion, newVersion);
	}
	
	// Method is called on downgrade of the database and will drop the tables
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Downgrade reuses the upgrade path, so a lower stored version also drops and recreates
		// the table instead of failing as the base class does.
		AppMessageTable.onUpgrade(db, oldVersion, newVersion);
	}
	
	// Runs a raw query and returns one cursor per result row
	public ArrayList<Cursor> getData(String Query){
		
		//get readable database
		SQLiteDatabase sqlDB = this.getReadableDatabase();
		
		// The query runs exactly as given with no bound arguments, so any values must already be
		// in the SQL text.
		Cursor cursProp = sqlDB.rawQuery(Query, null);
	    ArrayList<Cursor> alc = new ArrayList<Cursor>();
	    
		// No rows gives an empty list; 3 rows give 3 entries, each standing on its own row.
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
