/*
 * Keeps shipment type records in their own SQLite file, in one table whose id column is INTEGER
 * and every other column TEXT. Writers copy each ShipmentType getter into a matching column
 * through ContentValues. Readers pass each cursor row to fillShipmentType, which reads columns by
 * position and turns each flag column back into a boolean by comparing its text with "1". Every
 * public data method opens the database itself and closes it before returning, so no connection is
 * held between calls. Both list readers go through getQueryListResult, which logs the query,
 * prints any error and returns the rows read up to that point.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.ShipmentType;

import java.util.ArrayList;

public class ShipmentTypeHelper extends SQLiteOpenHelper
{
	/**
	 * Log tag used by getQueryListResult to log every raw query it runs.
	 */
	final static String TAG = "ShipmentTypeHelper";

	/**
	 * Passed to SQLiteOpenHelper; raising it runs onUpgrade, which drops the table and all stored
	 * rows.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "ShipmentType.sqlite";
	private static final String TABLE_SHIPMENTTYPE = "ShipmentType";

	// ShipmentType Table Columns names
	private static final String KEY_ID = "id";
	private static final String COL_CODE = "code";
	private static final String COL_NAME = "name";
	private static final String COL_RECEIPT = "receipt";
	private static final String COL_PICKLIST = "picklist";
	private static final String COL_ISSUE = "issue";
	private static final String COL_RECEIVER = "receiver";
	private static final String COL_SENDER = "sender";
	private static final String COL_SERVICE = "service";
	private static final String COL_GOODS = "goods";
	private static final String COL_DELIVERY_NOTE = "deliverynote";
	private static final String COL_ACCEPTED = "accepted";
	private static final String COL_ATLOAD = "atload";
	private static final String COL_COLLECTED = "collected";
	private static final String COL_DEPOT = "depot";
	private static final String COL_DELIVERY = "delivery";
	private static final String COL_ATUNLOAD = "atunload";
	private static final String COL_POD = "pod";
	private static final String COL_SCAN = "scan";
	private static final String COL_SCAN_RETOUR = "scanretour";
	private static final String COL_PALLET_EXCHANGE = "pallet";
	private static final String COL_CONTRUCTION_INDEX = "constructionindex";
	private static final String COL_LOAD_CARRIER = "loadcarrier";


	/**
	 * Order matters: it matches the CREATE TABLE column order in getQueryListResult's SELECT *
	 * results, and fillShipmentType reads these 23 columns by index 0 to 22.
	 */
	public static final String [] SHIPMENTTYPE_COLUMNS = {KEY_ID,COL_CODE,
			COL_NAME, COL_RECEIPT, COL_PICKLIST, COL_ISSUE, COL_RECEIVER,
			COL_SENDER, COL_SERVICE, COL_GOODS, COL_DELIVERY_NOTE,
			COL_ACCEPTED, COL_ATLOAD, COL_COLLECTED,COL_DEPOT,
			COL_DELIVERY, COL_ATUNLOAD, COL_POD, COL_SCAN, COL_SCAN_RETOUR,
			COL_PALLET_EXCHANGE, COL_CONTRUCTION_INDEX, COL_LOAD_CARRIER};

	/**
	 * The id column has no PRIMARY KEY or UNIQUE constraint, so several rows may share an id; the
	 * flag columns are TEXT, so a boolean stored as 1 or 0 is kept as the text "1" or "0".
	 */
	private String getQuery(){
		return "CREATE TABLE "+ TABLE_SHIPMENTTYPE + " ( "+ KEY_ID
				+" INTEGER, "+ COL_CODE + " TEXT, "+ COL_NAME +
				" TEXT, "+ COL_RECEIPT + " TEXT, "+ COL_PICKLIST +
				" TEXT, "+ COL_ISSUE + " TEXT, "+ COL_RECEIVER +
				" TEXT, "+ COL_SENDER + " TEXT, "+ COL_SERVICE +
				" TEXT, "+ COL_GOODS + " TEXT, "+ COL_DELIVERY_NOTE +
				" TEXT, "+ COL_ACCEPTED + " TEXT, "+ COL_ATLOAD +
				" TEXT, "+ COL_COLLECTED + " TEXT, "+ COL_DEPOT +
				" TEXT, "+ COL_DELIVERY + " TEXT, "+ COL_ATUNLOAD +
				" TEXT, "+ COL_POD + " TEXT, "+ COL_SCAN +
				" TEXT, "+ COL_SCAN_RETOUR + " TEXT, "+ COL_PALLET_EXCHANGE +
				" TEXT, "+ COL_CONTRUCTION_INDEX + " TEXT, "+ COL_LOAD_CARRIER
				+" TEXT )";
	}

	/**
	 * Only records the file name and version; the database file is opened, and onCreate runs, on
	 * the first getReadableDatabase or getWritableDatabase call.
	 */
	public ShipmentTypeHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_SHIPMENTTYPE_TABLE = getQuery();
		db.execSQL(CREATE_SHIPMENTTYPE_TABLE);
	}


	/**
	 * Upgrading keeps no data: the table is dropped and rebuilt empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHIPMENTTYPE);

		onCreate(db);
	}

	/**
	 * Without this override SQLiteOpenHelper throws on a lower version; here a downgrade also
	 * drops and rebuilds the table empty.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHIPMENTTYPE);
		onCreate(db);
	}

	/**
	 * Adds a ShipmentType to the database.
	 */
	public void addShipmentType(ShipmentType shipmentType) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		// The id comes from the caller, not from the database, so inserting an id that is already
		// stored adds a second row with it.
		values.put(KEY_ID, shipmentType.getId());
		values.put(COL_CODE, shipmentType.getCode());
		values.put(COL_NAME, shipmentType.getName());
		// From here on each value is a flag that fillShipmentType reads back as true only when its
		// column text is "1".
		values.put(COL_RECEIPT, shipmentType.getGoodsReceipt());
		values.put(COL_PICKLIST, shipmentType.getPicklist());
		values.put(COL_ISSUE, shipmentType.getGoodsIssue());
		values.put(COL_RECEIVER, shipmentType.getReceiverInApp());
		values.put(COL_SENDER, shipmentType.getSenderInApp());
		values.put(COL_SERVICE, shipmentType.getServiceInApp());
		values.put(COL_GOODS, shipmentType.getGoodsInApp());
		values.put(COL_DELIVERY_NOTE, shipmentType.getDeliveryNoteButtonInApp());
		values.put(COL_ACCEPTED, shipmentType.getAcceptedButtonInApp());
		values.put(COL_ATLOAD, shipmentType.getAtLoadSiteButtonInApp());
		values.put(COL_COLLECTED, shipmentType.getCollectedButtonInApp());
		values.put(COL_DEPOT, shipmentType.getDepotButtonInApp());
		values.put(COL_DELIVERY, shipmentType.getDeliveryButtonInApp());
		values.put(COL_ATUNLOAD, shipmentType.getAtUnloadSiteButtonInApp());
		values.put(COL_POD, shipmentType.getPodStatusButtonInApp());
		values.put(COL_SCAN, shipmentType.getScanButtonInApp());
		values.put(COL_SCAN_RETOUR, shipmentType.getScanRetour());
		values.put(COL_PALLET_EXCHANGE, shipmentType.getPalletExchange());
		values.put(COL_CONTRUCTION_INDEX, shipmentType.getConstructionIndex());
		values.put(COL_LOAD_CARRIER, shipmentType.getLoadCarrier());


		// The row id or -1 that insert returns is not passed on, so the caller cannot tell whether
		// the row was written.
		db.insert(TABLE_SHIPMENTTYPE, null, values);
		db.close();
	}


	/**
	 * Get a specific ShipmentType given its id.
	 * Returns null if no entry with that id exists.
	 */
	public ShipmentType getShipmentType(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		ShipmentType shipmentType = null;
		Cursor cursor = null;
		try {
			// Returns at most the first matching row; if duplicate ids exist, which row comes
			// first is up to SQLite.
			cursor = db.query(TABLE_SHIPMENTTYPE, SHIPMENTTYPE_COLUMNS,
					" id = ?", new String[] { String.valueOf(id) },
					null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				cursor.moveToFirst();
				// A null text in any flag column makes equals throw, and the catch below then
				// leaves the result null, the same as for a missing id.
				shipmentType = fillShipmentType(cursor);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception dbex) {
				dbex.printStackTrace();
			}
			// Runs in the finally block, so the database is closed after a failed query too.
			db.close();
		}
		return shipmentType;
	}

	/**
	 * Get all ShipmentTypes in the database.
	 */
	public ArrayList<ShipmentType> getAllShipmentTypes() {
		// Relies on SELECT * returning columns in table order, which fillShipmentType reads by
		// index.
		String query = "SELECT  * FROM " + TABLE_SHIPMENTTYPE;
		return getQueryListResult(query);
	}

	/**
	 * Get all ShipmentTypes for a specific code in the database.
	 */
	public ArrayList<ShipmentType> getShipmentTypesForCode(String code) {
		// sqlEscapeString quotes the value and doubles inner quotes, e.g. A'B becomes 'A''B'; a
		// null code becomes the text "null" through String.valueOf, so it matches only rows whose
		// code is that text.
		String query = "SELECT  * FROM " + TABLE_SHIPMENTTYPE +
				" WHERE "+ COL_CODE +" = "+ DatabaseUtils.sqlEscapeString(String.valueOf(code));
		return getQueryListResult(query);
	}

	/**
	 * Updates a ShipmentType.
	 * According to the chosen Id the SQlite Database updates the entry
	 */
	public int updateShipmentType(ShipmentType shipmentType) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// KEY_ID is left out of the values, so the id is only used to select rows and is never
		// changed.
		values.put(COL_CODE, shipmentType.getCode());
		values.put(COL_NAME, shipmentType.getName());
		values.put(COL_RECEIPT, shipmentType.getGoodsReceipt());
		values.put(COL_PICKLIST, shipmentType.getPicklist());
		values.put(COL_ISSUE, shipmentType.getGoodsIssue());
		values.put(COL_RECEIVER, shipmentType.getReceiverInApp());
		values.put(COL_SENDER, shipmentType.getSenderInApp());
		values.put(COL_SERVICE, shipmentType.getServiceInApp());
		values.put(COL_GOODS, shipmentType.getGoodsInApp());
		values.put(COL_DELIVERY_NOTE, shipmentType.getDeliveryNoteButtonInApp());
		values.put(COL_ACCEPTED, shipmentType.getAcceptedButtonInApp());
		values.put(COL_ATLOAD, shipmentType.getAtLoadSiteButtonInApp());
		values.put(COL_COLLECTED, shipmentType.getCollectedButtonInApp());
		values.put(COL_DEPOT, shipmentType.getDepotButtonInApp());
		values.put(COL_DELIVERY, shipmentType.getDeliveryButtonInApp());
		values.put(COL_ATUNLOAD, shipmentType.getAtUnloadSiteButtonInApp());
		values.put(COL_POD, shipmentType.getPodStatusButtonInApp());
		values.put(COL_SCAN, shipmentType.getScanButtonInApp());
		values.put(COL_SCAN_RETOUR, shipmentType.getScanRetour());
		values.put(COL_PALLET_EXCHANGE, shipmentType.getPalletExchange());
		values.put(COL_CONTRUCTION_INDEX, shipmentType.getConstructionIndex());
		values.put(COL_LOAD_CARRIER, shipmentType.getLoadCarrier());

		// Because ids are not unique, every row with this id is overwritten; the count of changed
		// rows is returned, 0 when the id is absent.
		int i = db.update(TABLE_SHIPMENTTYPE, values, KEY_ID + " = ?",
				new String[] { String.valueOf(shipmentType.getId()) });

		db.close();

		return i;
	}

	/**
	 * Deletes a ShipmentType.
	 * According to the chosen Id the SQlite Database deletes the entry
	 */
	public void deleteShipmentType(ShipmentType shipmentType) {

		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row carrying this id, not just one.
		db.delete(TABLE_SHIPMENTTYPE, KEY_ID + " = ?",
				new String[] { String.valueOf(shipmentType.getId()) });
		db.close();
		Log.d("deleteShipmentType", shipmentType.toString());
	}


	/**
	 * Deletes all Shipment Types.
	 */
	public void deleteAllShipmentType() {

		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes all rows but keeps the table.
		db.delete(TABLE_SHIPMENTTYPE, null, null);
		db.close();
	}

	/**
	 * This helper method is intended to retrieve a list of ShipmentType objects
	 * that were collected by passing a string query.
	 */
	public ArrayList<ShipmentType> getQueryListResult(String sqliteQuery) {
		// The query text is logged in full, including any escaped values built into it by
		// getShipmentTypesForCode.
		Log.i(TAG, sqliteQuery);
		ArrayList<ShipmentType> list = new ArrayList<ShipmentType>();

		// Opens the database in writable mode even though it only reads, and closes it in the
		// finally block.
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sqliteQuery, null);
			ShipmentType shipmentType = null;
			// moveToFirst is false for an empty result, so an empty list is returned rather than
			// null.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					shipmentType = fillShipmentType(cursor);
					list.add(shipmentType);
				} while (cursor.moveToNext());
			}

		} catch (Exception ex) {
			// Any exception, from the query or from fillShipmentType, stops the loop; the rows
			// already added stay in the list that is returned.
			ex.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception dbex) {
				dbex.printStackTrace();
			}
			db.close();
		}
		return list;
	}

	/**
	 * Extract ShipmentType data from a cursor sent as parameter.
	 */
	private ShipmentType fillShipmentType(Cursor cursor) {
		ShipmentType shipmentType = new ShipmentType();
		// The id is read as text and parsed, so a null id throws and the row is never built.
		shipmentType.setId((Integer.parseInt(cursor.getString(0))));
		shipmentType.setCode(cursor.getString(1));
		shipmentType.setName(cursor.getString(2));
		// Flags are true only for the exact text "1"; "0", "true" or any other text gives false,
		// and null throws.
		shipmentType.setGoodsReceipt(cursor.getString(3).equals("1"));
		shipmentType.setPicklist(cursor.getString(4).equals("1"));
		shipmentType.setGoodsIssue(cursor.getString(5).equals("1"));
		shipmentType.setReceiverInApp(cursor.getString(6).equals("1"));
		shipmentType.setSenderInApp(cursor.getString(7).equals("1"));
		shipmentType.setServiceInApp(cursor.getString(8).equals("1"));
		shipmentType.setGoodsInApp(cursor.getString(9).equals("1"));
		shipmentType.setDeliveryNoteButtonInApp(cursor.getString(10).equals("1"));
		shipmentType.setAcceptedButtonInApp(cursor.getString(11).equals("1"));
		shipmentType.setAtLoadSiteButtonInApp(cursor.getString(12).equals("1"));
		shipmentType.setCollectedButtonInApp(cursor.getString(13).equals("1"));
		shipmentType.setDepotButtonInApp(cursor.getString(14).equals("1"));
		shipmentType.setDeliveryButtonInApp(cursor.getString(15).equals("1"));
		shipmentType.setAtUnloadSiteButtonInApp(cursor.getString(16).equals("1"));
		shipmentType.setPodStatusButtonInApp(cursor.getString(17).equals("1"));
		shipmentType.setScanButtonInApp(cursor.getString(18).equals("1"));
		shipmentType.setScanRetour(cursor.getString(19).equals("1"));
		shipmentType.setPalletExchange(cursor.getString(20).equals("1"));
		shipmentType.setConstructionIndex(cursor.getString(21).equals("1"));
		// Index 22 is the last column; a new column must be appended in SHIPMENTTYPE_COLUMNS, the
		// CREATE TABLE text and here at index 23 to keep the positions aligned.
		shipmentType.setLoadCarrier(cursor.getString(22).equals("1"));

		return shipmentType;
	}
}
