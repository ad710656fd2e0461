/*
 * Records shipment barcodes scanned on a handheld device in a local database and lists them on
 * screen. onCreate reads stored preferences and picks one input source, checking in this order: a
 * virtual button, the Honeywell reader, a broadcast receiver, CT50 (which only hides the button)
 * and the external ZXing app. The sources pass scanned text to processContent, which either
 * selects a problem type from a PROBLEM_ code or stores the text through updateShipmentBarcode.
 * Each stored record copies the vehicle and container last entered in two small dialogs.
 */
package de.welbevo.logistiqo;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.AppProblemTypeHelper;
import de.welbevo.logistiqo.sqllitehelper.ShipmentBarcodeHelper;
import de.welbevo.logistiqo.sqllitetables.AppProblemType;
import de.welbevo.logistiqo.sqllitetables.ShipmentBarcode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Acts as its own Honeywell barcode and trigger listener, so the reader calls onBarcodeEvent,
 * onTriggerEvent and onFailureEvent directly on this activity.
 */
public class ShipmentBarcodeActivity extends AppCompatActivity implements BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {
    private static final String TAG = "ShipmentBarcodeActivity";
    Context context=this;

    ShipmentBarcodeAdapter adapter;
    private BarcodeReader barcodeReader;


    Button  btn_scan_shipment, btn_submit_vehicle,btn_submit_container;

    private String scanContent;
    String actioncode, client, user,problem_type,vehicle, container;

    /**
     * Prefix for every preference key this screen writes; for example, the vehicle is stored under
     * scan_shipmentvehicle.
     */
    static String settingsaction = "scan_shipment";
    /**
     * Static, so one editor created in onCreate is shared by all writes; a staged value reaches
     * storage only when commit is called.
     */
    static SharedPreferences.Editor editor;
    Dialog dialog_vehicle, dialog_container;
    SharedPreferences settings;
    LinearLayout edit_vehicle,edit_container;
    EditText vehicle_edit, container_edit;
    ListView shipment_barcode_list;
    ArrayList<ShipmentBarcode> shipmentBarcodeItems;
    ArrayList<AppProblemType> problemtype_items;
    TextView view_problem_type, scan_vehicle, scan_container;

    /**
     * Stays null until a PROBLEM_ code matches a known problem type.
     */
    Integer idProblemType=null;
    String product;



    /**
     * onCreate replaces these initial values with the stored preferences, whose defaults differ:
     * true for Honeywell, Zebra and CT50, and false for virtual.
     */
    boolean use_honeywell = false;
    boolean use_zebra = true;
    boolean use_ct50 = false;
    boolean use_virtual = false;
    boolean mail_sent = false;
    boolean go_back = false;
    boolean use_google = true;

