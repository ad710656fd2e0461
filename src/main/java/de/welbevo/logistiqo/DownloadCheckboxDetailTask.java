/*
 * Runs the checkbox detail download as an AsyncTask, so the HTTP request and the merge into the
 * local checkbox detail table happen on a background thread once execute is called with the
 * endpoint URL. doInBackground sends client name, phone and a timestamp, buffers the response and
 * hands it to processResultString. That method updates rows whose id matches a JSON node and
 * inserts the others.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.CheckboxDetailHelper;
import de.welbevo.logistiqo.sqllitetables.CheckboxDetail;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Download all CheckboxDetail from URL and update if exist or insert new CheckboxDetail
 * */
class DownloadCheckboxDetailTask extends AsyncTask<String, Integer, String> {
	/**
	 * Becomes false when doInBackground finishes, after success or a caught failure.
	 */
	public boolean running = true;
	private Context context;

	private static final String TAG = "DownloadCheckboxDetailTask";

	private static String uniqueID = null;
	private PowerManager.WakeLock mWakeLock;

	public DownloadCheckboxDetailTask(Context context) {
		this.context = context;

	} // end Constructor


	/**
	 * The null returned here becomes the result delivered to onPostExecute, which this class does
	 * not override, so completion shows only through the running flag and the database.
	 */
	@Override
	protected String doInBackground(String... arg0) {
		String result = "";
		HttpURLConnection conn = null;
		try {
			SharedPreferences prefs = context.getSharedPreferences("logistiqo_preferences",
					Context.MODE_PRIVATE);
			String client = prefs.getString("client_name", "Log");
			String phone = prefs.getString("phone", "");

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN);
			String timeStamp = sdf.format(new Date());

			URL url = new URL(arg0[0]);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(10000 /* milliseconds */);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			Uri.Builder builder = new Uri.Builder().appendQueryParameter("client", client)
					.appendQueryParameter("phone", phone).appendQueryParameter("timeStamp", timeStamp);
			String query = builder.build().getEncodedQuery();
			Log.i(TAG, arg0[0] + "?" + query);

			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			// The writer and stream are closed in finally, so a failed write still releases them
			// before the exception reaches the outer catch.
			try {
				writer.write(query);
				writer.flush();
			} finally {
				writer.close();
				os.close();
			}
			int responseCode = conn.getResponseCode();
			Log.i(TAG, "--->" + responseCode);
			if (responseCode == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),
						"UTF-8"));
				// The reader is likewise closed even when a read hits the 10 second limit set
				// above.
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						result += line;
					}
				} finally {
					reader.close();
				}
				processResultString(result);

			} else {
				// A non-200 status ends up in the catch below with the code as the message, and no
				// merge happens.
				throw new Exception(responseCode + "  ");
			}

		} catch (Exception e) {
			Log.e(TAG, arg0[0]);
			e.printStackTrace();

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		running = false;
		return null;
	}

	private void processResultString(String resultString) {
		CheckboxDetailHelper dl = new CheckboxDetailHelper(context);
		List<CheckboxDetail> checkboxes = dl.getAllCheckboxDetails();

		try {

			// A body that is empty or not a JSON object makes this constructor throw; the catch
			// logs it and the table stays unchanged.
			JSONObject json = new JSONObject(resultString);
			JSONArray jsonArray = (JSONArray) json.get("nodes");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);

				boolean changeObject = false;
				for (CheckboxDetail myObj : checkboxes) {
					if (myObj.getId() == object.getInt("id")) {
						changeObject = true;
						// Rewriting the id changes nothing, since it already equals the node's id.
						myObj.setId(object.getInt("id"));
						myObj.setPosition(object.getInt("position"));
						myObj.setName(object.optString("name"));
						myObj.setFontStyle(object.optString("fontstyle"));
						myObj.setIdAppCheckbox(object.getInt("idcb"));
						myObj.setType(object.optString("type"));

						dl.updateCheckboxDetail(myObj);
						break;
					}
				}

				// Inserted rows are not added to the checkboxes snapshot, so a new id that appears
				// twice in one response is inserted again.
				if (!changeObject) {
					CheckboxDetail myObj = new CheckboxDetail();
					myObj.setId(object.getInt("id"));
					myObj.setPosition(object.getInt("position"));
					myObj.setName(object.optString("name"));
					myObj.setFontStyle(object.optString("fontstyle"));
					myObj.setIdAppCheckbox(object.getInt("idcb"));
					myObj.setType(object.optString("type"));
					dl.addCheckboxDetail(myObj);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
