/*
 * Stores scanned manifest items in one SQLite table inside its own database file, mapping each
 * ScanManifestItem to one row and back. Writes go through fillValues, which fills ContentValues by
 * column name. Every read turns a cursor row into an item through fillItem, which reads by column
 * position, so the table, SCANMAN_COLUMNS and SELECT * must all yield the same column order. Each
 * public method opens the database, runs one insert, update, delete or query, and closes it again,
 * so no connection is kept between calls. Lookups pass SQL with ? placeholders and their values to
 * the private getQueryListResult, which gathers the matching rows into a new list; a version
 * change drops the table and recreates it empty.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.ScanManifestItem;

import java.util.ArrayList;

public class ScanManifestItemHelper extends SQLiteOpenHelper {

    /**
     * Log tag for the insert, update, query and bulk-delete messages; deleteScanManifestItem logs
     * under its own tag instead.
     */
    private static final String TAG = "ScanManifestItemHelper";
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "ScanManifestItem.sqlite";
    // Table name
    private static final String TABLE_SCANMAN_ITEM = "ScanManifestItem";
    /**
     * Primary key column: fillValues never writes it, so SQLite assigns it on insert, and update
     * and delete find the row by it. These name strings are the stored schema, so renaming one or
     * changing the layout needs a higher DATABASE_VERSION, because onCreate only runs for a new
     * file and existing installs would keep the old table.
     */
    private static final String KEY_SCANMAN_ID = "id";
    private static final String COL_SCANMAN_ID_GROUP = "idgroup";
    private static final String COL_SCANMAN_ID_MANIFEST = "idmanifest";
    private static final String COL_SCANMAN_ID_TYPE = "idtype";
    private static final String COL_SCANMAN_ID_DETAIL = "iddetail";
    private static final String COL_SCANMAN_ID_GOODS = "idgoods";
    private static final String COL_SCANMAN_ID_GOODSRECEIPT = "idgoodsreceipt";
    private static final String COL_SCANMAN_ID_BARCODETYPE = "idbcodetype";
    private static final String COL_SCANMAN_ACTIONCODE = "actioncode";
    private static final String COL_SCANMAN_BARCODE = "barcode";
    private static final String COL_SCANMAN_REFERENCE = "reference";
    private static final String COL_SCANMAN_CUSTOMERREF = "customerref";
    private static final String COL_SCANMAN_DESCRIPTION = "description";
    private static final String COL_SCANMAN_STORAGE = "storage";
    private static final String COL_SCANMAN_PALLET = "pallet";
    private static final String COL_SCANMAN_LOAD_CARRIER_NUMBER = "loadCarrierNumber";
    /**
     * The column is stored under exactly this spelling, and the rest of the class refers to it
     * only through this constant.
     */
    private static final String COL_SCANMAN_CONSTRUCTION_INDEX = "construcationIndex";
    private static final String COL_SCANMAN_PIECES = "pieces";
    private static final String COL_SCANMAN_SLC = "slc";
    private static final String COL_SCANMAN_LLC = "llc";
    private static final String COL_SCANMAN_UNIT = "unit";
    private static final String COL_SCANMAN_ID_PROBLEM = "idproblem";
    private static final String COL_SCANMAN_PROBLEM = "problem";
    private static final String COL_SCANMAN_RETOUR = "retour";
    /**
     * Processed flag column: fillValues writes 1 or 0, which the TEXT column stores as '1' or '0',
     * so the unprocessed queries compare against the text '0' and the delete methods bind "1" and
     * "0" as strings.
     */
    private static final String COL_SCANMAN_PROCESSED = "proc";
    private static final String COL_SCANMAN_CREATENEW = "createnew";
    private static final String COL_SCANMAN_SCAN_IN_ON = "scaninon";
    private static final String COL_SCANMAN_SCAN_OUT_ON = "scanouton";
    private static final String COL_SCANMAN_SCAN_BY = "scanby";
    private static final String COL_SCANMAN_LAT = "lat";
    private static final String COL_SCANMAN_LNG = "lng";
    /**
     * Projection used by getScanManifestItem; its order must match onCreate because fillItem reads
     * by index, e.g. index 10 is customerref and 11 is reference in both lists, even though
     * fillValues puts reference first.
     */
    public static final String[] SCANMAN_COLUMNS = {
            KEY_SCANMAN_ID
            ,COL_SCANMAN_ID_GROUP
            ,COL_SCANMAN_ID_MANIFEST
            ,COL_SCANMAN_ID_TYPE
            ,COL_SCANMAN_ID_DETAIL
            ,COL_SCANMAN_ID_GOODS
            ,COL_SCANMAN_ID_GOODSRECEIPT
            ,COL_SCANMAN_ID_BARCODETYPE
            ,COL_SCANMAN_ACTIONCODE
            ,COL_SCANMAN_BARCODE

            ,COL_SCANMAN_CUSTOMERREF
            ,COL_SCANMAN_REFERENCE
            ,COL_SCANMAN_DESCRIPTION
            ,COL_SCANMAN_STORAGE
            ,COL_SCANMAN_PALLET
            ,COL_SCANMAN_LOAD_CARRIER_NUMBER
            ,COL_SCANMAN_CONSTRUCTION_INDEX
            ,COL_SCANMAN_PIECES
            ,COL_SCANMAN_SLC
            ,COL_SCANMAN_LLC
            ,COL_SCANMAN_UNIT
            ,COL_SCANMAN_ID_PROBLEM
            ,COL_SCANMAN_PROBLEM
            ,COL_SCANMAN_RETOUR
            ,COL_SCANMAN_PROCESSED
            ,COL_SCANMAN_CREATENEW
            ,COL_SCANMAN_SCAN_IN_ON
            ,COL_SCANMAN_SCAN_OUT_ON
            ,COL_SCANMAN_SCAN_BY
            ,COL_SCANMAN_LAT
            ,COL_SCANMAN_LNG
    };

    /**
     * Hands the fixed file name and version to SQLiteOpenHelper; the file is created or upgraded
     * on the first getReadableDatabase or getWritableDatabase call, not here.
     */
    public ScanManifestItemHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except the autoincrement id is TEXT, so numbers such as the barcode type
        // and the 0/1 flags come back from the cursor as strings and fillItem converts them.
        String CREATE_SCANMAN_TABLE = "CREATE TABLE " + TABLE_SCANMAN_ITEM + " ( " +
                KEY_SCANMAN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SCANMAN_ID_GROUP + " TEXT, "
                + COL_SCANMAN_ID_MANIFEST + " TEXT, "
                + COL_SCANMAN_ID_TYPE + " TEXT, "
                + COL_SCANMAN_ID_DETAIL + " TEXT, "
                + COL_SCANMAN_ID_GOODS + " TEXT, "
                + COL_SCANMAN_ID_GOODSRECEIPT + " TEXT, "
                + COL_SCANMAN_ID_BARCODETYPE + " TEXT, "
                + COL_SCANMAN_ACTIONCODE + " TEXT, "
                + COL_SCANMAN_BARCODE + " TEXT, "
                + COL_SCANMAN_CUSTOMERREF + " TEXT, "
                + COL_SCANMAN_REFERENCE + " TEXT, "
                + COL_SCANMAN_DESCRIPTION + " TEXT, "
                + COL_SCANMAN_STORAGE + " TEXT, "
                + COL_SCANMAN_PALLET + " TEXT, "
                + COL_SCANMAN_LOAD_CARRIER_NUMBER + " TEXT, "
                + COL_SCANMAN_CONSTRUCTION_INDEX + " TEXT, "
                + COL_SCANMAN_PIECES + " TEXT, "
                + COL_SCANMAN_SLC + " TEXT, "
                + COL_SCANMAN_LLC + " TEXT, "
                + COL_SCANMAN_UNIT + " TEXT, "
                + COL_SCANMAN_ID_PROBLEM + " TEXT, "
                + COL_SCANMAN_PROBLEM + " TEXT, "
                + COL_SCANMAN_RETOUR + " TEXT, "
                + COL_SCANMAN_PROCESSED + " TEXT, "
                + COL_SCANMAN_CREATENEW + " TEXT, "
                + COL_SCANMAN_SCAN_IN_ON + " TEXT, "
                + COL_SCANMAN_SCAN_OUT_ON + " TEXT, "
                + COL_SCANMAN_SCAN_BY + " TEXT, "
                + COL_SCANMAN_LAT + " TEXT, "
                + COL_SCANMAN_LNG + " TEXT "
                + ")";

        // Runs when the database file is first created, and again after onUpgrade or onDowngrade
        // has dropped the table.
        db.execSQL(CREATE_SCANMAN_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCANMAN_ITEM);

        // Create tables again
        onCreate(db);
    }

    // Downgrading database
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCANMAN_ITEM);

        // Create tables again
        onCreate(db);
    }

    /**
     * Adding a new ScanManifestItem
     *
     * @param scanManifestItem a ScanManifestItem to add
     */
    public void addScanManifestItem(ScanManifestItem scanManifestItem) {
        // Logs the whole item through its toString before anything is written.
        Log.d(TAG, scanManifestItem.toString());
        SQLiteDatabase db = this.getWritableDatabase();
        // Create values to enter
        ContentValues values = new ContentValues();
        // fillValues leaves out the id, so any id set on the item is ignored and SQLite gives the
        // new row the next autoincrement value.
        fillValues(values, scanManifestItem);

        // Inserting row
        db.insert(TABLE_SCANMAN_ITEM, null, values);
        // The row id that insert returns, or -1 on failure, is not passed back to the caller; the
        // connection is closed right after the single insert.
        db.close(); // Closing database connection
    }

    /**
     * Getting one ScanManifestItem identified by its ID
     *
     * @param id the ID of the ScanManifestItem
     * @return return a ScanManifestItem
     */
    public ScanManifestItem getScanManifestItem(int id) {
        // Returns null when no row has this id or when the query throws, because the exception is
        // printed and not rethrown.
        SQLiteDatabase db = this.getReadableDatabase();
        ScanManifestItem scanManifestItem = null;
        Cursor cursor = null;
        try {
            // Uses SCANMAN_COLUMNS instead of SELECT *, so the cursor indexes that fillItem
            // expects come from that array's order.
            cursor = db.query(TABLE_SCANMAN_ITEM, // a. table
                    SCANMAN_COLUMNS, // b. column names
                    " id = ?", // c. selections
                    new String[]{String.valueOf(id)}, // d. selections args
                    null, // e. group by
                    null, // f. having
                    null, // g. order by
                    null); // h. limit

            // An empty cursor leaves the result null; a primary-key match can find at most one
            // row.
            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();
                scanManifestItem = fillItem(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the cursor has its own try so that a failure there still lets db.close run.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close();
        }
        return scanManifestItem;
    }


    /**
     * getScanManifestItemsByBarcode, customer reference and load carrier number
     *
     */
    public ArrayList<ScanManifestItem> getScanManifestItemsByBarcodeReferenceLoadCarrierNumber(String scanCode, String reference, String loadCarrierNumber) {
        // All three values must match exactly, and the reference argument is compared with the
        // customerref column, not the reference column.
        String query = "SELECT  * FROM " + TABLE_SCANMAN_ITEM + " WHERE " +
                COL_SCANMAN_BARCODE + "=?" +
                " AND " + COL_SCANMAN_CUSTOMERREF + "=?" +
                " AND " + COL_SCANMAN_LOAD_CARRIER_NUMBER + "=?";

        // String.valueOf turns a null argument into the text "null", which is bound as that
        // literal string rather than SQL NULL, so a null argument doesn't match a NULL column.
        return getQueryListResult(query, new String[]{String.valueOf(scanCode), String.valueOf(reference), String.valueOf(loadCarrierNumber)});
    }

    /**
     * getScanManifestItemsByBarcode and customer reference
     *
     */
    public ArrayList<ScanManifestItem> getScanManifestItemsByBarcodeAndReference(String scanCode, String reference) {
        // Select Query

        String query = "SELECT  * FROM " + TABLE_SCANMAN_ITEM + " WHERE " +
                COL_SCANMAN_BARCODE + "=?" +
                " AND " + COL_SCANMAN_CUSTOMERREF + "=?";

        // Same customerref match as the three-value lookup, but without the load carrier number.
        return getQueryListResult(query, new String[]{String.valueOf(scanCode), String.valueOf(reference)});
    }

    /**
     * getScanManifestItemsByBarcode and Storage location
     *
     */
    public ArrayList<ScanManifestItem> getScanManifestItemsByBarcodeAndStorageLocation(String scanCode, String location) {
        // Select Query
        String query = "SELECT  * FROM " + TABLE_SCANMAN_ITEM + " WHERE " +
                COL_SCANMAN_BARCODE + "=?" +
                " AND " + COL_SCANMAN_STORAGE + "= ?";

        // Matches location against the storage column, which fillValues fills from
        // getStoragespace.
        return getQueryListResult(query, new String[]{String.valueOf(scanCode), String.valueOf(location)});
    }

    /**
     * getScanManifestItemsByBarcode
     *
     */
    public ArrayList<ScanManifestItem> getScanManifestItemsByBarcode(String barcode) {
        // Select Query
        String query = "SELECT  * FROM " + TABLE_SCANMAN_ITEM + " WHERE " +
                COL_SCANMAN_BARCODE + "=?";

        // Returns every row with exactly this barcode, possibly several, in whatever order SQLite
        // yields since there is no ORDER BY.
        return getQueryListResult(query, new String[]{String.valueOf(barcode)});
    }

    /**
     * Getting all ScanManifestItems which need to by Processed, flag is 0
     *
     * @return return a ArrayList of ScanManifestItem
     */
    public ArrayList<ScanManifestItem> getAllScanManifestItemsNonProcessed() {
        // Select Query
        String query = "SELECT  * FROM " + TABLE_SCANMAN_ITEM + " WHERE " + COL_SCANMAN_PROCESSED + " ='" + 0 + "'";

        // The 0 is concatenated into the SQL as the literal '0', so the one-argument
        // getQueryListResult runs it with no bound values; it returns the same rows as
        // getAllScanManifestItems(false, ...).
        return getQueryListResult(query);
    }


    /**
     * Getting all ScanManifestItems for a manifest
     *
     * @param idManifest the manifest ID
     * @return return a ArrayList of ScanManifestItems
     */
    public ArrayList<ScanManifestItem> getAllScanManifestItemsForIdManifest(Integer idManifest) {
        // Select Query
        String query = "SELECT  * FROM " + TABLE_SCANMAN_ITEM + " WHERE " + COL_SCANMAN_ID_MANIFEST + "=?";

        // idManifest is an Integer but the column is TEXT, so it is bound as its decimal text,
        // e.g. 42 becomes '42'; a null idManifest binds the text "null".
        return getQueryListResult(query, new String[]{String.valueOf(idManifest)});
    }

    /**
     * Getting all ScanManifestItems for a group
     *
     * @param idGroup the group ID
     * @return return a ArrayList of ScanManifestItems
     */
    public ArrayList<ScanManifestItem> getAllScanManifestItemsForIdGroup(String idGroup) {
        // Select Query
        String query = "SELECT  * FROM " + TABLE_SCANMAN_ITEM + " WHERE " + COL_SCANMAN_ID_GROUP + "=?";

        return getQueryListResult(query, new String[]{String.valueOf(idGroup)});
    }

    /**
     * Getting all ScanManifestItems for a ShipmentDetail
     *
     * @param iddetail the shipment detail ID
     * @param idmanifest the manifest ID
     * @return return a ArrayList of ScanManifestItem
     */
    public ArrayList<ScanManifestItem> getAllScanManifestItemsForIdShipmentDetail(String iddetail, String idmanifest) {
        // Select Query
        String query = "SELECT  * FROM " + TABLE_SCANMAN_ITEM + " WHERE " + COL_SCANMAN_ID_DETAIL + "=?" +
                " AND " + COL_SCANMAN_ID_MANIFEST + "=?";

        // Both ids must match, so the same detail id under another manifest is left out.
        return getQueryListResult(query, new String[]{String.valueOf(iddetail), String.valueOf(idmanifest)});
    }


    /**
     * Getting all ScanManifestItems
     *
     * @return return a ArrayList of ScanManifestItem
     */
    public ArrayList<ScanManifestItem> getAllScanManifestItems() {
        // Select Query
        String query = "SELECT  * FROM " + TABLE_SCANMAN_ITEM;

        // Loads every row of the table into memory at once.
        return getQueryListResult(query);
    }

    /**
     * Getting all ScanManifestItems
     *
     * @param byActionCode filter by action code, otherwise by the processed flag
     * @param actionCode the action code
     * @return return a ArrayList of ScanManifestItem
     */
    public ArrayList<ScanManifestItem> getAllScanManifestItems(boolean byActionCode, String actionCode) {
        // With byActionCode set, rows with that action code come newest first, since autoincrement
        // ids grow with each insert and are sorted DESC; otherwise actionCode is ignored and only
        // rows with proc '0' are returned.
        if (byActionCode) {
            String query = "SELECT  * FROM " + TABLE_SCANMAN_ITEM + " WHERE " + COL_SCANMAN_ACTIONCODE + "=?" + " ORDER BY " + KEY_SCANMAN_ID + " DESC";
            return getQueryListResult(query, new String[]{String.valueOf(actionCode)});
        }
        return getQueryListResult("SELECT  * FROM " + TABLE_SCANMAN_ITEM + " WHERE " + COL_SCANMAN_PROCESSED + "='0'");
    }

    /**
     * Updating one ScanManifestItem
     *
     * @param scanManifestItem a ScanManifestItem
     * @return the number of rows affect
     */
    public int updateScanManifestItem(ScanManifestItem scanManifestItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.i(TAG, "UPDATE IdGroup:" + scanManifestItem.getIdGroup() + " IdManifest:" + scanManifestItem.getIdManifest());
        // Create values to enter
        ContentValues values = new ContentValues();
        // Every column is rewritten from the item, not only changed ones, so fields left null on
        // the item overwrite stored values with NULL, except the barcode type, which becomes "0".
        fillValues(values, scanManifestItem);

        // updating row
        int i = db.update(TABLE_SCANMAN_ITEM, values, // column/value
                KEY_SCANMAN_ID + " = ?", // selections
                new String[]{String.valueOf(scanManifestItem.getId())});
        // selection args
        db.close(); // Closing database connection
        // Number of rows matched by id: 1 when the item's id exists in the table, 0 when it
        // doesn't.
        return i;
    }

    /**
     * Deleting one ScanManifestItem
     *
     * @param scanManifestItem a ScanManifestItem
     */
    public void deleteScanManifestItem(ScanManifestItem scanManifestItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by the item's id only; none of its other fields are compared.
        db.delete(TABLE_SCANMAN_ITEM, KEY_SCANMAN_ID + " = ?",
                new String[]{String.valueOf(scanManifestItem.getId())});
        db.close(); // Closing database connection
        // Logged after the connection is closed, under its own tag rather than TAG.
        Log.i("deleteEvent", scanManifestItem.toString());
    }

    /**
     * Deleting all ScanManifestItems whose processed flag is "1" or "0"
     */
    public void deleteAllScanManifestItems() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes rows whose proc text is '1', then those with '0', as two separate statements
        // outside any transaction; a row with any other proc value stays, though rows written
        // through fillValues always hold one of the two.
        db.delete(TABLE_SCANMAN_ITEM, COL_SCANMAN_PROCESSED + " = ?",
                new String[]{"1"});
        db.delete(TABLE_SCANMAN_ITEM, COL_SCANMAN_PROCESSED + " = ?",
                new String[]{"0"});
        db.close(); // Closing database connection
        Log.d(TAG, "deleteProcessedScanManifestItems");
    }

    /**
     * Deleting only processed ScanManifestItem
     */
    public void deleteProcessedScanManifestItems() {
        // Leaves the rows with proc '0' in place, so the non-processed queries can still find
        // them.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SCANMAN_ITEM, COL_SCANMAN_PROCESSED + " = ?",
                new String[]{"1"});
        db.close(); // Closing database connection
        Log.d(TAG, "deleteProcessedScanManifestItems");
    }


    /**
     * @param query form query string
     * @return List Resultset to query string
     */
    public ArrayList<ScanManifestItem> getQueryListResult(String query) {
        // Public entry for a complete SQL string with no placeholders; any values must already be
        // written into the text.
        return getQueryListResult(query, null);
    }

    /**
     * @param query form query string, may contain ? placeholders
     * @param selectionArgs values bound to the placeholders, or null
     * @return List Resultset to query string
     */
    private ArrayList<ScanManifestItem> getQueryListResult(String query, String[] selectionArgs) {
        // Logs the SQL text only, not the bound values.
        Log.i(TAG, query);
        ArrayList<ScanManifestItem> scanManifestItems = new ArrayList<ScanManifestItem>();
        // Opens the writable database even for these reads and closes it in finally, so each
        // lookup opens and closes the connection once.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            // rawQuery binds selectionArgs in order to the ? marks; if their count doesn't match,
            // the bind throws and the catch below leaves the list empty.
            cursor = db.rawQuery(query, selectionArgs);
            // moveToFirst is false for an empty result, so the loop only runs when at least one
            // row exists; an exception in fillItem ends the loop, and the rows read before it are
            // still returned.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    scanManifestItems.add(fillItem(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close(); // Closing database connection
        }
        return scanManifestItems;
    }


    /**
     * Filling the DTO of a cursor
     *
     * @param cursor a SQLite cursor
     * @return ScanManifestItem returns a ScanManifestItem
     */
    private ScanManifestItem fillItem(Cursor cursor) {
        // Reads strictly by position, so the cursor must list the columns in onCreate order, as
        // both SELECT * and SCANMAN_COLUMNS do.
        ScanManifestItem scanManifestItem = new ScanManifestItem();

        scanManifestItem.setId(cursor.getInt(0));
        scanManifestItem.setIdGroup(cursor.getString(1));
        scanManifestItem.setIdManifest(cursor.getString(2));
        scanManifestItem.setIdType(cursor.getString(3));
        scanManifestItem.setIdShipmentDetail(cursor.getString(4));
        scanManifestItem.setIdShipmentGoods(cursor.getString(5));
        scanManifestItem.setIdShipmentGoodsReceipt(cursor.getString(6));
        // Parses the stored text; fillValues writes "0" when the item has no barcode type, so null
        // goes in as '0' and comes back as 0, while non-numeric text throws NumberFormatException,
        // which the callers catch.
        scanManifestItem.setIdBarcodeType(Integer.valueOf(cursor.getString(7)));
        scanManifestItem.setActioncode(cursor.getString(8));
        scanManifestItem.setBarcode(cursor.getString(9));

        // Index 10 is customerref and 11 is reference, following the table order, not the order in
        // which fillValues puts them.
        scanManifestItem.setCustomerReference(cursor.getString(10));
        scanManifestItem.setReference(cursor.getString(11));
        scanManifestItem.setDescription(cursor.getString(12));
        scanManifestItem.setStoragespace(cursor.getString(13));
        scanManifestItem.setPallet(cursor.getString(14));
        scanManifestItem.setLoadCarrierNumber(cursor.getString(15));
        scanManifestItem.setConstructionIndex(cursor.getString(16));
        scanManifestItem.setPieces(cursor.getString(17));
        scanManifestItem.setSlc(cursor.getString(18));
        scanManifestItem.setLlc(cursor.getString(19));
        scanManifestItem.setUnit(cursor.getString(20));

        scanManifestItem.setIdProblemType(cursor.getString(21));
        scanManifestItem.setProblemType(cursor.getString(22));

        String retour = cursor.getString(23);
        // Only the exact text '1' counts as true; '0' or any other text is false, and fillValues
        // stores 1 or 0, which read back as '1' or '0'.
        boolean truefalse = retour.equals("1");
        scanManifestItem.setRetour(truefalse);

        String proc = cursor.getString(24);
        // Same '1' rule for the processed flag that the proc filters and delete methods rely on.
        boolean procres = proc.equals("1");
        scanManifestItem.setProcessed(procres);

        String createnew = cursor.getString(25);
        boolean createnewres = createnew.equals("1");
        scanManifestItem.setCreatenew(createnewres);

        scanManifestItem.setScannedInOn(cursor.getString(26));
        scanManifestItem.setScannedOutOn(cursor.getString(27));
        scanManifestItem.setScannedBy(cursor.getString(28));
        scanManifestItem.setLat(cursor.getString(29));
        scanManifestItem.setLng(cursor.getString(30));

        return scanManifestItem;
    }


    /**
     * Writes all thirty non-id columns by name, so their order here doesn't matter; both
     * addScanManifestItem and updateScanManifestItem use it, and neither sets the id.
     */
    private void fillValues(ContentValues values, ScanManifestItem scanManifestItem) {
        values.put(COL_SCANMAN_ID_GROUP, scanManifestItem.getIdGroup());
        values.put(COL_SCANMAN_ID_MANIFEST, scanManifestItem.getIdManifest());
        values.put(COL_SCANMAN_ID_TYPE, scanManifestItem.getIdType());
        values.put(COL_SCANMAN_ID_DETAIL, scanManifestItem.getIdShipmentDetail());
        values.put(COL_SCANMAN_ID_GOODS, scanManifestItem.getIdShipmentGoods());
        values.put(COL_SCANMAN_ID_GOODSRECEIPT, scanManifestItem.getIdShipmentGoodsReceipt());
        // A null barcode type is stored as "0", so fillItem's Integer.valueOf gets a number for
        // rows written through this method.
        values.put(COL_SCANMAN_ID_BARCODETYPE, scanManifestItem.getIdBarcodeType() != null ? scanManifestItem.getIdBarcodeType().toString() : "0");
        values.put(COL_SCANMAN_ACTIONCODE, scanManifestItem.getActioncode());
        values.put(COL_SCANMAN_BARCODE, scanManifestItem.getBarcode());
        values.put(COL_SCANMAN_REFERENCE, scanManifestItem.getReference());
        values.put(COL_SCANMAN_CUSTOMERREF, scanManifestItem.getCustomerReference());
        values.put(COL_SCANMAN_DESCRIPTION, scanManifestItem.getDescription());
        values.put(COL_SCANMAN_STORAGE, scanManifestItem.getStoragespace());
        values.put(COL_SCANMAN_PALLET, scanManifestItem.getPallet());
        values.put(COL_SCANMAN_LOAD_CARRIER_NUMBER, scanManifestItem.getLoadCarrierNumber());
        values.put(COL_SCANMAN_CONSTRUCTION_INDEX, scanManifestItem.getConstructionIndex());
        values.put(COL_SCANMAN_PIECES, scanManifestItem.getPieces());
        values.put(COL_SCANMAN_SLC, scanManifestItem.getSlc());
        values.put(COL_SCANMAN_LLC, scanManifestItem.getLlc());
        values.put(COL_SCANMAN_UNIT, scanManifestItem.getUnit());

        values.put(COL_SCANMAN_ID_PROBLEM, scanManifestItem.getIdProblemType());
        values.put(COL_SCANMAN_PROBLEM, scanManifestItem.getProblemType());

        // Booleans are put as Integer 1 or 0; the TEXT columns turn them into '1' and '0', the
        // form that the filters and fillItem compare against.
        values.put(COL_SCANMAN_RETOUR, (scanManifestItem.isRetour() ? 1 : 0));
        values.put(COL_SCANMAN_PROCESSED, (scanManifestItem.isProcessed() ? 1 : 0));
        values.put(COL_SCANMAN_CREATENEW, (scanManifestItem.isCreatenew() ? 1 : 0));

        // Scan times, the scanning user and the coordinates are stored as the strings the item
        // holds, without conversion.
        values.put(COL_SCANMAN_SCAN_IN_ON, scanManifestItem.getScannedInOn());
        values.put(COL_SCANMAN_SCAN_OUT_ON, scanManifestItem.getScannedOutOn());
        values.put(COL_SCANMAN_SCAN_BY, scanManifestItem.getScannedBy());
        values.put(COL_SCANMAN_LAT, scanManifestItem.getLat());
        values.put(COL_SCANMAN_LNG, scanManifestItem.getLng());
    }
}
