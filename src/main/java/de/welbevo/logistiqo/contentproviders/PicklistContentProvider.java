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

import de.welbevo.logistiqo.databasehelpers.PicklistDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Provider over the "picklisttbl" table. "picklist" addresses all rows and "picklist/<n>" one row.
 * Every insert, delete and update notifies observers of the URI passed in.
 */
public class PicklistContentProvider extends ContentProvider {

    public static final String AUTHORITY = "de.welbevo.logistiqo.picklistcontentprovider";
    // base path of the content URI for 'picklist'
    public static final String PICKLIST_BASE_PATH = "picklist";
    public static final Uri PICKLIST_URI = Uri.parse("content://" + AUTHORITY + "/" + PICKLIST_BASE_PATH);
    // constant to identify the requested operation
    private static final int PICKLISTS = 180;
    private static final int PICKLIST_ID = 170;
    public static final String PICKLISTS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/picklist";
    public static final String PICKLISTS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/picklist";
    private static final String TAG = "PicklistContentProvider";
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, PICKLIST_BASE_PATH, PICKLISTS);
        sURIMatcher.addURI(AUTHORITY, PICKLIST_BASE_PATH + "/#",
                PICKLIST_ID);
    }

    // database
    private PicklistDatabaseHelper database;

    @Override
    public boolean onCreate() {
        this.database = new PicklistDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        checkColumns(projection);

        // Set the table
        int uriType = sURIMatcher.match(uri);
        switch (uriType) {
            case PICKLISTS:
                queryBuilder.setTables("picklisttbl");
                break;
            case PICKLIST_ID:
                queryBuilder.setTables("picklisttbl");
                // adding the ID to the original query
                queryBuilder.appendWhere("_id" + "="
                        + uri.getLastPathSegment());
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
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        long id = 0;
        switch (uriType) {
            case PICKLISTS:
                id = sqlDB.insert("picklisttbl", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse(PICKLIST_BASE_PATH + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;
        String id;
        switch (uriType) {
            case PICKLISTS:
                rowsDeleted = sqlDB.delete("picklisttbl", selection,
                        selectionArgs);
                break;
            case PICKLIST_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("picklisttbl",
                            "docid" + "=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("picklisttbl",
                            "docid" + "=" + id
                                    + " and " + selection,
                            selectionArgs);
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

        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsUpdated = 0;
        String id;
        switch (uriType) {
            case PICKLISTS:
                rowsUpdated = sqlDB.update("picklisttbl", values, selection,
                        selectionArgs);
                break;
            case PICKLIST_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("picklisttbl",
                            values,
                            "docid" + "=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update("picklisttbl",
                            values,
                            "docid" + "=" + id
                                    + " and "
                                    + selection,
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

        String[] available = {"docid", "_id",
                "number", "client", "json",
                "picklist", "palletize"};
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
