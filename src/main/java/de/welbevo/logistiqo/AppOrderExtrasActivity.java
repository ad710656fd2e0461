/*
 * Shows one shipment, parsed from the "jsonShipment" preference, and offers the follow-up actions
 * for a collection or delivery: signature, photo upload, waybill and goods scans, return scan,
 * cash payment, pallet exchange and a final status confirmation. onCreate reads preferences and
 * intent extras, fills the shared jsonObj and id fields, then wires each button. Most handlers
 * count sender and receiver rows in "detailnodes" and open either the target screen or a selection
 * screen. Location updates are built in onCreate, started in onResume and removed in onPause, and
 * the latest fix goes with the status sent when the OK dialog is confirmed.
 */
package de.welbevo.logistiqo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitehelper.PalletExchangeItemHelper;
import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;
import de.welbevo.logistiqo.sqllitetables.PalletExchangeItem;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields below are filled once in onCreate, from the "logistiqo_preferences" file, the
 * launching intent's extras and the parsed shipment JSON. The click handlers read those fields at
 * click time, not at setup time, so any later change to jsonObj is seen by every handler.
 */
public class AppOrderExtrasActivity extends AppCompatActivity {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    private static String TAG = "AppOrderExtras";
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    private View mLayout;
    /**
     * Request code attached to the fine-location permission request in requestLocationPermission.
     */
    private static int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 123;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private TextView lblLocation;
    /**
     * Latest fix from locationCallback, or null until the first result arrives. It is passed to
     * statusSender.send when the user confirms the status, so a status confirmed before any fix
     * goes out with null.
     */
    private Location mCurrentLocation = null;
    /**
     * Assigned only here. It gates the start of updates in onResume and the label shown in
     * displayLocation.
     */
    private boolean requestingLocationUpdates = true;
    /**
     * Local store of pallet exchange items. The sign and OK handlers both look items up by
     * idMaster and sum their getQtyOut against the planned pallet quantities.
     */
    private final PalletExchangeItemHelper palletExchangeItemHelper = new PalletExchangeItemHelper(this);
    String number = "";
    String json = "";
    String directory = "";
    /**
     * Parsed shipment shared by all handlers. It holds the "detailnodes" address rows, the
     * optional "palletnodes" rows and the header values copied into the fields below.
     */
    JSONObject jsonObj;
    String shipmentIds;

