/*
 * Keeps links between a pallet id and an article id, each with a quantity, in a one-table SQLite
 * database of their own, and converts its rows to PalletArticle objects. Rows can be found by
 * their own id, by pallet id, or by pallet id and article id together. Every read goes through
 * fillPalletArticle, which takes four columns by position. The ids and the quantity sit in TEXT
 * columns and are read back as ints. Each call opens and closes the database, and a version change
 * drops the table.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.PalletArticle;

import java.util.ArrayList;

public class PalletArticleHelper extends SQLiteOpenHelper {

    static final String TAG = "PalletHelper";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "logistiqoPalletArticle.sqlite";
    private static final String TABLE_PALLET_ARTICLE = "palletarticletable";
    private static final String KEY_ID = "id";
    private static final String COL_PALLET_ARTICLE_IDPALLET = "idpallet";
    private static final String COL_PALLET_ARTICLE_IDARTICLE = "idart";
    private static final String COL_PALLET_ARTICLE_QUANTITY = "qty";

    /**
     * The order matches the CREATE statement, so both this projection and SELECT * give the
     * positions 0 to 3 that fillPalletArticle reads.
     */
    public static final String[] ARTICLE_COLUMNS = {KEY_ID,COL_PALLET_ARTICLE_IDPALLET,COL_PALLET_ARTICLE_IDARTICLE,COL_PALLET_ARTICLE_QUANTITY};

    private static final String CREATE_PALLET_ARTICLE_TABLE =
                    "CREATE TABLE " + TABLE_PALLET_ARTICLE + " ( " +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_PALLET_ARTICLE_IDPALLET + " TEXT, " +
                    COL_PALLET_ARTICLE_IDARTICLE + " TEXT, " +
                    COL_PALLET_ARTICLE_QUANTITY + " TEXT )";

    public PalletArticleHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_PALLET_ARTICLE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table is dropped and recreated, so any version change empties it; onDowngrade below
        // does the same.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PALLET_ARTICLE);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PALLET_ARTICLE);
        onCreate(db);
    }

    public void addPalletArticle(PalletArticle palletArticle){
        SQLiteDatabase sqdb = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The caller's id is written as given instead of being left to AUTOINCREMENT. If a row
        // with that id already exists, the primary key conflict means insert adds no row.
        values.put(KEY_ID,palletArticle.getId());
        // Concatenation turns the pallet id into text, the same form getPalletArticlesByIdPallet
        // compares its argument with.
        values.put(COL_PALLET_ARTICLE_IDPALLET,""+ palletArticle.getIdPallet());
        values.put(COL_PALLET_ARTICLE_IDARTICLE, palletArticle.getIdArticle());
        values.put(COL_PALLET_ARTICLE_QUANTITY, palletArticle.getQuantity());

        sqdb.insert(TABLE_PALLET_ARTICLE,null,values);
        sqdb.close();
    }

    public PalletArticle getPallet(int id){
        SQLiteDatabase sqdb = this.getReadableDatabase();
        // The selection names the id column directly. Because id is the primary key, it matches at
        // most one row.
        Cursor cursor = sqdb.query(TABLE_PALLET_ARTICLE,ARTICLE_COLUMNS," " +
                "id = ?",new String[]{String.valueOf(id)},null,null,null,null);

        // When no row matches, the result is null. The cursor and database are closed on both
        // paths.
        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            PalletArticle pallet = fillPalletArticle(cursor);
            cursor.close();
            sqdb.close();
            return pallet;
        }

        if (cursor != null) {
            cursor.close();
        }
        sqdb.close();
        return null;
    }

    public ArrayList<PalletArticle> getPalletArticlesByIdPallet(String idPallet){
        ArrayList<PalletArticle> pList = new ArrayList<>();
        String query = "SELECT  * FROM " + TABLE_PALLET_ARTICLE + " WHERE " + COL_PALLET_ARTICLE_IDPALLET + "=?";
        SQLiteDatabase sqdb = this.getWritableDatabase();
        // String.valueOf returns a String argument unchanged, but a null argument becomes the text
        // "null" rather than a SQL NULL.
        Cursor cursor = sqdb.rawQuery(query, new String[]{String.valueOf(idPallet)});

        if (cursor.moveToFirst()) {
            do {
                PalletArticle pallet = fillPalletArticle(cursor);
                pList.add(pallet);
            } while (cursor.moveToNext());
        }

        cursor.close();
        sqdb.close();
        return pList;
    }

    public ArrayList<PalletArticle> getPalletArticlesByIdPalletAndIdArticle(String idPallet, String idArticle){
        ArrayList<PalletArticle> pList = new ArrayList<>();
        // Both ids must match. Several rows can come back if the same pair was added more than
        // once, since nothing in the table makes the pair unique.
        String query = "SELECT  * FROM " + TABLE_PALLET_ARTICLE + " WHERE " + COL_PALLET_ARTICLE_IDPALLET + "=? AND " + COL_PALLET_ARTICLE_IDARTICLE + "=?";

        SQLiteDatabase sqdb = this.getWritableDatabase();
        Cursor cursor = sqdb.rawQuery(query, new String[]{String.valueOf(idPallet), String.valueOf(idArticle)});

        if (cursor.moveToFirst()) {
            do {
                PalletArticle pallet = fillPalletArticle(cursor);
                pList.add(pallet);
            } while (cursor.moveToNext());
        }

        cursor.close();
        sqdb.close();
        return pList;
    }

    public ArrayList<PalletArticle> getAllPalletArticles(){
        ArrayList<PalletArticle> pList = new ArrayList<>();
        String query = "SELECT  * FROM " + TABLE_PALLET_ARTICLE;
        SQLiteDatabase sqdb = this.getWritableDatabase();
        Cursor cursor = sqdb.rawQuery(query, null);

        // An empty table skips the loop and yields an empty list.
        if (cursor.moveToFirst()) {
            do {
                PalletArticle pallet = fillPalletArticle(cursor);
                pList.add(pallet);
            } while (cursor.moveToNext());
        }

        cursor.close();
        sqdb.close();
        return pList;
    }

    public int updatePalletArticle(PalletArticle palletArticle){
        SQLiteDatabase sqdb = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The id is left out of the values, so it only selects the row. The result is 0 when no
        // row has that id.
        values.put(COL_PALLET_ARTICLE_IDPALLET,palletArticle.getIdPallet());
        values.put(COL_PALLET_ARTICLE_IDARTICLE,palletArticle.getIdArticle());
        values.put(COL_PALLET_ARTICLE_QUANTITY,palletArticle.getQuantity());

        int i = sqdb.update(TABLE_PALLET_ARTICLE,values,KEY_ID + " = ?",new String[]{String.valueOf(palletArticle.getId())});
        sqdb.close();
        return i;
    }

    public void deletePalletArticle(PalletArticle palletArticle){
        SQLiteDatabase sqdb = this.getWritableDatabase();
        sqdb.delete(TABLE_PALLET_ARTICLE,KEY_ID + " = ?",new String[]{String.valueOf(palletArticle.getId())});
        sqdb.close();
        Log.d("deletePalletArticle", palletArticle.toString());
    }

    public void deleteAllPallet(){
        SQLiteDatabase sqdb = this.getWritableDatabase();
        // A null where clause deletes every row in the table and leaves the table itself in place.
        sqdb.delete(TABLE_PALLET_ARTICLE,null,null);
        sqdb.close();
    }

    /**
     * Columns are read in ARTICLE_COLUMNS order. getInt turns the stored text of the pallet id,
     * article id and quantity back into numbers, for example '12' into 12.
     */
    private PalletArticle fillPalletArticle(Cursor cursor){
        PalletArticle pallet = new PalletArticle();
        pallet.setId(cursor.getInt(0));
        pallet.setIdPallet(cursor.getInt(1));
        pallet.setIdArticle(cursor.getInt(2));
        pallet.setQuantity(cursor.getInt(3));

        return pallet;
    }

}
