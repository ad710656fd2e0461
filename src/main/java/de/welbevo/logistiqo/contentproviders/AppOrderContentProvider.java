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

import de.welbevo.logistiqo.databasehelpers.AppOrderDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Provider over the "apporder" table. "orders" addresses all rows and "orders/<n>" one row. Every
 * insert, delete and update notifies observers of the URI passed in.
 */
public class AppOrderContentProvider extends ContentProvider {

    public static final String AUTHORITY = "de.welbevo.logistiqo.appordercontentprovider";
    // base path of the content URI for 'orders'
    public static final String APPORDER_BASE_PATH = "orders";
    public static final Uri APPORDER_URI = Uri.parse("content://" + AUTHORITY + "/" + APPORDER_BASE_PATH);
    // constant to identify the requested operation
    private static final int APPORDERS = 180;
    private static final int APPORDER_ID = 170;
    public static final String APPORDERS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/orders";
    public static final String APPORDERS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/order";
    private static final String TAG = "AppOrderContentProvider";
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, APPORDER_BASE_PATH, APPORDERS);
        sURIMatcher.addURI(AUTHORITY, APPORDER_BASE_PATH + "/#",
                APPORDER_ID);
    }

    // database
    private AppOrderDatabaseHelper database;

    @Override
    public boolean onCreate() {
        this.database = new AppOrderDatabaseHelper(getContext());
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
            case APPORDERS:
                queryBuilder.setTables("apporder");
                break;
            case APPORDER_ID:
                queryBuilder.setTables("apporder");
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
            case APPORDERS:
                id = sqlDB.insert("apporder", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse(APPORDER_BASE_PATH + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;
        String id;
        switch (uriType) {
            case APPORDERS:
                rowsDeleted = sqlDB.delete("apporder", selection,
                        selectionArgs);
                break;
            case APPORDER_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("apporder",
                            "docid" + "=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("apporder",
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
            case APPORDERS:
                rowsUpdated = sqlDB.update("apporder", values, selection,
                        selectionArgs);
                break;
            case APPORDER_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("apporder",
                            values,
                            "docid" + "=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update("apporder",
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
                "number", "shipmentids", "client", "json",
                "picklist", "palletize", "sort"};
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
