/*
 * Shows an AWB order passed as a JSON extra: number, customer, date, item count, formatted weight
 * and one text line per detail node, and lets the user confirm a delivery that is stored as an
 * event in the local database. onCreate loads the order statuses, finds the views, then calls
 * fillData and setButtons in that order. fillData must run first because it parses the JSON into
 * jsonObj, which the delivery dialog later passes to AppEventUtil. Pressing the POD button asks
 * for confirmation and, on "yes", builds and stores a DELIVERED_AWB event.
 */
package de.welbevo.logistiqo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;
import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AwbActivity extends AppCompatActivity {
    String TAG = "AwbActivity";
    TextView number, customer, awb_date, awb_items, awb_weight;
    LinearLayout awb_details;
    String json;
    /**
     * Set by fillData and read by the confirmation dialog; it stays null if the JSON cannot be
     * parsed.
     */
    JSONObject jsonObj;
    AppOrderStatusHelper appOrderStatusHelper = new AppOrderStatusHelper(this);
    List<AppOrderStatus> allOrderStatus;
    Button btn_awb_pod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awb);
        // Statuses are read before the views are bound so getStatusLabel has data when the button
        // is pressed.
        allOrderStatus = appOrderStatusHelper.getAllOrderStatuss();
        Bundle intentBundle = getIntent().getExtras();
        this.json = intentBundle.getString("json");
        number = (TextView) findViewById(R.id.app_awb_number);
        customer = (TextView) findViewById(R.id.app_awb_customer);
        awb_date = (TextView) findViewById(R.id.app_awb_date);
        awb_details = (LinearLayout) findViewById(R.id.app_awb_detail_view);
        awb_items = (TextView) findViewById(R.id.app_awb_items);
        awb_weight = (TextView) findViewById(R.id.app_awb_weight);
        btn_awb_pod = (Button) findViewById(R.id.btn_awb_pod);
        fillData(json);
        setButtons();
    }

    /**
     * Fields are set one by one, so a missing key or a wrong type throws into the catch and leaves
     * the remaining fields and the detail list empty.
     */
    private void fillData(String json) {
        try {
            jsonObj = new JSONObject(json);
            number.setText(jsonObj.getString("number"));
            customer.setText(jsonObj.getString("companyName"));
            // A trailing " 00:00" is removed, so a date with a midnight time shows as the date alone.
            // Other times stay.
            awb_date.setText(jsonObj.getString("awbdate").replaceAll(" 00:00$", ""));
            awb_items.setText(jsonObj.getString("items"));
            // Groups thousands and always shows two decimals in the default locale, e.g. 1234.5
            // gives "1,234.50" with English symbols.
            DecimalFormat formatter = new DecimalFormat("#,##0.00");
            awb_weight.setText(formatter.format(jsonObj.getDouble("weight")));
            // The detailnodes value must be a JSON array or the cast throws; each node adds one
            // wrap-content TextView below any already present.
            JSONArray jsonArray = (JSONArray) jsonObj.get("detailnodes");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                TextView tv = new TextView(this);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                tv.setLayoutParams(params);
                // optString gives an empty string when a node has no formattedNumber, so such a
                // node still adds an empty line.
                tv.setText(entry.optString("formattedNumber"));
                awb_details.addView(tv);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    private void setButtons() {
        try {
            SharedPreferences settings = getSharedPreferences("logistiqo_preferences", 0);
            // Phone and vehicle are read once here and captured by the click handler, so later
            // changes to the preferences are not seen until the activity is created again.
            final String phone = settings.getString("phone", "missing phone");
            final String vehicle = settings.getString("vehicle", "missing vehicle");
            final Context context = this;

            btn_awb_pod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                            .setMessage(getResources().getString(R.string.status_will_be_change_to) + ": "
                                    + getStatusLabel("DELIVERED"))
                            .setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AppEvent appEvent = new AppEvent();
                            Integer x = 11;
                            try {
                                // The dialog names the DELIVERED status, while the event is built
                                // with the code DELIVERED_AWB.
                                AppEventUtil.initAppEvent(appEvent, jsonObj, "DELIVERED_AWB", phone, vehicle);
                                AppEventHelper appEventHelper = new AppEventHelper(getApplicationContext());
                                appEventHelper.addEvent(appEvent);

                                AppOrderStatus appOrderStatus = appOrderStatusHelper.getOrderStatus(x);

                            } catch (Exception e) {
                                e.printStackTrace();
                                // On any failure the error is printed and a toast is shown;
                                // nothing is retried.
                                Toast.makeText(context, "Delivery could not be recorded", Toast.LENGTH_LONG).show();
                            }

                        }
                    }).setNegativeButton(getResources().getString(R.string.no), null).show();
                }
            });

        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }


    /**
     * Returns the name of the first status with a matching code and stops there; without a match,
     * or with an empty list, the label stays "-".
     */
    public String getStatusLabel(String statusCode) {
        String label = "-";
        for (AppOrderStatus appOrderStatus : allOrderStatus) {
            if (appOrderStatus.getCode().equals(statusCode)) {
                label = appOrderStatus.getName();
                break;

            }

        }
        return label;

    }

}
