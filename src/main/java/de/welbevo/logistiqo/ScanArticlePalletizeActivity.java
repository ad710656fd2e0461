/*
 * Runs a palletizing screen for one shipment. The shipment JSON saved in preferences is merged
 * into the local article table, and a scanned product code is matched against those articles. The
 * user then picks a barcode type, enters pln values (plus quantity, slc, llc and weight when the
 * type enables them) and submits one AppEvent row. Scans come through the Honeywell reader
 * callbacks, a soft-scan broadcast or the ZXing scan activity, chosen once in onCreate; the
 * Honeywell and ZXing results end in processContent. Form values live in fields and in
 * "palletize_"-prefixed preference keys, and updateButtons must run after each change to decide
 * whether submit is offered.
 */
package de.welbevo.logistiqo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import de.welbevo.logistiqo.sqllitehelper.ArticleShipmentHelper;
import de.welbevo.logistiqo.sqllitehelper.BarcodeTypeHelper;
import de.welbevo.logistiqo.sqllitehelper.CheckboxDetailHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;
import de.welbevo.logistiqo.sqllitetables.ArticleShipment;
import de.welbevo.logistiqo.sqllitetables.BarcodeType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both reader listener interfaces so the Honeywell reader can deliver decoded data and
 * trigger changes here, but only after startHoneywell has registered this activity on the reader.
 */
