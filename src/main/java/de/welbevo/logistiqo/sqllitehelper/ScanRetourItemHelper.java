/*
 * Stores scan records in their own SQLite file, in one table with an auto-numbered id and eighteen
 * TEXT columns, and converts rows to and from ScanRetourItem objects. Writers copy each getter of
 * an item into ContentValues. Every reader runs a query and passes each cursor row to
 * fillScanRetourItem, which reads the columns by position. That positional read depends on the
 * column order shared by onCreate, SCANMAN_COLUMNS and the SELECT * queries. The processed flag is
 * written as 1 or 0, and the filtered reads and deletes select on those values; each public method
 * opens the database and closes it before returning.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.ScanRetourItem;

import java.util.ArrayList;

public class ScanRetourItemHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade, and lowering it calls onDowngrade;
	 * both drop the table, so every stored scan is lost on either change.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "logistiqoScanRetourItem.sqlite";
	private static final String TABLE_SCANRET_ITEM = "ScanRetourItem";

	private static final String KEY_SCANRET_ID = "id";
	private static final String COL_SCANRET_ID_SHIPMENT_TYPE = "idretour";	
	private static final String COL_SCANRET_ID_DETAIL = "iddetail";
	private static final String COL_SCANRET_ACTIONCODE = "actioncode";
	private static final String COL_SCANRET_BARCODE = "barcode";
	private static final String COL_SCANRET_UNIT = "unit";
	private static final String COL_SCANRET_PIECES = "pieces";
	private static final String COL_SCANRET_REFERENCE = "reference";
	private static final String COL_SCANRET_VEHICLE = "vehicle";	
	private static final String COL_SCANRET_CONTAINER = "container";
	private static final String COL_SCANRET_DATE = "date";
	private static final String COL_SCANRET_ID_PROBLEM = "idproblem";
	private static final String COL_SCANRET_PROBLEM = "problem";
	private static final String COL_SCANRET_PROCESSED = "proc";
	private static final String COL_SCANRET_SCAN_IN_ON = "scaninon";
	private static final String COL_SCANRET_SCAN_OUT_ON = "scanouton";
	private static final String COL_SCANRET_SCAN_BY = "scanby";
	private static final String COL_SCANRET_LAT = "lat";
	private static final String COL_SCANRET_LNG = "lng";
	
	/**
	 * The order here must match onCreate, because getScanRetourItem queries with this array and
	 * fillScanRetourItem reads the result by index; for example, index 13 is proc.
	 */
	public static final String[] SCANMAN_COLUMNS = { KEY_SCANRET_ID, 
														COL_SCANRET_ID_SHIPMENT_TYPE,
														COL_SCANRET_ID_DETAIL,														
														COL_SCANRET_ACTIONCODE,														
														COL_SCANRET_BARCODE,
														COL_SCANRET_UNIT,
														COL_SCANRET_PIECES,
														COL_SCANRET_REFERENCE,
														COL_SCANRET_VEHICLE,
														COL_SCANRET_CONTAINER,
														COL_SCANRET_DATE,
														COL_SCANRET_ID_PROBLEM,
														COL_SCANRET_PROBLEM,
														COL_SCANRET_PROCESSED,
														COL_SCANRET_SCAN_IN_ON,
														COL_SCANRET_SCAN_OUT_ON,
														COL_SCANRET_SCAN_BY,
														COL_SCANRET_LAT,
														COL_SCANRET_LNG };

	private static final String TAG = "ScanRetourItemHelper";

	/**
	 * Only records the file name and version; SQLiteOpenHelper opens or creates the file on the
	 * first getWritableDatabase or getReadableDatabase call, and that is when onCreate runs for a
	 * new file.
	 */
	public ScanRetourItemHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT lets SQLite assign the id on insert, which is why addScanRetourItem leaves
		// the id out. All other columns are TEXT, so numbers such as the 1 or 0 processed flag are
		// kept as text.
		String CREATE_STORE_TABLE = "CREATE TABLE " + TABLE_SCANRET_ITEM + " ( " + 
											KEY_SCANRET_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + 
											COL_SCANRET_ID_SHIPMENT_TYPE + " TEXT, " + 
											COL_SCANRET_ID_DETAIL + " TEXT, " +											
											COL_SCANRET_ACTIONCODE + " TEXT, " + 
											COL_SCANRET_BARCODE + " TEXT, " +
											COL_SCANRET_UNIT + " TEXT, " +
											COL_SCANRET_PIECES + " TEXT, " +
											COL_SCANRET_REFERENCE + " TEXT, " +
											COL_SCANRET_VEHICLE + " TEXT, " +
											COL_SCANRET_CONTAINER + " TEXT, " +
											COL_SCANRET_DATE + " TEXT, " +
											COL_SCANRET_ID_PROBLEM + " TEXT, " +
											COL_SCANRET_PROBLEM + " TEXT, " +
											COL_SCANRET_PROCESSED + " TEXT, " +																				
											COL_SCANRET_SCAN_IN_ON + " TEXT, " +
											COL_SCANRET_SCAN_OUT_ON + " TEXT, " +
											COL_SCANRET_SCAN_BY + " TEXT, " +
											COL_SCANRET_LAT + " TEXT, " +
											COL_SCANRET_LNG + " TEXT" +	" )";
		db.execSQL(CREATE_STORE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table instead of migrating it, so after an upgrade the app starts with an
		// empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCANRET_ITEM);
		onCreate(db);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// Uses the same drop and recreate as onUpgrade, so a lower version also empties the table
		// instead of failing on the unknown version.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCANRET_ITEM);
        onCreate(db);
	}
	
	public void addScanRetourItem(ScanRetourItem item) {
		// Logs the full text form of the item before it is stored.
		Log.d(TAG, item.toString());
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Every field except the id is copied, so the id held by the item plays no part; the row
		// gets a fresh id from AUTOINCREMENT.
		values.put(COL_SCANRET_ID_SHIPMENT_TYPE, item.getIdShipmentType());
		values.put(COL_SCANRET_ID_DETAIL, item.getIdShipmentDetail());		
		values.put(COL_SCANRET_ACTIONCODE, item.getActioncode());
		values.put(COL_SCANRET_BARCODE, item.getBarcode());
		values.put(COL_SCANRET_UNIT, item.getUnit());
		values.put(COL_SCANRET_PIECES, item.getPieces());
		values.put(COL_SCANRET_REFERENCE, item.getReference());
		values.put(COL_SCANRET_VEHICLE, item.getVehicle());
		values.put(COL_SCANRET_CONTAINER, item.getContainer());		
		values.put(COL_SCANRET_DATE, item.getDate());
		values.put(COL_SCANRET_ID_PROBLEM, item.getIdProblemType());
		values.put(COL_SCANRET_PROBLEM, item.getProblemType());
		// The boolean becomes 1 or 0, which the TEXT column keeps as '1' or '0'; the proc ='0'
		// queries and the equals("1") test in fillScanRetourItem rely on that.
		values.put(COL_SCANRET_PROCESSED, item.isProcessed() ? 1 : 0);
		values.put(COL_SCANRET_SCAN_IN_ON, item.getScannedInOn());
		values.put(COL_SCANRET_SCAN_OUT_ON, item.getScannedOutOn());
		values.put(COL_SCANRET_SCAN_BY, item.getScannedBy());
		values.put(COL_SCANRET_LAT, item.getLat());
		values.put(COL_SCANRET_LNG, item.getLng());
		// The row id that insert returns is not passed back, so this call does not update the
		// item's own id.
		db.insert(TABLE_SCANRET_ITEM, null, values);
		db.close();
	}

	/**
	 * Returns null when no row has the given id.
	 */
	public ScanRetourItem getScanRetourItem(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Matches on the primary key, so at most one row comes back. The columns are named through
		// SCANMAN_COLUMNS in the order that fillScanRetourItem expects.
		Cursor cursor = db.query(TABLE_SCANRET_ITEM, SCANMAN_COLUMNS, " id = ?",	new String[] { String.valueOf(id) }, null, null, null, null);
		ScanRetourItem item = null;
		// moveToFirst is false for an empty result, which leaves item null, as the doc comment
		// states.
		if (cursor != null && cursor.moveToFirst()) {
			item = fillScanRetourItem(cursor);
		}
		cursor.close();
		db.close();
		return item;
	}
	
	public ArrayList<ScanRetourItem> getScanRetourItemsByBarcode(String barcode) {
		ArrayList<ScanRetourItem> scanRetItemList = new ArrayList<>();
		// The barcode is bound as a parameter. String.valueOf turns a null argument into the text
		// null, so that argument matches only rows whose barcode is that text.
		String query = "SELECT  * FROM " + TABLE_SCANRET_ITEM + " WHERE " + COL_SCANRET_BARCODE + "=?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(barcode) });
		// The do/while after moveToFirst adds each row once and stops when moveToNext passes the
		// last row. An empty result gives an empty list, never null.
		if (cursor.moveToFirst()) {
			do {
				scanRetItemList.add(fillScanRetourItem(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return scanRetItemList;
	}

	public ArrayList<ScanRetourItem> getAllScanRetourItemsNonProcessed() {
		ArrayList<ScanRetourItem> storeList = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		// Selects rows whose proc holds the text '0', which are the items written with isProcessed
		// false.
		Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_SCANRET_ITEM + " WHERE proc ='0'", null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				storeList.add(fillScanRetourItem(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return storeList;
	}
	
	public ArrayList<ScanRetourItem> getAllScanRetourItems() {
		ArrayList<ScanRetourItem> storeList = new ArrayList<>();
		SQLiteDatabase db = this.getWritableDatabase();
		// There is no ORDER BY, so the rows come back in the table's storage order.
		Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_SCANRET_ITEM, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				storeList.add(fillScanRetourItem(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return storeList;
	}
	
	/**
	 * When sortById is true, every row is returned with the highest id first. When it is false,
	 * only unprocessed rows are returned, unsorted: the same set as
	 * getAllScanRetourItemsNonProcessed.
	 */
	public ArrayList<ScanRetourItem> getAllScanRetourItems(boolean sortById, String orderBy) {
		ArrayList<ScanRetourItem> itemList = new ArrayList<>();
		String selectQuery;
		if(sortById) {
			selectQuery = "SELECT  * FROM " + TABLE_SCANRET_ITEM + " " + " ORDER BY id DESC";
		} else {
			selectQuery = "SELECT  * FROM " + TABLE_SCANRET_ITEM + " WHERE proc='0'";
		}
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				ScanRetourItem scanRetItem = fillScanRetourItem(cursor);
				itemList.add(scanRetItem);
			} while (cursor.moveToNext());
		}		
		cursor.close();
		db.close();
		return itemList;
	}
	
	public ArrayList<ScanRetourItem> getAllScanRetourItemsForIdShipmentDetail(String idShipmentDetail) {
		ArrayList<ScanRetourItem> scanRetItemList = new ArrayList<>();
		// Matches iddetail exactly; several scans for one detail id each become their own list
		// entry.
		String query = "SELECT  * FROM " + TABLE_SCANRET_ITEM + " WHERE iddetail=?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(idShipmentDetail) });
		if (cursor.moveToFirst()) {
			do {				
				scanRetItemList.add(fillScanRetourItem(cursor));				
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return scanRetItemList;
	}
	
	/**
	 * Reads by column position, so it works only for cursors whose columns follow the onCreate
	 * order, such as the SELECT * queries here and the SCANMAN_COLUMNS query.
	 */
	private ScanRetourItem fillScanRetourItem(Cursor cursor) {
		ScanRetourItem scanRetItem = new ScanRetourItem();
		scanRetItem.setId(cursor.getInt(0)); 
		scanRetItem.setIdShipmentType(cursor.getString(1));
		scanRetItem.setIdShipmentDetail(cursor.getString(2));				
		scanRetItem.setActioncode(cursor.getString(3));
		scanRetItem.setBarcode(cursor.getString(4));
		scanRetItem.setUnit(cursor.getString(5));
		scanRetItem.setPieces(cursor.getString(6));
		scanRetItem.setReference(cursor.getString(7));
		scanRetItem.setVehicle(cursor.getString(8));
		scanRetItem.setContainer(cursor.getString(9));
		scanRetItem.setDate(cursor.getString(10));
		scanRetItem.setIdProblemType(cursor.getString(11));
		scanRetItem.setProblemType(cursor.getString(12));
		// Column 13 holding '1' sets processed to true; '0' or any other text sets it to false.
		scanRetItem.setProcessed((cursor.getString(13).equals("1")));			
		scanRetItem.setScannedInOn(cursor.getString(14));
		scanRetItem.setScannedOutOn(cursor.getString(15));
		scanRetItem.setScannedBy(cursor.getString(16));
		scanRetItem.setLat(cursor.getString(17));
		scanRetItem.setLng(cursor.getString(18));
		return scanRetItem;
	}
		
	/**
	 * Overwrites every column except id in the row whose id equals item.getId(). Because id is the
	 * primary key, the returned count is 1 when that id exists and 0 when it does not.
	 */
	public int updateScanRetourItem(ScanRetourItem item) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COL_SCANRET_ID_SHIPMENT_TYPE, item.getIdShipmentType());
		values.put(COL_SCANRET_ID_DETAIL, item.getIdShipmentDetail());
		values.put(COL_SCANRET_ACTIONCODE, item.getActioncode());
		values.put(COL_SCANRET_BARCODE, item.getBarcode());
		values.put(COL_SCANRET_UNIT, item.getUnit());
		values.put(COL_SCANRET_PIECES, item.getPieces());
		values.put(COL_SCANRET_REFERENCE, item.getReference());
		values.put(COL_SCANRET_VEHICLE, item.getVehicle());
		values.put(COL_SCANRET_CONTAINER, item.getContainer()); 
		values.put(COL_SCANRET_DATE, item.getDate());
		values.put(COL_SCANRET_ID_PROBLEM, item.getIdProblemType());
		values.put(COL_SCANRET_PROBLEM, item.getProblemType());
		values.put(COL_SCANRET_PROCESSED, item.isProcessed() ? 1 : 0);
		values.put(COL_SCANRET_SCAN_IN_ON, item.getScannedInOn());
		values.put(COL_SCANRET_SCAN_OUT_ON, item.getScannedOutOn());
		values.put(COL_SCANRET_SCAN_BY, item.getScannedBy());
		values.put(COL_SCANRET_LAT, item.getLat());
		values.put(COL_SCANRET_LNG, item.getLng());
		int status = db.update(TABLE_SCANRET_ITEM, values,
				KEY_SCANRET_ID + " = ?", new String[] { String.valueOf(item.getId()) });
		db.close();
		return status;
	}

	/**
	 * Removes only the row with the item's id; no other field of the item is compared, and an id
	 * that is not present changes nothing.
	 */
	public void deleteScanRetourItem(ScanRetourItem item) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SCANRET_ITEM, KEY_SCANRET_ID + " = ?", new String[] { String.valueOf(item.getId()) });
		db.close();
		Log.i("deleteEvent", item.toString());
	}

	public void deleteAllScanRetourItems() {
		SQLiteDatabase db = this.getWritableDatabase();
		// The two deletes cover proc '1' and '0'. Both writers store only 1 or 0, so together the
		// deletes clear every row written through this class.
		db.delete(TABLE_SCANRET_ITEM, COL_SCANRET_PROCESSED + " = ?", new String[] { "1" });
		db.delete(TABLE_SCANRET_ITEM, COL_SCANRET_PROCESSED + " = ?", new String[] { "0" });
		db.close();
		Log.d(TAG, "deleteProcessedScanRetourItems");
	}
	
	public void deleteProcessedScanRetourItems(){
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes only rows marked processed, which leaves the '0' rows for
		// getAllScanRetourItemsNonProcessed.
		db.delete(TABLE_SCANRET_ITEM, COL_SCANRET_PROCESSED + " = ?", new String[] { "1" });
		db.close();
		Log.d(TAG, "deleteProcessedScanRetourItems");
	}
}
