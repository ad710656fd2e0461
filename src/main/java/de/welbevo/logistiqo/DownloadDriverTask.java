/*
 * Background version of the driver download. doInBackground sends the stored phone and vehicle
 * with a timestamp to the URL in params[0], collects the body and passes it to
 * processResultString. That method stores the current node's settings in the shared preferences
 * and inserts or updates each node in the local driver table by id. It reads fewer settings than
 * DownloadDriver and treats manager as required. The returned string is always null, so callers
 * see the outcome only through the stored data and the running flag.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.AppDriverHelper;
import de.welbevo.logistiqo.sqllitetables.AppDriver;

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

class DownloadDriverTask extends AsyncTask<String, Integer, String> {

    /**
     * Set true when doInBackground starts and false after its try block, whether or not the
     * download succeeded, because the catch does not return.
     */
    public boolean running = true;
    private Context  context;
    private PowerManager.WakeLock mWakeLock;
    private static String uniqueID = null;
    private static final String TAG = "DownloadDriverTask";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    public DownloadDriverTask(Context context) {
        this.context = context;
    }

    /**
     * Runs on the AsyncTask worker thread, keeping the network and database work off the UI
     * thread; params[0] must be the server URL.
     */
    @Override
    protected String doInBackground(String... params) {
        String result = "";
        running = true;
        HttpURLConnection conn = null;
        try {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
            String phone = sharedPreferences.getString("phone", "");
            String vehicle = "";

            // A value stored under "vehicle" with a non-String type makes getString throw
            // ClassCastException. The inner try keeps vehicle empty in that case instead of
            // aborting the download.
            try{
                vehicle = sharedPreferences.getString("vehicle", "");}
            catch (Exception e){
                e.printStackTrace();
            }


            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());
            URL url = new URL(params[0]);
            conn = (HttpURLConnection) url.openConnection();
            // Shorter than in DownloadDriver: 15 seconds to connect and 10 seconds per read.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Request parameters, written to the request body
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("phone", phone)
                    .appendQueryParameter("vehicle", vehicle)
                    .appendQueryParameter("timestamp", timestamp);
            // With empty defaults, unset values go out blank, as in phone=&vehicle=&timestamp=.
            String query = builder.build().getEncodedQuery();
            Log.i(TAG, "--->" + url.toString() + "?" + query);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();


            Log.i(TAG, "---> " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                // The finally closes the reader even when a read fails partway.
                try {
                    while ((line = br.readLine()) != null) {
                        result += line;
                    }
                } finally {
                    br.close();
                }
            } else {
                throw new Exception(String.valueOf(responseCode)+ "  ");
            }



            // Unlike DownloadDriver, there is no leading "{" check. A non-JSON body makes the
            // JSONObject constructor throw inside processResultString, where it is only printed.
            processResultString(result, sharedPreferences);
        } catch (Exception e) {
            // Logs the URL at error level; the exception detail goes to printStackTrace.
            Log.e(TAG, params[0]);
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        running = false;
        return null;
    }



    /**
     * Same flow as in DownloadDriver with fewer keys. Here manager uses getBoolean, so a current
     * node without it throws before commit. That saves no preferences and also skips the
     * driver-table update for that node and every later one.
     */
    private void processResultString(String result1, SharedPreferences sharedPref) {
       AppDriverHelper driverdb = new AppDriverHelper(context);

        List<AppDriver> drivers = driverdb.getAllDrivers();
        try {
            JSONObject jObject = new JSONObject(result1);
            JSONArray nodes = (JSONArray) jObject.get("nodes");
            for (int i = 0; i < nodes.length(); i++) {

                JSONObject JElement = nodes.getJSONObject(i);
                if (JElement.getBoolean("current")) {
                    Log.i(TAG, "--->Update Client:" + JElement.optString("client_name") + " "+ JElement.getBoolean("scan_awb") + " " + JElement.optString("name")+ " " + JElement.getBoolean("scan_article"));
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Remove and put share one editor, so the committed result is just the new
                    // vehicle value.
                    editor.remove("vehicle");
                    editor.putString("vehicle", JElement.optString("vehicle"));
                    editor.putBoolean("with_airwaybill", JElement.getBoolean("scan_awb"));
                    editor.putBoolean("with_warehouse", JElement.getBoolean("scan_warehouse"));
                    editor.putBoolean("isperson", JElement.getBoolean("isperson"));
                    editor.putBoolean("with_article", JElement.getBoolean("scan_article"));
                    editor.putBoolean("isvehicle", JElement.getBoolean("isvehicle"));
                    editor.putString("client_name", JElement.optString("client_name"));
                    editor.putString("name", JElement.optString("name"));
                    editor.putBoolean("manager",JElement.getBoolean("manager"));
                    editor.putInt("server", JElement.getInt("server"));
                    // Calls getInt again only for logging; the value matches the one stored above.
                    Log.i(TAG, "----> servr:" + JElement.getInt("server"));
                    editor.commit();
                }

                boolean driver_exist = false;
                // Linear search of the snapshot read before the loop; a matching row is refreshed
                // in place and the search stops.
                for(AppDriver driver : drivers){
                    if (driver.getId()==JElement.getInt("id")){
                        driver_exist = true;
                        driver.setId(JElement.getInt("id"));
                        driver.setCode(JElement.optString("code"));
                        driver.setName(JElement.optString("name"));
                        driver.setDescription(JElement.optString("description"));
                        driver.setIdCompany(JElement.getInt("idCompany"));
                        driverdb.updateDriver(driver);
                        break;
                    }}
                // No snapshot entry matched, so a new row is added. An id repeated within one
                // response is added again, because rows added during the loop are not in the
                // snapshot.
                if (!driver_exist){
                    AppDriver vehicle = new AppDriver();
                    vehicle.setId(JElement.getInt("id"));
                    vehicle.setCode(JElement.optString("code"));
                    vehicle.setName(JElement.optString("name"));
                    vehicle.setDescription(JElement.optString("description"));
                    vehicle.setIdCompany(JElement.getInt("idCompany"));
                    driverdb.addDriver(vehicle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
