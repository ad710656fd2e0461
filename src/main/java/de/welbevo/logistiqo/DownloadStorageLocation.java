/*
 * Downloads storage locations for the saved client and merges them into the local storage-location
 * table, blocking the caller. start sends the phone, the client name and a timestamp as the
 * request body to the first URL. It collects the reply and passes it to processResultString, which
 * updates rows whose id already exists and adds the others. Once a connection has been opened, it
 * is released in a finally block on every path. start always returns null, so results show only in
 * the database, the log and running.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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

class DownloadStorageLocation {
    private static final String TAG = "DownloadStorageLocation";
    /**
     * Initially true and set to false when start finishes. start does not set it back to true, so
     * after the first call it stays false.
     */
    public boolean running=true;
    private Context context;
    private static String uniqueID = null;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private PowerManager.WakeLock mWakeLock;

    public DownloadStorageLocation(Context context) {
        this.context=context;
    }

    /**
     * Blocks for up to the connect and read timeouts and uses only sUrl[0]. Exceptions from any
     * step are caught and logged with the URL, and nothing is parsed unless the status is 200.
     */
    public String start(String... sUrl) {
        String result = "";
        Log.i(TAG, "--+> starting DownloadStorageLocation");
        // Declared outside the try so the finally block can disconnect it even when a later step
        // throws.
        HttpURLConnection connection = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
            // The client name falls back to Log when none was saved, while a missing phone is sent
            // as an empty value.
            String clientName = prefs.getString("client_name", "Log");
            String phone = prefs.getString("phone", "");
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());

            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection)url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            // With output enabled, the encoded parameters are written as the request body below.
            connection.setDoOutput(true);

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("phone",phone)
                    .appendQueryParameter("client",clientName)
                    .appendQueryParameter("timeStamp",timeStamp);

            String query = builder.build().getEncodedQuery();

            Log.i(TAG, sUrl[0] + "?" + query);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = connection.getResponseCode();
            Log.i(TAG, "--->"+responseCode);
            if(responseCode==HttpURLConnection.HTTP_OK) {
                BufferedReader urlConnectionBufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
                // The reader is closed even if reading fails; disconnecting is left to the outer
                // finally.
                try {
                    String line = null;
                    while ((line = urlConnectionBufferedReader.readLine()) != null) {
                        result+=line;
                    }
                } finally {
                    urlConnectionBufferedReader.close();
                }
            }else{
                // Any status other than 200 becomes an exception carrying the code. It goes to the
                // catch below, so processResultString is skipped.
                throw new Exception(responseCode + "  ");
            }
            processResultString(result);
        } catch (Exception e) {
            Log.e("DownloadStorageLoca", sUrl[0]);
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        running=false;
        return null;
    }

    /**
     * Parses an object with a nodes array. For each node it updates the stored location with the
     * same integer id or adds a new one, and code, name and description become empty strings when
     * absent. The stored list is read once, so a new id repeated within one reply is added each
     * time it appears. An empty body, a missing or non-array nodes field, or a node without an
     * integer id throws and ends processing, keeping what was written up to then.
     */
    private void processResultString(String resultAsString) {
        StoreLocationHelper osc = new StoreLocationHelper(context);
        List<StorageLocation> osList = osc.getAllStorageLocations();
        try {
            JSONArray nodes = (JSONArray) new JSONObject(resultAsString).get("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);

                boolean foundStatus = false;
                for (StorageLocation orderStatus : osList) {
                    if (orderStatus.getId() == node.getInt("id")  ) {
                        foundStatus = true;
                        orderStatus.setId(node.getInt("id"));
                        orderStatus.setCode(node.optString("code"));
                        orderStatus.setName(node.optString("name"));
                        orderStatus.setDescription(node.optString("description"));
                        osc.updateStorageLocation(orderStatus);
                        break;
                    }
                }
                if (!foundStatus) {
                    StorageLocation orderStatus=new StorageLocation();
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
