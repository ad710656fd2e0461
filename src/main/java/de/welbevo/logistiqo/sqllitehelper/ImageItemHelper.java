/*
 * Persists image records in their own SQLite file, each row holding a type, a reference, a db
 * value, a JSON text, a processed flag and a creation time, with an id assigned by SQLite.
 * fillValues turns an ImageItem into column values for insert and update, and fillImageItem turns
 * a cursor row back into an ImageItem, both using the one shared formatter for the timestamp.
 * Reads filter rows by processed flag, by reference and type, or by id. Every method opens and
 * closes the database itself, and a change of schema version drops the table with its rows.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.ImageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ImageItemHelper extends SQLiteOpenHelper {

    static final String TAG = "ImageItemHelper";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ImageItem.sqlite";
    private static final String TABLE_IMAGE = "ImageItem";

    // Column Names
    private static final String KEY_ID = "id";
    private static final String COL_IMAGE_TYPE = "type";
    private static final String COL_IMAGE_REFERENCE = "ref";
    private static final String COL_IMAGE_DB = "db";
    private static final String COL_IMAGE_JSON = "json";
    private static final String COL_IMAGE_PROCESSED = "proc";
    private static final String COL_IMAGE_CREATEDON = "created";

    /**
     * Positions here match the CREATE TABLE order; fillImageItem reads columns 0 to 6 by index.
     */
    public static final String[] IMAGE_COLUMNS = {KEY_ID, COL_IMAGE_TYPE, COL_IMAGE_REFERENCE, COL_IMAGE_DB, COL_IMAGE_JSON, COL_IMAGE_PROCESSED, COL_IMAGE_CREATEDON};

    /**
     * Writes and parses creation times as fourteen digits with no separators: a four-digit year,
     * then two digits each for month, day, hour (0 to 23), minute and second, so stored strings
     * sort in time order. fillValues and fillImageItem share this one instance.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    public ImageItemHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * id is an AUTOINCREMENT primary key, so SQLite assigns it on insert and does not reuse the
     * ids of deleted rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Create table
        String CREATE_IMAGE_TABLE = "CREATE TABLE " + TABLE_IMAGE + " ( " +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_IMAGE_TYPE + " TEXT, "+
                COL_IMAGE_REFERENCE + " TEXT, "+
                COL_IMAGE_DB + " TEXT, "+
                COL_IMAGE_JSON + " TEXT, "+
                COL_IMAGE_PROCESSED + " TEXT, "+
                COL_IMAGE_CREATEDON + " TEXT " +")";

        db.execSQL(CREATE_IMAGE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGE);

        // Create tables again
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A lower DATABASE_VERSION is handled like an upgrade, with drop and recreate instead of
        // the exception SQLiteOpenHelper raises by default.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMAGE);
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    public ImageItem getImageItem(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_IMAGE, IMAGE_COLUMNS, " id = ?",
                new String[] { String.valueOf(id) }, null, null, null, null);

        // Returns null both when the query yields no cursor and when no row has that id; the
        // cursor is closed on both paths before returning.
        if (cursor == null || !cursor.moveToFirst()) {

            if (cursor != null) cursor.close();

            db.close();

            return null;
        }

        ImageItem imoj = fillImageItem(cursor);

        cursor.close();

        db.close();

        return imoj;
    }

    // Get all ImageItem where proc = 0
    public ArrayList<ImageItem> getAllImageItemsNonProcessed() {
        ArrayList<ImageItem> eimList = new ArrayList<ImageItem>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_IMAGE + " WHERE " + COL_IMAGE_PROCESSED + " ='0'";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ImageItem imoj = fillImageItem(cursor);

                // Adding to list
                eimList.add(imoj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        db.close();

        return eimList;
    }

    // Adding new ImageItem
    public void addImageItem(ImageItem imoj) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = fillValues(imoj);

        // id is not among the values, so SQLite generates it; the new id is not passed back to
        // imoj, whose getId stays as it was.
        db.insert(TABLE_IMAGE, null, values);

        db.close(); // Closing database connection
    }

    // Getting a single ImageItem
    public ImageItem findImageItem(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Same lookup and result as getImageItem: the first row with that id, or null.
        Cursor cursor = db.query(TABLE_IMAGE, IMAGE_COLUMNS, " id = ?",
                new String[] { String.valueOf(id) }, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            ImageItem imoj = fillImageItem(cursor);

            cursor.close();

            db.close();

            return imoj;
        }else{

            if (cursor != null) cursor.close();

            db.close();

            return null;
        }
    }

    // Get all ImageItem where proc = 1
    public ArrayList<ImageItem> findImageItemsByProcessed() {
        ArrayList<ImageItem> etList = new ArrayList<ImageItem>();

        String selectQuery =  "SELECT  * FROM " + TABLE_IMAGE + " WHERE " + COL_IMAGE_PROCESSED + "='1'";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ImageItem imoj = fillImageItem(cursor);

                etList.add(imoj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return etList;
    }

    // Get all ImageItems with the given reference and type
    public ArrayList<ImageItem> getImageItemsByReference(String ref, String type) {
        ArrayList<ImageItem> etList = new ArrayList<ImageItem>();

        String selectQuery =  "SELECT  * FROM " + TABLE_IMAGE + " WHERE " + COL_IMAGE_REFERENCE + "=? AND " + COL_IMAGE_TYPE + "=?";

        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf turns a null ref or type into the text "null", so such a call matches
        // only rows holding that word, never NULL columns.
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(ref), String.valueOf(type) });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ImageItem imoj = fillImageItem(cursor);

                etList.add(imoj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return etList;
    }

    // Get all ImageItem
    public ArrayList<ImageItem> getAllImageItems() {
        ArrayList<ImageItem> etList = new ArrayList<ImageItem>();

        String selectQuery =  "SELECT  * FROM " + TABLE_IMAGE;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ImageItem imoj = fillImageItem(cursor);

                // Adding to list
                etList.add(imoj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return etList;
    }

    // Updating ImageItem
    public int updateImageItem(ImageItem imoj) {
        SQLiteDatabase db = this.getWritableDatabase();

        // fillValues rewrites every column except id, including created and proc, so the whole row
        // takes on imoj's current state; the result is the number of rows changed, 0 or 1 since id
        // is the primary key.
        ContentValues values = fillValues(imoj);

        // updating row
        int ret = db.update(TABLE_IMAGE, values, KEY_ID + " = ?",
                new String[] { String.valueOf(imoj.getId()) });


        db.close();

        return ret;
    }

    // Deleting ImageItem
    public void deleteImageItem(ImageItem imoj) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_IMAGE, KEY_ID + " = ?",
                new String[] { String.valueOf(imoj.getId()) });
        db.close();
        // Logs after the delete, whether or not a row was removed.
        Log.d("deleteImageItem", imoj.toString());

    }

    // Deleting all ImageItems
    public void deleteAllImageItem() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_IMAGE, null, null);
        db.close();
    }

    // Fill ImageItem with cursor data
    private ImageItem fillImageItem(Cursor cursor){
        ImageItem imoj = new ImageItem();
        imoj.setId(cursor.getInt(0));
        imoj.setType(cursor.getString(1));
        imoj.setReference(cursor.getString(2));
        imoj.setDatabase(cursor.getString(3));
        imoj.setJson(cursor.getString(4));
        // A NULL proc would make equals throw; fillValues always writes 0 or 1 there.
        imoj.setProcessed(cursor.getString(5).equals("1"));//booleans are commited as 1 or 0

        // A missing or unparsable timestamp is ignored, and this method then leaves createdOn
        // unset.
        try{
            imoj.setCreatedOn(sdf.parse(cursor.getString(6)));
        }catch(Exception e){}

        return imoj;
    }

    // Fill ContentValues with ImageItem data
    private ContentValues fillValues(ImageItem imoj){
        ContentValues values = new ContentValues();
        values.put(COL_IMAGE_TYPE, imoj.getType());
        values.put(COL_IMAGE_REFERENCE, imoj.getReference());
        values.put(COL_IMAGE_DB, imoj.getDatabase());
        values.put(COL_IMAGE_JSON, imoj.getJson());
        values.put(COL_IMAGE_PROCESSED, imoj.isProcessed()?1:0); //booleans are commited as 1 or 0
        // createdOn must be set, because format is handed the date directly and throws on null.
        values.put(COL_IMAGE_CREATEDON, sdf.format(imoj.getCreatedOn()));

        return values;
    }
}
