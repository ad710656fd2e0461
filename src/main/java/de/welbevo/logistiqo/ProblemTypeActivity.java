/*
 * Lists the problem types stored in the local database and lets the user reload them from the
 * server. onCreate reads all rows into problem_types and shows them through a ProblemTypeAdapter
 * built on that same list. The reset button deletes every local problem type and starts
 * DownloadProblemTypeTask with the problem-type servlet URL. When that task reaches onPostExecute,
 * the list is refilled from the database and the adapter is notified.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.AppProblemTypeHelper;
import de.welbevo.logistiqo.sqllitetables.AppProblemType;

import java.util.ArrayList;

public class ProblemTypeActivity extends AppCompatActivity {

    static final String TAG = "ProblemTypeActivity";

    ProblemTypeAdapter adapter;
    Context context;
    ListView problem_type_list;

    /**
     * The adapter holds this same list instance, so refreshes must change it in place rather than
     * assign a new list.
     */
    private ArrayList<AppProblemType> problem_types;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_type);
        context = this;

        AppProblemTypeHelper db = new AppProblemTypeHelper(this);
        problem_types = db.getAllProblemTypes();

        problem_type_list = (ListView) findViewById(R.id.problem_type_list);
        adapter = new ProblemTypeAdapter(this, R.layout.problem_type_row, problem_types);
        problem_type_list.setAdapter(adapter);

        Button reset_problem_types = (Button) findViewById(R.id.reset_problem_types);
        reset_problem_types.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Local rows are removed before the download starts.
                new AppProblemTypeHelper(context).deleteAllProblemType();
                Log.i(TAG, "---> starting DownloadProblemTypeTask");
                SharedPreferences settings = getSharedPreferences("logistiqo_preferences", 0);
                String url = Config.PROTOCOL
                        + Config.getServer1()
                        + Config.PROBLEM_TYPE_SERVLET;
                new DownloadProblemTypeTask(ProblemTypeActivity.this) {
                    // the list shows the downloaded rows
                    @Override
                    protected void onPostExecute(String result) {
                        // Clearing and refilling in place keeps the adapter's reference valid. db
                        // is the helper created in onCreate, captured by this anonymous class.
                        problem_types.clear();
                        problem_types.addAll(db.getAllProblemTypes());
                        adapter.notifyDataSetChanged();
                    }
                }.execute(url);
            }
        });
    }
}
