package de.welbevo.logistiqo.contentproviders;

import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import de.welbevo.logistiqo.databasehelpers.ManifestDatabaseHelper;

/**
 * Provider over the "manifest" table; the logic is in FtsContentProvider.
 */
public class ManifestContentProvider extends FtsContentProvider {

    public static final String AUTHORITY = "de.welbevo.logistiqo.manifestcontentprovider";
    // base path of the content URI for 'manifests'
    public static final String MANIFEST_BASE_PATH = "manifests";
    public static final Uri MANIFEST_URI = Uri.parse("content://" + AUTHORITY + "/" + MANIFEST_BASE_PATH);

    public ManifestContentProvider() {
        super(AUTHORITY, MANIFEST_BASE_PATH, "manifest", "docid", "_id",
                "number", "client", "json", "type", "isdriver", "isscanin", "isscanout");
    }

    @Override
    protected SQLiteOpenHelper createHelper() {
        return new ManifestDatabaseHelper(getContext());
    }

}
