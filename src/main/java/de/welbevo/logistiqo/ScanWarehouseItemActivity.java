/*
 * Registers scanned or typed barcodes for one action code: collection, collection waybill,
 * warehouse receipt, warehouse issue or photo. The action code, the sender and receiver row ids
 * and, for collections, a JSON document arrive as intent extras. onCreate_function loads the
 * matching stored items into a list adapter. It then wires the scan button to manual entry, the
 * Honeywell reader, a DataWedge soft trigger or the ZXing app, either from saved per-action
 * preferences or through a dialog that asks. Every input path ends in processContent, which may
 * first ask for a storage location or a quantity. updateEventTable then saves or updates the
 * BarcodeItem, may start a DownloadBarcodeItemTask, copies in shipment details and stores an
 * AppEvent, with fields carrying the shared state between these steps.
 */
package de.welbevo.logistiqo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both Honeywell listener interfaces so the shared reader can deliver decoded data and
 * trigger changes here, but only after startHoneywell has registered this instance.
 */
public class ScanWarehouseItemActivity extends AppCompatActivity implements BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {

    /**
     * Mode of the screen, read from the "actioncode" extra. It must be non-null because equals is
     * called on it everywhere, and it picks the button label, the preference keys, the list filter
     * and the branch taken in processContent and updateEventTable.
     */
    String actioncode = "";
    /**
     * Read from the "awb_number" preference; it is stored into every new BarcodeItem and is the
     * list filter for action codes other than the two collection codes.
     */
    String awb = "";
    /**
     * Row ids taken from the extras, where getInt yields 0 when a key is absent. They are matched
     * against the ids in the JSON nodes and written as sender and receiver on new items and on
     * every AppEvent.
     */
    int idSenderRow = 0;
    int idReceiverRow = 0;
    /**
     * Id of the goodsnodes entry whose sender and receiver rows both match; stays 0 when nothing
     * matches or the action is not a collection code.
     */
    int idCollectGoods = 0;
    /**
     * Filled from "idreceiver" of the first node in the "collectdetail" preference by
     * populateIssueHeader or updateEventTable; stays 0 otherwise and is copied into each AppEvent.
     */
    int idIssueReceiver = 0;

    /**
     * Waybill of the receiver's detail node; an empty string means no waybill, which decides
     * whether the single waybill item is created, kept or deleted.
     */
    String waybill = "";

    /**
     * Preferences opened in onCreate_function; the editor is used only by the register-method
     * dialog to save the input and skip choices for each action code.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    LinearLayout btn_scan_layout;
    TextView issue_receiver;

    /**
     * Header row showing the issue receiver; hidden at start and made visible only when
     * populateIssueHeader finds a collect-detail node.
     */
    LinearLayout issue_view;
    /**
     * Initial values that onCreate_function replaces with the stored client name and user before
     * any item is created.
     */
    String client = App.CLIENT;
    String user = App.USER;

    // emdk datawedge
    private static final String TAG = "ScanWarehouseActivity";
    /**
     * Extra keys under which DataWedge hands back scan results; handleDecodeData reads the data
     * string, label type and source keys.
     */
    private static final String DATA_STRING_TAG = "com.motorolasolutions.emdk.datawedge.data_string";
    private static final String LABEL_TYPE_TAG = "com.motorolasolutions.emdk.datawedge.label_type";
    private static final String MSR_DATA_TAG = "com.motorolasolutions.emdk.datawedge.msr_data";
    private static final String MSR_TRACK1_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1";
    private static final String MSR_TRACK2_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2";
    private static final String MSR_TRACK3_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3";
    private static final String MSR_TRACK1_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1_status";
    private static final String MSR_TRACK2_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2_status";
    private static final String MSR_TRACK3_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3_status";
    private static final String SOURCE_TAG = "com.motorolasolutions.emdk.datawedge.source";
    private static final String DECODE_DATA_TAG = "com.motorolasolutions.emdk.datawedge.decode_data";


    /**
     * Defaults are overwritten from preferences in onCreate_function. Honeywell takes priority
     * over Zebra, and ZXing is used only when both are false. The last two flags switch on the
     * storage dialog for SCAN_IN and the quantity dialog for SCAN_OUT.
     */
    boolean use_honeywell = true;
    boolean use_zebra = true;
    boolean use_storage_space = true;
    boolean use_qty_scan_out = true;

    private static final String EXTRA_PARAM = "com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER";
    private static final String DWAPI_START_SCANNING = "START_SCANNING";
    private static final String DWAPI_STOP_SCANNING = "STOP_SCANNING";
    private static final String DWAPI_TOGGLE_SCANNING = "TOGGLE_SCANNING";
    /**
     * Broadcast action and extra sent by startMotorola and by the Motorola click listener; both
     * always send the toggle value, so each press flips the soft trigger on or off.
     */
    private static final String ACTION_SOFTSCANTRIGGER = "com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER";


    // emdk datawedge end

    private static String ourIntentAction = "de.welbevo.logistiqo.SCANLABEL";


