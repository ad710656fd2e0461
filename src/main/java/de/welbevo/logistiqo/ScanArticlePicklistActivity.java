/*
 * Runs a warehouse picking screen. The shipment JSON saved in preferences is merged into local
 * barcode item rows, and the rows for the current action code and shipment are listed. Each scan
 * fills in product, receipt, storage space and pallet until a quantity can be booked. Scans come
 * from one source chosen in onCreate: the AIDC BarcodeReader listener, a DataWedge broadcast
 * receiver, a ZXing scan result, or a random virtual code. Every source ends in processContent,
 * which checks the scan against the listed items using the field configuration of the current
 * barcode type, persists accepted values under settingsaction-prefixed keys and refreshes the
 * views. updateButtons then decides from these shared fields whether to keep scanning or offer
 * submit; submitting updates the matching items, records an AppEvent and resets the scanned
 * values.
 */
package de.welbevo.logistiqo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitehelper.BarcodeItemHelper;
import de.welbevo.logistiqo.sqllitehelper.BarcodeTypeHelper;
import de.welbevo.logistiqo.sqllitehelper.CheckboxDetailHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;
import de.welbevo.logistiqo.sqllitetables.BarcodeItem;
import de.welbevo.logistiqo.sqllitetables.BarcodeType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both reader listener interfaces so this instance can be registered on the shared
 * reader from MainActivity.getBarcodeObject(). The registrations are removed again in onDestroy.
 */
public class ScanArticlePicklistActivity extends AppCompatActivity implements BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {

    /**
     * Set to this in onCreate so anonymous listeners and dialogs can reach an Activity context.
     */
    Context context;

    ListView barcode_list;
    SimpleBarcodeAdapter adapter;
    /**
     * Rows shown in the list and searched by processContent, updateEventTable and barcodeExists.
     * When it is replaced (in onCreate and on submitting the type dialog), a new adapter is built
     * around the new list so the view and this field keep sharing one list.
     */
    ArrayList<BarcodeItem> barcodeItems;
    final BarcodeItemHelper barcodeItemHelper = new BarcodeItemHelper(this);
    final BarcodeTypeHelper barcodeTypeHelper = new BarcodeTypeHelper(this);
    final CheckboxDetailHelper checkboxDetailHelper = new CheckboxDetailHelper(this);

    TextView app_order_number;
    TextView app_order_customer_reference;
    TextView view_barcode_type;
    TextView view_storage_space;
    TextView view_product;
    TextView view_receipt;
    TextView view_pallet;
    TextView view_pln_list;

    /**
     * Current barcode type name. It is restored from preferences, then overwritten by fillData,
     * the type dialog, updateDamageReportButton (only when empty) and accepted scans. Its value
     * selects the field configuration that processContent and updateEventTable switch on.
     */
    String barcode_type;

    LinearLayout edit_article_barcode_type;
    LinearLayout scan_article_pallet_view;

    Button btn_scan_article;
    Button btn_scan_submit;
    Button btn_edit_article_items;
    Button btn_edit_damage_report;

    Button btn_submit_article_input;
    Button btn_submit_barcode_type_input;
    ImageView btn_article_add_pln;
    ImageView btn_article_remove_pln;

    LinearLayout qty_layout;
    LinearLayout slc_layout;
    LinearLayout llc_layout;
    LinearLayout weight_layout;
    LinearLayout pln_layout;
    LinearLayout qpu_layout;

    EditText edit_qty;
    EditText edit_slc;
    EditText edit_llc;
    EditText edit_weight;
    EditText edit_pln;
    EditText edit_qpu;
    /**
     * Only a default; onCreate replaces it with the launching intent's "actioncode" extra, which
     * filters both barcode items and barcode types.
     */
    String actioncode = "SCAN_ARTICLE_PICKLIST";
    /**
     * Defaults only, since onCreate reads all four from preferences. onCreate checks them in the
     * order virtual, honeywell, zebra, with ZXing as the last resort; use_ct50 only hides the scan
     * button in updateButtons.
     */
    boolean use_honeywell = true;
    boolean use_zebra = false;
    boolean use_ct50 = false;
    boolean use_virtual = false;
    String client = App.CLIENT;
    String user = App.USER;
    String awb = "";
    String shipment_number="";
    String storage_space;

    String product;
    String receipt;
    String pallet;

    SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * Prefix of every per-screen preference key. For example "picklist_" turns "storage_space"
     * into "picklist_storage_space". It stays empty when the action code matches none of the three
     * known codes.
     */
    String settingsaction="";
    Integer idSenderRow = 0;
    Integer idReceiverRow = 0;
    Integer idCollectGoods = 0;
    /**
     * Scanned and entered values are held as strings; llc and qpu fall back to "0" rather than
     * empty on reset.
     */
    String slc= "";
    String llc= "0";
    String items= "";
    String weight= "";
    String pln ="";
    String qpu="";
    /**
     * PLN entries collected in the quantity dialog. They are kept only in memory; updateButtons
     * requires at least one when show_pln is set.
     */
    List<String> plnlist = new ArrayList<>();

    String json;
    private BarcodeReader barcodeReader;

    Dialog dialog_items;
    Dialog dialog_shipment_type;

    /**
     * Id of the checked radio button in the type dialog; the ids equal the button's position in
     * the type list.
     */
    Integer idSelectedRB =0;
    String scanContent;

    /**
     * Defaults until updateDamageReportButton copies them from the barcode type. They decide which
     * inputs the quantity dialog shows and which fields updateButtons requires before submit is
     * offered.
     */
    boolean show_qty = true;
    boolean show_slc = true;
    boolean show_llc = true;
    boolean show_weight;
    boolean show_pln;
    boolean show_qpu;
    boolean show_plbc;
    /**
     * Upper bounds, as strings, for the InputFilterMinMax on the slc and llc fields; a barcode
     * type replaces them when its values are not null.
     */
    String maxSlc="9";
    String maxLlc="999";

    /**
     * Extra keys and action names of the DataWedge intent API. setOnClickMotorola and
     * startMotorola build the soft-trigger intent from literal strings equal to
     * ACTION_SOFTSCANTRIGGER and EXTRA_PARAMETER, together with DWAPI_TOGGLE_SCANNING.
     */
    private static final String DATA_STRING_TAG = "com.motorolasolutions.emdk.datawedge.data_string";
    private static final String MSR_DATA_TAG = "com.motorolasolutions.emdk.datawedge.msr_data";
    private static final String MSR_TRACK1_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1";
    private static final String MSR_TRACK2_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2";
    private static final String MSR_TRACK3_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3";
    private static final String MSR_TRACK1_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1_status";
    private static final String MSR_TRACK2_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2_status";
    private static final String MSR_TRACK3_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3_status";
    private static final String LABEL_TYPE_TAG = "com.motorolasolutions.emdk.datawedge.label_type";
    private static final String EXTRA_PARAM = "com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER";
    private static final String SOURCE_TAG = "com.motorolasolutions.emdk.datawedge.source";
    private static final String DWAPI_TOGGLE_SCANNING = "TOGGLE_SCANNING";
    private static final String DWAPI_START_SCANNING = "START_SCANNING";
    private static final String DWAPI_STOP_SCANNING = "STOP_SCANNING";
    private static final String ACTION_SOFTSCANTRIGGER = "com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER";
    private static final String DECODE_DATA_TAG = "com.motorolasolutions.emdk.datawedge.decode_data";
    private static String ourIntentAction = "de.welbevo.logistiqo.ARTICLE";
    private static final String TAG = "ScanArticlePicklist";

