/*
 * Lists the locally stored drivers as radio buttons. Once one is picked, it opens
 * AssignDriverActivity with the shipment JSON from shared preferences, the chosen driver id and
 * the service id taken from the launching intent. The Next button stays disabled until a driver
 * button is clicked. If the intent carries no extras, neither the list nor the Next action is set
 * up.
 */
package de.welbevo.logistiqo;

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

import de.welbevo.logistiqo.sqllitehelper.AppDriverHelper;
import de.welbevo.logistiqo.sqllitetables.AppDriver;
import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;

import java.util.List;

public class SelectDriverActivity extends AppCompatActivity {
    private final static String TAG = "SelectDriverActivity";

    List<AppOrderStatus> allOrderStatus;
    SharedPreferences settings;
    /**
     * idService comes from the intent extras. idDriver stays 0 until a driver radio button is
     * clicked.
     */
    Integer idService = 0, idDriver = 0;
    Button btn_next;
    String json = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        settings = this.getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);

        setContentView(R.layout.activity_select_driver);


        btn_next = (Button) findViewById(R.id.btn_driver_next);
        // Disabled so that no assignment can start with the default driver id of 0.
        btn_next.setEnabled(false);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            AppDriverHelper appDriverHelper = new AppDriverHelper(this);
            List<AppDriver> allDrivers = appDriverHelper.getAllDrivers();

            // The shipment is read from shared preferences, not from the intent, and is "" when
            // nothing was stored.
            json = settings.getString("jsonShipment", "");

            // getInt returns 0 when the extra is missing.
            idService = bundle.getInt("idService");
            Log.i(TAG, "idService: "+idService);
            bundle.getString("action_code");


            final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.driver_radiobuttons);
            try {
                // Clears any existing buttons so that the driver list is not duplicated.
                radioGroup.removeAllViews();

                for (AppDriver drv : allDrivers) {


                    RadioButton rb = new RadioButton(this);

                    // Each button's view id is the driver id, so the checked id of the group is
                    // the driver id itself. Example: clicking the button for driver 7 sets
                    // idDriver to 7.
                    rb.setId(drv.getId());
                    rb.setText(drv.getName() + ", " + drv.getCode());
                    rb.setPadding(0, 0, 0, 10);
                    rb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the selection back from the group, then finds the same button
                            // by that id to echo its label.
                            idDriver = radioGroup.getCheckedRadioButtonId();
                            RadioButton rb = (RadioButton) findViewById(idDriver);
                            Toast.makeText(SelectDriverActivity.this, rb.getText(), Toast.LENGTH_SHORT).show();
                            btn_next.setEnabled(true);
                        }
                    });
                    radioGroup.addView(rb);

                } // end for

                // Reads idDriver and json when clicked, not when the listener is created, so the
                // latest selection is sent.
                btn_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // open driver assignment
                        Intent intent = new Intent(getApplicationContext(), AssignDriverActivity.class);

                        // pass the values ...
                        intent.putExtra("json", json); // shipment data
                        intent.putExtra("idDriver", idDriver); // driver id
                        intent.putExtra("idService", idService);
                        Log.i(TAG, "idService: "+idService+ " idDriver: "+idDriver);

                        startActivity(intent);

                    }
                });


            } catch (Exception e) {
                // Any failure while building the list is only printed, leaving the screen with
                // whatever buttons were added and Next disabled.
                e.printStackTrace();
            }

        } // end if bundle


    } // end oncreate

}
