/*
 * Keeps scanned barcode records in one local SQLite table of 30 text columns plus an autoincrement
 * integer id, and converts between those rows and BarcodeItem objects. addBarcodeItem and
 * updateBarcodeItem copy the item's fields into ContentValues, while each query method runs a
 * filtered SELECT and passes every row to fillBarcodeItem, which reads the columns by position.
 * That positional mapping ties together the CREATE TABLE column order, APPBARCODE_COLUMNS and the
 * indexes 0 to 30 in fillBarcodeItem, so adding or moving a column means changing all three
 * together. Each add, get, update and delete method opens its own connection and closes it before
 * returning, so no connection is held between calls. The processed column holds the text 'true' or
 * 'false', and the unprocessed queries and the delete methods match exactly those strings.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.BarcodeItem;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper calls onCreate the first time the file is opened, and calls onUpgrade or
 * onDowngrade when DATABASE_VERSION differs from the version stored in the file.
 */
public class BarcodeItemHelper extends SQLiteOpenHelper {

	private static final String TAG = "BarcodeItemHelper";

	/**
	 * Raising or lowering this number makes the next open run onUpgrade or onDowngrade. Both of
	 * them drop the table, so every stored scan is lost.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Changing this name opens a separate, empty database file.
	 */
	private static final String DATABASE_NAME = "logistiqoBarcodeItem.sqlite";

	private static final String TABLE_BARCODE_ITEM = "barcodeitem";

	/**
	 * This is the only integer column. SQLite fills it on insert, and getBarcodeItem,
	 * updateBarcodeItem and deleteBarcodeItem use it as their key.
	 */
	private static final String KEY_BARCODE_ID = "id";
	private static final String COL_BARCODE_CLIENT = "client";
	private static final String COL_BARCODE_BARCODE = "barcode";
	private static final String COL_BARCODE_storage_space = "storagelocation";
	private static final String COL_BARCODE_ID_ARTICLE = "idarticle";
	private static final String COL_BARCODE_AWB = "awb";
	private static final String COL_BARCODE_ID_storage_space = "idstoragelocation";
	private static final String COL_BARCODE_USER = "user";
	private static final String COL_BARCODE_ACTIONCODE = "actioncode";
	private static final String COL_BARCODE_TIMESTAMP = "timestamp";
	/**
	 * Callers write 'true' or 'false' here as text. The queries and deletes compare against
	 * exactly those strings, so other spellings such as 'TRUE', or a null, never match them.
	 */
	private static final String COL_BARCODE_PROCESSED = "processed";
	private static final String COL_BARCODE_SHIPMENT_NUMBER = "shipment";
	private static final String COL_BARCODE_CUSTOMER = "customer";
	private static final String COL_BARCODE_SENDER = "sender";
	private static final String COL_BARCODE_RECEIVER = "receiver";
	private static final String COL_BARCODE_ITEM = "item";
	private static final String COL_BARCODE_PLANNED_QUANTITY = "plqty";
	private static final String COL_BARCODE_QUANTITY = "quantity";
	private static final String COL_BARCODE_WEIGHT = "weight";
	private static final String COL_BARCODE_SLC = "slc";
	private static final String COL_BARCODE_LLC = "llc";
	private static final String COL_BARCODE_ID_MANIFEST = "idmanifest";
	private static final String COL_BARCODE_FROM_DEPOT = "fromdepot";
	private static final String COL_BARCODE_TO_DEPOT = "todepot";
	private static final String COL_BARCODE_TYPE = "type";
	private static final String COL_BARCODE_IDCOLLECTGOODS = "idcollgoods";
	private static final String COL_BARCODE_ID_SHIPMENT = "idshipment";
	private static final String COL_BARCODE_ERRORTEXT = "errortext";
	private static final String COL_BARCODE_PALLET = "plbc";
	private static final String COL_BARCODE_LOT = "lot";
	private static final String COL_BARCODE_SITE_NUMBER = "sitenumber";