    /**
     * Shared reader taken from MainActivity.getBarcodeObject() in startHoneywell; it stays null
     * until then, which is why the lifecycle methods check it before use.
     */
    BarcodeReader barcodeReader;
    int clickCounter=0;
    Button btn_next_scan;
    Button btn_scan_item, btn_input_item;
    /**
     * The adapter wraps the same barcodeItems list instance, so inserting at index 0 and calling
     * notifyDataSetChanged shows the newest item at the top.
     */
    BarcodeAdapter adapter;
    ArrayList<BarcodeItem> barcodeItems;
    /**
     * Written only by onActivityResult; processContent takes its own parameter of the same name.
     */
    String scanContent;
    ListView barcode_list;
    /**
     * Set when a radio button in the storage dialog is clicked and read when that dialog is
     * submitted; the two values hold the location's id and its display name.
     */
    Integer id_choosen_location;
    String choosen_location;
    /**
     * Reassigned to whichever dialog was opened last, so the listeners inside each dialog refer to
     * the button of that dialog.
     */
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup lives in onCreate_function, which runs after the superclass call has finished.
        onCreate_function();
    }

    /**
     * Reads the extras and preferences and loads or synchronises the stored items. It binds the
     * adapter, assigns a click behaviour to the scan button for each known action code, and
     * decides whether the next-scan button is shown.
     */
    protected void onCreate_function() {
        setContentView(R.layout.activity_scan_warehouse);

        // Requires extras to be present and to contain "actioncode"; "json" is parsed only for the
        // two collection codes.
        Bundle extras = getIntent().getExtras();
        actioncode = extras.getString("actioncode");
        String json = extras.getString("json");
        idSenderRow = extras.getInt("idSenderRow");
        idReceiverRow = extras.getInt("idReceiverRow");


        LinearLayout collection_layout = (LinearLayout) findViewById(R.id.scan_collection_view);
        issue_view = (LinearLayout) findViewById(R.id.issue_view);
        issue_receiver = (TextView) findViewById(R.id.issue_receiver);
        btn_next_scan = (Button) findViewById(R.id.btn_next_scan);
        btn_scan_layout = (LinearLayout) findViewById(R.id.btn_scan_layout);
        // Hidden for every action code here; only a SCAN_OUT screen can show it, later, through
        // populateIssueHeader.
        issue_view.setVisibility(View.GONE);
        if ( actioncode.equals("COLLECTED_SCAN") || actioncode.equals("COLLECTED_SCAN_WAYBILL") ) {
            issue_view.setVisibility(View.GONE);

            // The three header labels get 22.5% of the display width each; on a display 1080 px
            // wide, (int)(0.225 * 1080) gives 243 px.
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            int wdth = (int) (0.225 * width);
            try {
                JSONObject rootObj = new JSONObject(json);
                JSONArray detailnodes = (JSONArray) rootObj.get("detailnodes");
                String sender = "";
                String receiver = "";
                // One pass picks the sender name by idSenderRow and the receiver name and waybill
                // by idReceiverRow. Because of the else-if, a node whose id equals both ids only
                // fills the sender.
                for (int x = 0; x < detailnodes.length(); x++) {

                    JSONObject detailnode = detailnodes.getJSONObject(x);
                    if (detailnode.getInt("id") == idSenderRow) {
                        sender = detailnode.optString("name");
                    } else if (detailnode.getInt("id") == idReceiverRow) {
                        receiver = detailnode.optString("name");
                        waybill = detailnode.optString("waybill");

                    }
                }

                Log.i(TAG, "---->waybill: " + waybill);
                JSONArray goodsnodes = (JSONArray) rootObj.get("goodsnodes");

                // When more than one goods node has the same sender and receiver pair, the last
                // one seen decides idCollectGoods.
                for (int i = 0; i < goodsnodes.length(); i++) {
                    JSONObject detailnode = goodsnodes.getJSONObject(i);
                    Log.i(TAG, "---->" + idSenderRow + " " + idReceiverRow + " " + detailnode.getInt("idSenderRow") + " " + detailnode.getInt("idReceiverRow"));
                    if (detailnode.getInt("idSenderRow") == idSenderRow && detailnode.getInt("idReceiverRow") == idReceiverRow) {
                        idCollectGoods = detailnode.getInt("id");
                    }

                }
                // Reached only if parsing above did not throw, so a broken JSON document leaves
                // the header labels unfilled.
                collection_layout.setVisibility(View.VISIBLE);
                TextView collection_no_label = (TextView) findViewById(R.id.scan_number_label);
                collection_no_label.setWidth(wdth);
                TextView collection_sender_label = (TextView) findViewById(R.id.scan_sender_label);
                collection_sender_label.setWidth(wdth);
                TextView collection_receiver_label = (TextView) findViewById(R.id.scan_receiver_label);
                collection_receiver_label.setWidth(wdth);

                TextView collection_no = (TextView) findViewById(R.id.scan_number);
                collection_no.setText(rootObj.optString("number"));
                TextView collection_sender = (TextView) findViewById(R.id.scan_sender);
                collection_sender.setText(sender);
                TextView collection_receiver = (TextView) findViewById(R.id.scan_receiver);
                collection_receiver.setText(receiver);


            } catch (Exception e) {
                // Any JSON error, such as a missing "detailnodes" or "goodsnodes" array, is only
                // printed; fields set before the failure keep their values.
                e.printStackTrace();
            }
        } else {
            collection_layout.setVisibility(View.GONE);
        }

        // Mode 0 is Context.MODE_PRIVATE; the same file name is reopened later in processContent
        // and updateEventTable.
        settings = getSharedPreferences("logistiqo_preferences",0);
        editor = settings.edit();
        client = settings.getString("client_name","Logistiqo"+App.CLIENT);
        user = settings.getString("user",App.USER);
        awb = settings.getString("awb_number","");
        use_honeywell = settings.getBoolean("use_honeywell",true);
        use_zebra = settings.getBoolean("use_zebra",true);
        use_storage_space = settings.getBoolean("use_storage_space",true);
        use_qty_scan_out = settings.getBoolean("use_qty_scan_out",true);


        BarcodeItemHelper db_barcode_helper = new BarcodeItemHelper(this);

        // Keeps the single stored waybill item in step with the current waybill. With no stored
        // item and a waybill, one is created. With stored items and no waybill, they are all
        // deleted. With stored items and a waybill, their barcode is set to it.
        if ( actioncode.equals("COLLECTED_SCAN_WAYBILL") ) {
            barcodeItems = db_barcode_helper.getAllBarcodeItemsForSenderReceiver(true, actioncode, idSenderRow + "", idReceiverRow + "");
            if ( barcodeItems.isEmpty() && waybill.length() > 0 ) {
                // initially add new barcode item
                BarcodeItem barcodeItem = new BarcodeItem(client, user, awb, waybill, actioncode, new SimpleDateFormat("dd.MM.yy HH:mm").format(new Date()), "false", "");
                barcodeItem.setStorageLocation("");
                barcodeItem.setIdStorageLocation("0");
                barcodeItem.setSender(idSenderRow + "");
                barcodeItem.setReceiver(idReceiverRow + "");
                db_barcode_helper.addBarcodeItem(barcodeItem);
                // Inserting at index 0 keeps the newest entry first, matching the order
                // updateEventTable uses.
                barcodeItems.add(0, barcodeItem);
            } else {
                // remove stored items when there is no waybill
                if ( !barcodeItems.isEmpty() && waybill.length() == 0 ) {
                    // Each stored item is removed from the database before the in-memory list is
                    // cleared, so the screen and the database agree.
                    for(BarcodeItem barcodeItem : barcodeItems) {
                        db_barcode_helper.deleteBarcodeItem(barcodeItem);
                    }
                    barcodeItems.clear();

                } else {
                    // update waybill on change
                    if (!barcodeItems.isEmpty()) {
                        for (BarcodeItem barcodeItem : barcodeItems) {
                            // Rewrites the barcode on the loaded objects so the list shows the
                            // current waybill; no database call is made in this step.
                            barcodeItem.setBarcode(waybill);
                        }
                    }
                }
            }
        } else {
            // Collection scans are filtered by sender and receiver rows; every other action code
            // is filtered by the awb number instead.
            if ( actioncode.equals("COLLECTED_SCAN") ) {
                barcodeItems = db_barcode_helper.getAllBarcodeItemsForSenderReceiver(true, actioncode, idSenderRow + "", idReceiverRow + "");
            } else {
                barcodeItems = db_barcode_helper.getAllBarcodeItems(true,actioncode,awb);
            }
        }

        if (actioncode.equals("SCAN_OUT")) {
            // The issue receiver header is filled from whatever collect detail is already in
            // preferences when the screen opens.
            populateIssueHeader();
        }

        barcode_list = (ListView) findViewById(R.id.barcode_list);
        // setting the ArrayAdapter to ListView

        adapter = new BarcodeAdapter(ScanWarehouseItemActivity.this, R.layout.barcode_row, barcodeItems, actioncode);

        adapter.setNotifyOnChange(true);
        barcode_list.setAdapter(adapter);

        //Scan Item Button
        btn_scan_item = (Button) findViewById(R.id.btn_scan_item);

        // Each action code has its own pair of preference keys, "skip_*" and "input_*". With skip
        // set, the button goes straight to manual input if input is set, otherwise to Honeywell,
        // then Zebra, then ZXing. Without skip, the button opens the register-method dialog.
        // Action codes outside these five get no listener at this point.
        if (actioncode.equals("COLLECTED_SCAN_WAYBILL")) {
            btn_scan_item.setText(getResources().getString(R.string.register_waybill));
            if ( settings.getBoolean("skip_wb",false)) {
                if (settings.getBoolean("input_wb",false) ) {
                    setOnClickInput();
                } else {
                    if (use_honeywell) {
                        setOnClickHoneywell();
                    } else {
                        if (use_zebra) {
                            setOnClickMotorola();
                        } else {
                            setOnclickZxing();
                        }
                    }
                }
            } else {
                setDonotSkipClickInput();
            }
        } else {
            if ( actioncode.equals("COLLECTED_SCAN") ) {
                btn_scan_item.setText(getResources().getString(R.string.register_collection));
                if ( settings.getBoolean("skip_col",false)) {
                    if (settings.getBoolean("input_col",false) ) {
                        setOnClickInput();
                    } else {
                        if (use_honeywell) {
                            setOnClickHoneywell();
                        } else {
                            if (use_zebra) {
                                setOnClickMotorola();
                            } else {
                                setOnclickZxing();
                            }
                        }
                    }
                } else {
                    setDonotSkipClickInput();
                }
            } else {
                if (actioncode.equals("SCAN_IN")) {
                    btn_scan_item.setText(getResources().getString(R.string.register_warehouse_receipt));
                    if ( settings.getBoolean("skip_in",false)) {
                        if (settings.getBoolean("input_in",false) ) {
                            setOnClickInput();
                        } else {
                            if (use_honeywell) {
                                setOnClickHoneywell();
                            } else {
                                if (use_zebra) {
                                    setOnClickMotorola();
                                } else {
                                    setOnclickZxing();
                                }
                            }
                        }
                    } else {
                        setDonotSkipClickInput();
                    }
                } else {
                    if (actioncode.equals("SCAN_OUT")) {
                        btn_scan_item.setText(getResources().getString(R.string.register_warehouse_issue));
                        if ( settings.getBoolean("skip_out",false)) {
                            if (settings.getBoolean("input_out",false) ) {
                                setOnClickInput();
                            } else {
                                if (use_honeywell) {
                                    setOnClickHoneywell();
                                } else {
                                    if (use_zebra) {
                                        setOnClickMotorola();
                                    } else {
                                        setOnclickZxing();
                                    }
                                }
                            }
                        } else {
                            setDonotSkipClickInput();
                        }
                    } else {
                        if (actioncode.equals("SCAN_PHOTO")) {
                            btn_scan_item.setText(getResources().getString(R.string.register_warehouse_photo));
                            if ( settings.getBoolean("skip_photo",false)) {
                                if (settings.getBoolean("input_photo",false) ) {
                                    setOnClickInput();
                                } else {
                                    if (use_honeywell) {
                                        setOnClickHoneywell();
                                    } else {
                                        if (use_zebra) {
                                            setOnClickMotorola();
                                        } else {
                                            setOnclickZxing();
                                        }
                                    }
                                }
                            } else {
                                setDonotSkipClickInput();
                            }
                        }
                    }
                }
            }

        }
        btn_scan_item.requestFocus();

        // Opens a fresh instance of this screen as COLLECTED_SCAN for the same JSON and row pair,
        // so goods can be scanned after the waybill has been registered.
        btn_next_scan.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                try {
                    Intent i = new Intent(getApplicationContext(), ScanWarehouseItemActivity.class);
                    i.putExtra("json", json);
                    i.putExtra("idSenderRow", idSenderRow);
                    i.putExtra("idReceiverRow", idReceiverRow);
                    i.putExtra("actioncode", "COLLECTED_SCAN");
                    i.putExtra("nextAction", "SCAN");
                    startActivity(i);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Shown only for the waybill action once an item exists and a waybill is known. The layout
        // weight sum is set to 2.0 while both buttons are visible and to 1.0 when only the scan
        // button remains.
        if ( actioncode.equals("COLLECTED_SCAN_WAYBILL") && !barcodeItems.isEmpty() && waybill.length()> 0 ) {
            btn_next_scan.setVisibility(View.VISIBLE);
            btn_scan_layout.setWeightSum(2.0f);
        } else {
            btn_next_scan.setVisibility(View.GONE);
            btn_scan_layout.setWeightSum(1.0f);
        }
    }

    /**
     * Makes each press of the scan button ask between manual input and scanning. The answer is
     * saved under the action code's "input_*" key and the skip checkbox under its "skip_*" key,
     * and the chosen method runs right away.
     */
    private void setDonotSkipClickInput() {
        btn_scan_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialogs = new Dialog(ScanWarehouseItemActivity.this);
                dialogs.setContentView(R.layout.dialog_donotskip_barcode);
                dialogs.setTitle(R.string.decide_register_method);

                final RadioButton rb_input = (RadioButton) dialogs.findViewById(R.id.cb_input);
                final RadioButton rb_scan = (RadioButton) dialogs.findViewById(R.id.cb_scan);
                final CheckBox cbskip = (CheckBox) dialogs.findViewById(R.id.cb_save_input);

                // Pre-selects the last saved choice for this action code; the AWB and receipt
                // codes have keys here even though onCreate_function does not wire them.
                if ( actioncode.equals("COLLECTED_SCAN_WAYBILL") ) {
                    rb_input.setChecked(settings.getBoolean("input_wb", false));
                } else if ( actioncode.equals("COLLECTED_SCAN") ) {
                    rb_input.setChecked(settings.getBoolean("input_col", false));
                } else if ( actioncode.equals("SCAN_IN") ) {
                    rb_input.setChecked(settings.getBoolean("input_in", false));
                } else if ( actioncode.equals("SCAN_OUT") ) {
                    rb_input.setChecked(settings.getBoolean("input_out", false));
                } else if ( actioncode.equals("SCAN_AWB") ) {
                    rb_input.setChecked(settings.getBoolean("input_awb", false));
                } else if ( actioncode.equals("SCAN_AWB_WAREHOUSE_RECEIPT") ) {
                    rb_input.setChecked(settings.getBoolean("input_receipt", false));
                } else if ( actioncode.equals("SCAN_PHOTO") ) {
                    rb_input.setChecked(settings.getBoolean("input_photo", false));
                }
                // Exactly one of the two radio buttons is left checked, so "scan" is the default
                // when no input choice was saved.
                rb_scan.setChecked(!rb_input.isChecked());

                submitButton = (Button) dialogs.findViewById(R.id.submitBarcodeButton);

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // save choice; if skip is enabled, the dialog is not shown next time

                        if ( actioncode.equals("COLLECTED_SCAN_WAYBILL") ) {
                            // commit writes the values synchronously into the in-memory
                            // preferences, so the getBoolean a few lines below already reads the
                            // choice just made.
                            editor.putBoolean("input_wb",rb_input.isChecked());
                            editor.putBoolean("skip_wb",cbskip.isChecked());
                            editor.commit();
                            // With skip ticked, the button's listener is replaced, so later
                            // presses bypass this dialog and go straight to the chosen method; an
                            // unticked box leaves the dialog in place.
                            if ( cbskip.isChecked() ) {
                                if ( settings.getBoolean("input_wb",false) ) {
                                    setOnClickInput();
                                } else {
                                    if (use_honeywell) {
                                        setOnClickHoneywell();
                                    } else {
                                        if (use_zebra) {
                                            setOnClickMotorola();
                                        } else {
                                            setOnclickZxing();
                                        }
                                    }
                                }
                            }
                        } else if ( actioncode.equals("COLLECTED_SCAN") ) {
                            editor.putBoolean("input_col",rb_input.isChecked());
                            editor.putBoolean("skip_col",cbskip.isChecked());
                            editor.commit();
                            if ( cbskip.isChecked() ) {
                                if ( settings.getBoolean("input_col",false) ) {
                                    setOnClickInput();
                                } else {
                                    if (use_honeywell) {
                                        setOnClickHoneywell();
                                    } else {
                                        if (use_zebra) {
                                            setOnClickMotorola();
                                        } else {
                                            setOnclickZxing();
                                        }
                                    }
                                }
                            }
                        } else if ( actioncode.equals("SCAN_IN") ) {
                            editor.putBoolean("input_in",rb_input.isChecked());
                            editor.putBoolean("skip_in",cbskip.isChecked());
                            editor.commit();
                            if ( cbskip.isChecked() ) {
                                if ( settings.getBoolean("input_in",false) ) {
                                    setOnClickInput();
                                } else {
                                    if (use_honeywell) {
                                        setOnClickHoneywell();
                                    } else {
                                        if (use_zebra) {
                                            setOnClickMotorola();
                                        } else {
                                            setOnclickZxing();
                                        }
                                    }
                                }
                            }
                        } else if ( actioncode.equals("SCAN_OUT") ) {
                            editor.putBoolean("input_out",rb_input.isChecked());
                            editor.putBoolean("skip_out",cbskip.isChecked());
                            editor.commit();
                            if ( cbskip.isChecked() ) {
                                if ( settings.getBoolean("input_out",false) ) {
                                    setOnClickInput();
                                } else {
                                    if (use_honeywell) {
                                        setOnClickHoneywell();
                                    } else {
                                        if (use_zebra) {
                                            setOnClickMotorola();
                                        } else {
                                            setOnclickZxing();
                                        }
                                    }
                                }
                            }
                        } else if ( actioncode.equals("SCAN_AWB") ) {
                            editor.putBoolean("input_awb",rb_input.isChecked());
                            editor.putBoolean("skip_awb",cbskip.isChecked());
                            editor.commit();
                            if ( cbskip.isChecked() ) {
                                if ( settings.getBoolean("input_awb",false) ) {
                                    setOnClickInput();
                                } else {
                                    if (use_honeywell) {
                                        setOnClickHoneywell();
                                    } else {
                                        if (use_zebra) {
                                            setOnClickMotorola();
                                        } else {
                                            setOnclickZxing();
                                        }
                                    }
                                }
                            }
                        } else if ( actioncode.equals("SCAN_AWB_WAREHOUSE_RECEIPT") ) {
                            editor.putBoolean("input_receipt",rb_input.isChecked());
                            editor.putBoolean("skip_receipt",cbskip.isChecked());
                            editor.commit();
                            if ( cbskip.isChecked() ) {
                                if ( settings.getBoolean("input_receipt",false) ) {
                                    setOnClickInput();
                                } else {
                                    if (use_honeywell) {
                                        setOnClickHoneywell();
                                    } else {
                                        if (use_zebra) {
                                            setOnClickMotorola();
                                        } else {
                                            setOnclickZxing();
                                        }
                                    }
                                }
                            }
                        } else if ( actioncode.equals("SCAN_PHOTO") ) {
                            editor.putBoolean("input_photo",rb_input.isChecked());
                            editor.putBoolean("skip_photo",cbskip.isChecked());
                            editor.commit();
                            if ( cbskip.isChecked() ) {
                                if ( settings.getBoolean("input_photo",false) ) {
                                    setOnClickInput();
                                } else {
                                    if (use_honeywell) {
                                        setOnClickHoneywell();
                                    } else {
                                        if (use_zebra) {
                                            setOnClickMotorola();
                                        } else {
                                            setOnclickZxing();
                                        }
                                    }
                                }
                            }
                        }
                        // The chosen method runs for this press whether or not skip was ticked,
                        // using the same Honeywell, Zebra, ZXing priority as the rewired button.
                        if ( rb_input.isChecked() ) {
                            startInput();
                        } else {
                            if (use_honeywell) {
                                startHoneywell();
                            } else {
                                if (use_zebra) {
                                    startMotorola();
                                } else {
                                    startZxing();
                                }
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
     * Each press opens the manual entry dialog; nothing is scanned.
     */
    private void setOnClickInput() {
        btn_scan_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInput();
            }
        });
    }
    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        Log.i("onBarcodeEvent", event.getBarcodeData());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processContent(event.getBarcodeData());
            }
        });
    }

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

    @Override
    public void onFailureEvent(BarcodeFailureEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanWarehouseItemActivity.this, "No data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        // Claims the reader again on return to the foreground, but only if startHoneywell has
        // already fetched it; onPause releases that claim.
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
            // release the scanner claim so we don't get any scanner
            // notifications while paused.
            barcodeReader.release();
        }
    }
    @Override
    public void onDestroy() {
        // The reader object comes from MainActivity and outlives this screen, so both listeners
        // are removed here so that no callbacks reach a destroyed activity.
        super.onDestroy();
        if (barcodeReader != null) {
            // unregister barcode event listener
            barcodeReader.removeBarcodeListener((BarcodeReader.BarcodeListener) this);
            // unregister trigger state change listener
            barcodeReader.removeTriggerListener((BarcodeReader.TriggerListener) this);
        }
    }

    /**
     * Shows a dialog for typing a barcode. The field text, converted with +"", goes to
     * processContent, so an empty field is passed on as an empty string rather than as null.
     */
    private void startInput() {
        //custom dialog
        final Dialog dialog = new Dialog(ScanWarehouseItemActivity.this);
        dialog.setContentView(R.layout.dialog_input_barcode);
        dialog.setTitle(R.string.label);


        submitButton = (Button) dialog.findViewById(R.id.submitBarcodeButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText et_barcode = (EditText) dialog.findViewById(R.id.input_barcode);
                processContent(et_barcode.getText()+"");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Each press (re)registers this activity on the Honeywell reader; decoded data then arrives
     * through onBarcodeEvent.
     */
    private void setOnClickHoneywell() {
        btn_scan_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startHoneywell();
            }
        });
    }

    /**
     * Each press broadcasts the DataWedge toggle and shows a toast; this is the same broadcast as
     * startMotorola, plus the feedback toast.
     */
    private void setOnClickMotorola() {
        Log.i(TAG,"----->+setOnClickMotorola()");

        btn_scan_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG,"-----> SCAN USING MOTOROLA");

                final Context context = v.getContext();
                Intent i = new Intent();
                i.setAction(ACTION_SOFTSCANTRIGGER);
                i.putExtra(EXTRA_PARAM, DWAPI_TOGGLE_SCANNING);
                sendBroadcast(i);
                Toast.makeText(context, "Soft scan trigger toggled.", Toast.LENGTH_SHORT).show();
                Log.i(TAG,"-----> STOP SCAN USING MOTOROLA");
            }
        });
    }

    /**
     * Fetches the shared reader and registers this activity for reads and trigger changes. When
     * MainActivity provides no reader, nothing happens and no message is shown.
     */
    private void startHoneywell() {

        barcodeReader = MainActivity.getBarcodeObject();
        if (barcodeReader != null) {

            // register bar code event listener
            barcodeReader.removeBarcodeListener((BarcodeReader.BarcodeListener) this);
            barcodeReader.addBarcodeListener((BarcodeReader.BarcodeListener) this);

            // set the trigger mode to auto control
            try {
                // A reader that rejects the auto-control trigger mode only produces a toast;
                // registration and symbology setup still go ahead.
                barcodeReader.setProperty(BarcodeReader.PROPERTY_TRIGGER_CONTROL_MODE,
                        BarcodeReader.TRIGGER_CONTROL_MODE_AUTO_CONTROL);
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }
            // register trigger state change listener
            barcodeReader.removeTriggerListener((BarcodeReader.TriggerListener) this);
            barcodeReader.addTriggerListener((BarcodeReader.TriggerListener) this);
            // The map filled by SetSymbologies.setOn is applied to the reader in one setProperties
            // call.
            HashMap<String, Object> properties = new HashMap<String, Object>();
            SetSymbologies.setOn(properties);


            // Set Symbologies On/Off
            barcodeReader.setProperties(properties);
        }

    }

    /**
     * Toggles the DataWedge soft trigger. Scan results that come back as an intent carrying
     * ourIntentAction are handled by onNewIntent and handleDecodeData.
     */
    private void startMotorola() {
        Log.i(TAG,"-----> SCAN USING MOTOROLA");
        Intent intent = new Intent();
        intent.setAction(ACTION_SOFTSCANTRIGGER);
        intent.putExtra(EXTRA_PARAM, DWAPI_TOGGLE_SCANNING);
        sendBroadcast(intent);
    }

    /**
     * Each press starts the ZXing flow, or leads the user to install the ZXing app if it is
     * missing.
     */
    private void setOnclickZxing() {
        btn_scan_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startZxing();

            }
        });
    }

    /**
     * When the ZXing app is installed, a scan is started for a result. When it is missing, the
     * first store package found among the installed packages opens the app's store details page.
     * When no store is installed either, a toast asks for the Play Store to be installed.
     */
    private void startZxing() {
        Boolean routerFound = false;
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed;
            // that exception is how absence is detected, so the empty catch is part of the check.
            getPackageManager().getApplicationInfo("com.google.zxing.client.android",
                    0);
            routerFound = true;
        } catch (PackageManager.NameNotFoundException e1) {
        }
        if (!routerFound) {
            String packageToMatch = "com.google.market";
            PackageManager pm = this.getApplication().getPackageManager();
            List<PackageInfo> packages = pm
                    .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (PackageInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(packageToMatch)
                        || packageInfo.packageName
                        .equals("com.android.vending")) {
                    Intent detailsIntent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + "com.google.zxing.client.android"));
                    startActivity(detailsIntent);
                    routerFound = true;
                    break;
                }
            }
            if (!routerFound) {
                Toast.makeText(this.getApplicationContext(),
                        "Install PlayStore First", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.i(TAG, "SCAN USING  ZXING");
            // The intent is bound to the ZXing package with setPackage, so only that app can
            // answer it; the extras request product mode, the listed formats and bulk mode.
            Intent intent = new Intent(
                    "com.google.zxing.client.android.SCAN");
            intent.setPackage("com.google.zxing.client.android");
            intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
            intent.putExtra("SCAN_FORMATS",
                    "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
            intent.putExtra("KEY_BULK_MODE", true);
            // Request code 0 is the only code that onActivityResult reads a result for.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Reset first so a stale value from an earlier scan can never be processed again.
        scanContent = null;

        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                scanContent = intent.getStringExtra("SCAN_RESULT");
                Log.i(TAG, "--ZXING-->_IntentResult scanContent" + scanContent);
            }
        }
        processContent(scanContent);

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Scan results sent back to the already running activity arrive here and are passed on to
        // handleDecodeData.
        super.onNewIntent(intent);
        handleDecodeData(intent);
    }

    /**
     * Processes only intents whose action equals ourIntentAction. A missing source counts as
     * "scanner", and the data string is always passed on, even when null.
     */
    private void handleDecodeData(Intent intent) {
        // check the intent action is for us
        if (null != intent && null != intent.getAction()) {
            //write to log
            Log.i(TAG, "handleDecodeData  " + intent.getAction());
            // Every intent that has an action shows its action name in a toast, including actions
            // that are then ignored.
            Toast.makeText(this, "i.getAction()." + intent.getAction(), Toast.LENGTH_LONG).show();
            if (intent.getAction().contentEquals(ourIntentAction)) {
                String decodedSource = intent.getStringExtra(SOURCE_TAG);
                if (decodedSource == null) {
                    decodedSource = "scanner";
                }
                String decodedData = intent.getStringExtra(DATA_STRING_TAG);
                Integer decodedDataLength = 0;
                if (decodedData != null) {
                    decodedDataLength = decodedData.length();
                }

                if (decodedSource.equalsIgnoreCase("scanner")) {
                    if (null == decodedData || decodedData.length() <= 0) {

                    } else {
                        String decodedLabelType = intent.getStringExtra(LABEL_TYPE_TAG);
                        if (decodedLabelType == null || decodedLabelType.length() <= 0) {
                        } else {
                            decodedLabelType.substring(11);
                        }

                        String sDataLength = decodedDataLength.toString();

                    }
                }

                if (decodedSource.equalsIgnoreCase("msr")) {
                    String sDataLength = decodedDataLength.toString();
                }

                // A result with no data string reaches processContent as null and shows the
                // "Missing Barcode" snackbar.
                processContent(decodedData);

            }
        }
    }


    /**
     * Decides what a barcode needs before it is stored. Null shows a snackbar. SCAN_IN with
     * storage spaces enabled asks for a location. A SCAN_OUT value starting with "2." loads
     * collect details instead of storing anything. SCAN_OUT with quantities enabled asks for a
     * quantity. SCAN_PHOTO opens the photo screen. Anything else is stored with no location and
     * quantity 0.
     */
    public void processContent(String scanContent) {
        int i;
        Log.i(TAG, "-----> processContent " + scanContent);

        if (scanContent == null) {
            Snackbar.make(findViewById(R.id.scan_warehouse_layout),
                    "Missing Barcode: " + scanContent, Snackbar.LENGTH_LONG).show();
        } else {
            String wrong_barcode = getResources().getString(R.string.wrong_barcode);


            // A SCAN_IN barcode is not stored until a location has been picked and submitted;
            // closing the dialog without submitting stores nothing.
            if (use_storage_space && actioncode.equals("SCAN_IN")) {
                // choose storage space
                final Dialog dialog = new Dialog(ScanWarehouseItemActivity.this);
                dialog.setContentView(R.layout.dialog_choose_storage);
                submitButton = (Button) dialog.findViewById(R.id.submitButton);
                submitButton.setEnabled(false);


                RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.driver_radiobuttons);
                StoreLocationHelper db_store_helper = new StoreLocationHelper(this);
                List locations = db_store_helper.getAllStorageLocations();

                // Removes any children the layout already has, so the group holds exactly one
                // radio button per stored location.
                rg.removeAllViews();


                for (Iterator iterator = locations.iterator(); iterator.hasNext(); ) {
                    final StorageLocation next = (StorageLocation)
                            iterator.next();
                    RadioButton rb = new RadioButton(this);
                    // The radio button id is the location's database id, so the checked id read on
                    // click is that location id; for example, a location with id 7 is stored with
                    // id_choosen_location 7.
                    rb.setId(next.getId());
                    rb.setText(next.getName());
                    rb.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    rb.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // checked id value
                            id_choosen_location = rg.getCheckedRadioButtonId();
                            RadioButton rb = (RadioButton) dialog.findViewById(id_choosen_location);
                            choosen_location = rb.getText() + "";
                            Toast.makeText(ScanWarehouseItemActivity.this, id_choosen_location + " " + choosen_location, Toast.LENGTH_SHORT).show();
                            // Submit stays disabled until a location has been clicked, so the
                            // location fields are always set by this dialog before
                            // updateEventTable reads them.
                            submitButton.setEnabled(true);

                        }
                    });
                    rg.addView(rb);

                }
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Storage scans always record quantity 0; only the SCAN_OUT quantity
                        // dialog passes a real quantity.
                        updateEventTable(scanContent,choosen_location,id_choosen_location,0);
                        dialog.dismiss();
                    }
                });

                dialog.show();

            } else {
                // A SCAN_OUT barcode starting with "2." is not stored. It starts the download task
                // with the action code plus "_COLLECTDETAIL" and then refreshes the issue header
                // from preferences.
                if ( scanContent.startsWith("2.") && actioncode.equals("SCAN_OUT") ) {
                    Log.i(TAG,"---> starting DownloadBarcodeItemTask, actioncode:"+actioncode+"_COLLECTDETAIL");
                    SharedPreferences settings = getSharedPreferences("logistiqo_preferences",0);
                    String url = Config.PROTOCOL + Config.getServer1() + Config.BARCODESERVLET;
                    DownloadBarcodeItemTask task1 = new DownloadBarcodeItemTask(ScanWarehouseItemActivity.this);
                    task1.execute(url, scanContent, actioncode+"_COLLECTDETAIL");
                    // Polls the task's running flag up to 20 times with 200 ms sleeps, about 4
                    // seconds at most, before the header is read.
                    for (i = 0; i < 20; i++) {
                        if (task1.running == false) {
                            task1.cancel(true);
                            break;
                        }
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                        }
                    }
                    populateIssueHeader();
                    return;
                }
                if (use_qty_scan_out && actioncode.equals("SCAN_OUT")) {
                    // ask for the quantity
                    final Dialog dialog = new Dialog(ScanWarehouseItemActivity.this);
                    dialog.setContentView(R.layout.dialog_input_qty);
                    submitButton = (Button) dialog.findViewById(R.id.submitButton);
                    submitButton.setEnabled(false);
                    final EditText qtyet = (EditText) dialog.findViewById(R.id.edit_qty);
                    // The submit button is enabled only once the quantity field has been clicked.
                    qtyet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submitButton.setEnabled(true);
                        }
                    });
                    // if button is clicked, close the custom dialog
                    submitButton.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String sqty = qtyet.getText().toString();
                            Integer qty = 0;
                            // An empty field keeps the dialog open with an error and a hint.
                            // Otherwise the text is parsed with Integer.valueOf, so "12" records
                            // quantity 12 with no location.
                            if (sqty.length() > 0) {
                                qty = Integer.valueOf(sqty);
                                updateEventTable(scanContent, "", 0, qty);
                                dialog.dismiss();
                            } else {
                                qtyet.setError(getResources().getString(R.string.qty_required));
                                qtyet.setHint(getResources().getString(R.string.enter_qty));
                            }
                        }
                    });
                    dialog.show();
                } else if ( actioncode.equals("SCAN_PHOTO") ) {
                    // Photo scans hand the barcode to BarcodePhotoActivity and store nothing here.
                    Intent intent = new Intent(getApplicationContext(), BarcodePhotoActivity.class);
                    intent.putExtra("barcode", scanContent);
                    startActivity(intent);
                } else {
                    updateEventTable(scanContent, "", 0, 0);
                }
            }

        }
    }

    /**
     * Saves the scan to the database and the list, may start the download task, fills in shipment
     * details on the matching list items and stores an AppEvent with location, quantity and the
     * ids held in fields. A location id of 0 with an empty name means no storage location was
     * chosen.
     */
    private void updateEventTable(String barcode, String choosen_location, Integer id_choosen_location, Integer qty) {

        BarcodeItemHelper db_barcode_helper = new BarcodeItemHelper(this);

        // In waybill mode with an item present, a new scan replaces the barcode on every stored
        // item instead of adding one, so the list keeps a single waybill entry.
        if ( barcodeItems.size() > 0 && actioncode.equals("COLLECTED_SCAN_WAYBILL") ) {
            // update waybill
            for (BarcodeItem barcodeItem : barcodeItems) {
                barcodeItem.setStorageLocation(choosen_location);
                barcodeItem.setIdStorageLocation(id_choosen_location + "");
                barcodeItem.setBarcode(barcode);
                barcodeItem.setSender(idSenderRow + "");
                barcodeItem.setReceiver(idReceiverRow + "");
                Log.i(TAG, "---->" + barcodeItem.getAwb() + " " + barcodeItem.getActioncode() + " " + choosen_location + " " + id_choosen_location);
                db_barcode_helper.updateBarcodeItem(barcodeItem);
            }
        } else if (!barcodeExists(barcode)) {

            BarcodeItem barcodeItem = new BarcodeItem(client, user, awb, barcode, actioncode, new SimpleDateFormat("dd.MM.yy HH:mm").format(new Date()), "false", "");
            barcodeItem.setStorageLocation(choosen_location);
            barcodeItem.setIdStorageLocation(id_choosen_location+"");
            barcodeItem.setSender("" + idSenderRow);
            barcodeItem.setReceiver("" + idReceiverRow);
            Log.i(TAG, "---->" + barcodeItem.getAwb() + " " + barcodeItem.getActioncode() + " " + choosen_location + " " + id_choosen_location);
            db_barcode_helper.addBarcodeItem(barcodeItem);
            barcodeItems.add(0, barcodeItem);
        } else {
            // if just scanned, change storage location
            for(BarcodeItem barcodeItem : barcodeItems) {
                if ( barcodeItem.getBarcode().equals(barcode) ) {
                    barcodeItem.setIdStorageLocation(id_choosen_location+"");
                    barcodeItem.setStorageLocation(choosen_location);
                    db_barcode_helper.updateBarcodeItem(barcodeItem);
                }
            }
        }

        // register barcode in order to check it
        if ( !actioncode.equals("COLLECTED_SCAN") )  {
            if ( !actioncode.equals("COLLECTED_SCAN_WAYBILL" )) {
                Log.i(TAG, "---> starting DownloadBarcodeItemTask, actioncode:" + actioncode);
                SharedPreferences settings = getSharedPreferences("logistiqo_preferences", 0);
                String url = Config.PROTOCOL + Config.getServer1() + Config.BARCODESERVLET;
                DownloadBarcodeItemTask task1 = new DownloadBarcodeItemTask(ScanWarehouseItemActivity.this);
                task1.execute(url, barcode, actioncode);
                for (int i = 0; i < 20; i++) {
                    if (task1.running == false) {
                        task1.cancel(true);
                        break;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                }

            } else {
                // show next button only for collected scan waybill in order to access collected scan
                if ( !barcodeItems.isEmpty() ) {
                    btn_next_scan.setVisibility(View.VISIBLE);
                    btn_scan_layout.setWeightSum(2.0f);
                }
            }
        }

        // Fills in shipment details on every list item whose barcode matches the scan, whatever
        // its action code.
        for(BarcodeItem barcodeItem : barcodeItems) {
            if (  barcodeItem.getBarcode().equals(barcode) ) {
                if ( actioncode.equals("SCAN_OUT") ) {
                    // SCAN_OUT copies details from the first node of the "collectdetail"
                    // preference and updates idIssueReceiver. An empty preference or an empty
                    // "nodes" array leaves the item as it is.
                    String collectDetail = settings.getString("collectdetail","");
                    Log.i(TAG,"----->"+collectDetail);
                    if ( collectDetail.length() > 0 ) {
                        try {
                            JSONObject rootObj = new JSONObject(collectDetail);
                            JSONArray collectnodes = (JSONArray) rootObj.get("nodes");

                            int collectnodes_length = collectnodes.length();
                            if (collectnodes_length > 0) {

                                JSONObject nodeObj = collectnodes.getJSONObject(0);
                                idIssueReceiver = nodeObj.getInt("idreceiver");
                                barcodeItem.setShipmentNumber(nodeObj.optString("number"));
                                barcodeItem.setCustomer("");
                                barcodeItem.setSender(nodeObj.optString("sender"));
                                barcodeItem.setReceiver(nodeObj.optString("receiver"));
                                barcodeItem.setItem(nodeObj.optString("item"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Other action codes copy details from the stored rows with the same barcode.
                    // When several rows match, the last one returned decides the values; with
                    // none, the item keeps its values.
                    List<BarcodeItem> barcodedetails = db_barcode_helper.getBarcodeItemsByBarcode(barcode);
                    for (BarcodeItem barcodedetail : barcodedetails) {
                        barcodeItem.setShipmentNumber(barcodedetail.getShipmentNumber());
                        barcodeItem.setCustomer(barcodedetail.getCustomer());
                        barcodeItem.setSender(barcodedetail.getSender());
                        barcodeItem.setReceiver(barcodedetail.getReceiver());
                        barcodeItem.setItem(barcodedetail.getItem());
                    }
                }
            }
            Log.i(TAG,"--->"+ barcodeItem.getShipmentNumber());
        }
        // Redraws the list once, after both the item change and the details above.
        adapter.notifyDataSetChanged();

        // The client name is read again from preferences into a local that hides the field; phone
        // and vehicle come from preferences, with App defaults when no value is stored.
        SharedPreferences settings = getSharedPreferences("logistiqo_preferences",0);
        String client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        String phone = settings.getString("phone",App.PHONE);
        String vehicle = settings.getString("vehicle",App.VEHICLE);
        AppEventHelper db_appeventhelper = new AppEventHelper(ScanWarehouseItemActivity.this);

        try {
            // Each registration is also stored as an AppEvent, with the barcode used as its
            // number; any failure here is only printed and does not undo the saved item.
            final AppEvent appEvent = new AppEvent();
            appEvent.setNumber(barcode);
            appEvent.setBarcode(barcode);
            appEvent.setIdReceiver(idReceiverRow);
            appEvent.setIdSender(idSenderRow);
            // Ids and the quantity are stored as text; a SCAN_IN with location 7 stores "7" as its
            // location id, and a default scan stores "0" for both location id and quantity.
            appEvent.setIdIssueReceiver(idIssueReceiver+"");
            appEvent.setPhone(phone);
            appEvent.setVehicle(vehicle);
            appEvent.setClient(client);
            appEvent.setStorageLocation(choosen_location);
            appEvent.setIdStorageLocation(id_choosen_location+"");
            appEvent.setIdCollectGoods(idCollectGoods+"");
            appEvent.setQuantity(qty+"");
            appEvent.setIdManifest("0");
            appEvent.setActioncode(actioncode);
            // The timestamp has 14 digits, from year down to seconds, in 24-hour form.
            String cTimeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            appEvent.setTimestamp(cTimeStamp);
            db_appeventhelper.addEvent(appEvent);
            Log.i(TAG, appEvent.getBarcode() +" " +appEvent.getBarcode());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the receiver of the first node in the "collectdetail" preference and remembers its
     * "idreceiver". An empty preference changes nothing, and a JSON error is only printed.
     */
    private void populateIssueHeader() {

        // read data for scan_out from preferences
        String collectDetail = settings.getString("collectdetail","");
        Log.i(TAG,"----->"+collectDetail);
        if ( collectDetail.length() > 0 ) {
            try {

                JSONObject rootObj = new JSONObject(collectDetail);
                JSONArray collectnodes = (JSONArray) rootObj.get("nodes");

                int collectnodes_length = collectnodes.length();
                if (collectnodes_length > 0) {

                    JSONObject nodeObj = collectnodes.getJSONObject(0);
                    issue_receiver.setText(nodeObj.optString("receiver"));
                    issue_view.setVisibility(View.VISIBLE);
                    idIssueReceiver = nodeObj.getInt("idreceiver");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * True only when a list item matches both the barcode and the current action code;
     * updateEventTable uses this to choose between adding and updating.
     */
    private boolean barcodeExists(String barcode) {
        for(BarcodeItem barcodeItem : barcodeItems) {
            Log.i(TAG,"--->"+barcodeItem.getActioncode()+" "+actioncode);
            if ( barcodeItem.getBarcode().equals(barcode)  && actioncode.equals(barcodeItem.getActioncode()) ) return true;
        }
        return false;
    }

}
