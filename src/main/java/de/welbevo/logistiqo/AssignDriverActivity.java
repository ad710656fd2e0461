/*
 * Shows an order received as a JSON extra together with the driver chosen for it, and on
 * confirmation stores an ASSIGNED event for that order in the local database. onCreate reads the
 * json, idService, idDriver and action_code extras, fills the order fields, looks the driver up
 * through AppDriverHelper and loads every order status. The OK button opens a yes/no dialog whose
 * message names the target status through getStatusLabel; only "yes" builds the event from the
 * order JSON, the stored phone and vehicle, the driver, the service and the driver's company, and
 * hands it to AppEventHelper.
 */
package de.welbevo.logistiqo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.sqllitehelper.AppDriverHelper;
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitetables.AppDriver;
import de.welbevo.logistiqo.sqllitetables.AppEvent;
import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;

import java.util.List;

import org.json.JSONObject;

public class AssignDriverActivity extends AppCompatActivity {

    final private static String TAG = "AssignDriverActivity";
    JSONObject jsonObj = null;
    TextView driver;
    String json;
    AppEventHelper appEventHelper = new AppEventHelper(this);
    /**
     * Filled in onCreate and read by getStatusLabel, so it holds data only after onCreate has run.
     */
    List<AppOrderStatus> allOrderStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_driver);

        // get the orderJson from the calling activity
        Bundle extras = getIntent().getExtras();
        json = extras.getString("json");
        // lets transform the json string into a json object
        try {
            // Fields are filled in order and any missing key throws into the catch below, leaving
            // the rest empty; e.g. without "customerReference", the reference and both dates stay
            // blank while number and customer are shown.
            jsonObj = new JSONObject(json);
            TextView number = (TextView) findViewById(R.id.app_order_assign_number);
            number.setText(jsonObj.getString("number"));
            TextView customer = (TextView) findViewById(R.id.app_order_assign_customer);
            customer.setText(jsonObj.getString("companyName"));
            TextView customer_ref = (TextView) findViewById(R.id.app_order_assign_customer_reference);
            TextView loadon_date = (TextView) findViewById(R.id.app_order_assign_loadon_date);
            TextView unloadon_date = (TextView) findViewById(R.id.app_order_assign_unloadon_date);
            customer_ref.setText(jsonObj.getString("customerReference"));
            loadon_date.setText(jsonObj.getString("loadon"));

            // The unload date is shown only when it differs from the load date, and with a leading
            // " - " so the two views read as a range such as "loadon - unloadon".
            if (!jsonObj.getString("unloadon").equals(
                    jsonObj.getString("loadon")))
                unloadon_date.setText(" - " + jsonObj.getString("unloadon"));
        } catch (final Exception e) {
            e.printStackTrace();
        }
        try {
            jsonObj = new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Bundle.getInt gives 0 when the key is absent, so a missing id reaches the driver lookup
        // and the event as 0.
        Integer idService = extras.getInt("idService");
        final Integer idDriver = extras.getInt("idDriver");

        final String action_code = extras.getString("action_code");

        AppOrderStatusHelper oshelper = new AppOrderStatusHelper(
                getApplicationContext());
        AppDriverHelper appDriverHelper = new AppDriverHelper(
                getApplicationContext());

        final AppDriver appdriver = appDriverHelper.getDriver(idDriver);

        TextView name = (TextView) findViewById(R.id.app_order_assign_driver);
        name.setText(appdriver.getName());
        name = (TextView) findViewById(R.id.app_order_assign_phone);
        name.setText(appdriver.getCode());
        name = (TextView) findViewById(R.id.app_order_assign_sub);
        name.setText(appdriver.getDescription());
        // The statuses are read once here; the dialog label below uses this snapshot.
        allOrderStatus = oshelper.getAllOrderStatuss();

        final Context context = this;
        Button button = (Button) findViewById(R.id.btn_driver_ok);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setMessage(
                                getResources().getString(
                                        R.string.status_will_be_change_to)
                                        + ": "
                                        + getStatusLabel("ASSIGNED"))
                        .setCancelable(false)
                        .setPositiveButton(
                                getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        // Phone and vehicle are read when "yes" is pressed, so the
                                        // event carries the values stored at that moment, or the
                                        // "missing ..." defaults if none were saved.
                                        SharedPreferences settings = getSharedPreferences(
                                                "logistiqo_preferences", 0);
                                        String phone = settings.getString(
                                                "phone", "missing phone");
                                        String vehicle = settings.getString(
                                                "vehicle", "missing vehicle");

                                        AppEvent appEvent = new AppEvent();
                                        try {
                                            // The order JSON passes through initAppEvent with the
                                            // code "ASSIGNED" first, and the ids are set
                                            // afterwards, so the values written here are what the
                                            // event holds when stored.
                                            AppEventUtil.initAppEvent(appEvent,
                                                    jsonObj, "ASSIGNED",
                                                    phone, vehicle);
                                            appEvent.setIdDriver(idDriver);
                                            appEvent.setIdService(idService);
                                            Log.i(TAG, "idService: "
                                                    + String.valueOf(idService)
                                                    + " idDriver: "
                                                    + String.valueOf(idDriver));
                                            if (appdriver != null) {
                                                // The subcontractor of the event is the company of
                                                // the selected driver.
                                                appEvent.setIdSubcontractor(appdriver.getIdCompany());
                                                Log.i(TAG, "idService: "
                                                        + String.valueOf(idService)
                                                        + " idDriver: "
                                                        + String.valueOf(idDriver)
                                                        + " idSubcontractor: "
                                                        + appEvent
                                                        .getIdSubcontractor());
                                            }
                                            // The event is stored only if every step above
                                            // succeeded; any exception skips this and is just
                                            // printed, so nothing is saved and the user sees no
                                            // message.
                                            appEventHelper.addEvent(appEvent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.no),
                                null).show();

            }
        });
    }

    /**
     * Returns the name of the first status whose code equals statusCode, or "-" when the list has
     * none; e.g. with no "ASSIGNED" status the dialog ends in ": -".
     */
    public String getStatusLabel(String statusCode) {

        for (AppOrderStatus appOrderStatus : allOrderStatus) {
            if (appOrderStatus.getCode().equals(statusCode))
                return appOrderStatus.getName();
        }
        return "-";
    }

}
