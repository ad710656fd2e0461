/*
 * Records return scans for one shipment detail row in the local ScanRetourItem table. onCreate
 * reads intent extras and shared preferences (shipment JSON, scanner flags, saved vehicle and
 * container) and sets up one scanner input path. Scanned text from the virtual button, the
 * Honeywell listener, the broadcast receiver or a ZXing result goes to processContent. That method
 * rejects short or already-scanned barcodes and passes the barcode through the product field to
 * updateScanRetourActivityItem, which updates or inserts the row with a timestamp, the user and
 * the last known location before setAdapter reloads the list. A menu action takes a photo whose
 * path is handed on when the camera returns.
 */
package de.welbevo.logistiqo;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.ScanRetourItemHelper;
import de.welbevo.logistiqo.sqllitetables.ScanRetourItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class ScanRetourActivity extends AppCompatActivity implements com.honeywell.aidc.BarcodeReader.BarcodeListener, com.honeywell.aidc.BarcodeReader.TriggerListener {
    private static final String TAG = "ScanRetourActivity";
    Context context = this;
    SharedPreferences settings;
    /**
     * Prefix for this screen's preference keys; it is joined with no separator, so the vehicle is
     * stored under "scan_retourvehicle" and the container under "scan_retourcontainer".
     */
    static String settingsaction = "scan_retour";
    /**
     * Static, so every instance of this activity writes through the same editor; each onCreate
     * replaces it.
     */
    static SharedPreferences.Editor editor;

    ScanRetourItemHelper scanRetourItemHelper = new ScanRetourItemHelper(this);
    Dialog dialog_vehicle;
    Dialog dialog_container;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Location request timing used by displayLocation: updates about every 10000 ms, never faster
     * than 5000 ms, and only after at least 10 m of movement.
     */
    private static int UPDATE_INTERVAL = 10000;
    private static int FATEST_INTERVAL = 5000;
    private static int DISPLACEMENT = 10;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * Last location delivered by locationCallback; it stays null until the first update arrives,
     * and scans made before then store empty lat/lng.
     */
    private Location mCurrentLocation;
    private LocationRequest locationRequest;
    /**
     * Request code passed with the location permission request in displayLocation.
     */
    private static int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 123;
    String addrnoSnd;
    String addrnoRec;

    /**
     * setAdapter builds only one of these two adapters per call, chosen by actioncode.
     */
    ScanRetourItemInAdapter inadapter;
    ScanRetourItemOutAdapter outadapter;

    ArrayList<ScanRetourItem> scanRetourItems;

    /**
     * Shipment detail id as text, built from the int extra idReceiverRow; an absent extra yields
     * "0".
     */
    String idshipmentdetail;

    //input vehicle
    LinearLayout edit_vehicle;
    TextView view_vehicle;
    EditText vehicle_edit;
    Button btn_submit_vehicle;

    //input container
    LinearLayout edit_container;
    TextView view_container;
    EditText container_edit;
    Button btn_submit_container;

    // honeywell
    private com.honeywell.aidc.BarcodeReader barcodeReader;
    /**
     * Holds the text from a broadcast or a ZXing result until it is passed to processContent.
     */
    private String scanContent;
    Button btn_scan_article;
    Button btn_scan_submit;
    /**
     * use_honeywell, use_zebra, use_ct50 and use_virtual keep these defaults only if onCreate's
     * try block throws before reading them; use_google is always replaced from preferences.
     */
    boolean use_honeywell = false;
    boolean use_zebra = true;
    boolean use_ct50 = false;
    boolean use_virtual = false;
    boolean use_google = false;

    String user;
    String client;
    String phone;
    String clientDB;
    String vehicle;
    String container;
    /**
     * Selects which timestamp a scan writes and which adapter shows the list; the switches handle
     * only "SCAN_IN" and "SCAN_OUT", so any other value skips both the duplicate check and the
     * timestamp.
     */
    String actioncode = "SCAN_IN";
    String problem_type = "";
    /**
     * Barcode being processed: set by processContent, read by updateScanRetourActivityItem,
     * cleared by resetScannedValues.
     */
    String product;
    /**
     * Written onto each scanned item as its shipment type id.
     */
    String idretour = "0";
    Integer idProblemType = 0;
    /**
     * Unit label written on every scanned item, always together with a piece count of "1".
     */
    String transport_unit = "Gebinde";
    String companyCode = "";
    ListView barcode_list;

    //photo
    String currentPhotoPath;
    String shipmentIds = "";
    Integer idMaster = 0;
    /**
     * Shipment parsed from the jsonShipment preference; stays null if the stored text cannot be
     * parsed.
     */
    JSONObject jsonObj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_retour);
        getSupportActionBar().setTitle(getResources().getString(R.string.scan_retour));

        // Extras from the caller: the detail row id, the company code and address numbers used to
        // build a new item's reference, and the return type id.
        Bundle b = getIntent().getExtras();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        idshipmentdetail = "" +  b.getInt("idReceiverRow");
        companyCode = b.getString("companyCode");
        addrnoSnd = b.getString("addrnoSnd");
        addrnoRec = b.getString("addrnoRec");
        idretour = b.getString("idretour");

        settings = getSharedPreferences("logistiqo_preferences", 0);
        editor = settings.edit();
        // An empty stored shipment makes the JSONObject constructor throw, so everything after it
        // in the try block is skipped and the scanner flags keep their field defaults.
        String jsonShipment = settings.getString("jsonShipment", "");
        use_google = settings.getBoolean("use_google", true);
        try {
            jsonObj = new JSONObject(jsonShipment);
            // idMaster is the shipment id later passed along with photos; a missing "id" key also
            // throws and skips the rest of the block.
            idMaster = jsonObj.getInt("id");
            use_honeywell = settings.getBoolean("use_honeywell", true);
            use_zebra = settings.getBoolean("use_zebra", true);
            use_ct50 = settings.getBoolean("use_ct50", true);
            use_virtual = settings.getBoolean("use_virtual", false);
            // client_name is read twice with different defaults; clientDB is the value handed to
            // the photo sender.
            client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
            user = settings.getString("user", App.USER);
            // Vehicle and container entered on earlier visits are restored from preferences and
            // shown in the header.
            vehicle = settings.getString(settingsaction + "vehicle", "");
            container = settings.getString(settingsaction + "container", "");

            phone = settings.getString("phone", App.PHONE);
            clientDB = settings.getString("client_name", "Logistiqo");

            TextView view_number = (TextView) findViewById(R.id.view_number);
            TextView view_reference = (TextView) findViewById(R.id.view_reference);
            TextView view_loadon = (TextView) findViewById(R.id.view_loadon_date);
            TextView view_unloadon = (TextView) findViewById(R.id.view_unloadon_date);

            view_vehicle = (TextView) findViewById(R.id.view_vehicle);
            view_container = (TextView) findViewById(R.id.view_container);
            edit_vehicle = (LinearLayout) findViewById(R.id.edit_vehicle);
            edit_container = (LinearLayout) findViewById(R.id.edit_container);

            btn_scan_article = (Button) findViewById(R.id.btn_scan_article);
            btn_scan_submit = (Button) findViewById(R.id.btn_scan_submit);
            barcode_list = (ListView) findViewById(R.id.barcode_list_retour);

            view_number.setText(jsonObj.getString("number"));
            view_reference.setText(jsonObj.getString("customerReference"));
            view_loadon.setText(jsonObj.getString("loadon"));
            // The unload date is shown only when it differs from the load date, as " -
            // <unloadon>", so the two views read as a range; with equal dates that view keeps its
            // layout text.
            if (!jsonObj.getString("unloadon").equals(jsonObj.getString("loadon"))){
                view_unloadon.setText(" - " + jsonObj.getString("unloadon"));
            }
            view_vehicle.setText(vehicle);
            view_container.setText(container);
            setOnClickVehicle();
            setOnClickContainer();

        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_scan_submit.setVisibility(View.GONE);

        // Exactly one input path is set up, in this priority: virtual, Honeywell, Zebra broadcast,
        // CT50, then ZXing. With the preference defaults (honeywell true, virtual false) the
        // Honeywell path wins unless stored flags say otherwise.
        if (use_virtual) {
            setOnClickVirtual();
        } else if (use_honeywell) {
            setOnClickHoneywell();
        } else {
            if (use_zebra) {
                // The Zebra path has no button: broadcasts with action com.logistiqo.ACTION
                // deliver scans to myBroadcastReceiver, which onDestroy unregisters.
                btn_scan_article.setVisibility(View.GONE);
                IntentFilter intentFilter= new IntentFilter();
                intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                intentFilter.addAction("com.logistiqo.ACTION");
                registerReceiver(myBroadcastReceiver, intentFilter);
            } else if (use_ct50) {
                setOnClickCT50();
            } else {
                setOnclickZxing();
            }
        }
        // Shows the stored items at once and starts location updates early, so a location may
        // already exist by the first scan.
        setAdapter();
        displayLocation();

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_photo, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.photo) {
            dispatchTakePictureIntent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the camera only if some app handles image capture and the target file could be
     * created; otherwise nothing happens. The camera writes to the FileProvider URI, and
     * onActivityResult uses currentPhotoPath to find the image.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The authority string must match a provider declared for the app, or
                // getUriForFile throws IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "de.welbevo.logistiqo.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, Config.REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    private File createImageFile() throws IOException {
        // createTempFile inserts a generated number between prefix and suffix, so two photos in
        // the same second still get distinct names like JPEG_<yyyyMMdd_HHmmss>_<digits>.jpg in the
        // app's external Pictures directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    // edit vehicle

    private void setOnClickVehicle() {
        edit_vehicle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startInputVehicle();
            }
        });
    }

    /**
     * Opens a new dialog prefilled with the current vehicle. On submit the text, which may be
     * empty, becomes the vehicle, is shown in the header and committed to preferences, so it is
     * restored next time and copied onto newly created items.
     */
    private void startInputVehicle() {
        dialog_vehicle = new Dialog(this);
        dialog_vehicle.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_vehicle.setContentView(R.layout.dialog_input_vehicle);
        dialog_vehicle.setTitle(R.string.label);
        vehicle_edit = (EditText) dialog_vehicle.findViewById(R.id.vehicle_edit);
        vehicle_edit.setText(vehicle);
        btn_submit_vehicle = (Button) dialog_vehicle.findViewById(R.id.btn_submit_vehicle);
        btn_submit_vehicle.setEnabled(true);
        btn_submit_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vehicle = vehicle_edit.getText().toString();
                view_vehicle.setText(vehicle);
                editor.putString(settingsaction + "vehicle", vehicle);
                editor.commit();
                updateButtons();
                dialog_vehicle.dismiss();

            }
        });
        dialog_vehicle.show();
    }

    // edit container

    private void setOnClickContainer() {
        edit_container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startInputContainer();
            }
        });
    }

    /**
     * Same flow as startInputVehicle, applied to the container value and its preference key.
     */
    private void startInputContainer() {

        dialog_container = new Dialog(this);
        dialog_container.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_container.setContentView(R.layout.dialog_input_container);
        dialog_container.setTitle(R.string.label);
        container_edit = (EditText) dialog_container.findViewById(R.id.container_edit);
        container_edit.setText(container);
        btn_submit_container = (Button) dialog_container.findViewById(R.id.btn_submit_container);
        btn_submit_container.setEnabled(true);
        btn_submit_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container = container_edit.getText().toString();
                view_container.setText(container);
                editor.putString(settingsaction + "container", container);
                editor.commit();
                updateButtons();
                dialog_container.dismiss();

            }
        });
        dialog_container.show();

    }

    /**
     * Entry point for all scanned text. Null or anything under three characters only shows a
     * toast: "AB" is rejected, "ABC" passes. Then every stored item with this barcode is checked;
     * for SCAN_IN any item with a non-empty scannedInOn stops processing with a toast, and for
     * SCAN_OUT the same holds for scannedOutOn.
     */
    private void processContent(String content) {
        if ((content == null)|| (content.length() < 3)) {
            Toast.makeText(ScanRetourActivity.this,getResources().getString(R.string.missing_barcode) ,Toast.LENGTH_LONG).show();
        } else {
            Log.i(TAG, "-----> processContent:" + content + " length:" + content.length());
            final List<ScanRetourItem> checkList = scanRetourItemHelper.getScanRetourItemsByBarcode(content);
            Log.i(TAG, "----->size:" + checkList.size());
            for (ScanRetourItem item : checkList) {
                switch (actioncode) {
                    case "SCAN_IN":
                        if ((item.getScannedInOn() != null) && (item.getScannedInOn().length() > 0)) {
                            Log.i(TAG, getResources().getString(R.string.barcode_already_scanned));
                            Toast.makeText(ScanRetourActivity.this,getResources().getString(R.string.barcode_already_scanned) ,Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                    case "SCAN_OUT":
                        if ((item.getScannedOutOn() != null) && (item.getScannedOutOn().length() > 0)) {
                            Log.i(TAG, getResources().getString(R.string.barcode_already_scanned));
                            Toast.makeText(ScanRetourActivity.this,getResources().getString(R.string.barcode_already_scanned) ,Toast.LENGTH_LONG).show();
                            return;
                        }
                        break;
                }
            }
            // Only after the checks pass does the barcode move into product, which carries it into
            // updateScanRetourActivityItem.
            product = content;
            editor.putString(settingsaction + "product", "");
            updateScanRetourActivityItem();
        }
    }

    /**
     * Writes one scan for the barcode in product. It repeats the duplicate check, clearing product
     * on rejection, then looks for an item with the same barcode among this shipment detail's
     * items: a match is updated in place, otherwise a new row is inserted.
     */
    private void updateScanRetourActivityItem(){

        Log.i(TAG, product);
        final List<ScanRetourItem> checkList = scanRetourItemHelper.getScanRetourItemsByBarcode(product);
        Log.i(TAG, "----->size:" + checkList.size());
        for (ScanRetourItem item : checkList) {
            switch (actioncode) {
                case "SCAN_IN":
                    if ((item.getScannedInOn() != null) && (item.getScannedInOn().length() > 0)) {
                        Log.i(TAG, getResources().getString(R.string.barcode_already_scanned));
                        Toast.makeText(ScanRetourActivity.this,getResources().getString(R.string.barcode_already_scanned) ,Toast.LENGTH_LONG).show();
                        product = "";
                        editor.putString(settingsaction + "product", "");
                        editor.commit();
                        return;
                    }
                    break;
                case "SCAN_OUT":
                    if ((item.getScannedOutOn() != null) && (item.getScannedOutOn().length() > 0)) {
                        Log.i(TAG, getResources().getString(R.string.barcode_already_scanned));
                        Toast.makeText(ScanRetourActivity.this,getResources().getString(R.string.barcode_already_scanned) ,Toast.LENGTH_LONG).show();
                        product = "";
                        editor.putString(settingsaction + "product", "");
                        editor.commit();
                        return;
                    }
                    break;
            }
        }
        // This lookup is limited to items of idshipmentdetail, while the duplicate check above
        // covers every item the helper returns for the barcode.
        scanRetourItems= scanRetourItemHelper.getAllScanRetourItemsForIdShipmentDetail(idshipmentdetail);
        ScanRetourItem scanRetourItem = findItemScanRetourItem(product, scanRetourItems);
        if (scanRetourItem != null ){
            // displayLocation starts updates only on its first permitted call; the coordinates
            // below come from the last location already delivered, not from a new one requested
            // here.
            displayLocation();
            if (mCurrentLocation != null) {
                Log.i(TAG, mCurrentLocation.getLatitude() + ", " + mCurrentLocation.getLongitude());
                scanRetourItem.setLat("" + mCurrentLocation.getLatitude());
                scanRetourItem.setLng("" + mCurrentLocation.getLongitude());
            } else {
                scanRetourItem.setLat("");
                scanRetourItem.setLng("");
            }
            scanRetourItem.setActioncode(actioncode);
            scanRetourItem.setProblemType((problem_type == null) ? "" : problem_type);
            // A null idProblemType is stored as "0", otherwise as its decimal text, e.g. 5 becomes
            // "5".
            scanRetourItem.setIdProblemType((idProblemType == null) ? "0" : "" + idProblemType);
            switch (actioncode) {
                case "SCAN_IN":
                    // Pattern dd.MM.yy HH:mm:ss; a non-empty value here is what makes a later scan
                    // of this barcode count as a duplicate.
                    scanRetourItem.setScannedInOn(new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(new Date()));
                    break;
                case "SCAN_OUT":
                    scanRetourItem.setScannedOutOn(new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(new Date()));
                    break;
            }
            // Existing rows keep their stored barcode, vehicle, container, reference, date and
            // detail id; only the scan fields and the fields set here are overwritten.
            scanRetourItem.setIdShipmentType(idretour);
            scanRetourItem.setPieces("1");
            scanRetourItem.setUnit(transport_unit);
            scanRetourItem.setScannedBy(user);
            scanRetourItem.setProcessed(false);

            scanRetourItemHelper.updateScanRetourItem(scanRetourItem);

            setAdapter();
            resetScannedValues();
        } else {
            // New row: all identifying fields are filled from the activity's current state.
            scanRetourItem = new ScanRetourItem();
            displayLocation();
            if (mCurrentLocation != null) {
                Log.i(TAG, mCurrentLocation.getLatitude() + ", " + mCurrentLocation.getLongitude());
                scanRetourItem.setLat("" + mCurrentLocation.getLatitude());
                scanRetourItem.setLng("" + mCurrentLocation.getLongitude());
            } else {
                scanRetourItem.setLat("");
                scanRetourItem.setLng("");
            }
            scanRetourItem.setIdShipmentType(idretour);
            // Reference is companyCode, then addrnoRec with every occurrence of the code's first
            // character removed, then today's yyyyMMdd, space separated; code "K7" and address
            // "K1K2" give "K7 12 <yyyyMMdd>". An empty companyCode makes substring(0, 1) throw.
            scanRetourItem.setReference(companyCode + " " + addrnoRec.replace(companyCode.substring(0, 1), "") + " " + new SimpleDateFormat("yyyyMMdd").format(new Date()));
            scanRetourItem.setVehicle(vehicle);
            scanRetourItem.setContainer(container);
            scanRetourItem.setDate(new SimpleDateFormat("yyyyMMdd").format(new Date()));
            scanRetourItem.setBarcode(product);
            scanRetourItem.setUnit(transport_unit);
            scanRetourItem.setPieces("1");
            scanRetourItem.setProblemType((problem_type == null) ? "" : problem_type);
            scanRetourItem.setIdProblemType((idProblemType == null) ? "0" : "" + idProblemType);
            scanRetourItem.setProcessed(false);
            scanRetourItem.setActioncode(actioncode);
            switch (actioncode) {
                case "SCAN_IN":
                    scanRetourItem.setScannedInOn(new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(new Date()));
                    break;
                case "SCAN_OUT":
                    scanRetourItem.setScannedOutOn(new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(new Date()));
                    break;
            }
            scanRetourItem.setScannedBy(user);
            scanRetourItem.setIdShipmentDetail(idshipmentdetail);

            Log.i(TAG, "addScanRetourItem");
            scanRetourItemHelper.addScanRetourItem(scanRetourItem);
            // Reloaded here for the logged count; setAdapter below loads the list again from all
            // items.
            scanRetourItems= scanRetourItemHelper.getAllScanRetourItemsForIdShipmentDetail(idshipmentdetail);


            Log.i(TAG, "scanRetourItems: manifest: "+idshipmentdetail+" " + scanRetourItems.size());
            setAdapter();
            resetScannedValues();
            updateButtons();
        }

    }

    /**
     * Builds a new adapter over every item the helper returns, not only this detail's, and
     * attaches it to the list; for an actioncode other than SCAN_IN or SCAN_OUT the list view is
     * left as it was.
     */
    private void  setAdapter(){
        scanRetourItems = scanRetourItemHelper.getAllScanRetourItems();
        switch (actioncode) {
            case "SCAN_IN":
                inadapter = new ScanRetourItemInAdapter(context, R.layout.scan_retour_item_row, scanRetourItems);

                inadapter.setNotifyOnChange(true);
                inadapter.notifyDataSetChanged();
                barcode_list.setAdapter(inadapter);
                break;
            case "SCAN_OUT":
                outadapter = new ScanRetourItemOutAdapter(context, R.layout.scan_retour_item_row, scanRetourItems);
                outadapter.setNotifyOnChange(true);
                outadapter.notifyDataSetChanged();
                barcode_list.setAdapter(outadapter);
                break;
        }
    }

    /**
     * Linear search by exact, case-sensitive barcode match; the first match wins, and null means
     * no item has this barcode.
     */
    private ScanRetourItem findItemScanRetourItem(String barcode, List<ScanRetourItem> itemsScanRetourItems){
        for (ScanRetourItem item: itemsScanRetourItems) {
                if ( item.getBarcode().equals(barcode)){
                    return item;
                }
        }

        return null;
    }

    /**
     * Clears the current barcode both in memory and in preferences, committing the empty value, so
     * no old product carries over to the next scan.
     */
    private void resetScannedValues() {
        product = "";
        editor.putString(settingsaction + "product", "");
        editor.commit();
        updateButtons();
    }

    private void updateButtons() {
    }

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {

        Log.i("onBarcodeEvent", event.getBarcodeData());
        runOnUiThread(new Runnable() {
            public void run() {
                processContent(event.getBarcodeData());
            }
        });
    }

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

    @Override
    public void onFailureEvent(BarcodeFailureEvent event) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ScanRetourActivity.this, "No data", Toast.LENGTH_SHORT).show();
            }
        });
    }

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

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (barcodeReader != null) {
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.removeTriggerListener(this);
        }
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        try {
            unregisterReceiver(myBroadcastReceiver);
        }catch( Exception e){
            Log.e(TAG,""+e);
        }
    }

    /**
     * Receives Zebra scans: logs the action and extra keys, then reads the scanned text from the
     * com.symbol.datawedge.data_string extra. Any exception thrown while processing is caught and
     * dropped without a log entry.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            Bundle extras=intent.getExtras();
            Log.i(TAG, action);
            for(String key: extras.keySet())
            {
                Log.i(TAG,key);
            }

            if (action.equals("com.logistiqo.ACTION")) {
                try {
                    scanContent = intent.getStringExtra("com.symbol.datawedge.data_string");
                    processContent(scanContent);
                } catch (Exception e) {
                }
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        scanContent = null;
        if (requestCode == Config.REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                try {
                    Integer idClient = jsonObj.optInt("clientId", 1);
                    ImageSender imageSender = new ImageSender();
                    imageSender.send(currentPhotoPath, clientDB, idMaster, shipmentIds, vehicle, phone, idClient, context,"RETURN","","");
                    return;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        } else {
            if (requestCode == 0) {
                if (resultCode == RESULT_OK) {
                    scanContent = intent.getStringExtra("SCAN_RESULT");
                    Log.i(TAG, "--ZXING-->_IntentResult scanContent" + scanContent);
                }
            }
        }
        processContent(scanContent);
    }

    /**
     * Builds the same intent myBroadcastReceiver listens for, so while that receiver is
     * registered, text sent here is processed like a Zebra scan. The call sendBroadcast(i)
     * resolves to the platform overload taking an Intent, not to this method.
     */
    public void sendBroadcast(String scannerData) {
        Intent i = new Intent();
        i.setAction("com.logistiqo.ACTION");
        i.putExtra("com.symbol.datawedge.data_string", scannerData);
        Log.i(TAG, "sendBroadcast(" +scannerData + ")");
        sendBroadcast(i);
    }

    /**
     * Hides the scan button; no listener or receiver is set up on this path.
     */
    private void setOnClickCT50() {
        btn_scan_article.setVisibility(View.GONE);
    }

     private void setOnclickZxing() {
         Log.i(TAG, "setOnclickZxing()");
         btn_scan_article.setVisibility(View.VISIBLE);
         btn_scan_article.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 startZxing();
             }
         });
    }

    /**
     * Checks whether the ZXing app is installed. If not, it opens ZXing's store page when a Play
     * Store package is present, or shows a toast otherwise, and returns without scanning, so the
     * user taps again after installing. If installed, it starts the scanner with request code 0,
     * which onActivityResult matches.
     */
    private void startZxing() {
        btn_scan_article.setVisibility(View.VISIBLE);
        boolean isInstalled = false;
        try {
            getPackageManager().getApplicationInfo("com.google.zxing.client.android", 0);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        if (!isInstalled) {
            boolean marketFound = false;
            final List<PackageInfo> otherApps = getApplication().getPackageManager().getInstalledPackages(8192);
            Iterator<PackageInfo> iterator = otherApps.iterator();

            while(iterator.hasNext()) {
                PackageInfo otherAppInfo = iterator.next();
                if (otherAppInfo.packageName.equals("com.google.market") || otherAppInfo.packageName.equals("com.android.vending")) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.google.zxing.client.android")));
                    marketFound = true;
                    break;
                }
            }

            if (!marketFound) {
                Toast toast = Toast.makeText(this.getApplicationContext(), "Install PlayStore First", Toast.LENGTH_SHORT);
                toast.show();
            }
            return;
        }
        Log.i(TAG, "SCAN USING  ZXING");
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.setPackage("com.google.zxing.client.android");
        intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
        // Limits decoding to the listed 1D and 2D formats; the decoded text comes back in the
        // SCAN_RESULT extra.
        intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");      intent.putExtra("KEY_BULK_MODE", true);
        startActivityForResult(intent, 0);
    }

    /**
     * Test input without scanner hardware: each tap builds a 13-digit barcode from an 8-digit and
     * a 5-digit zero-padded random number, e.g. 42 and 7 give "0000004200007", which always passes
     * the length check.
     */
    private void setOnClickVirtual() {
        Log.i(TAG, "setOnClickVirtual()");
        btn_scan_article.setVisibility(View.VISIBLE);
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Random rand =  new Random();
                int rand1 = rand.nextInt(100000000);
                int rand2 = rand.nextInt(100000);
                String scanRandom = String.format("%08d",rand1) +String.format("%05d",rand2);

                processContent(scanRandom);
            }
        });

    }

    private void setOnClickHoneywell() {
        btn_scan_article.setVisibility(View.VISIBLE);
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              startHoneywell();
            }
        });
    }

    /**
     * Takes the reader held by MainActivity; if it is null nothing is set up. Each listener is
     * removed before it is added, so repeated taps leave this activity registered once. Trigger
     * control is set to autoControl, and the symbology properties filled by SetSymbologies.setOn
     * are applied in one setProperties call.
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

            HashMap<String, Object> properties = new HashMap<String, Object>();

            SetSymbologies.setOn(properties);

            barcodeReader.setProperties(properties);
        }
    }

    /**
     * Does nothing when use_google is off. Without fine or coarse location permission it only
     * requests fine location, so updates start on a later call once permission is granted. The
     * client is created once, and later calls leave the running updates untouched.
     */
    private void displayLocation() {
        if (!use_google) return;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_ACCESS_FINE_LOCATION);

        } else if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // Keeps the last location of each batch; updates arrive on the main looper,
                    // the same thread on which scans read mCurrentLocation.
                    for (Location location : locationResult.getLocations()) {
                        mCurrentLocation = location;
                    }
                }
            };
            locationRequest = LocationRequest.create();
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FATEST_INTERVAL);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // High accuracy with the 10000/5000 ms intervals and a 10 m minimum displacement, so a
            // device standing still may keep reporting an older location.
            locationRequest.setSmallestDisplacement(DISPLACEMENT);
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }
    }
}