	/**
	 * The order here must be the CREATE TABLE order, because getBarcodeItem uses this as its
	 * projection and fillBarcodeItem reads the result by index. For example, index 9 must stay
	 * processed and index 30 must stay sitenumber.
	 */
	public static final String[] APPBARCODE_COLUMNS = { KEY_BARCODE_ID, COL_BARCODE_CLIENT,
			COL_BARCODE_USER, COL_BARCODE_AWB, COL_BARCODE_BARCODE, COL_BARCODE_storage_space,
			COL_BARCODE_ID_storage_space, COL_BARCODE_ACTIONCODE, COL_BARCODE_TIMESTAMP, COL_BARCODE_PROCESSED,
			COL_BARCODE_SHIPMENT_NUMBER, COL_BARCODE_CUSTOMER, COL_BARCODE_SENDER, COL_BARCODE_RECEIVER, COL_BARCODE_ITEM,
			COL_BARCODE_PLANNED_QUANTITY, COL_BARCODE_QUANTITY, COL_BARCODE_WEIGHT,
			COL_BARCODE_SLC,
			COL_BARCODE_LLC,
			COL_BARCODE_ID_MANIFEST,
			COL_BARCODE_FROM_DEPOT,
			COL_BARCODE_TO_DEPOT,
			COL_BARCODE_TYPE,
			COL_BARCODE_IDCOLLECTGOODS,
			COL_BARCODE_ERRORTEXT,
			COL_BARCODE_PALLET,
			COL_BARCODE_ID_ARTICLE,
			COL_BARCODE_ID_SHIPMENT,
			COL_BARCODE_LOT,
			COL_BARCODE_SITE_NUMBER

	};

	/**
	 * The constructor does not open the file. SQLiteOpenHelper opens it, and runs onCreate if
	 * needed, on the first getWritableDatabase or getReadableDatabase call.
	 */
	public BarcodeItemHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except id is TEXT, so values such as quantity, weight and timestamp are
		// stored and compared as strings.
		String CREATE_BARCODEITEM_TABLE = "CREATE TABLE " + TABLE_BARCODE_ITEM
				+ " ( " + KEY_BARCODE_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_BARCODE_CLIENT
				+ " TEXT, " + COL_BARCODE_USER + " TEXT, " + COL_BARCODE_AWB
				+ " TEXT, " + COL_BARCODE_BARCODE
				+ " TEXT, " + COL_BARCODE_storage_space
				+ " TEXT, " + COL_BARCODE_ID_storage_space
				+ " TEXT, " + COL_BARCODE_ACTIONCODE
				+ " TEXT, " + COL_BARCODE_TIMESTAMP
				+ " TEXT, " + COL_BARCODE_PROCESSED
				+ " TEXT, " + COL_BARCODE_SHIPMENT_NUMBER
				+ " TEXT, " + COL_BARCODE_CUSTOMER
				+ " TEXT, " + COL_BARCODE_SENDER
				+ " TEXT, " + COL_BARCODE_RECEIVER
				+ " TEXT, " + COL_BARCODE_ITEM
				+ " TEXT, " + COL_BARCODE_PLANNED_QUANTITY
				+ " TEXT, " + COL_BARCODE_QUANTITY
				+ " TEXT, " + COL_BARCODE_WEIGHT
				+ " TEXT, " + COL_BARCODE_SLC
				+ " TEXT, " + COL_BARCODE_LLC
				+ " TEXT, " + COL_BARCODE_ID_MANIFEST
				+ " TEXT, " + COL_BARCODE_FROM_DEPOT
				+ " TEXT, " + COL_BARCODE_TO_DEPOT
                + " TEXT, " + COL_BARCODE_TYPE
				+ " TEXT, " + COL_BARCODE_IDCOLLECTGOODS
				+ " TEXT, " + COL_BARCODE_ERRORTEXT
				+ " TEXT, " + COL_BARCODE_PALLET
				+ " TEXT," + COL_BARCODE_ID_ARTICLE
				+ " TEXT, " + COL_BARCODE_ID_SHIPMENT
				+ " TEXT, " + COL_BARCODE_LOT
				+ " TEXT, " + COL_BARCODE_SITE_NUMBER + " TEXT )";
		db.execSQL(CREATE_BARCODEITEM_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop and rebuild keeps the schema in step with onCreate but discards all existing
		// rows.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BARCODE_ITEM);
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade follows the same drop and rebuild path, so the table is always recreated
		// empty rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BARCODE_ITEM);
		onCreate(db);
	}

