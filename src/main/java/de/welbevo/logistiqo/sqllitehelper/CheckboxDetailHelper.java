/*
 * Stores checkbox detail records in their own SQLite file, in one table whose id column is a plain
 * INTEGER and whose other columns are TEXT. Each public method opens the database through the
 * helper, runs one insert, query, update or delete, and closes it again, so calls share no open
 * handle. Reads turn each result row into a CheckboxDetail through fillCheckboxDetail, which
 * depends on the column order fixed in onCreate. Any change of schema version drops the table, so
 * stored rows do not survive it.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.CheckboxDetail;

import java.util.ArrayList;

public class CheckboxDetailHelper extends SQLiteOpenHelper {

    static final String TAG = "CheckboxDetailHelper";

    /**
     * Changing this number makes onUpgrade or onDowngrade run, and both drop and recreate the
     * table, discarding every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "CheckboxDetail.sqlite";
    private static final String TABLE_CHECKBOX = "CheckboxDetail";

    // Column Names
    private static final String KEY_ID = "id";
    private static final String COL_POS = "pos";
    private static final String COL_NAME = "name";
    private static final String COL_FONTSTYLE = "fontStyle";
    private static final String COL_ID_APPCHECKBOX = "idAppCheckbox";
    private static final String COL_TYPE = "type";

    /**
     * The order here matches the CREATE TABLE order, and fillCheckboxDetail reads result columns
     * by these positions, 0 being id and 5 being type.
     */
    public static final String[] BARCODETYPE_COLUMNS = {KEY_ID, COL_POS, COL_NAME, COL_FONTSTYLE, COL_ID_APPCHECKBOX, COL_TYPE};


    public CheckboxDetailHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * id is not declared as a primary key or unique, so the table can hold several rows with the
     * same id; getCheckboxDetail then returns only the first of them, while update and delete act
     * on all of them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Create table
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CHECKBOX + " ( " +
                KEY_ID + " INTEGER, " +
                COL_POS + " TEXT, "+
                COL_NAME + " TEXT, "+
                COL_FONTSTYLE + " TEXT, "+
                COL_ID_APPCHECKBOX + " TEXT, "+
                COL_TYPE + " TEXT )";

        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECKBOX);

        // Create tables again
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper throws on a version downgrade; here a downgrade
        // is handled like an upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECKBOX);
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    //Adding new Detail
    public void addCheckboxDetail(CheckboxDetail cobj) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The caller supplies the id, and nothing checks whether a row with that id already
        // exists.
        values.put(KEY_ID, cobj.getId());
        values.put(COL_POS, cobj.getPosition());
        values.put(COL_NAME, cobj.getName());
        values.put(COL_FONTSTYLE, cobj.getFontStyle());
        values.put(COL_ID_APPCHECKBOX, cobj.getIdAppCheckbox());
        values.put(COL_TYPE, cobj.getType());


        // The row id or -1 returned by insert is discarded, so the caller gets no sign of whether
        // the row was written.
        db.insert(TABLE_CHECKBOX, null, values);
        db.close(); // Closing database connection
    }

    // Getting a single Detail
    public CheckboxDetail getCheckboxDetail(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_CHECKBOX, BARCODETYPE_COLUMNS, KEY_ID + " = ?",
                new String[] { String.valueOf(id) }, null, null, null, null);
        if (cursor != null) {
            CheckboxDetail cobj = null;
            // With no matching row cobj stays null, so an unknown id gives null; with several
            // matches only the first row is used.
            if (cursor.moveToFirst()) {
                cobj = fillCheckboxDetail(cursor);
            }

            cursor.close();
            db.close();
            return cobj;
        }else{
            db.close();
            return null;
        }
    }

    // Get all Details
    public ArrayList<CheckboxDetail> getAllCheckboxDetails() {
        ArrayList<CheckboxDetail> etList = new ArrayList<CheckboxDetail>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CHECKBOX;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CheckboxDetail cobj = fillCheckboxDetail(cursor);
                // Adding Detail to list
                etList.add(cobj);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return etList;
    }

    // Get all Details by IdAppCheckbox
    public ArrayList<CheckboxDetail> getAllCheckboxDetailsByIdAppCB(int idAppCheckbox) {
        ArrayList<CheckboxDetail> etList = new ArrayList<CheckboxDetail>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CHECKBOX + " WHERE " + COL_ID_APPCHECKBOX + " = " + idAppCheckbox;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CheckboxDetail cobj = fillCheckboxDetail(cursor);
                // Adding Detail to list
                etList.add(cobj);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return etList;
    }

    // Get all CheckboxDetails for Code
    public ArrayList<CheckboxDetail> getCheckboxDetailsForCode(String code) {
        ArrayList<CheckboxDetail> etList = new ArrayList<CheckboxDetail>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_CHECKBOX + " WHERE " + COL_POS + " = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(code)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CheckboxDetail cobj = fillCheckboxDetail(cursor);
                // Adding Detail to list
                etList.add(cobj);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return etList;
    }

    // Updating Detail
    public int updateCheckboxDetail(CheckboxDetail cobj) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // id is left out of the values and only used in the WHERE clause, so an update never
        // renumbers a row; the result is the number of rows changed, 0 when no row has that id.
        values.put(COL_POS, cobj.getPosition());
        values.put(COL_NAME, cobj.getName());
        values.put(COL_FONTSTYLE, cobj.getFontStyle());
        values.put(COL_ID_APPCHECKBOX, cobj.getIdAppCheckbox());
        values.put(COL_TYPE, cobj.getType());

        // updating row
        int ret =  db.update(TABLE_CHECKBOX, values, KEY_ID + " = ?",
                new String[]{String.valueOf(cobj.getId())});

        db.close();

        return ret;
    }

    // Deleting Detail
    public void deleteCheckboxDetail(CheckboxDetail cobj) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CHECKBOX, KEY_ID + " = ?",
                new String[]{String.valueOf(cobj.getId())});
        db.close();
        // Logs the object after the delete, whether or not a row matched.
        Log.d("deleteCheckboxDetail", cobj.toString());

    }

    // Deleting all Details
    public void deleteAllCheckboxDetail() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CHECKBOX, null, null);
        db.close();
    }

    // Fill Details with Cursor data
    private CheckboxDetail fillCheckboxDetail(Cursor cursor){
        CheckboxDetail cobj = new CheckboxDetail();
        // Reads by position in table order. The id is read as text and parsed, so a NULL id makes
        // parseInt throw NumberFormatException; pos and idAppCheckbox are stored as TEXT and
        // getInt converts them back, turning '3' into 3.
        cobj.setId(Integer.parseInt(cursor.getString(0)));
        cobj.setPosition(cursor.getInt(1));
        cobj.setName(cursor.getString(2));
        cobj.setFontStyle(cursor.getString(3));
        cobj.setIdAppCheckbox(cursor.getInt(4));
        cobj.setType(cursor.getString(5));

        return cobj;
    }
}
