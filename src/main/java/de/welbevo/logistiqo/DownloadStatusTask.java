/*
 * Runs the order-status download as an AsyncTask, so the network and database work happen on a
 * background thread. doInBackground sends the stored phone and vehicle with a timestamp to the
 * first URL and reads the body. It passes the body to processResultString, which updates matching
 * rows by id and adds new ones. Here the display name comes straight from each node's name field
 * instead of being derived from its code.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;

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

class DownloadStatusTask extends AsyncTask<String, Integer, String> {
    private static final String TAG = "DownloadStatusTask";
    /**
     * True from construction and again when doInBackground starts; it becomes false once
     * doInBackground finishes, whatever the outcome.
     */
    public boolean running=true;
    private Context context;
    private static String uniqueID = null;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private PowerManager.WakeLock mWakeLock;

    public DownloadStatusTask(Context context) {
        this.context=context;
    }

    /**
     * Uses only sUrl[0], so further URLs are ignored. It always returns null, so onPostExecute
     * receives null and callers must read running or the database for the outcome. A non-200
     * response is thrown and caught like any other exception, which logs the URL and skips
     * parsing.
     */
    @Override
    protected String doInBackground(String... sUrl) {
        String result = "";
        running=true;
        try {
            SharedPreferences prefs = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
            String phone = prefs.getString("phone", "");
            String vehicle = prefs.getString("vehicle", "");

            // Get date & time in format 20180922223456
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());

            URL url = new URL(sUrl[0]);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            // Enabling output lets the encoded parameters be written as the request body below
            // instead of being part of the URL.
            connection.setDoOutput(true);

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("phone",phone)
                    .appendQueryParameter("vehicle",vehicle)
                    .appendQueryParameter("timeStamp",timeStamp);

            // Values are percent-encoded and pairs are joined with &. Empty preferences still send
            // their keys with empty values.
            String query = builder.build().getEncodedQuery();
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            // Reading the response code sends the request and waits for the status line, within
            // the timeouts set above.
            int responseCode = connection.getResponseCode();
            Log.i(TAG, "---> "+responseCode);
            if(responseCode==HttpURLConnection.HTTP_OK) {
                BufferedReader urlConnectionBufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
                String line = null;
                try {
                    // Line terminators are dropped as the lines are concatenated into one string.
                    while ((line = urlConnectionBufferedReader.readLine()) != null) {
                        result+=line;
                    }
                } finally {
                    urlConnectionBufferedReader.close();
                    connection.disconnect();
                }
            }else{
                throw new Exception(responseCode + "  ");
            }
            processResultString(result);
        } catch (Exception e) {
            Log.e(TAG, sUrl[0]);
            e.printStackTrace();
        }
        running=false;
        return null;
    }

    /**
     * Expects an object with a nodes array. Each node needs an integer id, while code, name and
     * description default to empty strings when absent. Existing rows are loaded once before the
     * loop, so a new id repeated within one response is added each time it appears. Any exception
     * stops the loop and leaves the nodes already processed in place.
     */
    private void processResultString(String resultAsString) {
        AppOrderStatusHelper osc = new AppOrderStatusHelper(context);
        List<AppOrderStatus> osList = osc.getAllOrderStatuss();
        try {
            JSONArray nodes = (JSONArray) new JSONObject(resultAsString).get("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);

                boolean foundStatus = false;
                for (AppOrderStatus orderStatus : osList) {
                    if (orderStatus.getId() == node.getInt("id")  ) {
                        foundStatus = true;
                        orderStatus.setId(node.getInt("id"));
                        orderStatus.setCode(node.optString("code"));
                        // Unlike DownloadStatus, the server's name is stored as is, with no
                        // uppercasing and no resource lookup.
                        orderStatus.setName(node.optString("name"));
                        orderStatus.setDescription(node.optString("description"));
                        osc.updateOrderStatus(orderStatus);
                        break;
                    }
                }
                if (!foundStatus) {
                    AppOrderStatus orderStatus=new AppOrderStatus();
                    orderStatus.setId(node.getInt("id"));
                    orderStatus.setCode(node.optString("code"));
                    orderStatus.setName(node.optString("name"));
                    orderStatus.setDescription(node.optString("description"));
                    osc.addOrderStatus(orderStatus);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
