/*
 * Lists the pallets of one shipment whose data arrives as a JSON string stored in shared
 * preferences. On creation, fillData parses that string and brings the local pallet table in line
 * with its "palletnodes" array: it adds missing pallets, updates existing ones and deletes those
 * no longer listed. The list is then loaded from the database. Users can add a pallet, delete one
 * after confirming a long press, or tap one to open the packaging screen, which receives the
 * pallet through preferences. Each add or delete also writes an AppEvent row, and onResume reloads
 * the list from the database.
 */
package de.welbevo.logistiqo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitehelper.PalletHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;
import de.welbevo.logistiqo.sqllitetables.Pallet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanArticlePalletListActivity extends AppCompatActivity {

    private static final String TAG = "ScanArticlePalletList";
    /**
     * Action code stamped on events written when a pallet is added; deletions use their own code
     * instead.
     */
    String actioncode = "SCAN_ARTICLE_PALLETLIST";
    Context context;
    TextView view_barcode_type;
    boolean use_honeywell = true;
    boolean use_zebra = true;
    String client = App.CLIENT;
    String user = App.USER;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    TextView app_order_number;
    TextView app_order_customer_reference;
    String shipment_number = "";
    PalletAdapter adapter;
    ArrayList<Pallet> pallets;
    Button btn_add_pallet;
    private static String ourIntentAction = "de.welbevo.logistiqo.ARTICLE";
    String barcode_type;
    String scanContent;
    /**
     * Prefix for preference keys owned by this screen, set to "palletize_" in onCreate, so reads
     * such as barcode_type resolve to "palletize_barcode_type".
     */
    String settingsaction = "";

    String json;

    Integer idSenderRow = 0; // id of the sender of the shipment
    Integer idReceiverRow = 0; // id of the receiver of the shipment
    Integer idCollectGoods = 0; // id of the collect goods note of the shipment
    /**
     * Set from the JSON "id" in fillData; it stays 0 if parsing fails before that point, and every
     * pallet query and event uses it.
     */
    Integer idShipment = 0; // id of the shipment

    PalletHelper palletHelper =  new PalletHelper(this);
    private ListView listView;
    //********************************Activity create *********************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_article_pallet_list);
        getSupportActionBar().setTitle(getResources().getString(R.string.pallet_list));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set context
        context = this;

        // Must be set before the barcode_type read below, because that key is built from this
        // prefix.
        settingsaction = "palletize_";

        // Settings storage
        settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
        editor = settings.edit();

        // Get params
        use_honeywell = settings.getBoolean("use_honeywell",true);
        use_zebra = settings.getBoolean("use_zebra", true);
        // When no client name is saved, the fallback is "Logistiqo" followed by App.CLIENT.
        client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        user = settings.getString("user", App.USER);
        // Empty when nothing was saved, in which case fillData's parse fails and the screen keeps
        // its defaults.
        json = settings.getString("json","");
        barcode_type = settings.getString(settingsaction+"barcode_type","");

        // Get values
        listView = (ListView) findViewById(R.id.pallet_list); // get listview

        btn_add_pallet = (Button) findViewById(R.id.btn_add_pallet);
        btn_add_pallet.setText(getResources().getString(R.string.add_pallet));

        app_order_number = (TextView) findViewById(R.id.app_order_number);
        app_order_customer_reference = (TextView) findViewById(R.id.app_order_customer_reference);
        view_barcode_type = (TextView) findViewById(R.id.scan_article_barcode_type);
        view_barcode_type.setText(barcode_type);

        btn_add_pallet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // the last pallet's number
                int size = 0;
                // Keeps the number of whichever pallet comes last in the loaded list. With pallets
                // 1, 2, 3 the new pallet gets 4, and with an empty list it gets 1.
                for (Pallet pallet: pallets){
                    size = pallet.getNumber();
                }

                // Add a pallet
                Pallet pallet = new Pallet();
                pallet.setNumber(size+1);
                pallet.setWeight(0);
                pallet.setIdShipment(idShipment);
                pallet.setDeleted(false);
                pallet.setJson("");

                // The pallet is stored before the reload below, so the new row appears in the
                // rebuilt adapter.
                palletHelper.addPallet(pallet);

                pallets = palletHelper.getPalletsByShipment(idShipment.toString()); // load pallets
                adapter = new PalletAdapter(context, R.layout.pallets_row, pallets);
                adapter.setNotifyOnChange(true);
                listView.setAdapter(adapter);
                // The event reads the number and weight (0) from the local object, not from the
                // reloaded row.
                updateEventTable(pallet);
            }
        });

        // Fill and load data
        fillData(json);
        pallets = palletHelper.getPalletsByShipment(""+idShipment); // load pallets

        adapter = new PalletAdapter(this, R.layout.pallets_row, pallets);
        adapter.setNotifyOnChange(true);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View selectedItemView, int position, long id) {
                Pallet pallet = (Pallet) listView.getItemAtPosition(position);

                Intent i = new Intent(getApplicationContext(), ScanArticlePackagingActivity.class);
                // The packaging screen receives the shipment JSON and the chosen pallet through
                // preferences rather than intent extras; commit() writes them synchronously, so
                // they are stored before that activity starts.
                editor.putString("json", json);
                editor.putString( "packaging_"+"pallet_number", ""+pallet.getNumber());
                editor.putString( "packaging_"+"pallet_id", ""+pallet.getId());
                editor.commit();

                i.putExtra("actioncode", "SCAN_ARTICLE_PACKAGING");
                // Raised before leaving this screen; nothing shown here lowers it again.
                App.block_download = true; // block background download
                startActivity(i);
            }
        });

        // Ask for confirmation to delete
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // Declared final so the dialog's button listener can still reach it after this
                // method returns.
                final Pallet listItem = (Pallet) listView.getItemAtPosition(position);

                // The resource text is expected to contain "??" as a placeholder, replaced by the
                // pallet number; a question mark is then appended.
                String deleteQuestion =
                        getResources().getString(R.string.deleteQuestion).
                                replace("??",listItem.getNumber().toString());

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                alertDialogBuilder
                        .setMessage(deleteQuestion+"?")
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // The deleted flag is set on the object before it goes to the
                                // helper, then the list is reloaded from the database.
                                listItem.setDeleted(true);
                                palletHelper.deletePallet(listItem);
                                pallets = palletHelper.getPalletsByShipment(idShipment.toString());
                                adapter = new PalletAdapter(context, R.layout.pallets_row, pallets);
                                adapter.notifyDataSetChanged();
                                listView.setAdapter(adapter);
                                updateEventTableDeletePallet(listItem);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), null).show();
                // Returning true consumes the long press, so no ordinary item click opens the
                // packaging screen afterwards.
                return true;
            }
        });
    } // EO onCreate

    //*******************************Fill data received*****************************************************

    private void fillData(String json){

        Log.i(TAG, "----->fill data ");

        /*  we need to fill our gui display with data retreived from the json string
        */
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x; // get screen width
        /* ********************************************************************/

        try {
            // Making a json object out of json string
            JSONObject j = new JSONObject(json);

            // Any missing key among "number", "id", "customerReference", "barcodetype" or
            // "palletnodes" throws JSONException, which skips everything after it. Steps already
            // done stay done, so a failure in the loop can leave some pallets added and none
            // deleted.
            shipment_number = j.getString("number"); //get the shipment number
            idShipment = j.getInt("id"); // get the shipment id
            app_order_number.setText(shipment_number); // put it into top text view
            app_order_customer_reference.setText(j.getString("customerReference")); // customer reference

            // The barcode type from the JSON replaces the value read from preferences in onCreate.
            barcode_type = j.getString("barcodetype");
            view_barcode_type.setText(barcode_type);

            pallets = palletHelper.getPalletsByShipment(""+idShipment); // load pallets

            JSONArray js = (JSONArray) j.get("palletnodes");

            // Records every pallet number present in the JSON. After the loop it is the set of
            // numbers that survive, and any stored pallet whose number is missing here is deleted
            // below.
            HashMap<Integer, Boolean> secDict = new HashMap<>();
            for (int i = 0; i < js.length(); i++) {
                JSONObject object = js.getJSONObject(i);
                Integer number = object.getInt("number");
                secDict.put(number, true);
                // Existing pallets are matched by shipment id and pallet number, not by database
                // id, so the JSON number is the key that links a node to its row.
                ArrayList<Pallet> inDb = palletHelper.getPalletsByShipmentAndPalletNumber(idShipment.toString(), number.toString());
                if (inDb.isEmpty()) {
                    Pallet p = new Pallet();
                    p.setIdShipment(idShipment);
                    p.setNumber(number);
                    // Unlike "desc", read with optString so a missing value becomes an empty
                    // string, "weight" is required: getInt throws if it is absent or not numeric.
                    p.setWeight(object.getInt("weight"));
                    p.setDescription(object.optString("desc"));
                    p.setJson(object.toString());
                    p.setDeleted(false);
                    palletHelper.addPallet(p);
                } else {
                    // Every stored row with this number is updated, so duplicate rows for the same
                    // number all receive the same weight, description and JSON.
                    for (Pallet p: inDb) {
                        p.setWeight(object.getInt("weight"));
                        p.setDescription(object.optString("desc"));
                        p.setJson(object.toString());
                        palletHelper.updatePallet(p);
                    }
                }
            }

            // remove pallets that are not included in the latest json object
            pallets = palletHelper.getPalletsByShipment(idShipment.toString());
            // Deletions are gathered first and run afterwards, which avoids changing the database
            // while still iterating the list it returned.
            List<Pallet> toBeDeleted = new LinkedList<>();
            for (Pallet p: pallets) {
                if (!secDict.containsKey(p.getNumber())) {
                    toBeDeleted.add(p);
                }
            }
            for (Pallet p: toBeDeleted) {
                palletHelper.deletePallet(p);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    // *********************** Resume after resuming activity ***************************************
    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every return to this screen, so changes made on the packaging screen show up.
        // It also runs right after onCreate, which means the list is built twice at startup.
        pallets = palletHelper.getPalletsByShipment(idShipment.toString());
        adapter = new PalletAdapter(context, R.layout.pallets_row, pallets);
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);

    }
    // ********************************* Update Event Table (Add above record)****************************************************
    private void updateEventTable(Pallet pallet){
        // Damage-report text saved under this screen's prefix; it is stored in the event's json
        // field below.
        String damage_report = settings.getString(settingsaction+"damage_report","");

        String client_name = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        String phone = settings.getString("phone", App.PHONE);
        String vehicle = settings.getString("vehicle", App.VEHICLE);

        //Associate the action class to database helper
        AppEventHelper helper = new AppEventHelper(this);

        try {
            AppEvent event = new AppEvent();
            // The event identifies the pallet by its number, not its database id.
            event.setNumber(pallet.getNumber().toString());
            event.setIdShipment(idShipment); // set shipment
            event.setBarcode("");
            // The receiver, sender and collect-goods ids are never changed in this class, so these
            // events always carry 0 for them.
            event.setIdReceiver(idReceiverRow); // set receiver
            event.setIdSender(idSenderRow); // set sender
            event.setIdIssueReceiver("0");

            event.setPhone(phone);
            event.setVehicle(vehicle);
            event.setClient(client_name);
            event.setStorageLocation("");
            event.setIdStorageLocation("");
            event.setIdCollectGoods(""+idCollectGoods);
            event.setQuantity(pallet.getWeight().toString()); // the pallet weight is stored in quantity
            event.setSlc("0");
            event.setLlc("0");
            event.setIdManifest("0");
            event.setActioncode(actioncode);

            /* Add non database values */
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyyMMddHHmmss");
            Date timestamp = new Date();
            String timestamp_s = dateFormatGmt.format(timestamp);
            event.setTimestamp(timestamp_s);
            event.setJson(damage_report);

            //add the event to the local database
            helper.addEvent(event);

        } catch (Exception e) {
            // Any failure while building or storing the event is only logged; the pallet insert
            // that triggered it has already happened and is not undone.
            e.printStackTrace();
        }
    }

    // ************************ Update Event Table (Add record)****************************************************
    private void updateEventTableDeletePallet(Pallet pallet){
        String damage_report = settings.getString(settingsaction+"damage_report","");

        String client_name = settings.getString("client_name", "Logistiqo" + App.CLIENT);
        String phone = settings.getString("phone", App.PHONE);
        String vehicle = settings.getString("vehicle", App.VEHICLE);

        //Associate the action class to database helper
        AppEventHelper helper = new AppEventHelper(this);

        try {
            AppEvent event = new AppEvent();
            event.setNumber(pallet.getNumber().toString());
            event.setIdShipment(idShipment); // set shipment
            event.setBarcode("");
            event.setIdReceiver(idReceiverRow); // set receiver
            event.setIdSender(idSenderRow); // set sender
            event.setIdIssueReceiver("0");

            event.setPhone(phone);
            event.setVehicle(vehicle);
            event.setClient(client_name);
            event.setStorageLocation("");
            event.setIdStorageLocation("");
            event.setIdCollectGoods(""+idCollectGoods);
            // Reads the weight from the object passed in, so the value logged is the one it held
            // when it was loaded into the list.
            event.setQuantity(pallet.getWeight().toString()); // the pallet weight is stored in quantity
            event.setSlc("0");
            event.setLlc("0");
            event.setIdManifest("0");
            event.setActioncode("SCAN_DELETE_PALLET");

            /* Add non database values */
            SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyyMMddHHmmss");
            Date timestamp = new Date();
            String timestamp_s = dateFormatGmt.format(timestamp);
            event.setTimestamp(timestamp_s);
            event.setJson(damage_report);

            //add the event to the local database
            helper.addEvent(event);

        } catch (Exception e) {
            // As with the add event, an error here is only logged, and the pallet deletion stays
            // in effect.
            e.printStackTrace();
        }
    }

}
