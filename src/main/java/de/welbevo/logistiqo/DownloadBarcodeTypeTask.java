/*
 * Runs the barcode type sync as an AsyncTask instead of a synchronous call. doInBackground sends
 * the same request as DownloadBarcodeType.start, with params[0] as the URL and client, phone and
 * timestamp as the form body, then merges the reply into the local table. Each node is matched by
 * id against the types stored before the sync and is updated or inserted, with field copying left
 * to DownloadBarcodeType.fillItem. Errors are logged and swallowed, the connection is released in
 * finally, and the task returns null.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.BarcodeTypeHelper;
import de.welbevo.logistiqo.sqllitetables.BarcodeType;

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

//asynchroner Auftrag zum Download
class DownloadBarcodeTypeTask extends AsyncTask<String, Integer, String> {

    /**
     * An AsyncTask variant of the barcode type sync. It fills each row as DownloadBarcodeType does.
     */
    private static final String TAG = "DownloadBarcodeTypeTask";
    //Variablen
    public boolean running = true;
    private Context context;
    private PowerManager.WakeLock mWakeLock;
    private static String uniqueID = null;

    public DownloadBarcodeTypeTask(Context context) {
        this.context = context;
    }

    @Override
    //der eigentliche Download Task. +Auslesen
    protected String doInBackground(String... params) {
        String result = "";
        int response;
        // Kept outside the try so finally can disconnect it; null if opening the connection never
        // happened.
        HttpURLConnection conn = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
            String client = prefs.getString("client_name", "Log");
            String phone = prefs.getString("phone", "");

            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());


            URL url = new URL(params[0]);

            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            // params comes from the execute() call: params[0] is the url.
            conn.setDoOutput(true); //to senden

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("client", client)
                    .appendQueryParameter("phone", phone)
                    .appendQueryParameter("timeStamp", timeStamp);
            // Example body: client=Log&phone=...&timeStamp=... when no client name is stored.
            String query = builder.build().getEncodedQuery();
            Log.i(TAG, params[0] + "?" + query);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);

            writer.flush();
            writer.close();
            os.close();

            response = conn.getResponseCode();
            Log.i(TAG,"--->" + response);

            // A status other than 200 throws, so the table is not touched; finally still
            // disconnects.
            if (response != 200) {
                throw new Exception(response + "  ");
            }

            BufferedReader streamReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

            String inputLine;
            while ((inputLine = streamReader.readLine()) != null) result += inputLine;
            streamReader.close();

            // weiterverarbeiten
            processResultString(result);

        } catch (Exception e) {
            Log.e(TAG, params[0]);
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Set after both success and failure, so it signals completion only.
        running = false;
        return null;
    }

    private void processResultString(String result) {

        BarcodeTypeHelper dbHelper = new BarcodeTypeHelper(context);
        //Get all BarcodeTypes
        List<BarcodeType> BarcodeTypeItemList = dbHelper.getAllBarcodeTypes();

        JSONObject jsonObjectTop;
        JSONObject jsonObject;
        JSONArray jsonArray = null;


        try {
            // There is no check for a leading { here, so a reply that is not JSON throws at this
            // line and is caught below without changing the table.
            jsonObjectTop = new JSONObject(result);
            jsonArray = (JSONArray) jsonObjectTop.get("nodes");
            for (int i = 0; i < jsonArray.length(); i++) {//Item nach Nummer
                boolean update = false;
                jsonObject = jsonArray.getJSONObject(i);
                for(BarcodeType barcodeType :BarcodeTypeItemList){
                    // A node without an integer "id" throws and ends the loop; nodes handled
                    // before it stay saved.
                    if (barcodeType.getId() == jsonObject.getInt("id")){
                        // A new DownloadBarcodeType is created only to reach fillItem; its
                        // constructor only stores the context, so nothing else happens.
                        new DownloadBarcodeType(context).fillItem(barcodeType, jsonObject);
                        dbHelper.updateBarcodeType(barcodeType);
                        update = true;
                        break;
                    }
                }
                // No stored type matched, so the node is inserted as a new row with the server's
                // id.
                if(!update){
                    BarcodeType barcodeType = new BarcodeType();
                    new DownloadBarcodeType(context).fillItem(barcodeType, jsonObject);
                    dbHelper.addBarcodeType(barcodeType);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