    // receives scans broadcast by the Zebra DataWedge profile
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        // Logs the action and every extra key, then passes the "com.symbol.datawedge.data_string"
        // extra to processContent for the one action registered in onCreate. Any exception from
        // processing is caught and dropped here, so a failing scan does not propagate out of
        // onReceive.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extras = intent.getExtras();
            Log.i("ScanArticlePicklist", action);
            for (String key : extras.keySet()) {
                Log.i("ScanArticlePicklist", key);
            }
            if (action.equals("com.logistiqo.ACTION")) {
                try {
                    String data = intent.getStringExtra("com.symbol.datawedge.data_string");
                    processContent(data);
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_article_picklist);
        context=this;

        // The launching intent must carry extras holding an "actioncode" string; the rest of
        // onCreate compares it against three known codes.
        Bundle actionbundle = getIntent().getExtras();
        actioncode  = actionbundle.getString("actioncode");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Shared reader owned by MainActivity. When it is null the whole AIDC setup is skipped,
        // and onResume, onPause and onDestroy skip their reader calls too.
        barcodeReader = MainActivity.getBarcodeObject();

        if(barcodeReader != null){
            // register bar code event listener
            barcodeReader.addBarcodeListener(this);

            // set the trigger mode to client control
            try {
                // Client control means trigger presses are delivered to onTriggerEvent, which
                // turns aiming, light and decoding on and off itself. startHoneywell later
                // switches to autoControl.
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "clientControl");
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }
            // register trigger state change listener
            barcodeReader.addTriggerListener(this);

            // All symbology switches, the Code 39 length limit, centre decoding and the disabled
            // bad-read notification are collected in one map and applied with a single
            // setProperties call.
            Map<String, Object> properties = new HashMap<String, Object>();
            // Set Symbologies On/Off
            properties.put("DEC_CODE128_ENABLED", true);
            properties.put("DEC_GS1_128_ENABLED", true);
            properties.put("DEC_QR_ENABLED", true);
            properties.put("DEC_CODE39_ENABLED", true);
            properties.put("DEC_DATAMATRIX_ENABLED", true);
            properties.put("DEC_UPCA_ENABLE", true);
            properties.put("DEC_EAN13_ENABLED", false);
            properties.put("DEC_AZTEC_ENABLED", false);
            properties.put("DEC_CODABAR_ENABLED", false);
            properties.put("DEC_I25_ENABLED", false);
            properties.put("DEC_PDF417_ENABLED", false);
            // Set Max Code 39 barcode length
            properties.put("DEC_CODE39_MAX_LENGTH", 15);
            // Turn on center decoding
            properties.put("DEC_WINDOW_MODE", true);
            // Disable bad read response, handle in onFailureEvent
            properties.put("NTF_BAD_READ_ENABLED", false);
            // Apply the settings
            barcodeReader.setProperties(properties);
        }


        // The action code picks both the title and settingsaction. The prefix must be set before
        // the preference reads below, since they depend on it.
        if(actioncode.equals("SCAN_ARTICLE_STOCKTAKE")){
            getSupportActionBar().setTitle(getResources().getString(R.string.stocktake));
            settingsaction = "stocktake_";
        }else if(actioncode.equals("SCAN_ARTICLE_RECEIPT")){
            getSupportActionBar().setTitle(getResources().getString(R.string.scan_article_receipt));
            settingsaction = "receipt_";
        }else if(actioncode.equals("SCAN_ARTICLE_PICKLIST")){
            getSupportActionBar().setTitle(getResources().getString(R.string.scan_picklist));
            settingsaction = "picklist_";
        }

        settings = getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
        editor = settings.edit();

        // Unlike the field defaults, use_zebra and use_ct50 fall back to true when the preference
        // was never written.
        use_honeywell = settings.getBoolean("use_honeywell", true);
        use_zebra = settings.getBoolean("use_zebra", true);
        use_ct50 = settings.getBoolean("use_ct50", true);
        use_virtual = settings.getBoolean("use_virtual", false);
        client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        user = settings.getString("user", App.USER);
        json = settings.getString("json", "");

        // Restores the partially scanned values from the prefixed keys, so a scan in progress
        // survives leaving and reopening the screen; resetScannedValues clears the same keys.
        storage_space=settings.getString(settingsaction+"storage_space", "");
        barcode_type=settings.getString(settingsaction+"barcode_type", "");
        product=settings.getString(settingsaction+"product", "");
        receipt=settings.getString(settingsaction+"receipt", "");
        pallet=settings.getString(settingsaction+"pallet", "");
        slc = settings.getString(settingsaction+"slc","");
        llc = settings.getString(settingsaction+"llc", "0");
        items = settings.getString(settingsaction+"items","");
        qpu = settings.getString(settingsaction+"qpu","0");

        app_order_number = (TextView) findViewById(R.id.app_order_number);
        app_order_customer_reference = (TextView) findViewById(R.id.app_order_customer_reference);
        view_barcode_type = (TextView) findViewById(R.id.scan_article_barcode_type);
        view_storage_space = (TextView) findViewById(R.id.scan_article_storage_space);
        view_product = (TextView) findViewById(R.id.scan_article_product);
        view_pallet = (TextView) findViewById(R.id.scan_article_pallet);
        view_receipt = (TextView) findViewById(R.id.scan_article_receipt);

        edit_article_barcode_type = (LinearLayout) findViewById(R.id.edit_article_barcode_type);
        scan_article_pallet_view = (LinearLayout) findViewById(R.id.scan_article_pallet_view);

        btn_scan_article = (Button) findViewById(R.id.btn_scan_article);
        btn_scan_submit = (Button) findViewById(R.id.btn_scan_submit);
        btn_edit_article_items = (Button) findViewById(R.id.btn_edit_article_items);
        btn_edit_damage_report = (Button) findViewById(R.id.btn_edit_damage_report);

        barcode_list = (ListView) findViewById(R.id.barcode_list);

        view_storage_space.setText(storage_space);
        view_barcode_type.setText(barcode_type);
        view_product.setText(product);
        view_pallet.setText(pallet);
        view_receipt.setText(receipt);

        if(actioncode.equals("SCAN_ARTICLE_STOCKTAKE")){
            btn_scan_article.setText(R.string.scan_article_stocktake);
        }else if(actioncode.equals("SCAN_ARTICLE_RECEIPT")){
            btn_scan_article.setText(R.string.scan_article_receipt);
        }else if(actioncode.equals("SCAN_ARTICLE_PICKLIST")){
            btn_scan_article.setText(R.string.scan);
        }


        // In the zebra case the on-screen scan button is hidden, and scans arrive only through
        // myBroadcastReceiver on "com.logistiqo.ACTION" with the default category. onDestroy
        // unregisters it.
        if(use_virtual){
            setOnClickVirtual();
        }else if(use_honeywell){
            setOnClickHoneywell();
        }else if(use_zebra){

            btn_scan_article.setVisibility(View.GONE);

            IntentFilter filter = new IntentFilter();
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addAction("com.logistiqo.ACTION");
            registerReceiver(myBroadcastReceiver, filter);
            }else{
            setOnclickZxing();
        }
        // Must run before the item query below: fillData sets shipment_number and inserts the rows
        // that the query then returns.
        fillData(json);

        barcodeItems=barcodeItemHelper.getAllBarcodeItemsForActioncodeAndShipment(actioncode, shipment_number);

        // create an adapter to describe how each row should look
        adapter = new SimpleBarcodeAdapter(this, R.layout.simple_barcode_row, barcodeItems);
        // With notify-on-change set, adapter add/remove calls refresh the list. updateEventTable
        // still calls notifyDataSetChanged, because it edits items in place.
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();

        // set the adapter on the ListView
        barcode_list.setAdapter(adapter);

        // updateDamageReportButton runs before updateButtons because it sets the show_ flags and
        // may default items to "1", and updateButtons reads both.
        setOnClickCheckboxes();
        setOnClickSubmit();
        setOnClickInputItems();
        setOnClickInputShipmentType();

        updateDamageReportButton();