	/**
	 * Inserts the item as a new row and writes the generated row id back into barcodeItem, so the
	 * caller can later update or delete that row with the same object.
	 */
	public void addBarcodeItem(BarcodeItem barcodeItem) {
		Log.d(TAG, barcodeItem.toString());
		SQLiteDatabase db = this.getWritableDatabase();

		// The id is never put, so the database assigns a new one, which is set on barcodeItem.
		ContentValues values = new ContentValues();
		values.put(COL_BARCODE_CLIENT, barcodeItem.getClient());
		values.put(COL_BARCODE_USER, barcodeItem.getUser());
		values.put(COL_BARCODE_AWB, barcodeItem.getAwb());
		values.put(COL_BARCODE_BARCODE, barcodeItem.getBarcode());
		values.put(COL_BARCODE_storage_space, barcodeItem.getStorageLocation());
		values.put(COL_BARCODE_ID_storage_space, barcodeItem.getIdStorageLocation());
		values.put(COL_BARCODE_ACTIONCODE, barcodeItem.getActioncode());
		values.put(COL_BARCODE_TIMESTAMP, barcodeItem.getTimestamp());
		values.put(COL_BARCODE_PROCESSED, barcodeItem.getProcessed());
		values.put(COL_BARCODE_SHIPMENT_NUMBER, barcodeItem.getShipmentNumber());
		values.put(COL_BARCODE_CUSTOMER, barcodeItem.getCustomer());
		values.put(COL_BARCODE_SENDER, barcodeItem.getSender());
		values.put(COL_BARCODE_RECEIVER, barcodeItem.getReceiver());
		values.put(COL_BARCODE_ITEM, barcodeItem.getItem());
		values.put(COL_BARCODE_PLANNED_QUANTITY, barcodeItem.getPlannedQuantity());
		values.put(COL_BARCODE_QUANTITY, barcodeItem.getQuantity());
		values.put(COL_BARCODE_WEIGHT, barcodeItem.getWeight());
		values.put(COL_BARCODE_SLC, barcodeItem.getSlc());
		values.put(COL_BARCODE_LLC, barcodeItem.getLlc());
		values.put(COL_BARCODE_ID_MANIFEST, barcodeItem.getIdMmanifest());
		values.put(COL_BARCODE_FROM_DEPOT, barcodeItem.getFromDepot());
		values.put(COL_BARCODE_TO_DEPOT, barcodeItem.getToDepot());
        values.put(COL_BARCODE_TYPE, barcodeItem.getBarcodeType());
		values.put(COL_BARCODE_IDCOLLECTGOODS, barcodeItem.getIdCollectGoods());
		values.put(COL_BARCODE_ERRORTEXT, barcodeItem.getErrorText());

		values.put(COL_BARCODE_PALLET, barcodeItem.getPallet());
		values.put(COL_BARCODE_ID_ARTICLE, barcodeItem.getIdArticle());
		values.put(COL_BARCODE_ID_SHIPMENT, barcodeItem.getIdShipment());
		values.put(COL_BARCODE_LOT, barcodeItem.getLot());
		values.put(COL_BARCODE_SITE_NUMBER, barcodeItem.getSiteNumber());


		// SQLiteDatabase.insert returns the new row id as a long, which is narrowed to int here.
		// If the insert fails it returns -1, and the item then carries -1 as its id.
		barcodeItem.setId((int) db.insert(TABLE_BARCODE_ITEM, null, values));
		db.close();

	}
	
	

