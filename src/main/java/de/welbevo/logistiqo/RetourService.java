/*
 * Runs a background loop that pushes locally stored retour scan records and temporary photo files
 * to a server. onCreate reads the client name and phone number from shared preferences and opens
 * the scan-retour database helper. onHandleIntent then repeats a round until onDestroy sets the
 * stop flag: it starts one SyncronizerTask and one UploadAsyncTask, then sleeps. SyncronizerTask
 * calls sendScanRetourItems, which posts each qualifying unprocessed record as form-encoded JSON
 * and hands a JSON reply to processResultString, which marks the returned ids as processed.
 * UploadAsyncTask posts each file in the photo temp folder as multipart data and deletes it after
 * a 200 reply.
 */
package de.welbevo.logistiqo;

import android.app.IntentService;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.ScanRetourItemHelper;
import de.welbevo.logistiqo.sqllitetables.ScanRetourItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RetourService extends IntentService {

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static String uniqueID ;
    private boolean exchangestarted = false;
    private static final String TAG = "RetourService";
    /**
     * Written by onDestroy on the main thread and read by the worker thread in onHandleIntent;
     * volatile makes the write visible to the loop so it can end.
     */
    private volatile boolean stopservice = false;
    /**
     * Created in onCreate and shared by both background tasks, which reach it from AsyncTask
     * threads.
     */
    ScanRetourItemHelper sql;
    /**
     * Read once in onCreate with the default "Logistiqo" and sent with every record; a preference
     * change takes effect only when the service is created again.
     */
    private String clientDB;
    /**
     * Read once in onCreate with the default "xxxxx" and sent with both record posts and file
     * uploads.
     */
    private String phone;
    Context context;

    public RetourService() {
        // Names the worker thread that runs onHandleIntent.
        super("RetourService");
    }
    /**
     * Runs before onHandleIntent, so sql, phone and clientDB are set before any task uses them.
     */
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate!");
        context = this;

        SharedPreferences sh = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
        clientDB = sh.getString("client_name", "Logistiqo");
        phone = sh.getString("phone", "xxxxx");
        sql = new ScanRetourItemHelper(context);
    }
    public void onDestroy() {
        // The loop checks this flag after each quarter sleep, so a sleep already in progress
        // finishes before the worker stops.
        stopservice = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "<------RetourService--start------------------> " + stopservice);
        try {
            while (!stopservice) {
                syncronizeWithServer();
                // sleep in four steps so a stop request is noticed earlier
                for (int i = 0; i < 4; i++) {
                    // Integer arithmetic: with 20 seconds each step is 20000 / 4 = 5000 ms; with 1
                    // second it is 250 ms.
                    Thread.sleep((Config.SLEEPT_TIME_SEC.intValue() * 1000) / 4);
                    if (stopservice) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "-----Sync------> stopping");
    }

    /**
     * The tasks are started, not awaited, so this thread goes straight on to sleep; a new pair is
     * started every round.
     */
    private void syncronizeWithServer() {
        // network access only on API level 19 and above
        if (Build.VERSION.SDK_INT >= 19) {
            SyncronizerTask bfTask = new SyncronizerTask();
            bfTask.execute();
            UploadAsyncTask uploadAsyncTask = new UploadAsyncTask(context);
            uploadAsyncTask.execute();
        }
    }

    /***********************************************************
     * Send the non-processed scan retour items to the Server,
     * one request per item
     ***********************************************************/
    private void sendScanRetourItems() {
        try {
            Log.i(TAG, "sendScanRetourItems() ");

            final String urlscanservlet = Config.PROTOCOL + Config.getServer2() + Config.RETOUR_EVENT_SERVLET;

            // Only rows not yet marked processed are loaded; a row stays here, and is sent again
            // each round, until a server reply names its id.
            ArrayList<ScanRetourItem> scanRetourItems = sql.getAllScanRetourItemsNonProcessed();
            int cnt = 0;
            ArrayList<ScanRetourItem> itemsnp = new ArrayList<ScanRetourItem>();
            // -------------------------------
            // only send IN or OUT scanned values
            // -------------------------------
            for (Iterator iterator2 = scanRetourItems.iterator(); iterator2.hasNext(); ) {
                ScanRetourItem scanRetourItem = (ScanRetourItem) iterator2.next();
                //
                // Item shall be send to Server ?
                //
                if ( (scanRetourItem.getActioncode().equals("SCAN_IN") && scanRetourItem.getScannedInOn() != null && !scanRetourItem.getScannedInOn().isEmpty())
                        || (scanRetourItem.getActioncode().equals("SCAN_OUT") && scanRetourItem.getScannedOutOn() != null && !scanRetourItem.getScannedOutOn().isEmpty())){
                    cnt++;
                    itemsnp.add(scanRetourItem);
                }
            }
            Log.i(TAG, "NonProcessed1:" + cnt);

            Log.i(TAG, "sendScanRetourItems() size:" + itemsnp.size());
            int anz3 = 1;
            for (Iterator iterator = itemsnp.iterator(); iterator.hasNext(); ) {
                ScanRetourItem ri = (ScanRetourItem) iterator.next();

                Log.i(TAG,"--->" + ri.getActioncode());

                Log.i(TAG,ri.getId() + " " + ri.getActioncode().trim());
                JSONObject retObj = new JSONObject();
                JSONArray node = new JSONArray();
                // Each request carries a one-element node array; idproblem falls back to "0",
                // problem and the optional scan and position fields fall back to "". A null in a
                // trimmed field throws before the inner try, so the outer catch drops every
                // remaining item for this round.
                node.put(new JSONObject().put("id", ri.getId() )
                        .put("idshipmenttype", ri.getIdShipmentType().trim() )
                        .put("iddetail", ri.getIdShipmentDetail().trim() )
                        .put("idproblem", (ri.getIdProblemType() != null && !ri.getIdProblemType().isEmpty()) ? ri.getIdProblemType() : "0" )
                        .put("problem", (ri.getProblemType() != null ) ? ri.getProblemType() : "" )
                        .put("barcode", ri.getBarcode().trim() )
                        .put("reference", ri.getReference().trim() )
                        .put("vehicle", ri.getVehicle().trim() )
                        .put("container", ri.getContainer().trim() )
                        .put("quantity", ri.getPieces().trim() )
                        .put("date", ri.getDate() )
                        .put("unit", ri.getUnit().trim() )
                        .put("action", ri.getActioncode().trim() )
                        .put("scannedby", ri.getScannedBy() )
                        .put("scannedinon", ri.getScannedInOn() != null ? ri.getScannedInOn().trim():"" )
                        .put("scannedouton", ri.getScannedOutOn() != null ? ri.getScannedOutOn().trim():"" )
                        .put("lat", ri.getLat() != null ? ri.getLat().trim(): "" )
                        .put("lng", ri.getLng() != null ? ri.getLng().trim(): "" )
                );

                // Seeded from the current millisecond time; the draw is zero-padded to eight
                // digits, so 42 becomes "00000042".
                final Random random = new Random(new Date().getTime());
                final int sugg = random.nextInt(100000000);
                final String ref = String.format("%08d", sugg);
                Log.i(TAG, "sendScanRetourItems item:" + anz3 + " ref:" + ref);

                anz3++;
                // The envelope repeats the action code at top level next to the random reference
                // and the node array.
                retObj.put("reference", ref);
                retObj.put("nodes", node);
                retObj.put("action", ri.getActioncode().trim());

                try {
                    URL url = new URL(urlscanservlet);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Both the connect and the read wait are capped at 15 seconds per item.
                    conn.setReadTimeout(15000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("POST");
                    try {
                        conn.setDoInput(true);
                        conn.setDoOutput(true);

                        // The body looks like phone=...&clientDB=...&json=..., with each value
                        // percent-encoded by the builder; getEncodedQuery returns it without a
                        // leading "?".
                        Uri.Builder builder = new Uri.Builder()
                                .appendQueryParameter("phone", phone)
                                .appendQueryParameter("clientDB", clientDB)
                                .appendQueryParameter("json", retObj.toString() );
                        String query = builder.build().getEncodedQuery();
                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        writer.write(query);
                        writer.flush();
                        writer.close();
                        os.close();

                        // Reading the response code completes the request, so the body must be
                        // written and closed before this.
                        int responseCode = conn.getResponseCode();

                        Log.i(TAG, "---> sendScanRetourItems" + responseCode + " " + conn.getResponseMessage());

                        //
                        // Reply 200 = ok
                        //
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(
                                            conn.getInputStream(), "UTF-8"));
                            String responseLine = null;
                            String s = "";
                            while ((responseLine = in.readLine()) != null) {
                                s = s + responseLine;
                            }
                            in.close();
                            // Only a body longer than two characters that starts with "{" is
                            // parsed, so "{}" or an empty reply marks nothing.
                            if (s.length() > 2 && s.startsWith("{")) {
                                processResultString(s);
                            }
                        } else {
                            String dummy = responseCode + "  ";
                            Log.e(TAG, dummy + "");
                            // A non-200 status is thrown into the catch below, which logs it and
                            // moves on; the record stays unprocessed and is retried next round.
                            throw new Exception(dummy + "");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "" + e);
                        e.printStackTrace();
                        continue;
                    } finally {
                        // Runs on every path, including the continue from the catch, so each
                        // item's connection is released.
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "" + e);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e);
            e.printStackTrace();
        }
    }

    /*********************************************************************************************
     * processes the result of the Server Data Transfer
     *********************************************************************************************/
    private void processResultString(String result) {

        Log.i(TAG, "processResultString:" + result);
        try {
            // Expects a reply of the form {"nodes":[id, ...]} with integer ids; each listed row is
            // loaded, flagged and written back. An exception stops the remaining ids, but rows
            // already updated stay marked.
            JSONObject jObject = new JSONObject(result);
            JSONArray j = jObject.getJSONArray("nodes");

            for (int i = 0; i < j.length(); i++) {
                int n = j.getInt(i);
                Log.i(TAG, "processResultString:" + i + " id" + n);
                ScanRetourItem scanRetourItem = sql.getScanRetourItem(n);

                scanRetourItem.setProcessed(true);
                sql.updateScanRetourItem(scanRetourItem);

            }
        } catch (Exception e) {
            Log.e(TAG, "" + e);
            e.printStackTrace();
        }
    }

    // Uploading Async Task
    private class UploadAsyncTask extends AsyncTask<Void, Integer, String> {

        private Context context;
        private ProgressDialog progressDialog;
        private Exception exception;

        private UploadAsyncTask(Context context) {
            this.context = context;
        }

        protected String doInBackground(Void... arg0) {


            // The phone number is URL-encoded into the query string, unlike the record posts,
            // which send it in the body.
            String manifestUrl = Config.PROTOCOL + Config.getServer2() +
                    Config.UPLOAD_RETOUR_FILE + "?phone=" + Uri.encode(phone);
            String manifestPath = Environment.getExternalStorageDirectory()
                                    + "/Logistiqo/Reference/Phototemp/";

            Log.i(TAG, manifestUrl);

            // Creates the folder on first use so listing it finds an existing directory.
            if (!new File(manifestPath).exists()) {
                new File(manifestPath).mkdirs();
            }
            Log.i(TAG, manifestPath);

            File f = new File(manifestPath);

            try {
                // A null listing or any exception inside the loop jumps to the catch below,
                // skipping the files not yet sent this round.
                File file[] = f.listFiles();
                for (File temp : file) {
                    // Each file goes as the part "upfile" under its own file name.
                    HttpEntity resEntity = MultipartEntityBuilder.create()
                            .addBinaryBody("upfile", temp,
                                    ContentType.create("application/octet-stream"), temp.getName())
                            .build();

                    HttpPost req = new HttpPost(manifestUrl);
                    req.setEntity(resEntity);

                    // Send it
                    CloseableHttpClient client = HttpClientBuilder.create().build();
                    try {
                        HttpResponse response = client.execute(req);
                        HttpEntity responseEntity = response.getEntity();
                        int statusCode = response.getStatusLine().getStatusCode();

                        String responseString;
                        // Only a 200 reply deletes the file; otherwise the body is consumed to
                        // free the connection and the file is kept for the next round.
                        if (statusCode == HttpStatus.SC_OK) {
                            responseString = EntityUtils.toString(responseEntity);
                            temp.delete();
                        } else {
                            EntityUtils.consume(responseEntity);
                            responseString = "Error occurred! Http Status Code: "
                                    + statusCode;
                        }

                        Log.i(TAG, "Upload manifest file: " + temp.getName()
                                + " " + responseString);
                    } finally {
                        client.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always empty and not used.
            return "";
        }
    }

    /**
     * Runs sendScanRetourItems on an AsyncTask thread instead of the service's worker thread.
     */
    private class SyncronizerTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The lock is this task object, which is new for each round.
                synchronized (this) {
                    sendScanRetourItems();
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e);
                e.printStackTrace();
            }
            return null;
        }
    }
}
