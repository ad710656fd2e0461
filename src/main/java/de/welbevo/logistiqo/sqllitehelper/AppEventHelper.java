/*
 * Stores app events in a local SQLite file, in one wide table whose rows fillItem turns into
 * AppEvent objects. addEvent lets SQLite assign the id, updateEvent and deleteEvent find rows by
 * that id, and getAllEvents and getAllProcessedEvents split the table by the text in the processed
 * column. Every method opens the database, does its work and closes it before returning.
 * APPEVENT_COLUMNS, the CREATE statement and the indices in fillItem share one column order, so a
 * new column must go in the same place in all three. A schema version change drops the table with
 * all its events.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.AppEvent;

import java.util.LinkedList;
import java.util.List;

public class AppEventHelper extends SQLiteOpenHelper {

    private final static String TAG = "AppEventHelper";
    /**
     * Raising this number runs onUpgrade, which wipes every stored event.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "logistiqoAppEvent.sqlite";
    /**
     * Changing this name without raising DATABASE_VERSION would make every query fail on devices
     * whose file already holds the old table, because onCreate runs only when the file is new.
     */
    private static final String TABLE_APPEVENT = "appitem";

    private static final String KEY_EVENT_ID = "id";
    private static final String COL_EVENT_IDSHIPMENT = "idShipment";
    private static final String COL_EVENT_IDSENDER = "idSender";
    private static final String COL_EVENT_IDRECEIVER = "idReceiver";
    private static final String COL_EVENT_IDSERVICE = "idService";
    private static final String COL_EVENT_IDDRIVER = "idDriver";
    private static final String COL_EVENT_IDSUBCONTRACTOR = "idSubcontractor";
    private static final String COL_EVENT_CLIENT = "client";
    private static final String COL_EVENT_BARCODE = "barcode";
    private static final String COL_EVENT_NUMBER = "number";
    private static final String COL_EVENT_PHONE = "phone";
    private static final String COL_EVENT_VEHICLE = "vehicle";
    private static final String COL_EVENT_SIGNBY = "signby";
    private static final String COL_EVENT_AWB = "awb";
    private static final String COL_EVENT_ID_ARTICLE = "idarticle";
    private static final String COL_EVENT_PALLETNUMBERS = "palno";
    private static final String COL_EVENT_storage_space = "storagelocation";
    private static final String COL_EVENT_ID_storage_space = "idstoragelocation";
    private static final String COL_EVENT_PROBLEM_TYPE = "problemtype";
    private static final String COL_EVENT_ID_PROBLEM_TYPE = "idproblemtype";
    private static final String COL_EVENT_ID_COLLECT_GOODS = "idcollectgoods";
    private static final String COL_EVENT_ID_ISSUE_RECEIVER = "idIssueReceiver";
    private static final String COL_EVENT_ID_MANIFEST = "idManifest";
    private static final String COL_EVENT_QUANTITY = "quantity";
    private static final String COL_EVENT_WEIGHT = "weight";
    private static final String COL_EVENT_SLC = "slc";
    private static final String COL_EVENT_LLC = "llc";
    private static final String COL_EVENT_DATE = "date";
    private static final String COL_EVENT_QTY_UNIT = "qtyunit";
    private static final String COL_EVENT_ACTIONCODE = "actioncode";
    private static final String COL_EVENT_TIMESTAMP = "timestamp";
    private static final String COL_EVENT_JSON = "json";
    private static final String COL_EVENT_PROCESSED = "processed";
    private static final String COL_EVENT_LAT = "lat";
    private static final String COL_EVENT_LNG = "lng";
    private static final String COL_EVENT_PALLET_BC = "plbc";
    private static final String COL_EVENT_LOT = "lot";
    private static final String COL_EVENT_SITENUMBER = "sitenumber";

    /**
     * Projection for getEvent. Its 38 entries give the indices 0 to 37 that fillItem reads, and
     * the CREATE statement lists the same columns in the same order, so SELECT * in the list
     * queries yields identical positions.
     */
    public static final String[] APPEVENT_COLUMNS = new String[] {
            KEY_EVENT_ID, COL_EVENT_IDSHIPMENT, COL_EVENT_IDSENDER, COL_EVENT_IDRECEIVER,
            COL_EVENT_IDSERVICE, COL_EVENT_IDDRIVER, COL_EVENT_IDSUBCONTRACTOR, COL_EVENT_CLIENT,
            COL_EVENT_BARCODE, COL_EVENT_NUMBER, COL_EVENT_PHONE, COL_EVENT_VEHICLE,
            COL_EVENT_SIGNBY, COL_EVENT_AWB, COL_EVENT_ID_ARTICLE, COL_EVENT_PALLETNUMBERS,
            COL_EVENT_storage_space, COL_EVENT_ID_storage_space, COL_EVENT_PROBLEM_TYPE,
            COL_EVENT_ID_PROBLEM_TYPE, COL_EVENT_ID_COLLECT_GOODS, COL_EVENT_ID_ISSUE_RECEIVER,
            COL_EVENT_ID_MANIFEST, COL_EVENT_QUANTITY, COL_EVENT_WEIGHT, COL_EVENT_SLC,
            COL_EVENT_LLC, COL_EVENT_DATE, COL_EVENT_QTY_UNIT, COL_EVENT_ACTIONCODE,
            COL_EVENT_TIMESTAMP, COL_EVENT_JSON, COL_EVENT_PROCESSED, COL_EVENT_LAT,
            COL_EVENT_LNG, COL_EVENT_PALLET_BC, COL_EVENT_LOT, COL_EVENT_SITENUMBER
    };

    public AppEventHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns increasing ids and does
        // not reuse them after deletes. Every other field, including the related ids and the
        // processed flag, is stored as TEXT.
        String CREATE_EVENT_TABLE = "CREATE TABLE " + TABLE_APPEVENT + " ( " +
                KEY_EVENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_EVENT_IDSHIPMENT + " TEXT, " +
                COL_EVENT_IDSENDER + " TEXT, " +
                COL_EVENT_IDRECEIVER + " TEXT, " +
                COL_EVENT_IDSERVICE + " TEXT, " +
                COL_EVENT_IDDRIVER + " TEXT, " +
                COL_EVENT_IDSUBCONTRACTOR + " TEXT, " +
                COL_EVENT_CLIENT + " TEXT, " +
                COL_EVENT_BARCODE + " TEXT, " +
                COL_EVENT_NUMBER + " TEXT, " +
                COL_EVENT_PHONE + " TEXT, " +
                COL_EVENT_VEHICLE + " TEXT, " +
                COL_EVENT_SIGNBY + " TEXT, " +
                COL_EVENT_AWB + " TEXT, " +
                COL_EVENT_ID_ARTICLE + " TEXT, " +
                COL_EVENT_PALLETNUMBERS + " TEXT, " +
                COL_EVENT_storage_space + " TEXT, " +
                COL_EVENT_ID_storage_space + " TEXT, " +
                COL_EVENT_PROBLEM_TYPE + " TEXT, " +
                COL_EVENT_ID_PROBLEM_TYPE + " TEXT, " +
                COL_EVENT_ID_COLLECT_GOODS + " TEXT, " +
                COL_EVENT_ID_ISSUE_RECEIVER + " TEXT, " +
                COL_EVENT_ID_MANIFEST + " TEXT, " +
                COL_EVENT_QUANTITY + " TEXT, " +
                COL_EVENT_WEIGHT + " TEXT, " +
                COL_EVENT_SLC + " TEXT, " +
                COL_EVENT_LLC + " TEXT, " +
                COL_EVENT_DATE + " TEXT, " +
                COL_EVENT_QTY_UNIT + " TEXT, " +
                COL_EVENT_ACTIONCODE + " TEXT, " +
                COL_EVENT_TIMESTAMP + " TEXT, " +
                COL_EVENT_JSON + " TEXT, " +
                COL_EVENT_PROCESSED + " TEXT, " +
                COL_EVENT_LAT + " TEXT, " +
                COL_EVENT_LNG + " TEXT, " +
                COL_EVENT_PALLET_BC + " TEXT, " +
                COL_EVENT_LOT + " TEXT, " +
                COL_EVENT_SITENUMBER + " TEXT )";
        db.execSQL(CREATE_EVENT_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every event, processed or not, and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPEVENT);
        this.onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade also wipes and recreates the table, where SQLiteOpenHelper's default
        // onDowngrade would throw instead.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPEVENT);
        this.onCreate(db);
    }

    /**
     * The event's own id is not written, so SQLite assigns the next AUTOINCREMENT value. That
     * value is not returned and is not set on the event, so a later updateEvent or deleteEvent
     * needs the id read back from the table.
     */
    public void addEvent ( AppEvent event) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COL_EVENT_IDSHIPMENT, event.getIdShipment());
        values.put(COL_EVENT_IDSENDER, event.getIdSender());
        values.put(COL_EVENT_IDRECEIVER, event.getIdReceiver());
        values.put(COL_EVENT_IDSERVICE, event.getIdService());
        values.put(COL_EVENT_IDDRIVER, event.getIdDriver());
        values.put(COL_EVENT_IDSUBCONTRACTOR, event.getIdSubcontractor());
        values.put(COL_EVENT_CLIENT, event.getClient());
        values.put(COL_EVENT_BARCODE, event.getBarcode());
        values.put(COL_EVENT_NUMBER, event.getNumber());
        values.put(COL_EVENT_PHONE, event.getPhone());
        values.put(COL_EVENT_VEHICLE, event.getVehicle());
        values.put(COL_EVENT_SIGNBY, event.getSignby());
        values.put(COL_EVENT_AWB, event.getAwb());
        values.put(COL_EVENT_ID_ARTICLE, event.getIdArticle());
        values.put(COL_EVENT_PALLETNUMBERS, event.getPalletNumbers());
        values.put(COL_EVENT_ID_ARTICLE, event.getIdArticle());
        values.put(COL_EVENT_storage_space, event.getStorageLocation());
        values.put(COL_EVENT_ID_storage_space, event.getIdStorageLocation());
        values.put(COL_EVENT_PROBLEM_TYPE, event.getProblemType());
        values.put(COL_EVENT_ID_PROBLEM_TYPE, event.getIdProblemType());
        values.put(COL_EVENT_ID_COLLECT_GOODS, event.getIdCollectGoods());
        values.put(COL_EVENT_ID_ISSUE_RECEIVER, event.getIdIssueReceiver());
        values.put(COL_EVENT_ID_MANIFEST, event.getIdManifest());
        values.put(COL_EVENT_QUANTITY, event.getQuantity());
        values.put(COL_EVENT_WEIGHT, event.getWeight());
        values.put(COL_EVENT_SLC, event.getSlc());
        values.put(COL_EVENT_LLC, event.getLlc());
        values.put(COL_EVENT_DATE, event.getPostingDate());
        values.put(COL_EVENT_QTY_UNIT, event.getQtyPerUnit());
        values.put(COL_EVENT_ACTIONCODE, event.getActioncode());
        values.put(COL_EVENT_TIMESTAMP, event.getTimestamp());
        values.put(COL_EVENT_JSON, event.getJson());
        // The stored value decides which list query returns the row: only the exact text 'false'
        // or 'true' matches.
        values.put(COL_EVENT_PROCESSED, event.getProcessed());
        values.put(COL_EVENT_LAT, event.getLat());
        values.put(COL_EVENT_LNG, event.getLng());
        values.put(COL_EVENT_PALLET_BC, event.getPlbc());
        values.put(COL_EVENT_LOT, event.getLot());
        values.put(COL_EVENT_SITENUMBER, event.getSiteNumber());

        db.insert(TABLE_APPEVENT, null, values);

        db.close();
    }

    public AppEvent getEvent(int id) {

        SQLiteDatabase db = this.getReadableDatabase();

        // id is the primary key, so at most one row can match.
        Cursor cursor = db.query(TABLE_APPEVENT, APPEVENT_COLUMNS, " id = ?",
                new String[] { String.valueOf(id) }, null, null, null, null);

        // A missing id gives null, after the cursor and database are closed.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null)
                cursor.close();
            db.close();
            return null;
        }

        // fillItem reads the current row without moving or closing the cursor, so closing stays
        // with this method.
        AppEvent event = fillItem(cursor);

        Log.d("getEvent("+id+")", event.toString());
        cursor.close();
        db.close();

        return event;
    }

    public List<AppEvent> getAllEvents() {

        List<AppEvent> events = new LinkedList<AppEvent>();

        // Matches processed text that is exactly 'false'. The comparison is case-sensitive, so
        // rows holding 'False', other text or NULL appear in neither this list nor
        // getAllProcessedEvents. There is no ORDER BY, so row order is not guaranteed.
        String query = "SELECT  * FROM " + TABLE_APPEVENT + " WHERE processed='false'";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // An empty result skips the loop and returns an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                AppEvent event = fillItem(cursor);
                events.add(event);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return events;
    }

    public List<AppEvent> getAllProcessedEvents() {

        List<AppEvent> events = new LinkedList<AppEvent>();

        // Same as getAllEvents but for rows marked exactly 'true'.
        String query = "SELECT  * FROM " + TABLE_APPEVENT + " WHERE processed='true'";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                AppEvent event = fillItem(cursor);
                events.add(event);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return events;
    }




    /**
     * Rewrites every column except id from the event, so whatever the getters return, null
     * included, replaces the stored values. The result is the number of rows changed: 1 if an
     * event with that id exists, 0 otherwise.
     */
    public int updateEvent(AppEvent event) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(COL_EVENT_IDSHIPMENT, event.getIdShipment());
        values.put(COL_EVENT_IDSENDER, event.getIdSender());
        values.put(COL_EVENT_IDRECEIVER, event.getIdReceiver());
        values.put(COL_EVENT_IDSERVICE, event.getIdService());
        values.put(COL_EVENT_IDDRIVER, event.getIdDriver());
        values.put(COL_EVENT_IDSUBCONTRACTOR, event.getIdSubcontractor());
        values.put(COL_EVENT_CLIENT, event.getClient());
        values.put(COL_EVENT_BARCODE, event.getBarcode());
        values.put(COL_EVENT_NUMBER, event.getNumber());
        values.put(COL_EVENT_PHONE, event.getPhone());
        values.put(COL_EVENT_VEHICLE, event.getVehicle());
        values.put(COL_EVENT_SIGNBY, event.getSignby());
        values.put(COL_EVENT_AWB, event.getAwb());
        values.put(COL_EVENT_ID_ARTICLE, event.getIdArticle());
        values.put(COL_EVENT_PALLETNUMBERS, event.getPalletNumbers());
        values.put(COL_EVENT_storage_space, event.getStorageLocation());
        values.put(COL_EVENT_ID_storage_space, event.getIdStorageLocation());
        values.put(COL_EVENT_PROBLEM_TYPE, event.getProblemType());
        values.put(COL_EVENT_ID_PROBLEM_TYPE, event.getIdProblemType());
        values.put(COL_EVENT_ID_COLLECT_GOODS, event.getIdCollectGoods());
        values.put(COL_EVENT_ID_ISSUE_RECEIVER, event.getIdIssueReceiver());
        values.put(COL_EVENT_ID_MANIFEST, event.getIdManifest());
        values.put(COL_EVENT_QUANTITY, event.getQuantity());
        values.put(COL_EVENT_WEIGHT, event.getWeight());
        values.put(COL_EVENT_SLC, event.getSlc());
        values.put(COL_EVENT_LLC, event.getLlc());
        values.put(COL_EVENT_DATE, event.getPostingDate());
        values.put(COL_EVENT_QTY_UNIT, event.getQtyPerUnit());
        values.put(COL_EVENT_ACTIONCODE, event.getActioncode());
        values.put(COL_EVENT_TIMESTAMP, event.getTimestamp());
        values.put(COL_EVENT_JSON, event.getJson());
        // Writing 'true' here moves the row out of getAllEvents' result and into
        // getAllProcessedEvents'.
        values.put(COL_EVENT_PROCESSED, event.getProcessed());
        values.put(COL_EVENT_LAT, event.getLat());
        values.put(COL_EVENT_LNG, event.getLng());
        values.put(COL_EVENT_PALLET_BC, event.getPlbc());
        values.put(COL_EVENT_LOT, event.getLot());
        values.put(COL_EVENT_SITENUMBER, event.getSiteNumber());

        int i = db.update(TABLE_APPEVENT,
                values,
                KEY_EVENT_ID+" = ?",
                new String[] { String.valueOf(event.getId()) });

        db.close();

        return i;
    }

    public void deleteEvent(AppEvent event) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Deletes by id, and AUTOINCREMENT keeps that id from being handed out again.
        db.delete(TABLE_APPEVENT,
                KEY_EVENT_ID+" = ?",
                new String[] { String.valueOf(event.getId()) });

        db.close();
        Log.d("deleteEvent", event.toString());
    }


    /**
     * Expects the cursor to sit on a row with columns in APPEVENT_COLUMNS order, as both the
     * projected query and SELECT * provide; it neither moves nor closes the cursor. Because it is
     * public, any caller's cursor must keep that same order.
     */
    public AppEvent fillItem (Cursor cursor) {
        AppEvent event = new AppEvent();

        // id is read as text and parsed. The primary key is always an integer, so the parse
        // receives digits.
        event.setId(Integer.parseInt(cursor.getString(0)));
        // These ids sit in TEXT columns but are read with getInt, so SQLite converts the stored
        // text to an integer.
        event.setIdShipment(cursor.getInt(1));
        event.setIdSender(cursor.getInt(2));
        event.setIdReceiver(cursor.getInt(3));
        event.setIdService(cursor.getInt(4));
        event.setIdDriver(cursor.getInt(5));
        event.setIdSubcontractor(cursor.getInt(6));
        event.setClient(cursor.getString(7));
        event.setBarcode(cursor.getString(8));
        event.setNumber(cursor.getString(9));
        event.setPhone(cursor.getString(10));
        event.setVehicle(cursor.getString(11));
        event.setSignby(cursor.getString(12));
        event.setAwb(cursor.getString(13));
        // idarticle is also read through getInt, while the id-like columns from index 17 onward
        // stay strings.
        event.setIdArticle(cursor.getInt(14));
        event.setPalletNumbers(cursor.getString(15));
        event.setStorageLocation(cursor.getString(16));
        event.setIdStorageLocation(cursor.getString(17));
        event.setProblemType(cursor.getString(18));
        event.setIdProblemType(cursor.getString(19));
        event.setIdCollectGoods(cursor.getString(20));
        event.setIdIssueReceiver(cursor.getString(21));
        event.setIdManifest(cursor.getString(22));
        event.setQuantity(cursor.getString(23));
        event.setWeight(cursor.getString(24));
        event.setSlc(cursor.getString(25));
        event.setLlc(cursor.getString(26));
        event.setPostingDate(cursor.getString(27));
        event.setQtyPerUnit(cursor.getString(28));
        event.setActioncode(cursor.getString(29));
        event.setTimestamp(cursor.getString(30));
        event.setJson(cursor.getString(31));
        event.setProcessed(cursor.getString(32));
        event.setLat(cursor.getString(33));
        event.setLng(cursor.getString(34));
        event.setPlbc(cursor.getString(35));
        event.setLot(cursor.getString(36));
        event.setSiteNumber(cursor.getString(37));

        return event;
    }
}
