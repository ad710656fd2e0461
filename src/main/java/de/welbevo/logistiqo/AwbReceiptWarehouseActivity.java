/*
 * Lets a warehouse user record barcodes against an air waybill for one of five action codes passed
 * in the launching intent, by typing them, scanning with the Honeywell reader or handing off to
 * the ZXing scanner app. onCreate loads saved settings and earlier items for the current action
 * and AWB. It then binds the scan button either to one capture method or to a chooser dialog,
 * depending on per-action skip and input flags in the shared preferences. Every capture path ends
 * in processContent, which either stores a scanned AWB number or, after an optional storage
 * location dialog, passes the barcode to updateEventTable. That method saves or updates the local
 * item, starts a server lookup task and waits briefly for it, copies the looked-up details into
 * the list, refreshes the adapter and logs an app event.
 */
package de.welbevo.logistiqo;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitehelper.BarcodeItemHelper;
import de.welbevo.logistiqo.sqllitehelper.StoreLocationHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;
import de.welbevo.logistiqo.sqllitetables.BarcodeItem;
import de.welbevo.logistiqo.sqllitetables.StorageLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements both Honeywell listener interfaces itself, so the same instance is added as barcode
 * and trigger listener in startHoneywell and removed again in startHoneywell and onDestroy.
 */
public class AwbReceiptWarehouseActivity extends AppCompatActivity implements BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {

    private static final String TAG = "ScanAWBActivity";
    Button btn_scan_awb_next;
    Button btn_scan_item;
    Button btn_input_item;
    TextView awb_number;

    ListView barcode_list;
    /**
     * Also serves as the in-memory lookup for barcodeExists and updateEventTable; new items go in
     * at index 0, so the newest appear first.
     */
    ArrayList<BarcodeItem> barcodeItems;
    BarcodeAdapter adapter;

    Button submitButton;
    /**
     * Holds the last ZXing result; it is reset to null on every activity result, so a cancelled
     * scan reaches processContent as null.
     */
    String scanContent;

    /**
     * Opened on the file logistiqo_preferences with mode 0, the private mode; every editor write
     * in this class uses commit, so the values are readable again right away.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    int clickCounter = 0;

    String actioncode = "";
    /**
     * AWB number read from preferences in onCreate and stored with every new item and event; an
     * AWB scanned later on this screen updates the preference and the label but not this field.
     */
    String awb = "";
    String client = App.CLIENT;
    String user = App.USER;
    /**
     * use_honeywell picks the Honeywell reader over the ZXing app wherever scanning is chosen;
     * use_storage_space turns on the location dialog, which is only shown for SCAN_IN.
     */
    boolean use_honeywell = true;
    boolean use_storage_space = true;

