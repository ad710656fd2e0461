/*
 * Keeps storage locations in a separate SQLite file, in one table of id, code, name and
 * description, all supplied by the caller. Single-row reads go through getStorageLocation and list
 * reads through getQueryListResult. Both map rows with fillStorageLocation by column position,
 * catch and print any exception, and close the cursor and database in finally, so a failing read
 * returns null or the rows gathered so far instead of throwing. Writes and deletes open and close
 * the database per call without that catch. A version change drops the table and recreates it
 * empty.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.StorageLocation;

import java.util.ArrayList;

public class StoreLocationHelper extends SQLiteOpenHelper {
	
	static final String TAG = "StoreLocationHelper";

    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "StorageLocation.sqlite";
    // store location table name
    private static final String TABLE_STORE_LOCATION = "StorageLocation";

    // StorageLocation Table Columns names
    private static final String KEY_STORE_LOCATION_ID = "id";
    private static final String COL_STORE_LOCATION_CODE = "code";
    private static final String COL_STORE_LOCATION_NAME = "name";
    private static final String COL_STORE_LOCATION_DESCRIPTION = "description";


    /**
     * fillStorageLocation reads indexes 0 to 3 against this order and the table's own order, so
     * the two must stay the same.
     */
    public static final String[] STORE_LOCATION_COLUMNS = {
    	KEY_STORE_LOCATION_ID, 
    	COL_STORE_LOCATION_CODE, 
    	COL_STORE_LOCATION_NAME, 
    	COL_STORE_LOCATION_DESCRIPTION };


    public StoreLocationHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is a plain INTEGER with no PRIMARY KEY or UNIQUE, so nothing stops two rows from
        // sharing an id.
        String CREATE_STORE_LOCATION_TABLE = "CREATE TABLE " + TABLE_STORE_LOCATION + " ( "
                + KEY_STORE_LOCATION_ID + " INTEGER, "
                + COL_STORE_LOCATION_CODE + " TEXT, " 
                + COL_STORE_LOCATION_NAME + " TEXT, " 
                + COL_STORE_LOCATION_DESCRIPTION + " TEXT )";

        db.execSQL(CREATE_STORE_LOCATION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORE_LOCATION);

        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // just drop all tables and create the database from scratch
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORE_LOCATION);

        onCreate(db);
    }

    // Adding new Store Location
    public void addStorageLocation(StorageLocation StorageLocation) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The caller's id is stored as given; adding the same location twice creates a second row
        // rather than replacing the first.
        values.put(KEY_STORE_LOCATION_ID, 			StorageLocation.getId()); 
        values.put(COL_STORE_LOCATION_CODE, 		StorageLocation.getCode());
        values.put(COL_STORE_LOCATION_NAME, 		StorageLocation.getName());
        values.put(COL_STORE_LOCATION_DESCRIPTION, 	StorageLocation.getDescription());

        // insert row
        db.insert(TABLE_STORE_LOCATION, null, values);

        // Closing database connection
		db.close();
    }

    // Getting single Store Location
    public StorageLocation getStorageLocation(int id) {
        StorageLocation StorageLocation = null;
    
        SQLiteDatabase db = this.getReadableDatabase();
    
		Cursor cursor = null;
		
    		try {
    			cursor = db.query(
			    		TABLE_STORE_LOCATION,
			    		STORE_LOCATION_COLUMNS,
			    		" id = ?",
			    		new String[] { String.valueOf(id) },
			    		null,
			    		null,
			    		null,
			    		null);
		
				// Only the first matching row is read; when ids repeat, which row comes first is
				// not fixed, since the query has no ordering.
				if (cursor != null && cursor.moveToFirst()) {
					cursor.moveToFirst();
					
					StorageLocation = fillStorageLocation(cursor);
				}
			} 
    		catch (Exception ex) {
			// Any exception is printed and the method returns null. This includes a
			// NumberFormatException from fillStorageLocation when the id text is NULL or not
			// numeric.
			ex.printStackTrace();
		} finally {
			if(cursor!= null){
				try {
					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Runs on every path, including after an exception, so each call releases the database
			// it opened.
			db.close();
		} 
        return StorageLocation;
    }

    // Getting All Store Locations
    public ArrayList<StorageLocation> getAllStorageLocations() {

        // SELECT * returns the columns in table order, which fillStorageLocation depends on.
        String selectQuery = "SELECT  * FROM " + TABLE_STORE_LOCATION;

        return getQueryListResult(selectQuery);
    }

    // Updating single Store Location
    public int updateStorageLocation(StorageLocation StorageLocation) {
        SQLiteDatabase db = this.getWritableDatabase();

        // id is left out of the values, so an update cannot change a location's id. With duplicate
        // ids, every matching row is updated and counted in the return value.
        ContentValues values = new ContentValues();
        values.put(COL_STORE_LOCATION_CODE, 		StorageLocation.getCode());
        values.put(COL_STORE_LOCATION_NAME, 		StorageLocation.getName());
        values.put(COL_STORE_LOCATION_DESCRIPTION, 	StorageLocation.getDescription());

        // updating row
        int i = db.update(TABLE_STORE_LOCATION, values, KEY_STORE_LOCATION_ID + " = ?",
                new String[]{String.valueOf(StorageLocation.getId())});

		db.close();
        
        return i;

    }

    // Deleting single Store Location
    public void deleteStorageLocation(StorageLocation StorageLocation) {

        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row that carries this id, duplicates included.
        db.delete(TABLE_STORE_LOCATION, KEY_STORE_LOCATION_ID + " = ?",
                new String[]{String.valueOf(StorageLocation.getId())});
		db.close();

    }

    // Deleting All Store Locations
    public void deleteAllStorageLocation() {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_STORE_LOCATION, null, null);
		db.close();
        
    }

    /**
     * This method is public, so callers may pass their own SELECT, but its result columns must be
     * id, code, name and description in that order. An exception stops the loop, and the locations
     * already mapped are still returned.
     */
    public ArrayList<StorageLocation> getQueryListResult(String selectQuery) {

        Log.i(TAG, selectQuery);
        
		ArrayList<StorageLocation> StorageLocations = new ArrayList<StorageLocation>();

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		
		try {
			cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor != null && cursor.moveToFirst()) {
				do {
					StorageLocations.add(fillStorageLocation(cursor));
					
				} while (cursor.moveToNext());
				
			} 
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		} 
		finally {
			if(cursor!= null){
				try {
					cursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			db.close();
		} 

		return StorageLocations;
	}

	private StorageLocation fillStorageLocation(Cursor cursor) {
		
		StorageLocation StorageLocation = new StorageLocation();
		
		// The id goes through getString and then parseInt, so the column text must be a decimal
		// integer.
		StorageLocation.setId(Integer.parseInt(cursor.getString(0)));
		StorageLocation.setCode(cursor.getString(1));
		StorageLocation.setName(cursor.getString(2));
		StorageLocation.setDescription(cursor.getString(3));
		
		return StorageLocation;
	}

  

}
