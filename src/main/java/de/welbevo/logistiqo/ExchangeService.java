/*
 * Runs the device's background sync on the IntentService worker thread until onDestroy raises
 * stopservice. Each round pushes unsent events and then unsent scans, and only then may pull
 * shipments. Both uploads go through postNodes and are keyed by local id, so only rows whose ids
 * come back are marked processed; the rest are sent again next round. Every HTTP call goes through
 * post, which gives null on a non-200 answer or an exception and raises an error notification. The
 * requestShipment preference ties the wait to downloadShipments: it shortens the wait, and
 * downloadShipments reads and clears it.
 */
package de.welbevo.logistiqo;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.contentproviders.AppAwbContentProvider;
import de.welbevo.logistiqo.contentproviders.AppOrderContentProvider;
import de.welbevo.logistiqo.contentproviders.PalletizeContentProvider;
import de.welbevo.logistiqo.contentproviders.PicklistContentProvider;
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitehelper.BarcodeItemHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loops until the service is destroyed: each round uploads the non-processed AppEvents to
 * EVENTSERVLET and the scanned BarcodeItems to SCAN_IN_EVENT_SERVLET and, unless App.block_download, replaces the order, picklist, palletize and AWB
 * rows with the shipments from ORDERSERVLET. A pending "requestShipment" ends the wait early.
 */
public class ExchangeService extends IntentService {

    private static final String TAG = "ExchangeService";
    /**
     * Volatile because onDestroy writes it on the main thread while the loop reads it on the
     * worker thread.
     */
    private volatile boolean stopservice = false;
    Context context;
    SharedPreferences settings;
    /**
     * clientDB and phone are read once in onCreate, so uploads keep the old values until the
     * service is recreated. downloadShipments, by contrast, reads the preferences fresh on every
     * call.
     */
    private String clientDB;
    private String phone;

    public ExchangeService() {
        super("ExchangeService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate!");
        context = this;
        settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
        clientDB = settings.getString("client_name", "Logistiqo");
        phone = settings.getString("phone", "xxxxx");
    }

