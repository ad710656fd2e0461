/*
 * Shows the storage locations held in the local database in a list and lets the user replace them
 * with a fresh download. The same ArrayList is handed to the adapter and later refilled in place.
 * After the reset button deletes the local rows and the download task finishes, clear, addAll and
 * notifyDataSetChanged are enough to redraw the list.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.StoreLocationHelper;
import de.welbevo.logistiqo.sqllitetables.StorageLocation;

import java.util.ArrayList;

public class StorageLocationActivity extends AppCompatActivity {
    Context context;
    StorageLocationAdapter adapter;
    /**
     * Shared with the adapter, so refill it in place rather than reassigning it, or the list view
     * keeps showing the old object.
     */
    private ArrayList<StorageLocation> storage_spaces;
    ListView storage_space_list;

    static final String TAG = "StorageLocationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_space);
        this.context = this;

        StoreLocationHelper helper = new StoreLocationHelper(this);
        storage_spaces = helper.getAllStorageLocations();

        storage_space_list = findViewById(R.id.storage_space_list);
        adapter = new StorageLocationAdapter(this, R.layout.storage_space_row, storage_spaces);
        storage_space_list.setAdapter(adapter);

        Button button_reset = findViewById(R.id.reset_storage_spaces);
        button_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreLocationHelper helper = new StoreLocationHelper(context);
                // The local rows are gone from here on, but the list keeps showing them until
                // onPostExecute reloads storage_spaces.
                helper.deleteAllStorageLocation();

                Log.i(TAG, "---> starting DownloadStorageLocationTask");
        		getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
            	String url = Config.PROTOCOL + Config.getServer1() + Config.STORE_LOC_SERVLET;
            	DownloadStorageLocationTask task = new DownloadStorageLocationTask(StorageLocationActivity.this) {
            		// the list shows the downloaded rows
            		@Override
            		protected void onPostExecute(String result) {
            			// Runs on the main thread after the download and rereads the database, so
            			// the view matches whatever the task stored.
            			storage_spaces.clear();
            			storage_spaces.addAll(helper.getAllStorageLocations());
            			adapter.notifyDataSetChanged();
            		}
            	};
            	task.execute(url);
            }

        });
    }
}
