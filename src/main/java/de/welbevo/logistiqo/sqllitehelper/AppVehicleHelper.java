/*
 * Keeps vehicles in a local SQLite database table whose columns reuse generic names: registration
 * number in "code", model in "name", model type in "description". Each public method opens the
 * database, runs one statement and closes it, so nothing is carried between calls. getVehicle and
 * getAllVehicles each map cursor rows to AppVehicle by position, relying on the column order fixed
 * in onCreate. The id column carries no key constraint, so repeated adds with one id leave several
 * rows.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.AppVehicle;

import java.util.LinkedList;
import java.util.List;

public class AppVehicleHelper extends SQLiteOpenHelper {
	static final String TAG = "AppVehicleHelper";

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_MODEL = "AppVehicle.sqlite";
	private static final String TABLE_APPVEHICLE = "appdriver";

	private static final String KEY_VEHICLE_ID = "id";
	private static final String COL_VEHICLE_REGNO = "code";
	private static final String COL_VEHICLE_MODEL = "name";
	private static final String COL_VEHICLE_MODEL_TYPE = "description";
	private static final String COL_VEHICLE_IDCOMPANY = "idcompany";

	/**
	 * Same order as the CREATE TABLE in onCreate; getVehicle reads its result by index 0 to 4
	 * against this order.
	 */
	public static final String[] APPVEHICLE_COLUMNS = { KEY_VEHICLE_ID, COL_VEHICLE_REGNO, COL_VEHICLE_MODEL, COL_VEHICLE_MODEL_TYPE, COL_VEHICLE_IDCOMPANY };

	public AppVehicleHelper(Context context) {
		super(context, DATABASE_MODEL, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		String CREATE_TABLE = "CREATE TABLE " + TABLE_APPVEHICLE + " ( " + KEY_VEHICLE_ID + " INTEGER, " + COL_VEHICLE_REGNO + " TEXT, " + COL_VEHICLE_MODEL + " TEXT, "
				+ COL_VEHICLE_MODEL_TYPE + " TEXT, " + COL_VEHICLE_IDCOMPANY + " TEXT )";
		sqLiteDatabase.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// A version change drops every stored vehicle and recreates the table empty.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_APPVEHICLE);
		onCreate(sqLiteDatabase);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPVEHICLE);
		onCreate(db);
	}

	// CRUD
	public void addVehicle(AppVehicle vehicle) {
		SQLiteDatabase dbase = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_VEHICLE_ID, vehicle.getId());
		values.put(COL_VEHICLE_REGNO, vehicle.getRegNo());
		values.put(COL_VEHICLE_MODEL, vehicle.getModel());
		values.put(COL_VEHICLE_MODEL_TYPE, vehicle.getModelType());
		// The company id lands in a TEXT column; getInt(4) on read converts the stored text back
		// to a number, e.g. "17" to 17.
		values.put(COL_VEHICLE_IDCOMPANY, vehicle.getIdCompany());

		dbase.insert(TABLE_APPVEHICLE, null, values);
		dbase.close();

	}

	public AppVehicle getVehicle(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_APPVEHICLE, APPVEHICLE_COLUMNS, " " + KEY_VEHICLE_ID + " = ?", new String[] { String.valueOf(id) }, null, null, null, null);
		// moveToFirst is false when no row has the id, which leads to the null return below; with
		// duplicate ids the first row wins.
		if (cursor != null && cursor.moveToFirst()) {
			AppVehicle vehicle = new AppVehicle();
			vehicle.setId(Integer.parseInt(cursor.getString(0)));
			vehicle.setRegNo(cursor.getString(1));
			vehicle.setModel(cursor.getString(2));
			vehicle.setModelType(cursor.getString(3));
			vehicle.setIdCompany(cursor.getInt(4));
			Log.d("getVehicle(" + id + ")", vehicle.toString());
			cursor.close();
			db.close();
			return vehicle;
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return null;
	}

	public List<AppVehicle> getAllVehicles() {
		List<AppVehicle> vehicles = new LinkedList<AppVehicle>();
		// Sorts by the model column as text under SQLite's default binary collation, so upper-case
		// names come before lower-case ones, e.g. "Zeta" before "alpha".
		String sql = "SELECT  * FROM " + TABLE_APPVEHICLE + " ORDER BY " + COL_VEHICLE_MODEL;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				AppVehicle vehicle = new AppVehicle();
				// Integer.parseInt throws NumberFormatException if a stored id is null or not a
				// whole number, so no list is returned.
				vehicle.setId(Integer.parseInt(cursor.getString(0)));
				vehicle.setRegNo(cursor.getString(1));
				vehicle.setModel(cursor.getString(2));
				vehicle.setModelType(cursor.getString(3));
				vehicle.setIdCompany(cursor.getInt(4));

				vehicles.add(vehicle);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return vehicles;
	}

	/**
	 * Overwrites all non-id columns on each row with the vehicle's id and returns the count of
	 * rows changed; 0 means no row matched.
	 */
	public int updateVehicle(AppVehicle vehicle) {
		SQLiteDatabase sdb = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COL_VEHICLE_REGNO, vehicle.getRegNo());
		values.put(COL_VEHICLE_MODEL, vehicle.getModel());
		values.put(COL_VEHICLE_MODEL_TYPE, vehicle.getModelType());
		values.put(COL_VEHICLE_IDCOMPANY, vehicle.getIdCompany());

		// 3. updating row
		int i = sdb.update(TABLE_APPVEHICLE, // table
				values, // column/value
				KEY_VEHICLE_ID + " = ?", // selections
				new String[] { String.valueOf(vehicle.getId()) });
		sdb.close();
		return i;
	}

	public void deleteVehicle(AppVehicle vehicle) {
		// 2. open
		SQLiteDatabase db = this.getWritableDatabase();
		// 3. delete
		db.delete(TABLE_APPVEHICLE, // table name
				KEY_VEHICLE_ID + " = ?", // selections
				new String[] { String.valueOf(vehicle.getId()) });

		// 4. close
		db.close();

		Log.d("deleteVehicle", vehicle.toString());

	}

	/**
	 * Passing null as the where clause deletes every row, leaving the table empty but in place.
	 */
	public void deleteAllVehicle() {
		// 2. open
		SQLiteDatabase db = this.getWritableDatabase();
		// 3. delete
		db.delete(TABLE_APPVEHICLE, // table name
				null, // selections
				null);
		// 4. close
		db.close();
	}
}
