/*
 * Stores problem types in a local SQLite database table and maps each row to and from an
 * AppProblemType. Every public method opens the database through SQLiteOpenHelper, runs one
 * statement and closes it again, so no connection or state is kept between calls and they need no
 * particular order. All reads go through fillProblemType, which depends on the column order set in
 * onCreate. The id column has no key or uniqueness constraint, so the table can hold several rows
 * with the same id.
 */
package de.welbevo.logistiqo.sqllitehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.welbevo.logistiqo.sqllitetables.AppProblemType;

import java.util.ArrayList;

public class AppProblemTypeHelper extends SQLiteOpenHelper {
	static final String TAG = "AppProblemTypeHelper";

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "AppProblemType.sqlite";
	private static final String TABLE_APPPROBLEMTYPE = "appproblemtype";

	private static final String KEY_ID = "id";
	private static final String COL_GROUP = "problemgroup";
	private static final String COL_CODE = "code";
	private static final String COL_NAME = "name";
	private static final String COL_DESCRIPTION = "description";
	private static final String COL_OK = "statusok";

	/**
	 * Same order as the CREATE TABLE in onCreate; getProblemType queries with this array and
	 * fillProblemType reads positions 0 to 5, so the two must stay in step.
	 */
	public static final String[] APPPROBLEMTYPE_COLUMNS = { KEY_ID, COL_GROUP, COL_CODE, COL_NAME, COL_DESCRIPTION, COL_OK };

	public AppProblemTypeHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		String CREATE_TALBE = "CREATE TABLE " + TABLE_APPPROBLEMTYPE + " ( " + KEY_ID + " INTEGER, " + COL_GROUP + " TEXT, " + COL_CODE + " TEXT, " + COL_NAME + " TEXT, "
				+ COL_DESCRIPTION + " TEXT, " + COL_OK + " TEXT )";
		sqLiteDatabase.execSQL(CREATE_TALBE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
		// Any version change discards every stored problem type; the table is rebuilt empty and
		// nothing is migrated.
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_APPPROBLEMTYPE);
		onCreate(sqLiteDatabase);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPPROBLEMTYPE);
		onCreate(db);
	}

	public void addProblemType(AppProblemType problemType) {
		SQLiteDatabase dbase = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, problemType.getId());
		// Appending "" turns the group number into text, e.g. group 3 is stored as "3", which
		// fillProblemType parses back with Integer.parseInt.
		values.put(COL_GROUP, problemType.getGroup() + "");
		values.put(COL_CODE, problemType.getCode());
		values.put(COL_NAME, problemType.getName());
		values.put(COL_DESCRIPTION, problemType.getDescription());
		// The flag is kept as the text "1" or "0"; fillProblemType treats only "1" as true.
		String statusOk = problemType.getStatusok() ? "1" : "0";
		values.put(COL_OK, statusOk);

		// With no key on id, adding a type whose id is already present inserts a second row rather
		// than replacing the first.
		dbase.insert(TABLE_APPPROBLEMTYPE, null, values);
		dbase.close();
	}

	public AppProblemType getProblemType(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(TABLE_APPPROBLEMTYPE, APPPROBLEMTYPE_COLUMNS, " " + KEY_ID + " = ?", new String[] { String.valueOf(id) }, null, null, null, null);
		// moveToFirst is false on an empty result, so an unknown id gives null; with duplicate ids
		// only the first returned row is used.
		if (cursor != null && cursor.moveToFirst()) {
			AppProblemType problemtype = fillProblemType(cursor);
			Log.d("getProblemType(" + id + ")", problemtype.toString());
			cursor.close();
			db.close();
			return problemtype;
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return null;
	}

	public ArrayList<AppProblemType> getAllProblemTypes() {
		ArrayList<AppProblemType> problemTypes = new ArrayList<AppProblemType>();
		String sql = "SELECT  * FROM " + TABLE_APPPROBLEMTYPE;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				AppProblemType problemType = fillProblemType(cursor);
				problemTypes.add(problemType);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return problemTypes;
	}

	public ArrayList<AppProblemType> getAllProblemTypesForGroup(int groupId) {
		ArrayList<AppProblemType> problemTypes = new ArrayList<AppProblemType>();

		// groupId is an int, so only digits reach the SQL text; SQLite applies the column's TEXT
		// affinity to the literal, so 3 matches the stored "3".
		String sql = "SELECT  * FROM " + TABLE_APPPROBLEMTYPE + " WHERE " + COL_GROUP + "=" + groupId;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				AppProblemType problemType = fillProblemType(cursor);
				problemTypes.add(problemType);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return problemTypes;
	}

	/**
	 * Rewrites every column except id on all rows with this id and returns how many rows changed,
	 * 0 when none has that id.
	 */
	public int updateProblemType(AppProblemType problemtype) {
		SQLiteDatabase sdb = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COL_CODE, problemtype.getCode());
		values.put(COL_GROUP, problemtype.getGroup() + "");
		values.put(COL_NAME, problemtype.getName());
		values.put(COL_DESCRIPTION, problemtype.getDescription());
		String statusOk = problemtype.getStatusok() ? "1" : "0";
		values.put(COL_OK, statusOk);

		// update row
		int i = sdb.update(TABLE_APPPROBLEMTYPE, // table
				values, // column/value
				KEY_ID + " = ?", // selections
				new String[] { String.valueOf(problemtype.getId()) });

		sdb.close();
		return i;
	}

	public void deleteProblemType(AppProblemType problemType) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row carrying this id, not just one, since ids may repeat.
		db.delete(TABLE_APPPROBLEMTYPE, KEY_ID + " = ?", new String[] { String.valueOf(problemType.getId()) });
		db.close();
		Log.d("deleteProblemType", problemType.toString());
	}
	public void deleteAllProblemType() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_APPPROBLEMTYPE, null, null);
		db.close();
	}
	/**
	 * Integer.parseInt throws NumberFormatException when the id or group text is null or not a
	 * whole number, and a null statusok throws NullPointerException in equals.
	 */
	private AppProblemType fillProblemType(Cursor cursor) {
		AppProblemType problemType = new AppProblemType();
		problemType.setId(Integer.parseInt(cursor.getString(0)));
		problemType.setGroup(Integer.parseInt(cursor.getString(1)));
		problemType.setCode(cursor.getString(2));
		problemType.setName(cursor.getString(3));
		problemType.setDescription(cursor.getString(4));
		problemType.setStatusok(cursor.getString(5).equals("1"));
		return problemType;
	}
}
