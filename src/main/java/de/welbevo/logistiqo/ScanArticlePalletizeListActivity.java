/*
 * Lists palletize records from PalletizeContentProvider and records scanned pallet numbers as app
 * events. A CursorLoader (id 0) feeds the list, and onQueryTextChange restarts it whenever the
 * number filter changes. The scan button is bound in onCreate to one of three scanners, chosen
 * from stored preferences: Honeywell, Zebra DataWedge or the ZXing app. Honeywell callbacks and
 * the ZXing result both end in processContent, which writes a SCAN_PALLETIZE_NUMBER event. Tapping
 * a row saves its json column to preferences and opens ScanArticlePalletListActivity.
 */
package de.welbevo.logistiqo;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.contentproviders.PalletizeContentProvider;
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScanArticlePalletizeListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener, BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {

    private static final String TAG = "ScanArticlePalletize";

    /**
     * Cursor adapter for the list; it starts with no cursor and receives each loaded cursor
     * through onLoadFinished.
     */
    private PListAdapter adapter;

    private ListView listView;

    /**
     * Both flags default to true and are replaced in onCreate by stored preferences; Honeywell
     * wins when both are set.
     */
    boolean use_honeywell = true;
    boolean use_zebra = true;
    String client = App.CLIENT;
    String user = App.USER;

    /*start Zebra declare
     *
	 *
	 **/
    private static final String EXTRA_PARAM = "com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER";
    private static final String ACTION_SOFTSCANTRIGGER = "com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER";
    private static final String DWAPI_TOGGLE_SCANNING = "TOGGLE_SCANNING";

    private static final String DWAPI_START_SCANNING ="START_SCANNING";
    private static final String DWAPI_STOP_SCANNING = "STOP_SCANNING";

    /**
     * Current text filter for the number column, or null for no filter; onCreateLoader builds its
     * query from it.
     */
    String mCurFilter;			// save the filter used

    /*start Honeywell declare
     *
	 *
	 **/
    BarcodeReader barcodeReader;

    private static String ourIntentAction = "de.welbevo.logistiqo.ARTICLE";

    Button btn_scan_reference;

    SharedPreferences settings;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_article_palletize_list);

        ActionBar bar = getSupportActionBar();
        bar.setTitle(getResources().getString(R.string.scan_palletize));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        listView = (ListView) findViewById(android.R.id.list);
        btn_scan_reference = findViewById(R.id.btn_scan_reference);

        // Mode 0 is private mode; the same editor is reused later to pass the chosen row's json to
        // the next screen.
        settings = getSharedPreferences("logistiqo_preferences", 0);
        editor = settings.edit();
        use_honeywell = settings.getBoolean("use_honeywell", true);
        use_zebra = settings.getBoolean("use_zebra", true);
        client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        user = settings.getString("user", App.USER);
        // Only one scanner is bound to the button, in priority Honeywell, then Zebra, then ZXing
        // as the fallback.
        if (use_honeywell) setOnClickHoneywell();   	// first scan with Honeywell
        else {
            if (use_zebra) setOnClickMotorola(); 		// first scan Zebra
            else setOnclickZxing();
        }

        // Set up the loader and adapter before the item click listener so the list has an adapter
        // from the start.
        fillData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the cursor, positioned to the corresponding row in the result set
                CursorWrapper cursor = (CursorWrapper) listView.getItemAtPosition(position);

                // Index 3 is the json column, following the projection order _id, number, client,
                // json, picklist, palletize in onCreateLoader.
                String json = cursor.getString(3);

                Intent testIntent = new Intent(getApplicationContext(),ScanArticlePalletListActivity.class);
                // The json travels through preferences, not the intent; commit writes it
                // synchronously, so it is stored before the next activity starts.
                editor.putString("json",cursor.getString(3));
                editor.commit();
                testIntent.putExtra("actioncode", "SCAN_ARTICLE_PALLETIZE");
                // Sets the shared App flag to block downloads while the chosen pallet is being
                // worked on.
                App.block_download = true;   // block download
                startActivity(testIntent);
            }
        });
    }
    /* ************************************************************** */
    /*
     * Honeywell click on scan Button
     * */
    /* ************************************************************** */
    private void setOnClickHoneywell() {
        // Each press re-runs startHoneywell, which fetches the reader again and re-registers the
        // listeners.
        btn_scan_reference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startHoneywell();
            }
        });
    }
    /* ************************************************************** */
    /*
     * Zebra click on scan Button
     * */
    /* ************************************************************** */
    private void setOnClickMotorola() {
        Log.i(TAG, "----->+setOnClickMotorola()");
        // The DataWedge trigger broadcast toggles scanning, so one press starts a scan and a
        // second press stops it.
        btn_scan_reference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Log.i(TAG, "-----> SCAN USING MOTOROLA");
                Intent i = new Intent();
                i.setAction(ACTION_SOFTSCANTRIGGER);
                i.putExtra(EXTRA_PARAM, DWAPI_TOGGLE_SCANNING);
                sendBroadcast(i);
                Toast.makeText(view.getContext(), "Soft scan trigger toggled.", Toast.LENGTH_SHORT).show();
                Log.i(TAG, "-----> STOP SCAN USING MOTOROLA");
            }
        });
    }

    /* ************************************************************** */
    /*
     * Start Honeywell with configuration
     * */
    /* ************************************************************** */
    private void startHoneywell() {
        // The reader is shared from MainActivity; if it returns null, nothing is registered and
        // the button has no effect.
        barcodeReader = MainActivity.getBarcodeObject();
        if (barcodeReader != null) {
            // Removing before adding keeps repeated button presses from registering this activity
            // as a listener more than once.
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.addBarcodeListener(this);
            try {
                // If the property is rejected, a Toast is shown and the setup goes on; the trigger
                // listener and symbologies are still applied.
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }
            barcodeReader.removeTriggerListener(this);
            barcodeReader.addTriggerListener(this);
            // SetSymbologies.setOn fills this map with symbology settings, which are then applied
            // to the reader in one call.
            HashMap<String, Object> properties = new HashMap<String, Object>();
            SetSymbologies.setOn(properties);
            barcodeReader.setProperties(properties);
        }
    }

    /* ************************************************************** */
    /*
     * Zebra: toggle the soft scan trigger to start the scanner
     * */
    /* ************************************************************** */
    private void startMotorola() {
        Log.i(TAG, "-----> SCAN USING MOTOROLA");
        // Sends the same toggle broadcast as the Zebra button listener, without the Toast.
        Intent i = new Intent();
        i.setAction(ACTION_SOFTSCANTRIGGER);
        i.putExtra(EXTRA_PARAM, DWAPI_TOGGLE_SCANNING);
        sendBroadcast(i);
    }

    private void setOnclickZxing() {
        btn_scan_reference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startZxing();
            }
        });

    }

    /**
     * Request code 0 is the one startZxing uses. Any other request code, or a cancelled scan,
     * leaves scanContent null, so processContent shows the missing-barcode message.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        String scanContent = null;
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                scanContent = intent.getStringExtra("SCAN_RESULT");
                Log.i(TAG, "--ZXING-->_IntentResult scanContent" + scanContent);
            }
        }
        processContent(scanContent);
    }

    /**
     * Accepts content only if it has at least two characters: "A" is rejected with a Toast, and
     * "AB" is saved as an event.
     */
    public void processContent(String scanContent) {
        if (scanContent != null &&  scanContent.length() >= 2) {
            Log.i(TAG, "-----> processContent:" + scanContent + " length:" + scanContent.length());
            updateEventTable(scanContent);
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.missing_barcode), Toast.LENGTH_LONG).show();
        }
    }

    private void startZxing() {
        boolean app_installed = false;
        try {
            // A lookup that throws NameNotFoundException means the ZXing app is not installed.
            getPackageManager().getApplicationInfo("com.google.zxing.client.android", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;//not installed
        }

        if (app_installed == false) {
            boolean play_store = false;
            // If ZXing is missing, the code looks for a Play Store package and opens the ZXing
            // store page for the first one found. If there is none, it asks the user to install
            // the Play Store.
            List<PackageInfo> packages = getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (PackageInfo packageInfo : packages) {
                if (packageInfo.packageName.equals("com.google.market") ||
                        packageInfo.packageName.equals("com.android.vending")) {
                    play_store = true;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.zxing.client.android")));
                    break;
                }
            }
            if (play_store == false) {
                Toast.makeText(getApplicationContext(), "Install PlayStore First", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.i(TAG, "SCAN USING  ZXING");
            // The intent is limited to the ZXing package and started for result with code 0, which
            // onActivityResult checks.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.setPackage("com.google.zxing.client.android");
            intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
            intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
            intent.putExtra("KEY_BULK_MODE", true);
            startActivityForResult(intent, 0);

        }
    }
    /* ************************************************************** */
    /*
     * update event table
     * */
    /* ************************************************************** */
    private void updateEventTable(String scanContent) {
        // The local client shadows the field and is read fresh from preferences, with the same
        // default as onCreate, so each event gets the current stored value.
        String phone = "";
        String vehicle = "";
        String client = "";

        client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        phone = settings.getString("phone", App.PHONE);
        vehicle = settings.getString("vehicle", App.VEHICLE);

        AppEventHelper srd = new AppEventHelper(this);
        try {
            AppEvent app_event = new AppEvent();
            // The scanned text is stored as both number and barcode; every id, quantity and
            // location field is filled with "0" or empty, since this event carries only the pallet
            // number.
            app_event.setNumber(scanContent);
            app_event.setBarcode(scanContent);
            app_event.setIdReceiver(0);
            app_event.setIdSender(0);
            app_event.setIdIssueReceiver("0");
            app_event.setPhone(phone);
            app_event.setVehicle(vehicle);
            app_event.setClient(client);
            app_event.setStorageLocation("");
            app_event.setIdStorageLocation("0");
            app_event.setIdCollectGoods("0");
            app_event.setQuantity("0");
            app_event.setSlc("0");
            app_event.setLlc("0");
            app_event.setIdManifest("0");
            app_event.setActioncode("SCAN_PALLETIZE_NUMBER");
            // convert date to required format
            String pattern = "yyyyMMddHHmmss";
            // The pattern gives a 14-character stamp (4 year digits plus five 2-digit fields) in
            // local time, with the year first, so the strings sort in time order.
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            String dateTime = format.format(new Date());
            app_event.setTimestamp(dateTime);
            app_event.setJson("");
            // Any failure while building or saving the event is only printed; the user gets no
            // message, and that scan is not recorded.
            srd.addEvent(app_event);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // creates a new loader after the initLoader () call
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String mSearchString;
        String[] mSelectionArgs;
        String[] mProjection =
                {
                        "_id",
                        "number",
                        "client",
                        "json",
                        "picklist",
                        "palletize"
                };

        // With a filter such as "12", the args become "true" and "12*", so the full-text MATCH
        // finds numbers with a term starting with 12. Without a filter, only rows whose palletize
        // column matches "true" are listed. Both branches sort by number, descending.
        if (mCurFilter != null) {
            mSearchString = "palletize = ? AND number MATCH ?";
            mSelectionArgs = new String[] { "true", mCurFilter + '*' };	//"true" to display only listed entries
            return new CursorLoader(this, PalletizeContentProvider.PALLETIZE_URI,
                    mProjection, mSearchString, mSelectionArgs, "number DESC");
        } else {
            mSearchString = "palletize MATCH ?";
            mSelectionArgs = new String[] { "true" };
            return new CursorLoader(this, PalletizeContentProvider.PALLETIZE_URI,
                    mProjection, mSearchString, mSelectionArgs, "number DESC");
        }

    }

    // Called when a previously created loader has finished loading
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Replaces the adapter's cursor with the newly loaded one each time loader 0 finishes.
        adapter.swapCursor(data);
    }



    // Called when a previously created loader is reset
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the cursor so the adapter stops using data the loader is about to release.
        adapter.swapCursor(null);
    }
    /* ************************************************************** */
    /*
     * Fill ListView adapter with database entries
     * */
    /* ************************************************************** */
    private void fillData() {
        // creates arrays for the cursor adapter
        String[] from = {"number"};
        // Each row shows only the number column, bound into order_number in the picklist_row
        // layout.
        int[] to = {R.id.order_number};
        // Loader id 0 is the same id that onQueryTextChange restarts when the filter changes.
        getLoaderManager().initLoader(0, null, this);
        adapter = new PListAdapter(this, R.layout.picklist_row, null, from, to, 0);
        listView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }


    public boolean onQueryTextSubmit(String query) {
        Log.i(TAG, "onQueryTextSubmit: " + query);
        // Returning false leaves the submit to the SearchView's default handling; filtering
        // happens as the text changes instead.
        return false;

    }

    public boolean onQueryTextChange(String newText) {
        Log.i(TAG, "onQueryTextChange: " + newText);

        // An empty query becomes null, so clearing the search field brings back the unfiltered
        // query.
        String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
        // Don't do anything if the filter hasn't actually changed.
        // Prevents restarting the loader when restoring state.
        if (mCurFilter == null && newFilter == null) {
            return true;
        }
        if (mCurFilter != null && mCurFilter.equals(newFilter)) {
            return true;
        }


        // The new filter must be stored before the restart, because onCreateLoader reads
        // mCurFilter to build the query.
        mCurFilter = newFilter;
        getLoaderManager().restartLoader(0, null, this);

        return false;
    }
    /* ************************************************************** */
    /*
     * @onBarcodeEvent()
     * 		Read event from scanner
     * */
    /* ************************************************************** */
    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        // update UI to reflect the data
        Log.i("onBarcodeEvent", event.getBarcodeData());
        // processContent is posted to the UI thread because it shows Toasts and starts the
        // database write from there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processContent(event.getBarcodeData());
            }
        });
    }
    /* ************************************************************** */
    /*
     * triggered and scanning have started
     * */
    /* ************************************************************** */

    @Override
    public void onTriggerEvent(TriggerStateChangeEvent event) {
        try {
            // Aiming, illumination and decoding all follow the trigger state: pressing the trigger
            // turns them on and releasing it turns them off.
            barcodeReader.aim(event.getState());
            barcodeReader.light(event.getState());
            barcodeReader.decode(event.getState());
        }
        catch (ScannerNotClaimedException e) {
            e.printStackTrace();
            Toast.makeText(this, "Scanner is not claimed", Toast.LENGTH_SHORT).show();
        }
        catch (ScannerUnavailableException e) {
            e.printStackTrace();
            Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
        }
    }
    /* ************************************************************** */
    /*
     * @onFailureEvent();
     * 		Failed read event from scanner
     * */
    /* ************************************************************** */
    @Override
    public void onFailureEvent(BarcodeFailureEvent event) {
        // The Toast is posted to the UI thread, as in onBarcodeEvent.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanArticlePalletizeListActivity.this, "No data", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Honeywell scanner
        if (barcodeReader != null) {
            // claim scanner
            try {
                // Claims the scanner for this activity when it returns to the foreground, but only
                // once startHoneywell has fetched the reader.
                barcodeReader.claim();
            }
            catch (ScannerUnavailableException e) {
                e.printStackTrace();
                Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Honeywell scanner
        if (barcodeReader != null) {
            // release the scanner claim while paused
            barcodeReader.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only this activity's listeners are removed; the reader itself comes from MainActivity
        // and is left as it is.
        if (barcodeReader != null) {
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.removeTriggerListener(this);

        }
    }


}
