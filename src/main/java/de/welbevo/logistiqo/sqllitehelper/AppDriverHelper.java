/*
 * Keeps a local list of drivers in its own SQLite file, in one table whose id column is filled by
 * the caller rather than generated. Each CRUD method opens the database through the helper, does
 * its work and closes it again before returning, so no connection is held between calls. Reads map
 * cursor columns by position, so APPDRIVER_COLUMNS, the CREATE statement and the setter calls must
 * keep the same column order. A schema version change drops the table and recreates it empty.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.AppDriver;

import java.util.LinkedList;
import java.util.List;

public class AppDriverHelper extends SQLiteOpenHelper {

    static final String TAG = "AppDriverHelper";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "logistiqoAppDriver.sqlite";
    private static final String TABLE_APPDRIVER = "appdriver";


    private static final String KEY_DRIVER_ID = "id";
    private static final String COL_DRIVER_CODE = "code";
    private static final String COL_DRIVER_NAME = "name";
    private static final String COL_DRIVER_DESCRIPTION = "description";
    private static final String COL_DRIVER_IDCOMPANY = "idcompany";

    /**
     * Used as the projection in getDriver, so index 0 is id through index 4 is idcompany;
     * getAllDrivers uses SELECT * and gets the same order because the CREATE statement lists the
     * columns identically.
     */
    public static final String[] APPDRIVER_COLUMNS = new String[] {
            KEY_DRIVER_ID, COL_DRIVER_CODE, COL_DRIVER_NAME, COL_DRIVER_DESCRIPTION,
            COL_DRIVER_IDCOMPANY
    };

    public AppDriverHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id has no PRIMARY KEY or UNIQUE constraint, so inserting the same driver twice gives two
        // rows; getDriver then returns only the first match, while updateDriver and deleteDriver
        // act on every row with that id.
        String CREATE_DRIVER_TABLE = "CREATE TABLE " + TABLE_APPDRIVER + " ( " +
                KEY_DRIVER_ID + " INTEGER, " +
                COL_DRIVER_CODE + " TEXT, " +
                COL_DRIVER_NAME + " TEXT, " +
                COL_DRIVER_DESCRIPTION + " TEXT, " +
                COL_DRIVER_IDCOMPANY + " TEXT )";
        db.execSQL(CREATE_DRIVER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, up or down, discards all stored drivers instead of migrating them,
        // and the table comes back empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPDRIVER);
        this.onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPDRIVER);
        this.onCreate(db);
    }

    // Driver CRUD Operations
    public void addDriver (AppDriver driver) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_DRIVER_ID, driver.getId());
        values.put(COL_DRIVER_CODE, driver.getCode());
        values.put(COL_DRIVER_NAME, driver.getName());
        values.put(COL_DRIVER_DESCRIPTION, driver.getDescription());
        values.put(COL_DRIVER_IDCOMPANY, driver.getIdCompany());

        db.insert(TABLE_APPDRIVER, null, values);

        // After this close, the next call on this helper reopens the database file.
        db.close();
    }

    public AppDriver getDriver(int id) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_APPDRIVER, APPDRIVER_COLUMNS, " id = ?",
                new String[] { String.valueOf(id) }, null, null, null, null);

        // No matching row gives null rather than an empty AppDriver, and the cursor and database
        // are still closed on this path.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null)
                cursor.close();
            db.close();
            return null;
        }

        AppDriver driver = new AppDriver();

        // The id is read as text and parsed, so a row whose id is NULL would make parseInt throw
        // NumberFormatException.
        driver.setId(Integer.parseInt(cursor.getString(0)));
        driver.setCode(cursor.getString(1));
        driver.setName(cursor.getString(2));
        driver.setDescription(cursor.getString((3)));
        // idcompany is a TEXT column, and getInt asks SQLite to convert the stored value to an
        // integer.
        driver.setIdCompany(cursor.getInt(4));

        Log.d("getDriver("+id+")", driver.toString());
        cursor.close();
        db.close();

        return driver;
    }

    public List<AppDriver> getAllDrivers() {

        List<AppDriver> drivers = new LinkedList<AppDriver>();

        // Sorted by name with SQLite's text comparison; an empty table skips the loop and returns
        // an empty list, never null.
        String query = "SELECT  * FROM " + TABLE_APPDRIVER + " ORDER BY name";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                AppDriver driver = new AppDriver();
                driver.setId(Integer.parseInt(cursor.getString(0)));
                driver.setCode(cursor.getString(1));
                driver.setName(cursor.getString(2));
                driver.setDescription(cursor.getString(3));
                driver.setIdCompany(cursor.getInt(4));

                // make a list
                drivers.add(driver);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return drivers;
    }


    public int updateDriver(AppDriver driver) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(COL_DRIVER_CODE, driver.getCode());
        values.put(COL_DRIVER_NAME, driver.getName());
        values.put(COL_DRIVER_DESCRIPTION, driver.getDescription());
        values.put(COL_DRIVER_IDCOMPANY, driver.getIdCompany());

        // Only the four non-key columns are rewritten, and the id only selects rows. The result is
        // the number of rows changed: 0 if no driver has that id, more than 1 if the id is
        // duplicated.
        int i = db.update(TABLE_APPDRIVER,
                values,
                KEY_DRIVER_ID+" = ?",
                new String[] { String.valueOf(driver.getId()) });

        db.close();

        return i;
    }

    public void deleteDriver(AppDriver driver) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Deletes by id only, so the other fields of the passed driver have no effect.
        db.delete(TABLE_APPDRIVER,
                KEY_DRIVER_ID+" = ?",
                new String[] { String.valueOf(driver.getId()) });

        db.close();
        Log.d("deleteDriver", driver.toString());
    }


    public void deleteAllDriver() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every row but keeps the table.
        db.delete(TABLE_APPDRIVER, null, null);
        db.close();
    }
}
