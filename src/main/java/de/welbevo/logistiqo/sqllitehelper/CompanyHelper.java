/*
 * Keeps company records in a separate SQLite file, in one table with a plain INTEGER id and TEXT
 * columns for type, name, description and the pallet exchange flag. Each method opens the
 * database, does its single operation and closes it within the same call. Reads go through
 * getCompany or getQueryListResult; both map rows with fillData and close cursor and database in
 * finally blocks, and getAllCompany is getQueryListResult with an unfiltered SELECT. A change of
 * schema version drops and recreates the table.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.Company;

import java.util.ArrayList;

public class CompanyHelper extends SQLiteOpenHelper{

    static final String TAG = "CompanyHelper";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Company.sqlite";
    private static final String TABLE_COMPANY = "Company";

    // Column Names
    private static final String KEY_ID = "id";
    private static final String COL_TYPE = "type";
    private static final String COL_NAME = "name";
    private static final String COL_DESCRIPTION = "description";
    private static final String COL_PALLET_ECHANGE = "palexch";

    /**
     * fillData reads columns by position, so this order and the CREATE TABLE order must stay
     * aligned.
     */
    public static final String[] Company_COLUMNS = {KEY_ID, COL_TYPE, COL_NAME, COL_DESCRIPTION, COL_PALLET_ECHANGE};


    public CompanyHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * id has no primary key or unique constraint, so duplicate ids can be inserted; getCompany
     * returns the first match, while update and delete act on every match.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Create table
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_COMPANY + " ( " +
                KEY_ID + " INTEGER, " +
                COL_TYPE + " TEXT, "+
                COL_NAME + " TEXT, "+
                COL_DESCRIPTION + " TEXT, "+
                COL_PALLET_ECHANGE + " TEXT )";

        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANY);

        // Create tables again
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPANY);
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    //Adding new Company
    public void addCompany(Company cobj) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, cobj.getId());
        values.put(COL_TYPE, cobj.getType());
        values.put(COL_NAME, cobj.getName());
        values.put(COL_DESCRIPTION, cobj.getDescription());
        // The boolean is bound as 1 or 0 and kept as '1' or '0' in the TEXT column, which is the
        // text fillData compares against.
        values.put(COL_PALLET_ECHANGE, cobj.isPalletExchange());



        db.insert(TABLE_COMPANY, null, values);
        db.close(); // Closing database connection
    }

    // Getting a single Company
    public Company getCompany(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        Company s = null;
        try{
            // Exceptions from the query or from fillData are printed and swallowed, so both an
            // unknown id and a row that fails to map give null.
            cursor = db.query(TABLE_COMPANY, Company_COLUMNS, KEY_ID + " = ?",
                new String[] { String.valueOf(id) }, null, null, null, null);
            if (cursor != null ) {
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    s = fillData(cursor);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.close();
        }

        return s;
    }

    // Get all Companies
    public ArrayList<Company> getAllCompany() {

        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_COMPANY;
        return getQueryListResult(selectQuery);
    }

    // Updating Company
    public int updateCompany(Company cobj) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Neither id nor the pallet exchange flag is written, so an update leaves the stored flag
        // as it was; the result is the count of rows changed.
        values.put(COL_TYPE, cobj.getType());
        values.put(COL_NAME, cobj.getName());
        values.put(COL_DESCRIPTION, cobj.getDescription());

        // updating row
        int ret =  db.update(TABLE_COMPANY, values, KEY_ID + " = ?",
                new String[]{String.valueOf(cobj.getId())});

        db.close();

        return ret;
    }

    // Deleting
    public void deleteCompany(Company cobj) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_COMPANY, KEY_ID + " = ?",
                new String[]{String.valueOf(cobj.getId())});
        db.close();
    }

    public void deleteAllCompany() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_COMPANY, null, null);
        db.close();
    }

    // Get list
    public ArrayList<Company> getQueryListResult(String selectQuery) {
        Log.i(TAG,selectQuery);
        ArrayList<Company> cList = new ArrayList<Company>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Company cobj = fillData(cursor);
                    // Adding Company to list
                    cList.add(cobj);
                } while (cursor.moveToNext());
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.close();
        }

        return cList;
    }

    // Fill Company with Cursor data
    private Company fillData(Cursor cursor){
        Company cobj = new Company();
        cobj.setId(Integer.parseInt(cursor.getString(0)));
        cobj.setType(cursor.getInt(1));
        cobj.setName(cursor.getString(2));
        cobj.setDescription(cursor.getString(3));
        // A NULL palexch makes getString return null and equals throw a NullPointerException,
        // which the callers' catch blocks turn into a missing row.
        cobj.setPalletExchange(cursor.getString(4).equals("1"));

        return cobj;
    }
}
