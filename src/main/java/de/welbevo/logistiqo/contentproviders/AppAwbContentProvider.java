/*
 * Exposes the appawb table of the AwbDatabaseHelper database through content URIs under one
 * authority, either the whole table or a single numeric id. A UriMatcher maps each URI to a table
 * case or a row case. Query, insert, update and delete pick their SQL from that case and throw
 * IllegalArgumentException for any other URI. Every write notifies observers of the URI it was
 * given, and query cursors register on their URI, so open cursors learn of later writes. Query
 * checks the requested columns against a fixed list before anything else.
 */
package de.welbevo.logistiqo.contentproviders;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import de.welbevo.logistiqo.databasehelpers.AwbDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

public class AppAwbContentProvider extends ContentProvider {

    public static final String AUTHORITY = "de.welbevo.logistiqo.appawbcontentprovider";
    // base path of the content URI for 'awbs'
    public static final String APPAWB_BASE_PATH = "awbs";
    public static final Uri APPAWB_URI = Uri.parse("content://" + AUTHORITY + "/" + APPAWB_BASE_PATH);
    // constant to identify the requested operation
    private static final int APPAWBS = 180;
    /**
     * The match codes only need to differ from each other and from NO_MATCH (-1).
     * AppMessageContentProvider uses the same 180/170 pair without conflict, because each provider
     * has its own matcher.
     */
    private static final int APPAWB_ID = 170;
    public static final String APPAWBS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/awbs";
    public static final String APPAWBS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/awb";
    private static final String TAG = "AppAwbContentProvider";
    /**
     * The matcher returns NO_MATCH for any URI not registered below, which falls to the default
     * case and throws.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, APPAWB_BASE_PATH, APPAWBS);
        // The # wildcard matches digits only, so .../awbs/12 matches and .../awbs/abc does not. As
        // a result, the id concatenated into SQL in the methods below is always numeric.
        sURIMatcher.addURI(AUTHORITY, APPAWB_BASE_PATH + "/#",
                APPAWB_ID);
    }

    // database
    private AwbDatabaseHelper database;

    @Override
    public boolean onCreate() {
        // Only builds the helper; each operation then gets the database from it through
        // getWritableDatabase.
        this.database = new AwbDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // This runs before URI matching, so a bad column throws even for an unknown URI; a null
        // projection passes and selects all columns.
        checkColumns(projection);

        // Set the table
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case APPAWBS:
                queryBuilder.setTables("appawb");
                break;
            // For an item URI the query matches the id against _id, whereas delete and update
            // match it against docid.
            case APPAWB_ID:
                queryBuilder.setTables("appawb");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id" + "="
                        + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = database.getWritableDatabase();
        // SQLiteQueryBuilder ANDs the appended _id clause with the caller's selection. For
        // example, .../awbs/5 with selection number=? filters on both _id=5 and number=?.
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        long id = 0;
        // Only the table URI accepts inserts; an item URI falls to the default case and throws
        // before anything is written.
        switch (uriType) {
            case APPAWBS:
                // insert returns -1 when the row cannot be written, giving APPAWB_URI + "/-1"
                // below.
                id = sqlDB.insert("appawb", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers of the URI passed in are notified, not observers of the new row's URI built
        // below.
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned Uri is the content URI of the row, for example APPAWB_URI + "/42".
        return Uri.parse(APPAWB_URI + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;
        String id;
        switch (uriType) {
            case APPAWBS:
                // With a null selection, this deletes every row of appawb.
                rowsDeleted = sqlDB.delete("appawb", selection,
                        selectionArgs);
                break;
            case APPAWB_ID:
                id = uri.getLastPathSegment();
                // The caller's selection is ANDed after the id, in parentheses, so its OR clauses
                // stay within the addressed row.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("appawb",
                            "docid" + "=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("appawb",
                            "docid" + "=" + id
                                    + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The notification is sent even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsUpdated = 0;
        String id;
        switch (uriType) {
            case APPAWBS:
                // With a null selection, this updates every row of appawb.
                rowsUpdated = sqlDB.update("appawb", values, selection,
                        selectionArgs);
                break;
            case APPAWB_ID:
                id = uri.getLastPathSegment();
                // The update uses the same docid composition as delete; for example, .../awbs/3
                // with selection client=? updates where docid=3 and (client=?).
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("appawb",
                            values,
                            "docid" + "=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update("appawb",
                            values,
                            "docid" + "=" + id
                                    + " and ("
                                    + selection + ")",
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    private void checkColumns(String[] projection) {

        // These are the only columns a projection may name. A projection such as {number, foo}
        // throws, while duplicate names collapse in the sets and cause no error.
        String[] available = {"docid", "_id",
                "number", "client", "json"};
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
