/*
 * Lists the stored branches and reloads them from the server on request. onCreate reads all
 * branches into sites, which BranchAdapter displays. The reset button runs a new LoadBranchTask:
 * in the background it deletes every branch row and calls DownloadBranch.start with the servlet
 * URL. Then onPostExecute refills sites from the database and notifies the adapter, so the list
 * shows whatever the table holds once start has returned.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.BranchHelper;
import de.welbevo.logistiqo.sqllitetables.Branch;

import java.util.ArrayList;

public class BranchActivity extends AppCompatActivity {

    static final String TAG = "BranchActivity";
    BranchAdapter adapter;
    ListView site_list;
    Context context;
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    String phone, alpha2;
    /**
     * Shared with the adapter and changed only in place, so notifyDataSetChanged picks up the new
     * rows.
     */
    private ArrayList<Branch> sites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch);

        context = this;

        BranchHelper site_helper = new BranchHelper(this);

        sites = site_helper.getAllBranchs();

        settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
        editor = settings.edit();

        phone = settings.getString("phone", "");
        alpha2 = settings.getString("alpha2", "");

        site_list = (ListView) findViewById(R.id.site_list);
        adapter = new BranchAdapter(this, R.layout.branch_row, sites);
        site_list.setAdapter(adapter);

        Button reset_sites = (Button) findViewById(R.id.reset_sites);
        reset_sites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task object is made on each click because an AsyncTask instance can be
                // executed only once.
                new LoadBranchTask().execute(new String[]{phone});

            }
        });
    }

    /**
     * Deletes all records in Branch table (from SQLite DB) and redownloads them
     */
    class LoadBranchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            BranchHelper help = new BranchHelper(context);
            // The delete and the download run in doInBackground, off the UI thread.
            help.deleteAllBranch();

            String webservice;
            Log.i(TAG, "---> starting DownloadBranchTask");

            getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
            /* START WEBSERVICE */
            webservice = Config.PROTOCOL + Config.getServer1() + Config.BRANCH_SERVLET;

            DownloadBranch downloadbranch = new DownloadBranch(context);

            // onPostExecute runs only after this call returns, so the reload sees whatever start
            // has written by then.
            downloadbranch.start(webservice);

            return null;
        }

        // the list shows the downloaded rows
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, which allows the adapter to be updated here.
            sites.clear();
            sites.addAll(new BranchHelper(context).getAllBranchs());
            adapter.notifyDataSetChanged();
        }

    }

}
