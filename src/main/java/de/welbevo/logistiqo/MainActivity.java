/*
 * Lists the stored orders through a CursorLoader on the order provider, sorted by _id descending
 * and narrowed as the search text changes. Tapping a row commits its JSON as jsonShipment, sets
 * App.block_download so the exchange service stops rewriting the tables, and opens
 * AppOrderActivity. onResume lifts the block again. Drawer groups appear by with_* preference
 * flags, and each item goes through open with its action code. The optional request button posts a
 * barcode from a background task. The barcode reader created here lives in static fields that
 * other screens read.
 */
package de.welbevo.logistiqo;

import android.app.Dialog;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.InvalidScannerNameException;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.contentproviders.AppOrderContentProvider;

import org.json.JSONObject;

/**
 * Main screen: the downloaded orders with a search filter, and a drawer that opens the areas the
 * driver's flags allow. It creates the Honeywell reader that every scan screen takes from
 * getBarcodeObject().
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    private static final String TAG = "MainActivity";

    /**
     * Static so the manager and reader outlive this activity. They stay null until the
     * asynchronous create callback runs, and barcodeReader stays null if creation throws.
     */
    private static AidcManager manager;
    private static BarcodeReader barcodeReader;

    Context context;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    private ListView listView;
    private PListAdapter adapter;
    private ActionBarDrawerToggle toggle;
    String mCurFilter;

    /**
     * Returns null while creation is pending, when use_honeywell is false, or when the scanner
     * name was rejected.
     */
    public static BarcodeReader getBarcodeObject() {
        return barcodeReader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        // Mode 0 is MODE_PRIVATE. This is the same preference file the other screens and the
        // exchange service use.
        settings = getSharedPreferences("logistiqo_preferences", 0);
        editor = settings.edit();

        // the reader is created once and kept for the scan screens
        if (settings.getBoolean("use_honeywell", true) && barcodeReader == null) {
            // Creation is asynchronous. The null check keeps a recreated activity from creating a
            // second reader.
            AidcManager.create(getApplicationContext(), new AidcManager.CreatedCallback() {
                @Override
                public void onCreated(AidcManager aidcManager) {
                    manager = aidcManager;
                    try {
                        barcodeReader = manager.createBarcodeReader();
                    } catch (InvalidScannerNameException e) {
                        Log.e(TAG, "" + e);
                    }
                }
            });
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.main);
        // Ties the drawer to the action bar's home button. syncState makes the icon match the
        // drawer's current state.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        // The search item is hidden in the drawer, and searching happens through the action bar.
        menu.findItem(R.id.search).setVisible(false);
        // Each area shows only when its flag is true, and every flag defaults to false. Settings
        // are always shown.
        menu.setGroupVisible(R.id.nav_group_manifest, settings.getBoolean("with_manifest", false));
        menu.setGroupVisible(R.id.nav_group_airwaybill, settings.getBoolean("with_airwaybill", false));
        menu.setGroupVisible(R.id.nav_group_warehouse, settings.getBoolean("with_warehouse", false));
        menu.setGroupVisible(R.id.nav_group_article, settings.getBoolean("with_article", false));
        menu.setGroupVisible(R.id.nav_group_shipment_issue, settings.getBoolean("with_shipment_issue", false));
        menu.setGroupVisible(R.id.nav_group_settings, true);

        Button btn_request_shipment = (Button) findViewById(R.id.btn_request_shipment);
        // The button is shown only when with_shipment_request is set.
        btn_request_shipment.setVisibility(settings.getBoolean("with_shipment_request", false) ? View.VISIBLE : View.GONE);
        btn_request_shipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInput();
            }
        });

        listView = (ListView) findViewById(R.id.order_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // index 3 is "json" in the projection of onCreateLoader
                Cursor cursor = (Cursor) listView.getItemAtPosition(position);
                // Committed before the order screen starts, so any screen that reads jsonShipment,
                // such as AppOrderProblemActivity, gets this row.
                String json = cursor.getString(3);
                editor.putString("jsonShipment", json);
                editor.commit();

                String actioncode = "";
                try {
                    // A missing statuscode gives "". Invalid JSON is logged and also leaves "".
                    actioncode = new JSONObject(json).optString("statuscode");
                } catch (Exception e) {
                    Log.e(TAG, "" + e);
                }
                Intent intent = new Intent(getApplicationContext(), AppOrderActivity.class);
                intent.putExtra("from", "MainActivity");
                intent.putExtra("actioncode", actioncode);
                // Set before starting, so the next sync round skips downloadShipments while the
                // tapped row is in use.
                App.block_download = true;
                startActivity(intent);
            }
        });
        fillData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // back on the main screen the exchange may download again
        App.block_download = false;
    }

    /**
     * A scanned or typed barcode asks the server for the shipment; the exchange then downloads at
     * once.
     */
    private void startInput() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_input_barcode);
        dialog.setTitle(R.string.request_shipment);
        Button submitButton = (Button) dialog.findViewById(R.id.submitBarcodeButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View input) {
                EditText input_barcode = (EditText) dialog.findViewById(R.id.input_barcode);
                String barcode = "" + input_barcode.getText();
                // At least three characters are required. The dialog closes either way, so a short
                // entry means reopening it.
                if (barcode.length() >= 3) {
                    // The request runs off the UI thread because RequestShipment performs network
                    // work.
                    new RequestShipmentTask().execute(barcode);
                } else {
                    Toast.makeText(MainActivity.this, R.string.missing_barcode, Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private class RequestShipmentTask extends AsyncTask<String, Integer, Void> {
        @Override
        protected Void doInBackground(String... barcode) {
            // Uses the same server as the order download in ExchangeService.
            new RequestShipment(context).start(Config.PROTOCOL + Config.getServer2() + Config.REQUEST_SHIPMENT_SERVLET, barcode[0]);
            return null;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each item maps to a screen and an action code. Items passed null open their screen
        // without the "actioncode" extra.
        if (id == R.id.nav_manifest) {
            open(ManifestListActivity.class, Config.MANIFEST);
        } else if (id == R.id.nav_manifest_scan_in) {
            open(ManifestListActivity.class, Config.SCAN_IN);
        } else if (id == R.id.nav_manifest_scan_out) {
            open(ManifestListActivity.class, Config.SCAN_OUT);
        } else if (id == R.id.nav_awb_issue) {
            open(AwbIssueActivity.class, Config.SCAN_AWB_ISSUE);
        } else if (id == R.id.nav_awb_receipt) {
            open(AwbReceiptActivity.class, Config.SCAN_AWB);
        } else if (id == R.id.nav_warehouse_receipt) {
            open(ScanWarehouseActivity.class, Config.SCAN_IN);
        } else if (id == R.id.nav_warehouse_issue) {
            open(ScanWarehouseActivity.class, Config.SCAN_OUT);
        } else if (id == R.id.nav_warehouse_photo) {
            open(ScanWarehouseActivity.class, Config.SCAN_PHOTO);
        } else if (id == R.id.nav_article_stocktake) {
            open(ScanArticleActivity.class, Config.SCAN_ARTICLE_STOCKTAKE);
        } else if (id == R.id.nav_article_receipt) {
            open(ScanArticleActivity.class, Config.SCAN_ARTICLE_RECEIPT);
        } else if (id == R.id.nav_article_issue) {
            open(ScanArticleActivity.class, Config.SCAN_ARTICLE_ISSUE);
        } else if (id == R.id.nav_picklist) {
            open(ScanArticlePicklistListActivity.class, null);
        } else if (id == R.id.nav_palletize) {
            open(ScanArticlePalletizeListActivity.class, null);
        } else if (id == R.id.nav_shipment_barcode) {
            open(ShipmentBarcodeActivity.class, Config.SCAN_SHIPMENT_ISSUE);
        } else if (id == R.id.nav_settings) {
            open(SettingActivity.class, null);
        } else if (id == R.id.nav_more_settings) {
            open(MoreSettingsActivity.class, null);
        } else if (id == R.id.nav_driver) {
            open(DriverActivity.class, null);
        } else if (id == R.id.nav_location) {
            open(LocationUpdateActivity.class, null);
        } else if (id == R.id.nav_self_install) {
            open(SelfInstallActivity.class, null);
        } else if (id == R.id.nav_imprint) {
            open(ImprintActivity.class, null);
        } else if (id == R.id.nav_data_protection) {
            open(DataProtectionActivity.class, null);
        }
        // The drawer closes after any item, even an unmatched one. Returning true marks the item
        // as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.main);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void open(Class<?> activity, String actioncode) {
        Intent intent = new Intent(this, activity);
        if (actioncode != null) {
            intent.putExtra("actioncode", actioncode);
        }
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The shipment entry of the options menu is hidden on this screen.
        menu.findItem(R.id.nav_shipment).setVisible(false);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Searchable info comes from this activity, and typing is handled by onQueryTextChange.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle consume the home button to open or close the drawer before other
        // handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Column order matters: the row click reads index 3 as json.
        String[] projection = {"_id", "number", "client", "json"};
        if (mCurFilter != null) {
            // full-text prefix search: "123" finds every number starting with 123
            return new CursorLoader(this, AppOrderContentProvider.APPORDER_URI, projection, "number MATCH ?", new String[]{mCurFilter + "*"}, "_id DESC");
        }
        return new CursorLoader(this, AppOrderContentProvider.APPORDER_URI, projection, null, null, "_id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader owns the cursors, so swapCursor is used rather than changeCursor, leaving the
        // old one for the loader to close.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        adapter.swapCursor(null);
    }

    private void fillData() {
        String[] from = {"number"};
        int[] to = {R.id.order_number};
        // The adapter starts with a null cursor and receives one through onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        // Binds the number column to the order_number view of each picklist_row.
        adapter = new PListAdapter(this, R.layout.picklist_row, null, from, to, 0);
        listView.setAdapter(adapter);
    }

    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling.
        return false;
    }

    public boolean onQueryTextChange(String newText) {
        // Empty text clears the filter and shows all orders.
        String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
        // An unchanged filter returns without reloading. For example, "12" followed by "123"
        // restarts the load with "123*".
        if (mCurFilter == null && newFilter == null) {
            return true;
        }
        if (mCurFilter != null && mCurFilter.equals(newFilter)) {
            return true;
        }
        mCurFilter = newFilter;
        // The restart rebuilds the loader through onCreateLoader, which reads the new mCurFilter.
        getLoaderManager().restartLoader(0, null, this);
        return false;
    }
}
