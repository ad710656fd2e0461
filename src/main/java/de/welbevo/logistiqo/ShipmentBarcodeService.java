/*
 * Runs a background loop that uploads scanned shipment barcodes from the local SQLite store to a
 * server and marks the ones the server acknowledges as processed. onCreate reads the client name
 * and phone from shared preferences and opens the helper. onHandleIntent then repeatedly calls
 * syncronizeWithServer, which starts an AsyncTask that runs sendShipmentBarcodes, and sleeps
 * between passes until onDestroy sets the stop flag. Each barcode is posted in its own
 * form-encoded request. An OK response that looks like JSON goes to processResultString, which
 * reads the ids in "nodes" and marks those rows processed.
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
import de.welbevo.logistiqo.sqllitehelper.ShipmentBarcodeHelper;
import de.welbevo.logistiqo.sqllitetables.ShipmentBarcode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShipmentBarcodeService extends IntentService {
    private static final String TAG = "ShipmentBarcodeService";
    Context context;

    private boolean exchangestarted = false;
    private static String uniqueID = null;
    /**
     * Volatile because onDestroy sets it on the main thread while the worker thread running
     * onHandleIntent reads it.
     */
    private volatile boolean stopservice = false;

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    private ShipmentBarcodeHelper sql;
    private String clientDB;
    private String phone;

    public ShipmentBarcodeService() {
        super("ShipmentBarcodeService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate!" );
        context = this;

        SharedPreferences sharedPrefs = this.getSharedPreferences("logistiqo_preferences",
                0);
        // Both values are read once per service creation and sent with every request, so a
        // preference change is only seen after the service is created again.
        clientDB = sharedPrefs.getString("client_name","Logistiqo");
        phone = sharedPrefs.getString("phone","xxxxx");

        // One helper instance is shared by sendShipmentBarcodes, which reads rows, and
        // processResultString, which updates them.
        sql = new ShipmentBarcodeHelper(context);
    }

    @Override
    public void onDestroy() {
        // The loop in onHandleIntent sees this at its next check, so a sleep already in progress
        // finishes first.
        stopservice = true;
        super.onDestroy();
    }

    /**
     * In IntentService onHandleIntent is run in separate worker thread --> we can
     * do long operations (network calls) here without affecting the UI
     * (but not in this case because send one by one)
     */
    @Override
    protected void onHandleIntent(Intent  intent)
    {
        Log.i(TAG, "<------ShipmentOutService--start------------------> " + stopservice );
        try {
            // Each pass only starts an AsyncTask, so the sleep below runs alongside the upload
            // rather than after it.
            while (!stopservice) {
                syncronizeWithServer();
                if (stopservice)
                    break;
                // The interval is split into four sleeps so a stop is noticed sooner: with an
                // interval of 60 seconds, each sleep is 15000 ms, and the loop exits within 15 s
                // of onDestroy instead of 60.
                for (int i = 0; i < 4; i++) {
                    Thread.sleep((Config.SLEEPT_TIME_SEC * 1000) / 4);
                    if (stopservice)
                        break;
                }
            }
        } catch (Exception ex) {
            // Any exception, including an interrupted sleep, ends the loop and the handler
            // returns.
            ex.printStackTrace();
        }
        Log.i(TAG,"-----Sync------> stopping");
    }

    /**
     * synchronize with server
     */
    private void syncronizeWithServer() {
        // Below API level 19 no task is started, so nothing is uploaded on those devices.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            SyncronizerTask sync = new SyncronizerTask();
            sync.execute();
        }
    }

    /**
     * synchronize with server  == uses the android.os.AsyncTask --> android has it's own multithreading
     */
    private class SyncronizerTask extends AsyncTask<Void, Integer, Void> {

        /**
         * called by execute() from above
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The lock is on the task object itself, and each pass creates a new task.
                synchronized (this) {
                    sendShipmentBarcodes();
                }

            } catch (Exception ex) {
                Log.e(TAG, "" + ex);
                ex.printStackTrace(); // log any network connection problems

            }
            return null;
        }

    }

    /**
     * send all new shipment barcodes to server
     */
    private void sendShipmentBarcodes() {
        try {
            Log.i(TAG, "sendShipmentBarcodes() ");
            String urlString = Config.PROTOCOL + Config.getServer2()
                    + Config.SHIPMENT_BARCODE_SERVLET;


            ArrayList<ShipmentBarcode> list = sql.getAllShipmentBarcodeNonProcessed();

            // get non processed records
            int i = 0;
            ArrayList<ShipmentBarcode> nonprocessed = new ArrayList<ShipmentBarcode>();
            for (ShipmentBarcode li:list) {
                // Rows with a null or empty scanned-on value are left out of the upload and stay
                // non-processed, so they are read again on every pass.
                if (li.getScannedOn()!=null && !li.getScannedOn().isEmpty()) {
                    i++;
                    nonprocessed.add(li);
                }
            }

            Log.i(TAG,"NonProcessed:"+i);

            JSONObject parentobject = new JSONObject();;
            JSONArray jarray = new JSONArray();

            Log.i(TAG, "sendShipmentBarcodes() size:" + nonprocessed.size() );
            i = 1;

            for (ShipmentBarcode shipmentBarcode : nonprocessed) {
                Log.i(TAG, "--->"+shipmentBarcode.getBarcode());
                // Both containers are recreated for each barcode, so every request carries exactly
                // one node.
                parentobject = new JSONObject();
                jarray = new JSONArray();

                JSONObject jo = new JSONObject();
                // The row id goes to the server so it can echo it back in "nodes", which is how
                // processResultString finds the row to mark. A null reference, vehicle, container
                // or scanned-on value is sent as an empty string.
                jo.put("id",shipmentBarcode.getId()).
                        put("action", "SHIPMENT_OUT").
                        put("barcode",shipmentBarcode.getBarcode().trim()).
                        put("reference",shipmentBarcode.getReference() != null ? shipmentBarcode.getReference().trim() : "").
                        put("vehicle",shipmentBarcode.getVehicle() != null ? shipmentBarcode.getVehicle().trim() : "").
                        put("container",shipmentBarcode.getContainer() != null ? shipmentBarcode.getContainer().trim() : "").
                        put("date",shipmentBarcode.getDate()).
                        put("scannedby",shipmentBarcode.getScannedBy()).
                        put("scannedinon",shipmentBarcode.getScannedOn()!= null ? shipmentBarcode.getScannedOn().trim() : "");
                jarray.put(jo);

                // the time of dispatch is the reference here, random 8 digits numbers !
                // TODO this needs to get the phone ID for uniqueness !!!
                Date dt = new Date();
                Random ff = new Random(dt.getTime());
                // The reference is always eight digits, zero-padded: if nextInt returns 4521, the
                // reference is "00004521".
                String reference = String.format("%08d", ff.nextInt(100000000));

                Log.i(TAG, "sendShipmentBarcodes item:"+i+" ref:"+reference);
                i++;

                parentobject.put("reference", reference);
                parentobject.put("nodes", jarray);
                parentobject.put("action", "SHIPMENT_OUT");

                try {
                    URL url = new URL(urlString);

                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    // Connect and read each time out after 15 seconds, which ends up in the catch
                    // below.
                    httpURLConnection.setReadTimeout(15000);
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);

                    // The body is form-encoded with three fields; Uri.Builder percent-encodes the
                    // JSON text, so the server must decode the "json" parameter.
                    Uri.Builder builder = new Uri.Builder().
                            appendQueryParameter("phone", phone).
                            appendQueryParameter("clientDB", clientDB).
                            appendQueryParameter("json", parentobject.toString());
                    String encodedquery = builder.build().getEncodedQuery();

                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                    writer.write(encodedquery);
                    writer.flush();
                    writer.close();
                    os.close();

                    // getResponseCode sends the request body written above and waits for the
                    // server's answer.
                    int responseCode = httpURLConnection.getResponseCode();

                    Log.i(TAG, "---> sendShipmentBarcodes"+responseCode+" "+httpURLConnection.getResponseMessage());

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader;
                        String resultstring = "";
                        String nextLine;

                        reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
                        while ((nextLine = reader.readLine()) != null) {
                            resultstring += nextLine;
                        }
                        reader.close();
                        httpURLConnection.disconnect();
                        // Only a body longer than two characters that starts with "{" is parsed.
                        // Otherwise no row is marked, and the same barcode is sent again on the
                        // next pass.
                        if (resultstring != null && resultstring.length() > 2 && resultstring.startsWith("{")) {
                            processResultString(resultstring);
                        }
                    } else {
                        String errormsg = responseCode+"  ";
                        Log.e(TAG, errormsg);
                        // Throwing here jumps to the catch just below, which logs the failure; the
                        // barcode stays non-processed.
                        throw new Exception(errormsg);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, ""+ex);
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            Log.e(TAG, ""+ex);
            ex.printStackTrace();
        }
    }

    /**
     * marks every barcode whose id the server returned in "nodes" as processed
     * @param payload JSON response of the server
     */
    private void processResultString(String payload) {
        Log.i(TAG, "processResultString:"+payload);

        try {
            // Expects a response like {"nodes":[12,15]}. A missing "nodes" key, or a value that is
            // not an array, throws and no row is marked.
            JSONObject jobject = new JSONObject(payload);
            JSONArray List = (JSONArray) jobject.get("nodes");

            // If an entry fails partway through, rows for earlier ids stay marked and later ids
            // are left unmarked, because the loop stops at the catch.
            for (Integer i = 0; i<List.length(); i++ ) {
                    Integer scanid = List.getInt(i);
                    Log.i(TAG, "processResultString:"+i+" id"+scanid);
                    ShipmentBarcode shipmentBarcode = sql.getShipmentBarcode(scanid);
                    shipmentBarcode.setProcessed(true);
                    // Writes the processed flag back to the local store for this id.
                    sql.updateShipmentBarcode(shipmentBarcode);
            };
        } catch (Exception pe) {
            Log.e(TAG, "" + pe );
            pe.printStackTrace();
        }
    }
}
