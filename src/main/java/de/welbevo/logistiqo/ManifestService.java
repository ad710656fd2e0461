/*
 * Runs a loop on the IntentService worker thread that starts a sync round and then waits, until
 * onDestroy raises the stop flag. Each round starts two AsyncTasks. The first posts unprocessed
 * manifest-detail and scan records from the local SQLite helpers to the manifest event servlet,
 * one record per request, marks records processed from the ids in the reply, and then starts the
 * manifest and manifest-group downloads. The second uploads the files in an external-storage photo
 * folder and deletes each one the server accepts. Phone, client name and the two helpers are set
 * up in onCreate and shared by all of these.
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

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.ManifestDetailItemHelper;
import de.welbevo.logistiqo.sqllitehelper.ScanManifestItemHelper;
import de.welbevo.logistiqo.sqllitetables.ManifestDetailItem;
import de.welbevo.logistiqo.sqllitetables.ScanManifestItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ManifestService extends IntentService {

    private static final String TAG = "ManifestService";
    /**
     * Set true when the loop starts and false once it exits. Being public static, it lets other
     * code see whether the loop is active.
     */
    public static boolean running = false;
    Context context;
    SharedPreferences settings;
    ManifestDetailItemHelper manifestDetailItemHelper;
    ScanManifestItemHelper scanManifestItemHelper;
    String regno;
    boolean use_webfleet = false;
    boolean use_google = false;
    private String clientDB;
    private String phone;
    private boolean exchangestarted = false;
    private String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());
    /**
     * Volatile because onDestroy writes it on the main thread while the worker loop reads it.
     */
    private volatile boolean stopservice = false;

    public ManifestService() {
        super("ManifestService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate!");

        context = this;

        settings = context.getSharedPreferences("logistiqo_preferences", 0);

        phone = settings.getString("phone", "");
        regno = settings.getString("vehicle", "");
        clientDB = settings.getString("client_name", "Logistiqo");

        // Overrides the earlier read, so when no phone is stored, phone ends up "xxxxx" rather
        // than empty.
        phone = settings.getString("phone", "xxxxx");
        use_google = settings.getBoolean("use_google", true);
        use_webfleet = settings.getBoolean("use_webfleet", false);

        // These helpers are used by the send methods to read unprocessed records and by the result
        // handlers to mark them processed.
        scanManifestItemHelper = new ScanManifestItemHelper(context);
        manifestDetailItemHelper = new ManifestDetailItemHelper(context);
    }

    @Override
    public void onDestroy() {
        stopservice = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.i(TAG, "<------ManifestService--start------------------> " + stopservice);
        running = true;
        try {
            // syncronizeWithServer only queues tasks and returns at once, so the pace of rounds
            // comes from the wait below.
            while (!stopservice) {
                syncronizeWithServer();

                //wait up to 24 sec for the next send, less if a request is pending
				for (int s = 0; s < 8; s++) {
                    Thread.sleep(3000);
					if (settings.getBoolean("requestManifest", false)
							|| settings.getBoolean("requestManifestGroup", false)
							|| stopservice) {
						break;
					}
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG, "-----Sync------> stopping");
        running = false;
    }

    /**
     * Synchronize device with Logistiqo Server
     */

    private void syncronizeWithServer() {
        // Below API level 19 a round does nothing and the loop only sleeps.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            // execute() queues both tasks on AsyncTask's shared serial executor, so the photo
            // upload runs after the sync task, and a slow round delays later ones rather than
            // overlapping them.
            new SyncronizerTask().execute();
            new UploadAsyncTask(context).execute();
        }
    }

    /**
     * Sends each unprocessed detail record in its own POST. The record's stored JSON gets an "id"
     * key with the local id and is wrapped as a one-element "nodes" array in an envelope with a
     * random reference and action CREATE_SHIPMENT. A 200 reply whose body looks like a JSON object
     * goes to processResultStringCreated. Any other outcome is logged, the record is not marked
     * processed, and the loop moves on to the next record.
     */
    private void sendManifestDetailItems() {
        try {
            Log.i(TAG, "sendManifestDetailItems() ");
            String urlManifestEvent = Config.PROTOCOL + Config.getServer2() + Config.MANIFEST_EVENT_SERVLET;
            ArrayList<ManifestDetailItem> data = manifestDetailItemHelper.getAllManifestDetailItemsNonProcessed();
            Log.i(TAG, "sendManifestDetailItems() size:" + data.size());
            JSONObject nodes1 = new JSONObject();
            JSONArray nodes = new JSONArray();
            Log.i(TAG, "sendManifestDetailItems() size:" + data.size());
            int i = 1;
            for (ManifestDetailItem item : data) {
                Log.i(TAG, "Id: " + item.getId() + " CREATE_SHIPMENT");
                JSONObject nodes0 = new JSONObject();
                // Recreated for each record so each request carries only that record.
                nodes = new JSONArray();
                JSONObject json = new JSONObject(item.getJson());
                json.put("id", item.getId());
                nodes.put(json);

                // Seeded from the current millisecond time. nextInt gives 0 to 99999999, and %08d
                // pads it to eight digits, so 4213 becomes "00004213".
                Random rand = new Random(new java.util.Date().getTime());
                int res = rand.nextInt(100000000);
                String ref = String.format("%08d", res);

                Log.i(TAG, "sendManifestDetailItems item:" + (i++) + " ref:" + ref);
                nodes0.put("reference", ref);
                nodes0.put("nodes", nodes);
                nodes0.put("action", "CREATE_SHIPMENT");

                try {
                    URL url = new URL(urlManifestEvent);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");

                    try {

                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        // Phone and clientDB are read from settings on each request here, with
                        // "NotSet" as the default. The scan sender uses the values loaded in
                        // onCreate instead.
                        Uri.Builder builder = new Uri.Builder()
                                .appendQueryParameter("phone", settings.getString("phone", "NotSet"))
                                .appendQueryParameter("clientDB", settings.getString("client_name", "NotSet"))
                                .appendQueryParameter("json", nodes0.toString());

                        // The POST body is the same percent-encoded form a query string would
                        // carry, as phone=…&clientDB=…&json=….
                        String query = builder.build().getEncodedQuery();

                        OutputStream os = conn.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        writer.write(query);
                        writer.flush();
                        writer.close();
                        os.close();

                        // getResponseCode completes the request and waits for the status, bounded
                        // by the 15 s connect and read timeouts.
                        int responsecode = conn.getResponseCode();
                        Log.i(TAG, "---> sendScanManifestItems" + responsecode + " " + conn.getResponseMessage());

                        if (responsecode == HttpURLConnection.HTTP_OK) {

                            BufferedReader in = new BufferedReader(
                                    new InputStreamReader(conn.getInputStream(), "UTF-8"));
                            String inputstream = "";
                            for (String line; (line = in.readLine()) != null; ) {
                                inputstream += line;
                            }
                            in.close();
                            // The body must be longer than two characters and start with "{". So
                            // "{}", an empty reply or plain text is ignored and nothing is marked.
                            if ((inputstream.length() > 2) && (inputstream.startsWith("{"))) {
                                processResultStringCreated(inputstream);
                                Log.i(TAG, "---> Query Result" + inputstream);
                            }

                        } else {
                            Log.e(TAG, responsecode + "  ");
                            // Thrown into the inner catch, which only logs, so the loop continues
                            // with the next record.
                            throw new Exception(responsecode + "  ");
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "sendManifestDetailItems " + ex);
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "sendManifestDetailItems " + ex);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "" + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Sends unprocessed scan records one per POST, after filtering out those without the matching
     * scan time. Each record is flattened into a fixed set of trimmed keys with defaults. The
     * reply is handled by processResultStringScanned.
     */
    private void sendScanManifestItems() {
        try {
            String urlManifestEvent = Config.PROTOCOL + Config.getServer2() + Config.MANIFEST_EVENT_SERVLET;
            Log.i(TAG, "sendScanManifestItems() " + urlManifestEvent);

            ArrayList<ScanManifestItem> data0 = scanManifestItemHelper.getAllScanManifestItemsNonProcessed();
            ArrayList<ScanManifestItem> data = new ArrayList<>();
            int c = 0;
            for (ScanManifestItem item : data0) {
                // && binds tighter than ||, so this has three alternatives. SCAN_IN and
                // SCAN_RET_IN need a non-empty scannedInOn, and SCAN_OUT needs a non-empty
                // scannedOutOn. For example, a SCAN_OUT record with only scannedInOn set is not
                // sent.
                if (item.getActioncode().equals("SCAN_IN") && (item.getScannedInOn() != null && !item.getScannedInOn().isEmpty()) ||
                        item.getActioncode().equals("SCAN_OUT") && (item.getScannedOutOn() != null && !item.getScannedOutOn().isEmpty()) ||
                        (item.getActioncode().equals("SCAN_RET_IN") && (item.getScannedInOn() != null && !item.getScannedInOn().isEmpty()))) {
                    c++;
                    data.add(item);
                }
            }
            // c always ends equal to data.size().
            Log.i(TAG, "NonProcessed1:" + c);

            JSONObject nodes0 = new JSONObject();
            JSONArray nodes = new JSONArray();
            Log.i(TAG, "sendScanManifestItems() size:" + data.size());
            int i = 1;

            for (ScanManifestItem item : data) {
                Log.i(TAG, "--->" + item.getActioncode());

                Log.i(TAG, item.getId() + " " + item.getActioncode().trim());

                nodes0 = new JSONObject();
                nodes = new JSONArray();
                // Missing ids default to "0", text fields to "" and unit to "-". A record without
                // idmanifest, iddetail or quantity is skipped and stays unprocessed.
                if (item.getIdManifest() == null || item.getIdShipmentDetail() == null || item.getPieces() == null) {
                    continue;
                }
                // idproblem also falls back to "0" for an empty string, while the other ids fall
                // back only on null. idbarcodetype defaults to the number 0, not a string.
                // scannedby is put unguarded, and org.json drops a key whose value is null.
                JSONObject json = new JSONObject()
                        .put("id", item.getId())
                        .put("idmanifest", item.getIdManifest().trim())
                        .put("iddetail", item.getIdShipmentDetail().trim())
                        .put("idgoods", item.getIdShipmentGoods() != null ? item.getIdShipmentGoods().trim() : "0")
                        .put("idpallet", item.getIdShipmentPallet() != null ? item.getIdShipmentPallet().trim() : "0")
                        .put("idgoodsreceipt", item.getIdShipmentGoodsReceipt() != null ? item.getIdShipmentGoodsReceipt().trim() : "0")
                        .put("idproblem", item.getIdProblemType() != null && !item.getIdProblemType().isEmpty() ? item.getIdProblemType() : "0")
                        .put("idbarcodetype", item.getIdBarcodeType() != null ? item.getIdBarcodeType() : 0)
                        .put("problem", item.getProblemType() != null ? item.getProblemType() : "")
                        .put("barcode", item.getBarcode() != null ? item.getBarcode().trim() : "")
                        .put("customerref", item.getCustomerReference() != null ? item.getCustomerReference().trim() : "")
                        .put("storage", item.getStoragespace() != null ? item.getStoragespace().trim() : "")
                        .put("pallet", item.getPallet() != null ? item.getPallet().trim() : "")
                        .put("loadcarrier", item.getLoadCarrierNumber() != null ? item.getLoadCarrierNumber().trim() : "")
                        .put("constructionindex", item.getConstructionIndex() != null ? item.getConstructionIndex().trim() : "")
                        .put("quantity", item.getPieces().trim())
                        .put("slc", item.getSlc() != null ? item.getSlc().trim() : "0")
                        .put("llc", item.getLlc() != null ? item.getLlc().trim() : "0")
                        .put("unit", item.getUnit() != null ? item.getUnit().trim() : "-")
                        .put("action", item.getActioncode().trim())
                        .put("createnew", item.isCreatenew())
                        .put("scannedby", item.getScannedBy())
                        .put("scannedinon", item.getScannedInOn() != null ? item.getScannedInOn().trim() : "")
                        .put("scannedouton", item.getScannedOutOn() != null ? item.getScannedOutOn().trim() : "")
                        .put("lat", item.getLat() != null ? item.getLat().trim() : "")
                        .put("lng", item.getLng() != null ? item.getLng().trim() : "");

                nodes.put(json);

                Random rand = new Random(new java.util.Date().getTime());
                int res = rand.nextInt(100000000);
                String ref = String.format("%08d", res);

                Log.i(TAG, "sendScanManifestItems item:" + (i++) + " ref:" + ref);
                nodes0.put("reference", ref);
                nodes0.put("nodes", nodes);
                // The envelope's action is the record's own trimmed action code, so SCAN_IN,
                // SCAN_OUT and SCAN_RET_IN records each announce their own type.
                nodes0.put("action", item.getActioncode().trim());

                // Declared outside the try so the finally can disconnect it, guarded because the
                // URL or connection may fail before it is assigned.
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(urlManifestEvent);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    // Uses the phone and clientDB fields loaded in onCreate, so a phone missing
                    // from settings is sent as "xxxxx".
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("phone", phone)
                            .appendQueryParameter("clientDB", clientDB)
                            .appendQueryParameter("json", nodes0.toString());

                    String query = builder.build().getEncodedQuery();
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    int responsecode = conn.getResponseCode();
                    Log.i(TAG, "---> sendScanManifestItems" + responsecode + " " + conn.getResponseMessage());

                    if (responsecode == HttpURLConnection.HTTP_OK) {

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        String inputstream = "";
                        for (String line; (line = in.readLine()) != null; ) {
                            inputstream += line;
                        }
                        in.close();
                        if ((inputstream.length() > 2) && (inputstream.startsWith("{"))) {
                            processResultStringScanned(inputstream);
                        }
                    } else {
                        Log.e(TAG, responsecode + "  ");
                        throw new Exception(responsecode + "  ");
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "" + ex);
                    ex.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "" + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Expects a reply shaped like {"nodes":[17,18]}, a list of local detail-record ids. Each id
     * found in the database is set processed and saved. A missing "nodes" key, a non-array value
     * or a non-integer entry throws, and the exception is caught and logged; ids handled before
     * that point stay marked.
     */
    private void processResultStringCreated(String text) {
        try {
            Log.i(TAG, "processResultStringCreated:" + text);

            // Json _id from prev. sent manifests
            JSONObject serverJSON = new JSONObject(text);
            JSONArray items = (JSONArray) serverJSON.get("nodes");
            for (int i = 0; i < items.length(); i++) {
                Integer id = items.getInt(i);
                Log.i(TAG, "processResultString:" + i + " id" + id);
                ManifestDetailItem data = manifestDetailItemHelper.getManifestDetailItem(id);
                if (data != null) {
                    data.setProcessed(true);
                    manifestDetailItemHelper.updateManifestDetailItem(data);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "" + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Handles the same {"nodes":[ids]} reply shape as processResultStringCreated, but marks scan
     * records processed. Each id is looked up and saved in turn until an entry fails.
     */
    private void processResultStringScanned(String text) {
        try {
            Log.i(TAG, "processResultStringScanned:" + text);

            // Json _id from prev. sent manifests
            JSONObject serverJSON = new JSONObject(text);
            JSONArray items = (JSONArray) serverJSON.get("nodes");
            for (int i = 0; i < items.length(); i++) {
                Integer id = items.getInt(i);
                Log.i(TAG, "processResultString:" + i + " id" + id);
                ScanManifestItem data = scanManifestItemHelper.getScanManifestItem(id);
                data.setProcessed(true);
                scanManifestItemHelper.updateScanManifestItem(data);
            }
        } catch (Exception ex) {
            Log.e(TAG, "" + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Runs one round on the AsyncTask background thread. It takes the device position, posts
     * detail records and then scan records, and only after both finish starts the manifest and
     * manifest-group downloads with the servlet URL and that position.
     */
    private class SyncronizerTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Used when no location fix exists, so the downloads then receive "0.0", "0.0" and
                // "0".
                String deviceLat = "0.0";
                String deviceLng = "0.0";
                String deviceBearing = "0";

                // App.mCurrentLocation is read once here, so both downloads in this round get the
                // same coordinates. The bearing then becomes a float string such as "0.0".
                if (App.mCurrentLocation != null) {
                    deviceLat = "" + App.mCurrentLocation.getLatitude();
                    deviceLng = "" + App.mCurrentLocation.getLongitude();
                    deviceBearing = "" + App.mCurrentLocation.getBearing();
                }
                synchronized (this) {

                    sendManifestDetailItems();

                    sendScanManifestItems();

                    String urlManifest = Config.PROTOCOL + Config.getServer2() + Config.MANIFEST_SERVLET;
                    String urlManifestGroup = Config.PROTOCOL + Config.getServer2() + Config.MANIFEST_GROUP_SERVLET;

                    new DownloadManifest(context).start(urlManifest, deviceLat, deviceLng, deviceBearing);
                    new DownloadManifestGroup(context).start(urlManifestGroup, deviceLat, deviceLng, deviceBearing);

                }

            } catch (Exception e) {
                Log.e(TAG,""+e);
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Uploads every file in the Phototemp folder as a multipart "upfile" part named after the
     * file. A file is deleted only after a 200 reply; otherwise it stays and is sent again on a
     * later round. The returned value is always "", and the server reply is only logged.
     */
    private class UploadAsyncTask extends AsyncTask<Void, Integer, String> {

        private Exception exception;
        private ProgressDialog progressDialog;

        private Context context;

        private UploadAsyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Uri.encode percent-encodes the phone, so "+49 1" becomes "%2B49%201" in the query.
            String urlCreate = Config.PROTOCOL + Config.getServer2() + Config.UPLOAD_MANIFEST_FILE + "?phone=" + Uri.encode(phone);
            String path = Environment.getExternalStorageDirectory() + "/Logistiqo/Manifest/Phototemp/";
            Log.i(TAG, urlCreate);

            File file = new File(path);
            // Creating the folder first means listFiles sees an existing directory. listFiles
            // still returns null if the path is not a readable directory, which ends the task with
            // "".
            if (!file.exists()) {
                file.mkdirs();
            }
            String result = "";
            File[] files = new File(path).listFiles();
            if (files == null) {
                return "";
            }
            for (File file2 : files) {
                // A new client is built for each file and closed in the finally, even when the
                // upload throws.
                CloseableHttpClient httpClient = HttpClientBuilder.create().build();
                try {
                    HttpEntity entity = MultipartEntityBuilder.create()
                            .addBinaryBody("upfile", file2, ContentType.create("application/octet-stream"), file2.getName()).build();

                    HttpPost request = new HttpPost(urlCreate);
                    request.setEntity(entity);

                    HttpResponse response = httpClient.execute(request);
                    entity = response.getEntity();
                    int statusCode = response.getStatusLine().getStatusCode();

                    if (statusCode == 200) {
                        result = EntityUtils.toString(entity);
                        file2.delete();
                    } else
                        result = "Error occurred! Http Status Code: " + statusCode;

                    Log.i(TAG, "Upload manifest file: " + file2.getName() + " " + result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        httpClient.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return "";
        }
    }
}
