/*
 * Lets the user choose a receiver node of the current shipment, then routes according to the
 * "nextAction" extra. It can open pallet exchange, signing or warehouse scanning, or, after
 * confirmation, store an ATGATEDELIVERY event locally and return it as a result. The shipment JSON
 * comes from shared preferences. Its "detailnodes" entries of type "2" become radio buttons whose
 * view ids are the node ids, so picking one sets idReceiverRow. The buttons are built in onCreate
 * and rebuilt on every onResume. The order statuses loaded at creation provide the label shown in
 * the confirmation dialog.
 */
package de.welbevo.logistiqo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;
import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectReceiverActivity extends AppCompatActivity {

    static final String TAG = "SelectReceiverActivity";
    /**
     * idSenderRow and idMaster come from the extras. idReceiverRow starts from the extras and is
     * replaced by the node id of whichever receiver button is clicked.
     */
    Integer idReceiverRow = 0, idSenderRow = 0, idMaster = 0;
    List<AppOrderStatus> allOrderStatus;
    String json = "", next_action = "";
    Button btn_next;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = this.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_select_receiver);

        AppOrderStatusHelper appOrderStatusHelper = new AppOrderStatusHelper(this);
        // Loaded before anything else because getStatusLabel searches this list to build the
        // confirmation message.
        allOrderStatus = appOrderStatusHelper.getAllOrderStatuss();


        btn_next = (Button) findViewById(R.id.btn_receiver_next);
        // Stays disabled until a receiver button is clicked.
        btn_next.setEnabled(false);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            // The shipment JSON is read from shared preferences under "jsonShipment", defaulting
            // to "".
            json = settings.getString("jsonShipment", "");

            // Forwarded unchanged to pallet exchange, signing and event initialisation, but not to
            // the scan branches.
            String action_code = bundle.getString("actioncode");

            idSenderRow = bundle.getInt("idSenderRow");
            idReceiverRow = bundle.getInt("idReceiverRow");
            next_action = bundle.getString("nextAction");
            idMaster = bundle.getInt("idMaster");

            final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.btn_radio_receivers);

            try {

                // Parsed once and captured by the confirm handler below. If the stored text is not
                // valid JSON, this throws, and neither the radio buttons nor the Next listener are
                // set up in onCreate.
                JSONObject jsonObj = new JSONObject(json);

                populateRBs();


                // The dialog needs the activity as its context, and inside the anonymous listener
                // "this" would refer to the listener, so the activity is captured here.
                final AppCompatActivity context = this;
                btn_next.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Chooses the next screen from next_action. Any value other than the five
                        // handled here makes Next do nothing.
                        if (next_action.equals("PALLET")) {
                            // open pallet exchange
                            Intent intent = new Intent(getApplicationContext(), PalletExchangeActivity.class);
                            // pass the values ...
                            intent.putExtra("json", json); // shipment data
                            intent.putExtra("actioncode", action_code);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            // Sets the static flag on App before the pallet exchange screen opens;
                            // of the branches here, only this one sets it.
                            App.block_download = true;
                            startActivity(intent);
                        } else if (next_action.equals("SIGN")) {
                            Intent intent = new Intent(getApplicationContext(), SignActivity.class);
                            intent.putExtra("json", json);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", action_code);
                            startActivity(intent);
                        } else if (next_action.equals("SCAN")) {
                            // Both scan branches open ScanWarehouseActivity with a fixed action
                            // code instead of the incoming one, which is how the two modes are
                            // told apart there.
                            Intent intent = new Intent(getApplicationContext(), ScanWarehouseActivity.class);
                            intent.putExtra("json", json);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", "COLLECTED_SCAN");
                            startActivity(intent);
                        } else if (next_action.equals("SCAN_WAYBILL")) {
                            Intent intent = new Intent(getApplicationContext(), ScanWarehouseActivity.class);
                            intent.putExtra("json", json);
                            intent.putExtra("idSenderRow", idSenderRow);
                            intent.putExtra("idReceiverRow", idReceiverRow);
                            intent.putExtra("actioncode", "COLLECTED_SCAN_WAYBILL");
                            startActivity(intent);
                        } else if (next_action.equals("ATGATEDELIVERY")) {

                            // The dialog cannot be dismissed by tapping outside it, so the user
                            // must answer yes or no. The label falls back to "-" when
                            // ATGATEDELIVERY is not among the loaded statuses.
                            new AlertDialog.Builder(context)
                                    .setMessage(getResources().getString(R.string.status_will_be_change_to) + ": " + getStatusLabel("ATGATEDELIVERY"))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            AppEvent evt = new AppEvent();

                                            try {

                                                // get some other information ...
                                                String SETTING_USER_MOBILENO = settings.getString("phone", "-");
                                                String SETTING_USER_VEHICLE_NO = settings.getString("vehicle", "-");

                                                // initialization ...
                                                AppEventUtil.initAppEvent(evt, jsonObj, action_code, SETTING_USER_MOBILENO, SETTING_USER_VEHICLE_NO);


                                                // These setters run after initAppEvent, so their
                                                // values replace anything it put in those fields.
                                                evt.setActioncode("ATGATEDELIVERY");
                                                evt.setIdSender(idSenderRow);
                                                evt.setIdReceiver(idReceiverRow);

                                                Log.i(TAG, "--->"+idSenderRow+" "+idReceiverRow);

                                                AppEventHelper appEventHelper = new AppEventHelper(getApplicationContext());
                                                // The event is stored only in the local database
                                                // here.
                                                appEventHelper.addEvent(evt);


                                                Intent resultIntent = new Intent();
                                                resultIntent.putExtra("status", evt.getActioncode());
                                                // Returns result code 2 with the new status, so the
                                                // calling activity can react once this screen
                                                // finishes.
                                                setResult(2, resultIntent);
                                                finish();


                                            } catch (Exception ex) {
                                                // If building or storing the event fails, the error
                                                // is only printed and the activity stays open.
                                                ex.printStackTrace();
                                            }
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.no), null)
                                    .show();

                        }

                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        } // end if bundle

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "---->>>>>onResume");
        // Runs after onCreate on first start as well, so the list is built twice; removeAllViews
        // in populateRBs keeps it from doubling.
        populateRBs();
    }

    private void populateRBs() {

        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.btn_radio_receivers);

        try {

            settings.getString("json", "");
            // Parses the json field filled in onCreate, so on resume the list reflects the
            // shipment read at creation.
            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonArr = jsonObj.getJSONArray("detailnodes");
            radioGroup.removeAllViews();

            for (int i = 0; i < jsonArr.length(); i++) {

                JSONObject object = jsonArr.getJSONObject(i);
                // Only nodes with type "2" are receivers. optString gives "" for a missing type,
                // so such nodes are skipped.
                if (object.optString("type").equals("2")) {


                    RadioButton rb = new RadioButton(this);
                    // The node id becomes the button's view id, so getCheckedRadioButtonId yields
                    // the node id directly. A node without an integer id throws, ending the loop
                    // with the later nodes not added.
                    rb.setId(object.getInt("id"));
                    String waybill = object.optString("waybill");

                    // Example: waybill "W1", name "A", address "Main 1", city "B" gives
                    // "W1\nA\nMain 1, B". With an empty waybill the first line is left out.
                    rb.setText(
                            ((waybill.length() > 0) ? waybill + "\n" : "")
                                    + object.optString("name") + "\n"
                                    + object.optString("address") + ", "
                                    + object.optString("city")
                    );
                    rb.setPadding(0, 0, 0, 10);
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Overwrites the receiver id that came from the extras, so the id sent
                            // onward is the clicked node.
                            idReceiverRow = radioGroup.getCheckedRadioButtonId();
                            RadioButton rb = (RadioButton) findViewById(idReceiverRow);
                            Toast.makeText(SelectReceiverActivity.this, rb.getText(), Toast.LENGTH_SHORT).show();
                            btn_next.setEnabled(true);
                        }
                    });
                    radioGroup.addView(rb);
                }
            }

        } catch (Exception ex) {

        }
    } // end populateRBs


    /**
     * Linear search that returns the name of the first status whose code equals the argument, or
     * "-" when none matches or the list is empty. Example: a status with code "ATGATEDELIVERY"
     * returns that status's name.
     */
    public String getStatusLabel(String orderStatusCode) {
        String status = "-";

        for (AppOrderStatus appOrderStatus : allOrderStatus) {
            if (appOrderStatus.getCode().equals(orderStatusCode)) {
                return appOrderStatus.getName();
            }
        }

        return status;
    }


}
