/*
 * Exposes the appmessage table of the AppMessageDatabaseHelper database through content URIs,
 * either the whole table or one numeric id. A UriMatcher turns each URI into a table case or a row
 * case. Query, insert, update and delete choose their SQL from that case and throw
 * IllegalArgumentException for anything else. Writes notify observers of the URI they were given,
 * and query cursors watch their URI, so open cursors learn of changes. Query validates the
 * projection against the message columns first.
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

import de.welbevo.logistiqo.databasehelpers.AppMessageDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

public class AppMessageContentProvider extends ContentProvider {

    public static final String AUTHORITY = "de.welbevo.logistiqo.appmessagecontentprovider";
    // base path of the content URI for 'messages'
    public static final String APPMESSAGE_BASE_PATH = "messages";
    public static final Uri APPMESSAGE_URI = Uri.parse("content://" + AUTHORITY + "/" + APPMESSAGE_BASE_PATH);
    // constant to identify the requested operation
    private static final int APPMESSAGES = 180;
    /**
     * The match codes only need to be distinct within this provider's own matcher and different
     * from NO_MATCH (-1).
     */
    private static final int APPMESSAGE_ID = 170;
    public static final String APPMESSAGES_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/orders";
    public static final String APPMESSAGES_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/order";
    private static final String TAG = "AppMessageContentProvider";
    /**
     * Any URI not registered below yields NO_MATCH and reaches the throwing default case.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, APPMESSAGE_BASE_PATH, APPMESSAGES);
        // The # wildcard accepts digits only, so the path segment later concatenated into SQL is
        // numeric; .../messages/7 matches and .../messages/x does not.
        sURIMatcher.addURI(AUTHORITY, APPMESSAGE_BASE_PATH + "/#",
                APPMESSAGE_ID);
    }

    // database
    private AppMessageDatabaseHelper database;

    @Override
    public boolean onCreate() {
        // Only constructs the helper; each operation then calls getWritableDatabase on it.
        this.database = new AppMessageDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Column validation happens before the URI is examined, and a null projection passes
        // through and returns every column.
        checkColumns(projection);

        // Set the table
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case APPMESSAGES:
                queryBuilder.setTables("appmessage");
                break;
            // The item query filters on _id, while delete and update below filter on docid.
            case APPMESSAGE_ID:
                queryBuilder.setTables("appmessage");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id" + "="
                        + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = database.getWritableDatabase();
        // The builder combines the appended _id clause and the caller's selection with AND. For
        // example, .../messages/4 with selection sort>? returns a row only if both conditions
        // hold.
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
        // Only the table URI is accepted; inserting through an item URI throws before any write.
        switch (uriType) {
            case APPMESSAGES:
                // A failed insert yields -1, returned as APPMESSAGE_URI + "/-1".
                id = sqlDB.insert("appmessage", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The notification goes to the URI the caller used, not to the new row's URI.
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned Uri is the content URI of the row, for example APPMESSAGE_URI + "/7".
        return Uri.parse(APPMESSAGE_URI + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;
        String id;
        switch (uriType) {
            case APPMESSAGES:
                // A null selection deletes every message row.
                rowsDeleted = sqlDB.delete("appmessage", selection,
                        selectionArgs);
                break;
            case APPMESSAGE_ID:
                id = uri.getLastPathSegment();
                // A non-empty selection is appended with AND after the id, in parentheses, so its
                // OR clauses stay within the addressed row.
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("appmessage",
                            "docid" + "=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("appmessage",
                            "docid" + "=" + id
                                    + " and (" + selection + ")",
                            selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when nothing was deleted.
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
            case APPMESSAGES:
                // A null selection updates every message row.
                rowsUpdated = sqlDB.update("appmessage", values, selection,
                        selectionArgs);
                break;
            case APPMESSAGE_ID:
                id = uri.getLastPathSegment();
                // The update builds docid=id, plus " and (selection)" when a selection is given;
                // for example, .../messages/2 with title=? updates where docid=2 and (title=?).
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("appmessage",
                            values,
                            "docid" + "=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update("appmessage",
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
        // A projection may name only these seven columns. Any other name throws, for example
        // {title, foo}, while repeated names collapse in the sets and pass.
        String[] available = {"docid", "_id", "title",
                "body", "createdBy", "createdOn",
                "sort"};

        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<>(
                    Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<>(
                    Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException(
                        "Unknown columns in projection");
            }
        }
    }

}
