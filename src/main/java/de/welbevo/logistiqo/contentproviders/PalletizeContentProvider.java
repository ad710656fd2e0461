package de.welbevo.logistiqo.contentproviders;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import de.welbevo.logistiqo.databasehelpers.PalletizeDatabaseHelper;

/**
 * Provider over the "palletizetbl" table; the logic is in FtsContentProvider.
 */
public class PalletizeContentProvider extends FtsContentProvider {

    public static final String AUTHORITY = "de.welbevo.logistiqo.palletizecontentprovider";
    // base path of the content URI for 'palletize'
    public static final String PALLETIZE_BASE_PATH = "palletize";
    public static final Uri PALLETIZE_URI = Uri.parse("content://" + AUTHORITY + "/" + PALLETIZE_BASE_PATH);

    public PalletizeContentProvider() {
        super(AUTHORITY, PALLETIZE_BASE_PATH, "palletizetbl", "docid", "_id",
                "number", "client", "json", "picklist", "palletize");
    }

    @Override
    protected SQLiteOpenHelper createHelper() {
        return new PalletizeDatabaseHelper(getContext());
    }

}
