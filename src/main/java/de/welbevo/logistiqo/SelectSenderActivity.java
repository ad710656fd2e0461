/*
 * Shows the shipment's non-destination nodes as sender choices and passes the chosen sender and
 * the destination on to the next step. onCreate parses the shipment JSON stored under
 * "jsonShipment" in preferences, not an intent extra. For each "detailnodes" entry whose "type" is
 * not "2", it builds one radio button and uses the node id as the view id. Entries of type "2" are
 * counted as destinations, and that count decides whether the next button skips receiver
 * selection. The fields idSenderRow and idReceiverRow are shared by the list-building loop, the
 * radio click listeners and the next-button listener, which forwards them as extras.
 */
package de.welbevo.logistiqo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectSenderActivity extends AppCompatActivity {

    static final String TAG = "SelectSenderActivity";
    /**
     * Starts from the caller's "idSenderRow" extra and is replaced by the node id of whichever
     * sender button is clicked. If nothing is clicked, the caller's value is forwarded.
     */
    Integer idSenderRow = 0;
    /**
     * Overwritten with each destination node's id in the loop, so with several destinations it
     * holds the last one. With none, it keeps the caller's extra.
     */
    Integer idReceiverRow = 0;
    SharedPreferences settings;
    /**
     * Shipment JSON from preferences, forwarded unchanged as the "json" extra to every following
     * screen.
     */
    String json = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sender);
        String actioncode;
        String next_action;

        Bundle extras = this.getIntent().getExtras();
        settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);

        // Without extras nothing is loaded: the radio group keeps its layout content and the next
        // button gets no listener.
        if (extras != null) {
            json = settings.getString("jsonShipment", "");
            actioncode = extras.getString("actioncode");
            next_action = extras.getString("nextAction");
            // Bundle.getInt yields 0 when the key is absent, which matches the field defaults.
            idSenderRow = extras.getInt("idSenderRow");
            idReceiverRow = extras.getInt("idReceiverRow");
            final RadioGroup rg = findViewById(R.id.btn_radio_senders);
            JSONArray arr = null;
            try {
                JSONObject response = new JSONObject(json);
                arr = (JSONArray) response.get("detailnodes");
                // Removes whatever the layout placed in the group before the node buttons are
                // added.
                rg.removeAllViews();
                int count_destinations = 0;
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonTC = arr.getJSONObject(i);

                    if (!jsonTC.optString("type").equals("2")) {
                        RadioButton rdbtn = new RadioButton(this);
                        // Because the view id is the node id, getCheckedRadioButtonId in the click
                        // listener returns the node id directly.
                        rdbtn.setId(jsonTC.getInt("id"));
                        rdbtn.setText(jsonTC.optString("name") +
                                "\n" + jsonTC.optString("address") +
                                ", " +  jsonTC.optString("city"));
                        rdbtn.setPadding(0, 0, 0, 10);
                        rdbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs after the group has checked the clicked button, so the
                                // checked id is this button's node id.
                                idSenderRow = rg.getCheckedRadioButtonId();
                                RadioButton radioButton = findViewById(idSenderRow);
                                Toast.makeText(SelectSenderActivity.this, radioButton.getText(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        rg.addView(rdbtn);
                    }
                    else { // destination node, not offered as sender
                        count_destinations++;
                        idReceiverRow = jsonTC.getInt("id"); // need later
                    }
                }
                Button btn_next = (Button) findViewById(R.id.btn_sender_next);
                // Exactly one destination means the receiver is already known, so each action
                // opens its own screen directly. Any other count, zero or several, takes the
                // receiver-choice branch below. Example: nodes of types 1, 1, 2 give a count of 1,
                // and SCAN then opens ScanWarehouseActivity with idReceiverRow set to the type-2
                // node's id.
                if (count_destinations == 1) {
                    btn_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A next_action matching none of the four values makes the click do
                            // nothing.
                            if (next_action.equals("SCAN")) {
                                Intent intent = new Intent(getApplicationContext(), ScanWarehouseActivity.class);
                                intent.putExtra("json", json);
                                intent.putExtra("idSenderRow", idSenderRow);
                                intent.putExtra("idReceiverRow", idReceiverRow);
                                // The two scan branches pass a fixed action code naming the scan
                                // kind, while the sign and pallet branches forward the incoming
                                // actioncode.
                                intent.putExtra("actioncode", "COLLECTED_SCAN");
                                startActivity(intent);
                            }
                            else if (next_action.equals("SCAN_WAYBILL")) {
                                Intent intent = new Intent(getApplicationContext(), ScanWarehouseActivity.class);
                                intent.putExtra("json", json);
                                intent.putExtra("idSenderRow", idSenderRow);
                                intent.putExtra("idReceiverRow", idReceiverRow);
                                intent.putExtra("actioncode", "COLLECTED_SCAN_WAYBILL");
                                startActivity(intent);
                            }
                            else if (next_action.equals("SIGN")) {
                                Intent intent = new Intent(getApplicationContext(), SignActivity.class);
                                intent.putExtra("json", json);
                                intent.putExtra("idSenderRow", idSenderRow);
                                intent.putExtra("idReceiverRow", idReceiverRow);
                                intent.putExtra("actioncode", actioncode);
                                startActivity(intent);
                            }
                            else if (next_action.equals("PALLET")) {
                                Intent intent = new Intent(getApplicationContext(), PalletExchangeActivity.class);
                                intent.putExtra("json", json);
                                intent.putExtra("idSenderRow", idSenderRow);
                                intent.putExtra("idReceiverRow", idReceiverRow);
                                intent.putExtra("actioncode", actioncode);
                                startActivity(intent);
                            }
                        }
                    });
                }
                else {
                    btn_next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // These three actions go through SelectReceiverActivity, which also
                            // receives nextAction so it can continue the same flow. SIGN opens
                            // signing directly with the current idReceiverRow.
                            if (next_action.equals("SCAN") || next_action.equals("SCAN_WAYBILL") || next_action.equals("PALLET")) {
                                Intent intent = new Intent(getApplicationContext(), SelectReceiverActivity.class);
                                intent.putExtra("json", json);
                                intent.putExtra("idSenderRow", idSenderRow);
                                intent.putExtra("idReceiverRow", idReceiverRow);
                                intent.putExtra("actioncode", actioncode);
                                intent.putExtra("nextAction", next_action);
                                startActivity(intent);
                            }
                            else if (next_action.equals("SIGN")) {
                                Intent intent = new Intent(getApplicationContext(), SignActivity.class);
                                intent.putExtra("json", json);
                                intent.putExtra("idSenderRow", idSenderRow);
                                intent.putExtra("idReceiverRow", idReceiverRow);
                                intent.putExtra("actioncode", actioncode);
                                startActivity(intent);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
