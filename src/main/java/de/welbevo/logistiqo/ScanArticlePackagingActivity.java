/*
 * Lets a user scan articles of one shipment onto a pallet chosen earlier, and stores the results
 * in local SQLite tables. onCreate reads the shipment JSON and pallet id from shared preferences.
 * It loads the pallet before fillData syncs article and pallet-article rows from both JSON
 * sources, then sets input flags from the barcode type. A Honeywell reader, a broadcast soft
 * trigger or an external ZXing scan delivers text to processContent, which matches it against the
 * shipment's articles and sets product and articleId. updateButtons shows submit once the product
 * and required dialog inputs exist; submit stores a pallet-article row and an event row.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import de.welbevo.logistiqo.sqllitehelper.PalletArticleHelper;
import de.welbevo.logistiqo.sqllitehelper.PalletHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;
import de.welbevo.logistiqo.sqllitetables.ArticleShipment;
import de.welbevo.logistiqo.sqllitetables.BarcodeType;
import de.welbevo.logistiqo.sqllitetables.Pallet;
import de.welbevo.logistiqo.sqllitetables.PalletArticle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanArticlePackagingActivity extends AppCompatActivity  implements BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {

    /**
     * Action code written on each article event; updateDamageReportButton looks up barcode types
     * with the same literal string.
     */
    String actioncode = "SCAN_ARTICLE_PACKAGING";

    /**
     * Defaults only; onCreate replaces both from preferences and uses them to pick one scan
     * method.
     */
    boolean use_honeywell= true;
    boolean use_zebra= true;
    Context context;

    String client = App.CLIENT;
    String user = App.USER;
    String awb = "";
    String shipment_number = "";
    /**
     * Ids copied into every event row. Only idShipment is changed in this class, by fillData, so
     * the other three stay 0.
     */
    Integer idReceiverRow = 0;
    Integer idSenderRow = 0;
    Integer idCollectGoods = 0;
    Integer idShipment = 0;
    /**
     * Dialog inputs held as text. They start empty (llc as "0") on each creation, are filled by
     * the items dialog and tested by updateButtons; updateEventTable turns a blank slc or llc into
     * "0".
     */
    String slc = "";
    String llc = "0";
    String items = "";
    String weight = "";
    String articleId;
    /**
     * Which inputs the items dialog shows and updateButtons requires. updateDamageReportButton
     * sets them from the barcode type, and these defaults stay when no type row matches.
     */
    boolean show_qty = true;
    boolean show_slc = false;
    boolean show_llc = false;
    boolean show_weight = false;
    boolean show_pln = false;

    /**
     * Pallet chosen on an earlier screen and read from preferences; palletId must hold a decimal
     * integer because onCreate and submit parse it.
     */
    String palletNumber;
    String palletId;
    Pallet selectedPallet;
    /**
     * Article number of the last matched scan. It is persisted under packaging_product so it
     * survives re-creation, and resetScannedValues clears it.
     */
    String product;

    TextView app_order_number;
    TextView app_order_customer_reference;
    TextView selected_pallet_number;

    TextView view_product;
    ListView pallet_article_list;
    EditText edit_pallet_descr;
    EditText edit_pallet_weight;

    EditText edit_slc;
    EditText edit_pln;
    EditText edit_llc;
    EditText edit_qty;
    EditText edit_weight;


    TextView view_barcode_type;
    TextView view_pln_list;
    /**
     * Set from the shipment JSON in fillData; updateButtons treats a value of one character or
     * less as missing.
     */
    String barcode_type = "";
    String json;
    String scanContent;

    ImageView btn_article_add_pln;
    ImageView btn_article_remove_pln;

    Button btn_scan_article;
    Button btn_scan_submit;
    Button btn_submit_pallet_info;
    Button btn_submit_article_input;
    Button btn_edit_article_items;
    Button btn_edit_pallet_info;

    SharedPreferences settings;
    SharedPreferences.Editor editor;
    BarcodeReader barcodeReader;
    Dialog dialog_pallet_Info;
    Dialog dialog_items;

    List<String> plnlist = new ArrayList<>();

    PalletArticleAdapter adapter;

    /**
     * palletArticles backs the list adapter and is reloaded after each submit; articleShipments is
     * the list processContent searches for matches.
     */
    ArrayList<PalletArticle> palletArticles;
    ArrayList<ArticleShipment> articleShipments;


    /**
     * Helpers over the local tables, each built with this activity as its context.
     */
    BarcodeTypeHelper barcodeTypeHelper = new BarcodeTypeHelper(this);
    ArticleShipmentHelper articleShipmentHelper = new ArticleShipmentHelper(this);
    AppEventHelper appEventHelper = new AppEventHelper(this);
    PalletArticleHelper palletArticleHelper = new PalletArticleHelper(this);
    PalletHelper palletHelper = new PalletHelper(this);

    LinearLayout llc_layout;
    LinearLayout slc_layout;
    LinearLayout pln_layout;
    LinearLayout qty_layout;
    LinearLayout weight_layout;
    /**
     * Prefix for the preference keys this screen reads and writes, such as packaging_product.
     */
    public final static String settingsaction = "packaging_";
    private static String ourIntentAction = "de.welbevo.logistiqo.ARTICLE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_article_packaging);
        getSupportActionBar().setTitle(getResources().getString(R.string.scan_packaging));
        context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Mode 0 is private mode. editor is reused by every later write in this class, and each of
        // those writes is followed by commit.
        settings = getSharedPreferences("logistiqo_preferences", 0);
        editor = settings.edit();

        use_honeywell = settings.getBoolean("use_honeywell", true);
        use_zebra = settings.getBoolean("use_zebra", true);
        // The client falls back to "Logistiqo" plus App.CLIENT when no client name is stored.
        client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        user = settings.getString("user", App.USER);
        json = settings.getString("json", "");
        // A stored product lets the updateButtons call at the end of onCreate treat the article as
        // already scanned.
        palletNumber = settings.getString(settingsaction + "pallet_number", "");
        palletId = settings.getString(settingsaction + "pallet_id", "");
        product = settings.getString(settingsaction + "product", "");


        app_order_number = (TextView) findViewById(R.id.app_order_number);
        app_order_customer_reference = (TextView) findViewById(R.id.app_order_customer_reference);
        selected_pallet_number = (TextView) findViewById(R.id.selected_pallet_number);
        view_barcode_type = (TextView) findViewById(R.id.scan_article_barcode_type);
        view_product = (TextView) findViewById(R.id.scan_article_product);
        pallet_article_list = (ListView) findViewById(R.id.pallet_article_list);

        btn_scan_article = (Button) findViewById(R.id.btn_scan_article);
        btn_scan_submit = (Button) findViewById(R.id.btn_scan_submit);
        btn_edit_article_items = (Button) findViewById(R.id.btn_edit_article_items);
        btn_edit_pallet_info = (Button) findViewById(R.id.btn_edit_pallet_info);

        selected_pallet_number.setText(palletNumber);

        // Exactly one scan method is bound to the scan button: Honeywell when enabled, otherwise
        // the Zebra broadcast trigger, otherwise the ZXing app.
        if (use_honeywell) {
            setOnClickHoneywell();
        } else if (use_zebra) {
            setOnClickMotorola();
        } else {
            setOnclickZxing();
        }

        // The pallet must load before fillData, which reads its stored JSON.
        selectedPallet = palletHelper.getPallet(Integer.valueOf(palletId));

        fillData(json); // this adds all Articles to the sqllite for the shipment and all new article to the pallet

        // Loaded after fillData so the list includes rows fillData just inserted or updated.
        palletArticles = palletArticleHelper.getPalletArticlesByIdPallet(palletId);

        // Uses the idShipment set by fillData; it stays 0 when parsing stopped before the "id"
        // key.
        articleShipments = articleShipmentHelper.getArticlesByShipment("" + idShipment);

        adapter = new PalletArticleAdapter(this, R.layout.pallet_article_row, palletArticles);
        adapter.setNotifyOnChange(true);
        pallet_article_list.setAdapter(adapter);
        // Must run after fillData has set barcode_type and before updateButtons, which reads the
        // show flags set here.
        updateDamageReportButton();
        setOnClickSubmit();
        setOnClickInputItems();
        setOnClickPalletInfo();
        updateButtons();
    }

    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        // update UI to reflect the data
        Log.i("onBarcodeEvent", event.getBarcodeData());
        // processContent changes views and can open a dialog, so it is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processContent(event.getBarcodeData());
            }
        });
    }


    @Override
    public void onTriggerEvent(TriggerStateChangeEvent event) {
        // Aimer, illumination and decoding follow the trigger: all three are on while it is held
        // and off when it is released.
        try {
            // turn on/off aimer, illumunation and decoding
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
    public void onFailureEvent(final BarcodeFailureEvent event) {
        // update UI to reflect the data
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanArticlePackagingActivity.this, "No data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // claim the scanner again
        if (barcodeReader!=null) {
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
        // release the scanner claim so we don't get any scanner
        // notifications while paused.
        if (barcodeReader!=null) {
            barcodeReader.release();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Only the listeners are removed; the reader comes from MainActivity and is not closed
        // here.
        if (barcodeReader!=null) {
            // unregister barcode event listener honeywell
            barcodeReader.removeBarcodeListener(this);

            // unregister trigger state change listener
            barcodeReader.removeTriggerListener(this);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scan_article, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Reset clears only the scanned product; quantities and other dialog inputs stay as
            // they are.
            case R.id.reset_form:
                resetScannedValues();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setOnClickPalletInfo() {
        btn_edit_pallet_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startInputPalletInfo();
            }
        });
    }

    private void setOnClickInputItems() {
        btn_edit_article_items.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startInputItems();
            }
        });
    }

    /**
     * Clears product in memory, in preferences and on screen. updateButtons then hides submit,
     * because an empty product fails its length check.
     */
    private void resetScannedValues() {
        product = "";
        editor.putString(settingsaction + "product", "");
        editor.commit();
        view_product.setText(product);
        updateButtons();
    }


    private void fillData(String json) {
        Log.i("ScanArticlePalletize", "----->fill data ");
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        try {
            // Reads number, id, customerReference, barcodetype and articlenodes. A missing
            // required key throws JSONException, caught below, which skips everything after it;
            // for example, a missing "barcodetype" leaves barcode_type empty and stores no
            // articles.
            JSONObject jsonObject = new JSONObject(json);
            shipment_number = jsonObject.getString("number");
            idShipment = jsonObject.getInt("id");
            app_order_number.setText(shipment_number);
            app_order_customer_reference.setText(jsonObject.getString("customerReference"));
            barcode_type = jsonObject.getString("barcodetype");
            view_barcode_type.setText(barcode_type);
            JSONArray articlenodes = (JSONArray) jsonObject.get("articlenodes");
            for (int i = 0; i < articlenodes.length(); i++) {
                JSONObject articlenode = articlenodes.getJSONObject(i);
                // The trimmed article number, together with idShipment, is the lookup key; a
                // missing artno gives an empty string through optString.
                String artno = articlenode.optString("artno").trim();

                // This local list shadows the field of the same name; the field is loaded only
                // after fillData returns.
                ArrayList<ArticleShipment> articleShipments = articleShipmentHelper.getArticlesByShipmentAndArticleNumber("" + idShipment, artno);
                // New article numbers are inserted with all server values. Existing rows refresh
                // only name, planned quantity and weight, so their quantity and pallet numbers
                // keep the local values.
                if (articleShipments.isEmpty()) {
                    ArticleShipment articleShipment = new ArticleShipment();
                    articleShipment.setIdArticle(articlenode.getInt("idArticle"));
                    articleShipment.setIdShipment(idShipment);
                    articleShipment.setNumber(artno);
                    articleShipment.setName(articlenode.optString("artname"));
                    articleShipment.setPlannedQuantity(articlenode.getInt("plqty"));
                    articleShipment.setQuantity(articlenode.getInt("qty"));
                    articleShipment.setWeight(articlenode.getDouble("weight"));
                    articleShipment.setPalletNumbers(articlenode.optString("palnos"));
                    articleShipmentHelper.addArticle(articleShipment);
                } else {
                    for (ArticleShipment a : articleShipments) {
                        a.setName(articlenode.optString("artname"));
                        a.setPlannedQuantity(articlenode.getInt("plqty"));
                        a.setWeight(articlenode.getDouble("weight"));
                        articleShipmentHelper.updateArticle(a);
                    }
                }
            }
            // The pallet's stored JSON supplies palletarticlenodes, which is why selectedPallet
            // must be loaded first.
            JSONObject palletJson = new JSONObject(selectedPallet.getJson());
            JSONArray palletarticlenodes = (JSONArray) palletJson.get("palletarticlenodes");
            for (int i = 0; i < palletarticlenodes.length(); i++) {
                JSONObject palletarticlenode = palletarticlenodes.getJSONObject(i);
                // idArticle is read as trimmed text for the lookup and again with getInt when
                // inserting, so it must be numeric.
                String idArticle = palletarticlenode.optString("idArticle").trim();

                ArrayList<PalletArticle> palletArticles = palletArticleHelper.getPalletArticlesByIdPalletAndIdArticle(palletId, idArticle);
                // Unlike shipment articles, existing pallet-article rows take the server quantity,
                // which overwrites the local value.
                if (palletArticles.isEmpty()) {
                    PalletArticle palletArticleShipment = new PalletArticle();
                    palletArticleShipment.setIdArticle(palletarticlenode.getInt("idArticle"));
                    palletArticleShipment.setIdPallet(selectedPallet.getId());
                    palletArticleShipment.setQuantity(palletarticlenode.getInt("qty"));
                    palletArticleHelper.addPalletArticle(palletArticleShipment);
                } else {
                    for (PalletArticle a : palletArticles) {
                        a.setQuantity(palletarticlenode.getInt("qty"));
                        palletArticleHelper.updatePalletArticle(a);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each submit inserts a new pallet-article row instead of adding to an existing one. items
     * (when shown), palletId and articleId must all parse as integers. The list is reloaded from
     * the database so it shows the stored rows. updateEventTable must run before
     * resetScannedValues, because the event records product as its barcode and reset clears it.
     */
    private void setOnClickSubmit() {
        btn_scan_submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PalletArticle palletArticle = new PalletArticle();
                // A hidden quantity counts as one piece, as on the other article screens.
                palletArticle.setQuantity(Integer.valueOf(show_qty ? items : "1"));
                palletArticle.setIdPallet(Integer.valueOf(palletId));
                // articleId is set by processContent when a scan matches a shipment article.
                palletArticle.setIdArticle(Integer.valueOf(articleId));
                palletArticleHelper.addPalletArticle(palletArticle);
                palletArticles = palletArticleHelper.getPalletArticlesByIdPallet(palletId);
                // A fresh adapter is built over the reloaded list rather than changing the old
                // adapter's data.
                adapter = new PalletArticleAdapter(context, R.layout.pallet_article_row, palletArticles);
                adapter.setNotifyOnChange(true);
                pallet_article_list.setAdapter(adapter);
                updateEventTable(palletArticle);
                resetScannedValues();
            }
        });
    }




    private void updateDamageReportButton() {
        // Looks up rows for this screen's action code and the shipment's barcode type. With
        // several rows the last one decides; with none, the field defaults stay.
        ArrayList<BarcodeType> barcodeTypes = barcodeTypeHelper.getBarcodeTypesForCodeAndType("SCAN_ARTICLE_PACKAGING", barcode_type);
        for (BarcodeType b : barcodeTypes) {
            show_qty = b.isQty();
            show_slc = b.isSlc();
            show_llc = b.isLlc();
            show_pln = b.isPln();
            show_weight = b.isWeight();
        }
    }

    private void startInputPalletInfo() {
        // A new dialog is built on each press and prefilled from selectedPallet; a null weight
        // shows an empty field.
        dialog_pallet_Info = new Dialog(this);
        dialog_pallet_Info.setContentView(R.layout.dialog_input_pallet_info);
        dialog_pallet_Info.setTitle("");
        edit_pallet_descr = (EditText) dialog_pallet_Info.findViewById(R.id.pallet_descr);
        edit_pallet_weight = (EditText) dialog_pallet_Info.findViewById(R.id.pallet_weight);
        btn_submit_pallet_info = (Button) dialog_pallet_Info.findViewById(R.id.btn_submit_pallet_info);

        edit_pallet_descr.setText(selectedPallet.getDescription());
        edit_pallet_weight.setText((selectedPallet.getWeight()!=null)?selectedPallet.getWeight().toString():"");

        btn_submit_pallet_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedPallet.setDescription(edit_pallet_descr.getText().toString());
                // Weight must parse as an integer. Empty or non-numeric text shows a toast and
                // returns before the pallet is saved or logged, so the dialog stays open.
                try {
                    selectedPallet.setWeight(Integer.valueOf(edit_pallet_weight.getText().toString()));
                } catch (NumberFormatException e) {
                    Toast.makeText(context, "Invalid weight", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The pallet row is saved first, then a SCAN_PALLET_INFO event records the new
                // weight and description.
                palletHelper.updatePallet(selectedPallet);
                updateEventTablePalletInfo();
                dialog_pallet_Info.dismiss();
            }
        });
        dialog_pallet_Info.show();
    }

    private void startInputItems() {
        // A new dialog is built on each press and prefilled from the current text values; each
        // input group is hidden or shown by its matching show flag.
        dialog_items = new Dialog(this);
        dialog_items.setContentView(R.layout.dialog_input_article_qty);
        dialog_items.setTitle("");
        weight_layout = (LinearLayout) dialog_items.findViewById(R.id.scan_article_weight_layout);
        qty_layout = (LinearLayout) dialog_items.findViewById(R.id.scan_article_qty_layout);
        pln_layout = (LinearLayout) dialog_items.findViewById(R.id.scan_article_pln_layout);
        slc_layout = (LinearLayout) dialog_items.findViewById(R.id.scan_article_slc_layout);
        llc_layout = (LinearLayout) dialog_items.findViewById(R.id.scan_article_llc_layout);


        edit_slc = (EditText) dialog_items.findViewById(R.id.scan_article_slc);
        edit_llc = (EditText) dialog_items.findViewById(R.id.scan_article_llc);
        edit_qty = (EditText) dialog_items.findViewById(R.id.scan_article_qty);
        edit_weight = (EditText) dialog_items.findViewById(R.id.scan_article_weight);
        edit_pln = (EditText) dialog_items.findViewById(R.id.scan_article_pln);

        // InputFilterMinMax is given bounds 0 to 9 for slc and 0 to 999 for llc.
        edit_slc.setFilters(new InputFilter[]{new InputFilterMinMax("0", "9")});
        edit_llc.setFilters(new InputFilter[]{new InputFilterMinMax("0", "999")});
        edit_qty.setText(items);
        edit_qty.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit_slc.setText(slc);
        edit_slc.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit_llc.setText(llc);
        edit_llc.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit_weight.setText(weight);
        btn_submit_article_input = (Button) dialog_items.findViewById(R.id.btn_submit_article_input);
        btn_article_add_pln = (ImageView) dialog_items.findViewById(R.id.btn_article_add_pln);
        btn_article_remove_pln = (ImageView) dialog_items.findViewById(R.id.btn_article_remove_pln);
        view_pln_list = (TextView) dialog_items.findViewById(R.id.view_pln_list);
        // Shows plnlist in its toString form, which is [] when the list is empty.
        view_pln_list.setText(plnlist.toString());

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

        btn_submit_article_input.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // All four fields are read even when hidden; hidden fields were prefilled from
                // these same variables.
                items = edit_qty.getText() + "";
                slc = edit_slc.getText() + "";
                llc = edit_llc.getText() + "";
                weight = edit_weight.getText() + "";
                // Saved under packaging_-prefixed keys and committed before updateButtons
                // re-evaluates the submit button.
                editor.putString(settingsaction + "items", items);
                editor.putString(settingsaction + "slc", slc);
                editor.putString(settingsaction + "llc", llc);
                editor.putString(settingsaction + "weight", weight);
                editor.commit();
                updateButtons();
                dialog_items.dismiss();
            }
        });
        dialog_items.show();
    }


    private void updateButtons() {
        // slc and llc are joined, so "0" plus "0" gives "00", which fails both checks when they
        // are shown, while "0" plus "12" gives "012" and passes both.
        String slcllc = "" + slc + llc;
        // Submit shows when barcode type and product are longer than one character and each shown
        // input is filled: quantity non-empty, slc and llc not both zero, weight non-empty and not
        // "0". For example, with only quantity shown, product "400123456789" and items "5" show
        // submit, while items "" falls to the next branch.
        if (barcode_type.length() > 1 && product.length() > 1 && (items.length() > 0 || !show_qty) && ((slc.length() > 0 && !slcllc.equals("00")) || !show_slc) && ((llc.length() > 0 && !slcllc.equals("00")) || !show_llc) && ((weight.length() > 0 && !weight.equals("0")) || !show_weight)) {
            btn_scan_article.setVisibility(View.GONE);
            btn_scan_submit.setVisibility(View.VISIBLE);
            btn_edit_article_items.setEnabled(true);
        } else if (barcode_type.length() > 1 && product.length() > 1) {
            btn_scan_article.setVisibility(View.VISIBLE);
            btn_scan_submit.setVisibility(View.GONE);
            btn_edit_article_items.setEnabled(true);
        } else {
            btn_scan_article.setVisibility(View.VISIBLE);
            btn_scan_submit.setVisibility(View.GONE);
            btn_edit_article_items.setEnabled(false);
        }
    }

    private void setOnClickHoneywell() {
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startHoneywell();
            }
        });
    }

    private void setOnClickMotorola() {
        Log.i("ScanArticlePalletize", "----->+setOnClickMotorola()");
        // Each press broadcasts a toggle, so a second press stops a scan that is still running.
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.i("ScanArticlePalletize", "-----> SCAN USING MOTOROLA");
                Intent i = new Intent();
                i.setAction("com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER");
                i.putExtra("com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER", "TOGGLE_SCANNING");
                sendBroadcast(i);
                Toast.makeText(v.getContext(), "Soft scan trigger toggled.", Toast.LENGTH_SHORT).show();
                Log.i("ScanArticlePalletize", "-----> STOP SCAN USING MOTOROLA");
            }
        });
    }

    private void startHoneywell() {

        // The reader is owned by MainActivity; when it is null, the press does nothing.
        barcodeReader = MainActivity.getBarcodeObject();
        if (barcodeReader != null) {

            // register bar code event listener
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.addBarcodeListener(this);
            // set the trigger mode to auto control
            try {
                barcodeReader.setProperty("TRIG_CONTROL_MODE",
                        "autoControl");
            } catch (UnsupportedPropertyException e) {
                // A failed trigger-mode setting only shows a toast; the listeners and symbologies
                // below are still applied.
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();

            }
            // register trigger state change listener
            barcodeReader.removeTriggerListener(this);
            barcodeReader.addTriggerListener(this);

            // SetSymbologies.setOn fills this map, and all its entries are applied in one
            // setProperties call.
            Map<String, Object> properties = new HashMap<String, Object>();

            SetSymbologies.setOn(properties);

            barcodeReader.setProperties(properties);
        }
    }

    private void startMotorola() {
        Log.i("ScanArticlePalletize", "-----> SCAN USING MOTOROLA");
        Intent i = new Intent();
        i.setAction("com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER");
        i.putExtra("com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER", "TOGGLE_SCANNING");
        sendBroadcast(i);
    }

    private void setOnclickZxing() {
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startZxing();
            }
        });
    }

    private void startZxing() {

        boolean installed = false;

        // getApplicationInfo throws NameNotFoundException when the scanner app is missing, and
        // this is how installation is detected.
        try {
            getPackageManager().getApplicationInfo("com.google.zxing.client.android", 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (!installed) {

            boolean marketFound = false;

            final List<PackageInfo> otherApps = getApplication()
                    .getPackageManager().getInstalledPackages(8192);
            // Looks for either store package; the first one found opens the scanner's store page
            // and ends the search.
            for (PackageInfo otherApp : otherApps) {
                if (otherApp.packageName.equals("com.google.market")
                        || otherApp.packageName
                        .equals("com.android.vending")) {
                    Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.zxing.client.android"));
                    startActivity(downloadIntent);
                    marketFound = true;
                    break;

                }
            }

            if (!marketFound) {
                Toast.makeText(getApplicationContext(), "Install PlayStore First", Toast.LENGTH_SHORT).show();
            }

        } else {
            Log.i("ScanArticlePalletize", "SCAN USING  ZXING");
            // Targets the scanner package directly. Request code 0 is what onActivityResult
            // checks, and the listed formats limit what the scanner accepts.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.setPackage("com.google.zxing.client.android");
            intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
            intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
            intent.putExtra("KEY_BULK_MODE", true);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // scanContent is reset first, so a cancelled scan or any other request code passes null,
        // which processContent reports as a missing barcode.
        scanContent = null;
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                scanContent = intent.getStringExtra("SCAN_RESULT");
                Log.i("ScanArticlePalletize", "--ZXING-->_IntentResult scanContent" + scanContent);
            }
        }
        processContent(scanContent);
    }


    public void processContent(String barcode) {

        // Null or fewer than three characters counts as no barcode, and nothing else changes.
        if(barcode==null || barcode.length()<3){
            Toast.makeText(this, getResources().getString(R.string.missing_barcode), Toast.LENGTH_LONG).show();
            return;
        }
        Log.i("ScanArticlePalletize", "-----> processContent:" + barcode +" length:"+barcode.length());
        boolean found = false;


        // A scan that starts with "P", or that is exactly 12 digits, is compared with each article
        // number after the leading "P" is removed. For example,
        // "P400123456789" becomes "400123456789". If several articles match, the last one sets
        // articleId.
        if (barcode.startsWith("P") || (barcode.matches("[0-9]*") && barcode.length() == 12)) {
            for (ArticleShipment articleShipment : articleShipments) {

                if (articleShipment.getNumber().equals(barcode.replaceFirst("^P", ""))) {
                    product = barcode.replaceFirst("^P", "");
                    editor.putString(settingsaction + "product", product);
                    editor.commit();
                    found = true;
                    view_product.setText(product);
                    articleId = "" + articleShipment.getIdArticle();
                }

            }
        } else if (barcode.startsWith("EK")) {
            // An "EK" scan matches any article whose number appears anywhere in it. Every "EK" is
            // removed and the first 12 characters are kept: "EK400123456789X1" gives
            // "400123456789". With several matches, the last one sets articleId.
            for (ArticleShipment articleShipment : articleShipments) {
                if (barcode.contains(articleShipment.getNumber())) {
                    product = barcode.replace("EK", "").substring(0, Math.min(12, barcode.replace("EK", "").length()));
                    editor.putString(settingsaction + "product", product);
                    editor.commit();
                    found = true;
                    view_product.setText(product);
                    articleId = "" + articleShipment.getIdArticle();

                }
            }
        }


        // A match re-evaluates the buttons. Any other barcode, including one in neither pattern,
        // shows the not-in-list dialog and keeps the previous product.
        if (found) {
            updateButtons();
        } else {
            if (!found) {
                showMessageOK(getResources().getString(R.string.barcode_not_in_pickinglist), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
            }
        }

    }

    /**
     * The OK button only runs the given listener; the dialog closes itself.
     */
    private void showMessageOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }


    private void updateEventTable(PalletArticle palletArticle) {
        adapter.notifyDataSetChanged();

        // A blank or single-space slc or llc becomes "0" in the fields themselves, so later events
        // and updateButtons also see "0".
        if (slc == null || slc.length() == 0 || slc.equals(" ")) {
            slc = "0";
        }
        if (llc == null || llc.length() == 0 || llc.equals(" ")) {
            llc = "0";
        }

        // Attaches whatever text is stored under packaging_damage_report, or an empty string, to
        // the event.
        String json = settings.getString(settingsaction + "damage_report", "");
        String client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        String phone = settings.getString("phone", App.PHONE);
        String vehicle = settings.getString("vehicle", App.VEHICLE);
        try {
            AppEvent appEvent = new AppEvent();
            // Pallet number, product, and the pallet's weight and description describe the event;
            // the quantity comes from the pallet-article row just stored.
            appEvent.setNumber(palletNumber);
            appEvent.setBarcode(product);
            appEvent.setIdReceiver(idReceiverRow);
            appEvent.setIdSender(idSenderRow);
            appEvent.setIdShipment(idShipment);
            appEvent.setIdIssueReceiver("0");
            appEvent.setIdArticle(palletArticle.getIdArticle());
            appEvent.setPhone(phone);
            appEvent.setVehicle(vehicle);
            appEvent.setClient(client);
            appEvent.setStorageLocation("");
            appEvent.setIdStorageLocation("");
            appEvent.setIdCollectGoods("" + idCollectGoods);
            appEvent.setQuantity("" + palletArticle.getQuantity());
            appEvent.setSlc("" + slc);
            appEvent.setLlc("" + llc);
            appEvent.setWeight("" + selectedPallet.getWeight());
            appEvent.setPalletNumbers(selectedPallet.getDescription()!=null?selectedPallet.getDescription():"");
            // This second call replaces the id taken from palletArticle with the parsed articleId.
            appEvent.setIdArticle(Integer.valueOf(articleId));
            appEvent.setIdManifest("0");

            appEvent.setActioncode(actioncode);
            // The timestamp is local time in 14 digits, from year down to seconds.
            String ATTRIBUTE_TIMESTAMP_FORMAT = "yyyyMMddHHmmss";
            SimpleDateFormat sdf = new SimpleDateFormat(
                    ATTRIBUTE_TIMESTAMP_FORMAT);
            appEvent.setTimestamp(sdf.format(new Date()));
            appEvent.setJson(json);
            appEventHelper.addEvent(appEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same event shape as updateEventTable, but for pallet info: article id and quantity are 0,
     * the action code is SCAN_PALLET_INFO, and slc and llc are normalized the same way.
     */
    private void updateEventTablePalletInfo() {
        adapter.notifyDataSetChanged();

        if (slc == null || slc.length() == 0 || slc.equals(" ")) {
            slc = "0";
        }
        if (llc == null || llc.length() == 0 || llc.equals(" ")) {
            llc = "0";
        }

        String json = settings.getString(settingsaction + "damage_report", "");
        String client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        String phone = settings.getString("phone", App.PHONE);
        String vehicle = settings.getString("vehicle", App.VEHICLE);
        try {
            AppEvent appEvent = new AppEvent();
            appEvent.setNumber(palletNumber);
            appEvent.setBarcode(product);
            appEvent.setIdReceiver(idReceiverRow);
            appEvent.setIdSender(idSenderRow);
            appEvent.setIdShipment(idShipment);
            appEvent.setIdIssueReceiver("0");
            appEvent.setIdArticle(0);
            appEvent.setPhone(phone);
            appEvent.setVehicle(vehicle);
            appEvent.setClient(client);
            appEvent.setStorageLocation("");
            appEvent.setIdStorageLocation("");
            appEvent.setIdCollectGoods("" + idCollectGoods);
            appEvent.setQuantity("0");
            appEvent.setSlc("" + slc);
            appEvent.setLlc("" + llc);
            // Records the weight and description just saved by the pallet info dialog.
            appEvent.setWeight("" + selectedPallet.getWeight());
            appEvent.setPalletNumbers(selectedPallet.getDescription()!=null?selectedPallet.getDescription():"");
            appEvent.setIdArticle(0);
            appEvent.setIdManifest("0");

            appEvent.setActioncode("SCAN_PALLET_INFO");
            String ATTRIBUTE_TIMESTAMP_FORMAT = "yyyyMMddHHmmss";
            SimpleDateFormat sdf = new SimpleDateFormat(
                    ATTRIBUTE_TIMESTAMP_FORMAT);
            appEvent.setTimestamp(sdf.format(new Date()));
            appEvent.setJson(json);
            appEventHelper.addEvent(appEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
