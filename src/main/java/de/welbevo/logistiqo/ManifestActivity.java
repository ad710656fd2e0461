/*
 * Shows one manifest whose JSON is read from the "logistiqo_preferences" store. It builds a
 * tappable row for each detail node, and it turns barcode scans into the next screen to open.
 * onCreate reads the action code, which sets a preference-key prefix and the title. It then picks
 * exactly one scanner input path and calls fillData; onResume re-reads the JSON and rebuilds the
 * rows. Every scanner path ends in processContent, which matches the code against local
 * ScanManifestItem records or detail-node site numbers. It hands the match to ScanManifestActivity
 * through intent extras and prefixed preference keys. Codes starting with "SO" are stored as
 * ShipmentBarcode rows in the list, and the menu can send a mail request to the server.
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
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.config.SoundUtil;
import de.welbevo.logistiqo.contentproviders.AppOrderContentProvider;
import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitehelper.ScanManifestItemHelper;
import de.welbevo.logistiqo.sqllitehelper.ShipmentBarcodeHelper;
import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;
import de.welbevo.logistiqo.sqllitetables.ScanManifestItem;
import de.welbevo.logistiqo.sqllitetables.ShipmentBarcode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManifestActivity extends AppCompatActivity implements
        BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener {

    /**
     * Prefix for per-action preference keys: "scan_in_", "scan_out_" or "manifest_", set in
     * onCreate. Because the field is static, every instance of the class shares it, so it holds
     * the value from the most recently created one.
     */
    static String settingsaction = "";
    private static final String TAG = "ManifestActivity";
    /**
     * Read from the launching intent. Only "SCAN_IN", "SCAN_OUT" and "MANIFEST" are handled by the
     * switches and row filters below.
     */
    String actioncode;
    Button btn_scan_article, btn_submit_close_mail, btn_submit_reset_mail, btn_submit_send_mail;
    /**
     * Parsed manifest from the "jsonManifest" preference. It stays null if onCreate fails to parse
     * it, and onResume replaces it.
     */
    JSONObject jsonObj = null;
    /**
     * json holds the raw manifest string that is passed on to other screens. client and user start
     * from App defaults and are overwritten from preferences in onCreate.
     */
    String json, fromdepot, todepot, idmanifest, vehicle, client = App.CLIENT, user = App.USER;
    EditText email_input;
    String email, phone, product, group;
    /**
     * These initial values are overwritten in onCreate from preferences, whose defaults differ:
     * use_honeywell, use_zebra and use_ct50 default to true there.
     */
    boolean use_honeywell = false, use_zebra = true, use_ct50 = false, use_virtual = false;
    /**
     * Shared reader obtained from MainActivity.getBarcodeObject(). It stays null unless the
     * Honeywell button was pressed or the CT50 path was chosen; the lifecycle methods below act on
     * it only when it is non-null.
     */
    private BarcodeReader barcodeReader;
    Context context;
    /**
     * Set once a mail request has been queued, so the reset button is enabled when the dialog is
     * reopened within this activity instance.
     */
    boolean mail_sent = false;
    /**
     * Backing list for the scanned-barcode list view. It is reloaded from the local store after
     * each "SO" scan.
     */
    ArrayList<ShipmentBarcode> shipmentBarcodeItems;
    ShipmentBarcodeAdapter adapter;
    ListView shipment_barcode_list;
    TextView view_server_response;
    Dialog dialog_send_mail;
    List<AppOrderStatus> allOrderStatus;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * Copied from the manifest's "scanpallet" flag and forwarded as an extra to
     * ScanManifestActivity.
     */
    boolean scanpallet = false;
    /**
     * Created on the first send in the mail dialog, reused for later sends, and stopped in
     * onDestroy.
     */
    RequestQueue mailRequestQueue;

    /**
     * Created when the activity object is constructed, before onCreate runs, with the activity
     * itself as their context.
     */
    AppOrderStatusHelper appOrderStatusHelper = new AppOrderStatusHelper(ManifestActivity.this);
    ScanManifestItemHelper scanManifestItemHelper = new ScanManifestItemHelper(ManifestActivity.this);
    ShipmentBarcodeHelper shipmentBarcodeHelper = new ShipmentBarcodeHelper(ManifestActivity.this);

    boolean withPlayServices = true;
    /**
     * Items that the mail dialog checks before it sends. The dialog fills this list each time it
     * opens.
     */
    List<ScanManifestItem> items;
    /**
     * Last content received from the broadcast receiver or from the ZXing result.
     */
    String scanContent;

    /**
     * Barcode type id from the manifest's "idbarcodetype" field, defaulting to 0 when that field
     * is absent.
     */
    Integer idBarcodeType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manifest);
        // May show a resolution dialog or finish this activity; onCreate continues either way.
        withPlayServices = checkPlayServices();
        // Mode 0 is Context.MODE_PRIVATE. All preference keys in this class are read from and
        // written to this one store.
        settings = getSharedPreferences("logistiqo_preferences", 0);
        editor = settings.edit();
        context = this;
        // The launching intent must carry extras with "actioncode". A null value makes the switch
        // below throw.
        actioncode = getIntent().getExtras().getString("actioncode");
        Log.i(TAG, "actioncode: " + actioncode);
        try {
            json = settings.getString("jsonManifest", "");
            group = settings.getString("typeManifest", "");
            Log.i(TAG, "----->" + group);
            Log.i(TAG, "----->" + json);
            // Keys are read in order, so a missing required key stops the block there. For
            // example, without "todepot", idmanifest, scanpallet and idBarcodeType keep their
            // earlier values.
            jsonObj = new JSONObject(json);
            Log.i(TAG, "----->" + jsonObj.getString("number"));
            fromdepot = jsonObj.getString("fromdepot");
            todepot = jsonObj.getString("todepot");
            idmanifest = jsonObj.getString("idmanifest");
            scanpallet = jsonObj.optBoolean("scanpallet", false);
            idBarcodeType = jsonObj.optInt("idbarcodetype", 0);
            Log.i(TAG, "----->idbarcodetype" + jsonObj.optInt("idbarcodetype", 0));
            // The value is only staged on the shared editor. It is persisted by the next commit on
            // that editor, such as the one made before opening a scan screen.
            editor.putInt("idbarcodetype", idBarcodeType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must be loaded before fillData, because getStatusLabel searches this list for each row's
        // status label.
        allOrderStatus = appOrderStatusHelper.getAllOrderStatuss();

        // Each case sets the title and the preference prefix. Orientation follows the sensor when
        // "use_webfleet" is on; otherwise it is locked to portrait. Any other action code leaves
        // the title, prefix and orientation unchanged.
        switch (actioncode) {
            case "SCAN_IN":
                getSupportActionBar().setTitle(getResources().getString(R.string.scan_warehouse_receipt));
                settingsaction = "scan_in_";
                if (settings.getBoolean("use_webfleet", false)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case "SCAN_OUT":
                getSupportActionBar().setTitle(getResources().getString(R.string.scan_warehouse_issue));
                settingsaction = "scan_out_";
                if (settings.getBoolean("use_webfleet", false)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case "MANIFEST":
                getSupportActionBar().setTitle(getResources().getString(R.string.manifest));
                settingsaction = "manifest_";
                if (settings.getBoolean("use_webfleet", false)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
        }

        client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        phone = settings.getString("phone", App.PHONE);
        vehicle = settings.getString("vehicle", App.VEHICLE);
        user = settings.getString("user", App.USER);
        // Stored per action, e.g. "scan_out_email" in SCAN_OUT mode; the mail dialog pre-fills it
        // and saves it again on send.
        email = settings.getString(settingsaction + "email", "");
        use_honeywell = settings.getBoolean("use_honeywell", true);
        use_zebra = settings.getBoolean("use_zebra", true);
        use_ct50 = settings.getBoolean("use_ct50", true);
        use_virtual = settings.getBoolean("use_virtual", false);
        shipment_barcode_list = (ListView) findViewById(R.id.shipment_barcode_list);
        // Loads every stored ShipmentBarcode, not only those for this manifest, and shows them
        // through ShipmentBarcodeAdapter.
        shipmentBarcodeItems = shipmentBarcodeHelper.getAllShipmentBarcodes();
        adapter = new ShipmentBarcodeAdapter(ManifestActivity.this, R.layout.shipment_barcode_row, shipmentBarcodeItems);
        adapter.setNotifyOnChange(true);
        shipment_barcode_list.setAdapter(adapter);
        btn_scan_article = (Button) findViewById(R.id.btn_scan_article);

        // Only one input path is set up, chosen in this order: virtual, Honeywell, use_zebra,
        // CT50, and ZXing as the fallback. The virtual and use_zebra paths both listen for
        // "com.logistiqo.ACTION"; the virtual button broadcasts that action to itself.
        if (use_virtual) {
            setOnClickVirtual();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            intentFilter.addAction("com.logistiqo.ACTION");
            ManifestActivity.this.registerReceiver(myBroadcastReceiver, intentFilter);
        } else if (use_honeywell) {
            setOnClickHoneywell();
        } else if (use_zebra) {
            // On this path, scans arrive only through the broadcast, so the on-screen scan button
            // is hidden.
            btn_scan_article.setVisibility(View.GONE);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            intentFilter.addAction("com.logistiqo.ACTION");
            ManifestActivity.this.registerReceiver(myBroadcastReceiver, intentFilter);
        } else if (use_ct50) {
            setOnClickCT50();
        } else {
            setOnclickZxing();
        }
        // Builds the rows once here; onResume calls it again, and it clears the container first,
        // so the rows are not duplicated.
        fillData();
    }

    private void fillData() {
        // Column widths are proportions of the screen width in pixels. Adding 0.9 before the int
        // cast rounds up unless the fraction is under 0.1. For a width of 1080, the number column
        // is 0.9 + 64.8 = 65.7, which becomes 65.
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int screenWidth = size.x;
        int screenHeight = size.y;

        // With a width of 1080, the title column is 216 pixels, the order column 270 and the
        // number column 65. Padding below comes to 22.
        int titlewidth = (int) (0.9d + 0.20d * screenWidth);
        int oderwidth = (int) (0.9d + 0.25d * screenWidth);
        int numberwidth = (int) (0.9d + 0.06d * screenWidth);

        try {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.main_panel);
            TextView manifest_number = (TextView) findViewById(R.id.manifest_number);
            TextView manifest_type = (TextView) findViewById(R.id.manifest_type);
            TextView manifest_reference = (TextView) findViewById(R.id.manifest_reference);
            TextView manifest_date = (TextView) findViewById(R.id.manifest_date);
            int padding = (int) (0.9d + 0.02d * screenWidth);
            TextView manifest_from_depot = (TextView) findViewById(R.id.manifest_from_depot);
            TextView manifest_to_depot = (TextView) findViewById(R.id.manifest_to_depot);
            TextView manifest_description = (TextView) findViewById(R.id.manifest_description);
            // A missing "number" throws JSONException here, which the outer catch handles, so no
            // rows are built at all.
            Log.i(TAG, "----->" + jsonObj.getString("number"));

            manifest_number.setText(jsonObj.getString("number"));
            // Drops a trailing " 00:00" time, so a date stored at midnight shows only its date
            // part.
            manifest_date.setText(jsonObj.optString("date", "").replaceAll(" 00:00$", ""));
            manifest_description.setText(jsonObj.optString("description", ""));
            manifest_date = (TextView) findViewById(R.id.manifest_date);
            manifest_date.setText(jsonObj.optString("date", "").replaceAll(" 00:00$", ""));

            manifest_reference.setText(jsonObj.optString("reference", ""));

            // "detailnodes" must be a JSON array of node objects; each node describes one row.
            JSONArray detailNodes = (JSONArray) jsonObj.get("detailnodes");
            LinearLayout layout = (LinearLayout) findViewById(R.id.manifest_details);
            // Clears the rows from an earlier call, because fillData runs on every onResume.
            layout.removeAllViews();
            // Tapping the header panel opens ManifestStatusActivity with the raw manifest JSON.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(context, ManifestStatusActivity.class);
                    i.putExtra("jsonManifest", json);
                    startActivity(i);
                }
            });

            View line = new View(ManifestActivity.this);
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
            line.setBackgroundColor(Color.parseColor("#B3B3B3"));
            layout.addView(line);

            List<JSONObject> jsonList = new LinkedList<JSONObject>();
            for (int i = 0; i < detailNodes.length(); i++) {
                jsonList.add(detailNodes.getJSONObject(i));
            }

            // Each node has its own try block, so an exception drops only that node's row and the
            // loop continues.
            for (int x = 0; x < jsonList.size(); x++) {
                final JSONObject jsonDetailObject = jsonList.get(x);

                try {
                    // Nodes of type 99 appear only in MANIFEST mode. Nodes of any other type,
                    // including a missing type that defaults to 0, appear in every mode.
                    if (jsonDetailObject.optInt("type", 0) != 99 || actioncode.equals("MANIFEST")) {

                        // "statusdesc" is a style string from which StaticMethods extracts the
                        // text and background colours. getStatusLabel maps "statuscode" to a name,
                        // or to "-" when the code is not in the status list.
                        final String statusStyle = jsonDetailObject.optString("statusdesc");
                        final String statusName = getStatusLabel(jsonDetailObject.optString("statuscode"));

                        LinearLayout innerlinear = new LinearLayout(context);
                        innerlinear.setOrientation(LinearLayout.VERTICAL);
                        innerlinear.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                        // Nodes with "colreq" set get a grey row background.
                        if (jsonDetailObject.optBoolean("colreq", false)) {
                            innerlinear.setBackgroundColor(Color.parseColor("#CCCCCC"));
                        }

                        // In scan modes, a tap opens ScanManifestActivity for this node. The
                        // node's values are copied into the listener when the row is built. getInt
                        // throws here if "idshipmentdetail" is absent, and the per-node catch then
                        // drops the row.
                        if (actioncode.equals("SCAN_IN") || actioncode.equals("SCAN_OUT")) {
                            innerlinear.setOnClickListener(
                                    new View.OnClickListener() {
                                        final JSONObject jsonDetailObjec = jsonDetailObject;
                                        final String site = "" + jsonDetailObject.optString("name");
                                        final String idshipmentdetail = "" + jsonDetailObject.getInt("idshipmentdetail");
                                        final String reference = "" + jsonDetailObject.optString("reference");
                                        final String shipment = "" + jsonDetailObject.optString("number");
                                        // optString returns these values as strings, and missing
                                        // keys become empty strings; idshipment defaults to 0 and
                                        // clientId to 1.
                                        final String notified_qty = "" + jsonDetailObject.optString("notifiedQty");
                                        final String manifestid = "" + jsonDetailObject.optString("idmanifest");
                                        final String goupid = "" + jsonDetailObject.optString("idgroup");
                                        final Integer idshipment = jsonDetailObject.optInt("idshipment", 0);
                                        final Integer clientId = jsonDetailObject.optInt("clientId", 1);

                                        public void onClick(View view) {
                                            Log.i(TAG, "onclick: " + actioncode + " " + idmanifest + " " + idshipmentdetail);
                                            Intent intent = new Intent(getApplicationContext(), ScanManifestActivity.class);
                                            intent.putExtra("idshipmentdetail", idshipmentdetail);
                                            intent.putExtra("site", site);
                                            intent.putExtra("idmanifest", manifestid);
                                            intent.putExtra("idgroup", goupid);
                                            intent.putExtra("reference", reference);
                                            intent.putExtra("shipment", shipment);
                                            intent.putExtra("notified_qty", notified_qty);
                                            intent.putExtra("actioncode", actioncode);
                                            // goback is false for taps on a row, while scan
                                            // matches in processContent pass true.
                                            intent.putExtra("goback", false);
                                            intent.putExtra("idshipment", idshipment);
                                            intent.putExtra("clientId", clientId);
                                            intent.putExtra("createnew", false);
                                            intent.putExtra("scanpallet", scanpallet);
                                            // The manifest JSON is committed under "json" before
                                            // ScanManifestActivity starts. This commit also
                                            // persists anything still staged on the editor, such
                                            // as idbarcodetype.
                                            editor.putString("json", json);
                                            editor.commit();
                                            startActivity(intent);

                                        }
                                    }
                            );
                        } else if (actioncode.equals("MANIFEST")) {
                            // In MANIFEST mode, nodes of type 99 open the stopover screen; other
                            // nodes open the matching order from the order content provider.
                            innerlinear.setOnClickListener(
                                    new View.OnClickListener() {
                                        final JSONObject jsonDetailObjec = jsonDetailObject;
                                        final Integer idshipment = jsonDetailObject.optInt("idshipment", 0);
                                        final Integer idmandetail = jsonDetailObject.optInt("idmandetail", 0);
                                        final Integer clientId = jsonDetailObject.optInt("clientId", 1);
                                        final Integer type = new Integer(jsonDetailObject.optInt("type", 0));
                                        final Integer interstoptype = new Integer(jsonDetailObject.optInt("interstoptype", 0));
                                        final Integer position = new Integer(jsonDetailObject.optInt("position", 1));

                                        public void onClick(View view) {
                                            // The first query over all orders only gates the
                                            // lookup. If the provider holds no orders, the tap
                                            // does nothing, and the loop body below runs once.
                                            if (type != 99) {
                                                Cursor cursor = getContentResolver().query(AppOrderContentProvider.APPORDER_URI, new String[]{"_id", "number", "json"}, null, null, null);
                                                if (cursor.getCount() > 0) {
                                                    cursor.moveToFirst();
                                                    do {
                                                        try {
                                                            // "shipmentids" is a semicolon-separated id list
                                                            // that defaults to the node's own idshipment. With
                                                            // "12;15" and an idshipment of 15, the second entry
                                                            // matches. Only the node's own idshipment is ever
                                                            // opened. A non-numeric entry throws and leads to
                                                            // ErrorActivity.
                                                            String[] idshipmentsArr = jsonDetailObjec.optString("shipmentids", idshipment.toString()).split(";");
                                                            for (String shipmentId : idshipmentsArr) {
                                                                // An idshipment of 0, the value used when the key is
                                                                // missing, never matches, so nothing opens.
                                                                if (idshipment.intValue() > 0) {
                                                                    if (Integer.valueOf(shipmentId.trim()).equals(idshipment)) {
                                                                        String[] str = {"json", "_id"};
                                                                        // Looks up the order row whose _id equals
                                                                        // idshipment. Its JSON is committed under
                                                                        // "jsonShipment" before AppOrderActivity starts; if
                                                                        // no row exists, nothing opens.
                                                                        Cursor cur = getContentResolver().query(AppOrderContentProvider.APPORDER_URI, str, "_id='" + idshipment + "'", null, null);
                                                                        if (cur.getCount() > 0) {
                                                                            cur.moveToFirst();
                                                                            String JsonShipment = "" + cur.getString(cur.getColumnIndex("json"));
                                                                            Log.i(TAG, "JsonShipment: " + JsonShipment);
                                                                            Uri uri = Uri.parse(AppOrderContentProvider.APPORDER_URI + "/" + shipmentId);
                                                                            Intent intent = new Intent(getApplicationContext(), AppOrderActivity.class);
                                                                            intent.putExtra("from", "MANIFEST");
                                                                            editor.putString("jsonShipment", JsonShipment);
                                                                            editor.commit();
                                                                            App.block_download = true;
                                                                            startActivity(intent);
                                                                        }
                                                                        cur.close();
                                                                        // Stops after the first matching id, whether or not
                                                                        // the order row was found.
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            Intent intent = new Intent(getApplicationContext(), ErrorActivity.class);
                                                            intent.putExtra("error", "ManifestActivity:" + e);
                                                            startActivity(intent);
                                                        }

                                                    } while (false);
                                                }
                                                cursor.close();
                                            } else {
                                                // For type 99 nodes, the stopover screen gets the
                                                // node JSON, its status label and the extracted
                                                // colours.
                                                Intent intent = new Intent(getApplicationContext(), ManifestStopoverActivity.class);
                                                intent.putExtra("id", idmandetail);
                                                intent.putExtra("interstoptype", interstoptype);
                                                intent.putExtra("idshipment", idshipment);
                                                intent.putExtra("position", position);
                                                intent.putExtra("client", client);
                                                intent.putExtra("json", jsonDetailObjec.toString());
                                                intent.putExtra("statusname", statusName);
                                                intent.putExtra("textcolor", StaticMethods.extractTextColor(statusStyle));
                                                intent.putExtra("bckg", StaticMethods.extractBackgroundColor(statusStyle));
                                                intent.putExtra("goback", false);
                                                App.block_download = true;
                                                startActivity(intent);

                                            }

                                        }
                                    });

                        }

                        // Each row stacks a header line (position, type label, number, status
                        // badge), an optional time line, the address lines and a separator.
                        LinearLayout inlinear_order_number = new LinearLayout(context);
                        inlinear_order_number.setOrientation(LinearLayout.HORIZONTAL);
                        inlinear_order_number.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        TextView positionText = new TextView(context);
                        positionText.setLayoutParams(new ViewGroup.LayoutParams(numberwidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                        positionText.setText(jsonDetailObject.optString("position") + ".");
                        positionText.setTypeface(positionText.getTypeface(), Typeface.DEFAULT_BOLD.getStyle());
                        inlinear_order_number.addView(positionText);
                        TextView orderText = new TextView(context);
                        orderText.setLayoutParams(new ViewGroup.LayoutParams(titlewidth, LinearLayout.LayoutParams.WRAP_CONTENT));

                        // Types 0 and 1 both show the collection label and type 2 shows delivery.
                        // Type 99 takes its label from "stopovertype" 1 to 5, defaulting to 1, the
                        // departure label. Any other value leaves the label empty.
                        int type = jsonDetailObject.optInt("type", 0);
                        if (type == 0) {
                            orderText.setText(getResources().getString(R.string.collection));
                        } else if (type == 1) {
                            orderText.setText(getResources().getString(R.string.collection));
                        } else if (type == 2) {
                            orderText.setText(getResources().getString(R.string.delivery));
                        } else if (type == 99) {
                            Integer stopovertype = new Integer(jsonDetailObject.optInt("stopovertype", 1));
                            switch (stopovertype) {
                                case 1:
                                    orderText.setText(getResources().getString(R.string.departure));
                                    break;
                                case 2:
                                    orderText.setText(getResources().getString(R.string.takeover));
                                    break;
                                case 3:
                                    orderText.setText(getResources().getString(R.string.handOver));
                                    break;
                                case 4:
                                    orderText.setText(getResources().getString(R.string.pbreak));
                                    break;
                                case 5:
                                    orderText.setText(getResources().getString(R.string.arrival));
                                    break;
                            }
                        }
                        inlinear_order_number.addView(orderText);
                        TextView numberText = new TextView(context);
                        numberText.setLayoutParams(new ViewGroup.LayoutParams(oderwidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                        numberText.setText(jsonDetailObject.optString("number"));
                        numberText.setTypeface(numberText.getTypeface(), Typeface.DEFAULT_BOLD.getStyle());
                        // Right padding equal to the number-column width keeps the number clear of
                        // the status badge.
                        numberText.setPadding(0, 0, numberwidth, 0);
                        inlinear_order_number.addView(numberText);
                        LinearLayout innerlinear_empty = new LinearLayout(context);
                        innerlinear_empty.setOrientation(LinearLayout.HORIZONTAL);
                        innerlinear_empty.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        TextView empty_text = new TextView(context);
                        empty_text.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        empty_text.setText(statusName);
                        empty_text.setTextSize(12.0f);
                        // If the extracted text colour cannot be parsed, Color.parseColor throws
                        // and the per-node catch drops the whole row.
                        empty_text.setTextColor(Color.parseColor(StaticMethods.extractTextColor(statusStyle)));
                        empty_text.setGravity(Gravity.RIGHT);
                        empty_text.setPadding(0, 0, padding, 0);
                        // The badge background is set only when a colour was extracted; otherwise
                        // the badge has no fill.
                        String backoundcolor = StaticMethods.extractBackgroundColor(statusStyle);
                        if (backoundcolor != null) {
                            innerlinear_empty.setBackgroundColor(Color.parseColor(backoundcolor));
                        }
                        innerlinear_empty.setGravity(66);
                        innerlinear_empty.addView(empty_text);
                        inlinear_order_number.addView(innerlinear_empty);

                        LinearLayout inlinear_time = null;
                        // The time line appears only when "esttime" is non-empty. An empty view of
                        // the number-column width aligns it under the type label.
                        if (jsonDetailObject.optString("esttime").length() > 0) {
                            inlinear_time = new LinearLayout(context);
                            inlinear_time.setOrientation(LinearLayout.HORIZONTAL);
                            inlinear_time.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            TextView space_time_text = new TextView(context);
                            space_time_text.setLayoutParams(new ViewGroup.LayoutParams(numberwidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                            inlinear_time.addView(space_time_text);
                            TextView time_text = new TextView(context);
                            time_text.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            time_text.setText(jsonDetailObject.optString("esttime"));
                            time_text.setTypeface(time_text.getTypeface(), Typeface.DEFAULT_BOLD.getStyle());
                            inlinear_time.addView(time_text);
                        }

                        // Address field
                        LinearLayout inlinear_address = new LinearLayout(context);
                        inlinear_address.setOrientation(LinearLayout.HORIZONTAL);
                        inlinear_address.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // This spacer of the number-column width indents the address block in the
                        // same way.
                        TextView space_text = new TextView(context);
                        space_text.setLayoutParams(new ViewGroup.LayoutParams(numberwidth, LinearLayout.LayoutParams.WRAP_CONTENT));
                        inlinear_address.addView(space_text);
                        // addresse
                        LinearLayout innerlinear_address = null;
                        innerlinear_address = new LinearLayout(context);
                        innerlinear_address.setOrientation(LinearLayout.VERTICAL);
                        innerlinear_address.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // Each address line is added only when its value is non-empty, so a node
                        // without name or address shows just the lines it has.
                        if (jsonDetailObject.optString("reference").length() > 0) {
                            TextView space_text_1 = new TextView(context);
                            space_text_1.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            space_text_1.setText(jsonDetailObject.optString("reference"));
                            innerlinear_address.addView(space_text_1);
                        }
                        if (!jsonDetailObject.optString("name").isEmpty()) {
                            TextView text_name = new TextView(context);
                            text_name.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            text_name.setText(jsonDetailObject.optString("name"));
                            innerlinear_address.addView(text_name);
                        }
                        if (!jsonDetailObject.optString("address").isEmpty()) {
                            TextView text_address = new TextView(context);
                            text_address.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            text_address.setText(jsonDetailObject.optString("address"));
                            innerlinear_address.addView(text_address);
                        }
                        // The zip/city line appears when either part is non-empty. With only a
                        // city, the text starts with a space, because the two parts are joined by
                        // one.
                        if (!(new StringBuilder().append(jsonDetailObject.optString("zipcode")).append(jsonDetailObject.optString("city")).toString()).isEmpty()) {
                            TextView text_zipcity = new TextView(context);
                            text_zipcity.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            text_zipcity.setText(jsonDetailObject.optString("zipcode") + " " + jsonDetailObject.optString("city"));
                            innerlinear_address.addView(text_zipcity);
                        }
                        inlinear_address.addView(innerlinear_address);
                        // Children are added in a fixed order: header, optional time, address,
                        // then the separator line.
                        innerlinear.addView(inlinear_order_number);
                        if (inlinear_time != null) {
                            innerlinear.addView(inlinear_time);
                        }
                        innerlinear.addView(inlinear_address);
                        View line2 = new View(this);
                        line2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
                        line2.setBackgroundColor(Color.parseColor("#B3B3B3"));
                        innerlinear.addView(line2);
                        layout.addView(innerlinear);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes one scanned code. The code is first shown as a toast; then null or empty content,
     * content under 4 characters, "SUBMIT" and anything starting with "PROBLEM" are ignored.
     */
    public void processContent(String scanContent) {
        Toast.makeText(ManifestActivity.this,scanContent,Toast.LENGTH_LONG).show();
        if (scanContent == null) return;
        if (scanContent.isEmpty()) return;
        if (scanContent.length() < 4) return;
        if (scanContent.equals("SUBMIT")) return;
        if (scanContent.startsWith("PROBLEM")) return;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int volumelevel = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        boolean found = false;
        // Looks up items by group id first, using idmanifest as the group id. It falls back to
        // items for the manifest id when the group has none.
        List<ScanManifestItem> allItems = scanManifestItemHelper.getAllScanManifestItemsForIdGroup(idmanifest);
        if (allItems.isEmpty()) {
            allItems = scanManifestItemHelper.getAllScanManifestItemsForIdManifest(Integer.valueOf(idmanifest));
        }
        // There are three branches. A code starting with "SO" is stored as a barcode record. Other
        // codes of 7 or more characters are matched against item barcodes. Codes of 4 to 6
        // characters are matched against node site numbers. So "SO12" is stored, "1234567" is an
        // item barcode and "12345" is a site number.
        if (scanContent.startsWith("SO")) {
            Log.i(TAG, scanContent);
            product = scanContent;
            // Clears the per-action product key (staged only). The code itself goes to
            // updateShipmentBarcode through the product field.
            editor.putString(settingsaction + "product", "");
            updateShipmentBarcode();
        } else if (scanContent.length() >= 7) {
            // Takes the first item with this barcode that is not yet scanned for the current
            // direction. Rescanning a barcode whose copies are all done finds nothing and plays
            // the faulty sound. In MANIFEST mode neither case applies, so an item barcode is never
            // found.
            for (ScanManifestItem item : allItems) {
                switch (actioncode) {
                    case ("SCAN_IN"):
                        // An item counts as not scanned in when its scanned-in time is null or
                        // empty.
                        if ((item.getScannedInOn() == null || item.getScannedInOn().length() == 0)) {
                            if (item.getBarcode().equals(scanContent)) {
                                found = true;
                                Log.i(TAG, "Found item: " + scanContent);
                                Log.i(TAG, "onclick: " + actioncode + " " + idmanifest + " " + item.getIdShipmentDetail() + " " + item.getScannedInOn());
                                Intent intent = new Intent(getApplicationContext(), ScanManifestActivity.class);
                                intent.putExtra("idshipmentdetail", item.getIdShipmentDetail());
                                intent.putExtra("idmanifest", item.getIdManifest());
                                intent.putExtra("reference", getShipmentReference(item.getIdShipmentDetail()));
                                intent.putExtra("shipment", getShipmentNumber(item.getIdShipmentDetail()));
                                intent.putExtra("notified_qty", getNotifiedQty(item.getIdShipmentDetail()));
                                // Storage space and unit come from the local item, while
                                // reference, shipment and notified quantity are looked up in the
                                // manifest JSON by idshipmentdetail.
                                intent.putExtra("storage_space", item.getStoragespace());
                                intent.putExtra("unit", item.getUnit());                                intent.putExtra("actioncode", actioncode);
                                intent.putExtra("goback", true);
                                intent.putExtra("createnew", false);
                                intent.putExtra("scanpallet",scanpallet);
                                // For return items, the scan screen is told, through the
                                // per-action visibility keys, to hide quantity and show the pallet
                                // field; other items get the reverse.
                                if(item.isRetour()){
                                    editor.putInt(settingsaction+"VisibilityQuantity",View.GONE);
                                    editor.putInt(settingsaction+"VisibilityPallet",View.VISIBLE);
                                }else{
                                    editor.putInt(settingsaction+"VisibilityQuantity",View.VISIBLE);
                                    editor.putInt(settingsaction+"VisibilityPallet",View.GONE);
                                }

                                // Product, quantity, storage space and the manifest JSON are
                                // committed together before the scan screen starts.
                                editor.putString(settingsaction + "product", scanContent);
                                editor.putString(settingsaction + "quantity",item.getPieces());
                                editor.putString(settingsaction + "storage_space",item.getStoragespace());
                                editor.putString("json", json);
                                editor.commit();
                                Log.i(TAG, "SCAN_OK");
                                SoundUtil.playSound(context, "SCAN_OK");
                                startActivity(intent);
                                // This break leaves only the switch; the found check after it
                                // stops the item loop.
                                break;
                            }
                        }
                        break;
                    // Scan-out mirrors scan-in but checks the scanned-out time. It does not set
                    // the unit, scanpallet, quantity or visibility keys.
                    case ("SCAN_OUT"):
                        if ((item.getScannedOutOn() == null || item.getScannedOutOn().length() == 0)) {
                            if (item.getBarcode().equals(scanContent)) {
                                found = true;
                                Log.i(TAG, "Found item: " + scanContent);
                                Log.i(TAG, "onclick: " + actioncode + " " + idmanifest + " " + item.getIdShipmentDetail());
                                Intent intent = new Intent(getApplicationContext(), ScanManifestActivity.class);
                                intent.putExtra("idshipmentdetail", item.getIdShipmentDetail());
                                intent.putExtra("idmanifest", item.getIdManifest());
                                intent.putExtra("reference", getShipmentReference(item.getIdShipmentDetail()));
                                intent.putExtra("shipment", getShipmentNumber(item.getIdShipmentDetail()));
                                intent.putExtra("notified_qty", getNotifiedQty(item.getIdShipmentDetail()));
                                intent.putExtra("actioncode", actioncode);
                                intent.putExtra("goback", true);
                                intent.putExtra("createnew", false);
                                intent.putExtra("storage_space", item.getStoragespace());
                                editor.putString(settingsaction + "storage_space", item.getStoragespace());
                                editor.putString(settingsaction + "product", scanContent);
                                editor.commit();
                                editor.putString("json", json);
                                editor.commit();
                                Log.i(TAG, "SCAN_OK");
                                SoundUtil.playSound(context, "SCAN_OK");
                                startActivity(intent);
                                break;
                            }
                        }
                        break;
                }
                if (found) break;
            }
        } else {
            // For short codes, the code is compared with each node's "sitenumber". The loop does
            // not stop at a match, so each node with that site number starts its own scan screen.
            try {
                JSONArray detailNodes = (JSONArray) jsonObj.get("detailnodes");
                for (int x = 0; x < detailNodes.length(); x++) {
                    final JSONObject jsonDetailObject = detailNodes.getJSONObject(x);
                    if (jsonDetailObject.optString("sitenumber").equals(scanContent)) {
                        found = true;
                        Log.i(TAG, "Found site item: " + scanContent);
                        Log.i(TAG, "onclick: " + actioncode + " " + idmanifest + " " + jsonDetailObject.optString("idshipmentdetail"));
                        Intent intent = new Intent(getApplicationContext(), ScanManifestActivity.class);
                        intent.putExtra("site", jsonDetailObject.optString("name"));
                        intent.putExtra("idshipmentdetail", jsonDetailObject.optString("idshipmentdetail"));
                        intent.putExtra("idmanifest", jsonDetailObject.optString("idmanifest"));
                        intent.putExtra("reference", jsonDetailObject.optString("reference"));
                        intent.putExtra("shipment", jsonDetailObject.optString("number"));
                        intent.putExtra("notified_qty", jsonDetailObject.optString("notifiedQty"));
                        intent.putExtra("actioncode", actioncode);
                        intent.putExtra("goback", true);
                        intent.putExtra("createnew", false);
                        Log.i(TAG, settingsaction + "site:," + scanContent);
                        // A site scan clears the per-action product key, so the scan screen starts
                        // without a product.
                        editor.putString(settingsaction + "product", "");
                        editor.commit();
                        editor.putString("json", json);
                        editor.commit();
                        Log.i(TAG, "SCAN_OK");
                        SoundUtil.playSound(context, "SCAN_OK");
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Codes starting with "SO" are always accepted, so only unmatched item or site codes play
        // the faulty sound.
        if (!found && !scanContent.startsWith("SO")) {
            Log.i(TAG, "SCAN_FAULTY");
            SoundUtil.playSound(context, "SCAN_FAULTY");
        }
    }

    /**
     * Saves the current "SO" product code as an unprocessed ShipmentBarcode and refreshes the
     * list. The record stores the client name as scanner, idmanifest as container, and the
     * manifest number in the vehicle field. The scan time is formatted as "dd.MM.yyyy HH:mm:ss"
     * and the date as "yyMMdd".
     */
    private void updateShipmentBarcode() {
        Log.i(TAG, product);
        // This local variable hides the vehicle field; if the manifest has no "number", it stays
        // empty.
        String vehicle = "";
        try {
            vehicle = jsonObj.getString("number");
        } catch (Exception e) {
        }
        Log.i(TAG, "----->size:" + shipmentBarcodeHelper.getAllShipmentBarcodes().size());
        ShipmentBarcode shipmentBarcode = new ShipmentBarcode();
        shipmentBarcode.setScannedBy(client);
        shipmentBarcode.setScannedOn(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date()));
        shipmentBarcode.setContainer(idmanifest);
        shipmentBarcode.setVehicle(vehicle);
        shipmentBarcode.setBarcode(product);
        shipmentBarcode.setDate(new SimpleDateFormat("yyMMdd").format(new Date()));
        shipmentBarcode.setProcessed(false);
        shipmentBarcodeHelper.addShipmentBarcode(shipmentBarcode);
        // Reloads all stored barcodes and sets a new adapter, so the new record appears in the
        // list view.
        shipmentBarcodeItems = shipmentBarcodeHelper.getAllShipmentBarcodes();
        adapter = new ShipmentBarcodeAdapter(ManifestActivity.this, R.layout.shipment_barcode_row, shipmentBarcodeItems);
        adapter.setNotifyOnChange(true);
        shipment_barcode_list.setAdapter(adapter);
    }

    /**
     * Finds the first detail node whose "idshipmentdetail" equals the given string and returns its
     * "reference". optString turns a numeric id such as 42 into "42" for the comparison. It
     * returns "" when nothing matches or the nodes cannot be read.
     */
    private String getShipmentReference(String idshipmentdetail) {
        try {
            JSONArray detailNodes = (JSONArray) jsonObj.get("detailnodes");
            for (int x = 0; x < detailNodes.length(); x++)
            {
                final JSONObject jsonDetailObject = detailNodes.getJSONObject(x);
                if (jsonDetailObject.optString("idshipmentdetail").equals(idshipmentdetail))
                {
                    return jsonDetailObject.optString("reference");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Works like getShipmentReference but returns the matching node's "notifiedQty", or "" if no
     * node matches.
     */
    private String getNotifiedQty(String idshipmentdetail) {
        try {
            JSONArray detailNodes = (JSONArray) jsonObj.get("detailnodes");
            for (int x = 0; x < detailNodes.length(); x++) {
                final JSONObject jsonDetailObject = detailNodes.getJSONObject(x);
                if (jsonDetailObject.optString("idshipmentdetail").equals(idshipmentdetail)) {
                    return jsonDetailObject.optString("notifiedQty");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Works like getShipmentReference but returns the matching node's "number", or "" if no node
     * matches.
     */
    private String getShipmentNumber(String idshipmentdetail) {
        try {
            JSONArray detailNodes = (JSONArray) jsonObj.get("detailnodes");
            for (int x = 0; x < detailNodes.length(); x++) {
                final JSONObject jsonDetailObject = detailNodes.getJSONObject(x);
                if (jsonDetailObject.optString("idshipmentdetail").equals(idshipmentdetail)) {
                    return jsonDetailObject.optString("number");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void dialogSendMail() {
        EditText editText;

        if (settings.getString("email", "").isEmpty()) {
        }

        // Builds the send-mail dialog. The sender field shows the stored "email" preference, or a
        // placeholder text when that is blank. The recipient field is pre-filled with the
        // per-action email.
        dialog_send_mail = new Dialog(this);
        dialog_send_mail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_send_mail.setContentView(R.layout.dialog_send_mail);
        dialog_send_mail.setTitle(R.string.label);
        view_server_response = (TextView) dialog_send_mail.findViewById(R.id.server_response);

        String email_sender = settings.getString("email", "");
        if (email_sender.trim().isEmpty()) {
            email_sender = getResources().getString(R.string.missing_email_address);
        }
        editText = (EditText) dialog_send_mail.findViewById(R.id.email_sender);
        editText.setText(email_sender);
        email_input = (EditText) dialog_send_mail.findViewById(R.id.email_input);
        email_input.setText(email);
        btn_submit_reset_mail = (Button) dialog_send_mail.findViewById(R.id.btn_submit_reset_mail);
        // The reset button is enabled only after a send in this activity instance; sending is
        // enabled by default.
        if (mail_sent) {
            btn_submit_reset_mail.setEnabled(true);
        } else {
            btn_submit_reset_mail.setEnabled(false);
        }
        btn_submit_send_mail = (Button) dialog_send_mail.findViewById(R.id.btn_submit_send_mail);
        btn_submit_send_mail.setEnabled(true);
        btn_submit_close_mail = (Button) dialog_send_mail.findViewById(R.id.btn_submit_close_mail);
        btn_submit_close_mail.setEnabled(true);

        // The "typeManifest" preference decides the lookup: "GROUP" reads items by group id,
        // anything else reads them by manifest id.
        if (group.equals("GROUP")) {
            items = scanManifestItemHelper.getAllScanManifestItemsForIdGroup(idmanifest);
        } else {
            items = scanManifestItemHelper.getAllScanManifestItemsForIdManifest(Integer.valueOf(idmanifest));
        }
        // With no items for this manifest, both send and reset stay disabled.
        if (items.isEmpty()) {
            btn_submit_send_mail.setEnabled(false);
            btn_submit_reset_mail.setEnabled(false);
        }

        btn_submit_send_mail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The edited recipient is saved under the per-action key, so it is pre-filled the
                // next time.
                email = email_input.getText().toString();
                editor.putString(settingsaction + "email", email);
                editor.commit();
                List uniqueproductsses = new LinkedList();
                // Collects the distinct item barcodes. The request is sent only when at least one
                // exists.
                for (ScanManifestItem itemm: items) {
                    String barcode = "" + itemm.getBarcode();
                    if (uniqueproductsses.contains(barcode)==false){
                        uniqueproductsses.add(barcode);
                    }
                }
                uniqueproductsses.toString().replace("[","");
                uniqueproductsses.toString().replace("]","");
                uniqueproductsses.toString().replace(",","_");
                uniqueproductsses.toString().replace(" ","");
                if (uniqueproductsses.isEmpty()) return;
                // The queue is created on the first send and reused, so repeated sends share one
                // queue.
                if (mailRequestQueue == null) mailRequestQueue = Volley.newRequestQueue(context);
                RequestQueue requestQueue = mailRequestQueue;
                // The server builds the mail from these GET parameters. The action code is sent as
                // type, the client name as database and idmanifest as shipmentId. client, email
                // and phone are URL-encoded; idmanifest and group are appended as they are.
                String URL = Config.PROTOCOL + Config.getServer1() + "/controller/SendMail" +
                        "?type=" + actioncode + "&database=" + Uri.encode(client) + "&shipmentId=" + idmanifest +
                        "&email=" + Uri.encode(email) + "&phone=" + Uri.encode(phone) + "&group=" + group;
                Log.i(TAG, "---->" + URL);
                StringRequest stringRequest =
                        new StringRequest(Request.Method.GET, URL,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // The server's reply, or the Volley error, is written into
                                        // the dialog's response text view.
                                        view_server_response.setText("" + response.substring(0));
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                view_server_response.setText("Error: " + error);
                            }
                        });
                // Sending stays enabled, so the same request can be repeated. The sent flag and
                // the reset button are updated before the request is queued.
                btn_submit_send_mail.setEnabled(true);
                mail_sent = true;
                btn_submit_reset_mail.setEnabled(true);
                requestQueue.add(stringRequest);
            }
        });
        // The reset button only closes the dialog, just like the close button.
        btn_submit_reset_mail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.reset_form) {
            resendScannedValues();
            return true;
        } else if (itemId == R.id.add_shipment) {
            // Adding a shipment opens ManifestDetailActivity in MANIFEST mode and
            // ScanManifestActivity otherwise, with createnew set. The manifest JSON is committed
            // under "json" first.
            Intent intent = new Intent(ManifestActivity.this, actioncode.equals("MANIFEST") ? ManifestDetailActivity.class : ScanManifestActivity.class);
            intent.putExtra("actioncode", actioncode);
            intent.putExtra("goback", false);
            intent.putExtra("createnew", true);
            editor.putString("json", json);
            editor.commit();
            startActivity(intent);
            return true;
        } else if (itemId == R.id.send_mail_form) {
            // Opens the mail dialog, which re-reads the items on each opening.
            dialogSendMail();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void resendScannedValues() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_manifest, menu);
        return true;
    }

    /**
     * Linear search of the loaded statuses for an exact code match. The first match's name is
     * returned, and "-" when the code is unknown or the list is empty.
     */
    public String getStatusLabel(String code) {
        for (AppOrderStatus status : allOrderStatus) {
            if (status.getCode().equals(code))
                return status.getName();
        }
        return "-";
    }

    /**
     * The Honeywell reader calls this listener. processContent updates views and starts
     * activities, so the call is posted to the UI thread.
     */
    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
        Log.i("onBarcodeEvent", event.getBarcodeData());
        // update UI to reflect the data
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processContent(event.getBarcodeData());
            }
        });
    }

    /**
     * With the trigger in client-control mode, set in initHoneywellBarcodeReader, pressing turns
     * aiming, illumination and decoding on together and releasing turns them off.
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

    @Override
    public void onFailureEvent(BarcodeFailureEvent event) {
        // Read failures only show a short toast on the UI thread; no sound is played.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ManifestActivity.this, "No data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Re-reads the manifest from preferences, so rows reflect the JSON stored there now. On first
     * start, fillData therefore runs both here and in onCreate. String fields of each node are
     * logged.
     */
    public void onResume() {
        super.onResume();
        try {
            String jsonString = json = settings.getString("jsonManifest", "");
            try {
                jsonObj = new JSONObject(jsonString);
                JSONArray detailNodes = jsonObj.getJSONArray("detailnodes");
                Log.i(TAG, "-----------------------------------------------------");
                Log.i(TAG, "Detail nodes: " + detailNodes.length());
                for (int i = 0; i < detailNodes.length(); i++) {
                    JSONObject item = detailNodes.getJSONObject(i);
                    Iterator<String> itemKeys = item.keys();
                    Log.i(TAG, "Detail node: " + i + " ------------------");
                    for (;itemKeys.hasNext();) {
                        String itemKey = itemKeys.next();
                        if (item.get(itemKey) instanceof String)
                            Log.i(TAG, itemKey + ":" + item.getString(itemKey));
                    }
                }
                fillData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Claims the reader while the activity is in front; onPause releases it.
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
    public void onBackPressed() {
        // Back returns to the manifest list with the action code saved under "actioncodeManifest",
        // clearing the task and finishing every activity in this affinity.
        Intent intent = new Intent(getApplicationContext(), ManifestListActivity.class);
        intent.putExtra("actioncode", settings.getString("actioncodeManifest", ""));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finishAffinity();
    }
    public void onPause() {
        super.onPause();
        // if there is an active bar code reader, release it
        if (barcodeReader != null) {
            // Releases the shared reader so another screen can claim it.
            barcodeReader.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its dispatching, so no response handler runs against the
        // destroyed dialog views.
        if (mailRequestQueue != null) {
            mailRequestQueue.stop();
        }
        // don't forget to cleanup!
        if (barcodeReader != null) {
            // unregister barcode event listener honeywell
            barcodeReader.removeBarcodeListener(this);

            // unregister trigger state change listener
            barcodeReader.removeTriggerListener(this);
        }
        // The receiver is registered only on the virtual and use_zebra paths. On the others,
        // unregistering throws, and the catch just logs it.
        try {
            ManifestActivity.this.unregisterReceiver(myBroadcastReceiver);
        } catch (Exception e) {
            Log.e(TAG,""+e+"Error but this is ok!");
        }
    }

    /**
     * Only request code 0 with RESULT_OK yields ZXing's "SCAN_RESULT". In every other case a null
     * reaches processContent, which ignores it after the toast.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        scanContent = null;
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                scanContent = intent.getStringExtra("SCAN_RESULT");
                Log.i(TAG, "--ZXING-->_IntentResult scanContent" + scanContent);
            }
        }
        processContent(scanContent);
    }

    /**
     * The CT50 path sets up the reader at once and hides the button, so scans come only from the
     * hardware trigger.
     */
    private void setOnClickCT50() {
        initHoneywellBarcodeReader();
        btn_scan_article.setVisibility(View.GONE);
    }

    /**
     * The ZXing fallback scans only when the button is pressed.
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

    private void startZxing() {
        btn_scan_article.setVisibility(View.VISIBLE);
        boolean zxing_installed = false;
        try {
            // Checks whether the ZXing scanner app is installed; the lookup throws
            // NameNotFoundException when it is not.
            getPackageManager().getApplicationInfo("com.google.zxing.client.android", 0);
            zxing_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (zxing_installed == false) {
            List<PackageInfo> pakage = getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            boolean play_store_exists = false;

            // Without the scanner app, it opens the app's store page if a store package is
            // installed; otherwise it shows a toast.
            for (PackageInfo pack : pakage) {

                if (pack.packageName.equals("com.google.market") || pack.packageName.equals("com.android.vending")) {
                    play_store_exists = true;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.zxing.client.android")));
                    break;
                }
            }
            if (play_store_exists == false) {
                Toast.makeText(getApplicationContext(), "Install PlayStore First", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.i(TAG, "SCAN USING  ZXING");
            // The scanner app is launched for a result with request code 0, which onActivityResult
            // checks. SCAN_FORMATS limits the symbologies it will decode.
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.setPackage("com.google.zxing.client.android");
            intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
            intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
            intent.putExtra("KEY_BULK_MODE", true);
            startActivityForResult(intent, 0);
        }

    }

    /**
     * Simulates a scan. It sends the barcode of the first item not yet scanned for the current
     * direction, or else a random 13-digit code made of 8 plus 5 zero-padded digits. A random
     * "0001234500042" goes to the item branch, usually finds nothing and plays the faulty sound.
     * In MANIFEST mode no item qualifies, so a random code is always sent.
     */
    private void setOnClickVirtual() {
        Log.i(TAG, "setOnClickVirtual()");
        btn_scan_article.setVisibility(View.VISIBLE);
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Random r = new Random();
                String numbersFormated = String.format("%08d", r.nextInt(100000000));
                String numbersFormated1 = String.format("%05d", r.nextInt(100000));
                boolean found = false;
                List<ScanManifestItem> groupItems = scanManifestItemHelper.getAllScanManifestItemsForIdGroup(idmanifest);
                List<ScanManifestItem> shipmentItems = groupItems;
                if (groupItems.isEmpty()) {
                    shipmentItems = scanManifestItemHelper.getAllScanManifestItemsForIdManifest(Integer.valueOf(idmanifest));
                }
                for (ScanManifestItem item : shipmentItems) {
                    switch (actioncode) {
                        case ("SCAN_IN"):
                            if ((item.getScannedInOn() == null || item.getScannedInOn().length() == 0)) {
                                numbersFormated = item.getBarcode();
                                numbersFormated1 = "";
                                found = true;
                            }
                            break;
                        case ("SCAN_OUT"):
                            if ((item.getScannedOutOn() == null || item.getScannedOutOn().length() == 0)) {
                                numbersFormated = item.getBarcode();
                                numbersFormated1 = "";
                                found = true;
                            }
                            break;
                    }
                    if (found) break;
                }
                Log.i(TAG, "Virtual: " + numbersFormated + numbersFormated1);
                // The broadcast goes to this activity's own receiver, which passes the content to
                // processContent.
                sendMyBroadcast(numbersFormated + numbersFormated1);
            }
        });
    }

    /**
     * Uses the same action and "com.symbol.datawedge.data_string" extra that myBroadcastReceiver
     * reads, so the content follows the same path as a broadcast scan.
     */
    public void sendMyBroadcast(String content) {
        Intent intent = new Intent();
        intent.setAction("com.logistiqo.ACTION");
        intent.putExtra("com.symbol.datawedge.data_string", content);
        Log.i(TAG, "sendBroadcast(" + content + ")");
        sendBroadcast(intent);
    }

    /**
     * Each press of the button sets up the reader again; the remove-before-add calls keep this
     * from registering duplicate listeners.
     */
    private void setOnClickHoneywell() {
        btn_scan_article.setVisibility(View.VISIBLE);
        btn_scan_article.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initHoneywellBarcodeReader();
            }
        });
    }

    private void initHoneywellBarcodeReader() {
        // Uses the reader owned by MainActivity; when it is null, nothing is registered and scans
        // from this path never arrive.
        barcodeReader = MainActivity.getBarcodeObject();
        if (barcodeReader != null) {
            // register bar code event listener
            barcodeReader.removeBarcodeListener(this);
            barcodeReader.addBarcodeListener(this);

            // set the trigger mode to client control
            try {
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "clientControl");
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }

            barcodeReader.removeTriggerListener(this);
            barcodeReader.addTriggerListener(this);

            // SetSymbologies fills the property map with the enabled barcode symbologies, and the
            // reader applies all of them in one call.
            HashMap<String, Object> properties = new HashMap<String, Object>();
            SetSymbologies.setOn(properties);
            barcodeReader.setProperties(properties);
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-resolvable error shows the
     * resolution dialog; any other error finishes the activity. Both return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode,
                        Config.PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Handles scans delivered by broadcast on the virtual and use_zebra paths. Only
     * "com.logistiqo.ACTION" is handled; the data-string extra goes to processContent, and any
     * exception there is caught and logged.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            Log.i(TAG, "--->>>" + action);
            Log.i(TAG, action + " com.logistiqo.ACTION");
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
}
