/*
 * Keeps pallet records in their own SQLite file through Android's SQLiteOpenHelper, which creates
 * the single table on first use and drops and rebuilds it on any version change. Each public
 * method opens the database, runs one insert, query, update or delete, and closes it again, so
 * callers need no setup beyond the constructor. Every read path turns rows into Pallet objects
 * through fillPallet, which reads by column position. That works because ARTICLE_COLUMNS and the
 * CREATE TABLE statement list the same seven columns in the same order. The "del" column acts as a
 * soft-delete flag: the list queries return only rows whose text is '0'.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.Pallet;

import java.util.ArrayList;

public class PalletHelper extends SQLiteOpenHelper {
	// Database
	private static final int DATABASE_VERSION = 1;
	/**
	 * File name of the database in the app's private database directory, separate from the other
	 * helpers' files.
	 */
	private static final String DATABASE_NAME = "logistiqoPallet.sqlite";
	private static final String TABLE_PALLET = "pallettable";

	// Pallet columns
	private static final String KEY_ID = "id";
	private static final String COL_PALLET_IDSHIPMENT = "idshipm";
	private static final String COL_PALLET_NUMBER = "number";
	private static final String COL_PALLET_DESCRIPTION = "desc";
	private static final String COL_PALLET_JSON = "json";
	private static final String COL_PALLET_WEIGHT = "weight";
	private static final String COL_PALLET_DELETED = "del";

	static final String TAG = "PalletHelper";

	/**
	 * Column order here must stay in step with the CREATE TABLE order and with the indexes 0 to 6
	 * used in fillPallet.
	 */
	public static final String[] ARTICLE_COLUMNS = { KEY_ID,
			COL_PALLET_IDSHIPMENT, COL_PALLET_NUMBER, COL_PALLET_DESCRIPTION,
			COL_PALLET_JSON, COL_PALLET_WEIGHT, COL_PALLET_DELETED };

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public PalletHelper(Context context) {
		// The null cursor factory gives the default cursors, and the version number decides
		// whether onUpgrade or onDowngrade runs when the database is opened.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Pallet table
		String CREATE_SHIPMENT_TABLE = "CREATE TABLE " + TABLE_PALLET + " ( "
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_PALLET_IDSHIPMENT + " TEXT, " + COL_PALLET_NUMBER
				+ " TEXT, " + COL_PALLET_DESCRIPTION + " TEXT, "
				+ COL_PALLET_JSON + " TEXT, " + COL_PALLET_WEIGHT + " TEXT, "
				+ COL_PALLET_DELETED + " TEXT )";
		// Every column except id is TEXT, so numbers and flags written later are stored as text
		// under SQLite's type affinity rules, for example 0 becomes '0'.
		db.execSQL(CREATE_SHIPMENT_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change throws away all stored pallets, because the table is dropped and not
		// migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PALLET);
		onCreate(db);

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A downgrade is handled the same way as an upgrade; without this override the platform
		// would throw when the stored version is higher.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PALLET);
		onCreate(db);

	}

	/**
	 * Adding a pallet
	 * 
	 * @param pallet
	 */
	public void addPallet(Pallet pallet) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		// The id is taken from the pallet instead of left to AUTOINCREMENT, so an id that already
		// exists breaks the primary key and insert returns -1 instead of throwing.
		values.put(KEY_ID, pallet.getId());
		// Appending "" turns the shipment id into a string before it is stored. The text is read
		// back later with getInt.
		values.put(COL_PALLET_IDSHIPMENT, pallet.getIdShipment() + "");
		values.put(COL_PALLET_NUMBER, pallet.getNumber());
		values.put(COL_PALLET_DESCRIPTION, pallet.getDescription());
		values.put(COL_PALLET_JSON, pallet.getJson());
		values.put(COL_PALLET_WEIGHT, pallet.getWeight());
		// The list queries match the text '0' and fillPallet treats only '1' as deleted, so this
		// flag must end up stored as 0 or 1.
		values.put(COL_PALLET_DELETED, pallet.isDeleted());

		db.insert(TABLE_PALLET, null, values);
		db.close();

	}

	/**
	 * Get a pallet
	 * 
	 * @param id
	 *            pallet id
	 * @return pallet object
	 */
	public Pallet getPallet(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// Passing the id as a bound argument instead of building it into the SQL means only an
		// exact id match is returned, with at most one row because id is the primary key.
		Cursor cursor = db.query(TABLE_PALLET, ARTICLE_COLUMNS, " id = ?",
				new String[] { String.valueOf(id) }, null, null, null, null);

		// Each exit path closes both the cursor and the database. A missing row returns null, and
		// so does the case where no cursor comes back.
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				db.close();
				return null;
			}

			Pallet pallet = fillPallet(cursor);
			cursor.close();
			db.close();
			return pallet;
		}

		db.close();
		return null;
	}

	/**
	 * Get pallets by id Shipment
	 * 
	 * @param id
	 *            shipment id
	 * @return list of pallets
	 */
	public ArrayList<Pallet> getPalletsByShipment(String id) {
		ArrayList<Pallet> palletList = new ArrayList<Pallet>();

		// Soft-deleted rows are left out, so a pallet whose "del" is '1' stays in the table but
		// never shows up here.
		String query = "SELECT  * FROM " + TABLE_PALLET + " WHERE "
				+ COL_PALLET_IDSHIPMENT + "=? AND "
				+ COL_PALLET_DELETED + " = '0'";

		SQLiteDatabase db = this.getWritableDatabase();
		// String.valueOf on a null id gives the text "null", which matches no real shipment id, so
		// the result is an empty list and not an exception.
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(id) });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Pallet pallet = fillPallet(cursor);
				palletList.add(pallet);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		// return pallet list
		return palletList;
	}

	/**
	 * get pallets by id shipment and pallet number
	 * 
	 * @param id
	 *            shipment id
	 * @param number
	 *            pallet number
	 * @return list of pallets
	 */
	public ArrayList<Pallet> getPalletsByShipmentAndPalletNumber(String id,
			String number) {
		ArrayList<Pallet> palletList = new ArrayList<Pallet>();

		// Both shipment id and pallet number are compared as text, so "05" and "5" do not match
		// each other.
		String query = "SELECT  * FROM " + TABLE_PALLET + " WHERE "
				+ COL_PALLET_IDSHIPMENT + "=? AND "
				+ COL_PALLET_NUMBER + "=? AND "
				+ COL_PALLET_DELETED + " = '0'";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query,
				new String[] { String.valueOf(id), String.valueOf(number) });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Pallet pallet = fillPallet(cursor);
				palletList.add(pallet);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		// return pallet list
		return palletList;
	}

	/**
	 * Get all pallets that are not deleted
	 * 
	 * @return list of pallets in sqlite
	 */
	public ArrayList<Pallet> getAllPallets() {
		ArrayList<Pallet> palletList = new ArrayList<Pallet>();

		String query = "SELECT  * FROM " + TABLE_PALLET + " WHERE "
				+ COL_PALLET_DELETED + " = '0'";

		SQLiteDatabase db = this.getWritableDatabase();
		// With no WHERE arguments the query needs no selection args, and an empty table or
		// all-deleted rows give an empty list.
		Cursor cursor = db.rawQuery(query, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Pallet pallet = fillPallet(cursor);
				palletList.add(pallet);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		// return pallet list
		return palletList;
	}

	/**
	 * Updating a pallet
	 * 
	 * @param pallet
	 *            pallet
	 * @return number of updated
	 */
	public int updatePallet(Pallet pallet) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		// KEY_ID is left out of the values, so the row's id never changes. The id is used only in
		// the WHERE clause below.
		values.put(COL_PALLET_IDSHIPMENT, pallet.getIdShipment());
		values.put(COL_PALLET_NUMBER, pallet.getNumber());
		values.put(COL_PALLET_DESCRIPTION, pallet.getDescription());
		values.put(COL_PALLET_JSON, pallet.getJson());
		values.put(COL_PALLET_WEIGHT, pallet.getWeight());
		values.put(COL_PALLET_DELETED, pallet.isDeleted());

		// updating row
		int updated = db.update(TABLE_PALLET, values, KEY_ID + " = ?",
				new String[] { String.valueOf(pallet.getId()) });
		db.close();
		return updated;

	}

	/**
	 * Deleting a pallet
	 * 
	 * @param pallet
	 */
	public void deletePallet(Pallet pallet) {
		SQLiteDatabase db = this.getWritableDatabase();
		// This removes the row for good, unlike the soft delete that setting "del" to '1' through
		// updatePallet gives.
		db.delete(TABLE_PALLET, KEY_ID + " = ?",
				new String[] { String.valueOf(pallet.getId()) });
		db.close();
		// The log runs after the database is closed and uses only the in-memory pallet.
		Log.d("deletePallet", pallet.toString());
	}

	/**
	 * delete all pallets
	 */
	public void deleteAllPallet() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause deletes every row, soft-deleted ones included. The table itself and
		// its AUTOINCREMENT counter stay.
		db.delete(TABLE_PALLET, null, null);
		db.close();
	}

	/**
	 * Reads by position, not by name, so it works for both the explicit column list in getPallet
	 * and the SELECT * queries. SQLite turns stored text such as '12' into 12 for getInt.
	 */
	private Pallet fillPallet(Cursor cursor) {
		Pallet pallet = new Pallet();

		pallet.setId(cursor.getInt(0));
		pallet.setIdShipment(cursor.getInt(1));
		pallet.setNumber(cursor.getInt(2));
		pallet.setDescription(cursor.getString(3));
		pallet.setJson(cursor.getString(4));
		pallet.setWeight(cursor.getInt(5));
		// equals is called on the stored text, so a row whose "del" is NULL would throw here
		// instead of reading as false.
		pallet.setDeleted(cursor.getString(6).equals("1"));

		return pallet;
	}
}
