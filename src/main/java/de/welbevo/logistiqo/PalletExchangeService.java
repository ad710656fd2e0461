/*
 * Periodically uploads pallet exchange records that are not yet marked processed, and marks the
 * ones the server acknowledges. onCreate reads the client name and phone from shared preferences
 * and opens the record helper. onHandleIntent then loops on the service's worker thread and starts
 * one SyncronizerTask about every forty seconds until onDestroy sets stopservice. Each task posts
 * every pending record in its own HTTP request, and processResultString flags the ids listed in a
 * successful reply. Records that fail stay pending and are sent again in a later round.
 */
package de.welbevo.logistiqo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.PalletExchangeItemHelper;
import de.welbevo.logistiqo.sqllitetables.PalletExchangeItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PalletExchangeService extends IntentService {
    private static final String TAG = "PalletExchangeService";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    private static String uniqueID = null;

    private String clientDB;
    private String phone;
    private boolean exchangestarted = false;
    /**
     * Written by onDestroy on the main thread and read by the worker loop, hence volatile; once it
     * is true, the loop ends within one five-second sleep.
     */
    private volatile boolean stopservice = false;
    Context context;
    PalletExchangeItemHelper sql;

    /**
     * Constructor
     */
    public PalletExchangeService() {
        super("PalletExchangeService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate!");
        context = this;
        // Defaults apply when the preferences were never set: "Logistiqo" for the client database
        // and "xxxxx" for the phone, and both go with every request.
        SharedPreferences sp = getSharedPreferences("logistiqo_preferences", 0);
        clientDB = sp.getString("client_name", "Logistiqo");
        phone = sp.getString("phone", "xxxxx");
        sql = new PalletExchangeItemHelper(this);
    }

    @Override
    public void onDestroy() {
        stopservice = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG,"<------PalletExchangeService--start------------------> " + stopservice);

        try {
            // Blocks this intent's worker thread until stopped; an interrupt during a sleep lands
            // in the catch below and also ends the loop.
            while(!stopservice) {
                syncronizeWithServer();
                // Eight five-second sleeps give a forty-second interval between rounds, with the
                // stop flag checked after each sleep rather than only once.
                for (int i = 0; i < 8; i++) {
                    Thread.sleep(5000);
                    if (stopservice)
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG,"-----Sync------> stopping");

    }

    private void syncronizeWithServer() {
        // Below API 19 no task is started, so nothing is sent.
        if(Build.VERSION.SDK_INT>=19){
            SyncronizerTask sT= new SyncronizerTask();
            // execute() queues the task on AsyncTask's serial executor, so a slow round delays the
            // next one instead of overlapping it; the loop itself does not wait for the task.
            sT.execute();
        }
    }


    private class SyncronizerTask extends AsyncTask<Void,Integer,Void> {

        @Override
        protected Void doInBackground(Void... rr) {
            try {
                synchronized (this) {
                    sendPalletExchangeItems();
                }
            } catch (Exception e) {
                Log.e(TAG,""+e);
                e.printStackTrace();
            }
            return null;
        }

    }


    private void sendPalletExchangeItems() {
        try {
            Log.i(TAG, "sendPalletExchangeItems() ");
            String url = Config.PROTOCOL + Config.getServer2() + Config.PALLET_EXCHANGE_EVENT_SERVICE;

                // Copies the pending records into a separate list and counts them for the log; the
                // send loop below iterates over that copy.
                ArrayList<PalletExchangeItem> lst = new ArrayList<PalletExchangeItem>();
                ArrayList<PalletExchangeItem> l1 = sql.getAllPalletExchangeItemsNonProcessed();
                int i1 = 0 ;
                for (PalletExchangeItem bi : l1) {
                    i1++;
                    lst.add(bi);
                }
                Log.i(TAG, "NonProcessed1:"+i1);

                JSONObject node1 = null;
                JSONArray ja1 = null;

                Log.i(TAG, "sendPalletExchangeItems() size:" + lst.size());
                int i = 0;
                // One request per record, so a failure inside the inner try affects only that
                // record, which stays unprocessed for the next round.
                for (PalletExchangeItem bi : lst) {

                    Log.i(TAG, "--->" + bi.getActioncode());
                    // getActioncode() must not be null, since it is trimmed here and for "action"
                    // below; getUnit() may be null. An exception from here to the reference is
                    // outside the per-item try, so it ends the whole round and skips the remaining
                    // items.
                    Log.i(TAG, bi.getId() + " "+ bi.getActioncode().trim());
                    node1 = new JSONObject();

                    ja1 = new JSONArray();

                    JSONObject jo1 = new JSONObject()
                            .put("id", bi.getId())
                            .put("idCompany", bi.getIdCompany())
                            .put("idCarrier", bi.getIdCarrier())
                            .put("iddetail", bi.getIdShipmentDetail())
                            .put("unit", (bi.getUnit() != null) ? bi.getUnit().trim() : null)
                            .put("remark", bi.getRemark())
                            .put("actioncode", bi.getActioncode())
                            .put("qtyout", bi.getQtyOut())
                            .put("qtyin", bi.getQtyIn())
                            .put("qtydamaged", bi.getQtyDamaged())
                            .put("createdon", bi.getCreatedOn())
                            .put("createdby", bi.getCreatedBy())
                            .put("lat", (bi.getLat() != null) ? bi.getLat().trim() : "")
                            .put("lng", (bi.getLng() != null) ? bi.getLng().trim() : "");
                    ja1.put(jo1);

                    // Eight-digit, zero-padded reference from a generator seeded with the current
                    // milliseconds; for example, a draw of 4321 becomes "00004321".
                    String reference = String.format("%08d", new Random(new Date().getTime()).nextInt(100000000));
                    Log.i(TAG, "sendPalletExchangeItems item:" + (i + 1) + " ref:" + reference);
                    // Resulting envelope: {"reference": ..., "nodes": [the one record], "action":
                    // the trimmed action code}.
                    node1.put("reference", reference);
                    node1.put("nodes", ja1);

                    node1.put("action", bi.getActioncode().trim());
                    i++;
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) (new URL(url)).openConnection();
                        connection.setReadTimeout(15000);
                        connection.setConnectTimeout(15000);
                        connection.setRequestMethod("POST");
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        //Append parameters
                        Uri.Builder builder = new Uri.Builder()
                                .appendQueryParameter("phone", phone)
                                .appendQueryParameter("clientDB", clientDB)
                                .appendQueryParameter("json", node1.toString());
                        String query = builder.build().getEncodedQuery();

                        //Open connection for sending data
                        OutputStream os = connection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        writer.write(query);
                        writer.flush();
                        // The body has to be fully written and closed before getResponseCode,
                        // which completes the request and waits for the reply.
                        writer.close();
                        os.close();

                        //Now read the response
                        int responseCode = connection.getResponseCode();
                        Log.i(TAG, "---> sendPalletExchangeItems" + responseCode + " " + connection.getResponseMessage());

                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String line;
                            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                            String result = "";
                            // readLine drops line breaks, so a multi-line reply is joined into one
                            // string before the JSON check.
                            while ((line = br.readLine()) != null) {
                                result += line;
                            }
                            br.close();
                            // Only a body longer than two characters that starts with "{" is
                            // parsed; an empty "{}" or a non-JSON reply leaves the record pending.
                            if (result.length() > 2 && result.startsWith("{"))
                                processResultString(result);
                        } else {
                            Log.e(TAG, responseCode + "  ");
                            // A non-200 status is turned into an exception so the catch below logs
                            // it, and the record is not marked.
                            throw new Exception(responseCode + "  ");
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "" + ex);
                        ex.printStackTrace();
                    } finally {
                        // disconnect runs on success and failure alike, releasing the connection
                        // before the next record.
                        if (connection != null)
                            connection.disconnect();
                    }
                }
        } catch (Exception ex){
            Log.e(TAG, "" + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Expects a reply like {"nodes":[12,15]}: it loads records 12 and 15 and saves each with the
     * processed flag set. An exception at any entry stops the remaining entries, but records
     * already saved stay processed.
     */
    private void processResultString(String sResult) {
        Log.i(TAG, "processResultString:"+sResult);
        try {
            JSONObject rootObj = new JSONObject(sResult);
            JSONArray nodes = (JSONArray) rootObj.get("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                Integer id = nodes.getInt(i);
                Log.i(TAG, "processResultString:" + i + " id"+id);
                PalletExchangeItem obj = sql.getPalletExchangeItem(id);
                obj.setProcessed(true);
                sql.updatePalletExchangeItem(obj);
            }
        } catch (Exception ex) {
            Log.e(TAG, "" + ex);
            ex.printStackTrace();
        }
    }

}
