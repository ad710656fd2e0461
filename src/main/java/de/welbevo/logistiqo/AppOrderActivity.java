/*
 * Displays one shipment order and moves it through its delivery statuses. onCreate parses the
 * shipment JSON kept in shared preferences into jsonObj. fillData builds the detail views from it,
 * setVisibillityButtons shows or hides status buttons from the ShipmentType, and setButtons hides
 * more by role, status and receiver count and wires the listeners. A confirmed status is sent
 * through statusSender with mCurrentLocation, then setStatus writes it into jsonObj, the
 * preferences and both content providers; statuses that need more input go to other activities and
 * return through onActivityResult. Location updates run between onResume and onPause, and
 * onComplete opens delivery-note PDFs that openRenderer downloads.
 */
package de.welbevo.logistiqo;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.contentproviders.AppOrderContentProvider;
import de.welbevo.logistiqo.contentproviders.ManifestContentProvider;
import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitehelper.ShipmentTypeHelper;
import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;
import de.welbevo.logistiqo.sqllitetables.ShipmentType;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * jsonObj is the one mutable copy of the shipment: every view, button rule and status write reads
 * it, and setStatus changes it in place before persisting it. fillData has to run before
 * setVisibillityButtons and setButtons because it assigns shipmentType. allOrderStatus has to be
 * loaded before setButtons because getStatusLabel walks it for every button text.
 */
public class AppOrderActivity extends AppCompatActivity {

    private static final String TAG = "AppOrderActivity";
    LinearLayout.LayoutParams params;
    LinearLayout layout;
    LinearLayout order_details;
    LinearLayout app_order_detail_view;
    LinearLayout status_layout;
    /**
     * Set only in openRenderer when a delivery note has to be fetched; downloadReference keeps the
     * id that enqueue returns.
     */
    DownloadManager downloadManager;
    Long downloadReference;
    /**
     * Both point at the logistiqo_preferences file; setStatus reuses editor to commit the updated
     * jsonShipment and jsonManifest strings.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Uri appOrderUri;

    TextView number;
    TextView status_name;

    TextView customer;
    TextView customer_reference;
    TextView customer_deliverytype;
    TextView order_loadon_date;
    TextView order_unloadon_date;
    TextView order_type;
    TextView retour;
    TextView pallet;

    /**
     * Each status button passes two filters. setVisibillityButtons shows or hides it from
     * shipmentType, and setButtons can only hide it further, so a button is visible only when both
     * allow it. Its enabled state then comes from isEnableButton for the current statuscode.
     */
    Button assign;
    Button accepted;
    Button atgatecollect;
    Button collected;
    Button depot;
    Button delivery;
    Button atgatedelivery;
    Button delivered;
    Button problems;
    Button delivery_note;

    TextView tv;

    private TextView lblLocation;
    /**
     * All three are replaced on every createLocationRequest call. stopLocationUpdates removes
     * whichever callback the field holds at that moment, so onPause has to run before the next
     * onResume builds a new one.
     */
    private LocationCallback locationCallback;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationRequest locationRequest;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Stays null until the first location result arrives, and for the whole visit when Play
     * services are not available; every status button passes it as it is to statusSender.send.
     */
    private Location mCurrentLocation;
    private boolean requestingLocationUpdates = true;


    //location update interval - 10 seconds
    private static int UPDATE_INTERVAL = 10000;
    //fastest interval - 5 seconds
    private static int FATEST_INTERVAL = 5000;

    /**
     * Passed to setSmallestDisplacement, which counts in meters, so a new result needs the device
     * to move at least 10 meters.
     */
    private static int DISPLACEMENT = 10;

    /**
     * Holds the jsonShipment preference only until onCreate reassigns it with the json preference
     * string; the later log calls print that second string.
     */
    String json;
    /**
     * Stays null when the jsonShipment preference is empty or not valid JSON, because the
     * JSONObject constructor then throws JSONException and the catch in onCreate only logs it.
     */
    JSONObject jsonObj = null;

    boolean disableCollected = false;
    boolean disableDelivered = false;

    /**
     * Filled by the detailnodes loop in onCreate. rec counts type 2 nodes and snd all other nodes,
     * each only when showfulladdress is true. rec below 1 hides delivery, atgatedelivery and
     * delivered; rec above 1 makes atgatedelivery ask for a receiver first.
     */
    int rec = 0;
    int snd = 0;
    /**
     * Id of the last counted node of each kind, in detailnodes order: with two counted receivers,
     * idReceiverRow ends as the second one's id. Both are forwarded to SelectReceiverActivity.
     */
    int idSenderRow = 0;
    int idReceiverRow = 0;

    boolean click = true;

    /**
     * False when checkPlayServices fails; every location method then returns at its first
     * statement.
     */
    boolean withPlayServices = true;

    PopupWindow popUp;

    String prefix = "mngr";

    BroadcastReceiver mReceiver;

    String directory = "";
    /**
     * Read from the launching intent and passed on unchanged to SelectReceiverActivity when
     * atgatedelivery needs a receiver choice.
     */
    String action_code = "";

    /**
     * Shared between openRenderer, which sets it before opening or downloading, and onComplete,
     * which opens the file of that name when a download finishes.
     */
    String filename;
    /**
     * Name of the launching screen from the intent; onBackPressed returns to MainActivity only
     * when it equals MainActivity and to ManifestActivity for every other value.
     */
    String from = "";
    /**
     * When true, fillData hides the depot label, the pallet exchange hint, the attention and
     * description lines and the whole service section.
     */
    boolean iscustomer = false;
    boolean manager = false;
    /**
     * When true, map taps are restricted to the package set on the map intent and are started only
     * if that package can resolve the intent.
     */
    boolean use_google = false;
    /**
     * Switches the goods heading to the supplement string and shows the outward-journey label on
     * orders that are not returns.
     */
    boolean passenger_service = false;

    Context context = this;
    /**
     * Falls back to 1 when the shipment JSON has no clientId or cannot be parsed; passed as the
     * last StatusSender argument.
     */
    Integer clientId = 1;

    /**
     * True when the display is wider than tall, as measured in onCreate; fillData then lays
     * address parts and service columns side by side instead of stacking them.
     */
    boolean horizontal = true;

    /**
     * The 21 here is overwritten in onCreate from the text_size preference, whose default there is
     * 14. fillData reads the same preference into a local with default 21, so with the preference
     * unset the header and buttons use 14 while the detail rows use 21.
     */
    float text_size = 21;

    /**
     * Request code for the location-settings dialog. Its result reaches onActivityResult as
     * RESULT_OK or RESULT_CANCELED, neither of which equals 2, so that method changes nothing for
     * it.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Read from preferences in onCreate with fallback strings and handed to StatusSender together
     * with the shipment id and shipmentIds.
     */
    String clientDB;
    String phone;
    String vehicle;
    /**
     * Built once in onCreate after the detailnodes loop. If that loop throws, buildStatusSender is
     * not reached and this stays null, so the send calls in the status dialogs throw and their
     * catch blocks skip setStatus.
     */
    StatusSender statusSender;
    /**
     * Every order status from appOrderStatusHelper, loaded in onCreate; getStatusLabel searches it
     * by code for the button texts.
     */
    List<AppOrderStatus> allOrderStatus;
    AppOrderStatusHelper appOrderStatusHelper;
    /**
     * Assigned in fillData from idshipmenttype; setVisibillityButtons, the detail filters and the
     * collected, delivered and atgatedelivery handlers all read its flags.
     */
    ShipmentType shipmentType;


    /**
     * Receives each DownloadManager completion broadcast while this activity is registered and
     * opens, from the public Downloads folder, the file that filename names at that moment; the
     * broadcast's download id is not compared with downloadReference.
     */
    BroadcastReceiver onComplete=new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            try {

                Log.i(TAG, "onComplete");
                // The folder matches the one openRenderer uses as download destination, so both
                // resolve the same file for the same filename.
                File path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS);
                Log.i(TAG, path.getAbsolutePath() + "/" + filename);
                // When no delivery note was requested yet, filename is null and this File
                // constructor throws NullPointerException, which the catch below logs.
                File file = new File(path, filename);
                // getUriForFile turns the file into a content URI under this authority; it throws
                // IllegalArgumentException when the authority or folder is not configured for a
                // FileProvider, which also lands in the catch.
                Uri pdfUri = FileProvider.getUriForFile(AppOrderActivity.this, "de.welbevo.logistiqo.fileprovider", file);

