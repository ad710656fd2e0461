package de.welbevo.logistiqo.contentproviders;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import de.welbevo.logistiqo.databasehelpers.AppOrderDatabaseHelper;

/**
 * Provider over the "apporder" table; the logic is in FtsContentProvider.
 */
public class AppOrderContentProvider extends FtsContentProvider {

    public static final String AUTHORITY = "de.welbevo.logistiqo.appordercontentprovider";
    // base path of the content URI for 'orders'
    public static final String APPORDER_BASE_PATH = "orders";
    public static final Uri APPORDER_URI = Uri.parse("content://" + AUTHORITY + "/" + APPORDER_BASE_PATH);

    public AppOrderContentProvider() {
        super(AUTHORITY, APPORDER_BASE_PATH, "apporder", "docid", "_id",
                "number", "shipmentids", "client", "json", "picklist", "palletize", "sort");
    }

    @Override
    protected SQLiteOpenHelper createHelper() {
        return new AppOrderDatabaseHelper(getContext());
    }

}
