/*
 * Shows the locally stored shipment types in a list and lets the user replace them with a fresh
 * download from the server. onCreate loads the rows through the helper into shipment_types, which
 * the adapter shares. The reset button deletes all rows, runs DownloadShipmentType.start against
 * the servlet URL on a background thread, and then refills the same list on the UI thread and
 * tells the adapter to redraw.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.ShipmentTypeHelper;
import de.welbevo.logistiqo.sqllitetables.ShipmentType;

import java.util.ArrayList;

public class ShipmentTypeActivity extends AppCompatActivity {
    static final String TAG = "ShipmentTypeActivity";
    ShipmentTypeAdapter adapter;
    ListView shipment_type_list;
    private ArrayList<ShipmentType> shipment_types;
    Context context;

    /**
     * Created when the field is initialized, before onCreate runs, with the activity as its
     * context.
     */
    ShipmentTypeHelper shipmentTypehelper = new ShipmentTypeHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_type);
        context = this;

        shipment_types = shipmentTypehelper.getAllShipmentTypes();
        shipment_type_list = (ListView) findViewById(R.id.shipment_type_list);
        // The adapter receives this exact list object, so the refresh below changes it in place
        // rather than replacing it.
        adapter = new ShipmentTypeAdapter(ShipmentTypeActivity.this, R.layout.shipment_type_row, shipment_types);
        shipment_type_list.setAdapter(adapter);

        Button button_reset = (Button) findViewById(R.id.reset_shipment_types);
        button_reset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The delete runs on the UI thread before the download starts, and the list on
                // screen keeps showing the old rows until the refresh.
                shipmentTypehelper.deleteAllShipmentType();

                Log.i(TAG,"---> starting ShipmentTypeActivity");
                getSharedPreferences("logistiqo_preferences",
                        0);

                String urlString = Config.PROTOCOL + Config.getServer1()
                        + Config.SHIPMENTTYPE_SERVLET;
                DownloadShipmentType downloadshipmenttype = new DownloadShipmentType(context);
                // AsyncTask.execute runs the Runnable on the shared background executor, keeping
                // the network download off the UI thread.
                AsyncTask.execute(new Runnable() {
                    public void run() {
                        downloadshipmenttype.start(urlString);
                        // the list shows the downloaded rows
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The list is changed on the UI thread because the adapter reads
                                // it there while drawing.
                                shipment_types.clear();
                                shipment_types.addAll(shipmentTypehelper.getAllShipmentTypes());
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }
        });
    }
}
