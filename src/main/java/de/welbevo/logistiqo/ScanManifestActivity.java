/*
 * Drives a scan screen that records barcode scans against one shipment detail of a manifest,
 * either receiving (SCAN_IN) or issuing (SCAN_OUT), and either matching listed items or creating
 * new ones. Intent extras and shared preferences seed the field values, and a barcode
 * configuration (BarcodeType) loaded in onCreate decides which fields appear, how scanned text is
 * classified and which defaults apply. Scans arrive through a broadcast receiver, the Honeywell
 * reader callbacks, an external ZXing scan result or a simulated button, and all of them go
 * through processContent, which routes by the configuration's field config id to one of the
 * parsers. Every field change is committed to preferences under an action prefix so an unfinished
 * form survives a restart, and updateButtons decides when the submit button appears. Submitting
 * updates or adds a ScanManifestItem through the helper, rebinds the list and clears the form.
 */
package de.welbevo.logistiqo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.contentproviders.ManifestContentProvider;
import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitehelper.AppProblemTypeHelper;
import de.welbevo.logistiqo.sqllitehelper.BarcodeTypeHelper;
import de.welbevo.logistiqo.sqllitehelper.ScanManifestItemHelper;
import de.welbevo.logistiqo.sqllitehelper.SiteStoreHelper;
import de.welbevo.logistiqo.sqllitehelper.StoreLocationHelper;
import de.welbevo.logistiqo.sqllitehelper.TransportUnitHelper;
import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;
import de.welbevo.logistiqo.sqllitetables.AppProblemType;
import de.welbevo.logistiqo.sqllitetables.BarcodeType;
import de.welbevo.logistiqo.sqllitetables.ScanManifestItem;
import de.welbevo.logistiqo.sqllitetables.SiteStore;
import de.welbevo.logistiqo.sqllitetables.StorageLocation;
import de.welbevo.logistiqo.sqllitetables.TransportUnit;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both Honeywell reader listener interfaces so one instance receives decoded data and
 * trigger changes; the callbacks only arrive after initHoneywellBarcodeReader registers this
 * activity, which happens only on the ct50 path of onCreate.
 */
public class ScanManifestActivity extends AppCompatActivity implements BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {

