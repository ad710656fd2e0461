/*
 * Lists the shipment's service entries as radio buttons and passes the chosen entry's id on to
 * driver selection. The shipment JSON comes from the "jsonShipment" preference. Each
 * "servicenodes" entry becomes a button whose view id is the entry's "id" and whose label shows
 * service, vehicle, driver and phone. The next button starts disabled. The first radio click
 * enables it and stores the checked id in idService, and a click on next then opens
 * SelectDriverActivity with the JSON, idService and the incoming action code.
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

public class SelectServiceActivity extends AppCompatActivity {

    SharedPreferences.Editor editor;
    SharedPreferences settings;
    /**
     * Holds the view id of the last clicked radio button, which equals the service entry's id.
     */
    Integer idService = 0;
    String json;
    Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service);

        settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);

        btn_next = (Button) findViewById(R.id.btn_service_next);
        // Stays disabled until a service button is clicked, so the next step is reached only after
        // a selection has set idService.
        btn_next.setEnabled(false);

        String actioncode;

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {

            json = settings.getString("jsonShipment", "");
            actioncode = extras.getString("actioncode");

            final RadioGroup rg = findViewById(R.id.service_radiobuttons);
            JSONArray arr = null;
            try {
                JSONObject response = new JSONObject(json);

                arr = (JSONArray) response.get("servicenodes");
                rg.removeAllViews();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jsonTC = arr.getJSONObject(i);

                    RadioButton rdbtn = new RadioButton(this);
                    // Using the entry id as the view id makes getCheckedRadioButtonId return the
                    // service id itself.
                    rdbtn.setId(jsonTC.getInt("id"));
                    rdbtn.setText(jsonTC.optString("service") +
                            ", " + jsonTC.optString("vehicle") +
                            "\n" + jsonTC.optString("driver") +
                            ", " + jsonTC.optString("phone"));
                    rdbtn.setPadding(0,0,0,10);
                    rdbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            idService = rg.getCheckedRadioButtonId();
                            RadioButton radioButton = (RadioButton) findViewById(idService);
                            Toast.makeText(SelectServiceActivity.this, radioButton.getText(), Toast.LENGTH_SHORT).show();
                            btn_next.setEnabled(true);
                        }
                    });
                    rg.addView(rdbtn);
                }
                // Same view as btn_next, looked up again. The listener set here is what runs once
                // the button is enabled.
                Button btn_service_next = (Button) findViewById(R.id.btn_service_next);

                btn_service_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), SelectDriverActivity.class);
                        intent.putExtra("json", json);
                        intent.putExtra("idService", idService);
                        intent.putExtra("actioncode", actioncode);
                        startActivity(intent);
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(SelectServiceActivity.this, "Service list could not be loaded", Toast.LENGTH_LONG).show();
            }
        }
    }
}
