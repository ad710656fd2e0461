package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.SiteStore;

import java.util.ArrayList;

/**
 * Keeps site/store pairs in their own SQLite file, with one row per pair keyed by an auto-assigned
 * integer id.
 */
public class SiteStoreHelper extends SQLiteOpenHelper
{
	final static String TAG = "SiteStoreHelper";

	/**
	 * Datamodel
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "logistiqoSiteStore.sqlite";
	private static final String TABLE_SITE_STORE = "sitestoretable";
	private static final String KEY_ID = "id";
	private static final String COL_SITE_STORE_SITE = "site";
	private static final String COL_SITE_STORE_STORE = "store";

	public static final String [] STORE_COLUMNS = {KEY_ID,COL_SITE_STORE_SITE,COL_SITE_STORE_STORE};

	/**
	 * Constructor
	 */
	public SiteStoreHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// With AUTOINCREMENT, a row inserted without an id gets a new one that never reuses an id
		// from a deleted row.
		String CREATE_SITE_STORE_TABLE = "CREATE TABLE " + TABLE_SITE_STORE + " ( " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COL_SITE_STORE_SITE + " TEXT, " + COL_SITE_STORE_STORE + " TEXT )";
		db.execSQL(CREATE_SITE_STORE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and all stored pairs.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SITE_STORE);

		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SITE_STORE);
		onCreate(db);
	}

	/**
	 * Adds a SiteStore to the database.
	 */
	public void addSiteStore(SiteStore siteStore) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		// No id is inserted, so the database assigns a new one.
		// The concatenation stores the site as text, so a null site is stored as the text "null".
		values.put(COL_SITE_STORE_SITE, "" + siteStore.getSite());
		values.put(COL_SITE_STORE_STORE, siteStore.getStore());
		db.insert(TABLE_SITE_STORE, null, values);
		db.close();
	}

	
	/**
	 * Returns the SiteStore with the given id, or null if there is none.
	 */
	public SiteStore findSiteStore(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// id is the primary key, so at most one row can match.
		Cursor cursor = db.query(TABLE_SITE_STORE, STORE_COLUMNS,
						" id = ?", new String[] { String.valueOf(id) },
						null, null, null, null);
		
	    if (cursor != null && cursor.moveToFirst()){
	        cursor.moveToFirst();
	        SiteStore siteStore = fillSiteStore(cursor);
	        cursor.close();
	        db.close();
	        return siteStore;
	    }
	    if (cursor != null) {
	        cursor.close();
	    }
	    db.close();
	    return null;
	}
	
	
	
	/*
	 * Returns all SiteStore objects for a specific site
	 */
	public ArrayList<SiteStore> findSitesStoreBySite(String site) {
		ArrayList<SiteStore> siteStores = new ArrayList<SiteStore>();
		String query = "SELECT  * FROM " + TABLE_SITE_STORE + " WHERE "+ COL_SITE_STORE_SITE +"=?";

		SQLiteDatabase db = this.getWritableDatabase();
		// The placeholder binds the value, so quotes need no escaping. String.valueOf turns a null
		// site into the text "null".
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(site) });

		if (cursor.moveToFirst()) {
			do {
				siteStores.add(fillSiteStore(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return siteStores;
	}

    /*
         * Returns all SiteStore objects for a specific site and store
         */
	public ArrayList<SiteStore> getSiteStoresBySiteAndStore(String site, String store) {
		ArrayList<SiteStore> siteStores = new ArrayList<SiteStore>();
		String query = "SELECT  * FROM " + TABLE_SITE_STORE 
				+ " WHERE "+ COL_SITE_STORE_SITE +"=? AND "+ COL_SITE_STORE_STORE +"=?";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(site), String.valueOf(store) });

		if (cursor.moveToFirst()) {
			do {
				siteStores.add(fillSiteStore(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return siteStores;
	}

	/*
	 * Returns all SiteStore objects
	 */
	public ArrayList<SiteStore> getAllSiteStores() {
		ArrayList<SiteStore> storeSite = new ArrayList<SiteStore>();

		String query = "SELECT  * FROM " + TABLE_SITE_STORE;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				storeSite.add(fillSiteStore(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return storeSite;
	}

	/**
	 * Updates a SiteStore.
	 * According to the choosen Id the SQlite Database updates the entry
	 */
	public int updateSiteStore(SiteStore siteStore) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COL_SITE_STORE_SITE, siteStore.getSite());
		values.put(COL_SITE_STORE_STORE, siteStore.getStore());

		// Returns 0 or 1, since id is the primary key.
		int i = db.update(TABLE_SITE_STORE, //table
				values, // column/value
				KEY_ID + " = ?", // selections
				new String[] { String.valueOf(siteStore.getId()) }); // selection
		// args

		db.close();

		return i;
	}

	/**
	 * Deletes a SiteStore.
	 * According to the choosen Id the SQlite Database deletes the entry
	 */
	public void deleteSiteStore(SiteStore siteStore) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SITE_STORE, KEY_ID + " = ?",
				new String[] { String.valueOf(siteStore.getId()) });
		db.close();
		Log.d("deleteSiteStore", siteStore.toString());
	}


	/**
	 * Deletes all SiteStore entries in the Database
	 */
	public void deleteAllPallet() {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_SITE_STORE, null, null);
		db.close();
	}


	/**
	 * Extract the Store information of a Cursor.
	 */
	private SiteStore fillSiteStore(Cursor cursor) {
		SiteStore storeSite = new SiteStore();
		// Positions 0 to 2 follow the table's column order: id, site, store. This holds for
		// STORE_COLUMNS as well as for SELECT *.
		storeSite.setId(cursor.getInt(0));
		storeSite.setSite(cursor.getString(1));
		storeSite.setStore(cursor.getString(2));
		return storeSite;
	}

}