    private static final String TAG = "ScanManifestActivity";
    /**
     * Request code that onActivityResult matches to read the SCAN_RESULT extra returned by the
     * external ZXing scanner started in startZxing.
     */
    private static final int REQUEST_SCAN_ZING = 99;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Prefix for every per-mode preference key. onCreate sets it to "scan_in_" or "scan_out_", so
     * receiving and issuing keep separate saved forms; an action code other than those two leaves
     * whatever value the static field already holds. Being static, it is shared by all instances
     * of the activity.
     */
    static String settingsaction = "scan_in";
    /**
     * Reader handed out by MainActivity when the activity is constructed; null when none is
     * available, which is why onResume, onPause and onDestroy test it before use.
     * initHoneywellBarcodeReader fetches it again before registering listeners.
     */
    BarcodeReader barcodeReader = MainActivity.getBarcodeObject();
    ImageView image_photo_article;
    LinearLayout article_pallet_view;
    /**
     * Transport units loaded by updateUnits; unit_items holds their names in the same order and
     * feeds the unit picker, whose chosen index is looked up directly in that array.
     */
    ArrayList<TransportUnit> transportunit_items;
    String[] unit_items;
    /**
     * Problem types of the current action's group, with damage_items holding their names at the
     * same positions; startDamage shows the names and maps a chosen name back to its id by
     * scanning this list.
     */
    ArrayList<AppProblemType> problemtype_items;
    String[] damage_items;
    String product;
    String reference;
    String quantity;
    String phone;
    String clientDB;
    String loadCarrierNumber;
    String constructionIndex;
    String pallet;
    String transport_unit;
    String storage_space;
    /**
     * Names shown by the storage space picker. updateStorageLocations replaces this initial array
     * with the stored location names, so the letters here only apply until onCreate has run.
     */
    String[] storage_row = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "CTL"};
    String slc;
    String llc;
    String user;
    String problem_type;
    /**
     * Id of the chosen problem type; null means none and is stored as "0" on submit. Set by
     * startDamage or a PROBLEM_ scan and cleared by resetScannedValues.
     */
    Integer idProblemType = null;
    Integer idshipment = 0;
    String idmanifest;
    String idgroup;
    String idshipmentdetail;
    String notified_qty;
    Integer clientId;
    String shipment;
    String actioncode;
    NumberPicker problemtype_stringpicker;
    NumberPicker storage_space_stringpicker;
    NumberPicker unit_stringpicker;
    Dialog dialog_construction_index;
    EditText edit_qty;
    EditText edit_slc;
    EditText edit_llc;
    EditText construction_index_input;
    EditText transport_unit_number_input;
    EditText product_barcode_input;
    TextView input_pallet;
    Button btn_scan_submit;
    Button btn_submit_storage_space;
    Button btn_submit_unit;
    Button btn_submit_pallet;
    Button btn_scan_article;
    Button btn_submit_construction_index_input;
    Button btn_submit_transport_unit_number_input;
    Button btn_cancel_unit;
    Button btn_submit_product_barcode_input;
    TextView view_storage_space;
    TextView view_product;
    TextView view_load_carrier_number;
    TextView view_construction_index;
    TextView view_pallet;
    TextView view_new_reference;
    TextView view_qty;
    TextView view_quantity;
    TextView view_scanned_qty;
    TextView view_problem_type;
    TextView view_article_unit;
    TextView view_slc;
    TextView view_llc;
    LinearLayout edit_article_quantity;
    LinearLayout article_quantity_view;
    LinearLayout load_carrier_number_view;
    LinearLayout new_reference_layout;
    LinearLayout construction_index_view;
    LinearLayout edit_article_storage_space;
    LinearLayout edit_new_reference;
    LinearLayout edit_configuration_layout;
    LinearLayout edit_transport_unit_number;
    Dialog dialog_transport_unit_number;
    LinearLayout edit_construction_index;
    Dialog dialog_storage_space;
    Dialog dialog_input_qty;
    Dialog dialog_input_reference;
    Dialog dialog_choose_configuration;
    Dialog dialog_problem;
    Dialog dialog_input_pallet;
    Dialog dialog_product_barcode;
    Dialog dialog_unit;
    LinearLayout edit_article_product;
    LinearLayout edit_article_pallet;
    LinearLayout edit_article_damage;
    LinearLayout edit_article_unit;
    ListView barcode_list;
    ScanManifestItemInAdapter inadapter;
    ScanManifestItemOutAdapter outadapter;
    SharedPreferences settings;
    /**
     * Shared editor for the activity's preferences; each field change puts its value under
     * settingsaction plus a key name and commits, and onCreate reads the same keys back to restore
     * an unfinished form.
     */
    static SharedPreferences.Editor editor;
    /**
     * The scanner flags below are read again from preferences in onCreate, so these initializers
     * only hold until then. onCreate picks the first that applies in the order use_virtual,
     * use_zebra, use_ct50, and otherwise falls back to the ZXing button.
     */
    boolean use_honeywell = false;
    boolean use_zebra = true;
    boolean use_ct50 = false;
    boolean use_virtual = false;
    boolean use_google = true;
    boolean use_webfleet = true;
    boolean mail_sent = false;
    /**
     * When true, a successful save to an existing item leaves the screen via onBackPressed; set
     * from the "goback" extra.
     */
    boolean go_back = false;
    /**
     * True when the screen creates items rather than matching listed ones; it selects the layout,
     * where the configuration id is read from, which duplicate check runs and whether a reference
     * takes part in matching.
     */
    boolean createnew = false;
    /**
     * Name of the active configuration; generated product values start with it and the
     * configuration dialog matches configurations by it.
     */
    String barcode_type = "";
    /**
     * Upper bounds, as strings, passed to InputFilterMinMax for the slc and llc fields; onCreate
     * and the configuration dialog replace them from the chosen configuration, falling back to
     * "999" and "9".
     */
    String maxSlc = "999";
    String maxLlc = "9";
    Integer idBarcodeType;
    /**
     * The active configuration. Nearly every method reads it without a null test; onCreate
     * finishes the activity before any of them run when none can be loaded.
     */
    BarcodeType barcodeType = null;
    ScanManifestItemHelper scanManifestItemHelper;
    TransportUnitHelper transportUnitHelper;
    AppProblemTypeHelper appProblemTypeHelper;
    AppOrderStatusHelper appOrderStatusHelper;
    BarcodeTypeHelper barcodeTypeHelper;
    SiteStoreHelper siteStoreHelper;
    String shipmentIds = "";
    String currentPhotoPath;
    /**
     * Stored storage locations used to fill storage_row and, by exact name, to recognise a scanned
     * storage space in the parsers.
     */
    List<StorageLocation> storageLocations;
    /**
     * Site from the intent; keys the remembered storage space in the site store table.
     */
    String site = "";
    ArrayList<ScanManifestItem> scanManifestItems;
    private Context context;

    /**
     * Receives scans delivered as broadcasts. Only the action "com.logistiqo.ACTION" is handled,
     * and the scanned text is read from the datawedge data_string extra, the same action and extra
     * that sendBroadcast(String) writes. Any exception from parsing is printed and dropped, so the
     * receiver stays in place for the next scan.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            intent.getExtras();
            Log.i(TAG, "-->" + action + " Config: com.logistiqo.ACTION");
            if (action.equals("com.logistiqo.ACTION")) {
                try {
                    scanContent = intent.getStringExtra("com.symbol.datawedge.data_string");
                    processContent(scanContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private String scanContent;
    /**
     * From the "scanpallet" extra; when true, submit only updates the first listed item whose
     * barcode equals the product and never creates one.
     */
    boolean scanpallet = false;
    /**
     * Set by a barcode starting with "SO" in the default parser and cleared again at the end of
     * the same call.
     */
    boolean retour = false;

    /**
     * Builds the screen in a fixed order: helpers and preferences first, then intent extras, then
     * the configuration, which must exist before any field is restored because the restore rules
     * depend on its flags. Views are looked up before values are written into them, the scanner
     * input is chosen, picker data is loaded, click handlers are wired, and finally the list and
     * button state are filled from the database.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_manifest);
        context = this;
        getSupportActionBar().setTitle(getResources().getString(R.string.scan));
        scanManifestItemHelper = new ScanManifestItemHelper(this);
        transportUnitHelper = new TransportUnitHelper(this);
        appProblemTypeHelper = new AppProblemTypeHelper(this);
        barcodeTypeHelper = new BarcodeTypeHelper(context);
        siteStoreHelper = new SiteStoreHelper(this);
        settings = getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
        editor = settings.edit();

        use_google = settings.getBoolean("use_google", true);
        use_webfleet = settings.getBoolean("use_webfleet", true);

        // With use_webfleet the screen may rotate freely; otherwise it is locked to portrait.
        if (use_webfleet == true) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        appOrderStatusHelper = new AppOrderStatusHelper(this);

        // The extras bundle is read without a null test, so callers have to pass extras; absent
        // int extras such as idshipment and clientId come back as 0.
        Bundle bundle = getIntent().getExtras();
        createnew = bundle.getBoolean("createnew", false);
        idshipmentdetail = bundle.getString("idshipmentdetail");
        scanpallet = bundle.getBoolean("scanpallet");
        idmanifest = bundle.getString("idmanifest");
        idgroup = bundle.getString("idgroup");
        shipment = bundle.getString("shipment");
        notified_qty = bundle.getString("notified_qty");
        reference = bundle.getString("reference");
        actioncode = bundle.getString("actioncode");
        go_back = bundle.getBoolean("goback");
        site = bundle.getString("site");
        idshipment = bundle.getInt("idshipment");

        storage_space = bundle.getString("storage_space");
        transport_unit = bundle.getString("unit");
        clientId = bundle.getInt("clientId");

        LinearLayout scan_exist_layout = (LinearLayout) findViewById(R.id.scan_exist_layout);
        LinearLayout scan_new_layout = (LinearLayout) findViewById(R.id.scan_new_layout);

        // actioncode must be non-null, because a switch on a null String throws
        // NullPointerException. The new-item layout appears only for SCAN_IN with createnew;
        // SCAN_OUT shows the existing-item layout whatever createnew says.
        switch (actioncode) {
            case "SCAN_IN":
                settingsaction = "scan_in_";
                getSupportActionBar().setTitle(getResources().getString(R.string.scan_in));
                if (createnew) {
                    scan_exist_layout.setVisibility(View.GONE);
                    scan_new_layout.setVisibility(View.VISIBLE);
                } else {
                    scan_exist_layout.setVisibility(View.VISIBLE);
                    scan_new_layout.setVisibility(View.GONE);
                }
                break;
            case "SCAN_OUT":
                settingsaction = "scan_out_";
                scan_exist_layout.setVisibility(View.VISIBLE);
                scan_new_layout.setVisibility(View.GONE);
                getSupportActionBar().setTitle(getResources().getString(R.string.scan_out));
                break;
        }

        // In create mode the configuration id comes from the action-prefixed key, falling back to
        // the global "idbarcodetype" key; in match mode only the global key is used. A value of 0
        // or below leaves barcodeType null.
        if (createnew) {
            barcode_type = settings.getString(settingsaction + "barcode_type", "");
            // the id may have been stored as int or as string
            try{
                idBarcodeType = settings.getInt(settingsaction + "idBarcodeType", settings.getInt("idbarcodetype", 0));
                Log.i(TAG, "idBarcodeType is Integer");
            }catch(Exception e){
                // getInt throws ClassCastException when the stored value is a String; this path
                // parses the prefixed key as text instead, defaulting to "0", and does not consult
                // the global key.
                Log.i(TAG, "idBarcodeType is String");
                idBarcodeType = Integer.valueOf(settings.getString(settingsaction + "idBarcodeType", "0"));
            }
        } else {
            idBarcodeType = settings.getInt("idbarcodetype", 0);
        }
        if (idBarcodeType > 0) {
            barcodeType = barcodeTypeHelper.getBarcodeType(idBarcodeType);
        }
        // Bounds the configuration leaves out fall back to "999" for slc and "9" for llc, the same
        // values the fields start with.
        if (barcodeType != null) {
            if (barcodeType.getMaxSlc() != null) {
                maxSlc = barcodeType.getMaxSlc();
            } else {
                maxSlc = "999";
            }
            if (barcodeType.getMaxLlc() != null) {
                maxLlc = barcodeType.getMaxLlc();
            } else {
                maxLlc = "9";
            }
            barcode_type = barcodeType.getType();
            Log.i(TAG, "maxSlc" + maxSlc);
        } else {
            // Without a configuration (none given, or not among the stored ones) the screen has
            // no fields to ask for.
            Toast.makeText(this, R.string.missing_configuration, Toast.LENGTH_LONG).show();
            finish();
            // Returning right after finish stops the rest of onCreate, which dereferences
            // barcodeType many times and would throw on null.
            return;
        }
        TextView view_configuration = (TextView) findViewById(R.id.view_configuration);
        view_configuration.setText (barcode_type);

        Log.i(TAG, "idBarcodeType:" + idBarcodeType);

        // A site with stored site-store records overrides the storage space from the intent: each
        // record's store is taken and committed in turn, so with several records the last one
        // wins.
        List<SiteStore> siteStores = siteStoreHelper.findSitesStoreBySite(site);
        if (!siteStores.isEmpty()) {
            for (SiteStore siteStore : siteStores) {
                storage_space = siteStore.getStore();
                editor.putString(settingsaction + "storage_space", storage_space);
                editor.commit();
            }
        }
        use_honeywell = settings.getBoolean("use_honeywell", true);
        use_zebra = settings.getBoolean("use_zebra", true);
        use_ct50 = settings.getBoolean("use_ct50", true);
        use_virtual = settings.getBoolean("use_virtual", false);
        phone = settings.getString("phone", App.PHONE);
        clientDB = settings.getString("client_name", "Logistiqo");
        user = settings.getString("user", App.USER);

        barcode_type = settings.getString(settingsaction + "barcode_type", "");
        product = settings.getString(settingsaction + "product", "");

        // These three fields are restored from preferences only when the configuration uses them;
        // otherwise constructionIndex and loadCarrierNumber stay null and reference keeps the
        // intent value.
        if (barcodeType.isConstructionIndex()) {
            constructionIndex = settings.getString(settingsaction + "constructionIndex", "");
        }
        if (barcodeType.isLoadCarrier()) {
            loadCarrierNumber = settings.getString(settingsaction + "loadCarrierNumber", "");
        }
        if (barcodeType.isEditReference()) {
            reference = settings.getString(settingsaction + "reference", "");
        }
        // An empty saved quantity falls back to the configuration's default quantity.
        quantity = settings.getString(settingsaction + "quantity", "");
        if (quantity.equals("")) {
            quantity = barcodeType.getDefaultQty();
        }
        slc = settings.getString(settingsaction + "slc", "");
        llc = settings.getString(settingsaction + "llc", "");
        pallet = settings.getString(settingsaction + "pallet", "");

        problem_type = settings.getString(settingsaction + "problem_type", "");

        // Storage space precedence: site store record, then intent extra, then the saved
        // preference.
        if (storage_space == null || storage_space.isEmpty()) {
            storage_space = settings.getString(settingsaction + "storage_space", "");
        }

        // Transport unit precedence: the "unit" extra, then the saved preference, then the name of
        // the configuration's default transport unit when its id is above 0. If all are empty,
        // updateUnits later takes the first unit in sorted order.
        if (transport_unit == null || transport_unit.isEmpty()) {
            transport_unit = settings.getString(settingsaction + "transport_unit", "");
            if (transport_unit.isEmpty() && barcodeType.getIdTransportUnit() > 0) {
                TransportUnit tu = transportUnitHelper.getTransportUnit(barcodeType.getIdTransportUnit());
                if (tu != null) {
                    transport_unit = tu.getName();
                }
            }
        }

        // Layout
        article_pallet_view = (LinearLayout) findViewById(R.id.article_pallet_view);
        article_quantity_view = (LinearLayout) findViewById(R.id.article_quantity_view);
        load_carrier_number_view = (LinearLayout) findViewById(R.id.load_carrier_number_view);
        new_reference_layout = (LinearLayout) findViewById(R.id.new_reference_layout);
        construction_index_view = (LinearLayout) findViewById(R.id.construction_index_view);
        view_storage_space = (TextView) findViewById(R.id.scan_article_storage_space);
        view_product = (TextView) findViewById(R.id.scan_article_product);
        view_load_carrier_number = (TextView) findViewById(R.id.scan_load_carrier_number);
        view_construction_index = (TextView) findViewById(R.id.scan_construction_index);
        view_new_reference = (TextView) findViewById(R.id.view_new_reference);
        view_quantity = (TextView) findViewById(R.id.view_quantity);
        view_scanned_qty = (TextView) findViewById(R.id.view_scanned_qty);
        view_qty = (TextView) findViewById(R.id.view_qty);
        view_slc = (TextView) findViewById(R.id.view_slc);
        view_llc = (TextView) findViewById(R.id.view_llc);
        view_pallet = (TextView) findViewById(R.id.view_article_pallet);
        view_article_unit = (TextView) findViewById(R.id.view_article_unit);
        view_problem_type = (TextView) findViewById(R.id.scan_article_damage);
        edit_configuration_layout = (LinearLayout) findViewById(R.id.edit_configuration_layout);
        edit_new_reference = (LinearLayout) findViewById(R.id.edit_new_reference);
        edit_article_quantity = (LinearLayout) findViewById(R.id.edit_article_quantity);
        edit_article_pallet = (LinearLayout) findViewById(R.id.edit_article_pallet);
        edit_article_storage_space = (LinearLayout) findViewById(R.id.edit_article_storage_space);
        edit_article_unit = (LinearLayout) findViewById(R.id.edit_article_unit);
        edit_article_product = (LinearLayout) findViewById(R.id.edit_article_product);
        edit_transport_unit_number = (LinearLayout) findViewById(R.id.edit_transport_unit_number);
        edit_construction_index = (LinearLayout) findViewById(R.id.edit_construction_index);
        edit_article_damage = (LinearLayout) findViewById(R.id.edit_article_damage);
        btn_scan_article = (Button) findViewById(R.id.btn_scan_article);
        btn_scan_submit = (Button) findViewById(R.id.btn_scan_submit);
        barcode_list = (ListView) findViewById(R.id.barcode_list);

        ((TextView) findViewById(R.id.view_new_reference)).setText(reference);
        ((TextView) findViewById(R.id.view_shipment)).setText(shipment);
        ((TextView) findViewById(R.id.view_notified_qty)).setText(notified_qty);

        view_qty.setText(quantity);
        view_article_unit.setText(transport_unit);
        view_product.setText(product);
        view_load_carrier_number.setText(loadCarrierNumber);
        view_construction_index.setText(constructionIndex);
        view_storage_space.setText(storage_space);
        view_pallet.setText(pallet);

        article_quantity_view.setVisibility(View.VISIBLE);
        // The pallet row's visibility is the int View constant saved by the default parser when it
        // met a returned item; without one the row starts hidden.
        article_pallet_view.setVisibility(settings.getInt(settingsaction + "VisibilityPallet", View.GONE));

        // Scanner input: virtual adds a button producing sample scans, use_zebra listens for the
        // broadcast and hides the manual button, use_ct50 attaches the Honeywell reader, and
        // otherwise the button opens the external ZXing scanner. The receiver is registered only
        // on the use_zebra path, which onDestroy tolerates when unregistering.
        if (use_virtual) {
            Log.i(TAG, "use_virtual: " + use_virtual);
            setOnClickVirtual();
        } else {
            if (use_zebra) {
                btn_scan_article.setVisibility(View.GONE);
                IntentFilter iFilter = new IntentFilter();
                iFilter.addCategory(Intent.CATEGORY_DEFAULT);
                iFilter.addAction("com.logistiqo.ACTION");
                registerReceiver(myBroadcastReceiver, iFilter);
            } else if (use_ct50) {
                btn_scan_article.setVisibility(View.GONE);
                setOnClickHoneywell();
            } else {
                setOnclickZxing();
            }
        }
        // updateUnits must run after transport_unit is settled because it only fills an empty
        // value, and updateStorageLocations must run before any scan is parsed because the parsers
        // look names up in storageLocations.
        updateScanFields();
        updateProblemTypes();
        updateUnits();
        updateStorageLocations();
        setOnClickInputStorageSpace();
        setOnClickInputProductBarcode();
        setOnClickInputTransportUnitNumber();
        setOnClickInputConstructionIndex();
        setOnClickInputQuantity();
        setOnClickInputPallet();
        setOnClickInputUnit();
        setOnClickInputDamage();
        setOnClickSubmit();

        // The list is loaded before setAdapter, which binds whatever scanManifestItems holds;
        // updateButtons then sets the submit button and the quantity totals.
        scanManifestItems = scanManifestItemHelper.getAllScanManifestItemsForIdShipmentDetail(idshipmentdetail, idmanifest);
        Log.i(TAG, "scanManifestItems:" + idmanifest + "->" + idshipmentdetail + "->" + scanManifestItems.size());
        setAdapter();

        updateButtons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scan_manifest, menu);

        return true;
    }

    /**
     * Handles the two results this screen asks for. A photo result is passed to ImageSender with
     * the path saved by createImageFile and a code derived from actioncode; a ZXing result is
     * parsed through processContent exactly like a hardware scan. Results other than RESULT_OK are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // photo taken via dispatchTakePictureIntent
            case Config.REQUEST_IMAGE_CAPTURE:
                if (resultCode == RESULT_OK) {
                    try {
                        String filename = currentPhotoPath;
                        String actionCOde = "";
                        // ImageSender gets "RECEIPT" for SCAN_IN and "ISSUE" for SCAN_OUT; any
                        // other action code sends an empty code.
                        switch (actioncode) {
                            case "SCAN_IN":
                                actionCOde = "RECEIPT";
                                break;
                            case "SCAN_OUT":
                                actionCOde = "ISSUE";
                                break;
                        }
                        String mailto = "";
                        ImageSender imagesender = new ImageSender();
                        imagesender.send(filename, clientDB, idshipment, shipmentIds, mailto, phone, clientId, context, actionCOde, "", product);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_SCAN_ZING:
                if (resultCode == RESULT_OK) {
                    scanContent = intent.getStringExtra("SCAN_RESULT");
                    Log.i(TAG, "--ZXING-->_IntentResult scanContent" + scanContent);
                    processContent(scanContent);
                }
                break;
        }
    }

    /**
     * Shows or hides the optional rows according to the configuration's flags. For load-carrier
     * configurations llc is forced to "1" and slc to "0" and both are committed, which overrides
     * whatever onCreate restored from preferences. The configuration and reference editors are
     * wired only in create mode.
     */
    private void updateScanFields() {
        if (barcodeType.isSlc()) {
            view_slc.setVisibility(View.VISIBLE);
        } else {
            view_slc.setVisibility(View.GONE);
        }
        if (barcodeType.isLlc()) {
            view_llc.setVisibility(View.VISIBLE);
        } else {
            view_llc.setVisibility(View.GONE);
        }

        if (barcodeType.isConstructionIndex()) {
            construction_index_view.setVisibility(View.VISIBLE);
        } else {
            construction_index_view.setVisibility(View.GONE);
        }
        if (barcodeType.isLoadCarrier()) {
            load_carrier_number_view.setVisibility(View.VISIBLE);
        } else {
            load_carrier_number_view.setVisibility(View.GONE);
        }
        if (barcodeType.isReference()) {
            new_reference_layout.setVisibility(View.VISIBLE);
        } else {
            new_reference_layout.setVisibility(View.GONE);
        }
        if (barcodeType.isLoadCarrier()) {
            load_carrier_number_view.setVisibility(View.VISIBLE);
            llc = "1";
            slc = "0";
            editor.putString(settingsaction + "slc", slc);
            editor.putString(settingsaction + "llc", llc);
            editor.commit();
        }
        if (createnew) {
            setOnClickInputConfiguration();
            setOnClickInputReference();
        }
        view_slc.setText(slc);
        view_llc.setText(llc);
    }

    /**
     * Menu entries: reset_form clears the current article without saving, and photo starts the
     * camera flow whose result reaches onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.reset_form) {
            resetScannedValues();
            return true;
        }
        if (id == R.id.photo) {
            dispatchTakePictureIntent();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Launches a camera app only when one can handle ACTION_IMAGE_CAPTURE and the target file
     * could be created; if createImageFile throws, the exception is printed and nothing is
     * launched. The content URI from the app's FileProvider authority is what lets the camera app
     * write into this app's own directory.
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
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this, "de.welbevo.logistiqo.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, Config.REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Creates an empty file in the app-specific pictures directory named JPEG_ plus a
     * yyyyMMdd_HHmmss timestamp in Berlin time, an underscore, a unique part chosen by
     * createTempFile, and .jpg. Its absolute path goes into currentPhotoPath, which
     * onActivityResult reads after the camera returns.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        String timeStamp = sdf.format(new Date());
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

    /**
     * Loads problem types for the action's group: 1 for SCAN_IN, 2 for SCAN_OUT and 0 otherwise.
     * damage_items receives the names in the helper's order, so the same index in damage_items and
     * in problemtype_items refers to the same type.
     */
    private void updateProblemTypes() {
        int group = 0;
        if (actioncode.equals("SCAN_IN")) {
            group = 1;
        } else if (actioncode.equals("SCAN_OUT")) {
            group = 2;
        }
        problemtype_items = appProblemTypeHelper.getAllProblemTypesForGroup(group);
        List<String> llc = new LinkedList<String>();
        for (AppProblemType problemtype : problemtype_items) {
            Log.i(TAG, problemtype.getId() + " " + problemtype.getName());
            llc.add(problemtype.getName());
        }
        damage_items = new String[problemtype_items.size()];
        int i = 0;
        for (String l : llc) {
            damage_items[i] = l;
            i++;
        }
    }

    /**
     * Loads all transport units, sorts them with TransportUnitComparator and copies their names
     * into unit_items. An empty transport_unit takes the first name in sorted order and is shown;
     * a non-empty one is kept even if it names no listed unit. The isEmpty test relies on
     * transport_unit being non-null at this point.
     */
    private void updateUnits() {
        transportunit_items = transportUnitHelper.getAllTransportUnits();
        Collections.sort(transportunit_items, new TransportUnitComparator());
        List<String> uit = new LinkedList<String>();

        for (TransportUnit unit : transportunit_items) {
            if (transport_unit.isEmpty()) {
                transport_unit = unit.getName();
                view_article_unit.setText(transport_unit);
            }
            uit.add(unit.getName());
        }
        unit_items = new String[transportunit_items.size()];
        int i = 0;
        for (String l : uit) {
            unit_items[i] = l;
            i++;
        }
    }

    /**
     * Fills storage_row from the stored locations. With none stored, a toast warns and a single
     * placeholder named "DEFAULT" is added so the picker still has one entry; its maximum index
     * would otherwise be -1.
     */
    private void updateStorageLocations() {
        StoreLocationHelper storeLocationHelper = new StoreLocationHelper(this);
        storageLocations = storeLocationHelper.getAllStorageLocations();
        if (storageLocations.isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.missing_storage_location), Toast.LENGTH_LONG).show();
            StorageLocation sl = new StorageLocation();
            sl.setDescription("DEFAULT");
            sl.setName("DEFAULT");
            sl.setDescription("");
            storageLocations.add(sl);
        }
        storage_row = new String[storageLocations.size()];
        int i = 0;
        for (StorageLocation storageLocation : storageLocations) {
            storage_row[i] = storageLocation.getName();
            i++;
        }
    }

    /**
     * Shows submit only when product and storage space are set, quantity is not "0", and each
     * field the configuration requires is non-empty: load carrier number for load-carrier types,
     * reference for reference types, quantity for quantity types. Each requirement reads as "flag
     * off, or value present". Example: product "X1", storage "A", quantity "0" keeps submit
     * hidden. When hidden, the manual scan button returns only if neither the broadcast nor the
     * Honeywell path is active. Totals are refreshed on every call.
     */
    private void updateButtons() {
        if ((!barcodeType.isLoadCarrier() || loadCarrierNumber != null)
                && (!barcodeType.isLoadCarrier() || !loadCarrierNumber.isEmpty())
                && product != null
                && !product.isEmpty()
                && storage_space != null
                && !storage_space.isEmpty()
                && !quantity.equals("0")
                && (!barcodeType.isReference() || reference != null)
                && (!barcodeType.isReference() || !reference.isEmpty())
                && (!barcodeType.isQty() || quantity != null)
                && (!barcodeType.isQty() || !quantity.isEmpty())
        ) {
            btn_scan_submit.setVisibility(View.VISIBLE);
            btn_scan_article.setVisibility(View.GONE);
        } else {
            btn_scan_submit.setVisibility(View.GONE);
            if (!use_zebra && !use_ct50) {
                btn_scan_article.setVisibility(View.VISIBLE);
            } else {
                btn_scan_article.setVisibility(View.GONE);
            }
        }
        updateQtys();
    }

    /**
     * Re-reads this shipment detail's items from the database and sums their pieces: view_quantity
     * gets the total of all items and view_scanned_qty the total of those with a scanned-in time.
     * Example: pieces "3" scanned in and "2" not give 5 and 3. Pieces must be numeric text, since
     * Integer.valueOf throws NumberFormatException otherwise. The scanned-out time does not enter
     * either sum.
     */
    private void updateQtys() {
        List<ScanManifestItem> scanManifestItems
                = scanManifestItemHelper.getAllScanManifestItemsForIdShipmentDetail(idshipmentdetail, idmanifest);
        int notscanned = 0;
        int scanned = 0;
        for (ScanManifestItem si : scanManifestItems) {
            if (si.getScannedInOn() != null && si.getScannedInOn().length() > 0) {
                scanned += Integer.valueOf(si.getPieces());
            }
            notscanned += Integer.valueOf(si.getPieces());
        }
        view_quantity.setText("" + notscanned);
        view_scanned_qty.setText("" + scanned);
    }

    private void setOnClickSubmit() {

        btn_scan_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateScanManifestActivityItem();
            }
        });
    }

    /*
        Update or create a new ScanManifestActivityItem
     */
    private void updateScanManifestActivityItem() {
        // First, an item that already carries a time for this action stops the save: create mode
        // checks by product and reference, adding the load carrier number when one is set, while
        // match mode checks by product and storage space; a hit shows a toast and clears the form.
        // Then the pallet, update or create branch runs, each stamping the action's time in
        // dd.MM.yy HH:mm:ss Berlin time and marking the item unprocessed.
        Log.i(TAG, "btn_scan_submit: creatnew:" + createnew);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));

        Log.i(TAG, product);
        List<ScanManifestItem> checkScanManifestItems;
        if (createnew) {
            if (loadCarrierNumber != null && !loadCarrierNumber.isEmpty()) {
                checkScanManifestItems = scanManifestItemHelper.getScanManifestItemsByBarcodeReferenceLoadCarrierNumber(product, reference, loadCarrierNumber);
            } else {
                checkScanManifestItems = scanManifestItemHelper.getScanManifestItemsByBarcodeAndReference(product, reference);
            }
        } else {
            checkScanManifestItems = scanManifestItemHelper.getScanManifestItemsByBarcodeAndStorageLocation(product, storage_space);
        }
        Log.i(TAG, "----->size:" + checkScanManifestItems.size());
        for (ScanManifestItem checkItem : checkScanManifestItems) {
            switch (actioncode) {
                case "SCAN_IN":
                    if (checkItem.getScannedInOn() != null && checkItem.getScannedInOn().length() > 0) {
                        Log.i(TAG, getResources().getString(R.string.barcode_already_scanned));
                        Toast.makeText(this, getResources().getString(R.string.barcode_already_scanned), Toast.LENGTH_LONG).show();
                        resetScannedValues();
                        return;
                    }
                    break;
                case "SCAN_OUT":
                    if (checkItem.getScannedOutOn() != null && checkItem.getScannedOutOn().length() > 0) {
                        Log.i(TAG, getResources().getString(R.string.barcode_already_scanned));
                        Toast.makeText(this, getResources().getString(R.string.barcode_already_scanned), Toast.LENGTH_LONG).show();
                        resetScannedValues();
                        return;
                    }
                    break;
            }
        }

        Location mCurrentLocation;
        Log.i(TAG, "scanpallet:" + scanpallet);
        // Pallet mode never creates an item: a product not found among this shipment detail's
        // items only shows a wrong-barcode toast and keeps the form.
        if (scanpallet) {
            scanManifestItems = scanManifestItemHelper.getAllScanManifestItemsForIdShipmentDetail(idshipmentdetail, idmanifest);
            ScanManifestItem existScanManifestItem = findItemScanManifestPalletItem(product, scanManifestItems);
            if (existScanManifestItem == null) {
                Toast.makeText(this, getResources().getString(R.string.wrong_barcode), Toast.LENGTH_LONG).show();
            } else {
                // Without a known location in App.mCurrentLocation the coordinates are stored as
                // "0.0".
                mCurrentLocation = App.mCurrentLocation;
                if (mCurrentLocation != null) {
                    Log.i(TAG, mCurrentLocation.getLatitude() + ", " + mCurrentLocation.getLongitude());
                    existScanManifestItem.setLat("" + mCurrentLocation.getLatitude());
                    existScanManifestItem.setLng("" + mCurrentLocation.getLongitude());
                } else {
                    existScanManifestItem.setLat("0.0");
                    existScanManifestItem.setLng("0.0");
                }
                existScanManifestItem.setPallet(pallet);
                existScanManifestItem.setStoragespace(storage_space);
                // An item flagged as a return gets action code SCAN_RET_IN instead of the screen's
                // action code; the update branch applies the same rule.
                if (existScanManifestItem.isRetour()) {
                    existScanManifestItem.setActioncode("SCAN_RET_IN");
                } else {
                    existScanManifestItem.setActioncode(actioncode);
                }
                existScanManifestItem.setProblemType(problem_type == null ? "" : problem_type);
                if (idProblemType != null) {
                    existScanManifestItem.setIdProblemType("" + idProblemType);
                } else {
                    existScanManifestItem.setIdProblemType("0");
                }

                switch (actioncode) {
                    case "SCAN_IN":
                        existScanManifestItem.setScannedInOn(sdf.format(new Date()));

                        // Only the pallet branch changes the order status: the status looked up
                        // for receiving or for issuing is passed to setStatus, which writes it
                        // into the saved manifest JSON for this shipment detail.
                        Integer status = 7;
                        AppOrderStatus appOrderStatus = appOrderStatusHelper.getOrderStatus(status);
                        setStatus(appOrderStatus);
                        break;
                    case "SCAN_OUT":
                        existScanManifestItem.setScannedOutOn(sdf.format(new Date()));
                        status = 8;
                        appOrderStatus = appOrderStatusHelper.getOrderStatus(status);
                        setStatus(appOrderStatus);
                        break;
                }
                existScanManifestItem.setScannedBy(user);
                existScanManifestItem.setProcessed(false);
                scanManifestItemHelper.updateScanManifestItem(existScanManifestItem);
                setAdapter();
                resetScannedValues();
                // After a successful pallet or update save with go_back set, the activity leaves
                // through onBackPressed; a newly created item keeps the screen open.
                if (go_back) {
                    Log.i(TAG, "onBackPressed");
                    super.onBackPressed();
                }
            }
        } else {
            scanManifestItems = scanManifestItemHelper.getAllScanManifestItemsForIdShipmentDetail(idshipmentdetail, idmanifest);
            ScanManifestItem existScanManifestItem;
            // The reference only takes part in matching in create mode; in match mode the item is
            // found by product and storage space. A match here is updated in place rather than
            // added again.
            existScanManifestItem = findItemScanManifestItem(product, ((createnew) ? reference : null), loadCarrierNumber, storage_space, scanManifestItems);
            if (existScanManifestItem != null) {
                mCurrentLocation = App.mCurrentLocation;
                if (mCurrentLocation != null) {
                    Log.i(TAG, mCurrentLocation.getLatitude() + ", " + mCurrentLocation.getLongitude());
                    existScanManifestItem.setLat("" + mCurrentLocation.getLatitude());
                    existScanManifestItem.setLng("" + mCurrentLocation.getLongitude());
                } else {
                    existScanManifestItem.setLat("0.0");
                    existScanManifestItem.setLng("0.0");
                }
                // The unit on screen adopts the unit stored on the item, which resetScannedValues
                // below may replace with the configuration's default unit.
                transport_unit = existScanManifestItem.getUnit();
                existScanManifestItem.setPallet(pallet);
                existScanManifestItem.setStoragespace(storage_space);

                if (existScanManifestItem.isRetour()) {
                    existScanManifestItem.setActioncode("SCAN_RET_IN");
                } else {
                    existScanManifestItem.setActioncode(actioncode);
                }

                existScanManifestItem.setProblemType(problem_type == null ? "" : problem_type);
                if (idProblemType != null) {
                    existScanManifestItem.setIdProblemType("" + idProblemType);
                } else {
                    existScanManifestItem.setIdProblemType("0");
                }

                switch (actioncode) {
                    case "SCAN_IN":
                        existScanManifestItem.setScannedInOn(sdf.format(new Date()));
                        break;
                    case "SCAN_OUT":
                        existScanManifestItem.setScannedOutOn(sdf.format(new Date()));
                        break;
                }
                // An empty quantity is saved as one piece; any other text is stored as typed.
                if (!quantity.equals("")) {
                    existScanManifestItem.setPieces(quantity);
                } else {
                    existScanManifestItem.setPieces("1");
                }
                existScanManifestItem.setScannedBy(user);
                existScanManifestItem.setProcessed(false);
                scanManifestItemHelper.updateScanManifestItem(existScanManifestItem);
                setAdapter();
                resetScannedValues();
                if (go_back) {
                    Log.i(TAG, "onBackPressed");
                    super.onBackPressed();
                }
            } else {
                // No matching item, so a new one is built from the form; null slc, llc, problem
                // type id and configuration id are stored as "0" or 0, and scannedBy takes the
                // "phone" preference rather than the user field the update paths use.
                ScanManifestItem scanManifestItem = new ScanManifestItem();
                mCurrentLocation = App.mCurrentLocation;
                if (mCurrentLocation != null) {
                    Log.i(TAG, mCurrentLocation.getLatitude() + ", " + mCurrentLocation.getLongitude());
                    scanManifestItem.setLat("" + mCurrentLocation.getLatitude());
                    scanManifestItem.setLng("" + mCurrentLocation.getLongitude());
                } else {
                    scanManifestItem.setLat("0.0");
                    scanManifestItem.setLng("0.0");
                }
                scanManifestItem.setBarcode(product);
                scanManifestItem.setCustomerReference(reference);
                scanManifestItem.setCreatenew(createnew);
                if (!quantity.equals("")) {
                    scanManifestItem.setPieces(quantity);
                } else {
                    scanManifestItem.setPieces("1");
                }
                if (slc != null) {
                    scanManifestItem.setSlc(slc);
                } else {
                    scanManifestItem.setSlc("0");
                }
                if (llc != null) {
                    scanManifestItem.setLlc(llc);
                } else {
                    scanManifestItem.setLlc("0");
                }
                scanManifestItem.setPallet(pallet);
                scanManifestItem.setUnit(transport_unit);
                scanManifestItem.setStoragespace(storage_space);
                scanManifestItem.setLoadCarrierNumber(loadCarrierNumber);
                scanManifestItem.setConstructionIndex(constructionIndex);
                scanManifestItem.setProblemType(problem_type == null ? "" : problem_type);
                if (idProblemType != null) {
                    scanManifestItem.setIdProblemType("" + idProblemType);
                } else {
                    scanManifestItem.setIdProblemType("0");
                }
                if (idBarcodeType != null) {
                    scanManifestItem.setIdBarcodeType(idBarcodeType);
                } else {
                    scanManifestItem.setIdBarcodeType(0);
                }

                scanManifestItem.setProcessed(false);
                scanManifestItem.setActioncode(actioncode);
                switch (actioncode) {
                    case "SCAN_IN":
                        scanManifestItem.setScannedInOn(sdf.format(new Date()));
                        break;
                    case "SCAN_OUT":
                        scanManifestItem.setScannedOutOn(sdf.format(new Date()));
                        break;
                }
                scanManifestItem.setScannedBy(settings.getString("phone", "NotSet"));
                // The later setIdGroup call is the one that counts: the stored group is idgroup,
                // or "0" when it is null.
                scanManifestItem.setIdGroup((idmanifest == null) ? "0" : idmanifest);
                scanManifestItem.setIdManifest((idmanifest == null) ? "0" : idmanifest);
                scanManifestItem.setIdGroup((idgroup == null) ? "0" : idgroup);
                scanManifestItem.setIdShipmentDetail((idshipmentdetail == null) ? "0" : idshipmentdetail);
                Log.i(TAG, "addScanManifestItem");
                scanManifestItemHelper.addScanManifestItem(scanManifestItem);
                // The list is reloaded with the ids actually stored on the new item, so null ids
                // become "0" in this query as well.
                scanManifestItems = scanManifestItemHelper.getAllScanManifestItemsForIdShipmentDetail(scanManifestItem.getIdShipmentDetail(), scanManifestItem.getIdManifest());
                Log.i(TAG, "scanManifestItems: manifest:" + scanManifestItem.getIdManifest() + " group:" + scanManifestItem.getIdGroup() + " " + scanManifestItem.getIdShipmentDetail() + " " + scanManifestItems.size());
                setAdapter();
                resetScannedValues();
            }
        }
        // Runs after each branch that does not return early; the duplicate path gets the same
        // refresh through resetScannedValues.
        updateButtons();
    }

    /**
     * Returns the first item whose barcode equals the product exactly, or null; case and
     * surrounding spaces count.
     */
    private ScanManifestItem findItemScanManifestPalletItem(String product, List<ScanManifestItem> scanManifestItems) {
        for (ScanManifestItem scanManifestItem : scanManifestItems) {
            if (scanManifestItem.getBarcode().equals(product)) {
                return scanManifestItem;
            }
        }
        return null;
    }

    /**
     * Picks the first match in list order under one of three rules. With a reference and a load
     * carrier number, barcode, customer reference and load carrier number must all be equal; with
     * a reference only, barcode and the item's getReference value; without a reference, barcode
     * and storage space. A null or empty reference selects the last rule.
     */
    private ScanManifestItem findItemScanManifestItem(String product, String reference, String loadCarrierNumber, String storage_space, List<ScanManifestItem> scanManifestItems) {
        if (reference != null && !reference.isEmpty()) {
            if (loadCarrierNumber != null && !loadCarrierNumber.isEmpty()) {
                for (ScanManifestItem scanManifestItem : scanManifestItems) {
                    if (scanManifestItem.getBarcode().equals(product)
                            && scanManifestItem.getCustomerReference().equals(reference)
                            && scanManifestItem.getLoadCarrierNumber().equals(loadCarrierNumber)) {
                        return scanManifestItem;
                    }
                }
            } else {
                for (ScanManifestItem scanManifestItem : scanManifestItems) {
                    if (scanManifestItem.getBarcode().equals(product) && scanManifestItem.getReference().equals(reference)) {
                        return scanManifestItem;
                    }
                }
            }
        } else {
            for (ScanManifestItem scanManifestItem : scanManifestItems) {
                if (scanManifestItem.getBarcode().equals(product) && scanManifestItem.getStoragespace().equals(storage_space)) {
                    return scanManifestItem;
                }
            }
        }
        return null;
    }


    /**
     * Clears the per-article fields after a save, a duplicate or the menu reset: product,
     * reference, load carrier number, construction index, problem type and slc are emptied,
     * storage space and quantity return to the configuration's defaults, and the unit to its
     * default unit when it has one. llc becomes "1" for load-carrier types and "" otherwise;
     * pallet keeps its value. Every value is shown and committed, then updateButtons hides submit
     * because product is empty.
     */
    private void resetScannedValues() {

        product = "";
        reference = "";
        storage_space = barcodeType.getStorageSpace();
        loadCarrierNumber = "";
        constructionIndex = "";
        quantity = barcodeType.getDefaultQty();

        if (barcodeType.getIdTransportUnit() > 0) {
            TransportUnit tu = transportUnitHelper.getTransportUnit(barcodeType.getIdTransportUnit());
            if (tu != null) {
                transport_unit = tu.getName();
            }
        }

        view_product.setText(product);
        view_new_reference.setText(reference);
        view_storage_space.setText(storage_space);
        view_load_carrier_number.setText(loadCarrierNumber);
        view_construction_index.setText(constructionIndex);
        view_article_unit.setText(transport_unit);

        problem_type = "";
        idProblemType = null;
        slc = "";
        llc = "";
        if (barcodeType.isLoadCarrier()) {
            llc = "1";
        }
        view_problem_type.setText(problem_type);
        view_qty.setText(quantity);
        view_slc.setText(slc);
        view_llc.setText(llc);

        // edit_qty and its siblings exist only once the quantity dialog has been opened; this
        // keeps a dialog created earlier in step with the reset values.
        if (edit_qty != null) {
            edit_qty.setText(quantity);
            edit_slc.setText(slc);
            edit_llc.setText(llc);
        }
        editor.putString(settingsaction + "problem_type", problem_type);
        editor.putString(settingsaction + "loadCarrierNumber", loadCarrierNumber);
        editor.putString(settingsaction + "product", product);
        editor.putString(settingsaction + "reference", reference);
        editor.putString(settingsaction + "storage_space", storage_space);
        editor.putString(settingsaction + "constructionIndex", constructionIndex);
        editor.putString(settingsaction + "transport_unit", transport_unit);

        editor.putString(settingsaction + "quantity", quantity);
        editor.putString(settingsaction + "slc", slc);
        editor.putString(settingsaction + "llc", llc);
        editor.commit();
        updateButtons();
    }

    private void setOnClickInputProductBarcode() {
        edit_article_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInputProductBarcode();
            }
        });
    }

    /**
     * Opens a text dialog for the product barcode. An empty product is first replaced by the
     * configuration name followed by a yyMMddHHmmss timestamp, e.g. configuration "K" gives "K"
     * plus 12 digits; that value is assigned at once, before confirmation, but is shown and
     * committed only when the dialog's submit is pressed. The photo icon inside the dialog starts
     * the camera flow.
     */
    private void startInputProductBarcode() {
        if (product.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
            sdf.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            String currentDateTime = sdf.format(new Date());
            product = barcode_type + currentDateTime;
        }
        dialog_product_barcode = new Dialog(ScanManifestActivity.this);
        dialog_product_barcode.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_product_barcode.setContentView(R.layout.dialog_input_product_barcode);
        dialog_product_barcode.setTitle(R.string.label);
        image_photo_article = (ImageView) dialog_product_barcode.findViewById(R.id.image_photo_article);
        product_barcode_input = (EditText) dialog_product_barcode.findViewById(R.id.product_barcode_input);
        product_barcode_input.setText(product);

        btn_submit_product_barcode_input = (Button) dialog_product_barcode.findViewById(R.id.btn_submit_product_barcode_input);
        btn_submit_product_barcode_input.setEnabled(true);
        btn_submit_product_barcode_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                product = product_barcode_input.getText().toString();
                view_product.setText(product);
                editor.putString(settingsaction + "product", product);
                editor.commit();
                dialog_product_barcode.dismiss();
                updateButtons();
            }
        });
        image_photo_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchTakePictureIntent();
            }
        });

        dialog_product_barcode.show();
    }

    private void setOnClickInputTransportUnitNumber() {
        edit_transport_unit_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInputTransportUnitNumber();
            }
        });
    }

    /**
     * Opens a dialog for the load carrier number, which submit stores, shows and commits. Like the
     * product dialog, it first fills an empty product with a generated
     * configuration-plus-timestamp value.
     */
    private void startInputTransportUnitNumber() {
        if (product.isEmpty()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
            sdf.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
            String currentDateTime = sdf.format(new Date());
            product = barcode_type + currentDateTime;
        }
        dialog_transport_unit_number = new Dialog(ScanManifestActivity.this);
        dialog_transport_unit_number.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_transport_unit_number.setContentView(R.layout.dialog_input_transport_unit_number);
        dialog_transport_unit_number.setTitle(R.string.label);
        transport_unit_number_input = (EditText) dialog_transport_unit_number.findViewById(R.id.transport_unit_number_input);
        transport_unit_number_input.setText(loadCarrierNumber);

        btn_submit_transport_unit_number_input = (Button) dialog_transport_unit_number.findViewById(R.id.btn_submit_transport_unit_number_input);
        btn_submit_transport_unit_number_input.setEnabled(true);
        btn_submit_transport_unit_number_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCarrierNumber = transport_unit_number_input.getText().toString();
                view_load_carrier_number.setText(loadCarrierNumber);
                editor.putString(settingsaction + "loadCarrierNumber", loadCarrierNumber);
                editor.commit();
                dialog_transport_unit_number.dismiss();
                updateButtons();
            }
        });
        dialog_transport_unit_number.show();
    }

    private void setOnClickInputConstructionIndex() {
        edit_construction_index.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInputConstructionIndex();
            }
        });
    }

    /**
     * Opens a text dialog prefilled with the current construction index; submit stores, shows and
     * commits the text and re-evaluates the submit button.
     */
    private void startInputConstructionIndex() {
        dialog_construction_index = new Dialog(ScanManifestActivity.this);
        dialog_construction_index.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_construction_index.setContentView(R.layout.dialog_input_construction_index);
        dialog_construction_index.setTitle(R.string.label);
        construction_index_input = (EditText) dialog_construction_index.findViewById(R.id.construction_index_input);
        construction_index_input.setText(constructionIndex);

        btn_submit_construction_index_input = (Button) dialog_construction_index.findViewById(R.id.btn_submit_construction_index_input);
        btn_submit_construction_index_input.setEnabled(true);
        btn_submit_construction_index_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                constructionIndex = construction_index_input.getText().toString();
                view_construction_index.setText(constructionIndex);
                editor.putString(settingsaction + "constructionIndex", constructionIndex);
                editor.commit();
                dialog_construction_index.dismiss();
                updateButtons();
            }
        });
        dialog_construction_index.show();
    }

    private void setOnClickInputStorageSpace() {
        edit_article_storage_space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInputStorageSpace();
            }
        });
    }

    /**
     * Lets the user pick a storage space from storage_row. The picker starts at the row whose name
     * equals the first character of the current storage space, tried only when that value has at
     * least two characters; e.g. "B12" preselects "B", while multi-character names never match.
     * Submit stores the full row name, remembers it for the site and re-evaluates the submit
     * button.
     */
    private void startInputStorageSpace() {
        dialog_storage_space = new Dialog(ScanManifestActivity.this);
        dialog_storage_space.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_storage_space.setContentView(R.layout.dialog_choose_storage_space);
        dialog_storage_space.setTitle(R.string.label);
        storage_space_stringpicker = (NumberPicker) dialog_storage_space.findViewById(R.id.storage_space_stringpicker);
        storage_space_stringpicker.setMinValue(0);
        storage_space_stringpicker.setMaxValue(storage_row.length - 1);
        storage_space_stringpicker.setDisplayedValues(storage_row);
        if (storage_space != null && storage_space.length() > 1) {
            for (int i = 0; i < storage_row.length; i++) {
                if (storage_row[i].equals(storage_space.substring(0, 1))) {
                    storage_space_stringpicker.setValue(i);
                }
            }
        }
        btn_submit_storage_space = (Button) dialog_storage_space.findViewById(R.id.btn_submit_storage_space);
        btn_submit_storage_space.setEnabled(true);
        btn_submit_storage_space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storage_space = storage_row[storage_space_stringpicker.getValue()];
                view_storage_space.setText(storage_space);
                editor.putString(settingsaction + "storage_space", storage_space);
                editor.commit();
                updateStoreSite();
                updateButtons();
                dialog_storage_space.dismiss();
            }
        });
        dialog_storage_space.show();
    }

    /**
     * Remembers the chosen storage space per site so onCreate can restore it next time: every
     * stored record of this site gets the new store, or one record is added when the site has
     * none.
     */
    private void updateStoreSite() {
        List<SiteStore> siteStores = siteStoreHelper.findSitesStoreBySite(site);
        if (!siteStores.isEmpty()) {
            for (SiteStore siteStore : siteStores) {
                siteStore.setStore(storage_space);
                siteStoreHelper.updateSiteStore(siteStore);
                Log.i(TAG, "update SiteStore: " + siteStore.getSite() + " " + siteStore.getStore());
            }
        } else {
            SiteStore siteStore = new SiteStore();
            siteStore.setSite(site);
            siteStore.setStore(storage_space);
            siteStoreHelper.addSiteStore(siteStore);
            Log.i(TAG, "add SiteStore: " + siteStore.getSite() + " " + siteStore.getStore());
        }
    }

    private void setOnClickInputPallet() {
        edit_article_pallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInputPallet();
            }
        });
    }

    /**
     * Opens a text dialog prefilled with the pallet value; submit stores and commits it.
     * resetScannedValues leaves pallet alone, so it carries over to the next article.
     */
    private void startInputPallet() {
        dialog_input_pallet = new Dialog(ScanManifestActivity.this);
        dialog_input_pallet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_input_pallet.setContentView(R.layout.dialog_input_pallet_barcode);
        dialog_input_pallet.setTitle(R.string.label);
        input_pallet = (EditText) dialog_input_pallet.findViewById(R.id.pallet_barcode_input);
        input_pallet.setText(pallet);

        btn_submit_pallet = (Button) dialog_input_pallet.findViewById(R.id.btn_submit_pallet_barcode_input);
        btn_submit_pallet.setEnabled(true);
        btn_submit_pallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pallet = input_pallet.getText().toString();
                view_pallet.setText(pallet);
                editor.putString(settingsaction + "pallet", pallet);
                editor.commit();
                dialog_input_pallet.dismiss();
                updateButtons();
            }
        });
        dialog_input_pallet.show();
    }

    private void setOnClickInputQuantity() {
        edit_article_quantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInputQuantity();
            }
        });
    }

    /**
     * Opens the quantity dialog with optional slc and llc rows. A row is shown only when the
     * configuration enables it, and its input is limited to 0 up to maxSlc or maxLlc through
     * InputFilterMinMax; a hidden row's value is set to "", so submit stores "" for it.
     * Load-carrier types start llc at "1". Submit takes all three texts, shows and commits them.
     * The EditTexts are kept in fields so resetScannedValues can update them.
     */
    private void startInputQuantity() {
        dialog_input_qty = new Dialog(ScanManifestActivity.this);
        dialog_input_qty.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_input_qty.setContentView(R.layout.dialog_input_qty);
        dialog_input_qty.setTitle(R.string.label);

        TextView edit_qty_label = (TextView) dialog_input_qty.findViewById(R.id.edit_qty_label);
        edit_qty_label.setText(R.string.quantity);
        edit_qty = (EditText) dialog_input_qty.findViewById(R.id.edit_qty);
        edit_slc = (EditText) dialog_input_qty.findViewById(R.id.edit_slc);
        edit_llc = (EditText) dialog_input_qty.findViewById(R.id.edit_llc);
        edit_qty.setText(quantity);

        if (barcodeType.isSlc()) {
            TableRow tableRow1 = (TableRow) dialog_input_qty.findViewById(R.id.row2);
            tableRow1.setVisibility(View.VISIBLE);
            edit_slc.setFilters(new InputFilter[]{new InputFilterMinMax("0", maxSlc)});
        } else {
            TableRow tableRow1 = (TableRow) dialog_input_qty.findViewById(R.id.row2);
            tableRow1.setVisibility(View.GONE);
            slc = "";
        }
        if (barcodeType.isLlc()) {
            TableRow tableRow2 = (TableRow) dialog_input_qty.findViewById(R.id.row3);
            tableRow2.setVisibility(View.VISIBLE);
            edit_llc.setFilters(new InputFilter[]{new InputFilterMinMax("0", maxLlc)});
            if (barcodeType.isLoadCarrier()) {
                llc = "1";
            }
        } else {
            TableRow tableRow2 = (TableRow) dialog_input_qty.findViewById(R.id.row3);
            tableRow2.setVisibility(View.GONE);
            llc = "";
        }

        edit_slc.setText(slc);
        edit_llc.setText(llc);

        Button btn_submit = (Button) dialog_input_qty.findViewById(R.id.submitButton);
        btn_submit.setEnabled(true);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quantity = edit_qty.getText().toString();
                slc = edit_slc.getText().toString();
                llc = edit_llc.getText().toString();
                view_qty.setText(quantity);
                view_slc.setText(slc);
                view_llc.setText(llc);
                editor.putString(settingsaction + "quantity", quantity);
                editor.putString(settingsaction + "slc", slc);
                editor.putString(settingsaction + "llc", llc);
                editor.commit();
                dialog_input_qty.dismiss();
                updateButtons();
            }
        });
        dialog_input_qty.show();
    }

    private void setOnClickInputUnit() {
        edit_article_unit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInputUnit();
            }
        });
    }

    /**
     * Does nothing when no transport units exist, because NumberPicker rejects a negative maximum
     * value. Otherwise it preselects the unit with exactly the current name, tried only for names
     * longer than one character, and on submit stores and commits the chosen name. The unit is not
     * part of the submit condition, so updateButtons is not called.
     */
    private void startInputUnit() {
        if (unit_items.length > 0) {
            dialog_unit = new Dialog(ScanManifestActivity.this);
            dialog_unit.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_unit.setContentView(R.layout.dialog_choose_unit);
            dialog_unit.setTitle(R.string.label);
            unit_stringpicker = (NumberPicker) dialog_unit.findViewById(R.id.unit_stringpicker);
            unit_stringpicker.setMinValue(0);
            unit_stringpicker.setMaxValue(unit_items.length - 1);
            unit_stringpicker.setDisplayedValues(unit_items);
            if (transport_unit != null && transport_unit.length() > 1) {
                for (int i = 0; i < unit_items.length; i++) {
                    if (unit_items[i].equals(transport_unit)) {
                        unit_stringpicker.setValue(i);
                    }
                }
            }
            btn_submit_unit = (Button) dialog_unit.findViewById(R.id.btn_submit_unit);
            btn_submit_unit.setEnabled(true);
            btn_submit_unit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    transport_unit = unit_items[unit_stringpicker.getValue()];
                    view_article_unit.setText(transport_unit);
                    editor.putString(settingsaction + "transport_unit", transport_unit);
                    editor.commit();
                    dialog_unit.dismiss();
                }
            });
            btn_cancel_unit = (Button) dialog_unit.findViewById(R.id.btn_cancel_unit);
            btn_cancel_unit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_unit.dismiss();
                }
            });

            dialog_unit.show();
        }
    }

    private void setOnClickInputReference() {
        edit_new_reference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInputReference();
            }
        });
    }

    /**
     * Opens an empty text dialog; the reference is read from the edit_reference view only when
     * submit is pressed, then committed and shown.
     */
    private void startInputReference() {
        Log.i(TAG, "startInputReference");
        dialog_input_reference = new Dialog(ScanManifestActivity.this);
        dialog_input_reference.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_input_reference.setContentView(R.layout.dialog_input_reference);
        dialog_input_reference.setTitle(R.string.label);

        Button submit_reference = (Button) dialog_input_reference.findViewById(R.id.btn_submit_reference);
        submit_reference.setEnabled(true);
        submit_reference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reference = ((TextView) dialog_input_reference.findViewById(R.id.edit_reference)).getText().toString();
                editor.putString(settingsaction + "reference", reference);
                editor.commit();
                view_new_reference.setText(reference);
                dialog_input_reference.dismiss();
                updateButtons();
            }
        });
        dialog_input_reference.show();
    }

    private void setOnClickInputConfiguration() {
        edit_configuration_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInputConfiguration();
            }
        });
    }

    /**
     * Lets the user switch configuration in create mode. Radio buttons list each distinct type
     * name among configurations for code SCAN_ARTICLE_RECEIPT, the current barcode_type is
     * pre-checked, and submit stays disabled until a button is clicked. Submit takes the last
     * configuration with the chosen name, copies its id and slc and llc bounds, commits the id as
     * an int under the prefixed key, the case onCreate reads first, and clears the product.
     */
    private void startInputConfiguration() {
        final RadioGroup radioGroup;
        Log.i(TAG, "startInputConfiguration");
        dialog_choose_configuration = new Dialog(ScanManifestActivity.this);
        dialog_choose_configuration.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_choose_configuration.setContentView(R.layout.dialog_choose_configuration);
        dialog_choose_configuration.setTitle(R.string.label);

        Button submit_configuration = (Button) dialog_choose_configuration.findViewById(R.id.btn_submit_configuration);
        submit_configuration.setEnabled(false);

        List<BarcodeType> barcodeTypes = barcodeTypeHelper.getBarcodeTypesForCode("SCAN_ARTICLE_RECEIPT");
        List<String> barcode_types = new ArrayList<>();
        for (BarcodeType bct : barcodeTypes) {
            if (!barcode_types.contains(bct.getType())) {
                barcode_types.add(bct.getType());
            }
        }
        radioGroup = (RadioGroup) dialog_choose_configuration.findViewById(R.id.configuration_radiobuttons);
        try {
            radioGroup.removeAllViews();
            int i = 0;
            for (String configuration : barcode_types) {
                final RadioButton rdbtn = new RadioButton(this);
                // Button ids are the list positions 0 to n-1, so check(i) and the checked id line
                // up with the buttons added here.
                rdbtn.setId(i);
                rdbtn.setText(configuration);
                rdbtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rdbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking checks the button before this listener runs, so the checked id
                        // names the clicked button; its text becomes barcode_type and enables
                        // submit.
                        final RadioButton radioButton = (RadioButton) dialog_choose_configuration.findViewById(radioGroup.getCheckedRadioButtonId());
                        Toast.makeText(ScanManifestActivity.this, radioButton.getText(), Toast.LENGTH_SHORT).show();
                        barcode_type = radioButton.getText() + "";
                        final Button submit_configuration = (Button) dialog_choose_configuration.findViewById(R.id.btn_submit_configuration);
                        submit_configuration.setEnabled(true);
                    }
                });

                radioGroup.addView(rdbtn);
                if (configuration.equals(barcode_type)) {
                    radioGroup.check(i);
                    rdbtn.setSelected(true);
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        submit_configuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (BarcodeType bc : barcodeTypeHelper.getBarcodeTypesForCode("SCAN_ARTICLE_RECEIPT")) {
                    if (bc.getType().equals(barcode_type)) {
                        idBarcodeType = bc.getId();
                        barcodeType = bc;
                        maxLlc = barcodeType.getMaxLlc() != null ? barcodeType.getMaxLlc() : "9";
                        maxSlc = barcodeType.getMaxSlc() != null ? barcodeType.getMaxSlc() : "999";
                    }
                }
                editor.putInt(settingsaction + "idBarcodeType", idBarcodeType);
                editor.putString(settingsaction + "barcode_type", barcode_type);
                TextView view_configuration = (TextView) findViewById(R.id.view_configuration);
                view_configuration.setText (barcode_type);

                product = "";
                editor.putString(settingsaction + "product", product);
                editor.commit();
                view_product.setText(product);
                dialog_choose_configuration.dismiss();
            }
        });
        dialog_choose_configuration.show();
    }

    private void setOnClickInputDamage() {
        edit_article_damage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDamage();
            }
        });
    }

    /**
     * Shows the problem types of this action's group in a picker and does nothing when there are
     * none. The layout reuses the ids unit_stringpicker, btn_submit_unit and btn_cancel_unit, and
     * so do the fields. Submit maps the chosen name back to an id by scanning problemtype_items,
     * where the last type with that name wins, then shows and commits the name.
     */
    private void startDamage() {
        if (damage_items.length > 0) {
            dialog_problem = new Dialog(ScanManifestActivity.this);
            dialog_problem.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_problem.setContentView(R.layout.dialog_choose_problem_type);
            dialog_problem.setTitle(R.string.label);
            problemtype_stringpicker = (NumberPicker) dialog_problem.findViewById(R.id.unit_stringpicker);
            problemtype_stringpicker.setMinValue(0);
            problemtype_stringpicker.setMaxValue(damage_items.length - 1);
            problemtype_stringpicker.setDisplayedValues(damage_items);
            if (problem_type != null && problem_type.length() > 1) {
                for (int i = 0; i < damage_items.length; i++) {
                    if (damage_items[i].equals(problem_type)) {
                        problemtype_stringpicker.setValue(i);
                    }
                }
            }
            btn_submit_unit = (Button) dialog_problem.findViewById(R.id.btn_submit_unit);
            btn_submit_unit.setEnabled(true);
            btn_submit_unit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    idProblemType = null;
                    problem_type = damage_items[problemtype_stringpicker.getValue()];
                    for (AppProblemType appProblemType : problemtype_items) {
                        if (appProblemType.getName().equals(problem_type)) {
                            idProblemType = appProblemType.getId();
                        }
                    }
                    view_problem_type.setText(problem_type);
                    editor.putString(settingsaction + "problem_type", problem_type);
                    editor.commit();
                    updateButtons();
                    dialog_problem.dismiss();
                }
            });
            btn_cancel_unit = (Button) dialog_problem.findViewById(R.id.btn_cancel_unit);
            btn_cancel_unit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_problem.dismiss();
                }
            });

            dialog_problem.show();
        }
    }

    /**
     * Entry point for every scan source. Text that is null or shorter than two characters is
     * rejected; after trimming, "SUBMIT" saves the form when product and storage space are set,
     * and "PROBLEM_" plus an id selects that type, e.g. "PROBLEM_4" matches the type whose id
     * prints as "4". A PROBLEM text with no matching id falls through to normal parsing. Text over
     * 45 characters is rejected; otherwise field config id 1 uses its own parser, 2 and 3 the
     * default one, 4 its own, and any other id only refreshes the buttons.
     */
    public void processContent(String scanContent) {
        Log.i(TAG, "processContent:" + scanContent);
        Toast.makeText(this, "" + scanContent, Toast.LENGTH_LONG).show();
        if (scanContent == null || scanContent.length() < 2) {
            Toast.makeText(this, getResources().getString(R.string.missing_barcode), Toast.LENGTH_LONG).show();
            return;
        }
        scanContent = scanContent.trim();
        if (scanContent.equals("SUBMIT")) {
            if (!product.isEmpty() && !storage_space.isEmpty()) {
                updateScanManifestActivityItem();
            }
            return;
        }
        if (scanContent.startsWith("PROBLEM")) {
            for (AppProblemType problemType : problemtype_items) {
                if (problemType.getId().toString().equals(scanContent.replace("PROBLEM_", ""))) {
                    problem_type = problemType.getName();
                    idProblemType = problemType.getId();
                    view_problem_type.setText(problem_type);
                    editor.putString(settingsaction + "problem_type", problem_type);
                    editor.commit();
                    updateButtons();
                    return;
                }
            }
        }
        Log.i(TAG, "start checking");

        if (scanContent.length() > 45) {
            Toast.makeText(this, getResources().getString(R.string.non_valid_barcode), Toast.LENGTH_LONG).show();
            return;
        } else {
            switch (barcodeType.getIdFieldConfig()) {
                case 1:
                    processContentFieldConfig1(scanContent);
                    break;
                case 2:
                    processContentFieldConfigDefault(scanContent);
                    break;
                case 3:
                    processContentFieldConfigDefault(scanContent);
                    break;
                case 4:
                    processContentFieldConfig4(scanContent);
                    break;
            }
        }
        updateButtons();
    }

    /**
     * Classifies a scan by the first rule that matches, in this order: an "SO" prefix, a known
     * storage location or the warehouse slot regex, then the quantity, reference, construction
     * index, load carrier and article regexes. Each regex the chain reaches must be non-null
     * because String.matches throws on null, and a scan matching none changes no field. Field
     * config 3 also strips a single identifying letter from quantity, reference, load carrier and
     * article values.
     */
    public void processContentFieldConfigDefault(String barcode) {
        if (barcode.startsWith("SO")) {
            retour = true;
        } else if (storageLocationExists(barcode) || checkRegex(barcode, barcodeType.getRegexWarehouseSlot())) {
            storage_space = barcode;
            view_storage_space.setText(storage_space);
            editor.putString(settingsaction + "storage_space", storage_space);
            updateStoreSite();
        } else if (checkRegex(barcode, barcodeType.getRegexQuantity())) {
            quantity = removeAutomotiveRegex("^[Q]", barcode);
            view_qty.setText(quantity);
            editor.putString(settingsaction + "quantity", quantity);
        } else if (checkRegex(barcode, barcodeType.getRegexReference())) {
            reference = removeAutomotiveRegex("^[N]", barcode);
            view_new_reference.setText(reference);
            editor.putString(settingsaction + "reference", reference);
        } else if (checkRegex(barcode, barcodeType.getRegexConstructionIndex())) {
            constructionIndex = barcode;
            view_construction_index.setText(constructionIndex);
            editor.putString(settingsaction + "constructionIndex", constructionIndex);
        } else if (checkRegex(barcode, barcodeType.getRegexLoadCarrier())) {
            loadCarrierNumber = removeAutomotiveRegex("^[S|M|G]", barcode);
            view_load_carrier_number.setText(loadCarrierNumber);
            editor.putString(settingsaction + "loadCarrierNumber", loadCarrierNumber);
        } else if (checkRegex(barcode, barcodeType.getRegexArticle())) {
            // Article scans may carry a quantity: tabs and '$' both become ';', the first part is
            // the product and the second, with every "I" removed, the quantity. Example "A77$12"
            // gives product "A77" and quantity "12". The quantity is shown but not put into
            // preferences here.
            product = removeAutomotiveRegex("^[P]", barcode);
            product = replaceTab(product);
            String productSave = product;
            productSave = productSave.replace("$", ";");
            Log.i(TAG, "product" + productSave);
            if (productSave.contains(";")) {
                product = productSave.split(";")[0];
                quantity = productSave.split(";")[1].replace("I", "");
                view_qty.setText(quantity);
            }
            Log.i(TAG, "product" + product);
            view_product.setText(product);
            editor.putString(settingsaction + "product", product);
        }
        // retour is cleared right after the classification, so the "SO" flag does not outlive this
        // call.
        retour = false;
        List<ScanManifestItem> scanManifestItems;
        // Existing items are only checked in match mode and only once both product and storage
        // space are known; each matching item then updates the form, so with several the last one
        // wins.
        if (createnew) {
            scanManifestItems = new LinkedList<>();
        } else if (storage_space == null || storage_space.isEmpty() || product == null || product.isEmpty()) {
            scanManifestItems = new LinkedList<>();
        } else {
            scanManifestItems = scanManifestItemHelper.getScanManifestItemsByBarcodeAndStorageLocation(product, storage_space);
        }

        Log.i(TAG, "----->size:" + scanManifestItems.size());
        for (ScanManifestItem scanManifestItem : scanManifestItems) {
            switch (actioncode) {
                case "SCAN_IN":
                    if (scanManifestItem.getScannedInOn() != null && scanManifestItem.getScannedInOn().length() > 0) {
                        Log.i(TAG, getResources().getString(R.string.barcode_already_scanned));
                        Toast.makeText(this, getResources().getString(R.string.barcode_already_scanned), Toast.LENGTH_LONG).show();
                        // Returning here skips the commit, but values put above stay pending in
                        // the shared editor and are written by the next commit elsewhere.
                        return;
                    } else {
                        // For a returned item the screen swaps the quantity row for the pallet row
                        // and saves the choice, which onCreate reads back for the pallet row.
                        if (scanManifestItem.isRetour()) {
                            editor.putInt(settingsaction + "VisibilityQuantity", View.GONE);
                            editor.putInt(settingsaction + "VisibilityPallet", View.VISIBLE);
                            article_quantity_view.setVisibility(View.GONE);
                            article_pallet_view.setVisibility(View.VISIBLE);
                        } else {
                            editor.putInt(settingsaction + "VisibilityQuantity", View.VISIBLE);
                            editor.putInt(settingsaction + "VisibilityPallet", View.GONE);
                            article_quantity_view.setVisibility(View.VISIBLE);
                            article_pallet_view.setVisibility(View.GONE);
                        }
                        // The stored pieces and unit of the item replace the form's quantity and
                        // unit.
                        quantity = scanManifestItem.getPieces();
                        view_quantity.setText(quantity);
                        transport_unit = scanManifestItem.getUnit();
                        view_article_unit.setText(transport_unit);
                        editor.putString(settingsaction + "quantity", quantity);

                    }
                    break;
                case "SCAN_OUT":
                    if (scanManifestItem.getScannedOutOn() != null && scanManifestItem.getScannedOutOn().length() > 0) {
                        Log.i(TAG, getResources().getString(R.string.barcode_already_scanned));
                        Toast.makeText(this, getResources().getString(R.string.barcode_already_scanned), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        transport_unit = scanManifestItem.getUnit();
                        view_article_unit.setText(transport_unit);
                        storage_space = scanManifestItem.getStoragespace();
                        view_storage_space.setText(storage_space);
                        // For issuing, the storage space comes from the item while the saved
                        // preference is cleared rather than set to it.
                        editor.putString(settingsaction + "storage_space", "");
                    }
                    break;
            }
        }
        editor.commit();
        updateButtons();
    }

    /**
     * Parser for field config 1, classifying by prefix and shape instead of regexes. The first
     * matching rule wins: "EK" gives product and reference, L, B, U or Z gives the storage space,
     * a configured suffix, a P prefix or twelve digits gives the product, and a W prefix, fourteen
     * digits or a trailing D gives the reference. Anything else is ignored. Each hit is committed
     * at once, and processContent refreshes the buttons afterwards.
     */
    public void processContentFieldConfig1(String barcode) {
        List<BarcodeType> barcodeTypes = barcodeTypeHelper.getBarcodeTypesForCodeAndType(actioncode, barcode_type);
        for (BarcodeType type : barcodeTypes) {
            type.getIdFieldConfig().intValue();
        }
        //EK barcodes
        if (barcode.startsWith("EK")) {
            String EKString = barcode;
            EKString = EKString.trim();
            // With spaces, runs of two spaces are folded twice, "EK" is removed, the first word
            // becomes the product and the second, cut to 10 characters, the reference. Example "EK
            // 4711 R12" gives product "4711" and reference "R12".
            if (EKString.contains(" ")) {
                EKString = EKString.replace("  ", " ");
                EKString = EKString.replace("  ", " ");
                EKString = EKString.replace("EK", "").trim();
                product = EKString.split(" ")[0];
                product = product.trim();
                reference = EKString.split(" ").length > 1 ? EKString.split(" ")[1] : "";
                reference = reference.trim().substring(0, Math.min(10, reference.trim().length()));
            } else {
                // Without spaces the fields sit at fixed positions: characters 2 to 11 are the
                // product and 12 to 21 the reference, cut short when the barcode is shorter.
                // Example "EKABCDEFGHIJ0123456789" gives "ABCDEFGHIJ" and "0123456789".
                product = barcode.substring(2, Math.min(12, barcode.length()));
                reference = barcode.substring(Math.min(12, barcode.length()), Math.min(22, barcode.length()));
            }
            editor.putString(settingsaction + "product", product);
            editor.commit();
            view_product.setText(product);
            editor.putString(settingsaction + "reference", reference);
            editor.commit();
            view_new_reference.setText(reference);
        }
        // new location
        else if (barcode.startsWith("L") || barcode.startsWith("B") || barcode.startsWith("U") || barcode.startsWith("Z")
                ) {
            // The whole barcode, prefix included, becomes the storage space; unlike the regex
            // parsers, this path does not update the site store record.
            storage_space = barcode;
            editor.putString(settingsaction + "storage_space", barcode);
            editor.commit();
            view_storage_space.setText(barcode);
        } else if (isProduct(barcode) || barcode.startsWith("P")
                || (barcode.matches("[0-9]*") && barcode.length() == 12)) {
            // A leading P is dropped; the other product forms are kept whole.
            if (barcode.startsWith("P")) {
                product = barcode.substring(1);
            } else {
                product = barcode;
            }
            editor.putString(settingsaction + "product", product);
            editor.commit();
            view_product.setText(product);
        } else if (barcode.startsWith("W") || (barcode.matches("[0-9]*") && barcode.length() == 14) || barcode.endsWith("D")) {
            // A trailing D keeps the first 11 characters; otherwise "W1" and then every remaining
            // "W" are removed and the rest cut to 10 characters. Example "W1234567890123" loses
            // "W1" to give "234567890123", which is cut to "2345678901".
            if (barcode.endsWith("D")) {
                reference = barcode.substring(0, Math.min(11, barcode.length()));
            } else {
                reference = barcode.replace("W1", "");
                reference = reference.replace("W", "");
                if (reference.length() > 10) {
                    reference = reference.substring(0, 10);
                }
            }
            editor.putString(settingsaction + "reference", reference);
            editor.commit();
            view_new_reference.setText(reference);
        }
    }

    /**
     * Parser for field config 4, which recognises only storage spaces and articles, the article
     * part working as in the default parser. Afterwards every item in the database with the
     * current product barcode, not only this shipment's, overwrites unit, quantity and storage
     * space and clears the reference, so the last item returned wins. That lookup also runs after
     * a storage space scan, using whatever product is already set.
     */
    public void processContentFieldConfig4(String barcode) {
        if (storageLocationExists(barcode) || checkRegex(barcode, barcodeType.getRegexWarehouseSlot())) {
            storage_space = barcode;
            view_storage_space.setText(barcode);
            editor.putString(settingsaction + "storage_space", storage_space);
            updateStoreSite();
        } else if (checkRegex(barcode, barcodeType.getRegexArticle())) {
            product = removeAutomotiveRegex("^[P]", barcode);
            product = replaceTab(product);
            String productSave = product;
            productSave = productSave.replace("$", ";");
            if (productSave.contains(";")) {
                product = productSave.split(";")[0];
                quantity = productSave.split(";")[1].replace("I", "");
                view_qty.setText(quantity);
            }
            view_product.setText(product);
            editor.putString(settingsaction + "product", product);
        }
        List<ScanManifestItem> scanManifestItems = scanManifestItemHelper.getScanManifestItemsByBarcode(product);
        for (ScanManifestItem scanManifestItem : scanManifestItems) {
            transport_unit = scanManifestItem.getUnit();
            view_article_unit.setText(transport_unit);
            quantity = scanManifestItem.getPieces();
            view_qty.setText(quantity);
            storage_space = scanManifestItem.getStoragespace();
            view_storage_space.setText(storage_space);
            reference = "";
        }
        editor.commit();
        updateButtons();
    }

    /**
     * Exact, case-sensitive comparison against the stored location names.
     */
    private boolean storageLocationExists(String barcode) {
        for (StorageLocation sl : storageLocations) {
            if (barcode.equals(sl.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the barcode ends with one of the suffixes kept in the "suffixes"
     * preference as a ';'-separated list; blank entries are skipped, so an empty preference
     * matches nothing. Example: suffixes "-A;-B" and barcode "123-B" give true.
     */
    private boolean isProduct(String barcode) {
        String sp = settings.getString("suffixes", "");
        String[] suffixes = sp.split(";");
        for (String suf : suffixes) {
            if (suf.trim().length() > 0 && barcode.endsWith(suf.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only field config 3 strips anything. The patterns passed in are start-anchored character
     * classes, so at most one leading character is removed, ignoring case: "^[P]" turns "p123"
     * into "123" and leaves "123" unchanged.
     */
    private String removeAutomotiveRegex(String regex, String barcode) {
        if (barcodeType.getIdFieldConfig() == 3) {
            Pattern pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(barcode);
            barcode = matcher.replaceAll("");
        }
        return barcode;
    }

    /**
     * String.matches requires the whole barcode to match, not just a part of it, e.g. "\\d+"
     * rejects "12a".
     */
    private boolean checkRegex(String barcode, String regex) {
        return barcode.matches(regex);
    }

    /**
     * Turns each tab (char 9) into ';' so tab-separated article scans split the same way as
     * '$'-separated ones.
     */
    private String replaceTab(String productSave) {
        char[] chars = productSave.toCharArray();
        String tmp = "";
        for (char c : chars) {
            if (c == 9) {
                tmp = tmp + ";";
            } else {
                tmp = tmp + c;
            }
        }
        return tmp;
    }

    /**
     * The reader calls back off the UI thread, so parsing, which updates views, is posted to it
     * with runOnUiThread.
     */
    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        Log.i("onBarcodeEvent", event.getBarcodeData());
        scanContent = event.getBarcodeData();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processContent(event.getBarcodeData());
            }
        });
    }

    /**
     * With trigger control set to clientControl in initHoneywellBarcodeReader, the trigger state
     * switches aimer, illumination and decoding together. A reader that is not claimed or
     * unavailable only produces a toast.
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
     * A failed decode only shows a short toast on the UI thread; the form stays as it is.
     */
    @Override
    public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanManifestActivity.this, "No data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Exposes the submit button to other code holding this activity.
     */
    public Button getBtn_scan_submit() {
        return btn_scan_submit;
    }

    /**
     * Claims the reader on every resume and releases it in onPause, so it is held only while this
     * screen is in front. With use_ct50 and no reader, a toast reports it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (use_ct50) {
            if (barcodeReader == null) {
                Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
            }
        }
        if (barcodeReader != null) {
            // acquire the barcode reader resources
            try {
                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
                Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Releasing on pause leaves the reader free for another screen to claim while this one is
        // hidden.
        if (barcodeReader != null) {
            // release the barcode reader resources
            barcodeReader.release();
        }
    }

    /**
     * Removes the Honeywell listeners and unregisters the broadcast receiver. The receiver is only
     * registered on the use_zebra path, and unregisterReceiver throws IllegalArgumentException for
     * one that is not registered, which the catch logs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (barcodeReader != null) {
            // unregister barcode event listener honeywell
            barcodeReader.removeBarcodeListener(this);

            // unregister trigger state change listener
            barcodeReader.removeTriggerListener(this);
        }
        try {
            unregisterReceiver(myBroadcastReceiver);
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * Send a broadcast to the broadcast receiver.
     *
     * @param scanData the scan data passed to the receiver.
     */
    public void sendBroadcast(String scanData) {
        // Overload of the platform method: it wraps text in the action and extra that
        // myBroadcastReceiver reads, so the text reaches processContent whenever that receiver is
        // registered.
        Intent i = new Intent();
        i.setAction("com.logistiqo.ACTION");
        i.putExtra("com.symbol.datawedge.data_string", scanData);

        Log.i(TAG, "sendBroadcast(" + scanData + ")");
        sendBroadcast(i);
    }

    /**
     * Honeywell path: attaches the reader and hides the manual scan button, since the hardware
     * trigger starts scans.
     */
    private void setOnClickHoneywell() {
        initHoneywellBarcodeReader();
        btn_scan_article.setVisibility(View.GONE);
    }

    /**
     * Fallback path: the visible button starts the external ZXing scanner for each scan.
     */
    private void setOnclickZxing() {
        Log.i(TAG, "setOnclickZxing()");
        btn_scan_article.setVisibility(View.VISIBLE);
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startZxing();
            }
        });
    }

    /**
     * Checks whether the ZXing scanner app is installed. If not, it opens the app's store listing
     * when a store app is present, or shows a toast, and returns without scanning. If it is
     * installed, the scan intent is limited to the listed formats and its result comes back to
     * onActivityResult under REQUEST_SCAN_ZING.
     */
    private void startZxing() {
        boolean appInstalled = false;
        try {
            getPackageManager().getApplicationInfo("com.google.zxing.client.android", 0);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (!appInstalled) {
            appInstalled = false;
            List<PackageInfo> packages = getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (PackageInfo pi : packages) {
                if (pi.packageName.equals("com.google.market") || pi.packageName.equals("com.android.vending")) {
                    appInstalled = true;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.zxing.client.android"));
                    startActivity(intent);
                    break;
                }
            }
            if (appInstalled == false) {
                Toast.makeText(getApplicationContext(), "Install PlayStore First", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        Log.i(TAG, "SCAN USING  ZXING");
        Intent callingIntent = new Intent("com.google.zxing.client.android.SCAN");
        callingIntent.setPackage("com.google.zxing.client.android");
        callingIntent.putExtra("SCAN_MODE", "PRODUCT_MODE");
        callingIntent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
        callingIntent.putExtra("KEY_BULK_MODE", true);
        startActivityForResult(callingIntent, REQUEST_SCAN_ZING);
    }

    /**
     * Virtual scanning for devices without a scanner: each button press builds one sample scan and
     * passes it to processContent.
     */
    private void setOnClickVirtual() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addCategory(Intent.CATEGORY_DEFAULT);
        iFilter.addAction("com.logistiqo.ACTION");
        btn_scan_article.setVisibility(View.VISIBLE);
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "createnew" + createnew);
                // simulated scan: fills the next missing field with sample data
                Random rnd = new Random();
                // Random fallbacks of eight and five zero-padded digits, e.g. 42 gives "00000042";
                // they are used only when every field tested below is already filled.
                String pin = String.format("%08d", rnd.nextInt(100000000));
                String pinSuffix = String.format("%05d", rnd.nextInt(100000));
                // Fills the first empty field in the order product, reference, load carrier
                // number, construction index, quantity, using fixed sample strings; the product
                // sample carries a '$' suffix, which the article parsers split off as a quantity.
                if (product == null || product.isEmpty()) {
                    pin = "A2133522500";
                    pinSuffix = "$100";
                } else if (reference == null || reference.isEmpty()) {
                    pin = "AAP0000068705";
                    pinSuffix = "";
                } else if (loadCarrierNumber == null || loadCarrierNumber.isEmpty()) {
                    pin = "000137255897";
                    pinSuffix = "";
                } else if (constructionIndex == null || constructionIndex.isEmpty()) {
                    pin = "04_207A";
                    pinSuffix = "";
                } else if (quantity == null || quantity.isEmpty()) {
                    pin = "Q1285";
                    pinSuffix = "";
                }
                boolean found = false;
                List<ScanManifestItem> sps = scanManifestItemHelper.getAllScanManifestItemsForIdShipmentDetail(idshipmentdetail, idmanifest);
                Log.i(TAG, "pin:" + pin + pinSuffix + " " + sps.size());

                // In match mode the sample is replaced by the barcode of the first item in this
                // shipment detail that has a barcode but no time for the current action; the loop
                // stops at that item.
                if (!createnew) {
                    for (ScanManifestItem spi : sps) {
                        switch (actioncode) {
                            case "SCAN_IN":
                                if (spi.getBarcode() != null && !spi.getBarcode().isEmpty()) {
                                    if (spi.getScannedInOn() == null || spi.getScannedInOn().isEmpty()) {
                                        Log.i(TAG, "pin:" + spi.getBarcode() + " " + spi.getBarcode().length());
                                        pin = spi.getBarcode();
                                        pinSuffix = "";
                                        found = true;
                                    }
                                }
                                break;
                            case "SCAN_OUT":
                                if (spi.getBarcode() != null && !spi.getBarcode().isEmpty()) {
                                    if (spi.getScannedOutOn() == null || spi.getScannedOutOn().length() == 0) {
                                        pin = spi.getBarcode();
                                        pinSuffix = "";
                                        found = true;
                                    }
                                }
                                break;
                        }
                        if (found) {
                            break;
                        }
                    }
                }
                Log.i(TAG, "pin: '" + pin + pinSuffix + "'");
                processContent(pin + pinSuffix);
            }
        });
    }

    /**
     * Attaches this activity to the reader: registers the barcode listener, switches trigger
     * handling to client control so onTriggerEvent drives the scanner, registers the trigger
     * listener and applies the symbology settings collected by SetSymbologies. A rejected trigger
     * property only shows a toast and setup continues. Without a reader nothing happens.
     */
    private void initHoneywellBarcodeReader() {
        Log.i(TAG, "initHoneywellBarcodeReader");
        barcodeReader = MainActivity.getBarcodeObject();
        if (barcodeReader != null) {
            // Barcode setting for honeywell scanner
            Toast.makeText(this, "initHoneywellBarcodeReader", Toast.LENGTH_LONG).show();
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

            HashMap<String, Object> properties = new HashMap<String, Object>();
            // Set Symbologies On/Off
            SetSymbologies.setOn(properties);
            // Apply the settings
            barcodeReader.setProperties(properties);
        }
    }

    /**
     * Rebinds the list to a fresh adapter over scanManifestItems, using the receiving or issuing
     * row adapter by action code; other action codes leave the list as it is. Callers reload
     * scanManifestItems before calling.
     */
    private void setAdapter() {
        switch (actioncode) {
            case "SCAN_IN":
                inadapter = new ScanManifestItemInAdapter(context, R.layout.scan_manifest_item_row, scanManifestItems);
                inadapter.setNotifyOnChange(true);
                inadapter.notifyDataSetChanged();
                barcode_list.setAdapter(inadapter);
                break;
            case "SCAN_OUT":
                outadapter = new ScanManifestItemOutAdapter(context, R.layout.scan_manifest_item_row, scanManifestItems);
                outadapter.setNotifyOnChange(true);
                outadapter.notifyDataSetChanged();
                barcode_list.setAdapter(outadapter);
                break;
        }
    }

    /**
     * Records an order status for this shipment detail in three places: a JSON object saved as
     * "jsonShipment", the detail nodes with a matching idshipmentdetail inside the "jsonManifest"
     * preference, and the same nodes inside each manifest row of the content provider, written
     * back under the row's _id. Any exception, including malformed JSON or a missing detailnodes
     * array, is printed and stops the remaining updates.
     */
    private void setStatus(AppOrderStatus appOrderStatus) {
        try {
            JSONObject jsonstatus = new JSONObject();
            jsonstatus.put("statusname", appOrderStatus.getName());
            jsonstatus.put("statuscode", appOrderStatus.getCode());
            jsonstatus.put("statusdesc", appOrderStatus.getDescription());
            StaticMethods.extractBackgroundColor(jsonstatus.getString("statusdesc"));

            editor.putString("jsonShipment", jsonstatus.toString());
            editor.commit();
            // An empty or absent "jsonManifest" skips the preference copy; it is rewritten only
            // when a node matched.
            if (!settings.getString("jsonManifest", "").isEmpty()) {
                JSONObject jsonlv = new JSONObject(settings.getString("jsonManifest", ""));
                JSONArray nodes = (JSONArray) jsonlv.get("detailnodes");
                boolean change = false;
                for (int i = 0; i < nodes.length(); i++) {
                    JSONObject node_new = nodes.getJSONObject(i);
                    if (node_new.optString("idshipmentdetail", "").equals(idshipmentdetail)) {
                        Log.i(TAG, "Update status in JSON" + node_new.optString("idshipmentdetail", ""));
                        Log.i(TAG, "Update status in JSON" + appOrderStatus.getDescription() + " " + appOrderStatus.getCode());
                        node_new.put("statusdesc", appOrderStatus.getDescription());
                        node_new.put("statuscode", appOrderStatus.getCode());
                        change = true;
                    }
                }
                if (change) {
                    editor.putString("jsonManifest", jsonlv.toString());
                    editor.commit();
                }
            }

            String[] PROJECTION = new String[]{"json", "_id"};
            Cursor cursor = getContentResolver().query(ManifestContentProvider.MANIFEST_URI, PROJECTION, null, null, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    JSONObject jsonlv = new JSONObject(cursor.getString(cursor.getColumnIndex("json")));
                    JSONArray nodes = (JSONArray) jsonlv.get("detailnodes");
                    boolean changed = false;
                    for (int i = 0; i < nodes.length(); i++) {
                        JSONObject node_new = nodes.getJSONObject(i);
                        if (node_new.optString("idshipmentdetail", "").equals(idshipmentdetail)) {
                            Log.i(TAG, "Update status in JSON: " + appOrderStatus.getDescription() + " " + appOrderStatus.getCode());
                            node_new.put("statusdesc", appOrderStatus.getDescription());
                            node_new.put("statuscode", appOrderStatus.getCode());
                            changed = true;
                        }

                        if (changed) {
                            ContentValues values = new ContentValues();
                            values.put("json", jsonlv.toString());
                            String id = "" + cursor.getInt(cursor.getColumnIndex("_id"));
                            // The row URI is the provider's manifest URI followed by "/" and the
                            // row id.
                            Uri uri = Uri.parse(ManifestContentProvider.MANIFEST_URI + "/" + id);
                            getContentResolver().update(uri, values, null, null);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
