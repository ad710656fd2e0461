/*
 * Settings hub whose options menu opens one configuration or list screen per item. The menu comes
 * from menu_more_setting and sits on the layout's toolbar. Each matched item starts its activity
 * with an explicit intent, and all but the message item report the selection as handled.
 */
package de.welbevo.logistiqo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class MoreSettingsActivity extends AppCompatActivity {


    private static final String TAG = "MoreSettings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar from the layout becomes the action bar, which is where the options menu
        // appears.
        setSupportActionBar(toolbar);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_more_setting, menu);
        // Returning true makes the menu show.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Each branch below matches one menu id and opens the screen for it.
        if (id == R.id.action_settings_scan) {
            Intent intentSettingScanActivity = new Intent(MoreSettingsActivity.this, SettingScanActivity.class);
            startActivity(intentSettingScanActivity);
            return true;
        }

        if (id == R.id.action_storage_spaces) {
            Intent intent = new Intent(MoreSettingsActivity.this, StorageLocationActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_app_order_status_list) {

            Intent intent = new Intent(MoreSettingsActivity.this, AppOrderStatusListActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_app_shipment_type_list) {

            Intent intent = new Intent(MoreSettingsActivity.this, ShipmentTypeActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_app_problem_type_list) {

            Intent intent = new Intent(MoreSettingsActivity.this, ProblemTypeActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_barcode_type_list) {

            Intent intent = new Intent(MoreSettingsActivity.this, BarcodeTypeActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_checkbox_detail_list) {

            Intent intent = new Intent(MoreSettingsActivity.this, CheckboxDetailActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_site) {
            Intent intent = new Intent(MoreSettingsActivity.this, BranchActivity.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_location) {
            // The location screen opens only on API level 16 or higher; on older devices the item
            // does nothing but still counts as handled.
            if (Build.VERSION.SDK_INT >= 16)
                startActivity(new Intent(MoreSettingsActivity.this, LocationUpdateActivity.class));
            return true;
        }

        // Unlike the other items, this branch does not return true, so after starting
        // MessageActivity control falls through to the superclass, whose result is returned.
        if (id == R.id.action_message) {
            Intent intent = new Intent(MoreSettingsActivity.this, MessageActivity.class);
            startActivity(intent);
        }

        // Ids not matched above go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
