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

import de.welbevo.logistiqo.databasehelpers.ManifestDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Provider over the "manifest" table. "manifests" addresses all rows and "manifests/<n>" one row.
 * Every insert, delete and update notifies observers of the URI passed in.
 */
public class ManifestContentProvider extends ContentProvider {

    public static final String AUTHORITY = "de.welbevo.logistiqo.manifestcontentprovider";
    // base path of the content URI for 'manifests'
    public static final String MANIFEST_BASE_PATH = "manifests";
    public static final Uri MANIFEST_URI = Uri.parse("content://" + AUTHORITY + "/" + MANIFEST_BASE_PATH);
    // constant to identify the requested operation
    private static final int MANIFESTS = 180;
    private static final int MANIFEST_ID = 170;
    public static final String MANIFESTS_CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/manifests";
    public static final String MANIFESTS_CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/manifest";
    private static final String TAG = "ManifestContentProvider";
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(AUTHORITY, MANIFEST_BASE_PATH, MANIFESTS);
        sURIMatcher.addURI(AUTHORITY, MANIFEST_BASE_PATH + "/#",
                MANIFEST_ID);
    }

    // database
    private ManifestDatabaseHelper database;

    @Override
    public boolean onCreate() {
        this.database = new ManifestDatabaseHelper(getContext());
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
            case MANIFESTS:
                queryBuilder.setTables("manifest");
                break;
            case MANIFEST_ID:
                queryBuilder.setTables("manifest");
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
            case MANIFESTS:
                id = sqlDB.insert("manifest", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse(MANIFEST_BASE_PATH + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        int rowsDeleted = 0;
        String id;
        switch (uriType) {
            case MANIFESTS:
                rowsDeleted = sqlDB.delete("manifest", selection,
                        selectionArgs);
                break;
            case MANIFEST_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete("manifest",
                            "docid" + "=" + id,
                            null);
                } else {
                    rowsDeleted = sqlDB.delete("manifest",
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
            case MANIFESTS:
                rowsUpdated = sqlDB.update("manifest", values, selection,
                        selectionArgs);
                break;
            case MANIFEST_ID:
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update("manifest",
                            values,
                            "docid" + "=" + id,
                            null);
                } else {
                    rowsUpdated = sqlDB.update("manifest",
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
                "type", "isdriver", "isscanin", "isscanout"};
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
