/*
 * Downloads transport units from a web service and merges them into the local table through
 * TransportUnitHelper. start posts phone, client name and a timestamp to the URL given as its
 * first argument and hands a 200 reply to processResultString. processResultString reads all
 * stored units once. For each node in the reply's "nodes" array, it then updates the stored unit
 * with the same id or adds a new one. Rows absent from the reply are left in place.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.TransportUnitHelper;
import de.welbevo.logistiqo.sqllitetables.TransportUnit;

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

class DownloadTransportUnit {
    /**
     * start sets this to false when it finishes, on success or after a caught exception.
     */
    public  boolean                 running          = true;
     private  PowerManager.WakeLock mWakeLock;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String TAG = "DownloadTransportUnit";
    private static String uniqueID    = null;
    private Context context;
    public DownloadTransportUnit(Context ctx) {
        context=ctx;



    }

    public String start(String... params) {
        Log.i(TAG, "--+> starting DownloadTransportUnit");

        String inputLine = "";
        try {   String result="";
                SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);

            String client        = settings.getString("client_name","Log");
                    String phone             = settings.getString("phone","");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN);
                Date todate      = new Date();
                String timestamp = formatter.format(todate);
                URL url = new URL(params[0]);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setReadTimeout(10000);
                httpConnection.setConnectTimeout(15000);
                httpConnection.setRequestMethod("GET");
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                Uri.Builder builder = new Uri.Builder().
                        appendQueryParameter("phone", phone).
                        appendQueryParameter("client", client).
                        appendQueryParameter("timeStamp", timestamp);

                // The encoded parameters go into the request body below, not onto the URL shown in
                // the log line.
                String query = builder.build().getEncodedQuery();

                Log.i(TAG, params[0] + "?" + query);
                OutputStream os = httpConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = httpConnection.getResponseCode();
                Log.i(TAG, "--->" + responseCode);
                // Any other status throws into the catch, so the table is not touched.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            httpConnection.getInputStream(), "UTF-8"));
                    // readLine drops line breaks, so the body is parsed as one joined string.
                    while ((inputLine = in.readLine()) != null)
                        result = result + inputLine;
                    in.close();
                    httpConnection.disconnect();
                    processResultString(result);
                } else
                    throw new Exception(responseCode + "  ");


        } catch (Exception e) {
            Log.e("DownloadStorageLoca", params[0]);
            e.printStackTrace();
        }
        // Reached after both success and failure.
        running = false;
        return null;
    }

    private void processResultString(String result) {
        TransportUnit tu;
        JSONArray nodes = null;
        JSONObject jsonResult;
        JSONObject jsonNode;
        TransportUnitHelper tuh = new TransportUnitHelper(context);
        // Read once before parsing, so units added later in this pass are not in the list; a new
        // id that appears twice in one reply reaches addTransportUnit twice.
        List<TransportUnit> tuList = tuh.getAllTransportUnits();

        try {

            jsonResult = new JSONObject(result);
            nodes = (JSONArray) jsonResult.get("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                jsonNode = nodes.getJSONObject(i);
                boolean updated = false;
                // Linear search by id; the first match is overwritten field by field and stored,
                // and the break ends the search.
                for (TransportUnit tuUpd : tuList)
                    if (tuUpd.getId() == jsonNode.getInt("id")) {
                        tuUpd.setId(jsonNode.getInt("id"));
                        tuUpd.setCode(jsonNode.optString("code"));
                        tuUpd.setName(jsonNode.optString("name"));
                        tuUpd.setDescription(jsonNode.optString("description"));
                        // getInt and getBoolean throw when "id" or "exchange" is missing or not
                        // convertible, while optString gives an empty string. A throw ends the
                        // whole loop, so earlier nodes stay written and later ones are skipped.
                        tuUpd.setExchange(jsonNode.getBoolean("exchange"));

                        tuh.updateTransportUnit(tuUpd);
                        updated = true;
                        break;
                    }
                // No stored unit has this id, so a new row is built from the same fields.
                if (!updated) {
                    tu = new TransportUnit();
                    tu.setId(jsonNode.getInt("id"));
                    tu.setCode(jsonNode.optString("code"));
                    tu.setName(jsonNode.optString("name"));
                    tu.setDescription(jsonNode.optString("description"));
                    tu.setExchange(jsonNode.getBoolean("exchange"));

                    tuh.addTransportUnit(tu);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
