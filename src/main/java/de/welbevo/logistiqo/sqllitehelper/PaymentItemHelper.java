/*
 * Keeps payment items in their own SQLite file, mirroring the pallet helper: the table is built
 * from getQuery on creation and dropped and rebuilt on any version change. Inserts and updates
 * share fillValues to turn an item into column values, and every read maps rows back with fillData
 * by column position. All list reads go through getQueryListResult, which runs a raw SELECT and
 * closes the cursor and database in a finally block. The "processed" column is written as 0 or 1
 * into a TEXT column, and getAllPaymentItemsNonProcessed and fillData depend on that text form.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.PaymentItem;

import java.util.ArrayList;

public class PaymentItemHelper extends SQLiteOpenHelper {
	// Database
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "PaymentItem.sqlite";
	private static final String TABLE_PAYMENT = "PaymentItem";

	// Payment columns
	private static final String KEY_PAYMENT_ID = "id";
	private static final String COL_PAYMENT_IDSHIPMENT = "idshipment";
	private static final String COL_PAYMENT_CODE = "code";
	private static final String COL_PAYMENT_PROCESSED = "processed";
	private static final String COL_PAYMENT_CREATEDON = "createdOn";
	private static final String COL_PAYMENT_CREATEDBY = "createdBy";
	private static final String COL_PAYMENT_MODIFIEDON = "modifiedOn";
	private static final String COL_PAYMENT_MODIFIEDBY = "modifiedBy";

	static final String TAG = "PaymentItemHelper";

	/**
	 * The order here must match the CREATE TABLE order in getQuery, because fillData reads columns
	 * by index 0 to 7.
	 */
	public static final String[] PAYMENT_COLUMNS = { KEY_PAYMENT_ID,
			COL_PAYMENT_IDSHIPMENT, COL_PAYMENT_CODE, COL_PAYMENT_PROCESSED,
			COL_PAYMENT_CREATEDON, COL_PAYMENT_CREATEDBY,
			COL_PAYMENT_MODIFIEDON, COL_PAYMENT_MODIFIEDBY };

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public PaymentItemHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_SHIPMENT_TABLE = getQuery();
		db.execSQL(CREATE_SHIPMENT_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Changing DATABASE_VERSION deletes every stored payment item, because the table is
		// rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENT);
		onCreate(db);

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAYMENT);
		onCreate(db);

	}

	/**
	 * Adding a payment item
	 * 
	 * @param paymentItem
	 */
	public void addPayment(PaymentItem paymentItem) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		// fillValues includes the item's own id, so an item whose id already exists makes insert
		// fail and return -1.
		fillValues(values, paymentItem);

		db.insert(TABLE_PAYMENT, null, values);
		db.close();

	}

	/**
	 * Updating a payment item
	 * 
	 * @param paymentItem
	 *            payment item
	 * @return number of updated
	 */
	public int updatePaymentItem(PaymentItem paymentItem) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		// The id is written back along with the other columns, but because the WHERE clause
		// matches that same id, the key does not change.
		fillValues(values, paymentItem);

		// updating row
		int updated = db.update(TABLE_PAYMENT, values, KEY_PAYMENT_ID + " = ?",
				new String[] { String.valueOf(paymentItem.getId()) });
		db.close();
		return updated;

	}

	/**
	 * Get a payment item
	 * 
	 * @param id
	 *            payment item id
	 * @return payment item object
	 */
	public PaymentItem getPaymentItem(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = null;
		PaymentItem paymentItem = null;

		// Any failure is logged and rethrown unchecked, while the finally block still closes the
		// cursor and the database. When no row is found, null is returned.
		try {
			cursor = db.query(TABLE_PAYMENT, PAYMENT_COLUMNS,
					" " + KEY_PAYMENT_ID + " = ?",
					new String[] { String.valueOf(id) }, null, null, null, null);

			if (cursor != null && cursor.moveToFirst()) {
				cursor.moveToFirst();

				paymentItem = fillData(cursor);
			}
		} catch (Exception e) {
			Log.e(TAG, "Reading payment item failed", e);
			throw new RuntimeException(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.close();
		}

		return paymentItem;
	}

	public ArrayList<PaymentItem> getAllPaymentItems() {
		// SELECT * returns columns in table order, which is the order fillData expects.
		return getQueryListResult("SELECT  * FROM " + TABLE_PAYMENT);
	}

	public ArrayList<PaymentItem> getAllPaymentItemsNonProcessed() {
		// TEXT affinity stores the 0 written by fillValues as '0', so this text comparison finds
		// unprocessed items.
		return getQueryListResult("SELECT  * FROM " + TABLE_PAYMENT + " WHERE "
				+ COL_PAYMENT_PROCESSED + " ='0'");
	}

	/**
	 * Deleting a payment item
	 * 
	 * @param paymentItem
	 */
	public void deletePaymentItem(PaymentItem paymentItem) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_PAYMENT, KEY_PAYMENT_ID + " = ?",
				new String[] { String.valueOf(paymentItem.getId()) });
		db.close();
		// Logged after the database is closed, using only the in-memory item.
		Log.d("deletePayment", paymentItem.toString());
	}

	/**
	 * delete all payment items
	 */
	public void deleteAllPaymentItem() {
		SQLiteDatabase db = this.getWritableDatabase();
		// With no where clause, every payment item is removed, processed or not.
		db.delete(TABLE_PAYMENT, null, null);
		db.close();
	}

	// -------------YARDIMCI -------------------------------- //

	public ArrayList<PaymentItem> getQueryListResult(String query) {
		// Takes any SQL that returns the full column set in table order. A narrower SELECT would
		// shift the indexes used by fillData.
		Log.i("PaymentItemHelper", query);
		ArrayList<PaymentItem> PaymentItemList = new ArrayList<PaymentItem>();

		// A writable handle is opened even for reads, and it is closed in the finally block along
		// with the cursor.
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = null;

		try {
			cursor = db.rawQuery(query, null);

			if (cursor != null && cursor.moveToFirst()) {
				// looping through all rows and adding to list
				do {
					PaymentItem item = fillData(cursor);
					PaymentItemList.add(item);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.e(TAG, "Reading payment item list failed", e);
			throw new RuntimeException(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			db.close();
		}

		// return PaymentItem list
		return PaymentItemList;
	}

	/**
	 * Maps the current cursor row to a payment item.
	 * 
	 * @param cursor
	 * @return payment item
	 */
	private PaymentItem fillData(Cursor cursor) {
		PaymentItem item = new PaymentItem();

		item.setId(cursor.getInt(0));
		item.setIdShipment(cursor.getInt(1));
		item.setCode(cursor.getString(2));
		// A NULL in "processed" would throw here. Only the text '1' counts as processed, so any
		// other value reads as false.
		item.setProcessed(cursor.getString(3).equals("1"));
		item.setCreatedOn(cursor.getString(4));
		item.setCreatedBy(cursor.getString(5));
		item.setModifiedOn(cursor.getString(6));
		item.setModifiedBy(cursor.getString(7));

		return item;
	}

	private void fillValues(ContentValues values, PaymentItem paymentItem) {
		values.put(KEY_PAYMENT_ID, paymentItem.getId());
		values.put(COL_PAYMENT_IDSHIPMENT, paymentItem.getIdShipment());
		values.put(COL_PAYMENT_CODE, paymentItem.getCode());
		// The boolean is stored as 1 or 0, which the TEXT column keeps as '1' or '0'. Those are
		// the values fillData and the non-processed query compare against.
		values.put(COL_PAYMENT_PROCESSED, paymentItem.isProcessed() ? 1 : 0);
		values.put(COL_PAYMENT_CREATEDON, paymentItem.getCreatedOn());
		values.put(COL_PAYMENT_CREATEDBY, paymentItem.getCreatedBy());
		values.put(COL_PAYMENT_MODIFIEDON, paymentItem.getModifiedOn());
		values.put(COL_PAYMENT_MODIFIEDBY, paymentItem.getModifiedBy());

	}

	private String getQuery() {
		// Payment table
		String CREATE_SHIPMENT_TABLE = "CREATE TABLE " + TABLE_PAYMENT + " ( "
				+ KEY_PAYMENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_PAYMENT_IDSHIPMENT + " INTEGER, " + COL_PAYMENT_CODE
				+ " TEXT, " + COL_PAYMENT_PROCESSED + " TEXT, "
				+ COL_PAYMENT_CREATEDON + " TEXT, " + COL_PAYMENT_CREATEDBY
				+ " TEXT, " + COL_PAYMENT_MODIFIEDON + " TEXT, "
				+ COL_PAYMENT_MODIFIEDBY + " TEXT )";

		// The idshipment column has INTEGER affinity here, unlike the TEXT shipment id column in
		// the pallet table.
		return CREATE_SHIPMENT_TABLE;
	}
}
