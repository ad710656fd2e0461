/*
 * Runs the storage-location download as an AsyncTask, so the request, parsing and database writes
 * happen on a background thread. doInBackground sends only the client name and a timestamp to the
 * first URL and joins the reply's lines. It passes the text to processResultString, which updates
 * locations with a known id and adds the rest. An empty reply is skipped before parsing, so it
 * leaves the table untouched without raising an exception.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.StoreLocationHelper;
import de.welbevo.logistiqo.sqllitetables.StorageLocation;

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

class DownloadStorageLocationTask extends AsyncTask<String, Integer, String> {
    private static final String TAG = "DownloadStorageLocation";
    /**
     * Starts true when the task is constructed, since doInBackground never sets it to true. It
     * turns false when doInBackground ends on any path.
     */
    public boolean running=true;
    private Context context;
    private static String uniqueID = null;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private PowerManager.WakeLock mWakeLock;

    public DownloadStorageLocationTask(Context context) {
        this.context=context;
    }

    /**
     * Uses only sUrl[0] and always returns null, so callers learn the outcome from running, the
     * log and the table. Any exception, including the one thrown for a non-200 status, is caught
     * and logged with the URL.
     */
    @Override
    protected String doInBackground(String... sUrl) {
        String result = "";
        try {
            SharedPreferences prefs = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
            // the saved client name, defaulting to "Log", sent as the "client" parameter
            String client = prefs.getString("client_name", "Log");
            // Get date & time in format 20180922223456
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());

            URL url = new URL(sUrl[0]);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            // Output is enabled so the encoded parameters can be written as the body below rather
            // than appended to the URL.
            connection.setDoOutput(true);

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("client",client)
                    .appendQueryParameter("timeStamp",timeStamp);

            // Gives client=...&timeStamp=... with percent-encoded values; this task sends no phone
            // parameter.
            String query = builder.build().getEncodedQuery();

            Log.i(TAG, sUrl[0] + "?" + query);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            // Calling getResponseCode sends the request and waits for the reply. A status other
            // than 200 is thrown below, and parsing is skipped.
            int responseCode = connection.getResponseCode();
            Log.i(TAG, "--->"+responseCode);
            if(responseCode==HttpURLConnection.HTTP_OK) {
                BufferedReader urlConnectionBufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
                String line = null;
                try {
                    while ((line = urlConnectionBufferedReader.readLine()) != null) {
                        result+=line;
                    }
                } finally {
                    // The reader is closed and the connection disconnected whether reading
                    // finishes or throws.
                    urlConnectionBufferedReader.close();
                    connection.disconnect();
                }
            }else{
                throw new Exception(responseCode + "  ");
            }
            processResultString(result);
        } catch (Exception e) {
            Log.e("DownloadStorageLoca", sUrl[0]);
            e.printStackTrace();
        }
        running=false;
        return null;
    }

    /**
     * Merges the reply into the storage-location table by id: matching rows are updated and the
     * others are added. Rows are loaded once before parsing, so a new id appearing twice in one
     * reply is added twice. A null or empty string skips parsing entirely. Otherwise a missing or
     * non-array nodes field, or a node without an integer id, throws and stops at that node, with
     * earlier nodes already written.
     */
    private void processResultString(String resultAsString) {
        StoreLocationHelper osc = new StoreLocationHelper(context);
        List<StorageLocation> osList = osc.getAllStorageLocations();
        if(resultAsString != null && resultAsString.length()>0) {
            try {
                JSONArray nodes = (JSONArray) new JSONObject(resultAsString).get("nodes");
                for (int i = 0; i < nodes.length(); i++) {
                    JSONObject node = nodes.getJSONObject(i);

                    boolean foundStatus = false;
                    for (StorageLocation orderStatus : osList) {
                        if (orderStatus.getId() == node.getInt("id")) {
                            foundStatus = true;
                            orderStatus.setId(node.getInt("id"));
                            // optString yields empty strings for absent keys, so a node lacking
                            // name or description stores empty values for them.
                            orderStatus.setCode(node.optString("code"));
                            orderStatus.setName(node.optString("name"));
                            orderStatus.setDescription(node.optString("description"));
                            osc.updateStorageLocation(orderStatus);
                            break;
                        }
                    }
                    if (!foundStatus) {
                        StorageLocation orderStatus = new StorageLocation();
                        orderStatus.setId(node.getInt("id"));
                        orderStatus.setCode(node.optString("code"));
                        orderStatus.setName(node.optString("name"));
                        orderStatus.setDescription(node.optString("description"));
                        osc.addStorageLocation(orderStatus);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
