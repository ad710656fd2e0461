/*
 * Holds shipment articles in a local SQLite database. Each row links an article id to a shipment
 * id and carries number, name, shipment number, planned and actual quantity, weight, pallet
 * numbers and batch and serial flags. Every value except the id is kept as text, and fillArticle
 * turns rows back into ArticleShipment objects by column position. Rows are read by shipment, by
 * shipment and article id, by shipment and article number, or all at once. Updates and deletes
 * address one row by its id, and every method opens and closes the database itself.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.ArticleShipment;

import java.util.ArrayList;

public class ArticleShipmentHelper extends SQLiteOpenHelper {
	static final String TAG = "ArticleHelper";

	private static final String DATABASE_NAME = "logistiqoArticle.sqlite";
	private static final String TABLE_ARTICLESHIPMENT = "articleshipmenttable";

	private static final int DATABASE_VERSION = 1;
	private static final String KEY_ID = "id";

	private static final String COL_ARTICLESHIPMENT_NAME = "name";
	private static final String COL_ARTICLESHIPMENT_NUMBER = "number";

	private static final String COL_ARTICLESHIPMENT_IDSHIPMENT = "idshipm";
	private static final String COL_ARTICLESHIPMENT_SHIPMENT_NUMBER = "shipmentno";
	private static final String COL_ARTICLESHIPMENT_IDARTICLE = "idart";

	private static final String COL_ARTICLESHIPMENT_QUANTITY_PLANNED = "plqty";
	private static final String COL_ARTICLESHIPMENT_QUANTITY = "qty";
	private static final String COL_ARTICLESHIPMENT_PALLETNUMBERS = "palletnumbers";
	private static final String COL_ARTICLESHIPMENT_WEIGHT = "weight";
	private static final String COL_ARTICLESHIPMENT_WITH_BATCH = "batch";
	private static final String COL_ARTICLESHIPMENT_WITH_SERIAL = "serial";

	/**
	 * Same order as onCreate, which is also the order SELECT * returns; fillArticle relies on it,
	 * with index 0 the id and 11 the serial flag.
	 */
	public static final String[] ARTICLE_COLUMNS = { KEY_ID, COL_ARTICLESHIPMENT_IDARTICLE, COL_ARTICLESHIPMENT_IDSHIPMENT, COL_ARTICLESHIPMENT_NUMBER, COL_ARTICLESHIPMENT_NAME,
			COL_ARTICLESHIPMENT_SHIPMENT_NUMBER, COL_ARTICLESHIPMENT_QUANTITY_PLANNED, COL_ARTICLESHIPMENT_QUANTITY, COL_ARTICLESHIPMENT_WEIGHT, COL_ARTICLESHIPMENT_PALLETNUMBERS,
			COL_ARTICLESHIPMENT_WITH_BATCH, COL_ARTICLESHIPMENT_WITH_SERIAL };

	public ArticleShipmentHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {

		// id is INTEGER PRIMARY KEY AUTOINCREMENT, so ids are unique and SQLite assigns one when
		// none is supplied; every other column has TEXT affinity, so numbers written to them are
		// stored as text.
		String CREATE_TABLE = "CREATE TABLE " + TABLE_ARTICLESHIPMENT + " ( " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_ARTICLESHIPMENT_IDARTICLE + " TEXT, "
				+ COL_ARTICLESHIPMENT_IDSHIPMENT + " TEXT, " + COL_ARTICLESHIPMENT_NUMBER + " TEXT, " + COL_ARTICLESHIPMENT_NAME + " TEXT, " + COL_ARTICLESHIPMENT_SHIPMENT_NUMBER + " TEXT, "
				+ COL_ARTICLESHIPMENT_QUANTITY_PLANNED + " TEXT, " + COL_ARTICLESHIPMENT_QUANTITY + " TEXT, " + COL_ARTICLESHIPMENT_WEIGHT + " TEXT, " + COL_ARTICLESHIPMENT_PALLETNUMBERS
				+ " TEXT, " + COL_ARTICLESHIPMENT_WITH_BATCH + " TEXT, " + COL_ARTICLESHIPMENT_WITH_SERIAL + " TEXT )";

		sqLiteDatabase.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Upgrading or downgrading discards all stored article rows; nothing is carried over.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLESHIPMENT);
		onCreate(sqLiteDatabase);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLESHIPMENT);
		onCreate(db);
	}

	// Add new row to the database
	public void addArticle(ArticleShipment article) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// The caller's id goes straight into the primary key; if a row with that id already
		// exists, insert is rejected and returns -1 instead of throwing, leaving the existing row
		// untouched.
		values.put(KEY_ID, article.getId());
		values.put(COL_ARTICLESHIPMENT_IDARTICLE, article.getIdArticle() + "");
		values.put(COL_ARTICLESHIPMENT_IDSHIPMENT, article.getIdShipment() + "");
		values.put(COL_ARTICLESHIPMENT_NUMBER, article.getNumber());
		values.put(COL_ARTICLESHIPMENT_NAME,article.getName());
		values.put(COL_ARTICLESHIPMENT_SHIPMENT_NUMBER,article.getShipmentNumber());
		// Quantities, weight and pallet numbers go in as text, e.g. weight 12.5 becomes "12.5",
		// which fillArticle reads back with Double.valueOf.
		values.put(COL_ARTICLESHIPMENT_QUANTITY_PLANNED, article.getPlannedQuantity() + "");
		values.put(COL_ARTICLESHIPMENT_QUANTITY, article.getQuantity() + "");
		values.put(COL_ARTICLESHIPMENT_WEIGHT, article.getWeight() + "");
		values.put(COL_ARTICLESHIPMENT_PALLETNUMBERS, article.getPalletNumbers() + "");
		// Flags are stored as "1" or "0"; fillArticle maps only "1" to true.
		String withBatch = article.getWithBatch()?"1":"0";
		values.put(COL_ARTICLESHIPMENT_WITH_BATCH,withBatch );
		String withSerial = article.getWithSerial()?"1":"0";
		values.put(COL_ARTICLESHIPMENT_WITH_SERIAL, withSerial);
		// 3. Insert .
		db.insert(TABLE_ARTICLESHIPMENT, // table
				null, // nullColumnHack
				values); // key/values -> keys = column names
		// 4. close
		db.close();

	}

	public ArrayList<ArticleShipment> getArticlesByShipmentAndIdArticle(Integer idShipment, Integer idArticle) {
		ArrayList<ArticleShipment> articles = new ArrayList<ArticleShipment>();

		// 2. Build query
		String query = "SELECT  * FROM " + TABLE_ARTICLESHIPMENT + " WHERE " + COL_ARTICLESHIPMENT_IDSHIPMENT + "=" + idShipment + " AND "+COL_ARTICLESHIPMENT_IDARTICLE+" = "+ idArticle + " ";
		// Logs the finished statement at info level under TAG, so the exact SQL can be seen in the
		// device log.
		Log.i(TAG,query);
		// 3. Get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		// 4. Build list
		if (cursor.moveToFirst()) {
			do {
				ArticleShipment article = fillArticle(cursor);
				articles.add(article);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return articles;
	}
	/**
	 * Binds the shipment id as a parameter, so it is compared as text with the stored ids, e.g.
	 * "12" matches a row added with idShipment 12.
	 */
	public ArrayList<ArticleShipment> getArticlesByShipment(String idShipment) {
		ArrayList<ArticleShipment> articles = new ArrayList<ArticleShipment>();

		// 2. Build query
		String query = "SELECT  * FROM " + TABLE_ARTICLESHIPMENT + " WHERE " + COL_ARTICLESHIPMENT_IDSHIPMENT + "=?";

		// 3. Get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		// String.valueOf turns a null idShipment into the text "null", which is then bound as
		// the value.
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(idShipment) });

		// 4. Build list
		if (cursor.moveToFirst()) {
			do {
				ArticleShipment article = fillArticle(cursor);
				articles.add(article);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return articles;
	}

	public ArrayList<ArticleShipment> getArticlesByShipmentAndArticleNumber(String idShipment, String articleNumber) {
		ArrayList<ArticleShipment> articles = new ArrayList<ArticleShipment>();

		// 2. Build query
		String query = "SELECT  * FROM " + TABLE_ARTICLESHIPMENT + " WHERE " + COL_ARTICLESHIPMENT_IDSHIPMENT + "=? AND " + COL_ARTICLESHIPMENT_NUMBER + "=?";

		// 3. Get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		// Both values are bound, so the article number must equal the stored text exactly,
		// including case and spacing.
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(idShipment), String.valueOf(articleNumber) });

		// 4. Build list
		if (cursor.moveToFirst()) {
			do {
				ArticleShipment article = fillArticle(cursor);
				articles.add(article);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return articles;
	}

	public ArrayList<ArticleShipment> getAllArticles() {
		ArrayList<ArticleShipment> articles = new ArrayList<ArticleShipment>();

		// 2. Build query
		String query = "SELECT  * FROM " + TABLE_ARTICLESHIPMENT;

		// 3. Get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns every row in whatever order SQLite scans them, since the query has no ORDER BY.
		Cursor cursor = db.rawQuery(query, null);

		// 4. Build list
		if (cursor.moveToFirst()) {
			do {
				ArticleShipment article = fillArticle(cursor);
				articles.add(article);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return articles;
	}

	/**
	 * Rewrites every column but id on the row with this article's id and returns the number of
	 * rows changed, which is 0 or 1 because id is the primary key.
	 */
	public int updateArticle(ArticleShipment article) {
		SQLiteDatabase sdb = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// Values are put without appending "", unlike addArticle, but the TEXT affinity of the
		// columns still stores numbers as text, so fillArticle reads updated rows the same way.
		values.put(COL_ARTICLESHIPMENT_IDARTICLE, article.getIdArticle());
		values.put(COL_ARTICLESHIPMENT_IDSHIPMENT, article.getIdShipment());
		values.put(COL_ARTICLESHIPMENT_NUMBER, article.getNumber());
		values.put(COL_ARTICLESHIPMENT_NAME, article.getName());
		values.put(COL_ARTICLESHIPMENT_SHIPMENT_NUMBER, article.getShipmentNumber());
		values.put(COL_ARTICLESHIPMENT_QUANTITY_PLANNED, article.getPlannedQuantity());
		values.put(COL_ARTICLESHIPMENT_QUANTITY, article.getQuantity());
		values.put(COL_ARTICLESHIPMENT_WEIGHT, article.getWeight());
		values.put(COL_ARTICLESHIPMENT_PALLETNUMBERS, article.getPalletNumbers());
		String withBatch = article.getWithBatch()?"1":"0";
		values.put(COL_ARTICLESHIPMENT_WITH_BATCH,withBatch );
		String withSerial = article.getWithSerial()?"1":"0";
		values.put(COL_ARTICLESHIPMENT_WITH_SERIAL, withSerial);

		// 3. updating row
		int i = sdb.update(TABLE_ARTICLESHIPMENT, // table
				values, // column/value
				KEY_ID + " = ?", // selections
				new String[] { String.valueOf(article.getId()) });
		sdb.close();
		return i;
	}

	/**
	 * Deletes at most one row, since id is unique.
	 */
	public void deleteArticle(ArticleShipment article) {
		// 2. open
		SQLiteDatabase db = this.getWritableDatabase();
		// 3. delete
		db.delete(TABLE_ARTICLESHIPMENT, // table name
				KEY_ID + " = ?", // selections
				new String[] { String.valueOf(article.getId()) });

		// 4. close
		db.close();

		Log.d("deleteArticle", article.toString());

	}

	/**
	 * Clears all rows; AUTOINCREMENT still remembers the highest id used so far, so later rows
	 * given no id do not reuse old ids.
	 */
	public void deleteAllArticle() {
		// 2. open
		SQLiteDatabase db = this.getWritableDatabase();
		// 3. delete
		db.delete(TABLE_ARTICLESHIPMENT, // table name
				null, // selections
				null);
		// 4. close
		db.close();
	}

	/**
	 * getInt on columns 1, 2 and 6 converts stored text such as "7" to 7. Quantity and weight go
	 * through Integer.valueOf and Double.valueOf, which throw NumberFormatException for text that
	 * is not a number. A null batch or serial value throws NullPointerException in equals.
	 */
	private ArticleShipment fillArticle(Cursor cursor) {
		ArticleShipment article = new ArticleShipment();
		article.setId(cursor.getInt(0));
		article.setIdArticle(cursor.getInt(1));
		article.setIdShipment(cursor.getInt(2));
		article.setNumber(cursor.getString(3));
		article.setName(cursor.getString(4));
		article.setShipmentNumber(cursor.getString(5));
		article.setPlannedQuantity(cursor.getInt(6));
		article.setQuantity(Integer.valueOf(cursor.getString(7)));
		article.setWeight(Double.valueOf(cursor.getString(8)));
		article.setPalletNumbers(cursor.getString(9));
		article.setWithBatch(cursor.getString(10).equals("1"));
		article.setWithSerial(cursor.getString(11).equals("1"));
		return article;
	}
}
