/*
 * Lists the checkbox detail rows stored on the device and lets the user replace them with rows
 * from the server. The adapter displays the checkbox_details list. The reset button deletes every
 * stored row and runs DownloadCheckboxDetailTask with the checkbox servlet URL. When the task
 * finishes, the list is refilled in place from the database and the adapter is notified. The flow
 * is the same as the barcode type screen.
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
import de.welbevo.logistiqo.sqllitehelper.CheckboxDetailHelper;
import de.welbevo.logistiqo.sqllitetables.CheckboxDetail;

import java.util.ArrayList;

public class CheckboxDetailActivity extends AppCompatActivity {

    static final String TAG = "CheckboxDetailActivity";
    CheckboxDetailAdapter adapter;
    ListView checkbox_detail_list;
    Context context;
    /**
     * Shared with the adapter; it is cleared and refilled, never replaced, so the adapter keeps
     * pointing at the current rows.
     */
    private ArrayList<CheckboxDetail> checkbox_details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkbox_detail);

        context = this;

        CheckboxDetailHelper checkbox_detail_helper = new CheckboxDetailHelper(this);

        // The list is read here, and again when the reset below has downloaded the rows.
        checkbox_details = checkbox_detail_helper.getAllCheckboxDetails();

        checkbox_detail_list = (ListView) findViewById(R.id.checkbox_detail_list);
        adapter = new CheckboxDetailAdapter(this, R.layout.checkbox_detail_row,
                checkbox_details);
        checkbox_detail_list.setAdapter(adapter);

        /* RESET checkbox_details */
        Button reset_checkbox_details = (Button) findViewById(R.id.reset_checkbox_details);
        reset_checkbox_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CheckboxDetailHelper checkbox_detail_helper = new CheckboxDetailHelper(context);
                // Clearing the table first means that after the download it holds only the newly
                // stored rows.
                checkbox_detail_helper.deleteAllCheckboxDetail();

                String webservice;
                Log.i(TAG, "---> starting DownloadCheckboxDetailTask");

                getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
                /* START WEBSERVICE */
                webservice = Config.PROTOCOL + Config.getServer1() + Config.CHECKBOX_SERVLET;

                // The subclass's onPostExecute runs on the UI thread once the background work is
                // done, so it can refresh the list view.
                DownloadCheckboxDetailTask checkbox_detail_task = new DownloadCheckboxDetailTask(CheckboxDetailActivity.this) {
                    // the list shows the downloaded rows
                    @Override
                    protected void onPostExecute(String result) {
                        checkbox_details.clear();
                        // Reads the table through the helper made in this click, so the refilled
                        // list matches what the download stored.
                        checkbox_details.addAll(checkbox_detail_helper.getAllCheckboxDetails());
                        adapter.notifyDataSetChanged();
                    }
                };
                checkbox_detail_task.execute(new String[]{webservice});

            }
        });
    }
}
