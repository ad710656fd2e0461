/*
 * Registers barcodes for a warehouse or air waybill step and lists the stored air waybill records.
 * The step comes from the "actioncode" extra of the launching intent and must be one of five
 * codes. onCreate loads values from shared preferences, then decides what the scan button does:
 * show a chooser dialog, open a manual entry dialog, use the Honeywell reader that MainActivity
 * provides, or launch the external ZXing scanner app. Every path passes the text to
 * processContent, which saves an AppEvent through AppEventHelper. The list comes from a
 * CursorLoader over AppAwbContentProvider, which restarts when the search text changes, and
 * tapping a row opens AwbActivity with that row's json column. The reader is claimed in onResume
 * and released in onPause, but only after startHoneywell has set barcodeReader.
 */
package de.welbevo.logistiqo;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.contentproviders.AppAwbContentProvider;
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for the drawer, the loader, the search view and the Honeywell reader,
 * so each of those callbacks below runs on this instance.
 */
public class AwbIssueActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener, BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {

    /**
     * Holds the values read at startup and the per-step "skip_*" and "input_*" flags that decide
     * how the scan button behaves.
     */
    SharedPreferences settings;   //Shared Preferences
    /**
     * The chooser dialog's submit handlers share this editor and write with commit(), so a flag is
     * stored before the code reads it back a few lines later.
     */
    SharedPreferences.Editor editor;
    /**
     * The stored value, or the text "missing phone" when the key is absent, is copied into every
     * saved event.
     */
    String phone;
    String vehicle;
    ListView barcode_list;
    Button btn_scan_item;
    Button btn_input_item;
    Button submitButton;
    String TAG = "AwbIssueActivity";
    int clickCounter = 0;
    /**
     * Must be set before any click handler runs. Only the five codes tested in onCreate get a
     * click listener, so with any other code the scan button does nothing.
     */
    String actioncode = "";
    String awb = "";
    String client = App.CLIENT;
    String user = App.USER;
    /**
     * When true, the scan path uses the Honeywell reader. When false, it launches the ZXing app
     * instead.
     */
    boolean use_honeywell = true;
    private ListView listView;
    private AwbAdapter adapter;
    /**
     * null means no filter. onQueryTextChange sets it and onCreateLoader turns it into the query's
     * selection.
     */
    String mCurFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_awb_issue);

        // The intent must carry extras that include "actioncode", because b and the string taken
        // from it are used with no null check.
        Bundle b = getIntent().getExtras();

        getSupportActionBar().setTitle(getResources().getString(R.string.awb_issue));

