/*
 * Keeps order status records, each an id with a code, name and description, in their own SQLite
 * file. Each method opens the database, runs one insert, query, update or delete, and closes it
 * before returning. Ids come from the caller and are not unique in the table, so the single-row
 * lookup returns the first match while update and delete act on every row that shares the id. A
 * version change drops the table and recreates it empty.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;

import java.util.ArrayList;

public class AppOrderStatusHelper extends SQLiteOpenHelper {

    static final String TAG = "AppOrderStatusHelper";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "AppOrderStatus.sqlite";
    private static final String TABLE_APPORDERSTATUS = "apporderstatus";

    private static final String KEY_STATUS_ID = "id";
    private static final String COL_STATUS_CODE = "code";
    private static final String COL_STATUS_NAME = "name";
    private static final String COL_STATUS_DESCRIPTION = "description";

    /**
     * Projection for getOrderStatus, giving the indices 0 to 3 read there; getAllOrderStatuss uses
     * SELECT * and gets the same order from the CREATE statement.
     */
    public final static String[] APPORDERSTATUS_COLUMNS = new String[] {
            KEY_STATUS_ID, COL_STATUS_CODE, COL_STATUS_NAME, COL_STATUS_DESCRIPTION
    };


    public AppOrderStatusHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Adding a field here needs a version bump, which wipes existing statuses, plus setter
        // calls at the next index in both read methods.
        String CREATE_MANIFEST_TABLE = "CREATE TABLE " + TABLE_APPORDERSTATUS + " ( " +
                KEY_STATUS_ID + " INTEGER, " +
                COL_STATUS_CODE + " TEXT, " +
                COL_STATUS_NAME + " TEXT, " +
                COL_STATUS_DESCRIPTION + " TEXT )";
        db.execSQL(CREATE_MANIFEST_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPORDERSTATUS );
        this.onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade also recreates the table empty instead of raising SQLiteOpenHelper's default
        // downgrade error.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPORDERSTATUS );
        this.onCreate(db);
    }

    public void addOrderStatus (AppOrderStatus status) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // The id is taken from the status as given, and nothing checks whether it is already
        // present.
        values.put(KEY_STATUS_ID, status.getId());
        values.put(COL_STATUS_CODE, status.getCode());
        values.put(COL_STATUS_NAME, status.getName());
        values.put(COL_STATUS_DESCRIPTION, status.getDescription());

        db.insert(TABLE_APPORDERSTATUS, null, values);

        db.close();
    }

    public AppOrderStatus getOrderStatus(int id) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_APPORDERSTATUS, APPORDERSTATUS_COLUMNS, " id = ?",
                new String[] { String.valueOf(id) }, null, null, null, null);

        // Returns null when no row has that id.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null)
                cursor.close();
            db.close();
            return null;
        }

        AppOrderStatus status = new AppOrderStatus();

        // A NULL id in the row would make parseInt throw NumberFormatException.
        status.setId(Integer.parseInt(cursor.getString(0)));
        status.setCode(cursor.getString(1));
        status.setName(cursor.getString(2));
        status.setDescription(cursor.getString((3)));

        Log.d("getOrderStatus("+id+")", status.toString());

        cursor.close();
        db.close();

        return status;
    }

    public ArrayList<AppOrderStatus> getAllOrderStatuss() {

        ArrayList<AppOrderStatus> orderStatusList = new ArrayList<AppOrderStatus>();

        // There is no ORDER BY, so list order follows SQLite's scan and is not guaranteed; an
        // empty table gives an empty list.
        String query = "SELECT  * FROM " + TABLE_APPORDERSTATUS;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                AppOrderStatus status = new AppOrderStatus();
                status.setId(Integer.parseInt(cursor.getString(0)));
                status.setCode(cursor.getString(1));
                status.setName(cursor.getString(2));
                status.setDescription(cursor.getString(3));

                orderStatusList.add(status);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return orderStatusList;
    }

    public int updateOrderStatus(AppOrderStatus status) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(COL_STATUS_CODE, status.getCode());
        values.put(COL_STATUS_NAME, status.getName());
        values.put(COL_STATUS_DESCRIPTION, status.getDescription());

        // Returns how many rows had their code, name and description replaced; the id itself never
        // changes.
        int i = db.update(TABLE_APPORDERSTATUS,
                values,
                KEY_STATUS_ID+" = ?",
                new String[] { String.valueOf(status.getId()) });

        db.close();

        return i;
    }

    public void deleteOrderStatus(AppOrderStatus status) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Removes every row with this id, and the other fields of status are ignored.
        db.delete(TABLE_APPORDERSTATUS,
                KEY_STATUS_ID+" = ?",
                new String[] { String.valueOf(status.getId()) });

        db.close();
        Log.d("deleteOrderStatus", status.toString());
    }

    public void deleteAllOrderStatus() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause empties the table without dropping it.
        db.delete(TABLE_APPORDERSTATUS, null, null);
        db.close();
    }
}
