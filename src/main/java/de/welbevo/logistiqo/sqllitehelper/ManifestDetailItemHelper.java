/*
 * Stores manifest detail records in a one-table SQLite database of their own and maps rows to and
 * from ManifestDetailItem objects. Writes go through fillValues, which builds the column values.
 * Reads go through fillData, which copies one cursor row into an item by column position, so both
 * depend on the table's column order. Every public method opens the database, runs one statement
 * and closes it again, so no connection is held between calls. Any change of database version
 * drops the table and recreates it empty.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.ManifestDetailItem;

import java.util.ArrayList;

public class ManifestDetailItemHelper extends SQLiteOpenHelper {

    static final String TAG = "ManifestDetailItemHelper";

    /**
     * Changing this number makes the framework call onUpgrade or onDowngrade, and both of them
     * discard every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "logistiqoManifestDetailHelper.sqlite";
    private static final String TABLE_MANIFEST_DETAIL = "manifestdetail";
    private static final String KEY_MANIFEST_DETAIL_ID = "id";
    private static final String COL_MANIFEST_DETAIL_REFERENCE = "reference";
    private static final String COL_MANIFEST_DETAIL_JSON = "json";
    private static final String COL_MANIFEST_DETAIL_PROCESSED = "processed";
    private static final String COL_MANIFEST_DETAIL_CREATEDON = "createdOn";
    private static final String COL_MANIFEST_DETAIL_CREATEDBY = "createdBy";
    private static final String COL_MANIFEST_DETAIL_MODIFIEDON = "modifiedOn";
    private static final String COL_MANIFEST_DETAIL_MODIFIEDBY = "modifiedBy";

    /**
     * The order matches CREATE_MANIFEST_DETAIL_TABLE. Rows fetched with this projection or with
     * SELECT * therefore both line up with the fixed indexes 0 to 7 that fillData reads.
     */
    public static final String[] MANIFEST_DETAIL_COLUMNS = {KEY_MANIFEST_DETAIL_ID, COL_MANIFEST_DETAIL_REFERENCE, COL_MANIFEST_DETAIL_JSON, COL_MANIFEST_DETAIL_PROCESSED, COL_MANIFEST_DETAIL_CREATEDON, COL_MANIFEST_DETAIL_CREATEDBY, COL_MANIFEST_DETAIL_MODIFIEDON, COL_MANIFEST_DETAIL_MODIFIEDBY};

    /**
     * Every column except id is TEXT, so the processed flag is kept as the text '1' or '0' even
     * though fillValues writes an integer.
     */
    private static final String CREATE_MANIFEST_DETAIL_TABLE =
                    "CREATE TABLE " + TABLE_MANIFEST_DETAIL + " ( " +
                    KEY_MANIFEST_DETAIL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_MANIFEST_DETAIL_REFERENCE + " TEXT, " +
                    COL_MANIFEST_DETAIL_JSON + " TEXT, " +
                    COL_MANIFEST_DETAIL_PROCESSED + " TEXT, " +
                    COL_MANIFEST_DETAIL_CREATEDON + " TEXT, " +
                    COL_MANIFEST_DETAIL_CREATEDBY + " TEXT, " +
                    COL_MANIFEST_DETAIL_MODIFIEDON + " TEXT, " +
                    COL_MANIFEST_DETAIL_MODIFIEDBY + " TEXT )";

    public ManifestDetailItemHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MANIFEST_DETAIL_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped instead of migrated, so an upgrade loses all stored manifest
        // details.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MANIFEST_DETAIL);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades are handled the same way. Without this override, the default SQLiteOpenHelper
        // throws when it opens a database with a higher version.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MANIFEST_DETAIL);
        onCreate(db);
    }

    public void addManifestDetail(ManifestDetailItem manifestDetailItem){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        // fillValues leaves out id, so AUTOINCREMENT assigns it. The new row id returned by insert
        // is not copied back onto the item.
        fillValues(cv, manifestDetailItem);
        db.insert(TABLE_MANIFEST_DETAIL,null,cv);
        db.close();
    }

    public ManifestDetailItem getManifestDetailItem(int id){
        SQLiteDatabase db = this.getReadableDatabase();

        // The match is on the primary key only, so at most one row comes back.
        Cursor cursor = db.query(TABLE_MANIFEST_DETAIL,MANIFEST_DETAIL_COLUMNS," " +
                KEY_MANIFEST_DETAIL_ID + " = ?",new String[]{String.valueOf(id)},null,null,null,null);

        ManifestDetailItem mdi;

        // When no row has this id, the result is null. Both branches close the cursor and the
        // database before returning.
        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            mdi = new ManifestDetailItem();
            fillData(mdi, cursor);
            cursor.close();
            db.close();
        }else{
            mdi = null;
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return mdi;
    }

    public ArrayList<ManifestDetailItem> getAllManifestDetailItems(){
        ArrayList<ManifestDetailItem> mdiList = new ArrayList<>();
        // There is no filter, so each row becomes one item. An empty table gives an empty list,
        // not null.
        String query = "SELECT  * FROM " + TABLE_MANIFEST_DETAIL;
        SQLiteDatabase sqdb = this.getWritableDatabase();
        Cursor cursor = sqdb.rawQuery(query, null);

        // moveToFirst returns false on an empty result. That skips the do-while, which would
        // otherwise read a row that is not there.
        if (cursor.moveToFirst()) {
            do {
                ManifestDetailItem mdi = new ManifestDetailItem();
                fillData(mdi, cursor);
                mdiList.add(mdi);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqdb.close();
        return mdiList;
    }

    public ArrayList<ManifestDetailItem> getAllManifestDetailItemsNonProcessed(){
        ArrayList<ManifestDetailItem> mdiList = new ArrayList<>();
        // The comparison is with the text '0' because the 0 written by fillValues is stored as
        // text in the TEXT column. Rows holding '1' or null are left out.
        String query = "SELECT  * FROM " + TABLE_MANIFEST_DETAIL + " WHERE " + COL_MANIFEST_DETAIL_PROCESSED + " ='0'";
        SQLiteDatabase sqdb = this.getWritableDatabase();
        Cursor cursor = sqdb.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                ManifestDetailItem mdi = new ManifestDetailItem();
                fillData(mdi, cursor);
                mdiList.add(mdi);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqdb.close();
        return mdiList;
    }

    public int updateManifestDetailItem(ManifestDetailItem manifestDetailItem){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        fillValues(cv, manifestDetailItem);

        // The item's id selects the row, and every other column is overwritten, including the
        // created fields. The return value is the number of rows changed, so 0 means no row had
        // that id.
        int i = db.update(TABLE_MANIFEST_DETAIL,cv,KEY_MANIFEST_DETAIL_ID + " = ?",new String[]{String.valueOf(manifestDetailItem.getId())});
        db.close();
        return i;
    }

    public void deleteManifestDetailItem(ManifestDetailItem manifestDetailItem){
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the id of the passed item is used. Its other fields play no part in choosing the
        // row.
        db.delete(TABLE_MANIFEST_DETAIL,KEY_MANIFEST_DETAIL_ID + " = ?",new String[]{String.valueOf(manifestDetailItem.getId())});
        db.close();
        Log.d("deleteManifestDetail", manifestDetailItem.toString());
    }

    public void deleteAllManifestDetailItem(){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every row but keeps the empty table.
        db.delete(TABLE_MANIFEST_DETAIL,null,null);
        db.close();
    }

    /**
     * Columns are read by position, not by name, so the cursor must list them in
     * MANIFEST_DETAIL_COLUMNS order.
     */
    private void fillData(ManifestDetailItem manifestDetailItem, Cursor cursor){
        manifestDetailItem.setId(cursor.getInt(0));
        manifestDetailItem.setReference(cursor.getString(1));
        manifestDetailItem.setJson(cursor.getString(2));
        // Only the exact text '1' counts as processed. '0' or any other text gives false.
        manifestDetailItem.setProcessed(cursor.getString(3).equals("1"));
        manifestDetailItem.setCreatedOn(cursor.getString(4));
        manifestDetailItem.setCreatedBy(cursor.getString(5));
        manifestDetailItem.setModifiedOn(cursor.getString(6));
        manifestDetailItem.setModifiedBy(cursor.getString(7));
    }

    private void fillValues(ContentValues cv, ManifestDetailItem manifestDetailItem){
        cv.put(COL_MANIFEST_DETAIL_REFERENCE, manifestDetailItem.getReference());
        cv.put(COL_MANIFEST_DETAIL_JSON, manifestDetailItem.getJson());
        // The boolean becomes 1 or 0, which the TEXT column keeps as '1' or '0'. Those are the
        // forms the non-processed query and fillData compare against.
        cv.put(COL_MANIFEST_DETAIL_PROCESSED, manifestDetailItem.isProcessed() ? 1 : 0);
        cv.put(COL_MANIFEST_DETAIL_CREATEDON, manifestDetailItem.getCreatedOn());
        cv.put(COL_MANIFEST_DETAIL_CREATEDBY, manifestDetailItem.getCreatedBy());
        cv.put(COL_MANIFEST_DETAIL_MODIFIEDON, manifestDetailItem.getModifiedOn());
        cv.put(COL_MANIFEST_DETAIL_MODIFIEDBY, manifestDetailItem.getModifiedBy());
    }

}