	/**
	 * Fetches the single row with this primary key.
	 */
	public BarcodeItem getBarcodeItem(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// The id is bound as text, for example 42 becomes "42". SQLite converts it to a number
		// when comparing it with the INTEGER id column, so the lookup still matches the key.
		Cursor cursor = db.query(TABLE_BARCODE_ITEM, APPBARCODE_COLUMNS,
				" id = ?", new String[] { String.valueOf(id) }, null, null,
				null, null);
		// Returns null when no row has the given id.
		BarcodeItem barcodeItem = null;
		if (cursor != null && cursor.moveToFirst())
			barcodeItem = fillBarcodeItem(cursor);
		cursor.close();

        db.close();
		return barcodeItem;
	}
	
	/**
	 * Returns every row whose barcode text equals the argument. There is no ORDER BY, so the row
	 * order is whatever SQLite yields, and the list is empty when nothing matches.
	 */
	public ArrayList<BarcodeItem> getBarcodeItemsByBarcode(String barcode) {
		ArrayList<BarcodeItem> barcodeItems = new ArrayList<BarcodeItem>();
		String selectQuery = "SELECT  * FROM " + TABLE_BARCODE_ITEM+" WHERE "+ COL_BARCODE_BARCODE +"=?";

		SQLiteDatabase db = this.getWritableDatabase();
		// String.valueOf turns a null argument into the text "null", so a null barcode matches
		// only rows that store that literal text, never SQL NULL values.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(barcode) });

		// moveToFirst returns false on an empty result, which skips the do-while loop entirely.
		// Otherwise the loop reads the first row before advancing, so no row is missed.
		if (cursor.moveToFirst()) {
			do {
				barcodeItems.add(fillBarcodeItem(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return barcodeItems;
	}

	// Get all barcodeItems for a manifest and an actioncode
	public ArrayList<BarcodeItem> getAllBarcodeItemsForIdManifest(String idManifest, String actioncode) {
		ArrayList<BarcodeItem> barcodeItems = new ArrayList<BarcodeItem>();
				// Both conditions must hold. For example, manifest "M1" with actioncode "A" skips
				// rows of manifest "M1" that carry actioncode "B".
				String selectQuery = "SELECT  * FROM " + TABLE_BARCODE_ITEM+" WHERE "+ COL_BARCODE_ID_MANIFEST +"=? AND "+COL_BARCODE_ACTIONCODE+"=?";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(idManifest), String.valueOf(actioncode) });

		if (cursor.moveToFirst()) {
			do {
				barcodeItems.add(fillBarcodeItem(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return barcodeItems;
	}

	// Get All barcodeItems for a place and a receiver/sender
	public ArrayList<BarcodeItem> getAllBarcodeItemsForSenderReceiver(
			boolean all, String actionCode, String place, String senderReceiver) {
		ArrayList<BarcodeItem> barcodeItems = new ArrayList<BarcodeItem>();
		String selectQuery = "";
		String[] selectionArgs = null;
		// When all is true, the sender column is compared with place and the receiver column with
		// senderReceiver, and the newest ids come first.
		if (all) {
			selectQuery = "SELECT  * FROM " + TABLE_BARCODE_ITEM
					+ " WHERE " + COL_BARCODE_ACTIONCODE + "=?"
					+ " AND " + COL_BARCODE_SENDER + " = ? AND "
					+ COL_BARCODE_RECEIVER + " =?  ORDER BY "
					+KEY_BARCODE_ID+" DESC";
			selectionArgs = new String[] { String.valueOf(actionCode), String.valueOf(place),
					String.valueOf(senderReceiver) };
		} else {
			// When all is false, every argument is ignored and all unprocessed rows are returned
			// in unspecified order. selectionArgs stays null, which rawQuery accepts because this
			// query has no placeholders.
			selectQuery = "SELECT  * FROM " + TABLE_BARCODE_ITEM+" WHERE "+ COL_BARCODE_PROCESSED +"='false'";
		}

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

		if (cursor.moveToFirst()) {
			do {
				barcodeItems.add(fillBarcodeItem(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return barcodeItems;
	}

	// Get all barcodeItems for an actioncode and an awb
	public ArrayList<BarcodeItem> getAllBarcodeItems(boolean all,
			String actionCode, String place) {
		ArrayList<BarcodeItem> barcodeItems = new ArrayList<BarcodeItem>();
		String selectQuery = "";
		String[] selectionArgs = null;
		// When all is true, place is compared with the awb column. For example, actionCode "X"
		// with place "123" returns rows with actioncode "X" and awb "123", highest id first.
		if(all){
		selectQuery = "SELECT  * FROM " + TABLE_BARCODE_ITEM
				+ " WHERE " + COL_BARCODE_ACTIONCODE + "=?"
				+ " AND " + COL_BARCODE_AWB + "=?  ORDER BY "
				+KEY_BARCODE_ID+" DESC";
		selectionArgs = new String[] { String.valueOf(actionCode), String.valueOf(place) };
		}else{
			// Same as the sender/receiver variant: without all, only the processed='false' filter
			// applies and actionCode and place are not used.
			selectQuery = "SELECT  * FROM " + TABLE_BARCODE_ITEM+" WHERE "+ COL_BARCODE_PROCESSED +"='false'";	
		}

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

		if (cursor.moveToFirst()) {
			do {
				barcodeItems.add(fillBarcodeItem(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return barcodeItems;
	}
	
	public ArrayList<BarcodeItem> getAllBarcodeItemsForActioncodeAndShipment(String actioncode, String shipment){
		ArrayList<BarcodeItem> barcodeItems = new ArrayList<BarcodeItem>();
		
		// Rows are sorted by storage location as text, so "B10" comes before "B2" and an empty
		// string comes before either.
		String selectQuery = "SELECT  * FROM " + TABLE_BARCODE_ITEM
				+ " WHERE " + COL_BARCODE_ACTIONCODE + "=?"
				+ " AND " + COL_BARCODE_SHIPMENT_NUMBER + "=?" + " ORDER BY " + COL_BARCODE_storage_space + " ASC ";
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(actioncode), String.valueOf(shipment) });
		
		if (cursor.moveToFirst()) {
			do {
				barcodeItems.add(fillBarcodeItem(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return barcodeItems;
	}
	
	public ArrayList<BarcodeItem> getAllBarcodeItemsForActioncodeShipmentAndStoreLocation(String actioncode, String shipment, String storeLocation){
		ArrayList<BarcodeItem> barcodeItems = new ArrayList<BarcodeItem>();
		
		// All three values must match exactly. The rows are not sorted, unlike the shipment-only
		// query above.
		String selectQuery = "SELECT  * FROM " + TABLE_BARCODE_ITEM
				+ " WHERE " + COL_BARCODE_ACTIONCODE + "=?"
				+ " AND " + COL_BARCODE_SHIPMENT_NUMBER + "=?"
				+ " AND " + COL_BARCODE_storage_space + "=?";
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(actioncode),
				String.valueOf(shipment), String.valueOf(storeLocation) });
		
		if (cursor.moveToFirst()) {
			do {
				barcodeItems.add(fillBarcodeItem(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return barcodeItems;
	}

	public ArrayList<BarcodeItem> getAllBarcodeItemsForActioncode(String actionCode) {
		ArrayList<BarcodeItem> barcodeItems = new ArrayList<BarcodeItem>();
		// Filters on actioncode only, with no processed filter and no ordering, so both processed
		// and unprocessed rows are returned.
		String selectQuery = "SELECT  * FROM " + TABLE_BARCODE_ITEM
				+ " WHERE " + COL_BARCODE_ACTIONCODE + "=?";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(actionCode) });

		if (cursor.moveToFirst()) {
			do {
				barcodeItems.add(fillBarcodeItem(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return barcodeItems;
    }

    // Get All barcodeItems for a certain actioncode and barcode type
    public ArrayList<BarcodeItem> getAllBarcodeItemsForActioncodeAndBarcodeType(String actionCode, String barcode_type) {
        ArrayList<BarcodeItem> barcodeItems = new ArrayList<BarcodeItem>();
        // The type column is the value that addBarcodeItem and updateBarcodeItem take from
        // getBarcodeType.
        String selectQuery = "SELECT  * FROM " + TABLE_BARCODE_ITEM
                + " WHERE " + COL_BARCODE_ACTIONCODE + "=? AND "+ COL_BARCODE_TYPE+ " =?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,
                new String[] { String.valueOf(actionCode), String.valueOf(barcode_type) });

        if (cursor.moveToFirst()) {
            do {
                barcodeItems.add(fillBarcodeItem(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return barcodeItems;
    }

	/**
	 * Maps the cursor's current row to a new BarcodeItem by column index. This relies on the row
	 * having the 31 columns in table order, which holds for SELECT * on this table and for the
	 * APPBARCODE_COLUMNS projection.
	 */
	private BarcodeItem fillBarcodeItem(Cursor cursor) {
		BarcodeItem barcodeItem = new BarcodeItem();
		// The id is read as text and parsed back to an int, so it must hold a numeric value. It
		// always does for rows created by SQLite's autoincrement.
		barcodeItem.setId(Integer.parseInt(cursor.getString(0)));
		barcodeItem.setClient(cursor.getString(1));
		barcodeItem.setUser(cursor.getString(2));
		barcodeItem.setAwb(cursor.getString(3));
		barcodeItem.setBarcode(cursor.getString(4));
		barcodeItem.setStorageLocation(cursor.getString(5));
		barcodeItem.setIdStorageLocation(cursor.getString(6));
		barcodeItem.setActioncode(cursor.getString(7));
		barcodeItem.setTimestamp(cursor.getString(8));

		// The processed text is copied unchanged; no conversion to a boolean happens here.
		barcodeItem.setProcessed(cursor.getString(9));
		barcodeItem.setShipmentNumber(cursor.getString(10));
		barcodeItem.setCustomer(cursor.getString(11));
		barcodeItem.setSender(cursor.getString(12));
		barcodeItem.setReceiver(cursor.getString(13));
		barcodeItem.setItem(cursor.getString(14));
		barcodeItem.setPlannedQuantity(cursor.getString(15));
		barcodeItem.setQuantity(cursor.getString(16));
		barcodeItem.setWeight(cursor.getString(17));
		barcodeItem.setSlc(cursor.getString(18));
		barcodeItem.setLlc(cursor.getString(19));
		barcodeItem.setIdMmanifest(cursor.getString(20));
		barcodeItem.setFromDepot(cursor.getString(21));
		barcodeItem.setToDepot(cursor.getString(22));
		barcodeItem.setBarcodeType(cursor.getString(23));
		barcodeItem.setIdCollectGoods(cursor.getString(24));
		barcodeItem.setErrorText(cursor.getString(25));
		barcodeItem.setPallet(cursor.getString(26));
		barcodeItem.setIdArticle(cursor.getString(27));
		barcodeItem.setIdShipment(cursor.getString(28));
		barcodeItem.setLot(cursor.getString(29));
		barcodeItem.setSiteNumber(cursor.getString(30));
		return barcodeItem;
	}

	// Updating a single barcode item
	public int updateBarcodeItem(BarcodeItem barcodeItem) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Every column except id is overwritten from the item, including fields that are null, so
		// an item with unset fields clears those columns in the stored row.
		ContentValues values = new ContentValues();
		values.put(COL_BARCODE_CLIENT, barcodeItem.getClient());
		values.put(COL_BARCODE_USER, barcodeItem.getUser());
		values.put(COL_BARCODE_BARCODE, barcodeItem.getBarcode());
		values.put(COL_BARCODE_AWB, barcodeItem.getAwb());
		values.put(COL_BARCODE_storage_space, barcodeItem.getStorageLocation());
		values.put(COL_BARCODE_ID_storage_space, barcodeItem.getIdStorageLocation());
		values.put(COL_BARCODE_ACTIONCODE, barcodeItem.getActioncode());
		values.put(COL_BARCODE_TIMESTAMP, barcodeItem.getTimestamp());
		values.put(COL_BARCODE_PROCESSED, barcodeItem.getProcessed());
		values.put(COL_BARCODE_SHIPMENT_NUMBER, barcodeItem.getShipmentNumber());
		values.put(COL_BARCODE_CUSTOMER, barcodeItem.getCustomer());
		values.put(COL_BARCODE_SENDER, barcodeItem.getSender());
		values.put(COL_BARCODE_RECEIVER, barcodeItem.getReceiver());
		values.put(COL_BARCODE_ITEM, barcodeItem.getItem());
		values.put(COL_BARCODE_PLANNED_QUANTITY, barcodeItem.getPlannedQuantity());
		values.put(COL_BARCODE_QUANTITY, barcodeItem.getQuantity());
		values.put(COL_BARCODE_WEIGHT, barcodeItem.getWeight());
		values.put(COL_BARCODE_SLC, barcodeItem.getSlc());
		values.put(COL_BARCODE_LLC, barcodeItem.getLlc());
		values.put(COL_BARCODE_ID_MANIFEST, barcodeItem.getIdMmanifest());
		values.put(COL_BARCODE_FROM_DEPOT, barcodeItem.getFromDepot());
		values.put(COL_BARCODE_TO_DEPOT, barcodeItem.getToDepot());
        values.put(COL_BARCODE_TYPE, barcodeItem.getBarcodeType());
		values.put(COL_BARCODE_IDCOLLECTGOODS, barcodeItem.getIdCollectGoods());
		values.put(COL_BARCODE_ERRORTEXT, barcodeItem.getErrorText());
		values.put(COL_BARCODE_PALLET, barcodeItem.getPallet());
		values.put(COL_BARCODE_ID_ARTICLE, barcodeItem.getIdArticle());
		values.put(COL_BARCODE_ID_SHIPMENT, barcodeItem.getIdShipment());
		values.put(COL_BARCODE_LOT, barcodeItem.getLot());
		values.put(COL_BARCODE_SITE_NUMBER, barcodeItem.getSiteNumber());

		// updating row
		int i = db.update(TABLE_BARCODE_ITEM, values, KEY_BARCODE_ID + " = ?",
				new String[] { String.valueOf(barcodeItem.getId()) });

		db.close();
		// Returns the number of rows changed. Because id is the primary key, this is 1 when the
		// row exists and 0 when no row has that id.
		return i;
	}

	// Deleting a single barcode item
	public void deleteBarcodeItem(BarcodeItem barcodeItem) {
		// Only the id of barcodeItem is used to find the row. Deleting an id that is not stored
		// changes nothing.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_BARCODE_ITEM, KEY_BARCODE_ID + " = ?",
				new String[] { String.valueOf(barcodeItem.getId()) });
		db.close();
		// The item is logged after the connection is closed, and whether or not a row was actually
		// removed.
		Log.i("deleteEvent", barcodeItem.toString());
	}

	// Deleting all processed and unprocessed barcode items
	public void deleteAllBarcodeItems() {
		// Removes only rows whose processed text is 'true' or 'false', using one delete for each
		// value. Rows where processed is null or holds any other text remain in the table.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_BARCODE_ITEM, COL_BARCODE_PROCESSED + " = ?", new String[]{"true"});
		db.delete(TABLE_BARCODE_ITEM, COL_BARCODE_PROCESSED + " = ?", new String[]{"false"});
		db.close();
		Log.d(TAG, "deleteProcessedBarcodeItems");
	}

	/**
	 * Removes only rows marked 'true', leaving rows with 'false' in place for the unprocessed
	 * queries to find.
	 */
	public void deleteProcessedBarcodeItems() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_BARCODE_ITEM, COL_BARCODE_PROCESSED + " = ?", new String[]{"true"});
        db.close();
        Log.d(TAG, "deleteProcessedBarcodeItems");
    }

}