                Intent intentPdf = new Intent(Intent.ACTION_VIEW, pdfUri);
                intentPdf.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intentPdf.setDataAndType(pdfUri, "application/pdf");
                // setFlags replaces all flags, so it has to come before the addFlags calls or
                // NEW_TASK, CLEAR_TASK and the read grant would be lost.
                intentPdf.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intentPdf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Without this grant the receiving PDF viewer has no right to read the content
                // URI.
                intentPdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intentPdf);

            } catch (Exception e) {

                // Any failure, including no app being able to show a PDF, is only logged; the user
                // sees nothing.
                e.printStackTrace();

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_order);
        // mLayout is the anchor view for the Snackbars in requestLocationPermission, so it has to
        // be found before any location call can reach them.
        mLayout = findViewById(R.id.app_order);

        // Registered here and unregistered in onDestroy, so completion broadcasts reach this
        // activity for its whole lifetime, including while it is paused.
        registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        //Check whether Google Play services are available//
        withPlayServices = checkPlayServices();

        // The launching intent has to carry extras with actioncode and from; getExtras returns
        // null when no extras were put, and the calls below would then throw.
        Bundle extras = getIntent().getExtras();

        //check if display is horizontal//
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Example: a 1080 by 1920 portrait screen gives width below height, so horizontal becomes
        // false and fillData stacks address and service fields.
        if ( width > height) {
           horizontal = true;
        }else{
            horizontal = false;
        }

        settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
        editor = settings.edit();

        // The current shipment as a JSON string; setStatus rewrites this preference on every
        // status change, so reopening the screen shows the latest local status.
        json = settings.getString("jsonShipment", "");

        try {
            jsonObj = new JSONObject(json);
            // optInt returns 1 when clientId is absent or not a number.
            clientId = jsonObj.optInt("clientId", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both extras are read without a default, so either can be null when the caller did not
        // put it.
        action_code = extras.getString("actioncode");

        from = extras.getString("from");

        clientDB = settings.getString("client_name", "Tracklane");
        phone = settings.getString("phone","missing phone");
        vehicle = settings.getString("vehicle","missing vehicle");
        json = settings.getString("json", "");
        // Float.valueOf throws NumberFormatException for a non-numeric preference, and no catch
        // here handles it.
        text_size = Float.valueOf(settings.getString("text_size", "14"));
        passenger_service = settings.getBoolean("passenger_service" , false);
        // appOrderStatusHelper is used again in every status handler to fetch the AppOrderStatus
        // that setStatus stores.
        appOrderStatusHelper = new AppOrderStatusHelper(this);

        iscustomer = settings.getBoolean("iscustomer" , false);

        number = (TextView) findViewById(R.id.app_order_number);

        status_name = (TextView) findViewById(R.id.app_order_status_name);

        order_unloadon_date = (TextView) findViewById(R.id.app_order_unloadon_date);

        customer = (TextView) findViewById(R.id.app_order_customer);

        customer_reference = (TextView) findViewById(R.id.app_order_customer_reference);

        customer_deliverytype = (TextView) findViewById(R.id.app_order_customer_deliverytype);

        order_loadon_date = (TextView) findViewById(R.id.app_order_loadon_date);

        order_unloadon_date = (TextView) findViewById(R.id.app_order_unloadon_date);

        order_details = (LinearLayout) findViewById(R.id.app_order_details);

        app_order_detail_view = (LinearLayout) findViewById(R.id.app_order_detail_view);

        status_layout = (LinearLayout) findViewById(R.id.status_layout);

        order_type = (TextView) findViewById(R.id.order_type);

        retour = (TextView) findViewById(R.id.order_retour);

        pallet = (TextView) findViewById(R.id.order_pallet);

        // Read before fillData because the map click listeners built there capture this field.
        use_google = settings.getBoolean("use_google", false);

        // Builds every detail view from jsonObj and assigns shipmentType, which the calls after it
        // depend on.
        fillData(json);

        // Loaded before setButtons, which calls getStatusLabel for every button text.
        allOrderStatus = appOrderStatusHelper.getAllOrderStatuss();

        assign = (Button) findViewById(R.id.btn_assign_driver);

        accepted = (Button) findViewById(R.id.btn_accept);

        atgatecollect = (Button) findViewById(R.id.btn_atgate_collect);

        collected = (Button) findViewById(R.id.btn_collected);

        depot = (Button) findViewById(R.id.btn_depot);

        delivery = (Button) findViewById(R.id.btn_delivery);

        delivery_note = (Button) findViewById(R.id.btn_delivery_note);

        atgatedelivery = (Button) findViewById(R.id.btn_atgate_delivery);

        delivered = (Button) findViewById(R.id.btn_delivered);

        problems = (Button) findViewById(R.id.btn_problem);

        lblLocation = (TextView) findViewById(R.id.lbllocation);

        // Header texts and buttons all use the text_size read above; accepted is sized twice with
        // the same value.
        number.setTextSize(text_size);

        status_name.setTextSize(text_size);

        order_unloadon_date.setTextSize(text_size);

        customer.setTextSize(text_size);

        customer_reference.setTextSize(text_size);

        customer_deliverytype.setTextSize(text_size);

        order_loadon_date.setTextSize(text_size);

        order_unloadon_date.setTextSize(text_size);

        accepted.setTextSize(text_size);

        assign.setTextSize(text_size);

        accepted.setTextSize(text_size);

        atgatecollect.setTextSize(text_size);

        collected.setTextSize(text_size);

        depot.setTextSize(text_size);

        delivery.setTextSize(text_size);

        atgatedelivery.setTextSize(text_size);

        delivered.setTextSize(text_size);

        problems.setTextSize(text_size);

        delivery_note.setTextSize(text_size);

        try {
            // This local shadows the json field; it parses the json preference, not the shipment,
            // and only directory is read from it.
            JSONObject json = new JSONObject(settings.getString("json", ""));
            directory = json.optString("directory");

            // manager comes from the shipment object. If the json preference fails to parse, the
            // throw happens before this assignment and manager keeps false.
            manager = jsonObj.getBoolean("manager");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Needs shipmentType from fillData and has to run before setButtons, which can only hide
        // buttons further.
        setVisibillityButtons();

        // onResume calls this again, so on a fresh start the location setup runs twice.
        createLocationRequest();

        try {
            // Counts the addresses that show a full address. Example: nodes of type 1, 2 and 2,
            // all with showfulladdress true, give snd 1, rec 2 and idReceiverRow the id of the
            // second type 2 node.
            JSONArray jsondetailnodes = (JSONArray) jsonObj.get("detailnodes");

            for (int i = 0; i < jsondetailnodes.length(); i++) {

                JSONObject jsondetailnodesObj = jsondetailnodes.getJSONObject(i);

                // Only type 2 counts as a receiver here; every other type value, not only 0 and 1,
                // counts as a sender.
                if(jsondetailnodesObj.optString("type").equals("2")){

                    // getBoolean throws when showfulladdress is absent, which ends the loop and
                    // skips buildStatusSender below.
                    boolean fulladdress = jsondetailnodesObj.getBoolean("showfulladdress");

                    if(fulladdress) {

                        rec++;

                        idReceiverRow = jsondetailnodesObj.getInt("id");

                    }
                }else {

                    boolean fulladdress = jsondetailnodesObj.getBoolean("showfulladdress");

                    if(fulladdress) {

                        snd++;

                        idSenderRow = jsondetailnodesObj.getInt("id");

                    }
                }


            }

            // Inside the same try as the loop, so it only runs when every node was read without an
            // exception.
            buildStatusSender();

        }catch (Exception e){
            e.printStackTrace();
        }

        // Runs after rec is final, because several visibility rules compare it with 1.
        setButtons();

        try {

            // getString throws when typetext is absent, which happens before the floating button
            // is looked up, so the button keeps its layout state without a listener.
            String text = jsonObj.getString("typetext");

            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

           // Non-empty text makes the floating button show it in a dismissable dialog whose OK
           // button does nothing more; empty text hides the button.
           if(text.length()>0){

                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);

                        builderSingle.setMessage(text)
                                .setCancelable(true)
                                .setPositiveButton(getResources().getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    final DialogInterface dialog,
                                                    final int id) {

                                            }
                                        }).show();


                    }
                });


            }else{

                fab.setVisibility(View.GONE);

            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // Hidden on this screen in every case.
        Button mngr_photo = (Button) findViewById(R.id.btn_mngr_photo);
        mngr_photo.setVisibility(View.GONE);

    }

    /**
     * Opens the delivery note PDF for the shipment, downloading it first when no file of that name
     * exists in the public Downloads folder. The download branch opens nothing itself; onComplete
     * does that when DownloadManager reports the finished download.
     */
    private void openRenderer(Context context, String subdomain, Integer idShipment, String shipmentIds) throws IOException {


        // For example, shipmentIds "12, 13" names the file
        // deliveryNote12, 13.pdf, while the URL below sends shipmentIds=12_13.
        filename = "deliveryNote"+shipmentIds+".pdf";

        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        Log.i(TAG, path.getAbsolutePath() + filename);
        File file = new File(path, filename);

        // A file already on disk is reused, so once a copy exists a later tap never fetches the
        // note again for the same shipmentIds.
        if (!file.exists()) {

            // The shipment id and shipmentIds come from jsonObj through the delivery_note
            // listener, and the host is built from its subdomain value.
            String targetURL = "https://"+subdomain+".tracklane.example/tracklane/DeliveryNoteServlet?id=" + idShipment + "&shipmentIds=" + shipmentIds.replace(",","_").replace(" ","");

            Uri uri = Uri.parse(targetURL);

            Log.i(TAG, targetURL);

            Log.i(TAG, Environment.DIRECTORY_DOWNLOADS);

            getIntent();

            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                DownloadManager.Request request = new DownloadManager.Request(uri);

                // Both Wi-Fi and mobile data are allowed, and roaming below, so the download is
                // not held back on a cellular connection.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setAllowedOverRoaming(true);

                request.setTitle(filename);

                // The destination name equals filename, which is how onComplete finds the finished
                // file.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

                // enqueue returns at once; the file only exists after the completion broadcast.
                downloadReference = downloadManager.enqueue(request);

        }else{

            try {

                    // Same viewer intent as in onComplete, built here for a file that is already
                    // present.
                    Uri pdfUri = FileProvider.getUriForFile(AppOrderActivity.this, "de.welbevo.logistiqo.fileprovider", file);

                    Intent intentPdf = new Intent(Intent.ACTION_VIEW,pdfUri);

                    intentPdf.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);

                    intentPdf.setDataAndType(pdfUri,"application/pdf");

                    intentPdf.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                    intentPdf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    intentPdf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(intentPdf);

            }catch (Exception e){

                e.printStackTrace();

            }

        }

    }

    /**
     * Handles results of the activities this screen starts for a result. Only result code 2 with a
     * status extra changes anything: the buttons are set for that status and setStatus stores the
     * status that appOrderStatusHelper returns for a constant id.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(TAG, "onActivityResult" + " : " +"requestCode: " + requestCode + " resultCode: " + resultCode );

        // Any other result code, including a cancelled child activity, leaves the buttons and the
        // status untouched.
        if(resultCode == 2){
            String status = data.getStringExtra("status");
            Log.i(TAG, "onActivityResult" + " : " +"status: " + status );
            // COLLECTED disables the pickup-side buttons and stores the status for 6; depot,
            // delivery and the delivery-side buttons keep their state.
            if(status.equals("COLLECTED")){
                accepted.setEnabled(false);
                collected.setEnabled(false);
                atgatecollect.setEnabled(false);
                setStatus(appOrderStatusHelper.getOrderStatus(6));
            }else if(status.equals("ATGATEDELIVERY")){
                collected.setEnabled(false);
                depot.setEnabled(false);
                delivery.setEnabled(false);
                atgatedelivery.setEnabled(false);
                accepted.setEnabled(false);
                atgatecollect.setEnabled(false);
                collected.setEnabled(false);
                delivered.setEnabled(true);
                delivery.setEnabled(false);
                setStatus(appOrderStatusHelper.getOrderStatus(9));
            }else if(status.equals("DELIVERED")){
                collected.setEnabled(false);
                depot.setEnabled(false);
                delivery.setEnabled(false);
                collected.setEnabled(false);
                atgatedelivery.setEnabled(false);
                delivered.setEnabled(false);
                accepted.setEnabled(false);
                atgatecollect.setEnabled(false);
                setStatus(appOrderStatusHelper.getOrderStatus(10));
            }else if(status.equals("POD")) {
                collected.setEnabled(false);
                depot.setEnabled(false);
                delivery.setEnabled(false);
                collected.setEnabled(false);
                atgatedelivery.setEnabled(false);
                delivered.setEnabled(false);
                accepted.setEnabled(false);
                atgatecollect.setEnabled(false);
                setStatus(appOrderStatusHelper.getOrderStatus(11));
            }else if(status.equals("PROBLEM")){
                accepted.setEnabled(true);
                atgatecollect.setEnabled(true);
                collected.setEnabled(true);
                depot.setEnabled(true);
                delivery.setEnabled(true);
                atgatedelivery.setEnabled(true);
                delivered.setEnabled(true);
                setStatus(appOrderStatusHelper.getOrderStatus(15));
            }

        }

    }

    /**
     * Decides whether a status button is enabled for the order's status code. The steps run
     * ACCEPTED, ATGATECOLLECT, COLLECTED, DEPOT, DELIVERY, ATGATEDELIVERY, DELIVERED, and each
     * known status disables its own button and all earlier ones. QUOTE disables every listed
     * button; PROBLEM and any status without a case, such as ASSIGNED, enable everything. Example:
     * COLLECTED with DEPOT returns true, with ACCEPTED false.
     */
    private boolean isEnableButton(String currentStatus, String button){
        switch (  currentStatus ){
            // In QUOTE every status button, PROBLEM included, is disabled; any other button name
            // reaches the default and gets true.
            case "QUOTE":
                switch (button){
                    case "ATGATECOLLECT":
                    case "ACCEPTED":
                    case "COLLECTED":
                    case "DEPOT":
                    case "DELIVERY":
                    case "ATGATEDELIVERY":
                    case "DELIVERED":
                    case "PROBLEM": return false;
                    default:return true;
                }
            case "ACCEPTED":
                switch (button){
                    case "ACCEPTED": return false;
                    default:return true;
                }
            case "ATGATECOLLECT":
                switch (button){
                    case "ATGATECOLLECT":
                    case "ACCEPTED": return false;
                    default:return true;
                }
            // After COLLECTED, depot, delivery, the delivery-side buttons and PROBLEM stay
            // enabled.
            case "COLLECTED":
                switch (button){
                    case "ACCEPTED":
                    case "COLLECTED":
                    case "ATGATECOLLECT":
                        return false;
                    default:return true;
                }
            // ATGATEDELIVERY keeps DELIVERED and PROBLEM enabled; DELIVERY is disabled because it
            // comes earlier in the step order.
            case "ATGATEDELIVERY":
                switch (button){
                    case "ATGATEDELIVERY":
                    case "ATGATECOLLECT":
                    case "ACCEPTED":
                    case "DELIVERY":
                    case "COLLECTED":
                    case "DEPOT":
                        return false;
                    default:return true;
                }
            case "DEPOT":
                switch (button){
                    case "DEPOT":
                    case "ATGATECOLLECT":
                    case "ACCEPTED":
                    case "COLLECTED":
                        return false;
                    default:return true;
                }
            case "DELIVERY":
                switch (button){
                    case "DELIVERY":
                    case "ATGATECOLLECT":
                    case "ACCEPTED":
                    case "COLLECTED":
                    case "DEPOT":
                        return false;
                    default:return true;
                }
            // After DELIVERED only PROBLEM and names without a case stay enabled.
            case "DELIVERED":
                switch (button){
                    case "DELIVERED":
                    case "ATGATECOLLECT":
                    case "ACCEPTED":
                    case "COLLECTED":
                    case "DEPOT":
                    case "DELIVERY":
                    case "ATGATEDELIVERY":
                        return false;
                    default:return true;
                }
            // PROBLEM enables every button, matching what onActivityResult does when a problem is
            // reported.
            case "PROBLEM":
                switch (button) {
                    default:
                        return true;
                }
        }
        // Reached for any status code without a case, so unknown statuses leave all buttons
        // enabled.
        return true;
    }

    /**
     * Wires every status button. Visibility depends on manager, the order type, the status code
     * and rec, and the enabled state on isEnableButton. Simple steps confirm with a dialog, send
     * through statusSender and call setStatus; COLLECTED, DELIVERED, PROBLEM, assignment and
     * multi-receiver delivery hand off to other activities. All of it sits in one try, so the
     * first absent key ends the wiring for the remaining buttons.
     */
    private void setButtons() {
        try {
            String statuscode = jsonObj.getString("statuscode");

            // The delivery note button is wired for every role and status.
            delivery_note.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The opt defaults keep a shipment without these keys from throwing here;
                        // openRenderer still builds its file name and URL from the defaults.
                        Integer id = jsonObj.optInt("id", 0);
                        String shipmentIds = jsonObj.optString("shipmentIds","");
                        String subdomain = jsonObj.optString("subdomain", "");
                        openRenderer(context,subdomain, id, shipmentIds);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            // Only managers see assign, and never while the order is a QUOTE.
            if( (!jsonObj.getBoolean("manager")) || (statuscode.equals("QUOTE")) ){
                assign.setVisibility(View.GONE);
            } else {
                assign.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONArray servicenodes;
                            JSONObject servicesObj;
                            servicenodes = (JSONArray) jsonObj.get("servicenodes");
                            // With exactly one service the driver picker opens for that service
                            // id; with several a service picker opens first; with none the tap
                            // does nothing.
                            if (servicenodes.length() == 1) {
                                if (servicenodes.length() > 0) {
                                    servicesObj = servicenodes.getJSONObject(0);
                                    Intent intent = new Intent(getApplicationContext(), SelectDriverActivity.class);
                                    intent.putExtra("actioncode", "ASSIGNED");
                                    intent.putExtra("idService", servicesObj.getInt("id"));
                                    Log.i(TAG, "idService: "+ servicesObj.getInt("id"));
                                    // Sets the shared App.block_download flag before leaving the
                                    // screen, as every hand-off in this method does except the
                                    // receiver picker.
                                    App.block_download = true;
                                    startActivityForResult(intent, 2);
                                    return;
                                }
                            } else {
                                if (servicenodes.length() > 1) {

                                    Intent intent;

                                    intent = new Intent(getApplicationContext(), SelectServiceActivity.class);

                                    intent.putExtra("actioncode", "ASSIGNED");
                                    Log.i(TAG, json);
                                    App.block_download = true;
                                    startActivityForResult(intent, 2);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // For managers the accepted, atgatecollect, collected and atgatedelivery buttons are
            // hidden; drivers get them wired below.
            if(jsonObj.getBoolean("manager") ) accepted.setVisibility(View.GONE);
            else {
                accepted.setText(getStatusLabel("ACCEPTED"));
                // The button starts enabled or disabled from the status the screen opened with and
                // is not recomputed when other buttons change the status.
                accepted.setEnabled(isEnableButton(statuscode, "ACCEPTED"));
                accepted.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context)
                                .setMessage(getResources().getString(R.string.status_will_be_change_to) + ": " + getStatusLabel("ACCEPTED"))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    final DialogInterface dialog,
                                                    final int id) {
                                                // isEnableButton with the same status and button
                                                // returns false, so the pressed button is disabled
                                                // before sending; the other buttons keep their state
                                                // until onCreate runs again.
                                                accepted.setEnabled(isEnableButton("ACCEPTED", "ACCEPTED"));
                                                try {
                                                    // send receives the last known location, which may
                                                    // be null; setStatus only runs when send does not
                                                    // throw.
                                                    statusSender.send("ACCEPTED", mCurrentLocation);
                                                    // The status that the helper returns for 4 is what
                                                    // setStatus writes into jsonObj and storage; each
                                                    // confirm handler passes its own constant id.
                                                    AppOrderStatus appOrderStatus = appOrderStatusHelper.getOrderStatus(4);
                                                    setStatus(appOrderStatus);
                                                }catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.no), null).show();
                    }
                });
            }

            if(jsonObj.getBoolean("manager")) atgatecollect.setVisibility(View.GONE);
            else {
                atgatecollect.setText(getStatusLabel("ATGATECOLLECT"));
                atgatecollect.setEnabled(isEnableButton(statuscode, "ATGATECOLLECT"));
                atgatecollect.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context)
                                .setMessage(getResources().getString(R.string.status_will_be_change_to) + ": " + getStatusLabel("ATGATECOLLECT"))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    final DialogInterface dialog,
                                                    final int id) {
                                                atgatecollect.setEnabled(isEnableButton("ATGATECOLLECT", "ATGATECOLLECT"));
                                                try {
                                                    // Same sequence as accepted: disable the pressed
                                                    // button, send with the last location, then store
                                                    // the status for 5.
                                                    statusSender.send("ATGATECOLLECT", mCurrentLocation);
                                                    AppOrderStatus appOrderStatus = appOrderStatusHelper.getOrderStatus(5);
                                                    setStatus(appOrderStatus);
                                                }catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.no), null).show();
                    }
                });
            }

            // collected changes no status here. AppOrderExtrasActivity gets the getScanRetour,
            // getPalletExchange and getScanButtonInApp flags, and a result code of 2 with status
            // COLLECTED later updates buttons and status in onActivityResult.
            if(jsonObj.getBoolean("manager")) collected.setVisibility(View.GONE);
            else {
                collected.setText(getStatusLabel("COLLECTED"));
                collected.setEnabled(isEnableButton(statuscode, "COLLECTED"));
                collected.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), AppOrderExtrasActivity.class);
                        intent.putExtra("actioncode", "COLLECTED");
                        intent.putExtra("scan_retour", shipmentType.getScanRetour());
                        intent.putExtra("pallet_exchange", shipmentType.getPalletExchange());
                        intent.putExtra("scan", shipmentType.getScanButtonInApp());
                        App.block_download = true;
                        startActivityForResult(intent, 1);
                    }
                });
            }

            // depot appears only for orders whose type is DEPOT, for managers and drivers alike.
            if(!jsonObj.getString("type").equals("DEPOT")) depot.setVisibility(View.GONE);
            else {
                Log.i(TAG, jsonObj.getString("type"));
                depot.setText(getStatusLabel("DEPOT"));
                depot.setEnabled(isEnableButton(statuscode, "DEPOT"));
                depot.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context)
                                .setMessage(getResources().getString(R.string.status_will_be_change_to) + ": " + getStatusLabel("DEPOT"))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    final DialogInterface dialog,
                                                    final int id) {
                                                depot.setEnabled(isEnableButton("DEPOT", "DEPOT"));
                                                try {
                                                    statusSender.send("DEPOT", mCurrentLocation);
                                                    AppOrderStatus appOrderStatus = appOrderStatusHelper.getOrderStatus(7);
                                                    setStatus(appOrderStatus);
                                                }catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.no), null).show();
                    }
                });
            }

            // delivery needs a DEPOT order and at least one receiver counted with a full address.
            if(!jsonObj.getString("type").equals("DEPOT") || !jsonObj.getString("type").equals("DEPOT") || rec < 1 ) delivery.setVisibility(View.GONE);
            else {
                Log.i(TAG, jsonObj.getString("type"));
                if(rec >= 1){
                    delivery.setText(getStatusLabel("DELIVERY"));
                    delivery.setEnabled(isEnableButton(statuscode, "DELIVERY"));
                    delivery.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(context)
                                    .setMessage(getResources().getString(R.string.status_will_be_change_to) + ": " + getStatusLabel("DELIVERY"))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        final DialogInterface dialog,
                                                        final int id) {
                                                    try {
                                                        // Here the button is disabled inside the try, so it
                                                        // is disabled even when sending then fails.
                                                        delivery.setEnabled(isEnableButton("DELIVERY", "DELIVERY"));
                                                        statusSender.send("DELIVERY", mCurrentLocation);
                                                        AppOrderStatus appOrderStatus = appOrderStatusHelper.getOrderStatus(8);
                                                        setStatus(appOrderStatus);
                                                    }catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            })
                                    .setNegativeButton(getResources().getString(R.string.no), null).show();
                        }
                    });
                }
            }

            // atgatedelivery needs a non-manager and at least one counted receiver.
            if(jsonObj.getBoolean("manager") || rec < 1 ) atgatedelivery.setVisibility(View.GONE);
            else {
                atgatedelivery.setText(getStatusLabel("ATGATEDELIVERY"));
                atgatedelivery.setEnabled(isEnableButton(statuscode, "ATGATEDELIVERY"));
                atgatedelivery.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "---> ATGATEDELIVERY");
                        Intent intent;
                        try {
                            // With exactly one counted receiver the step is confirmed and sent
                            // here. With more, SelectReceiverActivity picks the receiver and gets
                            // nextAction ATGATEDELIVERY plus both row ids, and its result returns
                            // through onActivityResult.
                            if(rec == 1){
                                new AlertDialog.Builder(context)
                                        .setMessage(getResources().getString(R.string.status_will_be_change_to) + ": " + getStatusLabel("ATGATEDELIVERY"))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.yes),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            final DialogInterface dialog,
                                                            final int id) {
                                                        try {
                                                            atgatedelivery.setEnabled(isEnableButton("ATGATEDELIVERY", "ATGATEDELIVERY"));
                                                            statusSender.send("ATGATEDELIVERY", mCurrentLocation);
                                                            AppOrderStatus appOrderStatus = appOrderStatusHelper.getOrderStatus(9);
                                                            setStatus(appOrderStatus);
                                                        }catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                })
                                        .setNegativeButton(getResources().getString(R.string.no), null).show();
                            } else if (rec > 1) {
                                intent = new Intent(getApplicationContext(), SelectReceiverActivity.class);
                                intent.putExtra("idSenderRow", idSenderRow);
                                intent.putExtra("idReceiverRow", idReceiverRow);
                                intent.putExtra("actioncode", action_code);
                                intent.putExtra("pallet_exchange", shipmentType.getPalletExchange());
                                intent.putExtra("nextAction", "ATGATEDELIVERY");
                                startActivityForResult(intent, 2);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // delivered is shown to managers too, as long as the order is not a QUOTE and has a
            // counted receiver.
            if( (statuscode.equals("QUOTE")) || (rec < 1)) delivered.setVisibility(View.GONE);
            else {
                delivered.setText(getStatusLabel("DELIVERED"));
                delivered.setEnabled(isEnableButton(statuscode, "DELIVERED"));
                delivered.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, shipmentType.getName() + "scan_retour" + shipmentType.getScanRetour());
                        // Like collected, the DELIVERED step is finished in AppOrderExtrasActivity
                        // and reported back through onActivityResult.
                        Intent intent = new Intent(getApplicationContext(), AppOrderExtrasActivity.class);
                        intent.putExtra("actioncode", "DELIVERED");
                        intent.putExtra("scan_retour", shipmentType.getScanRetour());
                        intent.putExtra("pallet_exchange", shipmentType.getPalletExchange());
                        intent.putExtra("scan", shipmentType.getScanButtonInApp());
                        App.block_download = true;
                        startActivityForResult(intent, 1);
                    }
                });
            }

            // problems is hidden only for QUOTE orders; AppOrderProblemActivity reports back
            // through onActivityResult.
            if(statuscode.equals("QUOTE")) problems.setVisibility(View.GONE);
            else {
                problems.setText(getStatusLabel("PROBLEM"));
                problems.setEnabled(isEnableButton(statuscode, "PROBLEM"));
                problems.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), AppOrderProblemActivity.class);
                        intent.putExtra("actioncode", "PROBLEM");
                        Log.i(TAG, json);
                        App.block_download = true;
                        startActivityForResult(intent, 1);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getInt throws when the shipment has no integer id, which the caller's catch logs; the two
     * zero arguments are constant here.
     */
    private void buildStatusSender() throws Exception{
        statusSender = new StatusSender(context,
                clientDB, phone, vehicle,
                jsonObj.getInt("id"), jsonObj.optString("shipmentIds",""),
                0,
                0,
                clientId);
    }

    /**
     * Applies a new status: copies name, code and description into jsonObj, recolours the status
     * header from the description, commits jsonShipment, rewrites this order's row in the
     * app-order provider, then updates matching detail nodes in the jsonManifest preference and in
     * every manifest provider row. An exception stops the remaining steps while earlier writes
     * stay.
     */
    private void setStatus(AppOrderStatus appOrderStatus){
        try {
            jsonObj.put("statusname", appOrderStatus.getName());
            jsonObj.put("statuscode", appOrderStatus.getCode());
            jsonObj.put("statusdesc", appOrderStatus.getDescription());

            String statusDesc = jsonObj.getString("statusdesc");
            status_name.setText(appOrderStatus.getName());
            // StaticMethods takes a colour string out of statusdesc; Color.parseColor throws
            // IllegalArgumentException for an unparsable value, which skips all writes after this
            // point.
            status_name.setTextColor(Color.parseColor(StaticMethods.extractTextColor(statusDesc)));
            String backgroundColor = StaticMethods.extractBackgroundColor(statusDesc);
            // Background 0 is fully transparent, which clears a colour left from the previous
            // status.
            if(backgroundColor != null) status_layout.setBackgroundColor(Color.parseColor(backgroundColor));
            else status_layout.setBackgroundColor(0);
            // commit writes synchronously, so the preference already holds the new status when the
            // provider updates below run.
            editor.putString("jsonShipment", jsonObj.toString());
            editor.commit();

            String[] PROJECTION;
            String SELECTION;

            PROJECTION = new String[]{ "json", "_id" };

            // Selects the provider row whose _id equals the shipment id, compared as a quoted
            // string.
            SELECTION = "_id" + "='" + jsonObj.getInt("id")+"'";

            ContentResolver contentResolver = getContentResolver();

            Cursor cursor = contentResolver.query(AppOrderContentProvider.APPORDER_URI, PROJECTION, SELECTION, null, null);

            // A shipment with no row in the app-order provider gets no provider update, but the
            // manifest updates below still run.
            if (cursor.getCount()>0) {

                cursor.moveToFirst();

                Log.i(TAG,"statusupdate:"+jsonObj.getString("statusname"));

                ContentValues values = new ContentValues();

                values.put("json",jsonObj.toString());

                // Only the first matching row is updated, addressed by appending its _id to the
                // provider URI.
                String strRowId = "" + cursor.getInt(cursor.getColumnIndex("_id"));

                Uri uri = Uri.parse(AppOrderContentProvider.APPORDER_URI + "/" + strRowId);

                getContentResolver().update(uri, values, null, null);

            }

            cursor.close();


            // The jsonManifest preference is touched only when it is non-empty and contains a node
            // for this shipment.
            if(!settings.getString("jsonManifest", "").isEmpty()){



                JSONObject jsonObjManifest = new JSONObject(settings.getString("jsonManifest", ""));

                // get throws when the stored manifest has no detailnodes, which ends setStatus
                // before the manifest provider is touched.
                JSONArray jsonDetailnodes = (JSONArray) jsonObjManifest.get("detailnodes");

                Boolean update = false;

                for (int i = 0; i < jsonDetailnodes.length(); i++) {

                    JSONObject detailnodesObj = jsonDetailnodes.getJSONObject(i);

                    // idshipment is compared as text; getString on the numeric id gives its
                    // decimal form, so an id of 42 matches a node idshipment of 42 stored either
                    // as number or as string.
                    if(detailnodesObj.optString("idshipment","").equals(jsonObj.getString("id"))){

                        Log.i(TAG, "Update status in JSON"+detailnodesObj.optString("idshipment","")+" "+jsonObj.getString("number"));

                        Log.i(TAG, "Update status in JSON"+appOrderStatus.getDescription()+" "+appOrderStatus.getCode());

                        detailnodesObj.put("statusdesc", appOrderStatus.getDescription());

                        detailnodesObj.put("statuscode", appOrderStatus.getCode());

                        update = true;

                    }

                }

                // Written back once after all nodes are checked, so several matching nodes still
                // cost one commit.
                if(update ) {

                    editor.putString("jsonManifest", jsonObjManifest.toString());
                    editor.commit();

                }

            }

            String[] PROJECTION_MANIFEST = new String[]{ "json", "_id" };

            String SELECTION_MANIFEST = null;

            ContentResolver resolver = this.getContentResolver();

            // No selection is given, so every manifest row is read and scanned for the shipment.
            Cursor cur = resolver.query(ManifestContentProvider.MANIFEST_URI, PROJECTION_MANIFEST, SELECTION_MANIFEST, null, null);

            if (cur.getCount()>0) {

                cur.moveToFirst();

                do {

                    // Each manifest row keeps a whole manifest as JSON text in its json column; an
                    // unparsable row throws and ends setStatus.
                    JSONObject jsonObjManifest = new JSONObject(cur.getString(cur.getColumnIndex("json")));

                    JSONArray jsonDetailnodes = (JSONArray) jsonObjManifest.get("detailnodes");

                    // update starts false for each row, so only rows that contain the shipment are
                    // written back.
                    Boolean update = false;

                    for (int i = 0; i < jsonDetailnodes.length(); i++) {

                        JSONObject detailnodesObj = jsonDetailnodes.getJSONObject(i);

                        if(detailnodesObj.optString("idshipment","").equals(jsonObj.getString("id"))){

                            Log.i(TAG, "Update status in JSON: "+detailnodesObj.optString("idshipment","")+" "+jsonObj.getString("number"));

                            Log.i(TAG, "Update status in JSON: "+appOrderStatus.getDescription()+" "+appOrderStatus.getCode());

                            detailnodesObj.put("statusdesc", appOrderStatus.getDescription());

                            detailnodesObj.put("statuscode", appOrderStatus.getCode());

                            update = true;

                        }

                        if(update){

                            ContentValues values = new ContentValues();

                            values.put("json",jsonObjManifest.toString());

                            String strRowId = "" + cur.getInt(cur.getColumnIndex("_id"));

                            Uri uri = Uri.parse(ManifestContentProvider.MANIFEST_URI + "/" + strRowId);

                            getContentResolver().update(uri, values, null, null);

                        }

                    }


                } while (cur.moveToNext());

            }

            cur.close();

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the detail area from jsonObj: header texts and labels first, then into order_details
     * one block per shown address, a pallet summary, goods, services and surcharges, separated by
     * one-pixel rules. Column widths are fractions of the screen width, and order_details is
     * cleared first so a repeated call does not append duplicates.
     */
    private void fillData(String json){

        JSONObject detailnodesObj;
        JSONObject loadaddressObj;
        JSONObject palletsummaryObj;
        JSONArray jsonLoadAddress;

        LinearLayout.LayoutParams params;

        // Only the width is used below, as the base of every column width.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        int maxWidth = width;

        try {

            // Label column width is 24.3 percent of the screen width plus 0.9, truncated to int.
            // Example: 1080 pixels gives 262.44 plus 0.9, so 263. The other fractions follow the
            // same pattern: 0.16 gives 173 and 0.18 gives 195 on that screen.
            int label_width = (int)(0.9 + maxWidth*0.243);

            // This local with default 21 shadows the field for every view built in this method.
            float text_size = Float.valueOf(settings.getString("text_size", "21"));

            // getInt throws when idshipmenttype is absent, and then shipmentType stays unset for
            // everything that reads it later.
            shipmentType = new ShipmentTypeHelper(this).getShipmentType(jsonObj.getInt("idshipmenttype"));

            Log.i(TAG, shipmentType.getName() + " " + shipmentType.getScanRetour());

            number.setText(jsonObj.getString("number"));

            String statusDesc = jsonObj.getString("statusdesc");

            // A number containing a comma stacks the detail view vertically; a single number keeps
            // it horizontal.
            if(jsonObj.getString("number").contains(","))
            app_order_detail_view.setOrientation(LinearLayout.VERTICAL);
            else
            app_order_detail_view.setOrientation(LinearLayout.HORIZONTAL);

            // The header shows the localized name from getStatusName here, while setStatus later
            // shows the helper's name instead.
            status_name.setText(getStatusName(jsonObj.getString("statuscode")));
            status_name.setTextColor(Color.parseColor(StaticMethods.extractTextColor(statusDesc)));
            String backgroundColor = StaticMethods.extractBackgroundColor(statusDesc);
            // Unlike setStatus, a null background colour leaves the layout's own background
            // unchanged.
            if(backgroundColor != null) status_layout.setBackgroundColor(Color.parseColor(backgroundColor));

            customer.setText(jsonObj.getString("companyName"));

            customer_reference.setText(jsonObj.getString("customerReference"));

            customer_deliverytype.setText(jsonObj.optString("deliverytypeName",""));

            order_loadon_date.setText(jsonObj.getString("loadon"));

            // The unload date is appended after a dash only when it is non-empty and differs from
            // the load date.
            if(!jsonObj.getString("unloadon").equals(jsonObj.getString("loadon")) && !jsonObj.getString("unloadon").isEmpty()) order_unloadon_date.setText(" - "+jsonObj.getString("unloadon"));

            // The depot label is hidden for customers even on DEPOT orders.
            if(jsonObj.getString("type").equals("DEPOT") && !iscustomer) {
                order_type.setText(context.getResources().getString(R.string.depot));
                order_type.setVisibility(View.VISIBLE);
            } else {
                order_type.setVisibility(View.GONE);
            }
            order_type.setTextSize(text_size);

            // A return order shows the retour label; otherwise passenger service shows the
            // outward-journey label, and in every other case the view is hidden.
            if(jsonObj.getBoolean("retour")) {
                retour.setText(context.getResources().getString(R.string.retour));
                retour.setVisibility(View.VISIBLE);
            } else {
                if(passenger_service) {
                    retour.setText(context.getResources().getString(R.string.outwardJourney));
                    retour.setTextSize(text_size);
                    retour.setVisibility(View.VISIBLE);
                } else {
                    retour.setVisibility(View.GONE);
                }
            }
            retour.setTextSize(text_size);

            // The pallet exchange hint needs pallet true and a non-customer viewer.
            if(jsonObj.getBoolean("pallet") && !iscustomer) {
                pallet.setText(getResources().getString(R.string.pallets_exchange));
                pallet.setVisibility(View.VISIBLE);
            } else {
                pallet.setVisibility(View.GONE);
            }
            pallet.setTextSize(text_size);

            jsonLoadAddress=null;


            // palletsummarynodes is read with opt and may be null; the other four arrays use get,
            // so a shipment without any of them throws JSONException and the rest of fillData is
            // skipped.
            JSONArray jsonPalletSummary = (JSONArray) jsonObj.opt("palletsummarynodes");
            JSONArray jsonDetailnodes = (JSONArray) jsonObj.get("detailnodes");
            JSONArray jsonGoodsnodes = (JSONArray) jsonObj.get("goodsnodes");
            JSONArray jsonServices = (JSONArray) jsonObj.get("servicenodes");
            JSONArray jsonSurcharges = (JSONArray) jsonObj.get("surchargenodes");

            // Clearing first lets fillData run again without duplicating rows.
            order_details.removeAllViews();
            View myView = new View(this);
            LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    1
            );
            myView.setLayoutParams(paramsView);
            myView.setBackgroundColor(Color.parseColor("#B3B3B3"));

            order_details.addView(myView);

            // Each detail node that passes the type filter becomes one block followed by a rule;
            // skipped nodes add nothing.
            for (int i = 0; i < jsonDetailnodes.length(); i++) {

                detailnodesObj = jsonDetailnodes.getJSONObject(i);

                // Read before the type filter, so every detail node needs a loadaddrss array even
                // when its block is not shown.
                jsonLoadAddress = (JSONArray) detailnodesObj.get("loadaddrss");

                String lat = detailnodesObj.optString("lat");

                String lng = detailnodesObj.optString("lng");

                String address = detailnodesObj.optString("address");

                String city = detailnodesObj.optString("city");

                String country = detailnodesObj.optString("country");

                // getBoolean throws when showfulladdress is absent, which ends fillData at this
                // node.
                boolean fulladdress = detailnodesObj.getBoolean("showfulladdress");

                // Type 2 nodes are shown when the shipment type enables receivers, types 0 and 1
                // when it enables senders; any other type is skipped entirely.
                if((detailnodesObj.optString("type").equals("2") && shipmentType.getReceiverInApp()) ||
                        (detailnodesObj.optString("type").equals("0") && shipmentType.getSenderInApp()) ||
                        (detailnodesObj.optString("type").equals("1") && shipmentType.getSenderInApp()) ) {

                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.HORIZONTAL);
                    // Tapping a block opens a map for that node; the listener captures this
                    // iteration's lat, lng, address, city and country strings.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The geo URI has the form geo:0,0?q=LAT,LNG(ADDRESS+CITY+COUNTRY), so
                            // the map centres on the coordinates and shows the address parts as
                            // its label.
                            String uri = "geo:0,0?q=" + lat + "," + lng + "(" + address + "+" + city + "+" + country + ")";
                            Log.i(TAG, "--->" + uri);
                            Uri gmmIntentUri = Uri.parse(uri);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            Log.i(TAG, "use_google" + use_google);
                            // With use_google the intent is limited to one package and dropped
                            // without notice when nothing resolves it; without it the system picks
                            // any handler for the geo URI.
                            if (use_google) {
                                mapIntent.setPackage("com.google.android.apps.maps");
                                if (mapIntent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(mapIntent);
                                }
                            } else {
                                startActivity(mapIntent);
                            }

                        }

                    });

                    TextView tv_type = new TextView(context);
                    tv_type.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tv_type.setTypeface(null, Typeface.BOLD);

                    // Heading is receiver for type 2 and sender for types 0 and 1.
                    if (detailnodesObj.optString("type").equals("2"))
                        tv_type.setText(getResources().getString(R.string.receiver));
                    else tv_type.setText(getResources().getString(R.string.sender));
                    tv_type.setTextSize(text_size);

                    LinearLayout adres = new LinearLayout(context);
                    adres.setOrientation(LinearLayout.VERTICAL);
                    adres.addView(tv_type);

                    // A waybill line appears only for receivers and only when the value has at
                    // least two characters.
                    if (detailnodesObj.optString("type").equals("2") && detailnodesObj.optString("waybill").length() > 1) {
                        TextView tv_waybill = new TextView(context);
                        tv_waybill.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        tv_waybill.setTypeface(null, Typeface.BOLD);
                        tv_waybill.setText(detailnodesObj.optString("waybill"));
                        adres.addView(tv_waybill);
                    }

                    LinearLayout view = new LinearLayout(context);
                    // view holds the address row and follows the screen orientation measured in
                    // onCreate.
                    if (horizontal) view.setOrientation(LinearLayout.HORIZONTAL);
                    else view.setOrientation(LinearLayout.VERTICAL);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    TextView tv_name = new TextView(context);
                    tv_name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tv_name.setText(detailnodesObj.optString("name"));
                    tv_name.setTextSize(text_size);

                    adres.addView(tv_name);

                    // receivers without full address only show their name
                    if (fulladdress || !detailnodesObj.optString("type").equals("2")) {

                        // Senders always get the full block; receivers only when showfulladdress
                        // is true, otherwise just their heading, waybill and name.
                        LinearLayout linearLayout = new LinearLayout(context);
                        if (horizontal) linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        else linearLayout.setOrientation(LinearLayout.VERTICAL);

                        TextView tv_address = new TextView(context);
                        tv_address.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // This second call replaces the wrap-content params above and sets the
                        // address column to about 16 percent of the screen width.
                        tv_address.setLayoutParams(new ViewGroup.LayoutParams((int)(0.9 + maxWidth*0.16), ViewGroup.LayoutParams.WRAP_CONTENT));

                        // The trailing comma separates street from zip code and city only when
                        // both sit on one line.
                        tv_address.setText(address + (horizontal ? ", " : ""));
                        tv_address.setTextSize(text_size);

                        TextView tv_city = new TextView(context);
                        tv_city.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        tv_city.setTextSize(text_size);
                        tv_city.setText(detailnodesObj.optString("zipcode") + " " + detailnodesObj.optString("city"));

                        linearLayout.addView(tv_address);
                        linearLayout.addView(tv_city);

                        TextView tv_loadon = new TextView(context);
                        tv_loadon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        String loadon = detailnodesObj.optString("fromdate");
                        String unloadon = detailnodesObj.optString("todate");
                        tv_loadon.setTextSize(text_size);

                        view.addView(linearLayout);

                        adres.addView(view);

                        // With fixedTime the from date is shown with the fixedTime label in bold;
                        // otherwise from and to dates are joined by a dash.
                        if (detailnodesObj.getBoolean("fixedTime")) {
                            tv_loadon.setText(loadon + "  " + getResources().getString(R.string.fixedTime));
                            tv_loadon.setTypeface(null, Typeface.BOLD);
                        } else {
                            tv_loadon.setText(loadon + " - " + unloadon);
                        }
                        // When both dates are empty the text trims to a lone dash and the line is
                        // left out.
                        if (!tv_loadon.getText().toString().trim().equals("-")) adres.addView(tv_loadon);

                        if (detailnodesObj.getBoolean("avis")) {
                            TextView avis = new TextView(context);
                            avis.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            avis.setTypeface(null, Typeface.BOLD);
                            avis.setText(getResources().getString(R.string.adviceNote));
                            avis.setTextSize(text_size);
                            adres.addView(avis);
                        }

                        // Contact, phone and mobile lines need more than two characters, so values
                        // of one or two characters are not shown.
                        if (detailnodesObj.optString("contact").length() > 2) {
                            TextView tv_contact = new TextView(context);
                            tv_contact.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            tv_contact.setText(detailnodesObj.optString("contact"));
                            tv_contact.setTextSize(text_size);
                            adres.addView(tv_contact);
                        }

                        if (detailnodesObj.optString("phone").length() > 2) {
                            LinearLayout ll_phone = new LinearLayout(context);
                            ll_phone.setOrientation(LinearLayout.HORIZONTAL);
                            TextView phone = new TextView(context);
                            phone.setLayoutParams(new ViewGroup.LayoutParams((int)(0.9 + maxWidth*0.16), ViewGroup.LayoutParams.WRAP_CONTENT));
                            phone.setText(context.getResources().getString(R.string.phone) + ": ");
                            TextView tv_phone = new TextView(context);
                            tv_phone.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            tv_phone.setText(detailnodesObj.optString("phone"));
                            tv_phone.setTextSize(text_size);
                            ll_phone.addView(phone);
                            ll_phone.addView(tv_phone);
                            adres.addView(ll_phone);
                        }

                        if (detailnodesObj.optString("mobile").length() > 2) {
                            LinearLayout ll_mobile = new LinearLayout(context);
                            ll_mobile.setOrientation(LinearLayout.HORIZONTAL);
                            TextView mobile = new TextView(context);
                            mobile.setLayoutParams(new ViewGroup.LayoutParams((int)(0.9 + maxWidth*0.16), ViewGroup.LayoutParams.WRAP_CONTENT));
                            mobile.setText(context.getResources().getString(R.string.mobile) + ": ");
                            mobile.setTextSize(text_size);
                            TextView tv_mobile = new TextView(context);
                            tv_mobile.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            tv_mobile.setText(detailnodesObj.optString("mobile"));
                            tv_mobile.setTextSize(text_size);
                            ll_mobile.addView(mobile);
                            ll_mobile.addView(tv_mobile);
                            adres.addView(ll_mobile);
                        }

                        // The loading number is shown in bold for any non-empty value and for
                        // customers too.
                        if (detailnodesObj.optString("loadingNumber").length() > 0) {
                            TextView avis = new TextView(context);
                            avis.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            avis.setText(detailnodesObj.optString("loadingNumber"));
                            avis.setTypeface(null, Typeface.BOLD);
                            avis.setTextSize(text_size);
                            adres.addView(avis);
                        }

                        // Attention and description lines are hidden from customers; the attention
                        // line takes its text and background colours from attentionStyle the same
                        // way the status header uses statusdesc.
                        if (detailnodesObj.optString("attention").length() > 0 && !iscustomer) {
                            TextView avis = new TextView(context);
                            avis.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            avis.setText(detailnodesObj.optString("attention"));
                            avis.setTypeface(null, Typeface.BOLD);
                            String attentionStyleTmp = detailnodesObj.optString("attentionStyle");
                            avis.setTextColor(Color.parseColor(StaticMethods.extractTextColor(attentionStyleTmp)));
                            avis.setTextSize(text_size);
                            String backgroundcolor = StaticMethods.extractBackgroundColor(attentionStyleTmp);
                            if (backgroundcolor != null) avis.setBackgroundColor(Color.parseColor(backgroundcolor));
                            else avis.setBackgroundColor(0);
                            adres.addView(avis);
                        }

                        if (detailnodesObj.optString("description").length() > 0 && !iscustomer) {
                            TextView description = new TextView(context);
                            description.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            description.setText(detailnodesObj.optString("description"));
                            description.setTypeface(null, Typeface.BOLD);
                            description.setTextSize(text_size);
                            adres.addView(description);
                        }

                        // Each loadaddrss entry adds a name line and an address line under the
                        // block, at the default text size.
                        for (int j = 0; j < jsonLoadAddress.length(); j++) {
                            loadaddressObj = jsonLoadAddress.getJSONObject(j);

                            TextView name = new TextView(context);
                            name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            name.setText(loadaddressObj.optString("name"));
                            adres.addView(name);
                            Log.i(TAG, name.getText() + "");

                            TextView tv_loadaddress = new TextView(context);
                            tv_loadaddress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            tv_loadaddress.setText(loadaddressObj.optString("address"));
                            adres.addView(tv_loadaddress);
                        }

                    }

                    // layout carries the map click listener, so the whole block is tappable.
                    layout.addView(adres);
                    order_details.addView(layout);

                    myView = new View(this);
                    paramsView = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1
                    );
                    myView.setLayoutParams(paramsView);
                    myView.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    order_details.addView(myView);

                }
            }

            // The pallet section appears only when palletsummarynodes exists and is non-empty;
            // each row shows quantity, unit and barcode.
            if(jsonPalletSummary != null && jsonPalletSummary.length() > 0) {

                TextView pallets = new TextView(context);
                pallets.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                pallets.setTypeface(null, Typeface.BOLD);
                pallets.setText(getResources().getString(R.string.pallets));
                order_details.addView(pallets);

                for (int p = 0; p < jsonPalletSummary.length(); p++) {

                    palletsummaryObj = jsonPalletSummary.getJSONObject(p);

                    LinearLayout pallet = new LinearLayout(context);
                    pallet.setOrientation(LinearLayout.VERTICAL);
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    pallet.setLayoutParams(params);

                    LinearLayout goods = new LinearLayout(context);
                    goods.setOrientation(LinearLayout.HORIZONTAL);

                    TextView quantity = new TextView(context);
                    quantity.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    // Right padding is 1.5 percent of the width plus 0.9, for example 17 pixels on
                    // a 1080 pixel screen.
                    quantity.setPadding(0, 0, (int)(0.9 + maxWidth*0.015), 0);

                    quantity.setText(palletsummaryObj.optString("quantity"));
                    goods.addView(quantity);

                    TextView unit = new TextView(context);
                    unit.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    unit.setText(palletsummaryObj.optString("unit"));
                    unit.setPadding(0, 0, (int)(0.9 + maxWidth*0.015), 0);
                    goods.addView(unit);

                    TextView type = new TextView(context);
                    type.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    type.setText(palletsummaryObj.optString("barcode"));
                    goods.addView(type);


                    pallet.addView(goods);

                    order_details.addView(pallet);
                }

                myView = new View(this);
                paramsView = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1
                );
                myView.setLayoutParams(paramsView);
                myView.setBackgroundColor(Color.parseColor("#B3B3B3"));

                order_details.addView(myView);
            }

            // Goods appear only when the shipment type enables them; each goods node becomes one
            // tappable block followed by a rule.
            if(shipmentType.getGoodsInApp()){

                TextView title = new TextView(context);
                title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                title.setTypeface(null, Typeface.BOLD);
                title.setTextSize(text_size);
                // The same goods nodes are titled as supplement for passenger service.
                if(passenger_service)
                title.setText(getResources().getString(R.string.supplement));
                else
                title.setText(getResources().getString(R.string.goods));
                order_details.addView(title);

                for (int k = 0; k < jsonGoodsnodes.length(); k++) {

                    detailnodesObj = jsonGoodsnodes.getJSONObject(k);

                    LinearLayout goods = new LinearLayout(context);
                    goods.setOrientation(LinearLayout.VERTICAL);
                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    goods.setLayoutParams(params);

                    // Article number and name share a row only when articleNumber is non-empty.
                    if (detailnodesObj.optString("articleNumber").length() > 0) {

                        LinearLayout articlenumber = new LinearLayout(context);
                        articlenumber.setOrientation(LinearLayout.HORIZONTAL);

                        TextView number = new TextView(context);
                        number.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        number.setPadding(0, 0, (int) (0.9 + maxWidth * 0.015), 0);
                        number.setText(detailnodesObj.optString("articleNumber"));

                        number.setTextSize(text_size);

                        TextView name = new TextView(context);
                        name.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        name.setText(detailnodesObj.optString("articleName"));

                        articlenumber.addView(number);
                        articlenumber.addView(name);

                        goods.addView(articlenumber);

                    }

                    if (detailnodesObj.optString("name").length() > 0) {

                        LinearLayout name = new LinearLayout(context);
                        name.setOrientation(LinearLayout.HORIZONTAL);

                        TextView goodname = new TextView(context);
                        goodname.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        goodname.setTextSize(text_size);
                        goodname.setText(detailnodesObj.optString("name"));

                        name.addView(goodname);

                        goods.addView(name);

                    }

                    // The weight row shows weight in kg in a 16 percent column, pieces
                    // right-aligned in a 13 percent column, then the unit, and optionally the
                    // dimensions.
                    LinearLayout weight = new LinearLayout(context);
                    weight.setOrientation(LinearLayout.HORIZONTAL);

                    TextView w = new TextView(context);
                    w.setLayoutParams(new ViewGroup.LayoutParams(
                            (int)(0.9 + maxWidth*0.16),
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    w.setText(detailnodesObj.optString("weight") + " kg");

                    w.setTextSize(text_size);

                    TextView unit = new TextView(context);
                    unit.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    unit.setTextSize(text_size);
                    unit.setText(detailnodesObj.optString("unit"));

                    TextView pieces = new TextView(context);
                    pieces.setLayoutParams(new ViewGroup.LayoutParams(
                            (int)(0.9 + maxWidth*0.13),
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    pieces.setGravity(Gravity.RIGHT);
                    pieces.setPadding(0, 0, (int)(0.9 + maxWidth*0.015), 0);
                    pieces.setText(detailnodesObj.optString("pieces"));
                    pieces.setTextSize(text_size);

                    weight.addView(w);
                    weight.addView(pieces);
                    weight.addView(unit);

                    String dimensions = detailnodesObj.optString("length") + "x" + detailnodesObj.optString("width") + "x" + detailnodesObj.optString("height");

                    // Dimensions are hidden only when all three read exactly 0; for example 120,
                    // 80 and 0 still show 120x80x0.
                    if(!dimensions.equals("0x0x0")){
                        TextView lwh = new TextView(context);
                        lwh.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        lwh.setText(detailnodesObj.optString("length") + "x" + detailnodesObj.optString("width") + "x" + detailnodesObj.optString("height"));
                        lwh.setTextSize(text_size);
                        lwh.setPadding(10, 0, 0, 0);
                        weight.addView(lwh);
                    }

                    goods.addView(weight);

                    // The tap opens ShipmentArticleActivity without any extras.
                    goods.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ShipmentArticleActivity.class);
                            startActivity(intent);
                        }
                    });

                    // With setpoint true and a mintemp value, mintemp is shown once under the
                    // setpoint label and maxtemp is not shown; otherwise min and max appear under
                    // their own labels when present.
                    if (detailnodesObj.getBoolean("setpoint") && detailnodesObj.optString("mintemp").length() > 0) {

                        LinearLayout mintemp = new LinearLayout(context);
                        mintemp.setOrientation(LinearLayout.HORIZONTAL);

                        params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                        mintemp.setLayoutParams(params);

                        TextView label = new TextView(context);
                        label.setLayoutParams(new ViewGroup.LayoutParams(
                                label_width,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        label.setTextColor(getResources().getColor(R.color.colorPrimary));
                        label.setText(context.getResources().getString(R.string.setpoint) + ":");
                        label.setTextSize(text_size);

                        TextView mintempvalue = new TextView(context);
                        mintempvalue.setLayoutParams(new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        mintempvalue.setTypeface(null, Typeface.BOLD);
                        mintempvalue.setTextColor(getResources().getColor(R.color.colorPrimary));

                        // The pattern puts a plus before positives and groups thousands; the
                        // negative subpattern uses a minus, which replace turns into the word
                        // MINUS. Example: 5 gives +5°C and -18 gives MINUS 18°C. getInt throws for
                        // a non-integer value, ending fillData.
                        DecimalFormat f = new DecimalFormat("+#,##0;-#");
                        String value = f.format(detailnodesObj.getInt("mintemp")).replace("-", "MINUS ") + "\u00B0C ";
                        mintempvalue.setTextSize(text_size);
                        mintempvalue.setText(value);

                        mintemp.addView(label);
                        mintemp.addView(mintempvalue);

                        goods.addView(mintemp);

                    } else if (detailnodesObj.optString("mintemp").length() > 0 || detailnodesObj.optString("maxtemp").length() > 0) {

                        // Without a setpoint each temperature is shown independently, so a node
                        // can show only a maximum.
                        if (detailnodesObj.optString("mintemp").length() > 0) {

                            LinearLayout mintemp = new LinearLayout(context);
                            mintemp.setOrientation(LinearLayout.HORIZONTAL);

                            params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                            mintemp.setLayoutParams(params);

                            TextView label = new TextView(context);
                            label.setLayoutParams(new ViewGroup.LayoutParams(
                                    label_width,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            label.setTextColor(getResources().getColor(R.color.colorPrimary));
                            label.setTextSize(text_size);
                            label.setText(context.getResources().getString(R.string.mintemp) + ":");

                            TextView mintempvalue = new TextView(context);
                            mintempvalue.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            mintempvalue.setTypeface(null, Typeface.BOLD);
                            mintempvalue.setTextColor(getResources().getColor(R.color.colorPrimary));
                            mintempvalue.setTextSize(text_size);
                            DecimalFormat f = new DecimalFormat("+#,##0;-#");
                            String value = f.format(detailnodesObj.getInt("mintemp")).replace("-", "MINUS ") + "\u00B0C ";
                            mintempvalue.setText(value);

                            mintemp.addView(label);
                            mintemp.addView(mintempvalue);

                            goods.addView(mintemp);
                        }

                        if (detailnodesObj.optString("maxtemp").length() > 0) {

                            LinearLayout maxtemp = new LinearLayout(context);
                            maxtemp.setOrientation(LinearLayout.HORIZONTAL);

                            params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                            maxtemp.setLayoutParams(params);

                            TextView mlabel = new TextView(context);
                            mlabel.setLayoutParams(new ViewGroup.LayoutParams(
                                    label_width, ViewGroup.LayoutParams.WRAP_CONTENT));
                            mlabel.setTextColor(getResources().getColor(R.color.colorPrimary));
                            mlabel.setTextSize(text_size);
                            mlabel.setText(context.getResources().getString(R.string.maxtemp) + ":");

                            TextView maxtempvalue = new TextView(context);
                            maxtempvalue.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            maxtempvalue.setTypeface(null, Typeface.BOLD);
                            maxtempvalue.setTextColor(getResources().getColor(R.color.colorPrimary));
                            DecimalFormat f = new DecimalFormat("+#,##0;-#");
                            String value = f.format(detailnodesObj.getInt("maxtemp")).replace("-", "MINUS ") + "\u00B0C ";
                            maxtempvalue.setTextSize(text_size);
                            maxtempvalue.setText(value);

                            maxtemp.addView(mlabel);
                            maxtemp.addView(maxtempvalue);

                            goods.addView(maxtemp);
                        }

                    }

                    // storagelocation is required in every goods node; only entries with a
                    // non-empty location add a labelled row.
                    JSONArray storagelocation = (JSONArray) detailnodesObj.get("storagelocation");

                    for (int l = 0; l < storagelocation.length(); l++) {

                        JSONObject storagelocationObj = storagelocation.getJSONObject(l);

                        if (storagelocationObj.optString("location").length() > 0) {

                            LinearLayout locationlayout = new LinearLayout(context);
                            locationlayout.setOrientation(LinearLayout.HORIZONTAL);

                            params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                            locationlayout.setLayoutParams(params);

                            TextView label = new TextView(context);
                            label.setLayoutParams(new ViewGroup.LayoutParams(
                                    label_width, ViewGroup.LayoutParams.WRAP_CONTENT));
                            label.setTextColor(getResources().getColor(R.color.colorPrimary));
                            // The label text is set twice with the same string; only the label
                            // gets the text size, the value keeps the default.
                            label.setText(context.getResources().getString(R.string.storage_space) + ":");

                            label.setText(context.getResources().getString(R.string.storage_space) + ":");

                            TextView value = new TextView(context);
                            value.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                            value.setTypeface(null, Typeface.BOLD);

                            label.setTextSize(text_size);

                            value.setText(storagelocationObj.optString("location"));

                            locationlayout.addView(label);
                            locationlayout.addView(value);

                            goods.addView(locationlayout);
                        }

                    }

                    order_details.addView(goods);

                    myView = new View(this);
                    paramsView = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1
                    );
                    myView.setLayoutParams(paramsView);
                    myView.setBackgroundColor(Color.parseColor("#B3B3B3"));

                    order_details.addView(myView);

                }

            }

            // Services are shown only when the shipment type enables them and the viewer is not a
            // customer.
            if(shipmentType.getServiceInApp() && !iscustomer) {

                TextView service = new TextView(context);
                service.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                service.setTypeface(null, Typeface.BOLD);
                service.setText(getResources().getString(R.string.service));
                service.setTextSize(text_size);
                order_details.addView(service);

                for (int m = 0; m < jsonServices.length(); m++) {

                    detailnodesObj = jsonServices.getJSONObject(m);


                    LinearLayout service_type = new LinearLayout(context);
                    service_type.setOrientation(LinearLayout.HORIZONTAL);

                    TextView servicename = new TextView(context);
                    servicename.setTextSize(text_size);
                    servicename.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    servicename.setText(detailnodesObj.optString("service"));

                    service_type.addView(servicename);

                    order_details.addView(service_type);

                    // In landscape each service gets one row of columns at 18 percent width with
                    // label above value; in portrait each item is its own label and value row.
                    if(horizontal){

                        LinearLayout service_layout = new LinearLayout(context);
                        service_layout.setOrientation(LinearLayout.HORIZONTAL);

                        service_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                        // Landscape needs more than one character for vehicle, both drivers and
                        // phone.
                        if (detailnodesObj.optString("vehicle").length() > 1) {

                            LinearLayout vehicle = new LinearLayout(context);
                            vehicle.setOrientation(LinearLayout.VERTICAL);
                            vehicle.setLayoutParams(new ViewGroup.LayoutParams((int)(0.9 + maxWidth*0.18), ViewGroup.LayoutParams.WRAP_CONTENT));

                            TextView lbl_vehicle = new TextView(context);
                            lbl_vehicle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            lbl_vehicle.setText(context.getResources().getString(R.string.vehicle));

                            vehicle.addView(lbl_vehicle);

                            TextView vehicle_value = new TextView(context);
                            vehicle_value.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            vehicle_value.setText(detailnodesObj.optString("vehicle"));
                            vehicle.addView(vehicle_value);

                            service_layout.addView(vehicle);

                        }

                        if (detailnodesObj.optString("driver", "").length() > 1) {

                            LinearLayout ll_driver = new LinearLayout(context);
                            ll_driver.setOrientation(LinearLayout.VERTICAL);
                            ll_driver.setLayoutParams(new ViewGroup.LayoutParams((int)(0.9 + maxWidth*0.18), ViewGroup.LayoutParams.WRAP_CONTENT));

                            TextView drvs = new TextView(context);
                            drvs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // When a second driver exists the first is labelled driver 1 and a
                            // driver 2 column follows.
                            if (detailnodesObj.optString("driver2", "").length() > 1) {
                                drvs.setText(context.getResources().getString(R.string.driver) + " 1");
                            } else {
                                drvs.setText(context.getResources().getString(R.string.driver));
                            }
                            ll_driver.addView(drvs);
                            TextView driver = new TextView(context);
                            driver.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            driver.setText(detailnodesObj.optString("driver"));
                            ll_driver.addView(driver);

                            service_layout.addView(ll_driver);

                        }

                        if (detailnodesObj.optString("driver2", "").length() > 1) {

                            LinearLayout ll_driver2 = new LinearLayout(context);
                            ll_driver2.setOrientation(LinearLayout.VERTICAL);
                            ll_driver2.setLayoutParams(new ViewGroup.LayoutParams((int)(0.9 + maxWidth*0.18), ViewGroup.LayoutParams.WRAP_CONTENT));
                            TextView drvs2 = new TextView(context);
                            drvs2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            drvs2.setText(context.getResources().getString(R.string.driver) + " 2");
                            ll_driver2.addView(drvs2);
                            TextView driver2 = new TextView(context);
                            driver2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            driver2.setText(detailnodesObj.optString("driver2"));
                            ll_driver2.addView(driver2);
                            service_layout.addView(ll_driver2);

                        }

                        if (detailnodesObj.optString("phone", "").length() > 1) {

                            LinearLayout ll_phone = new LinearLayout(context);
                            ll_phone.setOrientation(LinearLayout.VERTICAL);
                            ll_phone.setLayoutParams(new ViewGroup.LayoutParams((int)(0.9 + maxWidth*0.18), ViewGroup.LayoutParams.WRAP_CONTENT));
                            TextView phones = new TextView(context);
                            phones.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            phones.setText(context.getResources().getString(R.string.phone));
                            ll_phone.addView(phones);
                            TextView phone = new TextView(context);
                            phone.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            phone.setText(detailnodesObj.optString("phone"));
                            ll_phone.addView(phone);
                            service_layout.addView(ll_phone);

                        }

                        // The column row is added even when none of its columns had a value.
                        order_details.addView(service_layout);

                    } else{

                        if (detailnodesObj.optString("vehicle").length() > 1) {

                            LinearLayout vehicle = new LinearLayout(context);
                            vehicle.setOrientation(LinearLayout.HORIZONTAL);

                            TextView lbl_vehicle = new TextView(context);
                            lbl_vehicle.setLayoutParams(new ViewGroup.LayoutParams((int)(0.9 + maxWidth*0.18), ViewGroup.LayoutParams.WRAP_CONTENT));
                            lbl_vehicle.setText(context.getResources().getString(R.string.vehicle) + ":");

                            vehicle.addView(lbl_vehicle);

                            TextView vehicle_value = new TextView(context);
                            vehicle_value.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            vehicle_value.setText(detailnodesObj.optString("vehicle"));
                            vehicle.addView(vehicle_value);

                            order_details.addView(vehicle);

                        }

                        // Portrait shows driver and phone for any non-empty value but needs more
                        // than one character for vehicle and driver2.
                        if (detailnodesObj.optString("driver").length() > 0) {

                            LinearLayout ll_driver = new LinearLayout(context);
                            ll_driver.setOrientation(LinearLayout.HORIZONTAL);

                            TextView drvs = new TextView(context);
                            drvs.setLayoutParams(new ViewGroup.LayoutParams((int)(0.9 + maxWidth*0.18), ViewGroup.LayoutParams.WRAP_CONTENT));
                            if (detailnodesObj.optString("driver2", "").length() > 1) {
                                drvs.setText(context.getResources().getString(R.string.driver) + "1:");
                            } else {
                                drvs.setText(context.getResources().getString(R.string.driver) + ":");
                            }
                            TextView driver = new TextView(context);
                            driver.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            driver.setText(detailnodesObj.optString("driver"));
                            ll_driver.addView(drvs);
                            ll_driver.addView(driver);
                            order_details.addView(ll_driver);

                        }

                        if (detailnodesObj.optString("driver2", "").length() > 1) {

                            LinearLayout ll_driver2 = new LinearLayout(context);
                            ll_driver2.setOrientation(LinearLayout.VERTICAL);
                            // The portrait driver 2 block is vertical with its own 19 percent
                            // width, unlike the horizontal driver row above.
                            ll_driver2.setLayoutParams(new ViewGroup.LayoutParams((int)(0.9 + maxWidth*0.19), ViewGroup.LayoutParams.WRAP_CONTENT));
                            TextView drvs2 = new TextView(context);
                            drvs2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            drvs2.setText(context.getResources().getString(R.string.driver) + " 2:");
                            TextView driver2 = new TextView(context);
                            driver2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            driver2.setText(detailnodesObj.optString("driver2"));
                            ll_driver2.addView(drvs2);
                            ll_driver2.addView(driver2);
                            order_details.addView(ll_driver2);

                        }

                        if (detailnodesObj.optString("phone").length() > 0) {

                            LinearLayout ll_phone = new LinearLayout(context);
                            ll_phone.setOrientation(LinearLayout.HORIZONTAL);
                            TextView phones = new TextView(context);
                            phones.setLayoutParams(new ViewGroup.LayoutParams((int)(0.9 + maxWidth*0.18), ViewGroup.LayoutParams.WRAP_CONTENT));
                            phones.setText(context.getResources().getString(R.string.phone) + ": ");
                            TextView phone = new TextView(context);
                            phone.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            phone.setText(detailnodesObj.optString("phone"));
                            ll_phone.addView(phones);
                            ll_phone.addView(phone);
                            order_details.addView(ll_phone);

                        }



                    }
                    // The subcontractor line is added for any non-empty value in both
                    // orientations.
                    if (detailnodesObj.optString("subcontractor").length() > 0) {

                        LinearLayout ll_subcontractor = new LinearLayout(context);
                        ll_subcontractor.setOrientation(LinearLayout.HORIZONTAL);

                        TextView subcontractor = new TextView(context);
                        subcontractor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        subcontractor.setText(detailnodesObj.optString("subcontractor"));

                        ll_subcontractor.addView(subcontractor);
                        order_details.addView(ll_subcontractor);

                    }
                }
            }


            // Surcharges get a leading rule only when there is at least one.
            if(jsonSurcharges.length() > 0){
                myView = new View(this);
                paramsView = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        1
                );
                myView.setLayoutParams(paramsView);
                myView.setBackgroundColor(Color.parseColor("#B3B3B3"));
                order_details.addView(myView);


                for (int n = 0; n < jsonSurcharges.length(); n++) {

                    detailnodesObj = jsonSurcharges.getJSONObject(n);

                    LinearLayout labelView = new LinearLayout(context);
                    labelView.setOrientation(LinearLayout.HORIZONTAL);

                    TextView label = new TextView(context);
                    label.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    label.setPadding(0, 0, 20, 0);
                    label.setText(detailnodesObj.optString("surcharge") + ":");
                    label.setTextSize(text_size);
                    label.setTypeface(null, Typeface.BOLD);

                    TextView value = new TextView(context);
                    value.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Two decimals with grouping in the default locale, then EUR; for example
                    // 1234.5 gives 1,234.50 EUR in an English locale and 1.234,50 EUR in a German
                    // one.
                    DecimalFormat f = new DecimalFormat("#,##0.00");
                    String v = f.format(detailnodesObj.optDouble("surchargeAmount")) + " EUR";
                    value.setText(v);
                    value.setTextSize(text_size);

                    labelView.addView(label);
                    labelView.addView(value);

                    order_details.addView(labelView);

                }
            }


        } catch (JSONException e) {
            // Only JSONException is caught here; other runtime exceptions, such as one from
            // Color.parseColor, leave fillData and reach onCreate.
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides seven status buttons from the shipment type flags; assign, problems and the
     * delivery note are left to setButtons. There is no catch, so a shipmentType still null here
     * throws out of onCreate.
     */
    private void setVisibillityButtons(){

            if (shipmentType.getAcceptedButtonInApp()) accepted.setVisibility(View.VISIBLE);
            else accepted.setVisibility(View.GONE);

            if (shipmentType.getAtLoadSiteButtonInApp()) atgatecollect.setVisibility(View.VISIBLE);
            else atgatecollect.setVisibility(View.GONE);

            if (shipmentType.getCollectedButtonInApp()) collected.setVisibility(View.VISIBLE);
            else collected.setVisibility(View.GONE);

            if (shipmentType.getDepotButtonInApp()) depot.setVisibility(View.VISIBLE);
            else depot.setVisibility(View.GONE);

            if (shipmentType.getDeliveryButtonInApp()) delivery.setVisibility(View.VISIBLE);
            else delivery.setVisibility(View.GONE);

            if (shipmentType.getAtUnloadSiteButtonInApp()) atgatedelivery.setVisibility(View.VISIBLE);
            else atgatedelivery.setVisibility(View.GONE);

            if (shipmentType.getPodStatusButtonInApp()) delivered.setVisibility(View.VISIBLE);
            else delivered.setVisibility(View.GONE);

    }

    /**
     * Maps a status code to its localized string and upper-cases it; a code without a case is
     * upper-cased as given. Example: PROBLEM returns the status_PROBLEM string in upper case.
     */
    private String getStatusName(String statuscode){
        switch (statuscode){
            case "QUOTE": statuscode = getResources().getString(R.string.status_QUOTE); break;
            case "QUOTEACCEPTED": statuscode = getResources().getString(R.string.status_QUOTEACCEPTED); break;
            case "NONASSIGNED": statuscode = getResources().getString(R.string.status_NONASSIGNED); break;
            case "ASSIGNED": statuscode = getResources().getString(R.string.status_ASSIGNED); break;
            case "ACCEPTED": statuscode = getResources().getString(R.string.status_ACCEPTED); break;
            case "ATGATECOLLECT": statuscode = getResources().getString(R.string.status_ATGATECOLLECT); break;
            case "COLLECTED": statuscode = getResources().getString(R.string.status_COLLECTED); break;
            case "DEPOT": statuscode = getResources().getString(R.string.status_DEPOT); break;
            case "DELIVERY": statuscode = getResources().getString(R.string.status_DELIVERY); break;
            case "ATGATEDELIVERY": statuscode = getResources().getString(R.string.status_ATGATEDELIVERY); break;
            case "DELIVERED": statuscode = getResources().getString(R.string.status_DELIVERED); break;
            case "POD": statuscode = getResources().getString(R.string.status_POD); break;
            case "READ": statuscode = getResources().getString(R.string.status_READ); break;
            case "CANCELED": statuscode = getResources().getString(R.string.status_CANCELED); break;
            case "PROBLEM": statuscode = getResources().getString(R.string.status_PROBLEM); break;
        }

        // toUpperCase uses the default locale, so the case mapping follows the device language.
        return statuscode.toUpperCase();
    }

    /**
     * Linear search by code in allOrderStatus; the first match's name wins, and an unknown code
     * gives a dash as the button text.
     */
    public String getStatusLabel(String code) {
        for(AppOrderStatus appOrderStatus : allOrderStatus){
            if(appOrderStatus.getCode().equals(code)) return appOrderStatus.getName();
        }
        return "-";
    }

    /**
     * Back never returns to the previous screen: it starts MainActivity or ManifestActivity in a
     * cleared task and finishes this task's activities instead of calling super.
     */
    @Override
    public void onBackPressed() {

        // equals on from throws when the intent had no from extra.
        if(from.equals("MainActivity")) {

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // finishAffinity closes this activity and those below it with the same affinity in the
            // current task.
            finishAffinity();

        } else {

            Intent intent = new Intent(getApplicationContext(), ManifestActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("actioncode", "MANIFEST");
            startActivity(intent);
            finishAffinity();

        }

    }

    /**
     * Rebuilds client, callback and request each time, which reruns the settings check and
     * restarts updates after a permission or settings dialog closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        createLocationRequest();
    }

    /**
     * Stops updates so no location results arrive while the screen is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    /**
     * Pairs with registerReceiver in onCreate; unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(onComplete);
        super.onDestroy();
    }

    /**
     * Stops location updates.
     */
    private void stopLocationUpdates() {

        if( (!withPlayServices) ) return;

        // Null until createLocationRequest has run once.
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }

    }

    /**
     * Requests location updates from the FusedLocationApi, asking for the location
     * permission first if it has not been granted.
     */
    private void startLocationUpdates() {

        if( (!withPlayServices) ) return;

        // The permission request is made only when both fine and coarse location are denied;
        // either one granted is enough to start updates.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ) {

            requestLocationPermission();

        } else {

            // Results are delivered on the main looper, so onLocationResult and the click handlers
            // that read mCurrentLocation run on the same thread.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback,
                    Looper.getMainLooper());
        }

    }

    /**
     * Request location permissions.
     * <p>
     * Requests permissions necessary to use FusedLocationApi.
     */
    private void requestLocationPermission() {

        if( (!withPlayServices) ) return;

        // After an earlier refusal an indefinite Snackbar explains the need and asks again on OK;
        // otherwise a short Snackbar shows and the request starts at once. Updates begin on a
        // later createLocationRequest, such as the one onResume runs when the dialog closes.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {

            // Display a SnackBar with an explanation and a button to trigger the request.
            Snackbar.make(mLayout, R.string.location_updates_required,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(AppOrderActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_ACCESS_FINE_LOCATION);
                }
            }).show();
        } else {
            Snackbar.make(mLayout, R.string.location_updates_unavailable,
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_ACCESS_FINE_LOCATION);
        }
    }

    /***** Get Location *****/

    private LocationRequest mLocationRequest;
    /**
     * Request code of the permission dialog.
     */
    private static int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 123;
    /**
     * Set in onCreate before any location call can show a Snackbar.
     */
    private View mLayout;

    /**
     * Builds the location client, the callback and a high-accuracy request, then asks the settings
     * client whether device settings allow it. Success starts updates, RESOLUTION_REQUIRED shows
     * the system dialog, and any other status code leaves updates off until the next call.
     */
    private void createLocationRequest() {

        if( (!withPlayServices) ) return;

        Log.i(TAG, "createLocationRequest");

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);

        // Every non-null location in a batch is stored in this activity and in
        // App.mCurrentLocation, and each starts its own RequestUpdateGeoTask, so a batch of three
        // locations starts three tasks.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {

                boolean result = locationResult != null ? true : false;

                Log.i(TAG, "onLocationResult:" + result);
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {

                        mCurrentLocation = location;

                        App.mCurrentLocation = location;

                        try {
                            // Exceptions from creating or starting the task are swallowed so one
                            // failure does not stop the loop.
                            RequestUpdateGeoTask task = new RequestUpdateGeoTask(context);
                            task.execute();
                        } catch (Exception e) {
                        }

                    }
                }
            }
        };

        // setFastestInterval lets results requested by other apps arrive here up to twice as often
        // as the regular interval.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FATEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(DISPLACEMENT);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        // The check is asynchronous; startLocationUpdates runs only from its completion listener.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                Log.i(TAG, "task complete");
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    startLocationUpdates();
                } catch (ApiException exception) {
                    // Only RESOLUTION_REQUIRED is handled; for other status codes no updates start
                    // and mCurrentLocation keeps its last value.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // Location settings are not satisfied. But could be fixed by showing the
                            // user a dialog
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult(), and check the
                                // result in onActivityResult().
                                resolvable.startResolutionForResult(AppOrderActivity.this,REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sendEx) {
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
     * Method to verify google play services on the device
     * */
    private boolean checkPlayServices() {
        // Any result other than SUCCESS, including one the user could resolve by updating Play
        // services, returns false and turns off all location work for this activity instance.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            return false;
        }

        return true;
    }
}
