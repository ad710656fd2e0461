/*
 * Runs one warehouse article-scanning screen; the launching intent's actioncode picks stocktake,
 * receipt or issue mode and a per-mode preference prefix. Scans come from a hardware reader
 * listener, a broadcast receiver, a camera scanner app result or a random virtual generator, and
 * all of them end in processContent. That method splits each code into product, receipt, storage
 * space or pallet according to the active barcode type's configuration. Every captured value is
 * mirrored into shared preferences under the prefix so the form survives a restart, and
 * updateButtons decides when submit appears. Submitting writes a BarcodeItem and an AppEvent
 * through the SQLite helpers.
 */
package de.welbevo.logistiqo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
import de.welbevo.logistiqo.sqllitehelper.ArticleShipmentHelper;
import de.welbevo.logistiqo.sqllitehelper.BarcodeItemHelper;
import de.welbevo.logistiqo.sqllitehelper.BarcodeTypeHelper;
import de.welbevo.logistiqo.sqllitehelper.BranchHelper;
import de.welbevo.logistiqo.sqllitehelper.CheckboxDetailHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;
import de.welbevo.logistiqo.sqllitetables.ArticleShipment;
import de.welbevo.logistiqo.sqllitetables.BarcodeItem;
import de.welbevo.logistiqo.sqllitetables.BarcodeType;
import de.welbevo.logistiqo.sqllitetables.Branch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanArticleActivity extends AppCompatActivity implements BarcodeReader.BarcodeListener,
        BarcodeReader.TriggerListener {

    /**
     * Scanner selection flags. onCreate overwrites use_honeywell, use_zebra and use_virtual from
     * preferences, defaulting them to true, false and false, so these initializers only matter
     * before onCreate. use_ct50 is never read from preferences, so the CT50 branch in onCreate and
     * the extra hide in updateButtons depend only on this initializer.
     */
    boolean use_honeywell=false;
    boolean use_zebra=true;
    boolean use_ct50=false;
    boolean use_virtual=false;

    private static final String DWAPI_TOGGLE_SCANNING = "TOGGLE_SCANNING";
    private static final String TAG = "ScanArticleActivity";

    Context context;
    SharedPreferences settings;

    /**
     * Id of the radio button last tapped in the barcode type dialog. That dialog gives the buttons
     * ids 0, 1, 2 and so on in list order, so this value is also the index of the chosen type
     * name.
     */
    Integer idSelectedRB=0;
    /**
     * Static so that the static nested DatePickerFragment can write the picked date through the
     * same editor. onCreate reassigns it from the current preferences.
     */
    static SharedPreferences.Editor editor;
    /**
     * Static for the same reason as editor: onDateSet shows the picked date here without holding a
     * reference to the activity.
     */
    static TextView view_article_date;

    String pallet;

    LinearLayout edit_article_pallet;

    EditText pallet_barcode_input;
    Button btn_submit_pallet_barcode_input;
    Dialog dialog_pallet_barcode;

    String storage_space;
    TextView view_storage_space;
    LinearLayout edit_article_storage_space;
    ImageView image_delete_storage_space;
    NumberPicker storage_space_stringpicker;
    NumberPicker storage_space_numberpicker;
    Button btn_submit_storage_space;
    Dialog dialog_storage_space;

    String product;
    String barcode_type;
    String receipt;
    String scanContent;
    String json;
    /**
     * Reset behaviour after submit, taken from the active barcode type in
     * updateDamageReportButton. cleararticle is true for field config 3 and takes precedence,
     * clearing only the product. Otherwise clearall decides whether tour, site, receipt and
     * product are cleared as well as pallet and storage space.
     */
    boolean clearall=true;
    boolean cleararticle=false;
    /**
     * Default quantity from the barcode type. Both "" and "0" mean no default, and in that case
     * items starts empty whenever the quantity field is shown.
     */
    String defaultQty="";
    EditText product_barcode_input; ImageView image_photo_article;
    LinearLayout edit_article_barcode_type;
    TextView view_barcode_type;
    LinearLayout edit_article_product;
    LinearLayout edit_article_receipt;
    TextView view_product;
    TextView view_receipt;

    boolean article_online_query;
    LinearLayout edit_article_date;
    Button btn_submit_product_barcode_input;
    Dialog dialog_product_barcode;
    Dialog dialog_shipment_type;

    Button btn_submit_barcode_type_input;

    /**
     * Quantity text from the items dialog. Submit strips every "Q" before parsing, so "Q3" is
     * stored as 3.
     */
    String items="0";
    EditText edit_qty; EditText edit_pln;
    EditText edit_slc; EditText edit_llc;
    EditText edit_weight; EditText edit_qpu;
    EditText edit_lot;
    /**
     * Visibility switches for the items dialog fields and the header rows, refreshed from the
     * barcode type configuration. updateButtons treats a hidden field as already satisfied, so
     * with show_slc false submission can proceed while slc is empty.
     */
    boolean show_qty=true; boolean show_slc=true;boolean show_llc=true; boolean show_weight=false; boolean show_pln=false;boolean show_qpu=false; boolean show_plbc=false; boolean show_tour=false; boolean show_site=false; boolean show_lot=false;

    LinearLayout weight_layout;
    LinearLayout lot_layout;
    LinearLayout qpu_layout;
    LinearLayout qty_layout;
    LinearLayout slc_layout;
    LinearLayout llc_layout;
    LinearLayout pln_layout;

    ImageView btn_article_add_pln;
    ImageView btn_article_remove_pln;
    TextView view_pln_list;
    Button btn_submit_article_input;
    Dialog dialog_items;

    String awb="";
    String shipment_number="";
    String client=App.CLIENT;
    String user=App.USER;
    String countryCode;
    String phone;
    RequestQueue mailRequestQueue;

    TextView view_server_response;
    /**
     * Posting date in dd.MM.yyyy form. It is static so DatePickerFragment can read and set it.
     * onCreate replaces the initial current date with the value stored for the mode, which may be
     * "".
     */
    static String date = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
    /**
     * onCreate overwrites this from the mandatory "actioncode" extra. The value keys barcode
     * items, barcode type lookups and events, and it selects settingsaction.
     */
    String actioncode = "SCAN_ARTICLE_STOCKTAKE";
    /**
     * Preference key prefix: "stocktake_", "receipt_" or "issue_", so each mode keeps its own form
     * state. Any other actioncode keeps the previous static value, which is "" on first use.
     */
    static String settingsaction = "";
    private static String ourIntentAction = "de.welbevo.logistiqo.ARTICLE";

    SimpleBarcodeAdapter adapter;
    ListView barcode_list;
    ListView article_list;
    ArrayList<BarcodeItem> barcodeItems;
    ArrayList<ArticleShipment> articleShipments;
    ArticleShipment articleShipment;

    Button btn_cancel_site_input;
    LinearLayout edit_article_site;
    EditText site_input;
    NumberPicker site_stringpicker;
    Button btn_add_site_input;
    Button btn_submit_site_input;
    Button btn_submit_site_txt_input;

    String site;
    String tour;
    String companyCode;
    Dialog dialog_site;

    LinearLayout edit_article_tour;
    EditText tour_input;
    Button btn_submit_tour_input;
    Dialog dialog_tour;

    LinearLayout article_pallet_view;
    LinearLayout article_tour_view;
    LinearLayout article_site_view;
    TextView view_pallet;
    TextView view_tour;
    TextView view_site;

    public static final int progress_bar_type = 0;
    ProgressDialog pDialog;
    private BarcodeReader barcodeReader;
    Button btn_edit_damage_report;
    /**
     * Response body of whichever online query ran last. SiteNumberQuery and ArticleQuery both
     * reset and fill it in doInBackground, then parse it in onPostExecute.
     */
    String queryResult="";
    /**
     * Site numbers for the current receipt, filled by SiteNumberQuery. While the list is null or
     * empty, the site dialog offers only free numeric text entry.
     */
    List<String> siteNumbers;
    String slc="";
    /**
     * Upper bounds for slc and llc input, replaced from the barcode type when it configures them.
     * startInputItems uses them as maxima for the input filters, with "0" as the minimum.
     */
    String maxSlc="9";
    String maxLlc="999";
    String llc="0";
    String qpu="";
    String weight="";
    String pln="";
    String lot="";
    /**
     * Collected pln entries. The add button keeps them sorted and free of duplicates. When
     * show_pln is on, at least one entry is required before updateButtons shows submit.
     */
    List<String> plnlist=new ArrayList<>();

    Button btn_submit_send_mail; Button btn_submit_reset_mail;Button btn_submit_close_mail;  Button btn_edit_article_items;  Button btn_scan_submit; Button btn_scan_article;
    EditText email_input;; Dialog dialog_send_mail; boolean mail_sent=false;
    String email="";  Integer idSenderRow=0;  Integer idReceiverRow=0;
    Integer idCollectGoods=0; Integer idShipment=0;
    List<Branch> branches =  new LinkedList<Branch>();
    String alpha2="de";

    /**
     * Local SQLite helpers built once in the constructor, with the activity as context, before
     * onCreate has run.
     */
    final BarcodeItemHelper barcodeItemHelper;
    final BarcodeTypeHelper barcodeTypeHelper;
    final CheckboxDetailHelper checkboxDetailHelper;
    final AppEventHelper appEventHelper;
    final ArticleShipmentHelper articleShipmentHelper;
    int scancount=0;

    public ScanArticleActivity() {
        barcodeItemHelper=new BarcodeItemHelper(this);
        barcodeTypeHelper=new BarcodeTypeHelper(this);
        checkboxDetailHelper=new CheckboxDetailHelper(this);
        appEventHelper=new AppEventHelper(this);
        articleShipmentHelper=new ArticleShipmentHelper(this);
    }
    /**
     * Receives scans delivered as broadcasts with action com.logistiqo.ACTION; the receiver is
     * registered in onCreate only on the use_zebra path. It logs every extra key, then passes the
     * com.symbol.datawedge.data_string extra to processContent. An exception thrown during
     * processing ends in the invalid-barcode toast instead of propagating out of onReceive.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            Log.i(TAG,action);
            for(String key :bundle.keySet())
            { Log.i(TAG,key);}
            if(action.equals("com.logistiqo.ACTION"))
            {    //  Received a barcode scan
                try
                {       String dataString = intent.getStringExtra("com.symbol.datawedge.data_string");
                       processContent(dataString);
                }
                catch (Exception e)
                {
                    Log.e(TAG,""+e);
                    Toast.makeText(context,getResources().getString(R.string.non_valid_barcode), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Builds the screen in a fixed order: mode from the extra, reader properties, preferences,
     * views, scanner wiring, the barcode list, then the click listeners. updateDamageReportButton
     * must come after the views and preferences, because it writes into those views and may
     * replace storage_space, receipt, items and barcode_type. updateButtons then evaluates the
     * restored form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_article);

        context=this;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching intent must carry an "actioncode" string, because the mode comparisons
        // below call equals on it.
        actioncode = extras.getString("actioncode");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
//HONEWELL
        barcodeReader =MainActivity.getBarcodeObject();
        // The reader object is shared through MainActivity, and when it exists this screen
        // registers as both barcode and trigger listener. In clientControl mode, trigger changes
        // reach onTriggerEvent, which drives aiming, light and decoding itself. startHoneywell
        // later switches the reader to autoControl.
        if (barcodeReader != null) {
            barcodeReader.addBarcodeListener(this);
            try {
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "clientControl");
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }
            barcodeReader.addTriggerListener(this);
            // Symbology switches applied in one setProperties call. The listed linear and 2D codes
            // are enabled, while Aztec, Codabar, I25 and PDF417 are disabled. Code 39 is capped at
            // 15 characters and bad-read notification is turned off.
            Map<String, Object> properties = new HashMap<String, Object>();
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
            properties.put("DEC_CODE39_MAX_LENGTH", 15);
            properties.put("DEC_EAN13_CHECK_DIGIT_TRANSMIT",true);
            properties.put("DEC_WINDOW_MODE",true);
            properties.put("NTF_BAD_READ_ENABLED",false);
            barcodeReader.setProperties(properties);
        }


        if (actioncode.equals("SCAN_ARTICLE_STOCKTAKE")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.stocktake));
            settingsaction = "stocktake_";
        } else if (actioncode.equals("SCAN_ARTICLE_RECEIPT")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.scan_article_receipt));
            settingsaction = "receipt_";
        } else if (actioncode.equals("SCAN_ARTICLE_ISSUE")) {
            getSupportActionBar().setTitle(getResources().getString(R.string.scan_article_issue));
            settingsaction = "issue_";
        }

        // All stored state lives in one private preferences file. Global settings use plain keys,
        // while form values carry the settingsaction prefix, for example "receipt_product" in
        // receipt mode.
        settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
        editor = settings.edit();
        use_honeywell=settings.getBoolean("use_honeywell", true);
        use_zebra=settings.getBoolean("use_zebra", false);
        use_virtual=settings.getBoolean("use_virtual", false);
        client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        user = settings.getString("user", App.USER);
        phone = settings.getString("phone", "5550100000");
        email = settings.getString("email", "");
        countryCode= settings.getString("countryCode", "DE");

        // Restores the unfinished form of this mode. llc, qpu and weight default to "0" and the
        // rest to "". updateButtons treats "" as not yet entered, and it also treats a weight of
        // "0" as missing.
        date = settings.getString(settingsaction + "date", "");
        storage_space = settings.getString(settingsaction + "storage_space", "");
        barcode_type = settings.getString(settingsaction + "barcode_type", "");
        product = settings.getString(settingsaction + "product", "");
        receipt = settings.getString(settingsaction + "receipt", "");
        pallet = settings.getString(settingsaction + "pallet", "");
        tour = settings.getString(settingsaction + "tour", "");
        site = settings.getString(settingsaction + "site", "");
        slc = settings.getString(settingsaction + "slc", "");
        llc = settings.getString(settingsaction + "llc", "0");
        lot = settings.getString(settingsaction + "lot", "");
        items = settings.getString(settingsaction + "items", "");
        qpu = settings.getString(settingsaction + "qpu", "0");
        weight = settings.getString(settingsaction + "weight", "0");

        view_article_date = (TextView) findViewById(R.id.article_date);
        view_barcode_type = (TextView) findViewById(R.id.scan_article_barcode_type);
        view_storage_space = (TextView) findViewById(R.id.scan_article_storage_space);
        view_product = (TextView) findViewById(R.id.scan_article_product);
        view_pallet = (TextView) findViewById(R.id.scan_article_pallet);
        view_receipt = (TextView) findViewById(R.id.scan_article_receipt);
        view_tour = (TextView) findViewById(R.id.scan_article_tour);
        view_site = (TextView) findViewById(R.id.scan_article_site);

        article_pallet_view = (LinearLayout) findViewById(R.id.article_pallet_view);
        article_site_view = (LinearLayout) findViewById(R.id.article_site_view);
        article_tour_view = (LinearLayout) findViewById(R.id.article_tour_view);

        edit_article_date = (LinearLayout) findViewById(R.id.edit_article_date);
        edit_article_barcode_type = (LinearLayout) findViewById(R.id.edit_article_barcode_type);
        edit_article_tour = (LinearLayout) findViewById(R.id.edit_article_tour);
        edit_article_site = (LinearLayout) findViewById(R.id.edit_article_site);
        edit_article_product= (LinearLayout) findViewById(R.id.edit_article_product);
        edit_article_receipt=(LinearLayout) findViewById(R.id.edit_article_receipt);
        edit_article_pallet= (LinearLayout) findViewById(R.id.edit_article_pallet);
        edit_article_storage_space=(LinearLayout) findViewById(R.id.edit_article_storage_space);
        image_delete_storage_space=(ImageView) findViewById(R.id.image_delete_storage_space);



        btn_scan_article = (Button) findViewById(R.id.btn_scan_article);
        btn_scan_submit = (Button) findViewById(R.id.btn_scan_submit);
        btn_edit_article_items = (Button) findViewById(R.id.btn_edit_article_items);
        btn_edit_damage_report = (Button) findViewById(R.id.btn_edit_damage_report);

        barcode_list = (ListView) findViewById(R.id.barcode_list);

        // The empty-storage icon is offered only in stocktake mode, for a non-empty storage space
        // that does not start with Z, U or B. processContent repeats the same chain after each
        // storage scan, and resetScannedValues hides the icon.
        if(!actioncode.equals("SCAN_ARTICLE_STOCKTAKE")==true){image_delete_storage_space.setVisibility(View.GONE);}
        else  if(storage_space.equals("")==true){image_delete_storage_space.setVisibility(View.GONE);}
        else   if(storage_space.startsWith("Z"))  {image_delete_storage_space.setVisibility(View.GONE);}
        else   if(storage_space.startsWith("U"))  {image_delete_storage_space.setVisibility(View.GONE);}
        else   if(storage_space.startsWith("B"))  {image_delete_storage_space.setVisibility(View.GONE);}
        else {image_delete_storage_space.setVisibility(View.VISIBLE);}
        if (actioncode.equals("SCAN_ARTICLE_STOCKTAKE")) {
            // Confirming records an AppEvent for the current storage space, with actioncode plus
            // "_EMPTY" and every quantity set to "0". It adds no BarcodeItem to the visible list,
            // and exceptions from the helper are only printed.
            image_delete_storage_space.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                            .setMessage(getResources().getString(R.string.storage_space_empty)+"?")
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
                                    String vehicle = settings.getString("vehicle", App.VEHICLE);
                                    try {
                                        AppEvent appEvent = new AppEvent();
                                        appEvent.setNumber(storage_space);
                                        appEvent.setBarcode(storage_space);
                                        appEvent.setIdReceiver(idReceiverRow);
                                        appEvent.setIdSender(idSenderRow);
                                        appEvent.setIdIssueReceiver("0");
                                        appEvent.setPhone(phone);
                                        appEvent.setVehicle(vehicle);
                                        appEvent.setClient(client);
                                        appEvent.setPostingDate(date);
                                        appEvent.setQtyPerUnit("0");
                                        appEvent.setStorageLocation(storage_space);
                                        appEvent.setIdStorageLocation("0");
                                        appEvent.setIdCollectGoods("0");

                                        appEvent.setQuantity("0");
                                        appEvent.setWeight("0");
                                        appEvent.setSlc("0");
                                        appEvent.setLlc("0");
                                        appEvent.setIdManifest("0");
                                        appEvent.setActioncode(actioncode+"_EMPTY");

                                        Date dateNow = new Date();
                                        // The timestamp uses yyyyMMddHHmmss, so timestamps sort in
                                        // time order when compared as plain strings.
                                        String detailTimestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(dateNow);
                                        appEvent.setTimestamp(detailTimestamp);
                                        appEvent.setJson("");
                                        appEventHelper.addEvent(appEvent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.no), null)
                            .show();

                }
            });
        }
        view_article_date.setText(date);
        view_storage_space.setText(storage_space);
        view_barcode_type.setText(barcode_type);
        view_product.setText(product);
        view_receipt.setText(receipt);
        view_pallet.setText(pallet);
        view_tour.setText(tour);
        view_site.setText(site);

        if (actioncode.equals("SCAN_ARTICLE_STOCKTAKE")) {
            btn_scan_article.setText(R.string.scan_article_stocktake);
        } else if (actioncode.equals("SCAN_ARTICLE_RECEIPT")) {
            btn_scan_article.setText(R.string.scan_article_receipt);
        } else if (actioncode.equals("SCAN_ARTICLE_ISSUE")) {
            btn_scan_article.setText(R.string.scan_article_issue);
        }

        // Exactly one scanner path is wired, checked in the order virtual, honeywell, zebra, CT50,
        // then the camera scanner app. The zebra path hides the scan button because scans arrive
        // only as broadcasts there. That path is also the only one that registers the receiver,
        // which is why onDestroy unregisters it inside a try.
        if (use_virtual) {
            setOnClickVirtual();
        }
        else if (use_honeywell) {
            setOnClickHoneywell();
        } else if (use_zebra) {
            btn_scan_article.setVisibility(View.GONE);

            IntentFilter filter = new IntentFilter();
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addAction("com.logistiqo.ACTION");
            this.registerReceiver(myBroadcastReceiver, filter);
        } else if (use_ct50) {
            setOnClickCT50();
        } else {
            setOnclickZxing();
        }

        // The list shows only stored items for this actioncode and the chosen barcode type. While
        // no type has been chosen, the list starts empty.
        BarcodeItemHelper helper=new BarcodeItemHelper(this);
        if(barcode_type.length()>0)
        {barcodeItems = helper.getAllBarcodeItemsForActioncodeAndBarcodeType(actioncode,barcode_type);}
        else
        {barcodeItems =new ArrayList<BarcodeItem>();}
        adapter = new SimpleBarcodeAdapter(this, R.layout.simple_barcode_row, barcodeItems);
        adapter.setNotifyOnChange(true);
        barcode_list.setAdapter(adapter);
        // Long-pressing an item that is not yet reversed asks for confirmation, then books a
        // counter entry through updateEventTable with reversed set. That entry negates quantity,
        // slc and llc. The original is then marked reversed and saved, so a second long press does
        // nothing. In the question text, "??" is replaced by the barcode with each ";" turned into
        // a line break.
        barcode_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
                final BarcodeItem listItem = ((BarcodeItem) barcode_list.getItemAtPosition(position));
                if(listItem.getReversed()==false)
                {
                    String msg = getResources().getString(R.string.reverseQuestion);
                    msg = msg.replace("??", listItem.getBarcode().toString().replace(";", "\n") + "\n");
                    new AlertDialog.Builder(context)
                            .setMessage(msg + "?")
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    updateEventTable(listItem.getBarcode().toString(), listItem.getStorageLocation(),Integer.valueOf(listItem.getIdStorageLocation()), Integer.valueOf(listItem.getQuantity()),listItem.getSlc(),listItem.getLlc(), true,"");
                                    listItem.setReversed(true);
                                    barcodeItemHelper.updateBarcodeItem(listItem);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.no), null)
                            .show();

                }
                return true;
            }
        });

        BranchHelper branchHelper = new BranchHelper(context);
        // Branches feed isVerifyBarcode. When none are stored, field config 3 accepts every
        // product code without showing the verification toast.
        branches =  branchHelper.getAllBranchs();;
        alpha2= settings.getString("alpha2", "");

        // Refreshes the local article shipment table in the background on every start. Field
        // config 2 scans look up shipment rows in that table.
        new LoadArticleTask().execute();

//CLICK LISTENERS
        setOnClickCheckboxes();
        setOnClickSubmit();
        setOnClickInputItems();
        setOnClickInputShipmentType();
        setOnClickInputPalletBarcode();
        setOnClickInputStorageSpace();
        setOnClickInputTour();
        setOnClickInputSite();
        setOnClickInputProductBarcode();

        // updateDamageReportButton runs first because it applies the barcode type configuration
        // that updateButtons then reads: the show flags, the defaults and the generated receipt.
        updateDamageReportButton();
        updateButtons();

        // Site numbers are fetched only when both tour and receipt were restored and no list is
        // loaded yet. The receipt is sent as the reference parameter.
        if(tour!=null&&tour.isEmpty()==false&&receipt!=null&&receipt.isEmpty()==false)
        {
            if(siteNumbers==null||siteNumbers.isEmpty()==true)
            {
                String url = Config.PROTOCOL + Config.getServer1() + "/" + Config.ONLINE_QUERY_SITE_NUMBERS;
                new SiteNumberQuery().execute(url,receipt);
            }
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scan_article, menu);
        return true;
    }

    /**
     * reset_form clears the form following the resetScannedValues rules. send_mail_form opens the
     * mail dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.reset_form) {
            resetScannedValues();
            return true;
        }
        if (id == R.id.send_mail_form) {
            dialogSendMail();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Builds a fresh mail dialog each time it opens. Send collects the distinct shipment
     * references of the listed barcodes and asks the server for a mail through a Volley GET. Reset
     * deletes every listed barcode item from the database and clears product, receipt, pallet and
     * storage space. mail_sent outlives the dialog, so reset stays enabled after a send when the
     * dialog is reopened. An empty list disables both send and reset.
     */
    private void dialogSendMail()
    {
        dialog_send_mail = new Dialog(this);
        dialog_send_mail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_send_mail.setContentView(R.layout.dialog_send_mail);
        dialog_send_mail.setTitle(R.string.label);

        view_server_response = (TextView) dialog_send_mail.findViewById(R.id.server_response);

        email_input = (EditText) dialog_send_mail.findViewById(R.id.email_input);
        email_input.setText(email);

        btn_submit_reset_mail = (Button) dialog_send_mail.findViewById(R.id.btn_submit_reset_mail);
        if(mail_sent==true)
        {
            btn_submit_reset_mail.setEnabled(true);
        }
        else
        {
            btn_submit_reset_mail.setEnabled(false);
        }
        btn_submit_send_mail = (Button) dialog_send_mail.findViewById(R.id.btn_submit_send_mail);
        btn_submit_send_mail.setEnabled(true);

        btn_submit_close_mail = (Button) dialog_send_mail.findViewById(R.id.btn_submit_close_mail);
        btn_submit_close_mail.setEnabled(true);
        if(barcodeItems.isEmpty()){btn_submit_send_mail.setEnabled(false);btn_submit_reset_mail.setEnabled(false);}

        btn_submit_send_mail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                email = email_input.getText().toString();
                List<String> shipments = new LinkedList<String>();
                for (BarcodeItem item : barcodeItems) {
                    // Barcodes are stored as product;receipt[-pallet];type, so code[1] is the
                    // receipt part. For example, "P1;R7-X;T" gives "R7-X". Each distinct value is
                    // kept once, in list order.
                    String code[] = item.getBarcode().split(";");
                    if(shipments.contains(code[1])==false){shipments.add(code[1]);}

                }
                if(shipments.isEmpty()==false)
                {
                    // Turns the list text into an underscore-joined parameter. "[A, B]" loses its
                    // brackets to become "A, B", the comma becomes "_" to give "A_ B", and
                    // removing spaces yields "A_B".
                    String shipmentList=shipments.toString().replace("[","").replace("]","");
                    shipmentList=shipmentList.replace(",","_").replace(" ","");
                    // The queue is created once on first send and reused for later sends;
                    // onDestroy stops it.
                    if (mailRequestQueue == null) mailRequestQueue = Volley.newRequestQueue(context);
                    RequestQueue queue = mailRequestQueue;
                    String url = Config.PROTOCOL + Config.getServer1() + Config.SEND_MAIL_SERVLET + "?type=shipment&group=SHIPMENT&database=" + Uri.encode(client);
                    url += "&shipmentId=" + shipmentList + "&email=" + Uri.encode(email) + "&phone=" + Uri.encode(phone);
                    Log.i(TAG, "---->" + url);
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // The reply text is shown as received in the dialog, and a
                                    // Volley error is shown in its string form. Volley delivers
                                    // both callbacks on the main thread, so they can set the view
                                    // directly.
                                    view_server_response.setText("" + response.substring(0));
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            view_server_response.setText("Error: " + error);
                        }
                    });
                    queue.add(stringRequest);
                    // Send is disabled as soon as the request is queued, before any reply arrives,
                    // so one tap sends one request. Reset becomes available at the same time.
                    btn_submit_send_mail.setEnabled(false);
                    mail_sent=true;
                    btn_submit_reset_mail.setEnabled(true);

                }
            }
        });
        btn_submit_reset_mail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deletes every item currently in the list from the database, then replaces the
                // list and its adapter with empty ones.
                for (BarcodeItem item : barcodeItems) {
                    barcodeItemHelper.deleteBarcodeItem(item);
                }
                barcodeItems =new ArrayList<BarcodeItem>();
                adapter= new SimpleBarcodeAdapter(context, R.layout.simple_barcode_row, barcodeItems);
                adapter.setNotifyOnChange(true);
                barcode_list.setAdapter(adapter);
                product="";
                receipt="";
                pallet="";
                storage_space="";
                editor.putString(settingsaction+"product", product);
                editor.putString(settingsaction+"receipt", receipt);
                editor.putString(settingsaction + "storage_space", storage_space);
                editor.putString(settingsaction+"pallet", pallet);
                editor.commit();
                view_product.setText(product);
                view_receipt.setText(receipt);
                view_storage_space.setText(storage_space);
                view_pallet.setText(pallet);
                updateButtons();
                dialog_send_mail.dismiss();
            }
        });
        btn_submit_close_mail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog_send_mail.dismiss();
            }
        });

        dialog_send_mail.show();
    }
    private  void setOnClickCheckboxes()
    {
        // Opens the damage report screen and passes actioncode and settingsaction.
        // updateEventTable later attaches the text stored under settingsaction plus
        // "damage_report" as event JSON, and resetScannedValues clears that key.
        btn_edit_damage_report.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    Intent intent = new Intent(context, DamageReportActivity.class);
                    intent.putExtra("actioncode", actioncode);
                    intent.putExtra("settingsaction", settingsaction);
                    startActivity(intent);
            }
        });
    }
    private  void setOnClickSubmit()
    {
        // Submit builds the item key druid from product and receipt, adding "-pallet" when a
        // pallet is set. For example, product "P1", receipt "R7" and pallet "X" give "P1;R7-X".
        // Temporary photos whose name contains the product are copied out of Phototemp under a
        // name derived from druid with ";" replaced by "_", such as photo_g_BC4.P1_R7-X.jpg, and
        // are then deleted. The barcode type is appended before storing, and the form is reset
        // afterwards.
        btn_scan_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String druid = product+";"+receipt+((pallet!=null&&pallet.length()>0)?"-"+pallet:"");
                String dir = Environment.getExternalStorageDirectory() + "/Logistiqo/Phototemp/";
                if (!new File(dir).exists()) {
                    new File(dir).mkdirs();
                }
                File f = new File(dir);
                File file[] = f.listFiles();
                for (File filename : file) {
                    if (filename.getName().contains(product)) {
                        File newFile = new File(Environment.getExternalStorageDirectory() +"/Logistiqo/"+ "photo_g_BC4." + druid.replace(";","_") + ".jpg");
                        try {
                            copyFile(filename, newFile);
                            filename.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.i(TAG,"--->Barcode Type:"+barcode_type);

                    // items is parsed after every "Q" is removed. slc and llc are passed as text,
                    // and the non-reversed path stores the field values.
                    updateEventTable(druid + ";" + barcode_type, storage_space, 0, Integer.valueOf(items.replace("Q", "")), slc,llc, false,pallet);
                    resetScannedValues();

            }


        });

    }
    /**
     * Copies bytes in 1 KB chunks until read returns no more data. The caller deletes the source
     * only after this method returns without throwing.
     */
    private static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
    /**
     * Clears the form after submit or reset according to the barcode type flags. With cleararticle
     * only the product is blanked, plus the receipt when clearall is also set, so tour, site,
     * pallet and storage space carry over to the next article. With clearall alone, everything is
     * blanked; with neither flag, only pallet and storage space are. Quantities are always reset,
     * and slc is prefilled from the loaded articleShipment when one exists. All changes go out in
     * a single commit.
     */
    private void resetScannedValues() {

        if(cleararticle==true)
        {
            product="";
            editor.putString(settingsaction+"product", product);

        }
        else if(clearall==true)
        {
            tour="";
            site="";
            product="";
            receipt="";
            pallet="";
            storage_space="";
            editor.putString(settingsaction+"tour", tour);
            editor.putString(settingsaction+"site", site);
            editor.putString(settingsaction+"product", product);
            editor.putString(settingsaction+"receipt", receipt);
            editor.putString(settingsaction + "storage_space", storage_space);
            editor.putString(settingsaction+"pallet", pallet);
        }
        else {
            pallet="";
            storage_space="";
            editor.putString(settingsaction + "storage_space", storage_space);
            editor.putString(settingsaction+"pallet", pallet);
            }
        // This check runs even after the cleararticle branch, so a type with both flags set also
        // loses its receipt.
        if(clearall==true)
        {
            product="";
            receipt="";
            editor.putString(settingsaction+"product", product);
            editor.putString(settingsaction+"receipt", receipt);
        }
        // Quantity defaults to "1" when the quantity field is hidden, so updateButtons need not
        // wait for it. A defaultQty other than "" or "0" overrides both cases.
        items=(show_qty==false)?"1":"";
        if(defaultQty.length()>0&&defaultQty.equals("0")==false)
        {items=defaultQty;}
        if(articleShipment!=null)
        {
            slc = articleShipment.getQuantity().toString();
        }
        else
        {
            slc="";
        }
        llc="0";
        weight="";
        qpu="0";
        lot="";

        // The icon is hidden unconditionally, even when the storage space was kept, until the next
        // storage scan re-evaluates it.
        image_delete_storage_space.setVisibility(View.GONE);
        editor.putString(settingsaction+"damage_report", "");
        editor.putString(settingsaction+"items", "");
        editor.putString(settingsaction+"slc", "");
        editor.putString(settingsaction+"llc", "0");
        editor.putString(settingsaction+"weight", weight);
        editor.putString(settingsaction+"qpu", "0");
        editor.putString(settingsaction+"lot", lot);

        editor.commit();

        view_pallet.setText(pallet);
        view_product.setText(product);
        view_receipt.setText(receipt);
        view_tour.setText(tour);
        view_site.setText(site);
        view_storage_space.setText(storage_space);
        updateButtons();
    }
    private void setOnClickInputShipmentType() {
        edit_article_barcode_type.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startInputShipmentType();
            }
        });
    }
    /**
     * Lists the distinct type names configured for this actioncode as radio buttons whose ids
     * equal their list positions, and pre-checks the current barcode_type. Tapping a type only
     * enables submit. Submit stores the type and clears product, pallet, tour and site. It then
     * reloads the item list for the new type and reapplies the type configuration through
     * updateDamageReportButton.
     */
    private void startInputShipmentType() {
        dialog_shipment_type = new Dialog(this);
        dialog_shipment_type.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_shipment_type.setContentView(R.layout.dialog_input_shipment_type);
        dialog_shipment_type.setTitle(R.string.label);
        btn_submit_barcode_type_input = (Button) dialog_shipment_type.findViewById(R.id.btn_submit_shipment_type_input);
        btn_submit_barcode_type_input.setEnabled(false);

        List<BarcodeType> barcodeTypes = barcodeTypeHelper.getBarcodeTypesForCode(actioncode);
        List<String> barcodeTypesStrings = new ArrayList<String>();
        for(BarcodeType bc:barcodeTypes)
        {
            // Several BarcodeType rows can share one type name, and only the first occurrence
            // becomes a button.
            if(barcodeTypesStrings.contains(bc.getType())==false){barcodeTypesStrings.add(bc.getType());}
        }
        final RadioGroup rg = (RadioGroup) dialog_shipment_type.findViewById(R.id.shipment_type_radiobuttons);
        Integer i=0;

        {
            try {
                rg.removeAllViews();
                for (String str : barcodeTypesStrings) {
                    RadioButton rb = new RadioButton(this); // dynamically creating RadioButton and adding to RadioGroup.
                    rb.setId(i);
                    rb.setText(str);

                    rb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the checked id back from the group and looks the button up by
                            // it. barcode_type changes immediately, before submit is pressed, so
                            // dismissing the dialog without submitting still leaves the new type
                            // in memory.
                            idSelectedRB = rg.getCheckedRadioButtonId();
                            RadioButton radioButton = (RadioButton) dialog_shipment_type.findViewById(idSelectedRB);
                            Toast.makeText(ScanArticleActivity.this, radioButton.getText(), Toast.LENGTH_SHORT).show();
                            barcode_type= radioButton.getText()+"";
                            btn_submit_barcode_type_input.setEnabled(true);
                        }
                    });
                    rg.addView(rb);
                    {if(str.equals(barcode_type)==true){rg.check(i);rb.setSelected(true);}
                    }
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        btn_submit_barcode_type_input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editor.putString(settingsaction+"barcode_type", barcode_type);
                view_barcode_type.setText(barcode_type);
                product="";
                editor.putString(settingsaction+"product", product);
                editor.commit();
                view_product.setText(product);
                if(barcode_type.length()>0)
                {barcodeItems = barcodeItemHelper.getAllBarcodeItemsForActioncodeAndBarcodeType(actioncode,barcode_type);}
                else
                {barcodeItems =new ArrayList<BarcodeItem>();}
                adapter = new SimpleBarcodeAdapter(context, R.layout.simple_barcode_row, barcodeItems);
                adapter.setNotifyOnChange(true);
                barcode_list.setAdapter(adapter);

                pallet="";
                view_pallet.setText(pallet);
                editor.putString(settingsaction+"pallet", pallet);

                tour="";
                view_tour.setText(tour);
                editor.putString(settingsaction+"tour", tour);

                site="";
                view_site.setText(site);
                editor.putString(settingsaction+"site", site);

                editor.commit();
                updateDamageReportButton();
                updateButtons();
                dialog_shipment_type.dismiss();
            }
        });
        dialog_shipment_type.show();
    }
    /**
     * Shows the date picker fragment. The chosen date flows back only through the static fields
     * date, view_article_date and editor.
     */
    public void showDatePickerDialog(View v) {
        new ScanArticleActivity.DatePickerFragment().show(getFragmentManager(), "datePicker");
    }
    /**
     * As a static nested class this fragment holds no reference to the activity instance. It
     * therefore reads and writes only the static fields date, settingsaction, editor and
     * view_article_date.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // Opens on the stored date when it parses as dd.MM.yyyy. Values of seven characters or
            // fewer, or values that fail to parse, leave the picker on today.
            if (date != null && date.length() > 7) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                    Date d = sdf.parse(date);
                    c.setTime(d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * The picker month is zero-based like Calendar.MONTH, so it is set directly. The result is
         * formatted back to dd.MM.yyyy and committed under this mode's date key.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            date = sdf.format(c.getTime());
            view_article_date.setText(date);
            editor.putString(settingsaction+"date", date);
            editor.commit();
        }
    }
    private void setOnClickInputTour() {
        edit_article_tour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startInputTour();
            }
        });
    }
    /**
     * Submitting a tour derives the receipt from companyCode, which updateDamageReportButton sets
     * from the barcode type. A tour with fewer than two dashes gets the posting date, reformatted
     * from dd.MM.yyyy to ddMMyy, placed between them: companyCode "K" and tour "12" give
     * K-ddMMyy-12. A tour such as "a-b-c", which splits into three parts, becomes "K-a-b-c".
     */
    private void startInputTour() {
        dialog_tour = new Dialog(this);
        dialog_tour.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_tour.setContentView(R.layout.dialog_input_tour);
        dialog_tour.setTitle(R.string.label);

        tour_input = (EditText) dialog_tour.findViewById(R.id.tour_input);
        tour_input.setText(tour);

        btn_submit_tour_input = (Button) dialog_tour.findViewById(R.id.btn_submit_tour_input);
        btn_submit_tour_input.setEnabled(true);
        btn_submit_tour_input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tour = tour_input.getText().toString();
                view_tour.setText(tour);
                if(tour.split("-").length<3)
                {
                    try
                    {
                        // This value is kept if parsing the date throws, for example when date is
                        // "". The receipt is then companyCode-tour with no date part.
                        receipt=companyCode+"-"+tour;
                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy");
                        Date invoiceDate = sdf1.parse(date);
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
                        String invoiceDateString = sdf.format(invoiceDate);
                        receipt=companyCode+"-"+invoiceDateString+"-"+tour;


                    }
                    catch (Exception e)
                    {
                        Log.e(TAG,""+e);
                    }

                }
                else
                {
                    receipt=companyCode+"-"+tour;
                }
                view_receipt.setText(receipt);
                editor.putString(settingsaction + "tour", tour);
                editor.putString(settingsaction+"receipt", receipt);
                editor.commit();
                dialog_tour.dismiss();
                updateButtons();
            }
        });
        dialog_tour.show();
    }
    private void setOnClickInputSite() {
        edit_article_site.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startInputSite();
            }
        });
    }
    /**
     * With known site numbers, the dialog shows a picker over them, preselects the current site,
     * and offers an add button that switches to free numeric entry. With no known numbers it shows
     * only the text field. A typed site is appended to siteNumbers when it is new, so it appears
     * in the picker the next time the dialog opens.
     */
    private void startInputSite() {
        if(siteNumbers==null)
        {
            siteNumbers = new ArrayList<String>();
        }
        dialog_site = new Dialog(this);
        dialog_site.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_site.setContentView(R.layout.dialog_input_site);
        dialog_site.setTitle(R.string.label);
        site_stringpicker = (NumberPicker) dialog_site.findViewById(R.id.site_stringpicker);
        site_input = (EditText) dialog_site.findViewById(R.id.site_input);
        if(siteNumbers.size()>0) {
            site_stringpicker.setMinValue(0);//from array values
            // The picker runs over list indexes 0 to size minus 1 and displays the strings in the
            // same order. Its value is therefore directly an index into siteNumbers.
            site_stringpicker.setMaxValue(siteNumbers.size()-1);//to array values
            String s[] =new String[siteNumbers.size()];
            for (Integer i = 0; i < s.length; i++) {
                s[i] = siteNumbers.get(i);
                if (s[i].equals(site)){site_stringpicker.setValue(i);}
            }

            site_stringpicker.setDisplayedValues(s);
            site_stringpicker.setVisibility(View.VISIBLE);
            site_input.setVisibility(View.GONE);

        }
        else
        {
            site_stringpicker.setVisibility(View.GONE);
            site_input.setVisibility(View.VISIBLE);
            site_input.setText(site);
            site_input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
        btn_cancel_site_input= (Button) dialog_site.findViewById(R.id.btn_cancel_site_input);
        btn_cancel_site_input.setVisibility(View.GONE);

        btn_add_site_input= (Button) dialog_site.findViewById(R.id.btn_add_site_input);
        btn_add_site_input.setEnabled(true);

        btn_submit_site_txt_input= (Button) dialog_site.findViewById(R.id.btn_submit_site_txt_input);
        btn_submit_site_txt_input.setVisibility(View.GONE);

        btn_add_site_input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btn_add_site_input.setVisibility(View.GONE);
                site_stringpicker.setVisibility(View.GONE);
                btn_submit_site_input.setVisibility(View.GONE);

                btn_submit_site_txt_input.setVisibility(View.VISIBLE);
                btn_submit_site_txt_input.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        btn_add_site_input.setVisibility(View.VISIBLE);
                        site_stringpicker.setVisibility(View.VISIBLE);
                        btn_submit_site_input.setVisibility(View.VISIBLE);
                        btn_cancel_site_input.setVisibility(View.GONE);
                        btn_submit_site_txt_input.setVisibility(View.GONE);
                        site_input.setVisibility(View.GONE);
                        site = site_input.getText().toString();
                        view_site.setText(site);
                        if(siteNumbers.contains(site)==false)
                        {
                            siteNumbers.add(site);
                        }


                        editor.putString(settingsaction + "site", site);
                        editor.commit();
                        dialog_site.dismiss();
                        updateButtons();
                    }
                });
                btn_cancel_site_input.setVisibility(View.VISIBLE);
                btn_cancel_site_input.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        btn_add_site_input.setVisibility(View.VISIBLE);
                        site_stringpicker.setVisibility(View.VISIBLE);
                        btn_submit_site_input.setVisibility(View.VISIBLE);
                        btn_cancel_site_input.setVisibility(View.GONE);
                        btn_submit_site_txt_input.setVisibility(View.GONE);
                        site_input.setVisibility(View.GONE);
                    }
                });
                site_input.setVisibility(View.VISIBLE);
                site_input.setText(site);
                site_input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            }
        });
        btn_submit_site_input = (Button) dialog_site.findViewById(R.id.btn_submit_site_input);
        btn_submit_site_input.setEnabled(true);
        btn_submit_site_input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Which control holds the answer depends on the same size check used when the
                // dialog was built: the text field when the list is empty, the picker otherwise.
                if(siteNumbers.size()==0) {
                    site = site_input.getText().toString();
                }
                else
                {
                    site =siteNumbers.get(site_stringpicker.getValue());
                }

                view_site.setText(site);
                editor.putString(settingsaction + "site", site);
                editor.commit();
                dialog_site.dismiss();
                updateButtons();
            }
        });
        dialog_site.show();
    }
    /**
     * Legacy managed dialog. showDialog(progress_bar_type) in the two query tasks creates this
     * indeterminate progress dialog, and dismissDialog in their onPostExecute closes it. The user
     * can also cancel it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage(getResources().getString(R.string.online_stock_query) +", "+getResources().getString(R.string.please_wait)+"...");
                pDialog.setIndeterminate(true);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }
    private void setOnClickInputStorageSpace() {
        edit_article_storage_space.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startInputStorageSpace();
            }
        });
    }

    /**
     * Combines a row letter A to D with the number picker value, without padding. For example, row
     * index 2 and number 15 give "C15". The row picker is preset from the current storage space
     * when its first letter is A to D; the number picker keeps its layout default.
     */
    private void startInputStorageSpace() {

        final String storage_row[] = {"A", "B", "C", "D"};

        dialog_storage_space = new Dialog(this);
        dialog_storage_space.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_storage_space.setContentView(R.layout.dialog_choose_storage_space);
        dialog_storage_space.setTitle(R.string.label);

        storage_space_stringpicker = (NumberPicker) dialog_storage_space.findViewById(R.id.storage_space_stringpicker);
        storage_space_numberpicker = (NumberPicker) dialog_storage_space.findViewById(R.id.storage_space_numberpicker);
        storage_space_stringpicker.setMinValue(0);//from array values
        storage_space_stringpicker.setMaxValue(3);//to array values
        storage_space_stringpicker.setDisplayedValues(storage_row);//to array values
        // The length check needs at least two characters, so a lone letter such as "B" does not
        // preset the row.
        if(storage_space!=null&&storage_space.length()>1&&storage_space.substring(0,1).matches("[A-D]"))
        {for(Integer j=0;j<4;j++) {if(storage_row[j].equals(storage_space.substring(0,1))){storage_space_stringpicker.setValue(j);}} }

        btn_submit_storage_space = (Button) dialog_storage_space.findViewById(R.id.btn_submit_storage_space);
        btn_submit_storage_space.setEnabled(true);
        btn_submit_storage_space.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                storage_space = storage_row[storage_space_stringpicker.getValue()] + storage_space_numberpicker.getValue();
                view_storage_space.setText(storage_space);
                editor.putString(settingsaction + "storage_space", storage_space);
                editor.commit();
                dialog_storage_space.dismiss();
                updateButtons();
            }

        });
        dialog_storage_space.show();
    }
    private void setOnClickInputPalletBarcode() {

        edit_article_pallet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startInputPalletBarcode();
            }
        });
    }
    /**
     * The typed pallet is stored as entered, including "". updateButtons requires a non-empty
     * pallet only when show_plbc is set.
     */
    private void startInputPalletBarcode() {

        dialog_pallet_barcode = new Dialog(this);
        dialog_pallet_barcode.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_pallet_barcode.setContentView(R.layout.dialog_input_pallet_barcode);
        dialog_pallet_barcode.setTitle(R.string.label);

        pallet_barcode_input = (EditText) dialog_pallet_barcode.findViewById(R.id.pallet_barcode_input);
        pallet_barcode_input.setText(pallet);

        btn_submit_pallet_barcode_input = (Button) dialog_pallet_barcode.findViewById(R.id.btn_submit_pallet_barcode_input);
        btn_submit_pallet_barcode_input.setEnabled(true);
        btn_submit_pallet_barcode_input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pallet = pallet_barcode_input.getText().toString();
                view_pallet.setText(pallet);
                editor.putString(settingsaction + "pallet", pallet);
                editor.commit();
                dialog_pallet_barcode.dismiss();
                updateButtons();
            }
        });
        dialog_pallet_barcode.show();
    }
    private void setOnClickInputProductBarcode() {
        edit_article_product.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startInputProductBarcode();
            }
        });
    }

    /**
     * An empty product is prefilled with barcode_type plus the current time as yyMMddHHmmss,
     * giving an article number the user can keep or overwrite. On submit with article_online_query
     * set, ArticleQuery asks the server for reference, site and tour. The camera icon asks an
     * image capture app to save into Phototemp under the product name, and submit later moves
     * files from there.
     */
    private void startInputProductBarcode() {
    if(product.isEmpty())
    {
    SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        product=barcode_type+sdf.format(new Date());
    }

        dialog_product_barcode = new Dialog(this);
        dialog_product_barcode.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_product_barcode.setContentView(R.layout.dialog_input_product_barcode);
        dialog_product_barcode.setTitle(R.string.label);
        image_photo_article = (ImageView) dialog_product_barcode.findViewById(R.id.image_photo_article);
        product_barcode_input = (EditText) dialog_product_barcode.findViewById(R.id.product_barcode_input);
        product_barcode_input.setText(product);

        btn_submit_product_barcode_input = (Button) dialog_product_barcode.findViewById(R.id.btn_submit_product_barcode_input);
        btn_submit_product_barcode_input.setEnabled(true);
        btn_submit_product_barcode_input.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                product = product_barcode_input.getText().toString();
                view_product.setText(product);
                editor.putString(settingsaction + "product", product);
                editor.commit();
                dialog_product_barcode.dismiss();
                updateButtons();
                if(article_online_query){
                if(product!=null&&product.isEmpty()==false)  {
                String url = Config.PROTOCOL + Config.getServer2() + "/" + Config.ONLINE_QUERY_ARTICLE;
                new ScanArticleActivity.ArticleQuery().execute(url,product);
                                        }
                                    }
            }
        });

        image_photo_article.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i(TAG,"Start PhotoActivity");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
                String date = sdf.format(new Date());
                Uri imageFileUri = null;
                String dir = Environment.getExternalStorageDirectory() + "/Logistiqo/Phototemp/";
                if (!new File(dir).exists()) {
                    new File(dir).mkdirs();
                }
                String fName =  product+".jpg";
                // Any "_s_" in the product is written as "_p_" in the photo file name.
                fName = fName.replace("_s_", "_p_");
                File outph = new File(dir + fName);
                imageFileUri = Uri.fromFile(outph);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, Config.REQUEST_IMAGE_CAPTURE);
                }

            }
        });


        dialog_product_barcode.show();
    }


    /**
     * Applies the first BarcodeType row for this actioncode to the whole screen, narrowed to
     * barcode_type once one is chosen. The row sets flags, limits, the default quantity, an
     * optional fixed storage space, a generated receipt, the visible and editable header rows, and
     * the checkbox list. If no row matches, the loop body never runs and the damage report button
     * is hidden. An empty barcode_type is filled with the row's type.
     */
    private void updateDamageReportButton()
    {
//Damage REPORT CHECKBOX IDENTIFICATION
        List<BarcodeType> barcodeTypes = new ArrayList<BarcodeType>();
        if(barcode_type.equals(""))
        {
             barcodeTypes = barcodeTypeHelper.getBarcodeTypesForCode(actioncode);
        }
        else
        {
             barcodeTypes =barcodeTypeHelper.getBarcodeTypesForCodeAndType(actioncode, barcode_type);
        }
        List checkboxDetails = new ArrayList();
        for(BarcodeType bc:barcodeTypes)
        {
            companyCode=bc.getCompanyCode();
            clearall=bc.isClearall();


            // idFieldConfig also selects the processContent case. A value of 3 makes
            // resetScannedValues keep everything except the product, and the receipt when clearall
            // is off.
            cleararticle = (bc.getIdFieldConfig()==3)?true:false;
            Log.i(TAG ,"-->cleararticle:"+cleararticle);
            Log.i(TAG ,"-->clearall:"+clearall);
            show_qty=bc.isQty();
            show_slc=bc.isSlc();
            show_llc=bc.isLlc();
            show_weight=bc.isWeight();
            show_pln=bc.isPln();
            show_qpu=bc.isQtyUnit();
            article_online_query = bc.isArticleOnlineQuery();
            show_lot=bc.isLot();
            // Missing limits fall back to "9", "999" and "0", the same values these fields start
            // with.
            maxSlc = (bc.getMaxSlc()!=null)?bc.getMaxSlc():"9";
            maxLlc= (bc.getMaxLlc()!=null)?bc.getMaxLlc():"999";
            defaultQty= (bc.getDefaultQty()!=null)?bc.getDefaultQty():"0";


            // A configured storage space overrides any scanned or restored value each time this
            // runs.
            if(bc.getStorageSpace()!=null&&bc.getStorageSpace().isEmpty()==false)
            {
                storage_space=bc.getStorageSpace();
                editor.putString(settingsaction + "storage_space", storage_space);
                view_storage_space.setText(storage_space);
            }
            Integer genRef = (bc.getGenerateReference()!=null)?bc.getGenerateReference():0;

            // Generated references: 1 gives the type name plus yyyyMMdd, and 2 gives the type name
            // plus two-digit year and week of year (pattern yyw). Any other value keeps the
            // current receipt, which is shown and staged in both cases.
            switch(genRef) {
                case 1:
                    receipt=bc.getType()+new SimpleDateFormat("yyyyMMdd").format(new Date());
                    break;
                case 2:
                    receipt=bc.getType()+new SimpleDateFormat("yyw").format(new Date());
                    break;
                default:
                    break;
            }
            view_receipt.setText(receipt);
            editor.putString(settingsaction+"receipt", receipt);

            show_site=bc.isSite();
            if(show_site==true)
            {
                article_site_view.setVisibility(View.VISIBLE);

                if(bc.isEditSite()==true)
                {
                    edit_article_site.setVisibility(View.VISIBLE);
                }
                else
                {
                    edit_article_site.setVisibility(View.GONE);
                }

            }
            else
            {
                article_site_view.setVisibility(View.GONE);
            }
            show_tour=bc.isTour();
            if(show_tour==true)
            {
                article_tour_view.setVisibility(View.VISIBLE);

                if(bc.isEditTour()==true)
                {
                    edit_article_tour.setVisibility(View.VISIBLE);
                }
                else
                {
                    edit_article_tour.setVisibility(View.GONE);
                }
            }
            else
            {
                article_tour_view.setVisibility(View.GONE);
            }

            show_plbc=bc.isPlbc();
            if(show_plbc==true)
            {
                article_pallet_view.setVisibility(View.VISIBLE);
                if(bc.isEditPalette()==true)
                {
                    edit_article_pallet.setVisibility(View.VISIBLE);
                }
                else
                {
                    edit_article_pallet.setVisibility(View.GONE);
                }
            }
            else
            {
                article_pallet_view.setVisibility(View.GONE);
            }
//EDIT REFERENCE
            if(bc.isEditReference()==true)
            {
                edit_article_receipt.setVisibility(View.VISIBLE);
            }
            else
            {
                edit_article_receipt.setVisibility(View.GONE);
            }

//ARTICLE NUMBER - EDIT
            if(bc.isEditArticle()==true)
            {
                edit_article_product.setVisibility(View.VISIBLE);
            }
            else
            {
                edit_article_product.setVisibility(View.GONE);
            }

//ARTICLE NUMBER - STORAGE_SPACE
            if(bc.isEditStorageSpace()==true)
            {
                edit_article_storage_space.setVisibility(View.VISIBLE);
            }
            else
            {
                edit_article_storage_space.setVisibility(View.GONE);
            }


//CHECKBOXES
            Integer cbleft = bc.getCbleft();
            // Checkbox details from the left and right groups are merged. An empty result hides
            // the damage report button after the loop.
            checkboxDetails = checkboxDetailHelper.getAllCheckboxDetailsByIdAppCB(cbleft);
            checkboxDetails.addAll(checkboxDetailHelper.getAllCheckboxDetailsByIdAppCB(bc.getCbright()));
            // Recomputes items from the configuration, so the quantity restored in onCreate is
            // replaced by "1", the configured default or "" whenever a type row exists.
            if (show_qty == false) {items = "1";}
            else {
                if(defaultQty.equals("0")==false&&defaultQty.length()>0)
                {
                    items=defaultQty;
                }
                else
                {
                    items = "";
                }
            }

            if (barcode_type.equals(""))
                {
                    barcode_type=bc.getType();
                    view_barcode_type.setText(barcode_type);
                    editor.putString(settingsaction + "barcode_type", barcode_type);
                }


            editor.commit();
            // For field config 2 with receipt and product set, the matching shipment rows are
            // loaded, and the last row supplies article number, shipment number, slc and weight.
            // Integer.valueOf requires both values to be plain integers.
            if (bc.getIdFieldConfig() != null && bc.getIdFieldConfig() == 2)
            {
                if(receipt!=null&&receipt.length()>0&&product!=null&&product.length()>0)
                {
                    articleShipments = articleShipmentHelper.getArticlesByShipmentAndIdArticle(Integer.valueOf(receipt),Integer.valueOf(product));
                    for(ArticleShipment a:articleShipments)
                    {
                        view_product.setText(a.getNumber());
                        view_receipt.setText(a.getShipmentNumber());
                        articleShipment = a;
                        slc = a.getQuantity().toString();
                        weight = articleShipment.getWeight().toString();

                    }

                }
            }
            // only the first matching barcode type is applied
            break;
        }
        if(checkboxDetails.isEmpty())
        {
            btn_edit_damage_report.setVisibility(View.GONE);;
        }
        else
        {
            btn_edit_damage_report.setVisibility(View.VISIBLE);;
    }

    }

    private void setOnClickInputItems() {
        btn_edit_article_items.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startInputItems();
            }
        });
    }
    /**
     * Opens the quantity dialog prefilled with the current values and shows only the fields
     * enabled by the show flags. On submit it writes every value to preferences. The quantity is
     * set before the field is hidden, so a hidden quantity still submits its prefilled value, such
     * as "1".
     */
    private void startInputItems() {

        dialog_items = new Dialog(this);
        dialog_items.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_items.setContentView(R.layout.dialog_input_article_qty);
        dialog_items.setTitle("");
        weight_layout=(LinearLayout) dialog_items.findViewById(R.id.scan_article_weight_layout);
        qty_layout=(LinearLayout) dialog_items.findViewById(R.id.scan_article_qty_layout);
        slc_layout=(LinearLayout) dialog_items.findViewById(R.id.scan_article_slc_layout);
        llc_layout=(LinearLayout) dialog_items.findViewById(R.id.scan_article_llc_layout);
        pln_layout=(LinearLayout) dialog_items.findViewById(R.id.scan_article_pln_layout);
        lot_layout=(LinearLayout) dialog_items.findViewById(R.id.scan_article_lot_layout);
        qpu_layout=(LinearLayout) dialog_items.findViewById(R.id.scan_article_qpu_layout);
        edit_slc=(EditText) dialog_items.findViewById(R.id.scan_article_slc);
        edit_llc=(EditText) dialog_items.findViewById(R.id.scan_article_llc);
        edit_qty=(EditText) dialog_items.findViewById(R.id.scan_article_qty);
        edit_weight=(EditText) dialog_items.findViewById(R.id.scan_article_weight);
        edit_pln=(EditText) dialog_items.findViewById(R.id.scan_article_pln);
        edit_lot=(EditText) dialog_items.findViewById(R.id.scan_article_lot);
        edit_qpu=(EditText) dialog_items.findViewById(R.id.scan_article_qpu);

//init
        edit_qty.setText(items);
        edit_qty.setInputType(InputType.TYPE_CLASS_NUMBER );
        edit_slc.setText(slc);
        edit_slc.setInputType(InputType.TYPE_CLASS_NUMBER );
        edit_llc.setText(llc);
        edit_llc.setInputType(InputType.TYPE_CLASS_NUMBER );
        edit_qpu.setText(qpu);
        edit_qpu.setInputType(InputType.TYPE_CLASS_NUMBER );
        edit_lot.setText(lot);
        edit_weight.setInputType(InputType.TYPE_CLASS_NUMBER );
        edit_weight.setText(weight);
        // slc and llc input is bounded by InputFilterMinMax from "0" up to maxSlc and maxLlc.
        edit_slc.setFilters(new InputFilter[]{new InputFilterMinMax("0",maxSlc)});
        edit_llc.setFilters(new InputFilter[]{new InputFilterMinMax("0",this.maxLlc)});



        btn_submit_article_input= (Button) dialog_items.findViewById(R.id.btn_submit_article_input);

        btn_article_add_pln = (ImageView) dialog_items.findViewById(R.id.btn_article_add_pln);
        btn_article_remove_pln = (ImageView) dialog_items.findViewById(R.id.btn_article_remove_pln);
        view_pln_list= (TextView) dialog_items.findViewById(R.id.view_pln_list);

        view_pln_list.setText(plnlist.toString());

        if (show_qty==true)   {edit_qty.setVisibility(View.VISIBLE);qty_layout.setVisibility(View.VISIBLE);}
        else{edit_qty.setVisibility(View.GONE);qty_layout.setVisibility(View.GONE);}
        if (show_qpu==true)   {edit_qpu.setVisibility(View.VISIBLE);qpu_layout.setVisibility(View.VISIBLE);}
        else{edit_qpu.setVisibility(View.GONE);qpu_layout.setVisibility(View.GONE);}
        if (show_slc==true)   {edit_slc.setVisibility(View.VISIBLE);slc_layout.setVisibility(View.VISIBLE);}
        else{edit_slc.setVisibility(View.GONE);slc_layout.setVisibility(View.GONE);}
        if (show_llc==true)   {edit_llc.setVisibility(View.VISIBLE);llc_layout.setVisibility(View.VISIBLE);}
        else{edit_llc.setVisibility(View.GONE);llc_layout.setVisibility(View.GONE);}
        if (show_weight==true)   {edit_weight.setVisibility(View.VISIBLE);weight_layout.setVisibility(View.VISIBLE);}
        else{edit_weight.setVisibility(View.GONE);weight_layout.setVisibility(View.GONE);}
        if (show_lot==true)   {edit_lot.setVisibility(View.VISIBLE);lot_layout.setVisibility(View.VISIBLE);}
        else{edit_lot.setVisibility(View.GONE);lot_layout.setVisibility(View.GONE);}
        if (show_pln==true)   {edit_pln.setVisibility(View.VISIBLE);pln_layout.setVisibility(View.VISIBLE); btn_article_add_pln.setVisibility(View.VISIBLE);btn_article_remove_pln.setVisibility(View.VISIBLE);}
        else{edit_pln.setVisibility(View.GONE);pln_layout.setVisibility(View.GONE); btn_article_add_pln.setVisibility(View.GONE);btn_article_remove_pln.setVisibility(View.GONE);}

        // Adds the typed pln once, keeps the list sorted and clears the field; empty text is
        // ignored. Sorting compares strings, so "10" comes before "9".
        btn_article_add_pln.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pln = edit_pln.getText().toString();
                if(pln.length()>0)
                {
                    if(plnlist.contains(pln)==false) {
                        plnlist.add(pln);
                    }
                    Collections.sort(plnlist);
                    view_pln_list.setText(plnlist.toString());
                    pln="";
                    edit_pln.setText(pln);
                }
            }
        });
        // Removes the typed pln if it is present. Once the field had text, it is cleared either
        // way.
        btn_article_remove_pln.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pln = edit_pln.getText().toString();
                if(pln.length()>0)
                {
                    if(plnlist.contains(pln)==true) {
                        plnlist.remove(pln);
                    }
                    view_pln_list.setText(plnlist.toString());
                    pln="";
                    edit_pln.setText(pln);
                }
            }
        });


        // An empty quantity shows a toast and keeps the dialog open. Otherwise every field is
        // stored, including empty ones, and updateButtons re-evaluates the form.
        btn_submit_article_input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                items = edit_qty.getText()+"";
                if(items.length()==0)
                {
                    Toast.makeText(ScanArticleActivity.this, R.string.number_of_items_is_required, Toast.LENGTH_SHORT).show();
                }
                else {
                    slc = edit_slc.getText() + "";
                    llc = edit_llc.getText() + "";
                    weight = edit_weight.getText() + "";
                    qpu= edit_qpu.getText() + "";
                    lot= edit_lot.getText() + "";

                    editor.putString(settingsaction+"items", items);
                    editor.putString(settingsaction+"slc", slc);
                    editor.putString(settingsaction+"llc", llc);
                    editor.putString(settingsaction+"weight", weight);
                    editor.putString(settingsaction+"qpu", qpu);
                    editor.putString(settingsaction+"lot", lot);
                    editor.commit();
                    updateButtons();
                    dialog_items.dismiss();
                }
            }
        });
        dialog_items.show();
    }


    /**
     * The CT50 path only hides the scan button, and updateButtons hides it again after every
     * refresh while use_ct50 is set.
     */
    private void setOnClickCT50() {

        btn_scan_article.setVisibility(View.GONE);

    }
    /**
     * The scan button reconfigures the shared reader through startHoneywell; decoded data then
     * arrives in onBarcodeEvent.
     */
    private void setOnClickHoneywell() {

        btn_scan_article.setVisibility(View.VISIBLE);
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startHoneywell();
            }
        });

    }
    /**
     * Logs the data, source and label type extras of a broadcast scan as one line. It does not
     * touch the form.
     */
    private void displayScanResult(Intent initiatingIntent, String howDataCaptured) {
        String decodedData = initiatingIntent.getStringExtra("com.symbol.datawedge.data_string");
        String decodedSource = initiatingIntent.getStringExtra("com.symbol.datawedge.source");
        String decodedLabelType = initiatingIntent.getStringExtra("com.symbol.datawedge.label_type");

        String scanData = decodedData +" "+ decodedSource+" "+ decodedLabelType;
        Log.i(TAG,scanData);

    }
    /**
     * Fetches the shared reader again and removes each listener before adding it back, so repeated
     * taps never register this activity twice. autoControl leaves trigger handling to the reader.
     * The properties that SetSymbologies.setOn puts into the map are applied in one call.
     */
    private void startHoneywell() {

        barcodeReader =MainActivity.getBarcodeObject();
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
     * Builds a 13-digit numeric scan from six and seven zero-padded random digits and sends it
     * through processContent like a real scan. For example, 42 and 1234 give "000042" and
     * "0001234", which join to "0000420001234".
     */
    private void setOnClickVirtual() {
        Log.i(TAG, "setOnClickVirtual()");
        btn_scan_article.setVisibility(View.VISIBLE);
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Random r = new Random();
                String p1 =  String.format("%06d", r.nextInt(1000000));
                String p2 =  String.format("%07d", r.nextInt(10000000));
                String result = p1+p2;
                processContent(result);
            }
        });


    }
    /**
     * When the camera scanner app's package is installed, sends it a SCAN intent with product mode
     * and the listed formats; the result returns to onActivityResult with request code 0. When the
     * app is missing, opens its store page if a store app is installed, otherwise shows a toast.
     */
    private void startZxing() {

        btn_scan_article.setVisibility(View.VISIBLE);

        String zxing = "com.google.zxing.client.android";
        boolean appInstalled = false;
        try {
            getPackageManager().getApplicationInfo(zxing, 0);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        if (!appInstalled) {
            boolean installedStoreApp = false;
            for (PackageInfo info : getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)) {
                if (info.packageName.equals("com.google.market") ||
                        info.packageName.equals("com.android.vending")) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + zxing)));
                    installedStoreApp = true;
                    break;
                }
            }
            if (!installedStoreApp) {
                Toast.makeText(getApplicationContext(), "Install PlayStore First", Toast.LENGTH_SHORT).show();
            }
        } else { // else - if application is installed
            Log.i(TAG,"SCAN USING  ZXING");
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.setPackage("com.google.zxing.client.android");
            intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
            intent.putExtra("SCAN_FORMATS","CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
            intent.putExtra("KEY_BULK_MODE", true);
            startActivityForResult(intent, 0);
        }


    }
    /**
     * Hands the decoded data to processContent through runOnUiThread, because processContent
     * updates views and writes fields that the UI also reads.
     */
    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {

        Log.i("onBarcodeEvent",event.getBarcodeData());
        runOnUiThread(new Runnable() {
            public void run() {
                processContent(event.getBarcodeData());
            }
        });
    }
    /**
     * Mirrors the trigger state onto aim, light and decode: pressed starts all three and released
     * stops them. The two exceptions, for an unclaimed or unavailable reader, are reported as
     * toasts.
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
     * A failed decode only shows a short "No data" toast on the UI thread.
     */
    @Override
    public void onFailureEvent(final BarcodeFailureEvent event)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ScanArticleActivity.this, "No data", Toast.LENGTH_SHORT).show();

            }
        });
    }
    /**
     * The shared reader is claimed while this screen is in the foreground and released in onPause.
     * Another screen using the same reader object can therefore claim it in between.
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
     * Stops the mail queue, detaches both reader listeners and unregisters the broadcast receiver.
     * Unregistering a receiver that was never registered throws, which happens on every path
     * except zebra, so the exception is caught and logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mailRequestQueue != null) {
            mailRequestQueue.stop();
        }
        if (barcodeReader != null) {
// unregister barcode event listener
            barcodeReader.removeBarcodeListener(this);
// unregister trigger state change listener
            barcodeReader.removeTriggerListener(this);
        }

        try
        {
            this.unregisterReceiver(myBroadcastReceiver);
        } catch(Exception e)
        {Log.e(TAG,""+e);}




    }


    /**
     * Only request code 0, the scanner app, is processed. A cancelled scan leaves scanContent
     * null, and processContent then shows the missing-barcode toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        scanContent = null;
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                scanContent = intent.getStringExtra("SCAN_RESULT");
                Log.i(TAG, "--ZXING-->_IntentResult scanContent" + scanContent);
                        }
        }



        if (requestCode == 0) processContent(scanContent);
    }
    /**
     * Central scan parser. A null code or one shorter than 3 characters gives the missing-barcode
     * toast, and one longer than 45 gives the invalid toast. The case comes from idFieldConfig of
     * the last BarcodeType row matching actioncode and barcode_type, defaulting to 1 when none
     * match. Case 1 sorts codes by prefix into product, receipt or storage space; case 2 reads
     * shipment/article codes, storage locations and pallets; case 3 treats every code as an
     * article number. updateButtons runs after every code of valid length, even when a case breaks
     * early.
     */
    public void processContent(String content) {
        if(content!=null&&content.length()>=3)
        {
            if(content.length()>45)
            {
                Toast.makeText(this,getResources().getString(R.string.non_valid_barcode), Toast.LENGTH_LONG).show();
            }
            else
            {
                Log.i(TAG, "-----> processContent:" + content + " length:" + content.length());
                List<BarcodeType> barcodeTypes =barcodeTypeHelper.getBarcodeTypesForCodeAndType(actioncode, barcode_type);
                Integer idFieldConfig = 1;
                for(BarcodeType bc:barcodeTypes)
                {
                    idFieldConfig=bc.getIdFieldConfig();
                }
                switch (idFieldConfig) {
                case 1:
                    // With a space after trimming, for example "EK123  456", double spaces are
                    // collapsed, every "EK" is removed and the rest is split, giving product "123"
                    // and receipt "456"; the receipt is cut to at most 10 characters. Without a
                    // space, fixed columns apply: characters 2 to 11 are the product and 12 to 21
                    // the receipt, each shorter if the code ends early.
                    if(content.startsWith("EK"))
                    {
                        if(content.trim().contains(" "))
                        {
                            content=content.replace("  "," ").replace("  "," ").replace("EK","").trim();

                            product=content.split(" ")[0].trim();
                            receipt=content.contains(" ") ? content.split(" ")[1].trim() : "";
                            receipt=receipt.substring(0,Math.min(10,receipt.length()));
                        }
                        else
                        {
                            product=content.substring(2,Math.min(12,content.length()));
                            receipt=content.substring(Math.min(12,content.length()),Math.min(22,content.length()));

                        }
                        editor.putString(settingsaction + "product", product);
                        editor.commit();
                        view_product.setText(product);

                        editor.putString(settingsaction+"receipt", receipt);
                        editor.commit();
                        view_receipt.setText(receipt);
                    }
                    else if(content.startsWith("L") || content.startsWith("B") || content.startsWith("U") || content.startsWith("Z"))
                    {
                        // Storage codes starting with L, B, U or Z are stored as scanned. Only
                        // codes starting with L then show the empty icon, and only in stocktake
                        // mode.
                        storage_space = content;
                        editor.putString(settingsaction + "storage_space", content);
                        editor.commit();
                        view_storage_space.setText(content);

                        if(!actioncode.equals("SCAN_ARTICLE_STOCKTAKE")==true){image_delete_storage_space.setVisibility(View.GONE);}
                        else  if(storage_space.equals("")==true){image_delete_storage_space.setVisibility(View.GONE);}
                        else   if(storage_space.startsWith("Z"))  {image_delete_storage_space.setVisibility(View.GONE);}
                        else   if(storage_space.startsWith("U"))  {image_delete_storage_space.setVisibility(View.GONE);}
                        else   if(storage_space.startsWith("B"))  {image_delete_storage_space.setVisibility(View.GONE);}
                        else {image_delete_storage_space.setVisibility(View.VISIBLE);}

                    }
                    else if (isProduct(content) == true) {
                        // Codes ending in a configured suffix are products, and a leading "P" is
                        // dropped. For example, "P123X" with suffix "X" becomes "123X".
                        if(content.startsWith("P"))
                        {
                            product = content.substring(1);
                        }
                        else
                        {
                            product=content;
                        }
                        editor.putString(settingsaction + "product", product);
                        editor.commit();
                        view_product.setText(product);
                    } else if (content.startsWith("P")) {
                        // This branch is reached only by P codes that end in no configured suffix;
                        // the P is dropped.
                        product = content.substring(1);
                        editor.putString(settingsaction + "product", product);
                        editor.commit();
                        view_product.setText(product);
                    } else if (content.matches("[0-9]*") && content.length() == 12) {
                        // A 12-digit all-numeric code is taken whole as the product. This check
                        // comes before the 14-digit receipt check below.
                        product = content;
                        editor.putString(settingsaction + "product", product);
                        editor.commit();
                        view_product.setText(product);
                    } else if (content.startsWith("W") || content.matches("[0-9]*") && content.length() == 14 || content.endsWith("D")) {
                        // Codes ending in D keep their first 11 characters as receipt. Codes
                        // starting with W, or 14-digit codes, lose every "W1" and then every "W"
                        // and are cut to 10 characters: "W11234567890123" becomes "1234567890123"
                        // and then "1234567890". Codes matching no branch leave the form
                        // unchanged.
                        if(content.endsWith("D"))
                        {
                            receipt = content.substring(0,Math.min(11,content.length()));
                        }
                        else
                        {
                            receipt = content.replace("W1", "").replace("W", "");
                            if (receipt.length() > 10) {
                                receipt = receipt.substring(0, 10);
                            }
                        }
                        editor.putString(settingsaction + "receipt", receipt);
                        editor.commit();
                        view_receipt.setText(receipt);
                    }

                    break;
                case 2:
                    // For example, "SI12AI34" splits at "AI" into "SI12" and "34", giving shipment
                    // 12 and article 34. Non-numeric parts or a missing second part show the
                    // invalid toast and skip the rest, leaving the form unchanged.
                    if (content.startsWith("SI") && content.contains("AI")) {
                        String parts[] = content.split("AI");
                        Integer shipmentId;
                        Integer articleId;
                        try {
                            shipmentId = Integer.valueOf(parts[0].replace("SI", ""));
                            articleId = Integer.valueOf(parts[1]);
                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                            Toast.makeText(this,getResources().getString(R.string.non_valid_barcode), Toast.LENGTH_LONG).show();
                            break;
                        }
                        receipt = parts[0].replace("SI", "");
                        product = parts[1];
                        view_receipt.setText(receipt);
                        view_product.setText(product);
                        editor.putString(settingsaction + "product", product);
                        editor.putString(settingsaction+"receipt", receipt);
                        editor.commit();

                        articleShipments = articleShipmentHelper.getArticlesByShipmentAndIdArticle(shipmentId,articleId);
                        // When no local shipment row matches, the shipment table is downloaded and
                        // LoadArticleTask replays this same scan afterwards. During that replay
                        // the content equals reloadedArticleScan, so a row that is still missing
                        // does not start another download.
                        if(articleShipments.isEmpty()==true&&content.equals(reloadedArticleScan)==false)
                        {
                            reloadedArticleScan = content;
                            new LoadArticleTask().execute();
                        }
                        // Each matching row overwrites the previous one, so the last row supplies
                        // the shown numbers and the committed slc and weight.
                        for(ArticleShipment a:articleShipments)
                        {
                            view_product.setText(a.getNumber());
                            view_receipt.setText(a.getShipmentNumber());
                            slc= a.getQuantity()+"";
                            weight= a.getWeight()+"";
                            editor.putString(settingsaction + "slc", slc);
                            editor.putString(settingsaction + "weight", weight);
                            editor.commit();
                            articleShipment = a;
                        }

                    }
                    else if(isStartsWithStoragePrefix(content.trim())==true)
                    {
                        Log.i(TAG,"---->"+content);
                        if(content.contains("-")==true)
                        {
                            storage_space = content;
                        }
                        else
                        {
                            String sp=content.replace(getStoragePrefix(content),"");
                            try {
                                storage_space = getStoragePrefix(content)+"-"+new DecimalFormat("00,00,00,00", new DecimalFormatSymbols(Locale.GERMAN)).format(Integer.valueOf(sp)).replace(".","-");
                            } catch (NumberFormatException e) {
                                Toast.makeText(this,getResources().getString(R.string.non_valid_barcode), Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                        editor.putString(settingsaction + "storage_space", storage_space);
                        editor.commit();
                        view_storage_space.setText(storage_space);
                        if(!actioncode.equals("SCAN_ARTICLE_STOCKTAKE")==true){image_delete_storage_space.setVisibility(View.GONE);}
                        else   if(storage_space.equals("")==true){image_delete_storage_space.setVisibility(View.GONE);}
                        else  if(storage_space.startsWith("Z"))  {image_delete_storage_space.setVisibility(View.GONE);}
                        else    if(storage_space.startsWith("U"))  {image_delete_storage_space.setVisibility(View.GONE);}
                        else   if(storage_space.startsWith("B"))  {image_delete_storage_space.setVisibility(View.GONE);}
                        else {image_delete_storage_space.setVisibility(View.VISIBLE);}
                    }
                    else
                    {
                        // Any other code under field config 2 is taken as the pallet.
                        pallet = content;
                        editor.putString(settingsaction + "pallet", pallet);
                        editor.commit();
                        view_pallet.setText(pallet);
                    }
                    break;
                case 3:

                    // Prepends a single zero to codes shorter than 13 characters, so a 12-digit
                    // code becomes 13 digits while shorter codes stay under 13.
                    if(content.length()<13)
                    {
                        content="0"+content;
                    }

                    try {
                        Log.i(TAG,"---------------->CheckDigit lenght: "+content.length());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both branches store the product and start the optional online query. They
                    // differ only in the warning toast, which appears when branches exist and the
                    // code fails isVerifyBarcode.
                    if(branches.isEmpty() == true || isVerifyBarcode(content)==true) {
                        product = content;
                        editor.putString(settingsaction + "product", product);
                        editor.commit();
                        view_product.setText(product);
                        if(article_online_query){
                        if(product!=null&&product.isEmpty()==false)  {
                            String url = Config.PROTOCOL + Config.getServer2() + "/" + Config.ONLINE_QUERY_ARTICLE;
                            new ArticleQuery().execute(url,product);
                        } }
                    }
                    else
                    {
                        Toast.makeText(this,getResources().getString(R.string.barcode_cannot_be_verified)+" "+content, Toast.LENGTH_LONG).show();
                        product = content;
                        editor.putString(settingsaction + "product", product);
                        editor.commit();
                        view_product.setText(product);
                        if(article_online_query){
                            if(product!=null&&product.isEmpty()==false)
                            {
                                String url = Config.PROTOCOL + Config.getServer2() + "/" + Config.ONLINE_QUERY_ARTICLE;
                                new ArticleQuery().execute(url,product);
                            } }

                    }
                    break;
                default:
                    break;
            }
                updateButtons();
        }
            }
        else
        {
            Toast.makeText(this,getResources().getString(R.string.missing_barcode), Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Suffixes come from the ";"-separated "suffixes" preference, trimmed, with blank parts
     * skipped, so an empty preference matches nothing.
     */
    private boolean isProduct(String content) {
        String suffixes = settings.getString("suffixes", "");
        String[] parts = suffixes.split(";");
        for (String part : parts) {
            if (part.trim().length() > 0 && content.endsWith(part.trim())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Codes starting with 9 always pass. Otherwise a branch matches when its rec_matchcode, minus
     * the first character, occurs within the code's first four characters and that first character
     * equals barcode_type's first character. For example, matchcode "A12", type "ART" and code
     * "0123..." match because "0123" contains "12".
     */
    private boolean isVerifyBarcode(String content) {
        Log.i(TAG,"--->"+content.substring(0,Math.min(5,content.length())));

if(content.startsWith("9")){return true;}

        for(Branch branch: branches)
        {
            if(content.length()>3&&content.substring(0,4).contains(branch.getRec_matchcode().substring(1))&&branch.getRec_matchcode().startsWith(barcode_type.substring(0,1)))
            {
                return true;
            }
        }
        return false;
    }
/**
 * Sets one of three states. Submit appears only when every required value is present, where an
 * optional field counts as present when its show flag is off. The second state applies when type,
 * storage space, product, receipt and any required pallet are present: the item and damage buttons
 * are enabled but scanning continues. Otherwise those buttons are disabled. Barcode type and
 * storage space need at least two characters, so "C1" passes but "C" does not.
 */
private void updateButtons() {
    btn_scan_article.setVisibility(View.VISIBLE);
    Log.i(TAG, "updateButtons()");
    String slc_llc=slc+llc;
    Log.i("---->",storage_space.length()+" "+(show_pln==false)+" "+product.length()+" "+receipt.length()+" "+(show_qty==false)+(show_slc==false)+" "+(show_llc==false)+" "+(show_weight==false));
       // slc and llc are joined for a combined zero check. Slc "1" with llc "0" gives "10" and
       // passes, while "0" with "0" gives "00" and blocks submit even though both fields are
       // filled. A weight of "0" likewise blocks submit when weight is shown.
       if (barcode_type.length()>1&&storage_space.length()>1&&(plnlist.size()>0||show_pln==false)&&(pallet.length()>0||show_plbc==false)&&(tour.length()>0||show_tour==false)&&product.length()>0&&receipt.length()>0&&(items.length()>0||show_qty==false)&&(slc.length()>0&&slc_llc.equals("00")==false||show_slc==false)&&(llc.length()>0&&slc_llc.equals("00")==false||show_llc==false)&&(weight.length()>0&&weight.equals("0")==false||show_weight==false))
    {
        Log.i(TAG,"updateButtons()1");
        Log.i(TAG,"---> ALL INPUTS DONE");
        btn_scan_article.setVisibility(View.GONE);
        btn_scan_submit.setVisibility(View.VISIBLE);
        btn_edit_damage_report.setEnabled(true);
        btn_edit_article_items.setEnabled(true);
    }
    else if (barcode_type.length()>1&&storage_space.length()>1&&product.length()>0&&(pallet.length()>0||show_plbc==false)&&receipt.length()>0)
    {

        btn_scan_article.setVisibility(View.VISIBLE);
        btn_scan_submit.setVisibility(View.GONE);
        btn_edit_damage_report.setEnabled(true);
        btn_edit_article_items.setEnabled(true);
    }
    else
    {
        btn_scan_article.setVisibility(View.VISIBLE);
        btn_scan_submit.setVisibility(View.GONE);
        btn_edit_damage_report.setEnabled(false);
        btn_edit_article_items.setEnabled(false);
    }
    if (use_ct50) {
        Log.i(TAG,"updateButtons()1use_ct50");
        btn_scan_article.setVisibility(View.GONE);
    }
}

    /**
     * Background site-number fetch. args[0] is the URL and args[1] the receipt, sent as reference
     * together with phone, vehicle, client and a timestamp as a form-encoded body. On HTTP 200 all
     * lines are concatenated into queryResult; other codes throw and are logged, leaving it "".
     * onPostExecute expects JSON with a "nodes" string array and always replaces siteNumbers, so a
     * failed query leaves an empty list.
     */
    class SiteNumberQuery extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
        }
        protected String doInBackground(String... args) {
            try {

                Log.i(TAG,"---> starting DownloadsiteNumbers");
                queryResult = "";
                try {
                    SharedPreferences prefs = context.getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
                    String phone = prefs.getString("phone", "");
                    String vehicle = prefs.getString("vehicle", "");
                    String dateStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());
                    URL url = new URL(args[0]);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);


                    // Parameters are URL-encoded by Uri.Builder and then written as the request
                    // body rather than appended to the URL.
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("phone", phone)
                            .appendQueryParameter("vehicle", vehicle)
                            .appendQueryParameter("client", client)
                            .appendQueryParameter("reference", args[1])
                            .appendQueryParameter("timeStamp", dateStamp);
                    String query = builder.build().getEncodedQuery();

                    Log.i(TAG, "SiteNumberQuery: " + args[0] + "?" + query);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();
                    int response = urlConnection.getResponseCode();
                    Log.i(TAG, "---> " + response + " " + (response == HttpURLConnection.HTTP_OK ? "HTTP_OK" : "NOT OK"));
                    if (response == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                        String line = null;
                        long lineNumber=0;
                        while ((line = in.readLine()) != null) {
                            lineNumber++;
                            int percent=(int) (lineNumber * 100/100);
                            publishProgress (percent+"");
                            queryResult += line;
                        }
                        in.close();
                        urlConnection.disconnect();
                    } else {
                        String ret = "" + response + "  " + queryResult;
                        queryResult = "";
                        throw new Exception(ret);

                    }

                } catch(Exception e){
                    Log.e(TAG, args[0]);
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }
        protected void onPostExecute(String file_url) {
            Log.i(TAG, "onPostExecute " + queryResult);
             siteNumbers = new ArrayList<String>();
            try
            {

                    JSONObject obj = new JSONObject(queryResult);
                    JSONArray nodes = (JSONArray)obj.get("nodes");
                    for(Integer i=0;i<nodes.length();i++)
                    {
                        siteNumbers.add(nodes.getString(i));
                        Log.i(TAG,"-->"+nodes.getString(i));
                    }

            } catch(Exception e){
                e.printStackTrace();
            }
            // The progress dialog is closed whether or not parsing succeeded.
            dismissDialog(progress_bar_type);
        }
    }

    /**
     * Uses the same request shape as SiteNumberQuery, with the product sent as article. A JSON
     * reply whose "reference" is not "missing" sets receipt, site and tour and stages them in the
     * shared editor, where the next commit from any other step writes them. A missing key or
     * invalid JSON only prints the exception.
     */
    class ArticleQuery extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
        }
        protected String doInBackground(String... args) {
            try {

                Log.i(TAG,"---> starting DownloadProduct");
                queryResult = "";
                try {
                    SharedPreferences prefs = context.getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
                    String phone = prefs.getString("phone", "");
                    String vehicle = prefs.getString("vehicle", "");
                    String dateStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());
                    URL url = new URL(args[0]);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);


                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("phone", phone)
                            .appendQueryParameter("vehicle", vehicle)
                            .appendQueryParameter("client", client)
                            .appendQueryParameter("article", args[1])
                            .appendQueryParameter("timeStamp", dateStamp);
                    String query = builder.build().getEncodedQuery();

                    Log.i(TAG, "ProductQuery: " + args[0] + "?" + query);
                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();
                    int response = urlConnection.getResponseCode();
                    Log.i(TAG, "---> " + response + " " + (response == HttpURLConnection.HTTP_OK ? "HTTP_OK" : "NOT OK"));
                    if (response == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                        String line = null;
                        long lineNumber=0;
                        while ((line = in.readLine()) != null) {
                            lineNumber++;
                            int percent=(int) (lineNumber * 100/100);
                            publishProgress (percent+"");
                            queryResult += line;
                        }
                        in.close();
                        urlConnection.disconnect();
                    } else {
                        String ret = "" + response + "  " + queryResult;
                        queryResult = "";
                        throw new Exception(ret);

                    }

                } catch(Exception e){
                    Log.e(TAG, args[0]);
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }
        protected void onPostExecute(String file_url) {
            Log.i(TAG, "onPostExecute " + queryResult);

            try {

             JSONObject obj = new JSONObject(queryResult);
             // The literal "missing" marks an article without a reference, which leaves receipt,
             // site and tour unchanged.
             if(obj.getString("reference").equals("missing")==false)
             {
                     receipt=obj.getString("reference");
                     editor.putString(settingsaction+"receipt", receipt);
                     view_receipt.setText(receipt);
                     site=obj.getString("site");
                     editor.putString(settingsaction+"site", site);
                     view_site.setText(site);
                     tour=obj.getString("tour");
                     editor.putString(settingsaction+"tour", tour);
                     view_tour.setText(tour);
             }

            } catch (Exception e) {
                e.printStackTrace();
            }
            dismissDialog(progress_bar_type);
        }
    }


    /**
     * Returns true when a listed item has the same barcode string and the same actioncode as this
     * screen.
     */
    private boolean barcodeExists(String barcode) {
        for (BarcodeItem item : barcodeItems) {
            Log.i(TAG,"--->"+item.getActioncode()+" "+actioncode);
            if (item.getBarcode().equals(barcode) && actioncode.equals(item.getActioncode())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Records one scan twice: as a BarcodeItem, stored and placed at the top of the visible list,
     * and as an AppEvent row. Reversed entries negate quantity, slc and llc: quantity 5, slc "2"
     * and llc "" give "-5", "-2" and "0". Weight is never negated. Non-reversed entries take slc
     * and llc from the fields, not from the parameters.
     */
    private void updateEventTable(String barcode, String storage_space, Integer idStorageLocation, Integer quantity,String slc,String llc, boolean reversed,String pallet) {
        BarcodeItemHelper barcodeItemHelper=new BarcodeItemHelper(this);
        // The item's display time uses dd.MM.yy HH:mm, while the event below uses the sortable
        // yyyyMMddHHmmss.
        BarcodeItem barcodeItem = new BarcodeItem(client, user, awb, barcode, actioncode, new SimpleDateFormat("dd.MM.yy HH:mm").format(new Date()), "false",pallet);
        barcodeItem.setStorageLocation(storage_space);

        barcodeItem.setIdStorageLocation(String.valueOf(idStorageLocation + ""));
        barcodeItem.setSender(idSenderRow + "");
        barcodeItem.setReceiver(idReceiverRow + "");
        barcodeItem.setReversed(reversed);

        barcodeItem.setPallet((pallet!=null)?pallet:"");
        barcodeItem.setLot(lot+"");
        barcodeItem.setSiteNumber(site);

        // Non-numeric text leaves a count at 0. If slc parses but llc does not, islc keeps its
        // parsed value because it was assigned first.
        Integer islc=0;
        Integer illc=0;
        try
        {
            islc = Integer.valueOf(slc);
            illc = Integer.valueOf(llc);
        }
        catch (Exception e)
        {
        }

        if (reversed) {
            barcodeItem.setQuantity(-quantity + "");
            barcodeItem.setWeight(weight + "");
            barcodeItem.setSlc(-islc + "");
            barcodeItem.setLlc(-illc + "");

        } else {
            barcodeItem.setQuantity(quantity + "");
            barcodeItem.setWeight(weight + "");
            barcodeItem.setSlc(this.slc);
            barcodeItem.setLlc(this.llc);
        }
        barcodeItem.setBarcodeType(barcode_type);
        Log.i(TAG, "---->" + barcodeItem.getAwb() + " " + barcodeItem.getActioncode() + " " + storage_space + " " + idStorageLocation+" "+barcode_type+" "+actioncode);

        barcodeItemHelper.addBarcodeItem(barcodeItem);
        // Inserting at index 0 keeps the newest scan first, and notifyDataSetChanged refreshes the
        // list, which shares this list object with the adapter.
        barcodeItems.add(0, barcodeItem);

        adapter.notifyDataSetChanged();

        // Blank slc and llc become "0" only after the BarcodeItem was stored, so the item can hold
        // "" while the event holds "0".
        if(this.slc==null||this.slc.length()==0||this.slc.equals(" ")){this.slc="0";}
        if(this.llc==null||this.llc.length()==0||this.llc.equals(" ")){this.llc="0";}
        // The damage report text stored for this mode becomes the event JSON, and
        // resetScannedValues clears it after submit.
        String damage_report = settings.getString(settingsaction+"damage_report", "");
String client = settings.getString("client_name", "Logistiqo"+ App.CLIENT);
String vehicle = settings.getString("vehicle", App.VEHICLE);
        try {
            AppEvent appEvent = new AppEvent();
            appEvent.setNumber(barcode);
            appEvent.setBarcode(barcode);
            appEvent.setIdReceiver(idReceiverRow);
            appEvent.setIdSender(idSenderRow);
            appEvent.setIdIssueReceiver("0");
            appEvent.setPhone(phone);
            appEvent.setVehicle(vehicle);
            appEvent.setClient(client);
            appEvent.setPostingDate(date);
            appEvent.setQtyPerUnit(qpu);
            appEvent.setLot(lot);
            appEvent.setSiteNumber(site);

            appEvent.setStorageLocation(storage_space);
            appEvent.setIdStorageLocation(idStorageLocation + "");
            appEvent.setIdCollectGoods(idCollectGoods + "");

            if (reversed) {
                appEvent.setQuantity(-quantity + "");
                appEvent.setWeight(weight + "");
                appEvent.setSlc(-islc + "");
                appEvent.setLlc(-illc + "");

            } else {
                appEvent.setQuantity(quantity + "");
                appEvent.setWeight(weight + "");
                appEvent.setSlc(this.slc + "");
                appEvent.setLlc(this.llc + "");
            }
            appEvent.setPlbc((pallet!=null)?pallet:"");
            appEvent.setIdManifest("0");
            appEvent.setActioncode(actioncode);

            Date dateNow = new Date();
            String detailTimestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(dateNow);
            appEvent.setTimestamp(detailTimestamp);
            appEvent.setJson(damage_report);
            appEventHelper.addEvent(appEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the article shipment table in the background and sets ok when start returns
     * without throwing. On completion, a pending reloadedArticleScan is replayed through
     * processContent only if the download succeeded, and it is cleared in both cases.
     */
    private class LoadArticleTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {

            ok=false;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                synchronized (this) {
                    String url = Config.PROTOCOL + Config.getServer1() + Config.ARTICLE_SHIPMENT_SERVLET;
                    DownloadArticleShipment downloadArticleShipment = new DownloadArticleShipment(context);
                    downloadArticleShipment.start(url);
                    ok=true;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            if (reloadedArticleScan != null) {
                if (ok) {
                    processContent(reloadedArticleScan);
                }
                reloadedArticleScan = null;
            }
        }
    }

    /**
     * ok and reloadedArticleScan connect processContent and LoadArticleTask: reloadedArticleScan
     * is the scan to replay, and ok records whether the last download finished without an
     * exception.
     */
    boolean ok=false;
    String reloadedArticleScan;
    /**
     * Prefixes come from the ";"-separated "prefixes" preference, with empty parts skipped, so an
     * empty preference matches nothing.
     */
    private boolean isStartsWithStoragePrefix(String content) {
        String prefixes = settings.getString("prefixes","");
        String[] parts = prefixes.split(";");
        for (String part : parts) {
            if (part.length() > 0 && content.startsWith(part)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the first configured prefix that the content starts with, or "" when none does.
     * processContent strips this prefix and puts it back in front of the formatted location
     * number.
     */
    private String getStoragePrefix(String content) {
        String prefixes = settings.getString("prefixes","");//available in shared prefs as a ";" separated string
        String[] parts = prefixes.split(";");
        for (String part : parts) {
            if (content.startsWith(part)) {
                return part;
            }
        }
        return "";
    }





}
