/*
 * Sends a scanned barcode with its action code to a server in the background and applies the
 * reply. doInBackground takes the URL, barcode and action code from params[0], params[1] and
 * params[2] and keeps the last two in fields. It posts them with the client name and a timestamp
 * as a form body and passes the joined reply to processResultString. Depending on the action code,
 * the reply is either saved raw in shared preferences or used to update the locally stored items
 * for that barcode through BarcodeItemHelper.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.BarcodeItemHelper;
import de.welbevo.logistiqo.sqllitetables.BarcodeItem;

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
class DownloadBarcodeItemTask extends AsyncTask<String, Integer, String>
{
    private static final String TAG = "DownloadBarcodeItemTask";
    //Variablen
    public boolean running = true;
    private Context context;
    /**
     * Filled in doInBackground and read by processResultString, which runs right after the
     * download in the same call.
     */
    String barcode;
    public String actioncode;
    private PowerManager.WakeLock mWakeLock;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static String uniqueID = null;

    public DownloadBarcodeItemTask(Context context)
    {
        this.context = context;
    }

    @Override
    //der eigentliche Download Task. +Auslesen
    protected String doInBackground(String... params)
    {
        String result = "";
        int response;
        // running stays true from here until after processing, whether the request succeeds or
        // fails.
        running = true;
        try
        {
            SharedPreferences prefs = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
            // Empty when no client name is stored, unlike the other downloads, which fall back to
            // Log.
            String client = prefs.getString("client_name","");
            // params must hold at least three elements; a shorter array throws here, and the catch
            // logs params[0] and skips the rest.
            barcode = params[1];
            actioncode = params[2];

            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());

            URL url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            // params comes from the execute() call: params[0] is the url.
            conn.setDoOutput(true); //to senden

            Uri.Builder builder = new Uri.Builder()
            .appendQueryParameter("actioncode", actioncode)
            .appendQueryParameter("barcode", barcode)
            .appendQueryParameter("client", client)
            .appendQueryParameter("timeStamp", timeStamp);
            // Example body: actioncode=...&barcode=...&client=...&timeStamp=..., with every value
            // percent-encoded.
            String query = builder.build().getEncodedQuery();

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            response = conn.getResponseCode();
            Log.i(TAG,"---> " + response);
            // A status other than 200 throws, so processResultString is not reached and neither
            // the preferences nor the database change.
            if (response != 200)
            {
                throw new Exception(response+"  ");
            }

            BufferedReader streamReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

            String inputLine;
            while ((inputLine = streamReader.readLine()) != null)
                result += inputLine;
            streamReader.close();
            conn.disconnect();

            // weiterverarbeiten
            processResultString(result);

        }
        catch (Exception e)
        {
            Log.e(TAG,params[0]);
            e.printStackTrace();
        }
        running = false;
        // The result is null in every case; callers see the outcome only through preferences, the
        // database and the running flag.
        return null;
    }

    private void processResultString(String result) {

        // These two action codes store the reply text as is, without parsing it. Every other code
        // treats the reply as JSON holding a "nodes" array.
        if(actioncode.equals("SCAN_OUT_COLLECTDETAIL")){

            SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", 0);
            SharedPreferences.Editor editor = settings.edit();
            // commit replaces any earlier value under this key synchronously.
            editor.putString("collectdetail", result);
            editor.commit();
        } else if(actioncode.equals("SCAN_PHOTO")){

            SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("photobarcode", result);
            editor.commit();

        } else {

            BarcodeItemHelper dbHelper = new BarcodeItemHelper(context);
            //Get all Barcode Item
            List<BarcodeItem> barcodeItemList = dbHelper.getBarcodeItemsByBarcode(barcode);



            Log.i(TAG,"----> Update BarcodeItem:" + barcode + " " + barcodeItemList.size());

            JSONObject jsonObjectTop;
            JSONObject jsonObject;
            JSONArray jsonArray = null;


            try {
                jsonObjectTop = new JSONObject(result);
                jsonArray = (JSONArray) jsonObjectTop.get("nodes");
                Log.i(TAG, "----> Update Barcode:" + barcode + " " + barcodeItemList.size() + " " + jsonArray.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    //Item nach Nummer
                    jsonObject = jsonArray.getJSONObject(i);
                    // Each node is written into the first item in the list whose action code
                    // equals the current one. Items with other action codes are left unchanged.
                    for(BarcodeItem barcodeItem :barcodeItemList){
                        if (barcodeItem.getActioncode().equals(actioncode)){

                            // optString yields an empty string for a missing key, so a node
                            // without, for example, "receiver" clears that field in the stored
                            // item.
                            barcodeItem.setShipmentNumber(jsonObject.optString("number"));
                            barcodeItem.setCustomer(jsonObject.optString("customer"));
                            barcodeItem.setReceiver(jsonObject.optString("receiver"));
                            barcodeItem.setSender(jsonObject.optString("sender"));
                            barcodeItem.setItem(jsonObject.optString("item"));
                            dbHelper.updateBarcodeItem(barcodeItem);
                            break;
                        }
                    }
                }

            } catch (Exception e) {
                // Invalid JSON or a missing "nodes" key ends up here; items already updated before
                // the failure stay updated.
                e.printStackTrace();
            }
        }
    }
}
