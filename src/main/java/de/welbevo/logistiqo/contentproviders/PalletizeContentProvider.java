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

import de.welbevo.logistiqo.databasehelpers.PalletizeDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Provider over the "palletizetbl" table. "palletize" addresses all rows and "palletize/<n>" one
 * row. Every insert, delete and update notifies observers of the URI passed in.
 */
public class PalletizeContentProvider extends ContentProvider {

    public static final String AUTHORITY = "de.welbevo.logistiqo.palletizecontentprovider";
    // base path of the content URI for 'palletize'
    public static final String PALLETIZE_BASE_PATH = "palletize";
    public static final Uri PALLETIZE_URI = Uri.parse("content://" + AUTHORITY + "/" + PALLETIZE_BASE_PATH);
    // constant to identify the requested operation
    private static final int PALLETIZES = 180;
    private static final int PALLETIZE_ID = 170;
    public static final String PALLETIZES_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/palletize";
    public static final String PALLETIZES_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/palletize";
    private static final String TAG = "PalletizeContentProvider";
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, PALLETIZE_BASE_PATH, PALLETIZES);
        sURIMatcher.addURI(AUTHORITY, PALLETIZE_BASE_PATH + "/#",
                PALLETIZE_ID);
    }

    // database
    private PalletizeDatabaseHelper database;

    @Override
    public boolean onCreate() {
        this.database = new PalletizeDatabaseHelper(getContext());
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
            case PALLETIZES:
                queryBuilder.setTables("palletizetbl");
                break;
            case PALLETIZE_ID:
                queryBuilder.setTables("palletizetbl");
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
            case PALLETIZES:
                id = sqlDB.insert("palletizetbl", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse(PALLETIZE_BASE_PATH + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;
        String id;
        switch (uriType) {
            case PALLETIZES:
                rowsDeleted = sqlDB.delete("palletizetbl", selection,
                        selectionArgs);
                break;
            case PALLETIZE_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("palletizetbl",
                            "docid" + "=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("palletizetbl",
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
            case PALLETIZES:
                rowsUpdated = sqlDB.update("palletizetbl", values, selection,
                        selectionArgs);
                break;
            case PALLETIZE_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("palletizetbl",
                            values,
                            "docid" + "=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update("palletizetbl",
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