public class ScanArticlePalletizeActivity extends AppCompatActivity implements
        BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {
    private static final String TAG = "ScanArticlePalletize";
    private static String ourIntentAction = "de.welbevo.logistiqo.ARTICLE";

    Context context;
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    LinearLayout edit_article_barcode_type;
    TextView view_product;
    TextView view_barcode_type;
    TextView view_pln_list;
    Button btn_scan_submit;

    TextView app_order_number;
    TextView app_order_customer_reference;

    Button btn_edit_article_items;
    Button btn_edit_damage_report;
    Button btn_submit_barcode_type_input;
    Button btn_scan_article;

    ImageView btn_article_add_pln;
    ImageView btn_article_remove_pln;

    /**
     * Selects this screen's rows in the barcode type table, is stamped on every event written by
     * updateEventTable, and is passed on to DamageReportActivity.
     */
    String actioncode = "SCAN_ARTICLE_PALLETIZE";

    /**
     * Both flags default to true and onCreate reloads them from preferences; the Honeywell path
     * wins whenever its flag is set, and ZXing is used only when both are false.
     */
    boolean use_honeywell = true;
    boolean use_zebra = true;
    String json;

    String scanContent;
    ListView article_list;
    ArticleAdapter adapter;

    ArrayList<ArticleShipment> articleShipments;

    Dialog dialog_items;

    String client = App.CLIENT;
    String user = App.USER;
    String awb ="";
    String shipment_number = "";

    String settingsaction = "";
    /**
     * None of these four ids is assigned anywhere except idShipment, which fillData sets; the
     * others go into every event as 0. idShipment is turned into a string for every article
     * lookup, so a failed parse means lookups under "0".
     */
    Integer idSenderRow=0;
    Integer idReceiverRow=0;
    Integer idCollectGoods=0;
    Integer idShipment=0;

    String product;
    String barcode_type;
    String slc = "";
    /**
     * llc starts as "0" here, in its preference default and after a reset, while slc starts empty;
     * updateButtons treats slc "0" together with llc "0" as not filled.
     */
    String llc = "0";
    String items;
    String weight = "";
    String pln = "";
    /**
     * Holds the pln values of the current product. It is saved in its toString form, for example
     * "[A1, B2]", and read back by stripping the brackets, splitting on commas and trimming each
     * part.
     */
    List<String> plnlist = new ArrayList<String>();

    final ArticleShipmentHelper articleShipmentHelper = new ArticleShipmentHelper(this);
    final BarcodeTypeHelper barcodeTypeHelper = new BarcodeTypeHelper(this);
    final CheckboxDetailHelper checkboxDetailHelper = new CheckboxDetailHelper(this);

    Dialog dialog_shipment_type;
    /**
     * Radio button ids equal their list positions, so this holds the position of the barcode type
     * last clicked.
     */
    Integer idSelectedRB = 0;
    Button btn_submit_article_input;

    LinearLayout qty_layout;
    LinearLayout slc_layout;
    LinearLayout llc_layout;
    LinearLayout weight_layout;
    LinearLayout pln_layout;

    EditText edit_qty;
    EditText edit_slc;
    EditText edit_llc;
    EditText edit_weight;
    EditText edit_pln;

    /**
     * Decide which inputs the items dialog shows and which ones updateButtons requires.
     * updateDamageReportButton overwrites them from the chosen barcode type; until a matching type
     * is found only pln is shown and required.
     */
    boolean show_qty = false;
    boolean show_slc = false;
    boolean show_llc = false;
    boolean show_weight = false;
    boolean show_pln = true;


    //Honeywell parameter
    BarcodeReader barcodeReader;

    // Motorola parameters
    private static final String DWAPI_START_SCANNING = "START_SCANNING";
    private static final String DWAPI_STOP_SCANNING = "STOP_SCANNING";
    private static final String DWAPI_TOGGLE_SCANNING = "TOGGLE_SCANNING";

    private static final String ACTION_SOFTSCANTRIGGER = "com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER";


    // Data Intent Keys

    private static final String EXTRA_PARAM = "com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER";

    private static final String DATA_STRING_TAG = "com.motorolasolutions.emdk.datawedge.data_string";
    private static final String DECODE_DATA_TAG = "com.motorolasolutions.emdk.datawedge.decode_data";
    private static final String LABEL_TYPE_TAG = "com.motorolasolutions.emdk.datawedge.label_type";

    private static final String SOURCE_TAG = "com.motorolasolutions.emdk.datawedge.source";
    private static final String MSR_TRACK1_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1";
    private static final String MSR_TRACK2_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2";
    private static final String MSR_TRACK3_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3";
    private static final String MSR_TRACK1_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1_status";
    private static final String MSR_TRACK2_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2_status";
    private static final String MSR_TRACK3_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3_status";
    private static final String MSR_DATA_TAG = "com.motorolasolutions.emdk.datawedge.msr_data";

    final AppEventHelper appEventHelper = new AppEventHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_article_palletize);
        getSupportActionBar().setTitle(this.getResources().getString(R.string.scan_palletize));
        context = this;
        settingsaction="palletize_";
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        settings = getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
        editor = settings.edit();

        use_honeywell = settings.getBoolean("use_honeywell", true);
        use_zebra = settings.getBoolean("use_zebra", true);

        client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        user = settings.getString("user", App.USER);
        json = settings.getString("json", "");

        // Form values are read from keys prefixed with settingsaction, so a product, type and
        // inputs saved before the activity was recreated come back.
        barcode_type = settings.getString(settingsaction+"barcode_type", "");

        product = settings.getString(settingsaction+"product", "");

        slc = settings.getString(settingsaction+"slc", "");
        llc = settings.getString(settingsaction+"llc", "0");
        items = settings.getString(settingsaction+"items", "");

        article_list = (ListView) findViewById(R.id.barcode_article_list);

        app_order_number = findViewById(R.id.app_order_number);
        app_order_customer_reference = findViewById(R.id.app_order_customer_reference);
        view_product = findViewById(R.id.scan_article_product);
        view_barcode_type = findViewById(R.id.scan_article_barcode_type);

        btn_scan_article = findViewById(R.id.btn_scan_article);
        btn_scan_submit = findViewById(R.id.btn_scan_submit);
        btn_edit_article_items = findViewById(R.id.btn_edit_article_items);
        btn_edit_damage_report = findViewById(R.id.btn_edit_damage_report);
        edit_article_barcode_type = findViewById(R.id.edit_article_barcode_type);


        btn_edit_article_items.setText(R.string.enter_pallets_info);
        view_barcode_type.setText(barcode_type);
        view_product.setText(product);

        btn_scan_article.setText(R.string.scan_product_number);

        // Only one scan path gets the button's click listener; the Honeywell reader is not claimed
        // here but on the first click, in startHoneywell.
        if (use_honeywell) {
            setOnClickHoneywell();
        } else if (use_zebra){
            setOnClickMotorola();
        } else {
            setOnclickZxing();
        }

        // Must run before the article query below: it sets idShipment and writes the shipment's
        // articles into the table that query reads.
        fillData(json);

        articleShipments = articleShipmentHelper.getArticlesByShipment(""+idShipment);

        // The adapter shows this same list, so updateEventTable's in-place changes to its items
        // appear after notifyDataSetChanged.
        adapter = new ArticleAdapter(this, R.layout.article_row, articleShipments);
        adapter.setNotifyOnChange(true);
        article_list.setAdapter(adapter);

        // Restores the pln list of a product saved before a restart. A stored value of "[A1, B2]"
        // becomes "A1, B2" and then the entries "A1" and "B2"; "[]" leaves the list empty because
        // nothing remains after the brackets are removed.
        for (ArticleShipment articleShipment : articleShipments) {
            if (articleShipment.getNumber().equals(product)) {
                String plnstring = articleShipment.getPalletNumbers();
                if (plnstring.replace("[","").replace("]","").length()>0) {
                    for (String pnumber : plnstring.replace("[","").replace("]","").split(",")) {
                        plnlist.add(pnumber.trim());
                    }
                }
                // Writes the unprefixed "pln" key, as processContent does, while the items dialog
                // and resetScannedValues use settingsaction + "pln".
                editor.putString("pln", plnlist.toString());
                editor.commit();
            }
        }

        // updateDamageReportButton goes before updateButtons because it sets the show_ flags that
        // updateButtons checks.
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
        // The reset item clears the product and entered values, but the chosen barcode type is
        // kept.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.reset_form) {
            resetScannedValues();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * processContent changes views, so the decoded string is passed to the UI thread rather than
     * handled inside the reader callback.
     */
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        Log.i("onBarcodeEvent", event.getBarcodeData());
        runOnUiThread(new Runnable() {
            public void run() {
                processContent(event.getBarcodeData());
            }
        });
    }

    /**
     * The trigger's pressed state is passed to aim, light and decode in turn, so the reader works
     * while the trigger is held and stops when it is released.
     */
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

    public void onFailureEvent(BarcodeFailureEvent arg0) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanArticlePalletizeActivity.this, "No data", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * barcodeReader stays null until the scan button has run startHoneywell, so the reader is
     * claimed here only after that; onPause releases it again, so it is held only while this
     * screen is in front.
     */
    public void onResume() {
        super.onResume();
        if(barcodeReader != null) {
            try {
                barcodeReader.claim();
            } catch (ScannerUnavailableException e) {
                e.printStackTrace();
                Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onPause() {
        super.onPause();
        if(barcodeReader != null) {
            barcodeReader.release();
        }
    }

    /**
     * Unregisters both listeners so the reader object, which comes from MainActivity, no longer
     * calls back into a destroyed activity.
     */
    public void onDestroy() {
        super.onDestroy();
        if(barcodeReader != null) {
            // unregister barcode event listener honeywell
            barcodeReader.removeBarcodeListener((BarcodeReader.BarcodeListener) this);

            // unregister trigger state change listener
            barcodeReader.removeTriggerListener((BarcodeReader.TriggerListener) this);
        }
    }


    /**
     * Parses the shipment JSON kept in preferences, fills the order number and reference views and
     * the barcode type, and merges the articlenodes array into the local article table.
     */
    private void fillData(String json) {
        Log.i(TAG, "----->fill data ");
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int columnWidth = size.x;
        try {
            // An empty or malformed string throws here; the catch below then leaves idShipment at
            // 0 and the table unchanged.
            JSONObject complete_result = new JSONObject(json);

            // getString, getInt and getDouble throw when a key is missing, so one incomplete node
            // skips itself and every node after it.
            shipment_number = complete_result.getString("number");
            idShipment = complete_result.getInt("id");

            app_order_number.setText(shipment_number);
            app_order_customer_reference.setText(complete_result.getString("customerReference"));

            // The shipment's barcodetype replaces the value restored from preferences, but it is
            // not written back to them.
            barcode_type = complete_result.getString("barcodetype");
            view_barcode_type.setText(barcode_type);

            JSONArray jsonArray = (JSONArray) complete_result.get("articlenodes");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // The trimmed artno together with the shipment id decides whether the node is
                // inserted or updated.
                String art_no = jsonObject.optString("artno").trim();

                ArrayList<ArticleShipment> existingArticles = articleShipmentHelper.getArticlesByShipmentAndArticleNumber(""+idShipment, art_no);

                // New articles take quantity and pallet numbers from the JSON. For existing rows
                // only name, planned quantity and weight are refreshed, so locally recorded
                // quantities and pallet numbers survive a reload.
                if (existingArticles.isEmpty()) {

                    ArticleShipment articleShipment = new ArticleShipment();
                    articleShipment.setIdArticle(jsonObject.getInt("idArticle"));
                    articleShipment.setIdShipment(idShipment);
                    articleShipment.setNumber(art_no);
                    articleShipment.setName(jsonObject.optString("artname"));
                    articleShipment.setPlannedQuantity(jsonObject.getInt("plqty"));
                    articleShipment.setQuantity(jsonObject.getInt("qty"));
                    articleShipment.setWeight(jsonObject.getDouble("weight"));
                    articleShipment.setPalletNumbers(jsonObject.optString("palnos"));
                    articleShipmentHelper.addArticle(articleShipment);
                } else {
                    for (ArticleShipment articleShipment : existingArticles) {
                        articleShipment.setName(jsonObject.optString("artname"));
                        articleShipment.setPlannedQuantity(jsonObject.getInt("plqty"));
                        articleShipment.setWeight(jsonObject.getDouble("weight"));
                        articleShipmentHelper.updateArticle(articleShipment);
                    }

                }

            }

            ArrayList<ArticleShipment> articleShipments = articleShipmentHelper.getArticlesByShipment(""+idShipment);
            for (ArticleShipment articleShipment : articleShipments) {
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setOnClickCheckboxes() {
        btn_edit_damage_report.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // DamageReportActivity gets actioncode and the prefix; updateEventTable later
                // reads the report from settingsaction + "damage_report".
                Intent i = new Intent(context, DamageReportActivity.class);
                i.putExtra("actioncode", actioncode);
                i.putExtra("settingsaction", settingsaction);
                startActivity(i);
            }
        });
    }

    private void setOnClickSubmit() {
        btn_scan_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                    // The event must be written first, because it reads product, items, plnlist
                    // and the damage report preference, all of which resetScannedValues clears.
                    updateEventTable();
                    resetScannedValues();
            }
        });
    }

    private void setOnClickInputItems() {
        btn_edit_article_items.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startInputItems();
            }
        });
    }

    private void setOnClickInputShipmentType() {
        edit_article_barcode_type.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // show() returns at once, so this updateButtons call still sees the old type; the
                // dialog's submit handler calls it again after a choice.
                startInputShipmentType();
                updateButtons();
            }
        });
    }


    /**
     * Builds a new dialog on each call, with one radio button for each distinct barcode type
     * stored for this actioncode.
     */
    private void startInputShipmentType() {
        dialog_shipment_type = new Dialog(this);
        dialog_shipment_type.setContentView(R.layout.dialog_input_shipment_type);
        dialog_shipment_type.setTitle(R.string.label);

        btn_submit_barcode_type_input = (Button) dialog_shipment_type.findViewById(R.id.btn_submit_shipment_type_input);
        // Submit stays disabled until a radio button is clicked, so an empty choice is never
        // stored.
        btn_submit_barcode_type_input.setEnabled(false);

        List<BarcodeType> allBarcodeTypesForCode = barcodeTypeHelper.getBarcodeTypesForCode(actioncode);

        List<String> allBarcodeTypesForCodeText = new ArrayList();
        for (BarcodeType barcodeType : allBarcodeTypesForCode) {
            // Duplicate types collapse to one entry: rows with types X, Y, X give two buttons, X
            // and Y, in first-seen order.
            if (!allBarcodeTypesForCodeText.contains(barcodeType.getType())) {
                allBarcodeTypesForCodeText.add(barcodeType.getType());
            }
        }

        RadioGroup rg = (RadioGroup) dialog_shipment_type.findViewById(R.id.shipment_type_radiobuttons);

        try {
            rg.removeAllViews();
            int counter = 0;
            for (String s : allBarcodeTypesForCodeText) {
                RadioButton radioButton = new RadioButton(this);
                // Ids are the list positions 0, 1, 2 and so on, which lets the click handler find
                // the checked button by id.
                radioButton.setId(counter);
                counter++;
                radioButton.setText(s);
                radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                radioButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Only the field changes on a click; the preference, the label and the
                        // show_ flags change when submit is pressed.
                        idSelectedRB = rg.getCheckedRadioButtonId();
                        RadioButton val = (RadioButton) dialog_shipment_type.findViewById(idSelectedRB);
                        Toast.makeText(ScanArticlePalletizeActivity.this, val.getText(), Toast.LENGTH_SHORT).show();
                        barcode_type = "" + val.getText();
                        btn_submit_barcode_type_input.setEnabled(true);
                    }
                });

                rg.addView(radioButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_submit_barcode_type_input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores the type, then refreshes the show_ flags for it before updateButtons
                // checks them.
                editor.putString(settingsaction+"barcode_type", barcode_type);
                editor.commit();
                view_barcode_type.setText(barcode_type);
                dialog_shipment_type.dismiss();
                updateDamageReportButton();
                updateButtons();
            }
        });

        dialog_shipment_type.show();

    }


    /**
     * Builds a new items dialog on each call, so its view fields always point at the dialog
     * currently shown.
     */
    private void startInputItems() {
        dialog_items = new Dialog(this);
        dialog_items.setContentView(R.layout.dialog_input_article_qty);
        dialog_items.setTitle("");

        weight_layout= (LinearLayout) dialog_items.findViewById(R.id.scan_article_weight_layout);
        qty_layout = (LinearLayout) dialog_items.findViewById(R.id.scan_article_qty_layout);
        pln_layout = (LinearLayout) dialog_items.findViewById(R.id.scan_article_pln_layout);
        slc_layout= (LinearLayout) dialog_items.findViewById(R.id.scan_article_slc_layout);
        llc_layout = (LinearLayout) dialog_items.findViewById(R.id.scan_article_llc_layout);

        edit_qty = (EditText) dialog_items.findViewById(R.id.scan_article_qty);
        edit_slc = (EditText) dialog_items.findViewById(R.id.scan_article_slc);
        edit_llc = (EditText) dialog_items.findViewById(R.id.scan_article_llc);
        edit_weight = (EditText) dialog_items.findViewById(R.id.scan_article_weight);
        edit_pln = (EditText) dialog_items.findViewById(R.id.scan_article_pln);

        // Fields are preloaded from the current values, so reopening the dialog edits what was
        // last submitted.
        edit_qty.setText(items);
        edit_qty.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit_slc.setText(slc);
        edit_slc.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit_llc.setText(llc);
        edit_llc.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit_weight.setText(weight);

        edit_slc.setFilters(new InputFilter[]{ new InputFilterMinMax("0", "9")});
        edit_llc.setFilters(new InputFilter[]{ new InputFilterMinMax("0", "999")});

        btn_submit_article_input = (Button) dialog_items.findViewById(R.id.btn_submit_article_input);

        btn_article_add_pln = (ImageView) dialog_items.findViewById(R.id.btn_article_add_pln);
        btn_article_remove_pln = (ImageView) dialog_items.findViewById(R.id.btn_article_remove_pln);
        view_pln_list = (TextView) dialog_items.findViewById(R.id.view_pln_list);

        // The list view shows plnlist as it stands when the dialog opens, including entries
        // restored in onCreate or processContent.
        view_pln_list.setText(plnlist.toString());

        // Each input and its layout are shown or hidden together according to the flags set by
        // updateDamageReportButton.
        if (show_qty) {
            edit_qty.setVisibility(View.VISIBLE);
            qty_layout.setVisibility(View.VISIBLE);
        } else {
            edit_qty.setVisibility(View.GONE);
            qty_layout.setVisibility(View.GONE);
        }

        if (show_slc) {
            edit_slc.setVisibility(View.VISIBLE);
            slc_layout.setVisibility(View.VISIBLE);
        } else {
            edit_slc.setVisibility(View.GONE);
            slc_layout.setVisibility(View.GONE);
        }

        if (show_llc) {
            edit_llc.setVisibility(View.VISIBLE);
            llc_layout.setVisibility(View.VISIBLE);
        } else {
            edit_llc.setVisibility(View.GONE);
            llc_layout.setVisibility(View.GONE);
        }

        if (show_weight) {
            edit_weight.setVisibility(View.VISIBLE);
            weight_layout.setVisibility(View.VISIBLE);
        } else {
            edit_weight.setVisibility(View.GONE);
            weight_layout.setVisibility(View.GONE);
        }

        if (show_pln) {
            edit_pln.setVisibility(View.VISIBLE);
            pln_layout.setVisibility(View.VISIBLE);
            btn_article_add_pln.setVisibility(View.VISIBLE);
            btn_article_remove_pln.setVisibility(View.VISIBLE);
        } else {
            edit_pln.setVisibility(View.GONE);
            pln_layout.setVisibility(View.GONE);
            btn_article_add_pln.setVisibility(View.GONE);
            btn_article_remove_pln.setVisibility(View.GONE);
        }

        btn_article_add_pln.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                pln = edit_pln.getText().toString();

                // Empty text is ignored and a value already listed is not added twice. The list is
                // sorted as strings, so "10" comes before "9".
                if (pln.length() > 0) {
                    if (!plnlist.contains(pln)) {
                        plnlist.add(pln);
                    }

                    Collections.sort(plnlist);
                    view_pln_list.setText(plnlist.toString());

                    pln=""; edit_pln.setText(pln);
                }
            }
        });

        btn_article_remove_pln.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                pln = edit_pln.getText().toString();

                // Removes the typed value if it is listed; the remaining order is unchanged, so no
                // re-sort is needed.
                if (pln.length() > 0) {
                    if (plnlist.contains(pln) ) {
                        plnlist.remove(pln);
                    }

                    view_pln_list.setText(plnlist.toString());

                    pln=""; edit_pln.setText(pln);
                }
            }
        });

        btn_submit_article_input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                items = edit_qty.getText() + "";
                slc = edit_slc.getText() + "";
                llc = edit_llc.getText() + "";
                weight = edit_weight.getText() + "";
                pln = edit_pln.getText() + "";

                // Text still in the pln field counts as added even if add was never pressed, but
                // unlike the add button this path does not sort the list.
                if (pln.length() > 0) {
                    if (!plnlist.contains(pln)) {
                        plnlist.add(pln);
                    }
                }

                pln=""; edit_pln.setText(pln);

                // All inputs go to prefixed keys so they survive a restart; the pln list is stored
                // in its toString form.
                editor.putString(settingsaction+"items", items);
                editor.putString(settingsaction+"slc", slc);
                editor.putString(settingsaction+"llc", llc);
                editor.putString(settingsaction+"weight", weight);
                editor.putString(settingsaction+"pln", plnlist.toString());

                editor.commit();

                // Runs before dismiss so the submit or scan button reflects the new values as soon
                // as the dialog closes.
                updateButtons();
                dialog_items.dismiss();
            }
        });

        dialog_items.show();

    }

    /**
     * Clears the product and every entered value but not barcode_type, so the next product keeps
     * the chosen type.
     */
    private void resetScannedValues() {
        product = "";
        items = "";
        slc = "";
        llc = "0";
        weight = "";
        pln = "";
        // A new list rather than clear(), so the stored form written below is "[]".
        plnlist =  new ArrayList<String>();

        // Also clears the damage report, storage space and receipt keys, so the next product
        // starts without the previous report.
        editor.putString(settingsaction+"damage_report", "");
        editor.putString(settingsaction+"storage_space", "");
        editor.putString(settingsaction+"product", "");
        editor.putString(settingsaction+"receipt", "");
        editor.putString(settingsaction+"items", "");
        editor.putString(settingsaction+"slc", "");
        editor.putString(settingsaction+"llc", "0");
        editor.putString(settingsaction+"weight", "");
        editor.putString(settingsaction+"pln", plnlist.toString());
        editor.commit();


        view_product.setText(product);
        updateButtons();

    }

    private void updateButtons() {

        // A concatenation, not a sum: slc "0" and llc "0" give "00", which counts as not filled,
        // while slc "1" with llc "0" gives "10" and passes.
        String sourcetargetlength = slc + llc;

        // Each clause reads "filled or hidden", since && binds tighter than ||, so a hidden input
        // never blocks submit. Barcode type and product need at least two characters, and weight
        // "0" fails while "0.0" passes.
        if (barcode_type.length() > 1 &&
                product.length() > 1 &&
                (plnlist.size() > 0 || !show_pln) &&
                (items.length() > 0 || !show_qty) &&
                (slc.length() > 0 &&  !sourcetargetlength.equals("00") || !show_slc) &&
                (llc.length() > 0 && !sourcetargetlength.equals("00") || !show_llc) &&
                (weight.length() > 0 && !weight.equals("0") || !show_weight)


        ) {
            // Complete form: submit replaces the scan button, so a new scan is not offered until
            // the form is submitted or reset.
            Log.i(TAG, "---> ALL INPUTS DONE");
            btn_scan_article.setVisibility(View.GONE);
            btn_scan_submit.setVisibility(View.VISIBLE);
            btn_edit_damage_report.setEnabled(true);
            btn_edit_article_items.setEnabled(true);
        } else if (barcode_type.length() > 1 && product.length() > 1 ) {
            btn_scan_article.setVisibility(View.VISIBLE);
            btn_scan_submit.setVisibility(View.GONE);
            btn_edit_damage_report.setEnabled(true);
            btn_edit_article_items.setEnabled(true);
        } else {
            btn_scan_article.setVisibility(View.VISIBLE);
            btn_scan_submit.setVisibility(View.GONE);
            btn_edit_damage_report.setEnabled(false);
            btn_edit_article_items.setEnabled(false);

        }
    }

    private void updateDamageReportButton() {

        // Looks up the rows for this actioncode and the current barcode_type; an empty
        // barcode_type is passed through as it is.
        List<BarcodeType> allBarcodeTypesForCodeAggAndType = barcodeTypeHelper.getBarcodeTypesForCodeAndType(actioncode, barcode_type);

        List allCheckboxDetails = new ArrayList<>();
        // Each matching row overwrites the flags and the checkbox list, so with several rows the
        // last one wins; with no rows the flags keep their earlier values.
        for (BarcodeType barcodeType : allBarcodeTypesForCodeAggAndType) {

            show_qty=barcodeType.isQty();
            show_llc=barcodeType.isLlc();
            show_slc=barcodeType.isSlc();
            show_pln=barcodeType.isPln();
            show_weight=barcodeType.isWeight();

            // The list is replaced, not appended, on each row, so only the last row's cbleft and
            // cbright details decide whether the button shows.
            allCheckboxDetails = checkboxDetailHelper.getAllCheckboxDetailsByIdAppCB(barcodeType.getCbleft());
            allCheckboxDetails.addAll(checkboxDetailHelper.getAllCheckboxDetailsByIdAppCB(barcodeType.getCbright()));
        }

        // No checkbox details means no damage report to fill in, so the button is hidden rather
        // than disabled.
        if (allCheckboxDetails.isEmpty() ) {
            btn_edit_damage_report.setVisibility(View.GONE);
        } else {
            btn_edit_damage_report.setVisibility(View.VISIBLE);
        }

    }

    private void setOnClickHoneywell() {
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startHoneywell();
            }
        });

    }

    private void setOnClickMotorola() {
        Log.i(TAG, "----->+setOnClickMotorola()");
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.i(TAG, "-----> SCAN USING MOTOROLA");
                // Broadcasts a toggle request with the soft-scan action; this handler does not
                // read the decoded data, and the toast only confirms the broadcast was sent.
                Intent i = new Intent();
                i.setAction(ACTION_SOFTSCANTRIGGER);
                i.putExtra(EXTRA_PARAM, DWAPI_TOGGLE_SCANNING);
                sendBroadcast(i);

                Toast.makeText(view.getContext(), "Soft scan trigger toggled.", Toast.LENGTH_SHORT).show();
                Log.i(TAG, "-----> STOP SCAN USING MOTOROLA");
            }
        });

    }

    // HONEYWELL

    private void startHoneywell() {
        // Uses the reader object MainActivity.getBarcodeObject returns; when that is null, the
        // click does nothing.
        barcodeReader = MainActivity.getBarcodeObject();
        if(barcodeReader != null) {
            // Removing before adding keeps repeated clicks from registering this activity more
            // than once.
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.addBarcodeListener(this);

            try {
                // If the reader rejects the trigger control mode, only a toast is shown and the
                // listeners are still registered.
                barcodeReader.setProperty(BarcodeReader.PROPERTY_TRIGGER_CONTROL_MODE,
                        BarcodeReader.TRIGGER_CONTROL_MODE_AUTO_CONTROL);
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }

            barcodeReader.removeTriggerListener(this);
            barcodeReader.addTriggerListener(this);

            // The symbology settings are whatever SetSymbologies.setOn puts into this map, applied
            // in one call.
            Map<String, Object> properties = new HashMap<String, Object>();
            SetSymbologies.setOn(properties);
            barcodeReader.setProperties(properties);
        }
    }


    // MOTOROLA


    private void startMotorola() {
        // Sends the same toggle broadcast as the click handler in setOnClickMotorola.
        Log.i(TAG, "-----> SCAN USING MOTOROLA");
        Intent i = new Intent();
        i.setAction(ACTION_SOFTSCANTRIGGER);
        i.putExtra(EXTRA_PARAM, DWAPI_TOGGLE_SCANNING);
        sendBroadcast(i);
    }


    // ZXING Function


    private void setOnclickZxing() {
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startZxing();
            }
        });

    }

    private void startZxing() {
        boolean zxing = false;
        boolean gm = false;
        try {
            // Throws NameNotFoundException when the ZXing scanner app is absent, leaving zxing
            // false.
            getPackageManager().getApplicationInfo( "com.google.zxing.client.android", 0);
            zxing = true;
        }

        catch (PackageManager.NameNotFoundException e) {
        }

        // if the application is not installed, check if google play store is installed
        if (!zxing) {
            // Looks for either store package among the installed packages; finding one opens the
            // scanner's store page, otherwise a toast asks for the store.
            final List<PackageInfo> packs = getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

            for(PackageInfo p : packs ){
                if (p.packageName.equals( "com.google.market" ) || p.packageName.equals( "com.android.vending" )) {
                    gm = true;
                    break;
                }
            }
            if (gm) {
                startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id=com.google.zxing.client.android" ) ) );
            }

            if (!gm) {

                Toast.makeText(getApplicationContext(), "Install PlayStore First", Toast.LENGTH_SHORT).show();
            }

        }
        else {
            Log.i(TAG, "SCAN USING  ZXING");
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            // setPackage sends the scan intent straight to the installed scanner app, and request
            // code 0 is what onActivityResult checks.
            intent.setPackage("com.google.zxing.client.android");
            intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
            // Restricts decoding to these linear and 2D formats, which cover both the P-prefixed
            // and the 12-digit codes processContent accepts.
            intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
            intent.putExtra("KEY_BULK_MODE", true);
            startActivityForResult(intent, 0);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // scanContent is reset first, so a cancelled scan or any other request code passes null
        // on, and processContent shows the missing-barcode toast.
        scanContent = null;
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                scanContent = intent.getStringExtra("SCAN_RESULT");
                Log.i(TAG, "--ZXING-->_IntentResult scanContent" + scanContent);
            }
        }

        processContent(scanContent);
    }

    public void processContent(String newContent) {

        // Null input and input shorter than 3 characters are rejected with a toast and change
        // nothing.
        if (newContent != null && newContent.length() >= 3) {
            Log.i(TAG, "-----> processContent:" + newContent + " length:" + newContent.length());
            boolean isFound = false;
            // && binds tighter than ||, so this accepts any content starting with "P", or exactly
            // 12 digits. replaceFirst then strips only the leading "P": "P4711"
            // becomes "4711". The result must equal an article number of this shipment to count.
            if (newContent.startsWith("P") || newContent.matches("[0-9]*") && newContent.length() == 12) {

                // The loop does not stop at a match; if two articles share a number, the last
                // one's pallet numbers end up in plnlist.
                for (ArticleShipment articleShipment : articleShipments) {
                    if (articleShipment.getNumber().equals(newContent.replaceFirst("^P","") )) {
                        isFound = true;
                        // The stored product is the stripped number, so "P4711" is saved and shown
                        // as "4711" and matches the article number exactly.
                        product = newContent.replaceFirst("^P","");
                        editor.putString(settingsaction+"product", product);
                        editor.putString("pln", articleShipment.getPalletNumbers());
                        editor.commit();
                        view_product.setText(product);
                        // plnlist is replaced by the matched article's saved pallet numbers,
                        // dropping any values entered for the previous product.
                        plnlist = new ArrayList<String>();

                        String plnstring = articleShipment.getPalletNumbers();
                        if (plnstring.replace("[","").replace("]","").length() > 0) {
                            for (String pn : plnstring.replace("[","").replace("]","").split(",")) {
                                plnlist.add(pn.trim());
                            }
                        }
                    }

                }
            }

            // An unmatched scan, including one like "4711" that is neither P-prefixed nor 12
            // digits, leaves product and plnlist unchanged and only shows a dialog; updateButtons
            // runs only on a match.
            if (!isFound) {

                if (!isFound) {
                    showMessageOK(getResources().getString(R.string.barcode_not_in_pickinglist), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
            } else {
                updateButtons();
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.missing_barcode), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows a message with a single OK button; the given listener runs when it is pressed.
     */
    private void showMessageOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    private void updateEventTable() {
        adapter.notifyDataSetChanged();
        // Blank or single-space values are sent as "0".
        if (slc == null || slc.length() == 0 || slc.equals(" ") ) { slc = "0"; }
        if (llc == null || llc.length() == 0 || llc.equals(" ") ) { llc = "0"; }

        // Changes the objects shared with the adapter in place and saves them to the table, so the
        // list shows the new pallet numbers.
        for (ArticleShipment articleShipment : articleShipments) {
            if (articleShipment.getNumber().equals(product)) {
                articleShipment.setPalletNumbers(plnlist.toString());
                articleShipmentHelper.updateArticle(articleShipment);
                adapter.notifyDataSetChanged();
            }
        }

        // Re-reads the product's rows from the table; the break below means at most one event is
        // written, and none if product matches no row.
        ArrayList<ArticleShipment> articleShipments = articleShipmentHelper.getArticlesByShipmentAndArticleNumber(""+idShipment, product);
        for (ArticleShipment articleShipment : articleShipments) {
            try {

                // The damage report JSON saved under the prefixed key goes into the event as it
                // is; an empty string means none was entered.
                String json = settings.getString(settingsaction + "damage_report","");
                String clientName = settings.getString("client_name", "Logistiqo" + App.CLIENT);
                String phone = settings.getString("phone", App.PHONE);
                String vehicle = settings.getString("vehicle", App.VEHICLE);

                AppEvent event = new AppEvent();
                event.setNumber(product);
                event.setBarcode(product);
                event.setIdReceiver(idReceiverRow);
                event.setIdSender(idSenderRow);
                event.setIdShipment(idShipment);
                event.setIdIssueReceiver("0");
                event.setPhone(phone);
                event.setVehicle(vehicle);
                event.setClient(clientName);
                event.setStorageLocation("");
                event.setIdStorageLocation("");
                event.setIdCollectGoods(""+ idCollectGoods);
                // The event carries the items entered in the dialog, or the article's planned
                // quantity when none were entered.
                event.setQuantity(items.length() > 0 ? items : "" + articleShipment.getPlannedQuantity());
                event.setSlc("" + slc);
                event.setLlc("" + llc);
                event.setIdArticle(articleShipment.getIdArticle());
                event.setPalletNumbers(plnlist.toString());
                event.setIdManifest("0");
                event.setActioncode(actioncode);

                // The timestamp is local time as 14 digits, from year down to second.
                SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");
                Date now = new Date();
                String strDate = sdfDate.format(now);

                event.setTimestamp(strDate);
                event.setJson(json);

                appEventHelper.addEvent(event);

                // Stops after the first row, so duplicate rows for one product never produce a
                // second event.
                break;

            } catch (Exception e) { e.printStackTrace(); }

        }
    }

}
