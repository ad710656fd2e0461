/*
 * Shows the header of one manifest passed as a JSON string in the "jsonManifest" intent extra. The
 * order-status list is also loaded from the local database so getStatusLabel can turn status codes
 * into names. A JSON error is printed, and views after the failing key stay unset.
 */
package de.welbevo.logistiqo;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManifestStatusActivity extends AppCompatActivity {

    private static final String TAG = "ManifestStatusActivity";
    /**
     * Built at field initialization with the activity as its context, before onCreate runs.
     */
    AppOrderStatusHelper appOrderStatusHelper = new AppOrderStatusHelper(this);
    List<AppOrderStatus> allOrderStatus;
    JSONObject jsonObj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manifest_status);
        Log.i(TAG, "onCreate");

        // Loaded before parsing, so getStatusLabel has its list even when the manifest JSON fails.
        allOrderStatus = appOrderStatusHelper.getAllOrderStatuss();
        Bundle extras = getIntent().getExtras();
        String jsonManifest = extras.getString("jsonManifest");
        try {
            jsonObj = new JSONObject(jsonManifest);
            fillData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void fillData() {

        try {
            LinearLayout depotLayout = (LinearLayout) findViewById(R.id.depot_layout);
            TextView textViewNumber = (TextView) findViewById(R.id.manifest_number);
            TextView textViewReference = (TextView) findViewById(R.id.manifest_reference);
            TextView textViewType = (TextView) findViewById(R.id.manifest_type);
            TextView textViewDate = (TextView) findViewById(R.id.manifest_date);
            TextView textViewFromDepot = (TextView) findViewById(R.id.manifest_from_depot);
            TextView textViewToDepot = (TextView) findViewById(R.id.manifest_to_depot);
            TextView textViewDescription = (TextView) findViewById(R.id.manifest_description);

            // getString throws for a missing key, which ends fillData and leaves every later view
            // unset. The optString reads below cannot fail that way.
            textViewNumber.setText(jsonObj.getString("number"));
            Log.i(TAG, jsonObj.getString("number"));

            // The depot row is hidden only when both depots are empty or missing, and "type" is
            // set only when the row is shown. So a manifest with no depots never fills the type
            // view.
            if (jsonObj.optString("fromdepot", "").length() == 0 && jsonObj.optString("todepot", "").length() == 0) {
                depotLayout.setVisibility(View.GONE);
            } else {
                textViewFromDepot.setText(jsonObj.optString("fromdepot", ""));
                textViewToDepot.setText(jsonObj.optString("todepot", ""));
                depotLayout.setVisibility(View.VISIBLE);
                textViewType.setText(jsonObj.getString("type"));
            }

            // Removes a trailing " 00:00" time from the date text.
            textViewDate.setText(jsonObj.getString("date").replaceAll(" 00:00$", ""));
            textViewDescription.setText(jsonObj.getString("description"));

            // This is the same manifest_date view set above, so it is set to the same date text
            // without a " 00:00" time.
            TextView textViewManifestDate = (TextView) findViewById(R.id.manifest_date);
            textViewManifestDate.setText(jsonObj.getString("date").replaceAll(" 00:00$", ""));
            TextView textViewManifesteference = (TextView) findViewById(R.id.manifest_reference);
            // The reference view is set last, so a missing "date" or "description" key stops it
            // from being filled.
            textViewManifesteference.setText(jsonObj.getString("reference"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches the loaded statuses in order and returns the name of the first whose code equals
     * ordercode exactly. It returns "-" when none matches, for example for an unknown or
     * differently cased code.
     */
    public String getStatusLabel(String ordercode) {
        for (AppOrderStatus item : allOrderStatus) {
            if (item.getCode().equals(ordercode)) {
                return item.getName();
            }
        }
        return "-";
    }
}
