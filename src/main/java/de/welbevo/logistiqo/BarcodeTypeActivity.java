/*
 * Lists the barcode types stored on the device and lets the user replace them with fresh ones from
 * the server. onCreate loads every row through BarcodeTypeHelper into barcode_types, which the
 * adapter displays. The reset button deletes every stored type and runs DownloadBarcodeTypeTask
 * with the servlet URL. When the task finishes, the same list is refilled from the database and
 * the adapter is notified.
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
import de.welbevo.logistiqo.sqllitehelper.BarcodeTypeHelper;
import de.welbevo.logistiqo.sqllitetables.BarcodeType;

import java.util.ArrayList;

public class BarcodeTypeActivity extends AppCompatActivity {

    static final String TAG = "BarcodeTypeActivity";
    BarcodeTypeAdapter adapter;
    ListView barcode_type_list;
    Context context;
    /**
     * This exact list object is shared with the adapter. The reset changes it in place with clear
     * and addAll rather than replacing it, so the adapter sees the new rows.
     */
    private ArrayList<BarcodeType> barcode_types;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_type);

        context = this;

        BarcodeTypeHelper barcode_type_helper = new BarcodeTypeHelper(this);

        barcode_types = barcode_type_helper.getAllBarcodeTypes();

        barcode_type_list = (ListView) findViewById(R.id.barcode_type_list);
        adapter = new BarcodeTypeAdapter(this, R.layout.barcode_type_row,
                barcode_types);
        barcode_type_list.setAdapter(adapter);

        /* RESET barcode_types */
        Button reset_barcode_types = (Button) findViewById(R.id.reset_barcode_types);
        reset_barcode_types.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BarcodeTypeHelper barcode_type_helper = new BarcodeTypeHelper(context);
                // Deleting before the download leaves the table with only the rows the task
                // stores.
                barcode_type_helper.deleteAllBarcodeType();

                String webservice;
                Log.i(TAG, "---> starting DownloadBarcodeTypeTask");

                getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
                /* START WEBSERVICE */
                webservice = Config.PROTOCOL + Config.getServer1() + Config.BARCODE_TYPE_SERVLET;

                // The subclass's onPostExecute runs on the UI thread after the background work,
                // which is why it can touch the adapter.
                DownloadBarcodeTypeTask barcode_type_task = new DownloadBarcodeTypeTask(BarcodeTypeActivity.this) {
                    // the list shows the downloaded rows
                    @Override
                    protected void onPostExecute(String result) {
                        barcode_types.clear();
                        // Re-reads the table through the helper created in this click, so the list
                        // shows what the download stored.
                        barcode_types.addAll(barcode_type_helper.getAllBarcodeTypes());
                        adapter.notifyDataSetChanged();
                    }
                };
                barcode_type_task.execute(new String[]{webservice});

            }
        });
    }
}