    //TABLES
    AppProblemTypeHelper appProblemTypeHelper = new AppProblemTypeHelper(this);
    /**
     * Both helpers are built with this activity as context when the instance is constructed,
     * before onCreate runs.
     */
    ShipmentBarcodeHelper shipmentBarcodeHelper = new ShipmentBarcodeHelper(this);



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_barcode);

        context = this;
        getSupportActionBar().setTitle(getResources().getString(R.string.scan));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs before the chosen input source is known. Whenever MainActivity supplies a reader,
        // this activity is registered on it in every mode.
        initHoneywellBarcodeReader();

        Bundle extras = getIntent().getExtras();
        //******** BUTTONS
        btn_scan_shipment = ((Button) findViewById(R.id.btn_scan_shipment));

        //******** Vehicle
        edit_vehicle = (LinearLayout) findViewById(R.id.edit_vehicle);
        scan_vehicle = (TextView) findViewById(R.id.scan_vehicle);

        //******** Container
        edit_container = (LinearLayout) findViewById(R.id.edit_container);
        scan_container = (TextView) findViewById(R.id.scan_container);
        view_problem_type = (TextView) findViewById(R.id.scan_article_damage);

        // Precondition: the launching intent carries extras, because extras is dereferenced here
        // without a null check.
        actioncode = extras.getString("actioncode");

        settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
        editor = settings.edit();

        // With no stored values, Honeywell is the chosen source, because virtual defaults to false
        // and Honeywell is checked next.
        use_honeywell = settings.getBoolean("use_honeywell", true);
        use_zebra = settings.getBoolean("use_zebra", true);
        use_ct50 = settings.getBoolean("use_ct50", true);
        use_virtual = settings.getBoolean("use_virtual", false);

        client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        user = settings.getString("user", App.USER);


        shipment_barcode_list=(ListView) findViewById(R.id.shipment_barcode_list);
        shipmentBarcodeItems = shipmentBarcodeHelper.getAllShipmentBarcodes();
        adapter = new ShipmentBarcodeAdapter(this, R.layout.shipment_barcode_row, shipmentBarcodeItems);
        adapter.setNotifyOnChange(true);
        shipment_barcode_list.setAdapter(adapter);
        // Loaded once here; processContent matches PROBLEM_ codes only against this snapshot.
        problemtype_items = appProblemTypeHelper.getAllProblemTypes();

        // Only the first enabled flag wins. For example, use_virtual=false and use_honeywell=true
        // selects Honeywell even when Zebra and CT50 are also enabled.
        if (use_virtual == true) {
            setOnClickVirtual();
        } else if (use_honeywell == true) {
            setOnClickHoneywell();
        } else if (use_zebra == true) {
            // Zebra mode hides the scan button and instead receives scans as broadcasts with this
            // action. onDestroy unregisters the receiver.
            btn_scan_shipment.setVisibility(View.GONE);
            IntentFilter filter = new IntentFilter();
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addAction("com.logistiqo.ACTION");
            registerReceiver(myBroadcastReceiver, filter);
        } else if (use_ct50 == true) {
            // CT50 mode only hides the button; no listener is attached in this branch.
            setOnClickCT50();
        } else {
            setOnclickZxing();
        }

        // The vehicle and container dialogs are wired in every mode.
        setOnClickInputVehicle();
        setOnClickInputContainer();
        updateButtons();

    } // End onCreate

    /**
     * Checks are applied in order: null or shorter than 3 characters shows missing_barcode, SUBMIT
     * is dropped, PROBLEM_<id> selects a problem type, longer than 45 characters shows
     * non_valid_barcode, and any other text is stored as a shipment barcode.
     */
    public void processContent(String content) {
        if (content == null || content.length() < 3) {
            Toast.makeText(this, getResources().getString(R.string.missing_barcode), Toast.LENGTH_LONG).show();
            return;
        }
        // The literal SUBMIT is ignored and nothing is stored.
        if(content != null && content.equals("SUBMIT")){
            return;
        }
        // "PROBLEM_<id>" selects a problem type
        if (content != null && content.startsWith("PROBLEM")) {
            // Ids are compared as text: PROBLEM_7 becomes 7 and matches the type whose
            // getId().toString() is 7. If no type matches, the loop ends and the text continues to
            // the length check, then is stored like a barcode.
            for (AppProblemType pt:problemtype_items){
                if(pt.getId().toString().equals(content.replace("PROBLEM_", ""))){
                    problem_type=pt.getName();
                    idProblemType = pt.getId();
                    view_problem_type.setText(problem_type);
                    // Persists the name under scan_shipmentproblem_type; the id is kept only in
                    // memory.
                    editor.putString(settingsaction + "problem_type", problem_type);
                    editor.commit();
                    updateButtons();
                    return;
                }
            }
        }
        // The limit is inclusive: a 45-character barcode is accepted and a 46-character one is
        // rejected.
        if (content.length() > 45) {
            Toast.makeText(this, getResources().getString(R.string.non_valid_barcode), Toast.LENGTH_LONG).show();
            return;
        }
        Log.i(TAG, "-----> processContent:"+content+" length:"+content.length());
        product = content;
        // The blank product entry is only staged here. It reaches storage with the next commit on
        // the shared editor.
        editor.putString(settingsaction + "product", "");
        updateShipmentBarcode();
        updateButtons();
    }

    /**
     * Inserts one record for the current product, then reloads every stored record so the new row
     * appears. Vehicle and container are the values the dialogs last set, or null if they were
     * never entered.
     */
    private void updateShipmentBarcode(){
        Log.i(TAG,product);
        Log.i(TAG, "----->size:"+shipmentBarcodeHelper.getAllShipmentBarcodes().size());

        ShipmentBarcode sb = new ShipmentBarcode();
        sb.setScannedBy(client);
        // scannedOn is a readable timestamp with seconds, while date below uses the compact yyMMdd
        // form, six digits for year, month and day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        sb.setScannedOn(sdf.format(new Date()));
        sb.setBarcode(product);
        sb.setVehicle(vehicle);
        sb.setContainer(container);
        sdf = new SimpleDateFormat("yyMMdd");
        sb.setDate(sdf.format(new Date()));
        sb.setProcessed(false);
        shipmentBarcodeHelper.addShipmentBarcode(sb);

        shipmentBarcodeItems = shipmentBarcodeHelper.getAllShipmentBarcodes();
        // A new adapter is built over the freshly loaded list, because the old adapter still holds
        // the previous list object.
        adapter = new ShipmentBarcodeAdapter(this, R.layout.shipment_barcode_row, shipmentBarcodeItems);
        adapter.setNotifyOnChange(true);
        shipment_barcode_list.setAdapter(adapter);
        resetScannedValues();
        updateButtons();
    }

    private void setOnClickInputVehicle() {
        edit_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInputVehicle();
            }
        });
    }
    /**
     * Builds a new dialog on each tap, pre-filled with the current vehicle. The value changes only
     * when submit is pressed, so closing the dialog any other way keeps the old value.
     */
    private void startInputVehicle() {
        dialog_vehicle = new Dialog(this);
        dialog_vehicle.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_vehicle.setContentView(R.layout.dialog_input_vehicle);
        dialog_vehicle.setTitle(R.string.label);
        vehicle_edit = ((EditText) dialog_vehicle.findViewById(R.id.vehicle_edit));
        vehicle_edit.setText(vehicle);

        btn_submit_vehicle = ((Button) dialog_vehicle.findViewById(R.id.btn_submit_vehicle));
        btn_submit_vehicle.setEnabled(true);
        btn_submit_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is stored as an empty string, not null, and it is copied into later
                // records as such.
                vehicle = vehicle_edit.getText().toString();
                scan_vehicle.setText(vehicle);
                editor.putString(settingsaction + "vehicle", vehicle);
                editor.commit();
                updateButtons();
                dialog_vehicle.dismiss();
            }
        });

        dialog_vehicle.show(); // SHOW THE DIALOG
    }
    private void setOnClickInputContainer() {
        edit_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInputContainer();
            }
        });
    }
    /**
     * Follows the same flow as the vehicle dialog, for the container, which is persisted under
     * scan_shipmentcontainer.
     */
    private void startInputContainer() {
        Log.i(TAG,"startInputContainer");
        dialog_container = new Dialog(this);
        dialog_container.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_container.setContentView(R.layout.dialog_input_container);
        dialog_container.setTitle(R.string.label);
        container_edit = ((EditText) dialog_container.findViewById(R.id.container_edit));
        container_edit.setText(container);

        btn_submit_container = ((Button) dialog_container.findViewById(R.id.btn_submit_container));
        btn_submit_container.setEnabled(true);
        btn_submit_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                container = container_edit.getText().toString();
                scan_container.setText(container);
                editor.putString(settingsaction + "container", container);
                editor.commit();
                updateButtons();
                dialog_container.dismiss();
            }
        });

        dialog_container.show(); // SHOW THE DIALOG
    }
    // Honeywell
    @Override
    public void onBarcodeEvent(BarcodeReadEvent event) {
         // The data goes into the scanContent field, and processContent is posted to the UI thread
         // because it updates views and shows toasts.
         Log.i("onBarcodeEvent", event.getBarcodeData());

        scanContent = event.getBarcodeData();

        //SHOW RESULTS ON THE UI THREADS
        runOnUiThread(new Runnable() {
            public void run() {
                processContent(scanContent);
            }
        });
    }
    /**
     * In clientControl mode the trigger state drives aim, light and decode together: pressing
     * passes true and starts decoding, and releasing passes false and stops it.
     */
    @Override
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
     * A failed decode shows a short No data toast, posted to the UI thread.
     */
    @Override
    public void onFailureEvent(BarcodeFailureEvent event) {

        //SHOW THE RESULTS ON THE UI THREADS
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ShipmentBarcodeActivity.this, "No data",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Claims the reader each time the screen comes back to the front, which pairs with release in
     * onPause, so the reader is held only while this screen is active.
     */
    @Override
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
            barcodeReader.release();
        }
    }
    /**
     * Removes both listeners from the shared reader so it stops calling this activity. The
     * receiver is registered only in Zebra mode, so in other modes unregistering throws; the catch
     * logs the error and continues.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (barcodeReader != null) {
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.removeTriggerListener(this);
        }
        // unregister scanner event receiver
        try {
            this.unregisterReceiver(myBroadcastReceiver);
        }catch(Exception e){
            Log.e(TAG, "" + e);
        }
    }
    // Zxing
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        scanContent = null;
        // Request code 0 is the ZXing scan started in startZxing. A cancelled scan leaves
        // scanContent null, so processContent shows the missing-barcode toast.
        if (requestCode == 0) {

            if (resultCode == Activity.RESULT_OK) {
                scanContent = intent.getStringExtra("SCAN_RESULT");
                Log.i(TAG, "--ZXING-->_IntentResult scanContent" + scanContent);
            }
            processContent(scanContent);
        }
    }

    /**
     * Sends text with the same action and extra key the receiver reads, so in Zebra mode the text
     * reaches processContent as if it had been scanned.
     */
    public void sendBroadcast(String s) {
        Intent intent = new Intent();
        intent.setAction("com.logistiqo.ACTION");
        intent.putExtra("com.symbol.datawedge.data_string", s);
        Log.i(TAG, "sendBroadcast(" + s + ")");
        sendBroadcast(intent);
    }
    // Zebra
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        // Logs the action and every extra key, then passes the data string to processContent. Any
        // exception thrown while processing is logged rather than thrown out of onReceive.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            Log.i(TAG, action);
            for (String key : extras.keySet()) {
                Log.i(TAG, key);
            }
            if (action.equals("com.logistiqo.ACTION")) {
                //  RECEIVE DATA FROM  SCAN BUTTON

                try {
                    // GET THE DATA FROM INTENT
                    scanContent = intent.getStringExtra("com.symbol.datawedge.data_string");
                    //SHOW THE SCANNED RESULT
                    processContent(scanContent);
                } catch (Exception e) {
                    Log.e(TAG, "processContent failed", e);
                }
            }
        }
    };


    private void setOnClickCT50() {
        btn_scan_shipment.setVisibility(View.GONE);
    }

    //Use Generic Way for Zxing
    private void setOnclickZxing() {
        // Shows the scan button and starts the ZXing flow on each tap.
        Log.i(TAG,"setOnclickZxing()");
        btn_scan_shipment.setVisibility(View.VISIBLE);
        btn_scan_shipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startZxing();
            }
        });
    }
    /**
     * Also makes the button visible. getApplicationInfo throws NameNotFoundException when the
     * ZXing app is not installed, which leaves zxing false.
     */
    private void startZxing() {

        btn_scan_shipment.setVisibility(View.VISIBLE);
        boolean zxing = false;
        try {
            getPackageManager().getApplicationInfo("com.google.zxing.client.android", 0);
            zxing = true;
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
        }
        if (zxing == false) {

            // Without ZXing, searches the installed packages for a store app and opens the ZXing
            // page in it, stopping at the first match. If no store app is found, a toast asks the
            // user to install the Play Store.
            List<PackageInfo> packs = getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            Boolean playFounded = false;
            for (PackageInfo pack : packs) {
                if (pack.packageName.equals("com.google.market") || pack.packageName.equals("com.android.vending")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.zxing.client.android")));
                    playFounded = true;
                    break;
                }
            }
            if (playFounded == false) {
                Toast.makeText(getApplicationContext(), "Install PlayStore First", Toast.LENGTH_SHORT).show();
            }

        } else {
            Log.i(TAG, "SCAN USING  ZXING");
            // The scan intent is tied to the ZXing package and lists the accepted formats. Its
            // result comes back through onActivityResult with request code 0.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.setPackage("com.google.zxing.client.android");
            intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
            intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
            intent.putExtra("KEY_BULK_MODE", true);
            startActivityForResult(intent, 0);
        }
    }
    // Virtual
    private void setOnClickVirtual() {
        // Works without scanner hardware: each tap passes the fixed code SO4093 to processContent,
        // so every tap stores another record with that barcode.
        btn_scan_shipment.setVisibility(View.VISIBLE);
        btn_scan_shipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Random r = new Random();
                String id = String.format("%08d", r.nextInt(100000000));
                String collo = String.format("%05d", r.nextInt(100000));
                String code = "SO4093";

                processContent(code + "");
            }
        });
    }
    // Honeywell
    private void setOnClickHoneywell() {
        btn_scan_shipment.setVisibility(View.VISIBLE);
        btn_scan_shipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startHoneywell();
            }
        });
    }
    /**
     * Fetches the shared reader again and switches it to autoControl, where the reader handles the
     * trigger itself. Each listener is removed before it is added, so repeated taps register it
     * only once.
     */
    private void startHoneywell() {
        barcodeReader = MainActivity.getBarcodeObject();
        if (barcodeReader != null) {

            barcodeReader.removeBarcodeListener(this);
            barcodeReader.addBarcodeListener(this);
            try {
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }
            barcodeReader.removeTriggerListener(this);
            barcodeReader.addTriggerListener(this);

            Map<String, Object> properties = new HashMap<String, Object>();
            SetSymbologies.setOn(properties);
            // Set Symbologies On/Off
            barcodeReader.setProperties(properties);
        }
    }

    // MENU
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Resetting the form and taking a photo are handled here; any other item goes to the
        // superclass.
        int id = item.getItemId();

        if (id == R.id.reset_form) {
            resetScannedValues();
            return true;
        }
        if (id == R.id.photo) {
            startPhoto();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Asks a camera app to write a JPEG into Logistiqo/Manifest/Phototemp under external storage.
     * The file name joins the current product and a ddMMyyyy_HHmmss stamp, so product SO4093 gives
     * ScanShipment_SO4093_ followed by the stamp and .jpg. The camera starts only if some activity
     * can handle the intent.
     */
    private void startPhoto() {
        Log.i(TAG, "Start PhotoActivity");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
        String date = sdf.format(new Date());
        String filename = Environment.getExternalStorageDirectory() + "/Logistiqo/Manifest/Phototemp/";
        File f = new File(filename);
        // mkdirs also creates any missing parent folders.
        if (!f.exists()) {
            File wallpaperDirectory = new File(filename);
            wallpaperDirectory.mkdirs();
        }
        String filenameTotal = filename + "ScanShipment_" + product + "_" + date + ".jpg";
        File file = new File(filenameTotal);

        Log.i(TAG, filenameTotal);
        Uri outputFileUri = Uri.fromFile(file);

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                outputFileUri);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, Config.REQUEST_IMAGE_CAPTURE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scan_manifest, menu);
        return true;
    }

    private void resetScannedValues() {
    }

    private void updateButtons() {
    }


    // Reader initialization
    private void initHoneywellBarcodeReader() {
        // Uses the reader held by MainActivity and sets clientControl, so onTriggerEvent decides
        // when decoding runs. If no reader is available, nothing is registered.
        barcodeReader = MainActivity.getBarcodeObject();
        if (barcodeReader != null) {

            // register bar code event listener
            barcodeReader.addBarcodeListener(this);

            // set the trigger mode to client control
            try {
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "clientControl");
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }
            // register trigger state change listener
            barcodeReader.addTriggerListener(this);

            // Enables the listed symbologies and disables Aztec, Codabar, interleaved 2 of 5 and
            // PDF417. Code 39 reads are capped at 15 characters, and the whole map is applied in
            // one setProperties call.
            Map<String, Object> properties = new HashMap<String, Object>();
            // Set Symbologies On/Off
            properties.put("DEC_CODE128_ENABLED", true);
            properties.put("DEC_GS1_128_ENABLED", true);
            properties.put("DEC_QR_ENABLED", true);
            properties.put("DEC_CODE39_ENABLED", true);
            properties.put("DEC_DATAMATRIX_ENABLED", true);
            properties.put("DEC_UPCA_ENABLE", true);
            properties.put("DEC_EAN8_ENABLED", true);
            properties.put("DEC_EAN13_ENABLED", true);
            properties.put("DEC_AZTEC_ENABLED", false);
            properties.put("DEC_CODABAR_ENABLED", false);
            properties.put("DEC_I25_ENABLED", false);
            properties.put("DEC_PDF417_ENABLED", false);
            // Set Max Code 39 barcode length
            properties.put("DEC_CODE39_MAX_LENGTH", 15);
            // Enable EAN-13 check digit transmission
            properties.put("DEC_EAN13_CHECK_DIGIT_TRANSMIT", true);
            properties.put("DEC_WINDOW_MODE", true);
            // Disable bad read response
            properties.put("NTF_BAD_READ_ENABLED", false);
            // Set properties

            barcodeReader.setProperties(properties);
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A recoverable problem shows the system
     * resolution dialog; otherwise a toast is shown and the activity finishes. Both failure cases
     * return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        Config.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }



}