        updateButtons();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scan_article, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The reset menu entry clears all scanned values and their stored copies; the barcode type
        // and the item list are left untouched.
        if (id == R.id.reset_form) {
            resetScannedValues();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses the shipment JSON and, for each entry in "goodsnodes", either updates the matching
     * local rows or inserts a new row. A JSONException at any point is only logged and stops the
     * remaining nodes. Nodes already merged stay written, because each row is saved through
     * barcodeItemHelper as soon as it is built.
     */
    private void fillData(String json){
        Log.i("ScanArticlePicklist", "----->fill data ");

        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        try {
            JSONObject shipment = new JSONObject(json);

            // A missing "number" or "customerReference" throws here, before any node is merged.
            shipment_number = shipment.getString("number");
            app_order_number.setText(shipment_number);
            app_order_customer_reference.setText(shipment.getString("customerReference"));

            view_barcode_type.setText(barcode_type);
            // getInt on idarticle, idshipment, scanned, llc, slc and pieces throws when the key is
            // missing or not numeric, which ends the loop at that node. The opt* fields fall back
            // to empty strings instead.
            JSONArray goodsnodes = (JSONArray) shipment.get("goodsnodes");
            for (int i = 0; i < goodsnodes.length(); i++)
            {
                JSONObject articles = goodsnodes.getJSONObject(i);
                String barcodetype = articles.optString("barcodetype");

                // Each node overwrites barcode_type, so after the loop the field holds the last
                // node's type. The label was set from the earlier value just above.
                barcode_type = barcodetype;
                String artno = articles.optString("artno");
                String idarticle = "" + articles.getInt("idarticle");
                String idshipment = "" + articles.getInt("idshipment");
                String reference = articles.optString("reference");
                String storeloc = articles.optString("storeloc");
                String idstoreloc = articles.optString("idstoreloc");
                String palletbc = articles.optString("palletbc");
                String id = articles.optString("id");

                // Looks up existing rows for this action code, shipment number and storage
                // location, so the same article at two locations yields two separate rows.
                ArrayList<BarcodeItem> barcodes = barcodeItemHelper.getAllBarcodeItemsForActioncodeShipmentAndStoreLocation(actioncode, shipment.getString("number"), storeloc);

                boolean articleFound = false;
                // Row barcodes have the form artno;reference;type. For example, artno "A100",
                // reference "R7" and type "STD" give "A100;R7;STD". processContent splits on ";"
                // and reads index 0 as article, 1 as receipt and 2 as type.
                String barcode = articles.optString("artno") + ";" +articles.optString("reference") + ";" + barcode_type;

                for( BarcodeItem bItem : barcodes) {

                    // Substring match, so every stored barcode containing artno is refreshed with
                    // this node's counts and ids.
                    if(bItem.getBarcode().contains(artno)){
                        articleFound = true;
                        // Removing "-" turns a negative count such as -3 into "3".
                        bItem.setQuantity(("" + articles.getInt("scanned")).replace("-", ""));
                        bItem.setLlc(("" + articles.getInt("llc")).replace("-", ""));
                        bItem.setSlc(("" + articles.getInt("slc")).replace("-", ""));

                        bItem.setLot(articles.optString("lot"));
                        bItem.setBarcode(barcode);
                        bItem.setPallet(palletbc);
                        bItem.setIdArticle(idarticle);
                        bItem.setIdShipment(idshipment);
                        barcodeItemHelper.updateBarcodeItem(bItem);

                        Log.i("ScanArticlePicklist", "---->" +bItem.getLot());
                    }
                }

                Log.i("ScanArticlePicklist", "---->" + barcodes.size() + " " + articleFound);

                // A new row is inserted when none of the location's rows contained artno,
                // including when the location had no rows at all. The planned quantity comes from
                // "pieces".
                if (barcodes.isEmpty() || !articleFound) {
                    BarcodeItem barcodeItem = new BarcodeItem(client, user, awb, barcode, actioncode, articles.optString("createdon"), "false", "");
                    barcodeItem.setShipmentNumber(shipment_number);
                    barcodeItem.setIdArticle(idarticle);
                    barcodeItem.setIdShipment(idshipment);
                    barcodeItem.setPallet(palletbc);
                    barcodeItem.setIdCollectGoods(id);
                    barcodeItem.setStorageLocation(storeloc);
                    barcodeItem.setIdStorageLocation(""+idstoreloc);
                    barcodeItem.setSender(""+idSenderRow);
                    barcodeItem.setReceiver(""+idReceiverRow);
                    barcodeItem.setLot(articles.optString("lot"));
                    barcodeItem.setPlannedQuantity("" + articles.getInt("pieces"));
                    barcodeItem.setQuantity(("" + articles.getInt("scanned")).replace("-", ""));
                    barcodeItem.setLlc(("" + articles.getInt("llc")).replace("-", ""));
                    barcodeItem.setSlc(("" + articles.getInt("slc")).replace("-", ""));
                    barcodeItem.setBarcodeType(barcode_type);
                    Log.i("ScanArticlePicklist", "---->" + barcodeItem.getIdCollectGoods() +" "+ barcodeItem.getAwb() +" "+barcodeItem.getActioncode()+" "+
                            storeloc +" " +idstoreloc +" " + barcode_type + " " + actioncode );
                    barcodeItemHelper.addBarcodeItem(barcodeItem);
                    Log.i("ScanArticlePicklist", "---->" +barcodeItem.getLot());

                }

            }
            } catch (JSONException e) {
                e.printStackTrace();
        }

    }

    /**
     * Opens DamageReportActivity with the action code and key prefix. updateEventTable later reads
     * settingsaction+"damage_report" into the event JSON, and resetScannedValues clears it.
     */
    private void setOnClickCheckboxes(){
        btn_edit_damage_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, DamageReportActivity.class);
                intent.putExtra("actioncode", actioncode);
                intent.putExtra("settingsaction", settingsaction);
                startActivity(intent);
            }
        });

    }

    /**
     * Books the current scan. The article string is rebuilt in the same product;receipt;type form
     * as the row barcodes, so field configuration 1 can match rows by exact string.
     */
    private void setOnClickSubmit(){
        btn_scan_submit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // items must parse as an integer once every "Q" is removed; for example "Q12" gives
            // 12. The submit button is only shown when items is non-empty or the quantity field is
            // hidden, in which case items was defaulted to "1".
            updateEventTable(
                    product + ";" + receipt + ";" + barcode_type,
                    storage_space,
                    0,
                    Integer.valueOf(items.replace("Q", "")));
            resetScannedValues();
        }
    });}

    /**
     * Clears the scanned values in memory and under their prefixed keys, then recomputes button
     * state. When the quantity field is hidden, items becomes "1" in memory while its stored value
     * is cleared to empty.
     */
    private void resetScannedValues(){
        storage_space="";
        product = "";
        pallet = "";
        items = show_qty ? "" : "1";
        receipt = "";
        slc = "";
        llc = "0";
        weight = "";
        qpu="0";
        editor.putString(settingsaction+"damage_report", "");
        editor.putString(settingsaction+"storage_space", "");
        editor.putString(settingsaction+"product", "");
        editor.putString(settingsaction+"receipt", "");
        editor.putString(settingsaction + "pallet", "");
        editor.putString(settingsaction+"items", "");
        editor.putString(settingsaction+"slc", "");
        editor.putString(settingsaction+"llc", "0");
        editor.putString(settingsaction+"weight", "");
        editor.putString(settingsaction+"qpu", "0");
        editor.commit();

        view_pallet.setText(pallet);
        view_product.setText(product);
        view_receipt.setText(receipt);
        view_storage_space.setText(storage_space);
        updateButtons();
    }

     /**
      * updateButtons runs right after the dialog is shown, before any choice is made; submitting
      * the dialog calls it again.
      */
     private void setOnClickInputShipmentType(){
        edit_article_barcode_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInputShipmentType();
                updateButtons();
            }});
    }


    /**
     * Builds a dialog with one radio button per distinct barcode type name for the action code.
     * The chosen name is kept in barcode_type as soon as a button is clicked, and persisted and
     * applied only when the dialog's submit button is pressed.
     */
    private void startInputShipmentType() {
        dialog_shipment_type = new Dialog(this);
        dialog_shipment_type.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_shipment_type.setContentView(R.layout.dialog_input_shipment_type);
        dialog_shipment_type.setTitle(R.string.label);

        btn_submit_barcode_type_input = (Button) dialog_shipment_type.findViewById(R.id.btn_submit_shipment_type_input);

        // Submit stays disabled until a radio button has been clicked, so pressing submit without
        // a choice is not possible.
        btn_submit_barcode_type_input.setEnabled(false);


        // Several rows can share a type name; the list keeps each name once, in first-seen order.
        final List<BarcodeType> barcodeTypes = barcodeTypeHelper.getBarcodeTypesForCode(actioncode);
        List<String> barcodeTypeList = new ArrayList<String>();
        for( BarcodeType bTypes : barcodeTypes) {

            if(!barcodeTypeList.contains(bTypes.getType())){
                barcodeTypeList.add(bTypes.getType());
            }
        }

            // Find the radio group
        final RadioGroup radioGroup = (RadioGroup) dialog_shipment_type.findViewById(R.id.shipment_type_radiobuttons);
        try {
            radioGroup.removeAllViews();

            // Add the buttons
            int i=0;
            for(String type : barcodeTypeList){
                RadioButton radioButton;
                radioButton = new RadioButton(this);
                // Ids are the positions 0, 1, 2, and so on; the click handler looks the checked
                // button up again by this id.
                radioButton.setId(i++);
                radioButton.setText(type);
                radioButton.setLayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                   radioButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                              // Get the clicked radio button
                            idSelectedRB = radioGroup.getCheckedRadioButtonId();
                            // Get a reference to the clicked radio button
                            RadioButton r = (RadioButton)  dialog_shipment_type.findViewById(idSelectedRB);
                              Toast.makeText(ScanArticlePicklistActivity.this, r.getText(),Toast.LENGTH_SHORT).show();
                              barcode_type=r.getText()+"";
                              btn_submit_barcode_type_input.setEnabled(true);
                        }
                    });

                radioGroup.addView(radioButton);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        btn_submit_barcode_type_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Persists the choice before reloading, so the type survives reopening the screen.
                editor.putString(settingsaction+"barcode_type", barcode_type);
                editor.commit();
                view_barcode_type.setText(barcode_type);

                // Reloads the rows filtered by type only, not by shipment. An empty type yields an
                // empty list, and a new adapter is attached because the list object changes.
                if (barcode_type.length() > 0) {

                   barcodeItems = barcodeItemHelper.getAllBarcodeItemsForActioncodeAndBarcodeType(actioncode, barcode_type);

                    } else {
                    barcodeItems = new ArrayList<BarcodeItem>();
                }

                // create an adapter to describe how each row should look
                adapter = new SimpleBarcodeAdapter(context, R.layout.simple_barcode_row, barcodeItems);
                adapter.setNotifyOnChange(true);

                // set the adapter on the ListView
                barcode_list.setAdapter(adapter);

                // updateDamageReportButton must run after the type change so the show_ flags,
                // limits and damage-report visibility follow the new type before updateButtons
                // reads them.
                dialog_shipment_type.dismiss();
                updateDamageReportButton();
                updateButtons();
            }
        });
        dialog_shipment_type.show();
    }



    /**
     * Copies field visibility flags and slc/llc limits from the barcode types. With an empty
     * barcode_type every type for the action code is visited; otherwise only those with that name.
     * Each iteration overwrites the flags, limits and checkbox list, so the last type visited
     * wins. When barcode_type was empty, the first type's name is adopted, shown and persisted.
     */
    private void updateDamageReportButton(){

        List<BarcodeType> barcodeTypes;
        if(barcode_type.equals("")){
            barcodeTypes = barcodeTypeHelper.getBarcodeTypesForCode(actioncode) ;
           }else{
            barcodeTypes = barcodeTypeHelper.getBarcodeTypesForCodeAndType(actioncode, barcode_type) ;
        }

        List checkboxDetails = new ArrayList<>();

        for(BarcodeType barcodeType : barcodeTypes){

                show_qty = barcodeType.isQty();
                show_slc = barcodeType.isSlc();
                show_llc = barcodeType.isLlc();
                show_weight = barcodeType.isWeight();
                show_pln = barcodeType.isPln();
                show_qpu = barcodeType.isQtyUnit();
                show_plbc = barcodeType.isPlbc();

                maxSlc = (barcodeType.getMaxSlc() != null ? barcodeType.getMaxSlc() : "9");
                maxLlc = (barcodeType.getMaxLlc() != null ? barcodeType.getMaxLlc() : "999");
                // Collects checkbox details for both the left and right checkbox ids; the
                // damage-report button is shown only when this combined list is non-empty.
                checkboxDetails = checkboxDetailHelper.getAllCheckboxDetailsByIdAppCB(barcodeType.getCbleft());
                checkboxDetails.addAll(checkboxDetailHelper.getAllCheckboxDetailsByIdAppCB(barcodeType.getCbright()));

                if(barcode_type.equals("")) {
                    barcode_type = barcodeType.getType();
                    view_barcode_type.setText(barcode_type);
                    editor.putString(settingsaction + "barcode_type", barcode_type);
                    editor.commit();
                }

        }

        // With the quantity hidden, an empty item count defaults to "1" (also stored) so that
        // submit can still produce a number.
        if(!show_qty){
            if(items.equals("")) {
                items = "" + 1;
                editor.putString(settingsaction + "items", items);
                editor.commit();
            }

            }

        if(checkboxDetails.isEmpty()){
            btn_edit_damage_report.setVisibility(View.GONE);
        }else{
            btn_edit_damage_report.setVisibility(View.VISIBLE);
        }

        // The pallet row is shown only when the type asks for a pallet barcode; updateButtons
        // requires a pallet under the same flag.
        if(!show_plbc){
            scan_article_pallet_view.setVisibility(View.GONE);
        }else{
            scan_article_pallet_view.setVisibility(View.VISIBLE);
        }
    }

    private void setOnClickInputItems(){
        btn_edit_article_items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startInputItems();
            }});
    }

    /**
     * Opens the quantity dialog prefilled with the current values and shows only the inputs the
     * show_ flags enable. Nothing is stored until its submit button is pressed.
     */
    private void startInputItems() {
        dialog_items = new Dialog(this);
        dialog_items.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_items.setContentView(R.layout.dialog_input_article_qty);
        dialog_items.setTitle("");

        weight_layout = (LinearLayout) dialog_items.findViewById(R.id.scan_article_weight_layout);
        qty_layout = (LinearLayout) dialog_items.findViewById(R.id.scan_article_qty_layout);
        slc_layout = (LinearLayout) dialog_items.findViewById(R.id.scan_article_slc_layout);
        llc_layout = (LinearLayout) dialog_items.findViewById(R.id.scan_article_llc_layout);
        pln_layout = (LinearLayout) dialog_items.findViewById(R.id.scan_article_pln_layout);
        qpu_layout = (LinearLayout) dialog_items.findViewById(R.id.scan_article_qpu_layout);

        edit_slc = (EditText) dialog_items.findViewById(R.id.scan_article_slc);
        edit_llc = (EditText) dialog_items.findViewById(R.id.scan_article_llc);
        edit_qty = (EditText) dialog_items.findViewById(R.id.scan_article_qty);
        edit_weight = (EditText) dialog_items.findViewById(R.id.scan_article_weight);
        edit_pln = (EditText) dialog_items.findViewById(R.id.scan_article_pln);
        edit_qpu = (EditText) dialog_items.findViewById(R.id.scan_article_qpu);

        edit_qty.setText(items);
        edit_qty.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit_slc.setText(slc);
        edit_slc.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit_llc.setText(llc);
        edit_llc.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit_weight.setText(weight);
        edit_qpu.setText(qpu);
        edit_qpu.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Min - Max Filter
        edit_slc.setFilters(new InputFilter[]{new InputFilterMinMax("0", maxSlc) });
        edit_llc.setFilters(new InputFilter[]{new InputFilterMinMax("0", maxLlc) });


        btn_submit_article_input = (Button) dialog_items.findViewById(R.id.btn_submit_article_input);
        btn_article_add_pln = (ImageView) dialog_items.findViewById(R.id.btn_article_add_pln);
        btn_article_remove_pln = (ImageView) dialog_items.findViewById(R.id.btn_article_remove_pln);

        view_pln_list = (TextView) dialog_items.findViewById(R.id.view_pln_list);
        // Shows the list in List.toString form, for example "[10, 9]".
        view_pln_list.setText(plnlist.toString());

        if(show_qty){
            edit_qty.setVisibility(View.VISIBLE);
            qty_layout.setVisibility(View.VISIBLE);
        }else{
            edit_qty.setVisibility(View.GONE);
            qty_layout.setVisibility(View.GONE);
        }

        if(show_qpu){
            edit_qpu.setVisibility(View.VISIBLE);
            qpu_layout.setVisibility(View.VISIBLE);
        }else{
            edit_qpu.setVisibility(View.GONE);
            qpu_layout.setVisibility(View.GONE);
        }

        if(show_slc){
            edit_slc.setVisibility(View.VISIBLE);
            slc_layout.setVisibility(View.VISIBLE);
        }else{
            edit_slc.setVisibility(View.GONE);
            slc_layout.setVisibility(View.GONE);
        }

        if(show_llc){
            edit_llc.setVisibility(View.VISIBLE);
            llc_layout.setVisibility(View.VISIBLE);
        }else{
            edit_llc.setVisibility(View.GONE);
            llc_layout.setVisibility(View.GONE);
        }
        if(show_weight){
            edit_weight.setVisibility(View.VISIBLE);
            weight_layout.setVisibility(View.VISIBLE);
        }else{
            edit_weight.setVisibility(View.GONE);
            weight_layout.setVisibility(View.GONE);
        }

        if(show_pln){
            edit_pln.setVisibility(View.VISIBLE);
            pln_layout.setVisibility(View.VISIBLE);
            btn_article_add_pln.setVisibility(View.VISIBLE);
            btn_article_remove_pln.setVisibility(View.VISIBLE);
        }else{
            edit_pln.setVisibility(View.GONE);
            pln_layout.setVisibility(View.GONE);
            btn_article_add_pln.setVisibility(View.GONE);
            btn_article_remove_pln.setVisibility(View.GONE);
        }

        // Adds the typed PLN once and then sorts the list as strings, so "10" sorts before "9".
        // The input is cleared only when something was typed.
        btn_article_add_pln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pln=edit_pln.getText().toString();
                if(pln.length()>0 ){
                    if(!plnlist.contains(pln)){
                        plnlist.add(pln);
                    }
                    Collections.sort(plnlist);
                    view_pln_list.setText(plnlist.toString());
                    pln = "";
                    edit_pln.setText(pln);
                }
            }
        });

        // Removes the typed PLN if present; an unknown value only clears the input.
        btn_article_remove_pln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pln=edit_pln.getText().toString();
                if(pln.length()>0) {
                    if (plnlist.contains(pln)) {
                        plnlist.remove(pln);
                    }
                    view_pln_list.setText(plnlist.toString());
                    pln = "";
                    edit_pln.setText(pln);
                }
            }
        });
        // Reads all five inputs, including hidden ones, which keep their prefilled values. It
        // stores them under the prefixed keys, recomputes button state, then closes the dialog.
        btn_submit_article_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                items = edit_qty.getText()+"";
                slc = edit_slc.getText()+"";
                llc = edit_llc.getText()+"";
                weight = edit_weight.getText()+"";
                qpu = edit_qpu.getText()+"";

                editor.putString(settingsaction+"items", items);
                editor.putString(settingsaction+"slc", slc);
                editor.putString(settingsaction+"llc", llc);
                editor.putString(settingsaction+"weight", weight);
                editor.putString(settingsaction+"qpu", qpu);
                editor.commit();

                updateButtons();
                dialog_items.dismiss();
            }
        });
        dialog_items.show();

    }

    /**
     * Chooses one of three states. When every required field is filled, submit replaces the scan
     * button. When only the identifying fields (type, storage space, product, receipt and, if
     * required, pallet) are filled, scanning stays available and the edit buttons are enabled.
     * Otherwise the edit buttons are disabled. barcode_type and storage_space need at least two
     * characters; the other fields need one.
     */
    private void updateButtons(){

        // Concatenating the two codes catches both being zero. slc "0" with llc "0" gives "00" and
        // blocks submit while either is shown; slc "0" with llc "12" gives "012" and passes.
        String slcllc = slc + llc;
        if(barcode_type.length()>1 && storage_space.length()>1 &&
                (plnlist.size() >0 || !show_pln) && (pallet.length()>0 || !show_plbc) && product.length() > 0 && receipt.length() > 0 &&
                (items.length() > 0 || !show_qty) && ((slc.length() > 0 && !slcllc.equals("00")) || !show_slc) && ((llc.length()>0 && !slcllc.equals("00")) || !show_llc) && ((weight.length()>0 && !weight.equals("0")) || !show_weight) )  {
            Log.i("ScanArticlePicklist", "---> ALL INPUTS DONE");
            btn_scan_article.setVisibility(View.GONE);
            btn_scan_submit.setVisibility(View.VISIBLE);
            btn_edit_damage_report.setEnabled(true);
            btn_edit_article_items.setEnabled(true);

        }else{
            if(barcode_type.length()>1  && storage_space.length()>1 && product.length() > 0 && (pallet.length()>0 || !show_plbc) && receipt.length() > 0){
                btn_scan_article.setVisibility(View.VISIBLE);
                btn_scan_submit.setVisibility(View.GONE);
                btn_edit_damage_report.setEnabled(true);
                btn_edit_article_items.setEnabled(true);
            }else {
                btn_scan_article.setVisibility(View.VISIBLE);
                btn_scan_submit.setVisibility(View.GONE);
                btn_edit_damage_report.setEnabled(false);
                btn_edit_article_items.setEnabled(false);
            }
        }

        // With use_ct50 the scan button is hidden regardless of the state above, so submit can
        // still appear.
        if(use_ct50){
            btn_scan_article.setVisibility(View.GONE);

        }

    }



    /**
     * Makes a random six-digit, zero-padded code, for example 42 becomes "000042", and feeds it
     * through the same path as a real scan.
     */
    private void setOnClickVirtual() {
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String barcode = String.format("%06d", new Random().nextInt(1000000));
                processContent(barcode+"");


            }
        });
    }

    /**
     * Re-applies the reader setup on every press rather than starting a scan directly.
     */
    private void setOnClickHoneywell() {
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startHoneywell();

            }
        });


    }

    /**
     * Binds the scan button to a DataWedge soft-trigger broadcast with the toggle parameter and
     * shows a toast; it does not read the result, which arrives through a broadcast.
     */
    private void setOnClickMotorola() {
        Log.i("ScanArticlePicklist", "----->+setOnClickMotorola()");
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ScanArticlePicklist", "-----> SCAN USING MOTOROLA");
                Intent dwIntent = new Intent();
                dwIntent.setAction("com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER");
                dwIntent.putExtra("com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER", DWAPI_TOGGLE_SCANNING);
                sendBroadcast(dwIntent);
                Toast.makeText(v.getContext(), "Soft scan trigger toggled.", Toast.LENGTH_SHORT).show();
                Log.i("ScanArticlePicklist", "-----> STOP SCAN USING MOTOROLA");
            }
        });
    }


    /**
     * Fetches the shared reader again and removes each listener before adding it, so repeated
     * presses leave this activity registered once. It switches the reader to autoControl and
     * applies the symbology map that SetSymbologies.setOn fills.
     */
    private void startHoneywell() {

        barcodeReader = MainActivity.getBarcodeObject();
        if(barcodeReader != null){
            // register bar code event listener
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.addBarcodeListener(this);

            // set the trigger mode to automatic control
            try {
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }
            // register trigger state change listener
            barcodeReader.removeTriggerListener(this);
            barcodeReader.addTriggerListener(this);

            HashMap<String, Object> properties = new HashMap<String, Object>();
            SetSymbologies.setOn(properties);
            barcodeReader.setProperties(properties);
        }

    }

    /**
     * Sends the same toggle soft-trigger broadcast as setOnClickMotorola, without a toast.
     */
    private void startMotorola() {

        Log.i("ScanArticlePicklist", "-----> SCAN USING MOTOROLA");
        Intent dwIntent = new Intent();
        dwIntent.setAction("com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER");
        dwIntent.putExtra("com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER", DWAPI_TOGGLE_SCANNING);
        sendBroadcast(dwIntent);

    }


    /**
     * Used when no other scanner flag is set; each press starts the ZXing flow.
     */
    private void setOnclickZxing() {
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startZxing();

            }
        });


    }

    private void startZxing() {

        boolean installed = false;
        try {
            // getApplicationInfo throws NameNotFoundException when the ZXing package is absent,
            // which is how installation is detected.
            getPackageManager().getApplicationInfo("com.google.zxing.client.android", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed == false) {
            boolean marketFound = false;
            // Looks for a store app among the installed packages; the first one found opens the
            // ZXing store page, and if none is found only a toast is shown.
            final List<PackageInfo> otherApps = getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (PackageInfo otherApp : otherApps) {
                if (otherApp.packageName.equals("com.google.market") || otherApp.packageName.equals("com.android.vending")) {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
                            .parse("http://play.google.com/store/apps/details?id="
                                    + "com.google.zxing.client.android"));
                    startActivity(goToMarket);
                    marketFound = true;
                    break;
                }
            }
            if (marketFound == false)
            {
                Toast.makeText(getApplicationContext(), "Install PlayStore First", Toast.LENGTH_SHORT).show();
            }

        } else {
            Log.i("ScanArticlePicklist", "SCAN USING  ZXING");
            Intent in = new Intent("com.google.zxing.client.android.SCAN");
            in.setPackage("com.google.zxing.client.android");
            // Requests the listed formats in product mode. The result comes back under request
            // code 0 and is read in onActivityResult from the "SCAN_RESULT" extra.
            in.putExtra("SCAN_MODE", "PRODUCT_MODE");

            in.putExtra("SCAN_FORMATS",
                    "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,"
                            + "EAN_13,EAN_8,UPC_A,QR_CODE");
            in.putExtra("KEY_BULK_MODE", true);

            startActivityForResult(in, 0);

        }

    }

     /**
      * Posted to the UI thread because processContent updates views and shows dialogs.
      */
     @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {

        Log.i("onBarcodeEvent", event.getBarcodeData());
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // update UI to reflect the data
                processContent(event.getBarcodeData());

            }
        });

    }

    /**
     * Only used in client control mode: aiming, light and decoding follow the trigger state, on
     * while pressed. Scanner exceptions are reported by toast rather than thrown.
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
     * Shows a short "No data" toast on the UI thread; the reader's own bad-read notification was
     * turned off in onCreate.
     */
    @Override
    public void onFailureEvent(BarcodeFailureEvent event) {
         runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(ScanArticlePicklistActivity.this, "No data", Toast.LENGTH_SHORT).show();


            }
        });
    }
    /**
     * Claims the reader on every resume; onPause releases it so no scan events arrive while the
     * screen is paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(barcodeReader != null){
            try{
                barcodeReader.claim();
            }catch(ScannerUnavailableException e){
                e.printStackTrace();
                Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // release the scanner claim so we don't get any scanner
        // notifications while paused.
        if(barcodeReader != null){
            barcodeReader.release();
        }
    }

    /**
     * unregisterReceiver throws when the receiver was never registered, which happens whenever the
     * zebra branch was not taken in onCreate; the catch only logs that.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregister barcode event listener honeywell
        if(barcodeReader != null){
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.removeTriggerListener(this);
        }
        // unregister barcode event receiver zebra
        try{unregisterReceiver(myBroadcastReceiver);}
        catch(Exception ex){
            Log.e(TAG, ""+ex);
        }

    }

    /**
     * scanContent is reset first, so a cancelled scan or another request code passes null to
     * processContent, which then shows the missing-barcode toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        scanContent = null;
        if (requestCode == 0)
        {
            if (resultCode == RESULT_OK) {

                scanContent = intent.getStringExtra("SCAN_RESULT");
                Log.i("ScanArticlePicklist", "--ZXING-->_IntentResult scanContent" + scanContent);

            }
        }
        processContent(scanContent);
    }

    /**
     * Interprets one scan. Scans shorter than three characters are rejected. The field
     * configuration of the current type (1 when no type row exists) picks the parsing rules.
     * barcode_found records whether any listed row matched; product_in_location records whether
     * the match also fit the values already scanned. Accepted values are persisted, shown, and
     * then updateButtons runs.
     */
    public void processContent(String scanContent){

        String barcode = scanContent;

            if (barcode == null || barcode.length() < 3) {
                Toast.makeText(this, getResources().getString(R.string.missing_barcode), Toast.LENGTH_LONG).show();
            }else {

                List<BarcodeType> barcodeTypes;
                // A missing type falls back to "STD" in the field itself, so it also changes what
                // later submits use.
                if(barcode_type == null || barcode_type.length() == 0){
                    barcode_type = "STD";
                }
                barcodeTypes = barcodeTypeHelper.getBarcodeTypesForCodeAndType(actioncode, barcode_type);


                 // With several type rows the last one's configuration wins; 1 is kept when the
                 // query returns none.
                 int idfieldconfig = 1;
                for( BarcodeType bTypes : barcodeTypes) {

                    idfieldconfig = bTypes.getIdFieldConfig();

                }

                Log.i("ScanArticlePicklist", "-----> processContent:"+barcode+" length:"+barcode.length() + " fieldconfig:" + idfieldconfig +" "+barcodeTypes.size()+" "+barcode_type );

                boolean barcode_found = false;
                boolean product_in_location = false;


                switch (idfieldconfig){
                    case 1 :
                        // Configuration 1, storage location: a code starting with L, U, B or Z
                        // must equal a row's storage location. If a product is already shown it
                        // must equal that row's article part; then the location, plus type and
                        // receipt taken from that row, are accepted. Every matching row is
                        // visited, so a later match overwrites an earlier one.
                        if(barcode.startsWith("L") || barcode.startsWith("U") || barcode.startsWith("B")|| barcode.startsWith("Z")){
                            barcode_found = false;
                            for( BarcodeItem barcodeItem : barcodeItems) {

                                if(barcodeItem.getStorageLocation().equals(barcode)){
                                    Log.i("ScanArticlePicklist", "<<<->> :"+barcode+" length:"+barcodeItem.getBarcode());
                                    barcode_found = true;

                                    // Lagerplatz scan, Produkt gescannt, prüfen ob in diesem Lagerplatz ist
                                    if(view_product.getText().toString().length() > 0){

                                        if(view_product.getText().toString().equals(barcodeItem.getBarcode().split(";")[0])) {
                                            product_in_location = true;
                                            storage_space = barcode;
                                            editor.putString(settingsaction+"storage_space", barcode);
                                            view_storage_space.setText(barcode);
                                            barcode_type =  barcodeItem.getBarcode().split(";")[2];
                                            editor.putString(settingsaction + "barcode_type", barcode_type);
                                            view_barcode_type.setText(barcode_type);
                                            receipt = barcodeItem.getBarcode().split(";")[1];
                                            editor.putString(settingsaction + "receipt", receipt);
                                            view_receipt.setText(receipt);
                                            editor.commit();
                                        }

                                    }else{
                                        product_in_location = true;
                                        storage_space = barcode;
                                        editor.putString(settingsaction+"storage_space", barcode);
                                        view_storage_space.setText(barcode);
                                        barcode_type =  barcodeItem.getBarcode().split(";")[2];
                                        editor.putString(settingsaction + "barcode_type", barcode_type);
                                        view_barcode_type.setText(barcode_type);

                                        receipt = barcodeItem.getBarcode().split(";")[1];
                                        editor.putString(settingsaction + "receipt", receipt);
                                        view_receipt.setText(receipt);
                                        editor.commit();
                                    }

                                }
                            }
                        }else if(barcode.startsWith("EK")){ //amtc
                            // Configuration 1, combined label starting with "EK". A row matches
                            // when the scan contains its article number, and when a storage space
                            // is shown it must equal that row's location before product and
                            // receipt are taken.
                            barcode_found = false;
                            for (BarcodeItem barcodeItem : barcodeItems) {
                                if (barcode.contains(barcodeItem.getBarcode().split(";")[0])) {
                                    barcode_found = true;
                                    if( view_storage_space.getText().toString().length() > 0){
                                        if( view_storage_space.getText().toString().equals(barcodeItem.getStorageLocation())) {
                                            product_in_location = true;

                                            // Runs of up to four spaces collapse to one, and every
                                            // "EK" is removed. For example "EK 4711  0123456789XY"
                                            // becomes "4711 0123456789XY", giving product "4711"
                                            // and receipt "0123456789". Without a space,
                                            // "123456789012ABCDEFGHIJ" splits by position into
                                            // product "123456789012" and receipt "ABCDEFGHIJ".
                                            String amtcString = barcode.replace("  ", " ").replace("  ", " ").replace("EK", "").trim();

                                            if(amtcString.contains(" ")){
                                                product = amtcString.split(" ")[0].trim();
                                                receipt = cut(amtcString.split(" ")[1].trim(), 0, 10);
                                            }else {
                                                product = cut(amtcString, 0, 12);
                                                receipt = cut(amtcString, 12, 22);
                                            }
                                            editor.putString(settingsaction+"product", product);
                                            view_product.setText(product);
                                            editor.putString(settingsaction+"receipt", receipt);
                                            editor.commit();
                                            view_receipt.setText(receipt);

                                        }
                                    }else{
                                        product_in_location = true;

                                        String amtcString = barcode.replace("  ", " ").replace("  ", " ").replace("EK", "").trim();

                                        if(amtcString.contains(" ")){
                                            product = amtcString.split(" ")[0].trim();
                                            receipt = cut(amtcString.split(" ")[1].trim(), 0, 10);
                                        }else {
                                            product = cut(amtcString, 0, 12);
                                            receipt = cut(amtcString, 12, 22);
                                        }
                                        editor.putString(settingsaction+"product", product);
                                        editor.commit();
                                        view_product.setText(product);

                                        editor.putString(settingsaction+"receipt", receipt);
                                        editor.commit();
                                        view_receipt.setText(receipt);
                                    }

                        }
                            }
                        }else if(isProduct(barcode) || barcode.startsWith("P") ||( barcode.matches("[0-9]*") && barcode.length() == 12)){
                            // Configuration 1, product: a configured product suffix, a leading
                            // "P", or exactly twelve digits. A single leading "P" is removed
                            // before comparing with the row's article part, so "P4711" matches
                            // article "4711".
                            barcode_found = false;
                            for( BarcodeItem barcodeItem : barcodeItems) {

                                if(barcodeItem.getBarcode().split(";")[0].equals(barcode.replaceFirst("^P",""))) {
                                    barcode_found = true;
                                    if( view_storage_space.getText().toString().length() > 0){
                                        if( view_storage_space.getText().toString().equals(barcodeItem.getStorageLocation())) {
                                            product_in_location = true;
                                            product = barcode.replaceFirst("^P","");
                                            editor.putString(settingsaction+"product", product);
                                            editor.commit();
                                            view_product.setText(product);
                                        }
                                    }else{
                                        product_in_location = true;
                                        product = barcode.replaceFirst("^P","");

                                        editor.putString(settingsaction+"product", product);
                                        editor.commit();
                                        view_product.setText(product);


                                    }

                                }
                            }
                        }else if(barcode.startsWith("W")|| ( barcode.matches("[0-9]*") && barcode.length() == 14) || barcode.endsWith("D")){
                            // Configuration 1, receipt: a leading "W", exactly fourteen digits, or
                            // a trailing "D". Codes ending in "D" are used whole; otherwise every
                            // "W1" and "W" is removed and the first ten characters are kept, so
                            // "12345678901234" gives "1234567890". A match needs the row's receipt
                            // part to contain that value.
                            barcode_found = false;
                            for (BarcodeItem barcodeItem : barcodeItems) {
                                String amtc_scan = "";
                                if (barcode.endsWith("D")) {
                                    amtc_scan = barcode;
                                }else{
                                    amtc_scan = cut(barcode.replace("W1", "").replace("W", ""), 0, 10);
                                }
                                if (barcodeItem.getBarcode().split(";")[1].contains(amtc_scan)) {
                                    barcode_found = true;
                                    product_in_location = true;
                                    receipt = amtc_scan;
                                    editor.putString(settingsaction+"receipt", receipt);
                                    editor.commit();
                                    view_receipt.setText(receipt);
                                }
                            }
                        }
                        break;
                    case 2:

                        // Configuration 2, combined label "SI<shipment id>AI<article id>". For
                        // example "SI123AI456" gives receipt "123" and product "456". These are
                        // compared numerically with each row's shipment and article ids, so "0123"
                        // would also match id 123.
                        if(barcode.startsWith("SI") && barcode.contains("AI")) {

                            String separator = "AI";
                            String[] separated = barcode.split(separator);
                            receipt = separated[0].replace("SI", "");
                            product = separated.length > 1 ? separated[1] : "";

                            barcode_found = false;

                            try {
                                for (BarcodeItem barcodeItem : barcodeItems) {

                                    Log.i("ScanArticlePicklist", "---->" + barcode + " " + barcodeItem.getIdShipment() + " " + barcodeItem.getIdArticle() + " " + receipt + " " + product);
                                    // When a storage space is already shown, the row must also be
                                    // at that location; otherwise the first fitting row sets
                                    // product, receipt and type.
                                    if (barcodeItem.getIdShipment() != null && barcodeItem.getIdShipment().length() > 0 &&  Integer.valueOf(barcodeItem.getIdShipment()).equals(Integer.valueOf(receipt))
                                            && barcodeItem.getIdArticle() != null && barcodeItem.getIdArticle().length() > 0 && Integer.valueOf(barcodeItem.getIdArticle()).equals(Integer.valueOf(product))) {

                                        Log.i("ScanArticlePicklist", "---->processContent OK: " + barcode);

                                        barcode_found = true;
                                        if (view_storage_space.getText().toString().length() > 0) {
                                            if (view_storage_space.getText().toString().equals(barcodeItem.getStorageLocation())) {
                                                product_in_location = true;

                                                barcode_type =  barcodeItem.getBarcodeType();

                                                editor.putString(settingsaction + "product", product);
                                                editor.putString(settingsaction + "receipt", receipt);
                                                editor.putString(settingsaction + "barcode_type", barcode_type);
                                                editor.commit();
                                                view_product.setText(product);
                                                view_receipt.setText(receipt);
                                                view_barcode_type.setText(barcode_type);
                                            }

                                        } else {
                                            product_in_location = true;

                                            barcode_type =  barcodeItem.getBarcodeType();
                                            editor.putString(settingsaction+"product", product);
                                            editor.putString(settingsaction+"receipt", receipt);
                                            editor.putString(settingsaction + "barcode_type", barcode_type);
                                            editor.commit();
                                            view_product.setText(product);
                                            view_receipt.setText(receipt);
                                            view_barcode_type.setText(barcode_type);

                                        }
                                    }
                                }
                            } catch (NumberFormatException e) {
                                // A non-numeric id part stops the search. Product and receipt are
                                // then restored from their stored values, so the rejected label
                                // leaves no trace.
                                Log.e(TAG, "" + e);
                                receipt = settings.getString(settingsaction + "receipt", "");
                                product = settings.getString(settingsaction + "product", "");
                            }

                        }else {
                            // Check Behälter mit besonderen vorspänne
                            if (!isStartsWithStoragePrefix(barcode.trim())) {
                                //check waren behälter

                                barcode_found = false;
                                // Configuration 2, pallet code (any scan not starting with a
                                // configured storage prefix). pallet is assigned on any match
                                // before the checks, while the stored value and label change only
                                // when accepted. With product and receipt known, the ids, plus the
                                // location when one is set, must fit. Otherwise the pallet row
                                // supplies receipt, product and type.
                                for (BarcodeItem barcodeItem : barcodeItems) {
                                    if (barcodeItem.getPallet().equals(barcode)) {
                                        barcode_found = true;
                                        pallet = barcode;
                                        Log.i("ScanArticlePicklist", "<<<->> :" + barcode + " length:" + barcodeItem.getBarcode());

                                        if (product.toString().length() > 0 && receipt.length() > 0 && (storage_space == null || storage_space.length() == 0)) {

                                            if (barcodeItem.getIdShipment() != null && barcodeItem.getIdShipment().length() > 0 && Integer.valueOf(barcodeItem.getIdShipment()).equals(Integer.valueOf(receipt))
                                                    && barcodeItem.getIdArticle() != null && barcodeItem.getIdArticle().length() > 0 && Integer.valueOf(barcodeItem.getIdArticle()).equals(Integer.valueOf(product))) {
                                                product_in_location = true;
                                                editor.putString(settingsaction + "pallet", pallet);
                                                editor.commit();
                                                view_pallet.setText(pallet);

                                            }

                                        } else if (product.toString().length() > 0 && receipt.length() > 0 && storage_space != null && storage_space.length() > 0) {

                                            if (barcodeItem.getIdShipment() != null && barcodeItem.getIdShipment().length() > 0 && Integer.valueOf(barcodeItem.getIdShipment()).equals(Integer.valueOf(receipt))
                                                    && barcodeItem.getIdArticle() != null && barcodeItem.getIdArticle().length() > 0 && Integer.valueOf(barcodeItem.getIdArticle()).equals(Integer.valueOf(product))
                                                    && barcodeItem.getStorageLocation() != null && barcodeItem.getStorageLocation().length() > 0 && barcodeItem.getStorageLocation().equals(storage_space)) {
                                                product_in_location = true;
                                                editor.putString(settingsaction + "pallet", pallet);
                                                editor.commit();
                                                view_pallet.setText(pallet);

                                            }
                                        } else {
                                            product_in_location = true;
                                            receipt = barcodeItem.getIdShipment();
                                            product = barcodeItem.getIdArticle();
                                            barcode_type = barcodeItem.getBarcodeType();
                                            editor.putString(settingsaction + "pallet", pallet);
                                            editor.putString(settingsaction + "barcode_type", barcode_type);
                                            editor.putString(settingsaction + "product", product);
                                            editor.putString(settingsaction + "receipt", receipt);
                                            editor.commit();
                                            view_pallet.setText(pallet);
                                            view_barcode_type.setText(barcode_type);
                                            view_product.setText(product);
                                            view_receipt.setText(receipt);
                                        }
                                    }
                                }
                            } else {
                                // Check Lagerplätze
                                Log.i("ScanArticlePicklist", "---->" + scanContent);

                                if (!barcode.contains("-")) {
                                    String suffix = barcode.replace(getStoragePrefix(barcode), "");

                                    try {
                                        suffix = new DecimalFormat("00,00,00,00", DecimalFormatSymbols.getInstance(Locale.GERMAN)).format(Integer.valueOf(suffix)).replace(".", "-");
                                        barcode = getStoragePrefix(barcode) + "-" + suffix;
                                    } catch (NumberFormatException e) {
                                        Log.e(TAG, "" + e);
                                    }
                                }
                                // Configuration 2, storage location: the normalised code must
                                // equal a row's location. With product and receipt known, the ids
                                // (and the pallet when one is set) must fit. Otherwise the row
                                // supplies receipt, product and type along with the location.
                                barcode_found = false;
                                for (BarcodeItem barcodeItem : barcodeItems) {

                                    if (barcodeItem.getStorageLocation().equals(barcode)) {
                                        barcode_found = true;
                                        Log.i("ScanArticlePicklist", "<<<->> :" + scanContent + " length:" + barcodeItem.getBarcode());

                                        if (product.toString().length() > 0 && receipt.length() > 0 && (pallet == null || pallet.length() == 0) ) {

                                            if (barcodeItem.getIdShipment() != null && barcodeItem.getIdShipment().length() > 0 && Integer.valueOf(barcodeItem.getIdShipment()).equals(Integer.valueOf(receipt))
                                                    && barcodeItem.getIdArticle() != null && barcodeItem.getIdArticle().length() > 0 && Integer.valueOf(barcodeItem.getIdArticle()).equals(Integer.valueOf(product))) {
                                                product_in_location = true;
                                                storage_space = barcode;
                                                editor.putString(settingsaction + "storage_space", storage_space);
                                                view_storage_space.setText(storage_space);
                                                editor.commit();
                                            }
                                        } else  if (product.toString().length() > 0 && receipt.length() > 0 && pallet != null && pallet.length() > 0 ) {

                                            if (barcodeItem.getIdShipment() != null && barcodeItem.getIdShipment().length() > 0 && Integer.valueOf(barcodeItem.getIdShipment()).equals(Integer.valueOf(receipt))
                                                    && barcodeItem.getIdArticle() != null && barcodeItem.getIdArticle().length() > 0 && Integer.valueOf(barcodeItem.getIdArticle()).equals(Integer.valueOf(product))
                                                    && barcodeItem.getPallet() != null && barcodeItem.getPallet().length() > 0 && barcodeItem.getPallet().equals(pallet)) {
                                                product_in_location = true;
                                                storage_space = barcode;
                                                editor.putString(settingsaction + "storage_space", storage_space);
                                                view_storage_space.setText(storage_space);
                                                editor.commit();
                                            }
                                        } else {
                                            product_in_location = true;
                                            receipt = barcodeItem.getIdShipment();
                                            product = barcodeItem.getIdArticle();
                                            barcode_type = barcodeItem.getBarcodeType();
                                            storage_space = barcode;
                                            editor.putString(settingsaction + "storage_space", barcode);
                                            editor.putString(settingsaction + "barcode_type", barcode_type);
                                            editor.putString(settingsaction + "product", product);
                                            editor.putString(settingsaction + "receipt", receipt);
                                            editor.commit();
                                            view_storage_space.setText(storage_space);
                                            view_barcode_type.setText(barcode_type);
                                            view_product.setText(product);
                                            view_receipt.setText(receipt);
                                        }
                                    }
                                }

                            }

                        }
                        break;

                    // Other configurations perform no checks, so barcode_found stays false and the
                    // not-in-list message appears.
                    default:

                } // end switch

                // Two distinct messages: the scan matched no listed row, or it matched but
                // contradicted the values already scanned. Both dialogs only close on OK.
                if(!barcode_found) {
                    showMessageOK(getResources().getString(R.string.barcode_not_in_pickinglist),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            });
                }else if(!product_in_location){
                    showMessageOK(getResources().getString(R.string.product_is_not_in_location),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            });
                }
                // Runs for every accepted scan, even when a message was shown, so button state
                // always reflects the fields above.
                updateButtons();

            }
    }

    private  void showMessageOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener).create().show();
    }

    /**
     * Writes slc, llc and quantity to the rows that match the current scan under the type's field
     * configuration, remembering their collect-goods id. It then refreshes the list and appends an
     * AppEvent with the scanned values and stored device settings. Unknown configurations update
     * no row but still record the event.
     */
    private void updateEventTable(String article, String location, Integer idLocation, Integer items){

        List<BarcodeType> barcodeTypes = barcodeTypeHelper.getBarcodeTypesForCodeAndType(actioncode, barcode_type);

        int idfieldconfig = 1;
        for( BarcodeType bTypes : barcodeTypes) {

            idfieldconfig = bTypes.getIdFieldConfig();

        }

        switch (idfieldconfig){
            case 1 :
                // Configuration 1 matches by storage location and the exact product;receipt;type
                // string. Every matching row is updated, and idCollectGoods keeps the last one's
                // id.
                for( BarcodeItem barcodeItem : barcodeItems) {
                    if (barcodeItem.getStorageLocation().equals(location) && barcodeItem.getBarcode().equals(article)) {
                        barcodeItem.setSlc(slc);
                        barcodeItem.setLlc(llc);
                        barcodeItem.setQuantity("" + items);
                        idCollectGoods = (barcodeItem.getIdCollectGoods() != null) ? Integer.valueOf(barcodeItem.getIdCollectGoods()) : 0;
                        barcodeItemHelper.updateBarcodeItem(barcodeItem);
                    }
                }
                break;
            case 2 :
                // Configuration 2 requires product and receipt to equal the row's ids numerically,
                // and location and pallet to equal exactly. Without a pallet, no row matches.
                for( BarcodeItem barcodeItem : barcodeItems) {
                    if (product.toString().length() > 0 && receipt.length() > 0
                            && barcodeItem.getIdShipment() != null && barcodeItem.getIdShipment().length() > 0 &&  Integer.valueOf(barcodeItem.getIdShipment()).equals(Integer.valueOf(receipt))
                            && barcodeItem.getIdArticle() != null && barcodeItem.getIdArticle().length() > 0 && Integer.valueOf(barcodeItem.getIdArticle()).equals(Integer.valueOf(product))
                            && barcodeItem.getStorageLocation() != null && barcodeItem.getStorageLocation().length() > 0 && barcodeItem.getStorageLocation().equals(location)
                            && barcodeItem.getPallet() != null && barcodeItem.getPallet().length() > 0 && barcodeItem.getPallet().equals(pallet)
                            ) {
                        barcodeItem.setSlc(slc);
                        barcodeItem.setLlc(llc);
                        barcodeItem.setQuantity("" + items);
                        idCollectGoods = (barcodeItem.getIdCollectGoods() != null) ? Integer.valueOf(barcodeItem.getIdCollectGoods()) : 0;
                        barcodeItemHelper.updateBarcodeItem(barcodeItem);
                    }
                }
                break;
            default : break;
        }


        // Rows were changed in place, which notify-on-change does not detect, so the list is
        // refreshed explicitly.
        adapter.notifyDataSetChanged();


        // Empty or single-space codes are stored as "0", so the event never carries a blank slc or
        // llc; the fields themselves keep the "0".
        if (slc == null || slc.length() == 0 || slc.equals(" ")) {
            slc = "0";
        }

        if (llc == null || llc.length() == 0 || llc.equals(" ")) {
            llc = "0";
        }

        // The damage report saved under the prefixed key goes into the event's JSON, and
        // resetScannedValues clears it after submit.
        String damage_report = settings.getString(settingsaction+"damage_report", "");
        String client_name = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        String phone = settings.getString("phone", App.PHONE);
        String vehicle = settings.getString("vehicle", App.VEHICLE);
        AppEventHelper appEventHelper = new AppEventHelper(this);
        try {
            AppEvent appEvent = new AppEvent();
            appEvent.setNumber(article);
            appEvent.setBarcode(article);
            appEvent.setIdReceiver(idReceiverRow);
            appEvent.setIdSender(idSenderRow);
            appEvent.setIdIssueReceiver("0");
            appEvent.setPhone(phone);
            appEvent.setVehicle(vehicle);
            appEvent.setClient(client_name);
            appEvent.setStorageLocation(location);
            appEvent.setIdStorageLocation("" + idLocation);
            appEvent.setIdCollectGoods("" + idCollectGoods);
            appEvent.setQuantity("" + items);
            appEvent.setSlc("" + slc);
            appEvent.setLlc("" + llc);
            appEvent.setQtyPerUnit(qpu);
            appEvent.setPlbc((pallet != null) ? pallet : "");
            appEvent.setIdManifest("0");
            appEvent.setActioncode(actioncode);
            // Local time as fourteen digits, from year down to second.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            appEvent.setTimestamp(simpleDateFormat.format(new Date()));
            appEvent.setJson(damage_report);
            appEventHelper.addEvent(appEvent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only when a listed row has exactly this barcode string and the same action code.
     */
    private  boolean barcodeExists(String barcode) {

        for( BarcodeItem barcodeItem : barcodeItems) {
            Log.i("ScanArticlePicklist", "--->"+barcodeItem.getActioncode()+" "+actioncode);
           if(barcodeItem.getBarcode().equals(barcode) && actioncode.equals(barcodeItem.getActioncode())){

                return true;
            }

        }

        return false;
    }

    /**
     * Prefixes come from the "prefixes" preference, separated by ";". Empty entries are skipped,
     * so an unset preference matches nothing.
     */
    private boolean isStartsWithStoragePrefix(String barcode){
        String prefixes_string = settings.getString("prefixes", "");
        String[] prefixes = prefixes_string.split(";");

        for(String prefix : prefixes){
            if(prefix.length() > 0 && barcode.startsWith(prefix)){
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first list entry the barcode starts with, or "" when none does. processContent
     * calls it only after isStartsWithStoragePrefix succeeded.
     */
    private String getStoragePrefix(String barcode){
        String prefixes_string = settings.getString("prefixes", "");
        String[] prefixes = prefixes_string.split(";");

        for(String prefix : prefixes){
            if(barcode.startsWith(prefix)){
                return prefix;
            }
        }

        return "";
    }

    /**
     * Suffixes come from the "suffixes" preference, separated by ";" and trimmed; blank entries
     * are ignored.
     */
    private boolean isProduct(String barcode){
        String suffixes_string = settings.getString("suffixes", "");
        String[] suffixes = suffixes_string.split(";");

        for(String suffix : suffixes){
            if(suffix.trim().length() > 0 && barcode.endsWith(suffix.trim())){
                return true;
            }
        }

        return false;
    }

    /**
     * Substring with both bounds clamped to the length, so short input yields a shorter or empty
     * result instead of throwing. For example cut("ABCDE", 0, 10) is "ABCDE" and cut("ABCDE", 12,
     * 22) is "".
     */
    private static String cut(String s, int start, int end){
        return s.substring(Math.min(start, s.length()), Math.min(end, s.length()));
    }

}