    @Override
    public void onDestroy() {
        // Set before super.onDestroy. The loop only checks it between rounds and between sleep
        // slices, so a running round and the current slice still finish.
        stopservice = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "<------ExchangeService--start------------------> " + stopservice);
        // Reset after the loop whether it ended by the flag or by an exception. The sync methods
        // catch their own errors, so the outer catch mainly sees an interrupted sleep.
        App.exchange_running = true;
        try {
            while (!stopservice) {
                syncronizeWithServer();
                // wait SLEEPT_TIME_SEC in eight steps, less if a shipment was requested
                for (int s = 0; s < 8; s++) {
                    // Example: with SLEEPT_TIME_SEC at 60, each slice is 60000 / 8 = 7500 ms, so a
                    // request or a stop is noticed within 7.5 s. Integer division rounds down, so
                    // 1 s gives 125 ms slices.
                    Thread.sleep((Config.SLEEPT_TIME_SEC.intValue() * 1000) / 8);
                    // The flag is only read here and is cleared in downloadShipments. While
                    // App.block_download is set it stays true, so every wait ends after the first
                    // slice.
                    if (settings.getBoolean("requestShipment", false) || stopservice) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "-----Sync------> stopping");
        App.exchange_running = false;
    }

    void syncronizeWithServer() {
        sendEvents();
        sendBarcodeItems();
        // MainActivity sets this when an order is opened and clears it in onResume. While it is
        // set, the four tables are not rewritten, but uploads still run.
        if (!App.block_download) {
            downloadShipments();
        }
    }

    /**
     * Sends all non-processed events in one request; the ids in the answer {"nodes":[id, ...]}
     * are marked processed.
     */
    private void sendEvents() {
        try {
            // Everything the helper returns goes into one request. An empty list returns before
            // any network call.
            AppEventHelper helper = new AppEventHelper(context);
            List<AppEvent> events = helper.getAllEvents();
            Log.i(TAG, "sendEvents() size:" + events.size());
            if (events.isEmpty()) {
                return;
            }
            // Maps local id to event so that ids in the answer can be matched back. Ids not in the
            // map are skipped by the null check, and a duplicate id keeps the last event.
            Map<Integer, AppEvent> sent = new HashMap<>();
            JSONArray nodes = new JSONArray();
            for (AppEvent event : events) {
                sent.put(event.getId(), event);
                nodes.put(new JSONObject()
                        .put("id", event.getId())
                        .put("idShipment", event.getIdShipment())
                        .put("idSender", event.getIdSender())
                        .put("idReceiver", event.getIdReceiver())
                        .put("idService", event.getIdService())
                        .put("idDriver", event.getIdDriver())
                        .put("idSubcontractor", event.getIdSubcontractor())
                        .put("client", event.getClient())
                        .put("barcode", event.getBarcode())
                        .put("number", event.getNumber())
                        .put("phone", event.getPhone())
                        .put("vehicle", event.getVehicle())
                        .put("signby", event.getSignby())
                        .put("awb", event.getAwb())
                        .put("idarticle", event.getIdArticle())
                        .put("palno", event.getPalletNumbers())
                        .put("storagelocation", event.getStorageLocation())
                        .put("idstoragelocation", event.getIdStorageLocation())
                        .put("problemtype", event.getProblemType())
                        .put("idproblemtype", event.getIdProblemType())
                        .put("idcollectgoods", event.getIdCollectGoods())
                        .put("idIssueReceiver", event.getIdIssueReceiver())
                        .put("idManifest", event.getIdManifest())
                        .put("quantity", event.getQuantity())
                        .put("weight", event.getWeight())
                        .put("slc", event.getSlc())
                        .put("llc", event.getLlc())
                        .put("date", event.getPostingDate())
                        .put("qtyunit", event.getQtyPerUnit())
                        .put("actioncode", event.getActioncode())
                        .put("timestamp", event.getTimestamp())
                        .put("json", event.getJson())
                        .put("lat", event.getLat())
                        .put("lng", event.getLng())
                        .put("plbc", event.getPlbc())
                        .put("lot", event.getLot())
                        .put("sitenumber", event.getSiteNumber()));
            }
            // A null answer or a thrown exception leaves every event unprocessed, so the whole
            // batch is sent again next round.
            JSONArray ids = postNodes(Config.EVENTSERVLET, nodes, "EVENT");
            if (ids != null) {
                for (int i = 0; i < ids.length(); i++) {
                    AppEvent event = sent.get(ids.getInt(i));
                    if (event != null) {
                        event.setProcessed("true");
                        helper.updateEvent(event);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "sendEvents " + e);
        }
    }

    /**
     * Sends the non-processed scanned BarcodeItems (receipts, issues) to SCAN_IN_EVENT_SERVLET;
     * the ids in the answer are marked processed.
     */
    private void sendBarcodeItems() {
        try {
            BarcodeItemHelper helper = new BarcodeItemHelper(context);
            List<BarcodeItem> items = helper.getAllBarcodeItems(false, null, null);
            Log.i(TAG, "sendBarcodeItems() size:" + items.size());
            if (items.isEmpty()) {
                return;
            }
            Map<Integer, BarcodeItem> sent = new HashMap<>();
            JSONArray nodes = new JSONArray();
            for (BarcodeItem item : items) {
                sent.put(item.getId(), item);
                nodes.put(new JSONObject()
                        .put("id", item.getId())
                        .put("client", item.getClient())
                        .put("user", item.getUser())
                        .put("awb", item.getAwb())
                        .put("barcode", item.getBarcode())
                        .put("storagelocation", item.getStorageLocation())
                        .put("idstoragelocation", item.getIdStorageLocation())
                        .put("idcollectgoods", item.getIdCollectGoods())
                        .put("idshipment", item.getIdShipment())
                        .put("idmanifest", item.getIdMmanifest())
                        .put("quantity", item.getQuantity())
                        .put("weight", item.getWeight())
                        .put("pallet", item.getPallet())
                        .put("actioncode", item.getActioncode())
                        .put("timestamp", item.getTimestamp()));
            }
            // Same handling as for events: only ids echoed by the server are marked, and a failed
            // post leaves all items for the next round.
            JSONArray ids = postNodes(Config.SCAN_IN_EVENT_SERVLET, nodes, "SCAN");
            if (ids != null) {
                for (int i = 0; i < ids.length(); i++) {
                    BarcodeItem item = sent.get(ids.getInt(i));
                    if (item != null) {
                        item.setProcessed("true");
                        helper.updateBarcodeItem(item);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "sendBarcodeItems " + e);
        }
    }

    /**
     * Posts {"reference", "nodes", "action"} to the servlet on server1; returns the accepted ids of
     * the answer {"nodes":[id, ...]}, or null.
     */
    private JSONArray postNodes(String servlet, JSONArray nodes, String action) throws Exception {
        // Seeded with the current milliseconds. nextInt gives 0 to 99,999,999 and %08d pads it to
        // eight digits, for example 42 becomes "00000042".
        String ref = String.format("%08d", new Random(new Date().getTime()).nextInt(100000000));
        JSONObject json = new JSONObject().put("reference", ref).put("nodes", nodes).put("action", action);
        // The whole envelope travels as a single form field "json". getEncodedQuery URL-encodes it
        // alongside phone and clientDB.
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("phone", phone)
                .appendQueryParameter("clientDB", clientDB)
                .appendQueryParameter("json", json.toString());
        String s = post(Config.PROTOCOL + Config.getServer1() + servlet, builder.build().getEncodedQuery());
        // "{}" fails the length check and yields null. A JSON object without "nodes" throws
        // instead, and that reaches the caller's catch with nothing marked.
        return s != null && s.length() > 2 && s.startsWith("{") ? new JSONObject(s).getJSONArray("nodes") : null;
    }

    /**
     * Asks for the shipments of this phone (force=1 after a shipment request) and stores them.
     */
    private void downloadShipments() {
        // The flag is cleared with a synchronous commit before the request. Only this one download
        // is sent with force=1, even if it fails.
        boolean force = settings.getBoolean("requestShipment", false);
        settings.edit().putBoolean("requestShipment", false).commit();
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("client", settings.getString("client_name", "Log"))
                .appendQueryParameter("phone", settings.getString("phone", ""))
                .appendQueryParameter("vehicle", settings.getString("vehicle", ""))
                .appendQueryParameter("force", force ? "1" : "0")
                .appendQueryParameter("timeStamp", new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date()));
        String s = post(Config.PROTOCOL + Config.getServer2() + Config.ORDERSERVLET, builder.build().getEncodedQuery());
        // A null or non-object answer leaves the four tables untouched.
        if (s != null && s.startsWith("{")) {
            processShipments(s);
        }
    }

    /**
     * {"nodes":[shipment, ...]}: every row is replaced. A shipment of type "AWB" goes to the AWB
     * list, every other one to the order list and, by its picklist/palletize flags, to those
     * lists too. docid and _id are the shipment id, so the readers' "_id='<id>'" finds the row.
     */
    private void processShipments(String result) {
        try {
            // Parsing happens before the deletes, so a malformed answer throws before anything is
            // cleared. A failure inside the loop leaves the tables partly filled.
            JSONArray nodes = new JSONObject(result).getJSONArray("nodes");
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(AppOrderContentProvider.APPORDER_URI, null, null);
            resolver.delete(PicklistContentProvider.PICKLIST_URI, null, null);
            resolver.delete(PalletizeContentProvider.PALLETIZE_URI, null, null);
            resolver.delete(AppAwbContentProvider.APPAWB_URI, null, null);

            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                ContentValues values = new ContentValues();
                // docid is stored as a number and _id as the same id in text form.
                values.put("docid", node.getInt("id"));
                values.put("_id", node.getInt("id") + "");
                values.put("number", node.optString("number"));
                values.put("client", node.optString("client"));
                values.put("json", node.toString());
                // AWB rows get only docid, _id, number, client and json.
                if (node.optString("type").equals("AWB")) {
                    resolver.insert(AppAwbContentProvider.APPAWB_URI, values);
                    continue;
                }
                // The flags are stored as "true"/"false" strings. A missing key counts as false.
                values.put("picklist", node.optBoolean("picklist") + "");
                values.put("palletize", node.optBoolean("palletize") + "");
                if (node.optBoolean("picklist")) {
                    resolver.insert(PicklistContentProvider.PICKLIST_URI, values);
                }
                if (node.optBoolean("palletize")) {
                    resolver.insert(PalletizeContentProvider.PALLETIZE_URI, values);
                }
                // The same ContentValues object is reused. Because shipmentids is added after the
                // picklist and palletize inserts, only order rows carry it.
                values.put("shipmentids", node.optString("shipmentIds"));
                resolver.insert(AppOrderContentProvider.APPORDER_URI, values);
            }
            Log.i(TAG, "processShipments " + nodes.length());
        } catch (Exception e) {
            Log.e(TAG, "processShipments " + e);
        }
    }

    /**
     * POSTs the form body; returns the answer of an HTTP 200, otherwise null.
     */
    private String post(String url, String query) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both the connect and read timeouts are 15 s, so one call can block the loop for up
            // to about 30 s.
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            // The body is fully written and closed before getResponseCode, which sends the request
            // and waits for the status.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();
            Log.i(TAG, "---> " + url + " " + responseCode);
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                notifyError(url + " " + responseCode);
                return null;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String s = "";
            String line;
            // readLine drops the line breaks, so a multi-line answer is joined into one string.
            // This is harmless for JSON.
            while ((line = in.readLine()) != null) {
                s += line;
            }
            in.close();
            return s;
        } catch (Exception e) {
            Log.e(TAG, url + " " + e);
            notifyError(url + " " + e);
            return null;
        } finally {
            // Runs on the success, error and exception paths alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Keeps the error for ErrorInfo and shows it as notification 123457, which ErrorInfo cancels.
     */
    private void notifyError(String error) {
        // Only the latest error is kept. Each call overwrites the previous one.
        App.errormsg = error;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, ErrorInfo.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Config.SHIPMENT_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.no_connection_to_internet))
                .setContentText(error)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // A fixed id means a new error replaces the earlier notification instead of stacking.
        NotificationManagerCompat.from(context).notify(123457, builder.build());
    }
}
