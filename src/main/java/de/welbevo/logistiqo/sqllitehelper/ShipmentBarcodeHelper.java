/*
 * Keeps scanned shipment barcodes in a separate SQLite file, in one table with an integer id and
 * nine TEXT columns, and converts rows to and from ShipmentBarcode objects. Inserts and updates
 * copy the object's getters into ContentValues. Every read runs a query and hands each cursor row
 * to fillShipmentBarcode, which reads by column position in the onCreate order. The processed flag
 * is stored as 1 or 0, the non-processed query selects '0', and each public method opens the
 * database and closes it before it returns.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.ShipmentBarcode;

import java.util.ArrayList;

public class ShipmentBarcodeHelper extends SQLiteOpenHelper {
	/**
	 * Changing this number triggers onUpgrade or onDowngrade, and both drop the table together
	 * with all of its rows.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "shipmentbarcode.sqlite";
	private static final String TABLE_SHIPMENT_BARCODE = "shipmentbarcodetable";

	private static final String KEY_ID = "id";
	private static final String COL_SHIPMENT_BARCODE = "barcode";
	private static final String COL_SHIPMENT_REF = "reference";
	private static final String COL_SHIPMENT_NUMBER = "number";
	private static final String COL_SHIPMENT_DATE = "date";
	private static final String COL_SHIPMENT_VEHICLE = "vehicle";
	private static final String COL_SHIPMENT_CONTAINER = "container";
	private static final String COL_SHIPMENT_PROCESSED = "processed";
	private static final String COL_SHIPMENT_SCANNED_ON = "scannedOn";
	private static final String COL_SHIPMENT_SCANNED_BY = "scannedBy";
	

	/**
	 * The order must match onCreate, because getShipmentBarcode queries with this array and
	 * fillShipmentBarcode reads positions 0 to 9; for example, position 7 is processed.
	 */
	public static final String[] STORE_COLUMNS = { KEY_ID, 
													COL_SHIPMENT_BARCODE,
													COL_SHIPMENT_REF,
													COL_SHIPMENT_NUMBER,
													COL_SHIPMENT_DATE,
													COL_SHIPMENT_VEHICLE,
													COL_SHIPMENT_CONTAINER,
													COL_SHIPMENT_PROCESSED,
													COL_SHIPMENT_SCANNED_ON,
													COL_SHIPMENT_SCANNED_BY};

	static final String TAG = "ShipmentBarcodeHelper";

	public ShipmentBarcodeHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Despite AUTOINCREMENT, addShipmentBarcode supplies the id itself, so the keys come from
		// the objects rather than from SQLite.
		String CREATE_SHIPMENT_BARCODE_TABLE = "CREATE TABLE " + TABLE_SHIPMENT_BARCODE + " ( " +
		KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
		COL_SHIPMENT_BARCODE + " TEXT, " +
		COL_SHIPMENT_REF + " TEXT, " +
		COL_SHIPMENT_NUMBER + " TEXT, " +
		COL_SHIPMENT_DATE + " TEXT, " +
		COL_SHIPMENT_VEHICLE + " TEXT, " +
		COL_SHIPMENT_CONTAINER + " TEXT, " +
		COL_SHIPMENT_PROCESSED + " TEXT, " +
		COL_SHIPMENT_SCANNED_ON + " TEXT, " +
		COL_SHIPMENT_SCANNED_BY + " TEXT " + " )";
		db.execSQL(CREATE_SHIPMENT_BARCODE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops instead of migrating, so an upgrade leaves an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHIPMENT_BARCODE);
		onCreate(db);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHIPMENT_BARCODE);
        onCreate(db);
	}

	public void addShipmentBarcode(ShipmentBarcode shipment) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The object's id is written as the primary key. Inserting an id that is already present
		// makes insert return -1 instead of throwing, and the existing row stays unchanged.
		values.put(KEY_ID, shipment.getId());
		// String concatenation stores the barcode's text form, so a null barcode is saved as the
		// text null.
		values.put(COL_SHIPMENT_BARCODE, "" + shipment.getBarcode());
		values.put(COL_SHIPMENT_REF, shipment.getReference());
		values.put(COL_SHIPMENT_NUMBER, shipment.getNumber());
		values.put(COL_SHIPMENT_DATE, shipment.getDate());
		values.put(COL_SHIPMENT_VEHICLE, shipment.getVehicle());
		values.put(COL_SHIPMENT_CONTAINER, shipment.getContainer());
		// Stored as 1 or 0, which the TEXT column keeps as '1' or '0'; the processed ='0' query
		// and the equals("1") check in fillShipmentBarcode match those values.
		values.put(COL_SHIPMENT_PROCESSED, shipment.isProcessed() ? 1 : 0);
		values.put(COL_SHIPMENT_SCANNED_ON, shipment.getScannedOn());
		values.put(COL_SHIPMENT_SCANNED_BY, shipment.getScannedBy());
		db.insert(TABLE_SHIPMENT_BARCODE, null, values);
		db.close();
	}

	/**
	 * Returns null when no row has the given id.
	 */
	public ShipmentBarcode getShipmentBarcode(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_SHIPMENT_BARCODE, STORE_COLUMNS, " id = ?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		// An empty result is closed and set to null here, so the next check takes the path that
		// returns null.
		if (cursor != null && !cursor.moveToFirst()) {
			cursor.close();
			cursor = null;
		}
		// The cursor now sits on its first row, which is the only possible row because id is the
		// primary key.
		if (cursor != null) {
			ShipmentBarcode shipmentBarcode = fillShipmentBarcode(cursor);
			cursor.close();
			db.close();
			return shipmentBarcode;
		} 
		// Reached when no row matched; the database is still closed before null is returned.
		db.close();
		return null;
	}
	
	String number;
	String reference;
	private boolean processed;
	private String scannedOn;
	private String scannedBy;

	/**
	 * Finds rows by exact barcode match, using the same query as getShipmentBarcodesByBarcodee and
	 * giving the same result.
	 */
	public ArrayList<ShipmentBarcode> getSitesStoreBySite(String barcode) {
		ArrayList<ShipmentBarcode> shipmentList = new ArrayList<>();
		String query = "SELECT  * FROM " + TABLE_SHIPMENT_BARCODE	+ " WHERE barcode=?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(barcode) });
		if (cursor.moveToFirst()) {
			do {
				ShipmentBarcode shipment = fillShipmentBarcode(cursor);
				shipmentList.add(shipment);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return shipmentList;
	}
	
	/**
	 * Each row with that barcode becomes one list entry, and no match gives an empty list. A null
	 * argument is bound as the text null, so it matches rows that addShipmentBarcode stored with a
	 * null barcode.
	 */
	public ArrayList<ShipmentBarcode> getShipmentBarcodesByBarcodee(String barcode) {
		ArrayList<ShipmentBarcode> shipmentList = new ArrayList<>();
		String query = "SELECT  * FROM " + TABLE_SHIPMENT_BARCODE + " WHERE barcode=? ";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(barcode) });
		if (cursor.moveToFirst()) {
			do {
				ShipmentBarcode shipment = fillShipmentBarcode(cursor);
				shipmentList.add(shipment);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return shipmentList;
	}

	public ArrayList<ShipmentBarcode> getAllShipmentBarcodes() {
		ArrayList<ShipmentBarcode> shipmentList = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_SHIPMENT_BARCODE, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				shipmentList.add(fillShipmentBarcode(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return shipmentList;
	}
	
	public ArrayList<ShipmentBarcode> getAllShipmentBarcodeNonProcessed() {
		ArrayList<ShipmentBarcode> shipmentBarcodeList = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		// Selects rows whose processed text is '0', which are those saved with isProcessed false.
		Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_SHIPMENT_BARCODE + " WHERE processed ='0'", null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				shipmentBarcodeList.add(fillShipmentBarcode(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return shipmentBarcodeList;
	}

	/**
	 * Rewrites every column except id for the row whose id matches; it returns 1 if that row
	 * exists and 0 if not. Here the barcode is stored as getBarcode returns it, without the string
	 * concatenation used on insert.
	 */
	public int updateShipmentBarcode(ShipmentBarcode shipmentBarcode) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COL_SHIPMENT_BARCODE, shipmentBarcode.getBarcode());
		values.put(COL_SHIPMENT_REF, shipmentBarcode.getReference());
		values.put(COL_SHIPMENT_NUMBER, shipmentBarcode.getNumber());
		values.put(COL_SHIPMENT_DATE, shipmentBarcode.getDate());
		values.put(COL_SHIPMENT_VEHICLE, shipmentBarcode.getVehicle());
		values.put(COL_SHIPMENT_CONTAINER, shipmentBarcode.getContainer());
		values.put(COL_SHIPMENT_PROCESSED, shipmentBarcode.isProcessed() ? 1 : 0);
		values.put(COL_SHIPMENT_SCANNED_ON, shipmentBarcode.getScannedOn());
		values.put(COL_SHIPMENT_SCANNED_BY, shipmentBarcode.getScannedBy());
		int status = db.update(TABLE_SHIPMENT_BARCODE, values, KEY_ID + " = ?",
				new String[] { String.valueOf(shipmentBarcode.getId()) });
		db.close();
		return status;
	}

	

	/**
	 * Deletes by id alone; no other field of the object is compared, and an id that is not present
	 * deletes nothing.
	 */
	public void deleteShipmentBarcode(ShipmentBarcode shipmentBarcode) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SHIPMENT_BARCODE, KEY_ID + " = ?",
				new String[] { String.valueOf(shipmentBarcode.getId()) });
		db.close();
		Log.d("deleteShipmentBarcode", shipmentBarcode.toString());
	}
	
	public void deleteAllPallet(){  
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row regardless of processed; the table itself remains.
		db.delete(TABLE_SHIPMENT_BARCODE,null, null);
		db.close();
	}

	/**
	 * A positional mapping that assumes the onCreate column order. For example, position 7 holding
	 * '1' gives processed true, and any other text gives false.
	 */
	private ShipmentBarcode fillShipmentBarcode(Cursor cursor) {
		ShipmentBarcode shipment = new ShipmentBarcode();
		shipment.setId(cursor.getInt(0));
		shipment.setBarcode(cursor.getString(1));
		shipment.setReference(cursor.getString(2));
		shipment.setNumber(cursor.getString(3));
		shipment.setDate(cursor.getString(4));
		shipment.setVehicle(cursor.getString(5));
		shipment.setContainer(cursor.getString(6));
		shipment.setProcessed((cursor.getString(7).equals("1") ? true : false));
		shipment.setScannedOn(cursor.getString(8));
		shipment.setScannedBy(cursor.getString(9));
		return shipment;
	}
}
