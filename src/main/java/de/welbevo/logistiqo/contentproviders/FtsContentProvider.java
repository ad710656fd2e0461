/*
 * Serves one SQLite table through a ContentProvider. Subclasses supply the authority, base path,
 * table name, allowed columns and the SQLiteOpenHelper. The constructor registers two URI
 * patterns. Each operation matches the incoming URI and either acts on the whole table or narrows
 * to one row by putting the id from the last path segment ahead of any caller selection. The
 * helper is created in onCreate, before any operation uses it, and queries reject projections that
 * name columns outside the allowed list.
 */
package de.welbevo.logistiqo.contentproviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Provider over one full-text table. "<base path>" addresses all rows and "<base path>/<n>" one row.
 * Every insert, delete and update notifies observers of the URI passed in.
 */
public abstract class FtsContentProvider extends ContentProvider {

    // constant to identify the requested operation
    private static final int ROWS = 180;
    /**
     * The matcher returns these codes for the two patterns; only their being distinct matters to
     * the switches below.
     */
    private static final int ROW_ID = 170;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final String basePath;
    private final String table;
    /**
     * Allowed projection column names, which checkColumns checks against.
     */
    private final String[] available;

    // database
    private SQLiteOpenHelper database;

    protected FtsContentProvider(String authority, String basePath, String table, String... available) {
        this.basePath = basePath;
        this.table = table;
        this.available = available;
        uriMatcher.addURI(authority, basePath, ROWS);
        // "#" matches only a numeric segment, so a path like "orders/abc" gets NO_MATCH and every
        // operation throws for it.
        uriMatcher.addURI(authority, basePath + "/#", ROW_ID);
    }

    protected abstract SQLiteOpenHelper createHelper();

    @Override
    public boolean onCreate() {
        // Creating the helper does not open the database; getWritableDatabase opens it on first
        // use.
        this.database = createHelper();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // A null projection means all columns, and the check is skipped for it.
        checkColumns(projection);

        // Set the table
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case ROWS:
                queryBuilder.setTables(table);
                break;
            case ROW_ID:
                queryBuilder.setTables(table);
                // adding the ID to the original query
                queryBuilder.appendWhere("_id" + "=?");
                // The id goes first because the builder places the appended "_id=?" ahead of the
                // caller's selection in the WHERE clause.
                selectionArgs = withId(uri.getLastPathSegment(), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for either pattern.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        long id = 0;
        switch (uriType) {
            case ROWS:
                // Only the base path is accepted; if the insert fails, SQLiteDatabase.insert
                // returns -1 and that becomes the appended id.
                id = sqlDB.insert(table, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // For example, the base URI ending in "orders" with new row id 12 gives a URI ending in
        // "orders/12".
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;
        String id;
        switch (uriType) {
            case ROWS:
                rowsDeleted = sqlDB.delete(table, selection,
                        selectionArgs);
                break;
            case ROW_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(table,
                            "docid" + "=?",
                            new String[]{id});
                } else {
                    // With selection "client=?" and args ["A"], this deletes where "docid=? and
                    // (client=?)" with args [id, "A"]; the parentheses keep an OR in the caller's
                    // selection inside the row filter.
                    rowsDeleted = sqlDB.delete(table,
                            "docid" + "=?"
                                    + " and (" + selection + ")",
                            withId(id, selectionArgs));
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsUpdated = 0;
        String id;
        switch (uriType) {
            case ROWS:
                rowsUpdated = sqlDB.update(table, values, selection,
                        selectionArgs);
                break;
            case ROW_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(table,
                            values,
                            "docid" + "=?",
                            new String[]{id});
                } else {
                    // The combined filter is built the same way as in delete, so the update never
                    // reaches rows other than the addressed docid.
                    rowsUpdated = sqlDB.update(table,
                            values,
                            "docid" + "=?"
                                    + " and ("
                                    + selection + ")",
                            withId(id, selectionArgs));
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    /** The row's id as the first argument, before the caller's own. */
    private static String[] withId(String id, String[] selectionArgs) {
        // For id "5" and args ["x", "y"], the result is ["5", "x", "y"]; for null args, it is
        // ["5"].
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = id;
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    private void checkColumns(String[] projection) {

        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(
                    Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(
                    Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException(
                        "Unknown columns in projection");
            }
        }
    }

}
