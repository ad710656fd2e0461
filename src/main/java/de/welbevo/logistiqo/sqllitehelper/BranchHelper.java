/*
 * Stores branch records, each an id plus a match code, a city and a zip, in their own SQLite file
 * with one four-column table. Reads map rows to Branch by column position in fillBranch, so the
 * onCreate column order, Branch_COLUMNS and fillBranch must stay aligned. Each method opens the
 * database, runs one statement and closes it again. Unlike BarcodeTypeHelper, the reads have no
 * try/finally, so their exceptions reach the caller.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.Branch;

import java.util.ArrayList;


public class BranchHelper extends SQLiteOpenHelper {

    static final String TAG = "BranchHelper";


    private static final String DATABASE_NAME = "logistiqoBranch.sqlite";


    /**
     * Raising this value drops and recreates the table through onUpgrade, which discards all
     * stored branches.
     */
    private static final int DATABASE_VERSION = 1;







    private static final String TABLE_Branch = "Branch";



    public static final String[] Branch_COLUMNS = { "id", "rec_matchcode", "rec_city", "rec_zip"};




    /**
     * No primary key or unique constraint, so addBranch with an existing id adds a second row, and
     * deleteBranch removes every row with that id.
     */
    private static final String KEY_ID = "id";

    private static final String COL_REC_MATCHCODE = "rec_matchcode";

    private static final String COL_REC_CITY = "rec_city";

    private static final String COL_REC_ZIP = "rec_zip";


    public BranchHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }







    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_Branch + " ( "
                + KEY_ID + " INTEGER, "
                + COL_REC_MATCHCODE + " TEXT, "
                + COL_REC_CITY + " TEXT, "
                + COL_REC_ZIP + " TEXT " + " )");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Branch);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Branch);
        onCreate(db);
    }








    public void addBranch(Branch branch) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_ID, branch.getId());
        values.put(COL_REC_MATCHCODE, branch.getRec_matchcode());
        values.put(COL_REC_CITY, branch.getRec_city());
        values.put(COL_REC_ZIP, branch.getRec_zip());


        db.insert(TABLE_Branch, null, values);

        db.close();
    }



    /**
     * Returns null when no row has the given id.
     */
    public Branch getBranch(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_Branch, Branch_COLUMNS, " id = ?",
                new String[] { String.valueOf(id) }, null, null, null, null);

        Branch Branch = null;

        // When several rows share the id, only the first one read is returned.
        if (cursor != null) {
            if (cursor.moveToFirst())
                Branch = fillBranch(cursor);
            cursor.close();
        }


        db.close();

        return Branch;

    }




    /**
     * Returns all rows; an empty table gives an empty list.
     */
    public ArrayList<Branch> getAllBranchs() {
        ArrayList<Branch> Branchs = new ArrayList<>();

        String query = "SELECT  * FROM " + TABLE_Branch;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Branch br = fillBranch(cursor);
                Branchs.add(br);
            } while (cursor.moveToNext());
        }

        cursor.close();

        db.close();

        return Branchs;
    }

    /**
     * A null code is bound as the text "null" by String.valueOf, so it never matches a NULL
     * column.
     */
    public ArrayList<Branch> getBranchsForCode(String code) {
        ArrayList<Branch> Branchs = new ArrayList<>();

        String query = "SELECT  * FROM " + TABLE_Branch + " WHERE rec_matchcode = ?";

        SQLiteDatabase db = this.getWritableDatabase();


        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(code) });

        if (cursor.moveToFirst()) {
            do {
                Branch Branch = fillBranch(cursor);
                Branchs.add(Branch);
            } while (cursor.moveToNext());
        }

        cursor.close();

        db.close();

        return Branchs;
    }


    /**
     * Writes only the three data columns, so the id itself cannot be changed here. Returns the
     * number of rows with that id that were updated, or 0 if there were none.
     */
    public int updateBranch(Branch branch) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COL_REC_MATCHCODE, branch.getRec_matchcode());
        values.put(COL_REC_CITY, branch.getRec_city());
        values.put(COL_REC_ZIP, branch.getRec_zip());

        int result = db.update(TABLE_Branch, values, KEY_ID + " = ?",
                new String[] { String.valueOf(branch.getId()) });

        db.close();

        return result;
    }



    public void deleteBranch(Branch Branch) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_Branch , KEY_ID + " = ?",
                new String[] { String.valueOf(Branch.getId()) });

        db.close();

        Log.d("deleteBranch" , Branch.toString());
    }



    /**
     * A null where clause makes delete remove every row.
     */
    public void deleteAllBranch() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_Branch , null,null);

        db.close();

    }













    /**
     * Reads by position: 0 is id, 1 match code, 2 city and 3 zip. A NULL id makes parseInt throw
     * NumberFormatException.
     */
    private Branch fillBranch(Cursor cursor) {
        Branch Branch = new Branch();

        Branch.setId(Integer.parseInt(cursor.getString(0)));
        Branch.setRec_matchcode(cursor.getString(1));
        Branch.setRec_city(cursor.getString(2));
        Branch.setRec_zip(cursor.getString(3));

        return Branch;
    }



}