// Shared preferences
        settings = getSharedPreferences("logistiqo_preferences", 0);
        editor = settings.edit();
        phone = settings.getString("phone", "missing phone");   //Get phone Number from preferences
        vehicle = settings.getString("vehicle", "missing vehicle");   //Get vehicle from preferences
        client = settings.getString("client_name", App.CLIENT);
        user = settings.getString("user", App.USER);
        awb = settings.getString("awb_number", "");
        use_honeywell = settings.getBoolean("use_honeywell", true);

        actioncode = b.getString("actioncode");

        btn_scan_item = (Button) findViewById(R.id.btn_scan_item);
        listView = (ListView) findViewById(R.id.barcode_list);

        // Each code has a skip key and an input key. If skip is set, the input key chooses manual
        // entry, and otherwise use_honeywell chooses between the reader and ZXing. If skip is
        // unset, a chooser dialog opens on each click. For example, SCAN_OUT with skip_out=true,
        // input_out=false and use_honeywell=true binds the Honeywell handler.
        if (actioncode.equals("SCAN_IN"))
        {
            btn_scan_item.setText(getResources().getString(R.string.register_warehouse_receipt));
            if (settings.getBoolean("skip_in", false)) {
                if (settings.getBoolean("input_in", false))
                    setOnClickInput();
                else if (use_honeywell) setOnClickHoneywell();
                else setOnclickZxing();
            } else setDonotSkipClickInput();
        } else if (actioncode.equals("SCAN_OUT")) {
            btn_scan_item.setText(getResources().getString(R.string.register_warehouse_issue));
            if (settings.getBoolean("skip_out", false)) {
                if (settings.getBoolean("input_out", false))
                    setOnClickInput();
                else if (use_honeywell) setOnClickHoneywell();
                else setOnclickZxing();
            } else setDonotSkipClickInput();
        } else if (actioncode.equals("SCAN_AWB")) {
            btn_scan_item.setText(getResources().getString(R.string.register_awb));
            if (settings.getBoolean("skip_awb", false)) {
                if (settings.getBoolean("input_awb", false))
                    setOnClickInput();
                else if (use_honeywell) setOnClickHoneywell();
                else setOnclickZxing();
            } else setDonotSkipClickInput();
        } else if (actioncode.equals("SCAN_AWB_WAREHOUSE_RECEIPT")) {
            btn_scan_item.setText(getResources().getString(R.string.register_warehouse_awb));
            if (settings.getBoolean("skip_awb_receipt", false)) {
                if (settings.getBoolean("input_awb_receipt", false))
                    setOnClickInput();
                else if (use_honeywell) setOnClickHoneywell();
                else setOnclickZxing();
            } else setDonotSkipClickInput();
        } else if (actioncode.equals("SCAN_AWB_ISSUE")) {
            btn_scan_item.setText(getResources().getString(R.string.register_awb_warehouse_issue));
            if (settings.getBoolean("skip_awb_out", false)) {
                if (settings.getBoolean("input_awb_out", false))
                    setOnClickInput();
                else if (use_honeywell) setOnClickHoneywell();
                else setOnclickZxing();
            } else setDonotSkipClickInput();
        }


        btn_scan_item.requestFocus();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> myAdapter, View view,
                                    int position, long mylng) {
                // Each row is a cursor positioned at the tapped item. Index 3 is the "json" column
                // because of the projection order _id, number, client, json in onCreateLoader.
                CursorWrapper selectedValue = (CursorWrapper) listView.getItemAtPosition(position);
                Log.i(TAG, "Click Item; pos:" + position + " id:" + mylng + " " + selectedValue.getString(3));

                Intent mainIntent = new Intent(getApplicationContext(), AwbActivity.class);
                mainIntent.putExtra("json", selectedValue.getString(3));

                // Sets the application-wide flag App.block_download before the detail screen
                // starts. Nothing in this class clears it again.
                App.block_download = true;
                startActivity(mainIntent);
            }
        });

        // Starts loader 0 and attaches the list adapter. Rows appear once onLoadFinished supplies
        // a cursor.
        fillData();

    }

    /**
     * Makes every click open a dialog where the user picks manual entry or scanning and can choose
     * to remember that choice.
     */
    private void setDonotSkipClickInput() {
        btn_scan_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(AwbIssueActivity.this);
                dialog.setContentView(R.layout.dialog_donotskip_barcode);
                dialog.setTitle(R.string.decide_register_method);
                final RadioButton rb_input = (RadioButton) dialog.findViewById(R.id.cb_input);
                final RadioButton rb_scan = (RadioButton) dialog.findViewById(R.id.cb_scan);
                final CheckBox cbskip = (CheckBox) dialog.findViewById(R.id.cb_save_input);

                // Preselects manual entry from the stored input flag of the current step, so the
                // dialog opens on the method that was chosen last time.
                if (actioncode.equals("SCAN_IN"))
                    rb_input.setChecked(settings.getBoolean("input_in", false));
                else if (actioncode.equals("SCAN_AWB"))
                    rb_input.setChecked(settings.getBoolean("input_awb", false));
                else if (actioncode.equals("SCAN_OUT"))
                    rb_input.setChecked(settings.getBoolean("input_out", false));
                else if (actioncode.equals("SCAN_AWB_WAREHOUSE_RECEIPT"))
                    rb_input.setChecked(settings.getBoolean("input_awb_receipt", false));
                else if (actioncode.equals("SCAN_AWB_ISSUE"))
                    rb_input.setChecked(settings.getBoolean("input_awb_out", false));

                // Checks the scan option exactly when manual entry is not checked.
                rb_scan.setChecked(!rb_input.isChecked());

                // Overwrites the shared submitButton field each time a dialog opens. Only the
                // button of the dialog created most recently is kept.
                submitButton = (Button) dialog.findViewById(R.id.submitBarcodeButton);

                submitButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View input) {

                                // Saves the choice and the remember flag for this step. If
                                // remember is checked, the button is bound again so that later
                                // clicks skip this dialog. For example, ticking remember with
                                // manual entry on SCAN_IN stores input_in=true and skip_in=true,
                                // and the button then opens the entry dialog directly.
                                if (actioncode.equals("SCAN_IN")) {
                                    editor.putBoolean("input_in", rb_input.isChecked());
                                    editor.putBoolean("skip_in", cbskip.isChecked());
                                    editor.commit();

                                    if (cbskip.isChecked()) {
                                        if (settings.getBoolean("input_in", false))
                                            setOnClickInput();
                                        else if (use_honeywell) setOnClickHoneywell();
                                        else setOnclickZxing();
                                    }
                                } else if (actioncode.equals("SCAN_AWB")) {
                                    editor.putBoolean("input_awb", rb_input.isChecked());
                                    editor.putBoolean("skip_awb", cbskip.isChecked());
                                    editor.commit();

                                    if (cbskip.isChecked()) {
                                        if (settings.getBoolean("input_awb", false))
                                            setOnClickInput();
                                        else if (use_honeywell) setOnClickHoneywell();
                                        else setOnclickZxing();
                                    }
                                } else if (actioncode.equals("SCAN_OUT")) {
                                    editor.putBoolean("input_out", rb_input.isChecked());
                                    editor.putBoolean("skip_out", cbskip.isChecked());
                                    editor.commit();

                                    if (cbskip.isChecked()) {
                                        if (settings.getBoolean("input_out", false))
                                            setOnClickInput();
                                        else if (use_honeywell) setOnClickHoneywell();
                                        else setOnclickZxing();
                                    }
                                } else if (actioncode.equals("SCAN_AWB_WAREHOUSE_RECEIPT")) {
                                    editor.putBoolean("input_awb_receipt", rb_input.isChecked());
                                    editor.putBoolean("skip_awb_receipt", cbskip.isChecked());
                                    editor.commit();

                                    if (cbskip.isChecked()) {
                                        if (settings.getBoolean("input_awb_receipt", false))
                                            setOnClickInput();
                                        else if (use_honeywell) setOnClickHoneywell();
                                        else setOnclickZxing();
                                    }
                                } else if (actioncode.equals("SCAN_AWB_ISSUE")) {
                                    editor.putBoolean("input_awb_out", rb_input.isChecked());
                                    editor.putBoolean("skip_awb_out", cbskip.isChecked());
                                    editor.commit();

                                    if (cbskip.isChecked()) {
                                        if (settings.getBoolean("input_awb_out", false))
                                            setOnClickInput();
                                        else if (use_honeywell) setOnClickHoneywell();
                                        else setOnclickZxing();
                                    }
                                }

                                // Whether or not the choice was remembered, this click goes on
                                // with the chosen method straight away.
                                if (rb_input.isChecked())
                                    startInput();
                                else {
                                    if (use_honeywell) startHoneywell();
                                    else startZxing();
                                }
                                // Runs after startInput or the scanner start, so a manual entry
                                // dialog is already shown when this chooser closes.
                                dialog.dismiss();
                            }
                        }
                );

                dialog.show();

            }
        });
    }

    /**
     * Binds the button to open the manual entry dialog on every click.
     */
    private void setOnClickInput() {

        btn_scan_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInput();
            }
        });
    }

    /**
     * Builds a new entry dialog on each call. Its submit handler reads the field and passes the
     * text to processContent, which checks the length.
     */
    private void startInput() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_input_barcode);
        dialog.setTitle(R.string.air_waybill);
        submitButton = (Button) dialog.findViewById(R.id.submitBarcodeButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View input) {
                                                EditText input_barcode = (EditText) dialog.findViewById(R.id.input_barcode);
                                                // Prefixing "" turns the Editable into a String. An
                                                // empty field becomes "", which processContent
                                                // rejects.
                                                processContent("" + input_barcode.getText());
                                                dialog.dismiss();
                                            }
                                        }
        );
        dialog.show();
    }

    /**
     * Binds the button to attach this activity to the shared reader on every click. The scan
     * itself starts from the hardware trigger through onTriggerEvent.
     */
    private void setOnClickHoneywell() {

        btn_scan_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startHoneywell();
            }
        });

    }

    /**
     * Moves handling to the UI thread, because processContent can show a Toast and start database
     * work from a UI context. The data is stored in scanContent, which the ZXing path also uses.
     */
    public void onBarcodeEvent(BarcodeReadEvent event) {
        // update UI to reflect the data

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Barcode variables
                scanContent = event.getBarcodeData();

                processContent(scanContent);

            }
        });
    }

    /**
     * Failed reads are ignored: nothing is saved and nothing is shown.
     */
    public void onFailureEvent(BarcodeFailureEvent event) {
    }

    /**
     * The trigger state passes straight through, so pressing turns aiming, illumination and
     * decoding on together and releasing turns them off. These calls throw if this activity has
     * not claimed the scanner.
     */
    public void onTriggerEvent(TriggerStateChangeEvent event) {
        try {
            // turn on/off aimer, illumination and decoding
            barcodeReader.aim(event.getState());
            barcodeReader.light(event.getState());
            barcodeReader.decode(event.getState());
        } catch (ScannerNotClaimedException e) {
            e.printStackTrace();
            Toast.makeText(this, "Scanner is not claimed", Toast.LENGTH_SHORT).show();
        } catch (ScannerUnavailableException e) {
            e.printStackTrace();
            Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stays null until startHoneywell runs, so the lifecycle methods below do nothing before the
     * first Honeywell use.
     */
    BarcodeReader barcodeReader;

    /**
     * Takes the reader instance that MainActivity owns. If that is null, the method returns
     * without doing anything.
     */
    private void startHoneywell() {
        // take the barcode reader prepared by MainActivity

        barcodeReader = MainActivity.getBarcodeObject();
        if (barcodeReader != null) {
            // Removes this activity before adding it again, so a repeated button press does not
            // add a second registration.
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.addBarcodeListener(this);

            // set the trigger mode to auto control
            try {
                // If the property is rejected, the user sees a toast, and setup continues with the
                // trigger listener and symbologies anyway.
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
            } catch (UnsupportedPropertyException e) {
                // tell user the properties failed to apply
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }
            // register trigger state change listener
            barcodeReader.removeTriggerListener(this);
            // Registration follows the same remove-then-add order as the barcode listener, for the
            // same reason.
            barcodeReader.addTriggerListener(this);

            // SetSymbologies.setOn fills the map, and setProperties applies all entries in one
            // call.
            HashMap<String, Object> properties = new HashMap<String, Object>();
            // Set Symbologies On
            SetSymbologies.setOn(properties);
            // Apply the settings
            barcodeReader.setProperties(properties);
        }

    }

    /**
     * Shared by the Honeywell callback and onActivityResult. onActivityResult resets it to null
     * first.
     */
    String scanContent;

    /**
     * Binds the button to launch the external ZXing scanner on every click.
     */
    private void setOnclickZxing() {
        btn_scan_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startZxing();
            }
        });

    }

    /**
     * Checks whether the scanner package is installed: getApplicationInfo throws
     * NameNotFoundException when it is missing. If it is missing, the method looks for a store app
     * and opens the scanner's store page there. If it is present, it starts the SCAN intent with
     * request code 0, and the result comes back in onActivityResult.
     */
    private void startZxing() {
        boolean isZXINGInstalled;
        PackageManager pm = getPackageManager();
        try {
            pm.getApplicationInfo("com.google.zxing.client.android", 0);
            isZXINGInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isZXINGInstalled = false;
        }

        if (isZXINGInstalled == false) {

            boolean installed = false;      //Find Market:
            // The first installed package named com.google.market or com.android.vending opens the
            // store page, and the loop stops there. If neither is found, the user is asked to
            // install the store.
            List<PackageInfo> pack = getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

            for (PackageInfo packageInfo : pack) {
                if (packageInfo.packageName.equals("com.google.market") || packageInfo.packageName.equals("com.android.vending")) {
                    installed = true;
                    Intent zxing = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.zxing.client.android"));
                    startActivity(zxing);
                    break;
                }
            }
            if (installed == false) {
                Toast.makeText(getApplicationContext(), "Install PlayStore First", Toast.LENGTH_SHORT).show();
            }


        } else {
            //Normal Procedure
            Log.i(TAG, "SCAN USING  ZXING");
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            // Limits the intent to the scanner package, so no other app that handles the SCAN
            // action can answer it.
            intent.setPackage("com.google.zxing.client.android");
            intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
            // A comma-separated list of ten formats that tells the scanner which code types to
            // accept.
            String barcodes = "CODE_39" + "," + "CODE_93" + "," + "CODE_128" + "," + "DATA_MATRIX" + "," + "ITF" + "," + "CODABAR" + "," + "EAN_13" + "," + "EAN_8" + "," + "UPC_A" + "," + "QR_CODE";
            intent.putExtra("SCAN_FORMATS", barcodes);
            intent.putExtra("KEY_BULK_MODE", true);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Handles only request code 0, the code used by startZxing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cleared first, so a cancelled scan or any other request code reaches processContent as
        // null and shows the "missing barcode" toast. For example, pressing back in the scanner
        // returns RESULT_CANCELED, which leaves null and shows the toast.
        scanContent = null;

        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                //Zxing Barcode Scanner
                scanContent = intent.getStringExtra("SCAN_RESULT");
                Log.i(TAG, "--ZXING-->_IntentResult scanContent" + scanContent);
            }
        }

        processContent(scanContent);
    }

    /**
     * Accepts only non-null text of at least 3 characters: "AB" shows the missing-barcode toast
     * and "ABC" is saved. The same raw text becomes both the event's number and its barcode. Ids,
     * quantity and storage fields are filled with "0", 0 or "", and phone and vehicle come from
     * the fields loaded in onCreate.
     */
    public void processContent(String s) {

        if (s != null && s.length() >= 3) {
            Log.i(TAG, "-----> RESPONSE" + actioncode + " " + s + s.length());

            SharedPreferences settings;   //Shared Preferences
            settings = getSharedPreferences("logistiqo_preferences", 0);
            // Read again on every call, and shadows the field of the same name. When the key is
            // absent, the default here is "Logistiqo" followed by App.CLIENT, while the field set
            // in onCreate falls back to App.CLIENT alone.
            String client = settings.getString("client_name", "Logistiqo" + App.CLIENT);

            AppEventHelper helper = new AppEventHelper(this);

            try {
                AppEvent appEvent = new AppEvent();
                appEvent.setNumber((s) );
                appEvent.setBarcode((s));
                appEvent.setIdReceiver(0);
                appEvent.setIdSender(0);
                appEvent.setIdIssueReceiver("0");
                appEvent.setPhone(phone);
                appEvent.setVehicle(vehicle);
                appEvent.setClient(client);
                appEvent.setStorageLocation("");
                appEvent.setIdStorageLocation("0");
                appEvent.setIdCollectGoods("0");
                appEvent.setQuantity("0");
                appEvent.setIdManifest("0");
                // The event is stored under the action code this screen was opened with.
                appEvent.setActioncode(actioncode);
                // Gives a 14-digit timestamp from year down to seconds, formatted in the device's
                // default time zone.
                String pattern = "yyyyMMddHHmmss";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                String date = simpleDateFormat.format(new Date());
                appEvent.setTimestamp(date);
                // Any exception while building or saving the event is only printed, so the user
                // sees nothing when a save fails.
                helper.addEvent(appEvent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            Toast.makeText(this,getResources().getString(R.string.missing_barcode), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Claims the scanner only if an earlier startHoneywell has set barcodeReader. If the scanner
     * cannot be claimed, the user is told with a toast.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (barcodeReader != null) {
            // acquire the barcode scanner resources
            try {
                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
                Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Releases the claim taken in onResume each time the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (barcodeReader != null) {
            // release the scanner so other screens can claim it
            barcodeReader.release();
        }
    }

    /**
     * Removes both listeners, so the reader that MainActivity keeps stops calling into this
     * activity after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (barcodeReader != null) {
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.removeTriggerListener(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Builds a service PendingIntent for AlarmReceiver with request code 0 and flags 0.
     * AlarmManager.cancel drops any alarm whose intent matches it. It then sets App.started to
     * false and calls App.close.
     */
    public void CancelAlarm(Context context) {
        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getService(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(sender);
        App.started = false;
        App.close();
        Log.i(TAG, "Alarm Canceled!");
    }


    /**
     * Both branches read _id, number, client and json, newest first by _id. With a filter the
     * selection is a full-text MATCH on number with a trailing wildcard, so the filter "123"
     * becomes "123*" and matches numbers that have a token starting with 123.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (mCurFilter != null) {
            String selectionArgs[] = {mCurFilter + "*",};
            String[] projection = {"_id", "number", "client", "json"};
            CursorLoader cursorLoader = new CursorLoader(this, AppAwbContentProvider.APPAWB_URI, projection, "number" + " MATCH ?", selectionArgs, "_id" + " DESC");
            return cursorLoader;
        } else {
            String[] projection = {"_id", "number", "client", "json"};
            CursorLoader cursorLoader = new CursorLoader(this, AppAwbContentProvider.APPAWB_URI, projection, null, null, "_id" + " DESC");
            return cursorLoader;
        }
    }

    /**
     * Inflates the menu and connects the search field to onQueryTextChange, which does the
     * filtering.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
// Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    /**
     * The adapter shows whatever cursor the loader delivers last, either the filtered or the full
     * query.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
// Swap the new cursor in. (The framework will take care of closing the
// old cursor once we return.)
        adapter.swapCursor(data);
    }

    /**
     * Drops the adapter's reference before the loader closes the cursor, so the list never reads a
     * closed cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
// This is called when the last Cursor provided to onLoadFinished()
// above is about to be closed. We need to make sure we are no
// longer using it.
        adapter.swapCursor(null);
    }

    /**
     * Binds the "number" column to the awb_number view of each awb_row. The adapter starts with no
     * cursor and is filled by onLoadFinished.
     */
    private void fillData() {
        String[] from = new String[]{"number"};
        int[] to = new int[]{R.id.awb_number};
        getLoaderManager().initLoader(0, null, this);

        adapter = new AwbAdapter(this, R.layout.awb_row, null, from, to, 0);
        listView.setAdapter(adapter);
    }


    /**
     * Submitting does nothing beyond logging, because filtering already happens on every text
     * change.
     */
    public boolean onQueryTextSubmit(String query) {
        // Don't care about this.
        Log.i(TAG, "onQueryTextSubmit: " + query);
        return false;
    }

    /**
     * Empty text counts as no filter. The loader restarts only when the filter really changes. For
     * example, going from null to "12" restarts it, typing "12" again when the filter is already
     * "12" does not, and clearing the field resets it to the full list.
     */
    public boolean onQueryTextChange(String newText) {
        Log.i(TAG, "onQueryTextChange: " + newText);
// Called when the action bar search text has changed. Update
// the search filter, and restart the loader to do a new query
// with this filter.
        String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
// Don't do anything if the filter hasn't actually changed.
        if (mCurFilter == null && newFilter == null) {
            return true;
        }
        if (mCurFilter != null && mCurFilter.equals(newFilter)) {
            return true;
        }
        mCurFilter = newFilter;
        getLoaderManager().restartLoader(0, null, this);
        return false;
    }

    /**
     * The shipment item works like the back key. For every item, the drawer with id main is then
     * closed.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_shipment) {
            onBackPressed();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.main);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


}
