/*
 * Records pallet exchanges in a one-table SQLite database of their own. Each row holds company,
 * carrier, shipment and shipment detail ids, a unit, counts obtained, submitted and damaged, a
 * remark, an action code, a processed flag, creation data and a position. addpalletExchangeItem
 * and updatePalletExchangeItem build the column values by hand, while every read maps one cursor
 * row through fillPalletExchangeItem by column position. Rows can be fetched by id, by shipment
 * id, by shipment detail id, or as the set whose processed flag is '0'. Each call opens and closes
 * the database, and any version change empties the table.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.PalletExchangeItem;

import java.util.ArrayList;

public class PalletExchangeItemHelper extends SQLiteOpenHelper {

    static final String TAG = "PalletExchItemHelper";

    /**
     * Changing this number makes onUpgrade or onDowngrade drop every stored exchange.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "logistiqoPalletExchange.sqlite";
    private static final String TABLE_EXCHANGE = "palletexchangeitem";
    private static final String KEY_ID = "id";
    private static final String COL_EXCHANGE_IDCOMPANY = "idcompany";
    private static final String COL_EXCHANGE_IDCARRIER = "idcarrier";
    private static final String COL_EXCHANGE_IDSHIPMENT = "idshipment";
    private static final String COL_EXCHANGE_IDSHIPMENT_DETAIL = "idshipmdetail";
    private static final String COL_EXCHANGE_UNIT = "unit";
    private static final String COL_EXCHANGE_QTY_OBTAINED = "obtained";
    private static final String COL_EXCHANGE_QTY_SUBMITTED = "submitted";
    private static final String COL_EXCHANGE_QTY_DAMAGED = "damaged";
    private static final String COL_EXCHANGE_REMARK = "remark";
    private static final String COL_EXCHANGE_ACTIONCODE = "actioncode";
    private static final String COL_EXCHANGE_PROCESSED = "proc";
    private static final String COL_EXCHANGE_CREATEDON = "createdon";
    private static final String COL_EXCHANGE_CREATEDBY = "scanoutBY";
    private static final String COL_EXCHANGE_LAT = "lat";
    private static final String COL_EXCHANGE_LNG = "lng";

    /**
     * These are sixteen names in table order. The indexes 0 to 15 in fillPalletExchangeItem follow
     * this order, and SELECT * gives the same order because it matches CREATE_EXCHANGE_TABLE.
     */
    public static final String[] PALLETEXCHANGE_COLUMNS = {KEY_ID,COL_EXCHANGE_IDCOMPANY,COL_EXCHANGE_IDCARRIER,COL_EXCHANGE_IDSHIPMENT,COL_EXCHANGE_IDSHIPMENT_DETAIL,
            COL_EXCHANGE_UNIT,COL_EXCHANGE_QTY_OBTAINED,COL_EXCHANGE_QTY_SUBMITTED,COL_EXCHANGE_QTY_DAMAGED,COL_EXCHANGE_REMARK,
            COL_EXCHANGE_ACTIONCODE,COL_EXCHANGE_PROCESSED,COL_EXCHANGE_CREATEDON,COL_EXCHANGE_CREATEDBY,COL_EXCHANGE_LAT,
            COL_EXCHANGE_LNG};

    /**
     * Every value is held as TEXT. Ids and counts are read back with getInt, while unit, remark,
     * action code, creation data, lat and lng stay strings.
     */
    private static final String CREATE_EXCHANGE_TABLE =
                    "CREATE TABLE " + TABLE_EXCHANGE + " ( " +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_EXCHANGE_IDCOMPANY + " TEXT, " +
                    COL_EXCHANGE_IDCARRIER + " TEXT, " +
                    COL_EXCHANGE_IDSHIPMENT + " TEXT, " +
                    COL_EXCHANGE_IDSHIPMENT_DETAIL + " TEXT, " +
                    COL_EXCHANGE_UNIT + " TEXT, " +
                    COL_EXCHANGE_QTY_OBTAINED + " TEXT, " +
                    COL_EXCHANGE_QTY_SUBMITTED + " TEXT, " +
                    COL_EXCHANGE_QTY_DAMAGED + " TEXT, " +
                    COL_EXCHANGE_REMARK + " TEXT, " +
                    COL_EXCHANGE_ACTIONCODE + " TEXT, " +
                    COL_EXCHANGE_PROCESSED + " TEXT, " +
                    COL_EXCHANGE_CREATEDON + " TEXT, " +
                    COL_EXCHANGE_CREATEDBY + " TEXT, " +
                    COL_EXCHANGE_LAT + " TEXT, " +
                    COL_EXCHANGE_LNG + " TEXT )";

    public PalletExchangeItemHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_EXCHANGE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version changes discard rows instead of migrating them. onDowngrade below does the same,
        // so a lower version does not make the default helper throw.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXCHANGE);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXCHANGE);
        onCreate(db);
    }

    public void addpalletExchangeItem(PalletExchangeItem palletExchange){
        // Logs the submitted, obtained and damaged counts, in that order, before the write.
        Log.i(TAG,palletExchange.getQtyOut()+" "+palletExchange.getQtyIn()+" "+palletExchange.getQtyDamaged());
        SQLiteDatabase sqdb = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The caller's id is written as given instead of being left to AUTOINCREMENT. An id
        // already in the table breaks the primary key, and insert adds no row.
        values.put(KEY_ID, palletExchange.getId());
        // Concatenation stores the numeric ids as text, the same form the by-shipment queries
        // compare their string arguments with.
        values.put(COL_EXCHANGE_IDCOMPANY, ""+palletExchange.getIdCompany());
        values.put(COL_EXCHANGE_IDCARRIER, ""+palletExchange.getIdCarrier());
        values.put(COL_EXCHANGE_IDSHIPMENT, ""+palletExchange.getIdShipment());
        values.put(COL_EXCHANGE_IDSHIPMENT_DETAIL, ""+palletExchange.getIdShipmentDetail());
        values.put(COL_EXCHANGE_UNIT, palletExchange.getUnit());
        // The obtained column holds qtyIn and the submitted column holds qtyOut.
        // fillPalletExchangeItem reads them back in the same pairing, so the two places must
        // change together.
        values.put(COL_EXCHANGE_QTY_OBTAINED, palletExchange.getQtyIn());
        values.put(COL_EXCHANGE_QTY_SUBMITTED, palletExchange.getQtyOut());
        values.put(COL_EXCHANGE_QTY_DAMAGED, palletExchange.getQtyDamaged());
        values.put(COL_EXCHANGE_REMARK, palletExchange.getRemark());
        values.put(COL_EXCHANGE_ACTIONCODE, palletExchange.getActioncode());
        // Android binds the Boolean as 1 or 0, and the TEXT column keeps it as '1' or '0'. Those
        // are the forms the non-processed query and the reader test for.
        values.put(COL_EXCHANGE_PROCESSED, palletExchange.isProcessed());
        values.put(COL_EXCHANGE_CREATEDON, palletExchange.getCreatedOn());
        values.put(COL_EXCHANGE_CREATEDBY, palletExchange.getCreatedBy());
        values.put(COL_EXCHANGE_LAT, palletExchange.getLat());
        values.put(COL_EXCHANGE_LNG, palletExchange.getLng());

        sqdb.insert(TABLE_EXCHANGE,null,values);
        sqdb.close();
    }

    public PalletExchangeItem getPalletExchangeItem(int id){
        SQLiteDatabase sqdb = this.getReadableDatabase();
        Cursor cursor = sqdb.query(TABLE_EXCHANGE,PALLETEXCHANGE_COLUMNS," " +
                "id = ?",new String[]{String.valueOf(id)},null,null,null,null);

        // When the id has no row, the result is null. Both branches close the cursor and database
        // first.
        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            PalletExchangeItem pallet = fillPalletExchangeItem(cursor);
            cursor.close();
            sqdb.close();
            return pallet;
        }

        if(cursor != null){
            cursor.close();
        }
        sqdb.close();
        return null;
    }

    public ArrayList<PalletExchangeItem> getAllPalletExchangeItemsNonProcessed(){
        ArrayList<PalletExchangeItem> pList = new ArrayList<>();
        // Only the text '0' matches, so rows whose flag is '1' or null are skipped. For example,
        // after an update with processed set to true, the row no longer appears in this list.
        String query = "SELECT  * FROM " + TABLE_EXCHANGE + " WHERE " + COL_EXCHANGE_PROCESSED + " ='0'";
        SQLiteDatabase sqdb = this.getWritableDatabase();
        Cursor cursor = sqdb.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                PalletExchangeItem pallet = fillPalletExchangeItem(cursor);
                pList.add(pallet);
            } while (cursor.moveToNext());
        }

        cursor.close();
        sqdb.close();
        return pList;
    }

    public ArrayList<PalletExchangeItem> getPalletExchangeItemsByShipmentMaster(String idShipmentMaster){
        ArrayList<PalletExchangeItem> pList = new ArrayList<>();
        // Filters on the idshipment column and compares the argument as text with the stored
        // value. For example, id 42 stored as '42' matches "42".
        String query = "SELECT  * FROM " + TABLE_EXCHANGE + " WHERE " + COL_EXCHANGE_IDSHIPMENT + "=?";

        SQLiteDatabase sqdb = this.getWritableDatabase();
        // String.valueOf returns a String argument unchanged, but a null argument becomes the text
        // "null" rather than a SQL NULL.
        Cursor cursor = sqdb.rawQuery(query, new String[]{String.valueOf(idShipmentMaster)});

        if (cursor.moveToFirst()) {
            do {
                PalletExchangeItem pallet = fillPalletExchangeItem(cursor);
                pList.add(pallet);
            } while (cursor.moveToNext());
        }

        cursor.close();
        sqdb.close();
        return pList;
    }

    public ArrayList<PalletExchangeItem> getPalletExchangeItemsByShipmentDetail(String idShipmentDetail){
        ArrayList<PalletExchangeItem> pList = new ArrayList<>();
        // Works like the shipment query but on the shipment detail column. An empty result gives
        // an empty list.
        String query = "SELECT  * FROM " + TABLE_EXCHANGE + " WHERE " + COL_EXCHANGE_IDSHIPMENT_DETAIL + "=?";

        SQLiteDatabase sqdb = this.getWritableDatabase();
        Cursor cursor = sqdb.rawQuery(query, new String[]{String.valueOf(idShipmentDetail)});

        if (cursor.moveToFirst()) {
            do {
                PalletExchangeItem pallet = fillPalletExchangeItem(cursor);
                pList.add(pallet);
            } while (cursor.moveToNext());
        }

        cursor.close();
        sqdb.close();
        return pList;
    }

    public int updatePalletExchangeItem(PalletExchangeItem palletExchange){
        SQLiteDatabase sqdb = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Id, createdon and the created-by column are not in this set. An update therefore keeps
        // their values from the insert, and only the row with the item's id changes.
        values.put(COL_EXCHANGE_IDCOMPANY, ""+palletExchange.getIdCompany());
        values.put(COL_EXCHANGE_IDCARRIER, ""+palletExchange.getIdCarrier());
        // This value is put without concatenation, unlike in the insert. The TEXT column still
        // stores it as text.
        values.put(COL_EXCHANGE_IDSHIPMENT, palletExchange.getIdShipment());
        values.put(COL_EXCHANGE_IDSHIPMENT_DETAIL, palletExchange.getIdShipmentDetail());
        values.put(COL_EXCHANGE_UNIT, palletExchange.getUnit());
        values.put(COL_EXCHANGE_QTY_OBTAINED, palletExchange.getQtyIn());
        values.put(COL_EXCHANGE_QTY_SUBMITTED, palletExchange.getQtyOut());
        values.put(COL_EXCHANGE_QTY_DAMAGED, palletExchange.getQtyDamaged());
        values.put(COL_EXCHANGE_REMARK, palletExchange.getRemark());
        values.put(COL_EXCHANGE_ACTIONCODE, palletExchange.getActioncode());
        values.put(COL_EXCHANGE_PROCESSED, palletExchange.isProcessed());
        values.put(COL_EXCHANGE_LAT, palletExchange.getLat());
        values.put(COL_EXCHANGE_LNG, palletExchange.getLng());

        // Returns the number of changed rows, which is 0 when no row has the item's id.
        int i = sqdb.update(TABLE_EXCHANGE,values,KEY_ID + " = ?",new String[]{String.valueOf(palletExchange.getId())});
        sqdb.close();
        return i;
    }

    public void deletepalletExchangeItem(PalletExchangeItem palletExchange){
        SQLiteDatabase sqdb = this.getWritableDatabase();
        // Only the id of the passed item is used to pick the row.
        sqdb.delete(TABLE_EXCHANGE,KEY_ID + " = ?",new String[]{String.valueOf(palletExchange.getId())});
        sqdb.close();
        Log.d("deleteEXCHANGE", palletExchange.toString());
    }

    public void deleteAllPalletExchangeItem(){
        SQLiteDatabase sqdb = this.getWritableDatabase();
        // A null where clause removes every row and leaves the empty table in place.
        sqdb.delete(TABLE_EXCHANGE,null,null);
        sqdb.close();
    }

    /**
     * Columns are read by position, so the cursor must list them in PALLETEXCHANGE_COLUMNS order.
     * Numeric fields come back through getInt from their stored text, for example '3' becomes 3.
     */
    private PalletExchangeItem fillPalletExchangeItem(Cursor cursor){
        PalletExchangeItem pallet = new PalletExchangeItem();
        pallet.setId(cursor.getInt(0));
        pallet.setIdCompany(cursor.getInt(1));
        pallet.setIdCarrier(cursor.getInt(2));
        pallet.setIdShipment(cursor.getInt(3));
        pallet.setIdShipmentDetail(cursor.getInt(4));
        pallet.setUnit(cursor.getString(5));
        pallet.setQtyIn(cursor.getInt(6));
        pallet.setQtyOut(cursor.getInt(7));
        pallet.setQtyDamaged(cursor.getInt(8));
        pallet.setRemark(cursor.getString(9));
        pallet.setActioncode(cursor.getString(10));
        // Only the exact text '1' sets processed. '0' or any other text leaves it false.
        pallet.setProcessed((cursor.getString(11).equals("1")));
        pallet.setCreatedOn(cursor.getString(12));
        pallet.setCreatedBy(cursor.getString(13));
        pallet.setLat(cursor.getString(14));
        pallet.setLng(cursor.getString(15));

        return pallet;
    }

}
