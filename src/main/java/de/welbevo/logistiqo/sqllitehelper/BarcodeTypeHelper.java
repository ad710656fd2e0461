/*
 * Keeps barcode-type records in their own SQLite database file, in one table whose 44 columns
 * mirror the fields of BarcodeType. Writes go through fillValues, which turns an object into
 * column values by name. Reads go through fillItem, which rebuilds an object from a cursor row by
 * position, so the column order in getQuery, BARCODETYPE_COLUMNS and fillItem must stay the same.
 * Flags are written as booleans and read back by comparing the stored text with "1". Each data
 * method opens the database, runs one statement and closes it again, so no connection is kept
 * between calls.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.BarcodeType;

import java.util.ArrayList;


public class BarcodeTypeHelper extends SQLiteOpenHelper {

    /**
     * Tag used by getQueryListResult when it logs each query text.
     */
    static final String TAG = "BarcodeTypeHelper";


    /**
     * Name of the database file; changing it makes the helper start on a new empty file and leaves
     * the old file where it is.
     */
    private static final String DATABASE_NAME = "BarcodeType.sqlite";


    /**
     * Raising this value makes onUpgrade run on existing installs, which drops the table and every
     * stored row. onCreate runs only when the file does not exist yet, so a schema change without
     * a version bump never reaches existing installs.
     */
    private static final int DATABASE_VERSION = 1;







    private static final String TABLE_BARCODETYPE = "BarcodeType";



    /**
     * Column list for the id query in getBarcodeType; its order must match the table definition
     * because fillItem reads by index, e.g. index 8 is qty and index 43 is idTransportUnit.
     */
    public static final String[] BARCODETYPE_COLUMNS = { "id",
            "code",
            "type",
            "idshipmentType",
            "shipmentTypeName",
            "companyCode",
            "cbleft",
            "cbright",
            "qty",
            "slc",
            "llc",
            "weight",
            "date",
            "qtyUnit",
            "pln",
            "plbc",
            "lot",
            "cleara",
            "idFieldConfig",
            "maxslc",
            "maxllc",
            "generateReference",
            "idStorageSpace",
            "editPalette",
            "storageSpace",
            "editStorageSpace",
            "site",
            "editSite",
            "tour",
            "editTour",
            "editArticle",
            "editReference",
            "defaultQty",
            "articleOnlineQuery",
            "reference",
            "constructionindex",
            "loadcarrier",
            "regexIndex",
            "regexArticle",
            "regexLoadCarrier",
            "regexQuantity",
            "regexReference",
            "regexWarehouse",
            "idTransportUnit" };





    /**
     * Plain INTEGER column with no primary key or unique constraint, so two rows may share an id,
     * and delete and update act on every matching row.
     */
    private static final String KEY_ID = "id";

    private static final String COL_CODE = "code";

    private static final String COL_TYPE = "type";

    private static final String COL_ID_SHIPMENTTYPE = "idshipmentType";

    private static final String COL_SHIPMENTTYPE_NAME = "shipmentTypeName";

    private static final String COL_COMPANYCODE = "companyCode";

    private static final String COL_CBLEFT = "cbleft";

    private static final String COL_CBRIGHT = "cbright";

    private static final String COL_QTY = "qty";

    private static final String COL_SLC = "slc";

    private static final String COL_LLC = "llc";

    private static final String COL_WEIGHT = "weight";

    private static final String COL_DATE = "date";

    private static final String COL_QTY_UNIT = "qtyUnit";

    private static final String COL_PLN = "pln";

    private static final String COL_PLBC = "plbc";

    private static final String COL_LOT = "lot";

    private static final String COL_CLEARA = "cleara";

    private static final String COL_ID_FIELDCONFIG = "idFieldConfig";

    private static final String COL_MAX_SLC = "maxslc";

    private static final String COL_MAX_LLC = "maxllc";

    private static final String COL_GENERATE_REF = "generateReference";

    private static final String COL_ID_STORAGESPACE = "idStorageSpace";

    private static final String COL_EDIT_PALETTE = "editPalette";

    private static final String COL_STORAGESPACE = "storageSpace";

    private static final String COL_EDIT_STORAGESPACE = "editStorageSpace";

    private static final String COL_SITE = "site";

    private static final String COL_EDIT_SITE = "editSite";

    private static final String COL_TOUR = "tour";

    private static final String COL_EDIT_TOUR = "editTour";

    private static final String COL_EDIT_ARTICLE = "editArticle";

    private static final String COL_EDIT_REFERENCE = "editReference";

    private static final String COL_DEF_QTY = "defaultQty";

    private static final String COL_ARTICLE_ONLINE_QUERY = "articleOnlineQuery";

    private static final String COL_REFERENCE = "reference";

    private static final String COL_CONTRUCTION_INDEX = "constructionindex";

    private static final String COL_LOAD_CARRIER = "loadcarrier";

    private static final String COL_REGEX_CONSTRUCTION_INDEX = "regexIndex";

    private static final String COL_REGEX_ARTICLE = "regexArticle";

    private static final String COL_REGEX_LOAD_CARRIER = "regexLoadCarrier";

    private static final String COL_REGEX_QUANTITY = "regexQuantity";

    private static final String COL_REGEX_REFERENCE = "regexReference";

    private static final String COL_REGEX_WAREHOUSE_SLOT = "regexWarehouse";

    private static final String COL_ID_TRANSPORTUNIT = "idTransportUnit";


    /**
     * Only records name and version; the file is opened, and created if needed, at the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public BarcodeTypeHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }







    /**
     * Called by SQLiteOpenHelper only when the database file is new; the table definition comes
     * from getQuery.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String QUERY = getQuery();
        db.execSQL(QUERY);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table with all its rows and rebuilds it empty, so any version change discards
        // every stored barcode type.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BARCODETYPE);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Same drop-and-recreate as onUpgrade; without this override SQLiteOpenHelper would throw
        // when it opens a file with a higher version.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BARCODETYPE);
        onCreate(db);
    }

















    /**
     * Always inserts a new row, even when a row with the same id already exists, since id carries
     * no unique constraint.
     */
    public void addBarcodeType(BarcodeType barcodetype) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        fillValues(values , barcodetype);

        db.insert(TABLE_BARCODETYPE, null, values);

        // Closing here means the next method call opens the file again.
        db.close();
    }








    /**
     * Removes every row whose id equals barcodetype.getId(); the object's other fields are not
     * compared. The object is logged only after the database is closed.
     */
    public void deleteBarcodeType(BarcodeType barcodetype) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_BARCODETYPE , KEY_ID + " = ?",
                new String[] { String.valueOf(barcodetype.getId()) });

        db.close();

        Log.d("deleteBarcodeType" , barcodetype.toString());
    }



    /**
     * A null where clause makes delete remove all rows, while the empty table itself remains.
     */
    public void deleteAllBarcodeType() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_BARCODETYPE , null,null);

        db.close();

    }










    /**
     * Maps the current cursor row to a BarcodeType by column position, so the cursor must come
     * from SELECT * on this table or from BARCODETYPE_COLUMNS. A flag is true only when its stored
     * text is exactly "1": a true flag is bound as 1, which the TEXT column keeps as "1", and
     * false gives "0". A NULL flag column makes getString return null and equals throw, which the
     * callers catch.
     */
    private BarcodeType fillItem(Cursor cursor) {
        BarcodeType barcode = new BarcodeType();


        // id is read as text and parsed; a NULL id makes Integer.parseInt throw
        // NumberFormatException.
        barcode.setId(Integer.parseInt(cursor.getString(0)));
        barcode.setCode(cursor.getString(1));
        barcode.setType(cursor.getString(2));
        // getInt converts the TEXT value back to a number, e.g. stored "12" gives 12.
        barcode.setIdShipmentType(cursor.getInt(3));
        barcode.setShipmentTypeName(cursor.getString(4));
        barcode.setCompanyCode(cursor.getString(5));
        barcode.setCbleft(cursor.getInt(6));
        barcode.setCbright(cursor.getInt(7));
        // Example: stored "1" gives true, while "0", "true" or any other text gives false.
        barcode.setQty(cursor.getString(8).equals("1"));
        barcode.setSlc(cursor.getString(9).equals("1"));
        barcode.setLlc(cursor.getString(10).equals("1"));
        barcode.setWeight(cursor.getString(11).equals("1"));
        barcode.setDate(cursor.getString(12).equals("1"));
        barcode.setQtyUnit(cursor.getString(13).equals("1"));
        barcode.setPln(cursor.getString(14).equals("1"));
        barcode.setPlbc(cursor.getString(15).equals("1"));
        barcode.setLot(cursor.getString(16).equals("1"));
        barcode.setClearall(cursor.getString(17).equals("1"));
        barcode.setIdFieldConfig(cursor.getInt(18));
        // The max values are kept as strings here, not parsed.
        barcode.setMaxSlc(cursor.getString(19));
        barcode.setMaxLlc(cursor.getString(20));
        barcode.setGenerateReference(cursor.getInt(21));
        barcode.setIdStorageSpace(cursor.getInt(22));
        barcode.setEditPalette(cursor.getString(23).equals("1"));
        barcode.setStorageSpace(cursor.getString(24));
        barcode.setEditStorageSpace(cursor.getString(25).equals("1"));
        barcode.setSite(cursor.getString(26).equals("1"));
        barcode.setEditSite(cursor.getString(27).equals("1"));
        barcode.setTour(cursor.getString(28).equals("1"));
        barcode.setEditTour(cursor.getString(29).equals("1"));
        barcode.setEditArticle(cursor.getString(30).equals("1"));
        barcode.setEditReference(cursor.getString(31).equals("1"));
        barcode.setDefaultQty(cursor.getString(32));
        barcode.setArticleOnlineQuery(cursor.getString(33).equals("1"));
        barcode.setReference(cursor.getString(34).equals("1"));
        barcode.setConstructionIndex(cursor.getString(35).equals("1"));
        barcode.setLoadCarrier(cursor.getString(36).equals("1"));
        barcode.setRegexConstructionIndex(cursor.getString(37));
        barcode.setRegexArticle(cursor.getString(38));
        barcode.setRegexLoadCarrier(cursor.getString(39));
        barcode.setRegexQuantity(cursor.getString(40));
        barcode.setRegexReference(cursor.getString(41));
        barcode.setRegexWarehouseSlot(cursor.getString(42));
        barcode.setIdTransportUnit(cursor.getInt(43));
        return barcode;

    }


    /**
     * Returns the first row with the given id, or null when no row matches or when reading throws.
     * In both cases the finally block closes the cursor and the database before the method
     * returns.
     */
    public BarcodeType getBarcodeType(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(TABLE_BARCODETYPE, BARCODETYPE_COLUMNS, " id = ?",
                    new String[] { String.valueOf(id) }, null, null, null, null);

            BarcodeType barcodetype = null;

            if (cursor != null && cursor.moveToFirst()) {
                cursor.moveToFirst();

                barcodetype = fillItem(cursor);
            }


            // The finally block still runs after this return, which is harmless because fillItem
            // has already copied every value into the object.
            return barcodetype;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            db.close();
        }
        // Reached only when an exception was caught above.
        return null;
    }




    /**
     * Returns every row with no bound arguments; an empty table gives an empty list.
     */
    public ArrayList<BarcodeType> getAllBarcodeTypes() {
        String query = "SELECT  * FROM " + TABLE_BARCODETYPE;

        return getQueryListResult(query);
    }

    /**
     * For a String argument, String.valueOf returns it unchanged, but it turns null into the text
     * "null". A null code therefore matches only rows whose code is that text, never rows where
     * code is NULL.
     */
    public ArrayList<BarcodeType> getBarcodeTypesForCode(String code) {

        String query = "SELECT  * FROM BarcodeType WHERE code = ?";

       return getQueryListResult(query, new String[] { String.valueOf(code) });

    }

    /**
     * A row must match both values exactly, e.g. code "A1" with type "EAN" excludes a row with
     * code "A1" and type "QR".
     */
    public ArrayList<BarcodeType> getBarcodeTypesForCodeAndType(String code, String type) {

        String query = "SELECT  * FROM BarcodeType WHERE code = ? AND type = ?";

        return getQueryListResult(query, new String[] { String.valueOf(code), String.valueOf(type) });

    }


    /**
     * Rewrites all columns, including id with its own value, in every row whose id matches, and
     * returns how many rows changed. A result of 0 means no row had that id; nothing is inserted
     * in that case.
     */
    public int updateBarcodeType(BarcodeType barcode) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        fillValues(values , barcode);


        int result = db.update(TABLE_BARCODETYPE, values, KEY_ID + " = ?",
                new String[] { String.valueOf(barcode.getId()) });

        db.close();

        return result;
    }


    /**
     * Builds the CREATE TABLE statement. Every column except id is TEXT, so numbers and flags
     * written by fillValues are stored as text. That is why fillItem compares flags with "1" and
     * uses getInt to turn numeric fields back into numbers.
     */
    private String getQuery() {

        String QUERY = "CREATE TABLE " + TABLE_BARCODETYPE + " ( "
                + KEY_ID + " INTEGER, "
                + COL_CODE + " TEXT, "
                + COL_TYPE + " TEXT, "
                + COL_ID_SHIPMENTTYPE + " TEXT, "
                + COL_SHIPMENTTYPE_NAME + " TEXT, "
                + COL_COMPANYCODE + " TEXT, "
                + COL_CBLEFT + " TEXT, "
                + COL_CBRIGHT + " TEXT, "
                + COL_QTY + " TEXT, "
                + COL_SLC + " TEXT, "
                + COL_LLC + " TEXT, "
                + COL_WEIGHT + " TEXT, "
                + COL_DATE + " TEXT, "
                + COL_QTY_UNIT + " TEXT, "
                + COL_PLN + " TEXT, "
                + COL_PLBC + " TEXT, "
                + COL_LOT + " TEXT, "
                + COL_CLEARA + " TEXT, "
                + COL_ID_FIELDCONFIG + " TEXT, "
                + COL_MAX_SLC + " TEXT, "
                + COL_MAX_LLC + " TEXT, "
                + COL_GENERATE_REF + " TEXT, "
                + COL_ID_STORAGESPACE + " TEXT, "
                + COL_EDIT_PALETTE + " TEXT, "
                + COL_STORAGESPACE + " TEXT, "
                + COL_EDIT_STORAGESPACE + " TEXT, "
                + COL_SITE + " TEXT, "
                + COL_EDIT_SITE + " TEXT, "
                + COL_TOUR + " TEXT, "
                + COL_EDIT_TOUR + " TEXT, "
                + COL_EDIT_ARTICLE + " TEXT, "
                + COL_EDIT_REFERENCE + " TEXT, "
                + COL_DEF_QTY + " TEXT, "
                + COL_ARTICLE_ONLINE_QUERY + " TEXT, "
                + COL_REFERENCE + " TEXT, "
                + COL_CONTRUCTION_INDEX + " TEXT, "
                + COL_LOAD_CARRIER + " TEXT, "
                + COL_REGEX_CONSTRUCTION_INDEX + " TEXT, "
                + COL_REGEX_ARTICLE + " TEXT, "
                + COL_REGEX_LOAD_CARRIER + " TEXT, "
                + COL_REGEX_QUANTITY + " TEXT, "
                + COL_REGEX_REFERENCE + " TEXT, "
                + COL_REGEX_WAREHOUSE_SLOT + " TEXT, "
                + COL_ID_TRANSPORTUNIT + " TEXT"
                + " )";

        return QUERY;

    }

    /**
     * Puts each BarcodeType field under its column name, with a Boolean stored as 1 or 0. Because
     * values are keyed by name, the order of these lines does not matter, unlike in fillItem.
     */
    private void fillValues(ContentValues values , BarcodeType barcode) {
        values.put(KEY_ID, barcode.getId());
        values.put(COL_CODE, barcode.getCode());
        values.put(COL_TYPE, barcode.getType());
        values.put(COL_ID_SHIPMENTTYPE, barcode.getIdShipmentType());
        values.put(COL_SHIPMENTTYPE_NAME, barcode.getShipmentTypeName());
        values.put(COL_COMPANYCODE, barcode.getCompanyCode());
        values.put(COL_CBLEFT, barcode.getCbleft());
        values.put(COL_CBRIGHT, barcode.getCbright());
        values.put(COL_QTY, barcode.isQty());
        values.put(COL_SLC, barcode.isSlc());
        values.put(COL_LLC, barcode.isLlc());
        values.put(COL_WEIGHT, barcode.isWeight());
        values.put(COL_DATE, barcode.isDate());
        values.put(COL_QTY_UNIT, barcode.isQtyUnit());
        values.put(COL_PLN, barcode.isPln());
        values.put(COL_PLBC, barcode.isPlbc());
        values.put(COL_LOT, barcode.isLot());
        values.put(COL_CLEARA, barcode.isClearall());
        values.put(COL_ID_FIELDCONFIG, barcode.getIdFieldConfig());
        values.put(COL_MAX_SLC, barcode.getMaxSlc());
        values.put(COL_MAX_LLC, barcode.getMaxLlc());
        values.put(COL_GENERATE_REF, barcode.getGenerateReference());
        values.put(COL_ID_STORAGESPACE, barcode.getIdStorageSpace());
        values.put(COL_EDIT_PALETTE, barcode.isEditPalette());
        values.put(COL_STORAGESPACE, barcode.getStorageSpace());
        values.put(COL_EDIT_STORAGESPACE, barcode.isEditStorageSpace());
        values.put(COL_SITE, barcode.isSite());
        values.put(COL_EDIT_SITE, barcode.isEditSite());
        values.put(COL_TOUR, barcode.isTour());
        values.put(COL_EDIT_TOUR, barcode.isEditTour());
        values.put(COL_EDIT_ARTICLE, barcode.isEditArticle());
        values.put(COL_EDIT_REFERENCE, barcode.isEditReference());
        values.put(COL_DEF_QTY, barcode.getDefaultQty());
        values.put(COL_ARTICLE_ONLINE_QUERY, barcode.isArticleOnlineQuery());
        values.put(COL_REFERENCE, barcode.isReference());
        values.put(COL_CONTRUCTION_INDEX, barcode.isConstructionIndex());
        values.put(COL_LOAD_CARRIER, barcode.isLoadCarrier());
        values.put(COL_REGEX_CONSTRUCTION_INDEX, barcode.getRegexConstructionIndex());
        values.put(COL_REGEX_ARTICLE, barcode.getRegexArticle());
        values.put(COL_REGEX_LOAD_CARRIER, barcode.getRegexLoadCarrier());
        values.put(COL_REGEX_QUANTITY, barcode.getRegexQuantity());
        values.put(COL_REGEX_REFERENCE, barcode.getRegexReference());
        values.put(COL_REGEX_WAREHOUSE_SLOT, barcode.getRegexWarehouseSlot());
        values.put(COL_ID_TRANSPORTUNIT, barcode.getIdTransportUnit());
    }



    /**
     * Runs caller-supplied SQL with no arguments. The result must still have the table's 44
     * columns in definition order, because every row goes through fillItem.
     */
    public ArrayList<BarcodeType> getQueryListResult(String query) {
        return getQueryListResult(query, null);
    }

    // Runs the query with bound selection arguments so values never become part of the SQL text.
    private ArrayList<BarcodeType> getQueryListResult(String query, String[] selectionArgs) {
        // Only the SQL text is logged; bound values are not part of it.
        Log.i(TAG, query);

        ArrayList<BarcodeType> retList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.rawQuery(query, selectionArgs);

            // A null cursor or an empty result leaves retList empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BarcodeType barcodetype = fillItem(cursor);
                    retList.add(barcodetype);
                } while (cursor.moveToNext());
            }




        } catch (Exception e) {
            // If fillItem throws on a later row, the rows already added stay in retList and are
            // returned, so a failure yields a partial list rather than an error.
            e.printStackTrace();
        } finally {

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            // The database is closed after every query, so the next call reopens it.
            db.close();
        }

        // Never null; the list is empty when there are no rows or when reading fails before the
        // first row.
        return retList;
    }


}