    /**
     * Shared reader taken from MainActivity; it stays null until startHoneywell runs, so onResume,
     * onPause and onDestroy do nothing with it before the first Honeywell scan.
     */
    BarcodeReader barcodeReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awb_receipt_warehouse);

        Bundle extras = getIntent().getExtras();

        getSupportActionBar().setTitle(getResources().getString(R.string.awb_stock_receipt));

        settings = getSharedPreferences("logistiqo_preferences", 0);
        editor = settings.edit();

        /**
         * Get prefernces
         */
        client = settings.getString("client_name", App.CLIENT);
        user = settings.getString("user", App.USER);
        awb = settings.getString("awb_number", "");
        use_honeywell = settings.getBoolean("use_honeywell", true);
        use_storage_space = settings.getBoolean("use_storage_space", true);

        // The launching intent must carry extras with actioncode, because the value is compared
        // with equals right away and through the rest of the class.
        actioncode = extras.getString("actioncode");

        BarcodeItemHelper barcodeItemHelper = new BarcodeItemHelper(this);
        // Loads the items saved for this action and AWB; this list backs the adapter and the
        // duplicate check in barcodeExists.
        barcodeItems = barcodeItemHelper.getAllBarcodeItems(true, actioncode, awb);
        barcode_list = (ListView) findViewById(R.id.barcode_list);


        if (barcode_list != null) {
            /**
             * Make adapter to list barcodes to scan
             */
            adapter = new BarcodeAdapter(AwbReceiptWarehouseActivity.this, R.layout.barcode_row, barcodeItems, actioncode);
            barcode_list.setAdapter(adapter);
        }
        btn_scan_awb_next = (Button) findViewById(R.id.btn_scan_awb_next);
        if (btn_scan_awb_next != null) {
            /**
             * Set the button to execute when pressing the button "next"
             */
            setOnClickNext();
        }


        btn_scan_item = (Button) findViewById(R.id.btn_scan_item);
        awb_number = (TextView) findViewById(R.id.awb_number);
        // Concatenating with an empty string turns the stored value into the label text; the label
        // stays empty when no AWB is saved.
        awb_number.setText("" + settings.getString("awb_number", ""));

        if(awb_number.getText().equals("")) {
            /**
             * Hide the next button until an AWB has been entered
             */
            btn_scan_awb_next.setVisibility(View.GONE);
        }

        // Each action code has its own pair of flags: SCAN_IN uses skip_in/input_in, SCAN_OUT
        // skip_out/input_out, SCAN_AWB skip_awb/input_awb, SCAN_AWB_WAREHOUSE_RECEIPT
        // skip_awb_receipt/input_awb_receipt and SCAN_AWB_ISSUE skip_awb_out/input_awb_out. With
        // skip set, the button goes straight to manual input if the input flag is set, else to
        // Honeywell or ZXing by use_honeywell. Without skip, it opens the chooser on each click.
        // An unknown code leaves the button without a listener.
        if (actioncode.equals("SCAN_IN")) {
            btn_scan_item.setText(getResources().getString(R.string.register_warehouse_receipt));
            if (settings.getBoolean("skip_in", false)) {
                if (settings.getBoolean("input_in", false)) {
                    setOnClickInput();
                } else if (use_honeywell) {
                    setOnClickHoneywell();
                } else {
                    setOnclickZxing();
                }
            } else {
                /**
                 * Show menu to allow to choose method on each click
                 */
                setDonotSkipClickInput();
            }

        } else if (actioncode.equals("SCAN_OUT")) {
            btn_scan_item.setText(getResources().getString(R.string.register_warehouse_issue));
            if (settings.getBoolean("skip_out", false)) {
                if (settings.getBoolean("input_out", false)) {
                    setOnClickInput();
                } else if (use_honeywell) {
                    setOnClickHoneywell();
                } else {
                    setOnclickZxing();
                }
            } else {
                /**
                 * Show menu to allow to choose method on each click
                 */
                setDonotSkipClickInput();
            }
        } else if (actioncode.equals("SCAN_AWB")) {
            btn_scan_item.setText(getResources().getString(R.string.register_awb));
            if (settings.getBoolean("skip_awb", false)) {
                if (settings.getBoolean("input_awb", false)) {
                    setOnClickInput();
                } else if (use_honeywell) {
                    setOnClickHoneywell();
                } else {
                    setOnclickZxing();
                }
            } else {
                setDonotSkipClickInput();
            }
        } else if (actioncode.equals("SCAN_AWB_WAREHOUSE_RECEIPT")) {
            btn_scan_item.setText(getResources().getString(R.string.register_warehouse_awb));
            if (settings.getBoolean("skip_awb_receipt", false)) {
                if (settings.getBoolean("input_awb_receipt", false)) {
                    setOnClickInput();
                } else if (use_honeywell) {
                    setOnClickHoneywell();
                } else {
                    setOnclickZxing();
                }
            } else {
                setDonotSkipClickInput();
            }
        } else if (actioncode.equals("SCAN_AWB_ISSUE")) {
            btn_scan_item.setText(getResources().getString(R.string.register_awb_warehouse_issue));
            if (settings.getBoolean("skip_awb_out", false)) {
                if (settings.getBoolean("input_awb_out", false)) {
                    setOnClickInput();
                } else if (use_honeywell) {
                    setOnClickHoneywell();
                } else {
                    setOnclickZxing();
                }
            } else {
                setDonotSkipClickInput();
            }
        }
        btn_scan_item.requestFocus();

    }

    /**
     * Opens a new instance of this screen for the warehouse receipt action with request code 1;
     * its result comes back through onActivityResult, where any code other than 0 leaves
     * scanContent null.
     */
    private void setOnClickNext() {
        btn_scan_awb_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), AwbReceiptWarehouseActivity.class);
                intent.putExtra("actioncode", "SCAN_AWB_WAREHOUSE_RECEIPT");
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Binds the scan button to a chooser dialog that asks for manual input or scanning and whether
     * to remember the choice. The input radio starts from the saved input flag for the current
     * action and the scan radio is set to its inverse, so one of the two is checked when the
     * dialog opens.
     */
    private void setDonotSkipClickInput() {
        btn_scan_item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final Dialog dialogs = new Dialog(AwbReceiptWarehouseActivity.this);
                dialogs.setContentView(R.layout.dialog_donotskip_barcode);
                dialogs.setTitle(R.string.decide_register_method);

                final RadioButton rb_input = (RadioButton) dialogs.findViewById(R.id.cb_input);
                final RadioButton rb_scan = (RadioButton) dialogs.findViewById(R.id.cb_scan);
                final CheckBox cbskip = (CheckBox) dialogs.findViewById(R.id.cb_save_input);

                if (actioncode.equals("SCAN_IN")) {
                    rb_input.setChecked(settings.getBoolean("input_in", false));
                } else if (actioncode.equals("SCAN_AWB")) {
                    rb_input.setChecked(settings.getBoolean("input_awb", false));
                } else if (actioncode.equals("SCAN_OUT")) {
                    rb_input.setChecked(settings.getBoolean("input_out", false));
                } else if (actioncode.equals("SCAN_AWB_WAREHOUSE_RECEIPT")) {
                    rb_input.setChecked(settings.getBoolean("input_awb_receipt", false));
                } else if (actioncode.equals("SCAN_AWB_ISSUE")) {
                    rb_input.setChecked(settings.getBoolean("input_awb_out", false));
                }
                rb_scan.setChecked(!rb_input.isChecked());

                // Each dialog assigns its own submit button to the shared submitButton field,
                // replacing the previous one.
                submitButton = (Button) dialogs.findViewById(R.id.submitBarcodeButton);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The flags are committed before they are read back, so the settings
                        // lookup in the skip branch sees the value just chosen. Example: for
                        // SCAN_IN with the input radio and the save box ticked, input_in=true and
                        // skip_in=true are stored, and the button is rebound to setOnClickInput,
                        // so later clicks skip this dialog.
                        if (actioncode.equals("SCAN_IN")) {
                            editor.putBoolean("input_in", rb_input.isChecked());
                            editor.putBoolean("skip_in", cbskip.isChecked());
                            editor.commit();

                            if (cbskip.isChecked()) {
                                if (settings.getBoolean("input_in", false)) {
                                    setOnClickInput();
                                } else if (use_honeywell) {
                                    setOnClickHoneywell();
                                } else {
                                    setOnclickZxing();
                                }
                            }

                        } else if (actioncode.equals("SCAN_AWB")) {
                            editor.putBoolean("input_awb", rb_input.isChecked());
                            editor.putBoolean("skip_awb", cbskip.isChecked());
                            editor.commit();

                            if (cbskip.isChecked()) {
                                if (settings.getBoolean("input_awb", false)) {
                                    setOnClickInput();
                                } else if (use_honeywell) {
                                    setOnClickHoneywell();
                                } else {
                                    setOnclickZxing();
                                }
                            }

                        } else if (actioncode.equals("SCAN_OUT")) {
                            editor.putBoolean("input_out", rb_input.isChecked());
                            editor.putBoolean("skip_out", cbskip.isChecked());
                            editor.commit();

                            if (cbskip.isChecked()) {
                                if (settings.getBoolean("input_out", false)) {
                                    setOnClickInput();
                                } else if (use_honeywell) {
                                    setOnClickHoneywell();
                                } else {
                                    setOnclickZxing();
                                }
                            }

                        } else if (actioncode.equals("SCAN_AWB_WAREHOUSE_RECEIPT")) {

                            editor.putBoolean("input_awb_receipt", rb_input.isChecked());
                            editor.putBoolean("skip_awb_receipt", cbskip.isChecked());
                            editor.commit();

                            if (cbskip.isChecked()) {
                                if (settings.getBoolean("input_awb_receipt", false)) {
                                    setOnClickInput();
                                } else if (use_honeywell) {
                                    setOnClickHoneywell();
                                } else {
                                    setOnclickZxing();
                                }
                            }

                        } else if (actioncode.equals("SCAN_AWB_ISSUE")) {

                            editor.putBoolean("input_awb_out", rb_input.isChecked());
                            editor.putBoolean("skip_awb_out", cbskip.isChecked());
                            editor.commit();

                            if (cbskip.isChecked()) {
                                if (settings.getBoolean("input_awb_out", false)) {
                                    setOnClickInput();
                                } else if (use_honeywell) {
                                    setOnClickHoneywell();
                                } else {
                                    setOnclickZxing();
                                }
                            }

                        }

                        // The chosen method runs for this click whether or not the choice was
                        // saved; the radio decides it here, not the stored flag.
                        if (rb_input.isChecked()) {
                            startInput();
                        } else {
                            if (use_honeywell) {
                                startHoneywell();
                            } else {
                                startZxing();
                            }
                        }

                        dialogs.dismiss();

                    }
                });
                dialogs.show();
            }
        });
    }


    /**
     * Claims the reader each time the screen returns to the foreground, paired with the release in
     * onPause; a failed claim only prints the trace and shows a toast.
     */
    public void onResume() {
        super.onResume();
        if (barcodeReader != null) {
            try {
                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
                Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (barcodeReader != null) {
            // release the scanner so other screens can claim it
            barcodeReader.release();
        }
    }

    /**
     * Detaches this activity from the shared reader so it no longer receives events; the reader
     * itself is not closed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (barcodeReader != null) {
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.removeTriggerListener(this);
        }
    }


    private void setOnClickInput() {
        btn_scan_item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startInput();
            }
        });
    }

    /**
     * Shows a text dialog; on submit, the typed text is turned into a String by concatenation,
     * passed to processContent and the dialog closes. Empty or short input is rejected in
     * processContent, not here.
     */
    private void startInput() {
        final Dialog dialog = new Dialog(AwbReceiptWarehouseActivity.this);
        dialog.setContentView(R.layout.dialog_input_barcode);
        dialog.setTitle(R.string.shipment);

        submitButton = (Button) dialog.findViewById(R.id.submitBarcodeButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText input_barcode = (EditText) dialog.findViewById(R.id.input_barcode);
                String barcode2 = input_barcode.getText() + "";
                processContent(barcode2);
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    private void setOnClickHoneywell() {

        btn_scan_item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startHoneywell();
            }
        });
    }

    /**
     * Attaches this activity to the shared reader; nothing happens when MainActivity returns no
     * reader. Each listener is removed before it is added, so repeated clicks do not register it
     * twice. A failed trigger mode setting only shows a toast and setup continues. The symbology
     * map filled by SetSymbologies.setOn is applied in one setProperties call. Claiming the reader
     * is left to onResume.
     */
    private void startHoneywell() {

        barcodeReader = MainActivity.getBarcodeObject();
        if (barcodeReader != null) {
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.addBarcodeListener(this);

            // set the trigger mode to auto control
            try {
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }
            barcodeReader.removeTriggerListener(this);
            barcodeReader.addTriggerListener(this);

            HashMap<String, Object> properties = new HashMap<String, Object>();
            // Set Symbologies On/Off
            SetSymbologies.setOn(properties);

            barcodeReader.setProperties(properties);
        }
    }

    /**
     * Called by the reader; the data is logged, then handled on the UI thread because
     * processContent changes views and may open a dialog.
     */
    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {

        Log.i("onBarcodeEvent", event.getBarcodeData());

        // update UI to reflect the data
        runOnUiThread(new Runnable() {
            public void run() {
                processContent(event.getBarcodeData());
            }
        });
    }

    /**
     * Passes the trigger state to aim, light and decode in that order, so all three follow the
     * trigger being pressed or released. Each of the two exceptions only prints the trace and
     * shows a toast.
     */
    @Override
    public void onTriggerEvent(TriggerStateChangeEvent event) {
        try {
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
     * A read that yields no barcode only shows a toast on the UI thread; nothing reaches
     * processContent.
     */
    @Override
    public void onFailureEvent(BarcodeFailureEvent event) {

        // update UI to reflect the data
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(AwbReceiptWarehouseActivity.this, "No data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setOnclickZxing() {
        btn_scan_item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startZxing();
            }
        });
    }

    /**
     * Uses the ZXing app if its package is installed, otherwise tries to open its store page. The
     * installed-package loop looks for either store package name and stops at the first hit; when
     * neither is found, a toast asks the user to install the store first.
     */
    private void startZxing() {
        // check if zxing is installed
        boolean install = false;
        try {
            getPackageManager().getApplicationInfo("com.google.zxing.client.android", 0);
        } catch (PackageManager.NameNotFoundException e) {
            install = true;
        }

        if (install) {
            List<PackageInfo> packs = getApplication().getPackageManager().getInstalledPackages(8192);
            Iterator<PackageInfo> piter = packs.iterator();
            boolean playInstalled = false;
            while (piter.hasNext()) {
                PackageInfo pInfo = piter.next();
                if (pInfo.packageName.equals("com.google.market") || pInfo.packageName.equals("com.android.vending")) {
                    //playstore installed
                    Intent goToMarket;
                    goToMarket = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("http://play.google.com/store/apps/details?id=com.google.zxing.client.android"));
                    startActivity(goToMarket);
                    playInstalled = true;
                    break;
                }
            }
            if (!playInstalled) {
                //playstore is not installed
                Toast.makeText(getApplicationContext(), "Install PlayStore First", Toast.LENGTH_SHORT).show();
            }

        } else {
            Log.i(TAG, "SCAN USING  ZXING");
            // The explicit package keeps the scan intent to the ZXing app; request code 0 is the
            // one onActivityResult treats as a scan, reading the text from SCAN_RESULT.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.setPackage("com.google.zxing.client.android");
            intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
            intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
            intent.putExtra("KEY_BULK_MODE", true);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Handles every activity result. Only request code 0 with RESULT_OK yields content; a
     * cancelled scan, or the result of the screen started with code 1, reaches processContent as
     * null and shows the missing barcode message.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Registered from the Zxing-scanner
        this.scanContent = null;
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                this.scanContent = intent.getStringExtra("SCAN_RESULT");
                Log.i(TAG,"--ZXING-->_IntentResult scanContent" + scanContent);
            }
        }
        processContent(scanContent);
    }

    /**
     * Last location picked in the storage dialog. These fields outlive the dialog, and the id
     * equals the storage location id because each radio button is given that id.
     */
    String choosen_location;
    Integer id_choosen_location;

    /**
     * Single entry point for every capture path. Null input, or input shorter than 3 characters,
     * is rejected with a message: "AB" fails, "ABC" passes. For SCAN_AWB the value becomes the
     * stored AWB number and the next button is shown, with no item saved. Other actions go to
     * updateEventTable; for SCAN_IN with use_storage_space, only after a location is picked.
     */
    public void processContent(String barcode) {

        if(barcode!=null && barcode.length() >= 3){

            if (actioncode.equals("SCAN_AWB")) {

                if (barcode != null) {
                    // Writes the AWB to the same preferences file that onCreate reads, so a screen
                    // opened with the next button shows and uses it.
                    SharedPreferences settings = getSharedPreferences("logistiqo_preferences", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("awb_number", barcode);
                    editor.commit();
                    awb_number.setText(barcode);
                    btn_scan_awb_next.setVisibility(View.VISIBLE);
                }
            } else {
                if (barcode != null) {

                    if (use_storage_space && actioncode.equals("SCAN_IN")) {
                        /**
                         * only show storage space for scanning INBOUND
                         */
                        final Dialog dialog = new Dialog(AwbReceiptWarehouseActivity.this);
                        dialog.setContentView(R.layout.dialog_choose_storage);
                        dialog.setTitle(R.string.choose_storage_space);

                        submitButton = (Button) dialog.findViewById(R.id.submitButton);
                        // Submit stays disabled until a location radio is clicked, so
                        // updateEventTable always gets a picked location from this dialog; with no
                        // stored locations, the dialog cannot be submitted.
                        submitButton.setEnabled(false);
                        final RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.driver_radiobuttons);
                        StoreLocationHelper storeLocationHelper = new StoreLocationHelper(AwbReceiptWarehouseActivity.this);
                        List<StorageLocation> storageLocations = storeLocationHelper.getAllStorageLocations();

                        // Clears any children already in the group, so only the loaded locations
                        // are listed.
                        rg.removeAllViews();

                        for (StorageLocation storageLocation : storageLocations) {
                            RadioButton rb = new RadioButton(this);
                            // The radio id is the location id, which lets the click handler read
                            // it back with getCheckedRadioButtonId and find the button with
                            // findViewById.
                            rb.setId(storageLocation.getId());
                            rb.setText(storageLocation.getName());
                            rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            rb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Reads the group's checked id rather than this button's id;
                                    // after a click, both name the clicked button.
                                    id_choosen_location = rg.getCheckedRadioButtonId();
                                    RadioButton rb = (RadioButton) dialog.findViewById(id_choosen_location);
                                    choosen_location = "" + rb.getText();
                                    Toast.makeText(AwbReceiptWarehouseActivity.this, "" + id_choosen_location + " " + choosen_location, Toast.LENGTH_SHORT).show();

                                    submitButton.setEnabled(true);
                                }
                            });
                            rg.addView(rb);
                        }

                        submitButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                // Uses the field values at submit time, which hold the last
                                // clicked location.
                                updateEventTable(barcode, choosen_location, id_choosen_location);
                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                    } else {
                        // Without the dialog, the item gets an empty location name and id 0,
                        // stored as the text "0".
                        updateEventTable(barcode, "", 0);
                    }
                }

            }

        } else {
            Toast.makeText(AwbReceiptWarehouseActivity.this, getResources().getString(R.string.missing_barcode), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Records one capture. A new barcode is saved and put at the top of the list. For a known
     * barcode, every matching list entry gets the new location and is saved again. It then asks
     * the server about the barcode, copies looked-up details into matching entries, refreshes the
     * list and logs an app event.
     */
    private void updateEventTable(String barcode, String choosen_location, Integer id_choosen_location) {

        BarcodeItemHelper db = new BarcodeItemHelper(AwbReceiptWarehouseActivity.this);

        if (!barcodeExists(barcode)) {

            // Item timestamps use the pattern dd.MM.yy HH:mm, while the event below uses the
            // compact yyyyMMddHHmmss pattern.
            String timestamp = new SimpleDateFormat("dd.MM.yy HH:mm").format(new Date());

            BarcodeItem barcodeItem = new BarcodeItem(client, user, awb, barcode, actioncode, timestamp, "false", "");
            barcodeItem.setStorageLocation(choosen_location);
            // Concatenating with an empty string turns the Integer into text; id 0 becomes "0".
            barcodeItem.setIdStorageLocation("" + id_choosen_location);

            Log.i(TAG,"---->" + barcodeItem.getAwb() + " "+ barcodeItem.getActioncode() + " " +choosen_location + " "  + id_choosen_location);

            db.addBarcodeItem(barcodeItem);
            barcodeItems.add(0, barcodeItem);
        } else {
            for (BarcodeItem barcodeItem : barcodeItems) {
                if (barcodeItem.getBarcode().equals(barcode)) {
                    barcodeItem.setIdStorageLocation("" + id_choosen_location);
                    barcodeItem.setStorageLocation(choosen_location);
                    db.updateBarcodeItem(barcodeItem);
                }
            }
        }


        // The task receives the server URL, the barcode and the action code as its three
        // parameters.
        String dataUrl = Config.PROTOCOL + Config.getServer1() + Config.BARCODESERVLET;
        DownloadBarcodeItemTask downloadBarcodeItemTask = new DownloadBarcodeItemTask( AwbReceiptWarehouseActivity.this);
        downloadBarcodeItemTask.execute(new String[] { dataUrl, barcode, actioncode });

        // wait up to 20 * 200 ms for the download to finish
        int count = 0;
        // Polls the task's running flag every 200 ms up to 20 times, so this thread waits about 4
        // seconds at most, and interruptions of the sleep are ignored. If the flag clears first,
        // the task is cancelled and the loop ends. After 20 rounds, the task is left running and
        // the code continues with whatever the database holds.
        while (count < 20) {
            if (downloadBarcodeItemTask.running) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {}
            } else {
                downloadBarcodeItemTask.cancel(true);
                break;
            }
            count++;
        }


        /**
         * Show packinfo of barcode (sender, receiver, reference)
         */
        for (BarcodeItem barcodeItem : barcodeItems) {
            // For each list entry with this barcode, copies shipment number, customer, sender and
            // receiver from the database rows for that barcode. With several rows the last row's
            // values remain; with none the entry is unchanged.
            if (barcodeItem.getBarcode().equals(barcode)) {

                /**
                 * get ShipmentNumber for barcode
                 */
                List<BarcodeItem> barcodeItems2;
                barcodeItems2 = db.getBarcodeItemsByBarcode(barcode);

                for (BarcodeItem barcodeItem2 : barcodeItems2) {
                    barcodeItem.setShipmentNumber(barcodeItem2.getShipmentNumber());
                    barcodeItem.setCustomer(barcodeItem2.getCustomer());
                    barcodeItem.setSender(barcodeItem2.getSender());
                    barcodeItem.setReceiver(barcodeItem2.getReceiver());
                }
            }
            Log.i(TAG,"--->"+barcodeItem.getShipmentNumber());
        }


        // Redraws the list after the insertion, the location change and the copied details.
        adapter.notifyDataSetChanged();

        SharedPreferences settings = getSharedPreferences("logistiqo_preferences", 0);
        // Falls back to a prefixed default when no client_name is stored, which differs from the
        // default used in onCreate.
        String client_name = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        String phone = settings.getString("phone", App.PHONE);
        String vehicle = settings.getString("vehicle", App.VEHICLE);

        // Each capture also adds an event with the barcode as both number and barcode, plus
        // location, action code, AWB, phone, vehicle and client. Any exception here is printed and
        // ignored, so the item saved above stays.
        AppEventHelper appEventHelper = new AppEventHelper(this);
        try {

            AppEvent appEvent = new AppEvent();
            appEvent.setNumber(barcode);
            appEvent.setBarcode(barcode);
            appEvent.setPhone(phone);
            appEvent.setVehicle(vehicle);
            appEvent.setClient(client_name);
            appEvent.setStorageLocation(choosen_location);
            appEvent.setIdStorageLocation("" + id_choosen_location);
            appEvent.setActioncode(actioncode);
            appEvent.setAwb(awb);
            appEvent.setTimestamp(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

            appEventHelper.addEvent(appEvent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Linear search of the in-memory list with case-sensitive equals, so "abc" and "ABC" count as
     * different barcodes. It sees only the items loaded for this action and AWB plus those added
     * since.
     */
    private boolean barcodeExists(String barcode) {
        for (BarcodeItem barcodeItem : barcodeItems) {
            if (barcodeItem.getBarcode().equals(barcode)) {
                return true;
            }
        }
        return false;
    }

}
