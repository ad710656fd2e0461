package de.welbevo.logistiqo.contentproviders;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import de.welbevo.logistiqo.databasehelpers.PicklistDatabaseHelper;

/**
 * Provider over the "picklisttbl" table; the logic is in FtsContentProvider.
 */
public class PicklistContentProvider extends FtsContentProvider {

    public static final String AUTHORITY = "de.welbevo.logistiqo.picklistcontentprovider";
    // base path of the content URI for 'picklist'
    public static final String PICKLIST_BASE_PATH = "picklist";
    public static final Uri PICKLIST_URI = Uri.parse("content://" + AUTHORITY + "/" + PICKLIST_BASE_PATH);

    public PicklistContentProvider() {
        super(AUTHORITY, PICKLIST_BASE_PATH, "picklisttbl", "docid", "_id",
                "number", "client", "json", "picklist", "palletize");
    }

    @Override
    protected SQLiteOpenHelper createHelper() {
        return new PicklistDatabaseHelper(getContext());
    }

}
