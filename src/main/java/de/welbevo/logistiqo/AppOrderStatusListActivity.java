/*
 * Shows the locally stored order statuses in a list and lets the user reload them from the server.
 * onCreate reads every status through the helper into one list that the adapter also holds. The
 * reset button deletes the stored statuses, starts a DownloadStatusTask against a URL built from
 * Config, and when the task finishes it refills that same list from the helper and tells the
 * adapter to redraw.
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
import de.welbevo.logistiqo.sqllitehelper.AppDriverHelper;
import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;

import java.util.ArrayList;

public class AppOrderStatusListActivity extends AppCompatActivity {

	AppOrderStatusAdapter adapter;
	Context context;
	AppOrderStatusHelper appOrderStatusHelper = new AppOrderStatusHelper(this);
	/**
	 * The adapter is built on this exact list object, so later updates must change its contents
	 * rather than assign a new list.
	 */
	private ArrayList<AppOrderStatus> AppOrderStatuss;
	ListView app_order_status_list;
	private final static String TAG = "AppOrderStatusList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_order_status_list);
		AppOrderStatuss = appOrderStatusHelper.getAllOrderStatuss();
		context = this;
		app_order_status_list = (ListView) findViewById(R.id.app_order_status_list);
		adapter = new AppOrderStatusAdapter(this, R.layout.app_order_status_row,
				AppOrderStatuss);
		app_order_status_list.setAdapter(adapter);

		Button reset = (Button) findViewById(R.id.reset_app_order_statuses);
		reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppDriverHelper appDriverHelper = new AppDriverHelper(context);
				// The stored statuses are deleted before the download starts, so the rows read
				// back in onPostExecute come only from this download.
				appOrderStatusHelper.deleteAllOrderStatus();
				Log.i(TAG, "---> starting DownloadStatusTask");

				SharedPreferences settings = getSharedPreferences(
						"logistiqo_preferences", 0);
				String driverStartUrl = Config.PROTOCOL + Config.getServer1() + Config.STATUSSERVLET;
				new DownloadStatusTask(AppOrderStatusListActivity.this) {
					// the list shows the downloaded rows
					@Override
					protected void onPostExecute(String result) {
						// Clearing and refilling in place keeps the adapter and this field
						// pointing at one list; notifyDataSetChanged then makes the ListView
						// redraw from it.
						AppOrderStatuss.clear();
						AppOrderStatuss.addAll(appOrderStatusHelper.getAllOrderStatuss());
						adapter.notifyDataSetChanged();
					}
				}.execute(driverStartUrl);
			}
		});
	}
}