    /**
     * Shipment master id from the JSON "id" key. It is passed to child screens and, as a string,
     * keys the pallet item lookup.
     */
    Integer idMaster;
    String clientDB;
    String vehicle = null;
    String phone = null;
    String year = null;
    /**
     * Overwritten from the JSON "clientId"; it stays 1 only if parsing stops before that key is
     * read.
     */
    Integer clientId = 1;
    /**
     * Intent extra "actioncode". "COLLECTED" and "DELIVERED" select the labels, the prefix and the
     * sign routing; any other value leaves the prefix empty and opens nothing from the sign
     * button.
     */
    String action_code = "";
    float text_size = 14;
    boolean passenger_service = false;
    private StatusSender statusSender;
    private AppOrderStatusHelper appOrderStatusHelper;
    /**
     * Result of checkPlayServices. When false, each location method returns at once, so
     * fusedLocationClient stays null.
     */
    boolean withPlayServices = true;
    private final Context context = this;
    private boolean use_google = false;
    /**
     * Absolute path of the last file made by createImageFile. onActivityResult uploads it, so each
     * new capture replaces the path of the previous one.
     */
    String currentPhotoPath;
    private boolean scan_retour = false;
    /**
     * The initial true is overwritten in onCreate by Bundle.getBoolean, which yields false when
     * the extra is absent.
     */
    private boolean pallet_exchange = true;
    private boolean scan = false;
    private boolean cash = true;
    /**
     * "col_s" for COLLECTED, "del_s" for DELIVERED, otherwise empty; set in setOnClickOK.
     */
    String prefix;
    /**
     * Milliseconds between requested updates: 10000 ms is 10 seconds.
     */
    private static int UPDATE_INTERVAL = 10000;
    /**
     * Fastest accepted update rate in milliseconds: 5 seconds.
     */
    private static int FATEST_INTERVAL = 5000;
    /**
     * Minimum movement in metres before a new location is delivered.
     */
    private static int DISPLACEMENT = 10;
    /**
     * Request code for the location-settings resolution dialog. onActivityResult acts only on
     * Config.REQUEST_IMAGE_CAPTURE, so this result passes through to super alone.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 3;
    SingleTouchCollectEventView mv;
    private LocationRequest locationRequest;
    /**
     * Status code and name pairs loaded once in onCreate; getStatusLabel loads them again if the
     * list is null.
     */
    List<AppOrderStatus> allOrderStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_order_extras);
        // Must run before createLocationRequest, which, like the start and stop methods, returns
        // early when Play services are unavailable.
        withPlayServices = checkPlayServices();
        mLayout = findViewById(R.id.app_order_extra);
        settings = getSharedPreferences("logistiqo_preferences", 0);
        editor = settings.edit();
        clientDB = settings.getString("client_name", "Logistiqo");
        // Source of actioncode, scan_retour, pallet_exchange and scan; the three boolean extras
        // read false when missing.
        Bundle extras = getIntent().getExtras();
        // The text size is stored as a string preference, so it is parsed here. A non-numeric
        // value makes Float.valueOf throw, and this line is outside the try block below.
        text_size = Float.valueOf(settings.getString("text_size", "14"));
        passenger_service = settings.getBoolean("passenger_service", false);
        // If the preference is missing or not a JSON object, the constructor in the try block
        // throws and none of the buttons below get wired.
        json = settings.getString("jsonShipment", "");
        action_code = extras.getString("actioncode");
        vehicle = settings.getString("vehicle", App.VEHICLE);
        phone = settings.getString("phone", App.PHONE);
        scan_retour = extras.getBoolean("scan_retour");
        pallet_exchange = extras.getBoolean("pallet_exchange");
        scan = extras.getBoolean("scan");
        allOrderStatus = new AppOrderStatusHelper(this).getAllOrderStatuss();
        use_google = settings.getBoolean("use_google", true);
        appOrderStatusHelper = new AppOrderStatusHelper(this);

        // getInt and getString throw JSONException for a missing key. Because every setOnClick
        // call is inside this block, one missing header key leaves all later buttons without
        // listeners.
        try
        {
            jsonObj = new JSONObject(json);
            idMaster = jsonObj.getInt("id");
            shipmentIds = jsonObj.getString("shipmentIds");
            clientId = jsonObj.getInt("clientId");
            number = jsonObj.getString("number");
            directory = jsonObj.getString("directory");
            year = jsonObj.getString("year");

            ((TextView)findViewById(R.id.app_order_extra_number)).setText(number);
            ((TextView)findViewById(R.id.app_order_extra_number)).setTextSize(text_size);
            ((TextView)findViewById(R.id.app_order_extra_customer_reference)).setText(jsonObj.getString("customerReference"));
            ((TextView)findViewById(R.id.app_order_extra_customer_reference)).setTextSize(text_size);
            ((TextView)findViewById(R.id.app_order_extra_customer)).setText(jsonObj.getString("companyName"));
            ((TextView)findViewById(R.id.app_order_extra_customer)).setTextSize(text_size);
            ((TextView)findViewById(R.id.app_order_extra_loadon_date)).setText(jsonObj.getString("loadon"));
            ((TextView)findViewById(R.id.app_order_extra_loadon_date)).setTextSize(text_size);
            // The unload date is appended as " - date" only when it differs from the load date;
            // equal dates leave that label with its layout text.
            if(!jsonObj.getString("unloadon").equals(jsonObj.getString("loadon"))) {
                ((TextView) findViewById(R.id.app_order_extra_unloadon_date)).setText(" - " + jsonObj.getString("unloadon"));
                ((TextView) findViewById(R.id.app_order_extra_unloadon_date)).setTextSize(text_size);
            }
            ((TextView) findViewById(R.id.action_text)).setTextSize(text_size);
            // The order matters: createLocationRequest needs withPlayServices, buildStatusSender
            // needs jsonObj, setOnClickCash reads "contrib" at setup time, and setOnClickOK sets
            // prefix and the action heading.
            lblLocation = (TextView) findViewById(R.id.lbllocation);
            createLocationRequest();
            // Throws on a missing "id" or "shipmentIds"; that skips all button wiring that
            // follows.
            buildStatusSender();
            setOnClickSign();
            setOnClickPhoto();
            setOnClickScanWaybill();
            setOnClickScan();
            setOnClickScanRetour();
            setOnClickCash();
            setOnClickPalletExchange();
            setOnClickOK();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sign button. It first blocks signing while a required pallet exchange is incomplete, then
     * routes to the sign screen or to a sender or receiver picker.
     */
    private void setOnClickSign() {
        Log.i(TAG, "setOnClickSign()");
        Button button = (Button) findViewById(R.id.btn_action_sign);
        button.setTextSize(text_size);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "setOnClickListener()");
                // Starts true; only the pallet check below can clear it.
                boolean toSign = true;
                String qtyP = "";
                try {
                    if(pallet_exchange) {
                        // This re-reads json and the shared jsonObj field from the "jsonShipment"
                        // preference. Every later click on any button then reads the object
                        // parsed here, not the one from onCreate.
                        json = settings.getString("jsonShipment", json);
                        jsonObj = new JSONObject(json);
                        String detailnodesKey = "palletnodes";
                        // A missing or empty "palletnodes" array skips the check, so signing is
                        // allowed.
                        JSONArray rows = jsonObj.has(detailnodesKey)? (JSONArray) jsonObj.opt(detailnodesKey): null;
                        int qtyPlanned = 0;int qtyExchanged = 0;
                        if(rows != null && rows.length() > 0) {
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject row = rows.getJSONObject(i);
                                // A row without "quantity" counts as 1. A row {quantity: 3, unit:
                                // "u"} adds 3 to qtyPlanned and the line "3 u" to the planned list
                                // shown in the dialog.
                                qtyPlanned += row.optInt("quantity", 1);
                                qtyP += row.optInt("quantity", 1) + " " + row.optString("unit", "") + "\n";
                            }
                            Log.i(TAG, "idShipment: " + idMaster);
                            // Items exchanged for this shipment, looked up by idMaster in text
                            // form.
                            ArrayList<PalletExchangeItem> items = palletExchangeItemHelper.getPalletExchangeItemsByShipmentMaster(idMaster.toString());

                            if (!items.isEmpty()) {
                                for (PalletExchangeItem item : items) {
                                    qtyExchanged += item.getQtyOut();
                                    Log.i(TAG, "item: " + item.getRemark());
                                }
                            } else {
                                // No stored exchange item at all blocks signing, even when every
                                // planned quantity is 0.
                                toSign = false;
                            }
                            // Rows planning 3 and 2 give qtyPlanned 5. Items with qtyOut 4 leave 5
                            // > 4 and block signing; a total of 5 or more passes.
                            if (qtyPlanned > 0) {
                                if (qtyPlanned > qtyExchanged) toSign = false;
                            }
                        }
                        Log.i(TAG, "qtyPlanned:" + qtyPlanned + " " + qtyExchanged);
                    }
                }catch (Exception e) {
                    // An exception here leaves toSign as it was when thrown, so a failure before
                    // any check clears it lets signing proceed.
                    e.printStackTrace();
                }

                // The dialog's OK button does nothing; the user stays on this screen.
                if(!toSign) {
                    new AlertDialog.Builder(context)
                            .setMessage(getResources().getString(R.string.status_cannot_be_changed) + ".\n" + getResources().getString(R.string.missing_pallet_exchange) + "\n" + getResources().getString(R.string.planned) + ": \n" + qtyP)
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .show();
                }

                if(toSign) {
                    try {
                        // A missing "detailnodes" throws here and is caught below, so nothing
                        // opens.
                        JSONArray rows = (JSONArray) jsonObj.get("detailnodes");
                        int senders = 0;
                        int idSenderRow = 0;
                        int receivers = 0;
                        int idReceiverRow = 0;
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            // Type "2" marks a receiver row; any other value, including a missing
                            // type (optString yields ""), counts as a sender.
                            if (row.optString("type").equals("2")) {
                                receivers++;
                                // With several rows of one kind, the id of the last such row is
                                // the one passed on.
                                idReceiverRow = row.getInt("id");
                            } else {
                                senders++;
                                idSenderRow = row.getInt("id");
                            }
                        }

                        // COLLECTED with one sender opens SignActivity and with several opens
                        // SelectSenderActivity; DELIVERED does the same with receivers. For
                        // example, DELIVERED with row types 1, 2 and 2 gives receivers = 2 and
                        // opens SelectReceiverActivity. Zero matching rows or another action code
                        // opens nothing.
                        if (senders == 1 && action_code.equals("COLLECTED")) {
                            Intent intent = new Intent(getApplicationContext(), SignActivity.class);
                            intent.putExtra("idMaster", idMaster);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", action_code);
                            intent.putExtra("nextAction", "SIGN");
                            startActivity(intent);
                        } else if (senders > 1 && action_code.equals("COLLECTED")) {
                            Intent intent = new Intent(getApplicationContext(), SelectSenderActivity.class);
                            intent.putExtra("idMaster", idMaster);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", action_code);
                            intent.putExtra("nextAction", "SIGN");
                            startActivity(intent);
                        } else if (receivers > 1 && action_code.equals("DELIVERED")) {
                            Intent intent = new Intent(getApplicationContext(), SelectReceiverActivity.class);
                            intent.putExtra("idMaster", idMaster);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", action_code);
                            intent.putExtra("nextAction", "SIGN");
                            startActivity(intent);
                        } else if (receivers == 1 && action_code.equals("DELIVERED")) {
                            Intent intent = new Intent(getApplicationContext(), SignActivity.class);
                            intent.putExtra("idMaster", idMaster);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", action_code);
                            intent.putExtra("nextAction", "SIGN");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void setOnClickPhoto() {
        Log.i(TAG, "Start setOnClickPhoto()");
        Button button = (Button) findViewById(R.id.btn_photo);
        button.setTextSize(text_size);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Start PhotoActivity Intent");
                dispatchTakePictureIntent();
            }
        });
    }

    /**
     * Does nothing when no camera app can handle ACTION_IMAGE_CAPTURE or the target file cannot be
     * created.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    // FileProvider.getUriForFile throws IllegalArgumentException when the
                    // authority has no configured provider or the file lies outside its paths; the
                    // catch below then skips the launch.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "de.welbevo.logistiqo.fileprovider",
                            photoFile);
                    Log.i(TAG, photoURI.getPath());
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // The camera writes into the file behind photoURI, and the result returns to
                    // onActivityResult under Config.REQUEST_IMAGE_CAPTURE.
                    startActivityForResult(takePictureIntent, Config.REQUEST_IMAGE_CAPTURE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific external pictures directory. If it is null, File.createTempFile falls back
        // to the default temporary-file directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Saved for onActivityResult, which has only this field to find the photo.
        currentPhotoPath = image.getAbsolutePath();
        Log.i(TAG, "currentPhotoPath: "+ currentPhotoPath);
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult: "+ currentPhotoPath);
        // A cancelled capture uploads nothing.
        if (requestCode == Config.REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            try {
                ImageSender imageSender = new ImageSender();
                // Uses the shipment fields filled in onCreate together with the path stored by
                // createImageFile.
                imageSender.send(currentPhotoPath, clientDB, idMaster, shipmentIds, vehicle, phone, clientId, context, action_code, "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The waybill scan is offered only for a collection and only when the "with_waybill"
     * preference is on; otherwise the button is hidden.
     */
    private void setOnClickScanWaybill() {
        Button button = (Button) findViewById(R.id.btn_scan_waybill);
        button.setTextSize(text_size);
        if(action_code.equals("COLLECTED") && settings.getBoolean("with_waybill", false)) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONArray rows = (JSONArray) jsonObj.get("detailnodes");
                        int senders = 0;
                        int idSenderRow = 0;
                        int receivers = 0;
                        int idReceiverRow = 0;
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            if (row.optString("type").equals("2")) {
                                receivers++;
                                idReceiverRow = row.getInt("id");
                            } else {
                                senders++;
                                idSenderRow = row.getInt("id");
                            }
                        }
                        // One sender and one receiver go straight to the warehouse scan; several
                        // senders go to the sender picker whatever the receiver count; one sender
                        // with several receivers goes to the receiver picker. Zero senders opens
                        // nothing.
                        if (senders == 1 && receivers == 1) {
                            Intent intent = new Intent(getApplicationContext(), ScanWarehouseActivity.class);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", "COLLECTED_SCAN_WAYBILL");
                            startActivity(intent);
                        } else if (senders > 1) {
                            Intent intent = new Intent(getApplicationContext(), SelectSenderActivity.class);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", action_code);
                            intent.putExtra("nextAction", "SCAN_WAYBILL");
                            startActivity(intent);
                        } else if (senders == 1 && receivers > 1) {
                            Intent intent = new Intent(getApplicationContext(), SelectReceiverActivity.class);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", action_code);
                            intent.putExtra("nextAction", "SCAN_WAYBILL");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only when the "scan" extra is true. It routes like the waybill scan but always passes
     * "COLLECTED_SCAN" as actioncode, whatever action_code holds.
     */
    private void setOnClickScan() {
        Button button = (Button) findViewById(R.id.btn_scan);
        button.setTextSize(text_size);
        if(scan) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONArray rows = (JSONArray) jsonObj.get("detailnodes");
                        int senders = 0;
                        int idSenderRow = 0;
                        int receivers = 0;
                        int idReceiverRow = 0;
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            if (row.optString("type").equals("2")) {
                                receivers++;
                                idReceiverRow = row.getInt("id");
                            } else {
                                senders++;
                                idSenderRow = row.getInt("id");
                            }
                        }
                        if (senders == 1 && receivers == 1) {
                            Intent intent = new Intent(getApplicationContext(), ScanWarehouseActivity.class);
                            intent.putExtra("idMaster", idMaster);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", "COLLECTED_SCAN");
                            intent.putExtra("nextAction", "SCAN");
                            startActivity(intent);
                        } else if (senders > 1) {
                            Intent intent = new Intent(getApplicationContext(), SelectSenderActivity.class);
                            intent.putExtra("idMaster", idMaster);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", "COLLECTED_SCAN");
                            intent.putExtra("nextAction", "SCAN");
                            startActivity(intent);
                        } else if (senders == 1 && receivers > 1) {
                            Intent intent = new Intent(getApplicationContext(), SelectReceiverActivity.class);
                            intent.putExtra("idMaster", idMaster);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", "COLLECTED_SCAN");
                            intent.putExtra("nextAction", "SCAN");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else
            button.setVisibility(View.GONE);
    }

    /**
     * Visibility is fixed at setup from the shipment's "contrib" flag (optBoolean yields false
     * when absent); the payment screen gets row ids of 0.
     */
    private void setOnClickCash() {
        Button button = (Button) findViewById(R.id.btn_cash);
        button.setTextSize(text_size);
        if(jsonObj.optBoolean("contrib")) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), PaymentActivity.class);
                        intent.putExtra("idMaster", idMaster);
                        intent.putExtra("idSenderRow", 0);
                        intent.putExtra("idReceiverRow", 0);
                        intent.putExtra("actioncode", action_code);
                        intent.putExtra("nextAction", "CASHPAYMENT");
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only with the pallet_exchange extra. It routes like the scan buttons, with nextAction
     * "PALLET" and the real action_code.
     */
    private void setOnClickPalletExchange() {
        Button button = (Button) findViewById(R.id.btn_pallets);
        button.setTextSize(text_size);
        if(pallet_exchange) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONArray rows = (JSONArray) jsonObj.get("detailnodes");
                        int senders = 0;
                        int idSenderRow = 0;
                        int receivers = 0;
                        int idReceiverRow = 0;
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            if (row.optString("type").equals("2")) {
                                receivers++;
                                idReceiverRow = row.getInt("id");
                            } else {
                                senders++;
                                idSenderRow = row.getInt("id");
                            }
                        }

                        if (senders == 1 && receivers == 1) {
                            Intent intent = new Intent(getApplicationContext(), PalletExchangeActivity.class);
                            intent.putExtra("idMaster", idMaster);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", action_code);
                            intent.putExtra("nextAction", "PALLET");
                            startActivity(intent);
                        } else if (senders > 1) {
                            Intent intent = new Intent(getApplicationContext(), SelectSenderActivity.class);
                            intent.putExtra("idMaster", idMaster);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", action_code);
                            intent.putExtra("nextAction", "PALLET");
                            startActivity(intent);
                        } else if (senders == 1 && receivers > 1) {
                            Intent intent = new Intent(getApplicationContext(), SelectReceiverActivity.class);
                            intent.putExtra("idMaster", idMaster);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", action_code);
                            intent.putExtra("nextAction", "PALLET");
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else
            button.setVisibility(View.GONE);
    }

    /**
     * Unlike the other optional buttons, this one is set VISIBLE explicitly when enabled, so its
     * layout default does not matter.
     */
    private void setOnClickScanRetour() {
        Button button = (Button) findViewById(R.id.btn_scan_retour);
        button.setTextSize(text_size);
        if(scan_retour) {
            Log.i(TAG, "scan_retour onclick");
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        JSONArray rows = (JSONArray) jsonObj.get("detailnodes");
                        int idSenderRow = 0;
                        String addrnoSnd = "";
                        int idReceiverRow = 0;
                        String addrnoRec = "";
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            if (row.optString("type").equals("2")) {
                                // As in the counting loops, the last receiver and the last sender
                                // row win, here together with their "number" values.
                                idReceiverRow = row.getInt("id");
                                addrnoRec = row.optString("number");
                            } else {
                                idSenderRow = row.getInt("id");
                                addrnoSnd = row.optString("number");
                            }
                        }

                        Intent intent = new Intent(getApplicationContext(), ScanRetourActivity.class);
                        // getString throws for a missing "companyCode", "idretour", "number" or
                        // "customerReference", and the catch then skips the launch.
                        intent.putExtra("companyCode", jsonObj.getString("companyCode"));
                        intent.putExtra("idretour", jsonObj.getString("idretour"));
                        intent.putExtra("idSenderRow", idSenderRow);
                        intent.putExtra("idReceiverRow", idReceiverRow);
                        intent.putExtra("addrnoSnd", addrnoSnd);
                        intent.putExtra("addrnoRec", addrnoRec);
                        intent.putExtra("number", jsonObj.getString("number"));
                        intent.putExtra("reference", jsonObj.getString("customerReference"));
                        // Set before the return-scan screen starts; nothing in this activity
                        // resets it.
                        App.block_download = true;
                        startActivityForResult(intent, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Confirms the collection or delivery. It checks waybills and pallet exchange, explains any
     * failure in a dialog, and otherwise asks for confirmation before sending the status.
     */
    private void setOnClickOK() {
        Button button = (Button) findViewById(R.id.btn_ok);
        button.setTextSize(text_size);
        TextView actionText = (TextView) findViewById(R.id.action_text);
        switch (action_code) {
            case "COLLECTED":
                prefix = "col_s";
                actionText.setText(getResources().getText(R.string.collection).toString().toUpperCase());
                button.setText(getResources().getText(R.string.collection).toString().toUpperCase() + " " + getResources().getText(R.string.action_ok).toString().toUpperCase());
                break;
            case "DELIVERED":
                prefix = "del_s";
                actionText.setText(getResources().getText(R.string.delivery).toString().toUpperCase());
                button.setText(getResources().getText(R.string.delivery).toString().toUpperCase() + " " + getResources().getText(R.string.action_ok).toString().toUpperCase());
                break;
            // For other action codes, the button and heading keep their layout text.
            default: prefix = "";
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean goodToChange = true;
                boolean waybillOK = true;
                boolean palletOK = true;
                String qtyP = "";
                String missingWaybills = "";
                // Waybills are checked only with the "with_waybill" preference. Each receiver row
                // with an empty or missing "waybill" blocks the change and adds its name and
                // "zipcode city" to the message.
                if(settings.getBoolean("with_waybill", false)) {
                    try {
                        JSONArray rows = (JSONArray) jsonObj.get("detailnodes");
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.getJSONObject(i);
                            // optInt coerces a numeric string, so a type given as "2" or as 2 both
                            // match here.
                            if(row.optInt("type") == 2) {
                                if (row.optString("waybill").length() == 0) {
                                    goodToChange = false;
                                    waybillOK = false;
                                    missingWaybills += row.optString("name") + "\n";
                                    missingWaybills += row.optString("zipcode") + " " + row.optString("city") + "\n";
                                }
                            }
                        }
                    }catch (Exception e) { e.printStackTrace(); }
                }

                // Both this dialog and the pallet dialog below can appear for the same click when
                // both checks fail.
                if(!waybillOK) {
                    new AlertDialog.Builder(context)
                            .setMessage(getResources().getString(R.string.status_cannot_be_changed) + " " + getStatusLabel(action_code) + ".\n" + getResources().getString(R.string.missing_waybill_number) + ":\n" + missingWaybills)
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .show();

                }

                // Same pallet rule as the sign button: no stored items, or fewer exchanged than
                // planned, block the change. It reads the current jsonObj, which the sign button
                // may have re-parsed.
                if(pallet_exchange) {
                    try {
                        JSONArray rows = jsonObj.has("palletnodes")? (JSONArray) jsonObj.opt("palletnodes"): null;
                        int qtyPlanned = 0;int qtyExchanged = 0;
                        if(rows != null && rows.length() > 0) {
                            for (int i = 0; i < rows.length(); i++) {
                                JSONObject row = rows.getJSONObject(i);
                                qtyPlanned += row.optInt("quantity", 1);
                                qtyP += row.optInt("quantity", 1) + " " + row.optString("unit", "") + "\n";
                            }
                            ArrayList<PalletExchangeItem> items = palletExchangeItemHelper.getPalletExchangeItemsByShipmentMaster(idMaster.toString());

                            if (!items.isEmpty()) {
                                for (PalletExchangeItem item : items) {
                                    qtyExchanged += item.getQtyOut();
                                }
                            } else {
                                goodToChange = false;
                                palletOK = false;
                            }
                            if (qtyPlanned > 0) {
                                if (qtyPlanned > qtyExchanged) { goodToChange = false; palletOK = false; }
                            }
                        }
                        Log.i(TAG, "qtyPlanned:" + qtyPlanned + " " + qtyExchanged);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(!palletOK) {
                    new AlertDialog.Builder(context)
                            .setMessage(getResources().getString(R.string.status_cannot_be_changed) + ".\n" + getResources().getString(R.string.missing_pallet_exchange) + "\n" + getResources().getString(R.string.planned) + ": \n" + qtyP)
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .show();
                }
                // Reached only when every enabled check passed; choosing "no" dismisses the dialog
                // and sends nothing.
                if(goodToChange) {
                    new AlertDialog.Builder(context)
                            .setMessage(getResources().getString(R.string.status_will_be_change_to) + ": " + getStatusLabel(action_code))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // DELIVERED is sent as "POD"; every other action code,
                                    // including unknown ones, is sent as "COLLECTED".
                                    String statusCode = action_code.equals("DELIVERED") ? "POD" : "COLLECTED";
                                    try {
                                        // Only toggles the location label; the value sent is
                                        // mCurrentLocation as stored by the last callback.
                                        displayLocation();
                                        statusSender.send(statusCode, mCurrentLocation);
                                        Intent intent = new Intent();
                                        intent.putExtra("status", statusCode);
                                        // Result code 2 with the "status" extra tells the caller
                                        // which status was sent before this screen closes.
                                        setResult(2, intent);
                                        finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.no), null)
                            .show();
                }
            }
        });
    }

    /**
     * Reads "id" and "shipmentIds" again from jsonObj; a JSONException propagates to onCreate's
     * try block.
     */
    private void buildStatusSender() throws Exception {
        statusSender = new StatusSender(context, clientDB, phone, vehicle, jsonObj.getInt("id"), jsonObj.getString("shipmentIds"), 0, 0, clientId);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the name of the first status whose code equals the argument, or "-" when none
     * matches or the argument is null.
     */
    public String getStatusLabel(String code) {
        if(allOrderStatus == null){
            AppOrderStatusHelper appOrderStatusHelper = new AppOrderStatusHelper(this);
            allOrderStatus = appOrderStatusHelper.getAllOrderStatuss();
        }
        for(AppOrderStatus os : allOrderStatus){
            if(os.getCode().equals(code))
                return os.getName();
        }
        return "-";
    }

    /**
     * Checks the static App.mCurrentLocation, not this activity's field; the label text itself is
     * not set here.
     */
    private void displayLocation() {
        if(requestingLocationUpdates && App.mCurrentLocation != null) {
            lblLocation.setVisibility(View.VISIBLE);
        } else {
            lblLocation.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // fusedLocationClient is still null if onCreate's try block failed before
        // createLocationRequest, so it is built here; without Play services it stays null and
        // startLocationUpdates returns at once.
        if (requestingLocationUpdates) {
            if (fusedLocationClient == null) {
                createLocationRequest();
            }
            startLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates run only while the activity is in the foreground; onResume restarts them.
        stopLocationUpdates();
    }

    private void stopLocationUpdates() {
        if(!withPlayServices) return;
        // Removing location updates
        if(fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    private void startLocationUpdates() {
        if(!withPlayServices) return;
        // Either a fine or a coarse grant is enough to request updates; permission is requested
        // only when both are missing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }
    }

    /**
     * Only requests the permission; it does not start updates, so they begin when
     * startLocationUpdates runs on a later onResume.
     */
    private void requestLocationPermission() {
        if(!withPlayServices) return;
        // After an earlier refusal, an indefinite snackbar waits for OK before asking again;
        // otherwise a short notice shows and the request is made at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(mLayout, R.string.location_updates_required, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(AppOrderExtrasActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_ACCESS_FINE_LOCATION);
                        }
                    }).show();
        } else {
            Snackbar.make(mLayout, R.string.location_updates_unavailable, Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_ACCESS_FINE_LOCATION);
        }
    }

    private void createLocationRequest() {
        if(!withPlayServices) return;
        Log.i(TAG, "createLocationRequest");
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        // Every non-null location in a batch overwrites both the field and App.mCurrentLocation,
        // so the last one wins, and each one starts its own RequestUpdateGeoTask.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Log.i(TAG, "onLocationResult:" + (locationResult != null));
                if(locationResult == null) return;
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        mCurrentLocation = location;
                        App.mCurrentLocation = location;
                        try{
                            new RequestUpdateGeoTask(context).execute();
                        } catch(Exception e) {

                        }
                    }
                }
            }
        };
        // High accuracy, every 10 s, at most every 5 s, and only after 10 m of movement, so a
        // device that moves less than 10 m gets no new callback.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FATEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(DISPLACEMENT);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(this);
        // The settings check runs asynchronously. Success does nothing further;
        // RESOLUTION_REQUIRED opens the system dialog; all other status codes are ignored.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                Log.i(TAG, "task complete");
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied. The client can initialize location
                    // requests here.

                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog.
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult().
                                resolvable.startResolutionForResult(AppOrderExtrasActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            } catch (ClassCastException e) {
                                // Ignore, should be an impossible error.
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Any result other than SUCCESS, including one that an update could resolve, returns false and
     * disables all location work for this activity.
     */
    private boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }
}
