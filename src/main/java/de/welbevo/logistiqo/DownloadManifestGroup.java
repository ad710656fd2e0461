/*
 * Fetches a server list of manifests and their goods rows over HTTP and mirrors them into the
 * local manifest content provider and the scan-item database, alerting the user with a beep and a
 * status-bar notification for each manifest not yet stored. A call to start builds a GET request
 * from the stored client name and phone, the device position passed in and a fresh timestamp, then
 * hands the same JSON body to processResultString and processGoodsRows in that order.
 * processResultString inserts, updates and prunes manifest rows and calls onNewManifest for each
 * inserted one, while processGoodsRows merges goods rows into scan items per manifest. Shared
 * preferences hold a one-shot force flag that start reads and then clears.
 */
package de.welbevo.logistiqo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import de.welbevo.logistiqo.contentproviders.ManifestContentProvider;
import de.welbevo.logistiqo.sqllitehelper.ScanManifestItemHelper;
import de.welbevo.logistiqo.sqllitetables.ScanManifestItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import de.welbevo.logistiqo.config.Config;

class DownloadManifestGroup {

    private static final String TAG = "DownloadManifestGroup";
    /**
     * Copied from the requestManifestGroup preference at the start of each run and sent as force=1
     * or force=0.
     */
    boolean forceUpdate = false;
    /**
     * Fourteen-digit local time such as 20250301143005, recomputed by start so each request
     * carries the moment it was sent.
     */
    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());
    /**
     * Cleared at the end of both start variants; only start_depr also sets it at the beginning.
     */
    public boolean running = false;
    private PowerManager.WakeLock mWakeLock;
    private static String uniqueID = null;
    private Context context;
    /**
     * Read once in the constructor; start reads the preferences again, so a later change to
     * client_name still reaches the request.
     */
    String client;
    String phone;
    private SoundPool sounds;
    private int soundID;
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    /**
     * The sound pool is built before the preferences are read, so soundID is ready by the time
     * onNewManifest can run.
     */
    public DownloadManifestGroup(Context context) {
        this.context = context;
        createNewSoundPool();

        settings = this.context.getSharedPreferences("logistiqo_preferences", Activity.MODE_PRIVATE);
        editor = settings.edit();
        client = settings.getString("client_name", "Log");
        phone = settings.getString("phone", "");

    }

    /**
     * Expects param[0] as the base URL and param[1] to param[3] as latitude, longitude and
     * bearing. Any failure, from building the URL to parsing the body, is caught and logged here,
     * so the method never throws for those and always returns null.
     */
    public String start(String... param) {


        Log.i(TAG, "---> starting DownloadManifestGroup");

        // check if a forced update was requested
        forceUpdate = settings.getBoolean("requestManifestGroup", false);
        // Refreshed on every call so the field does not keep the value set when the object was
        // created.
        timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());

        // Authentication
        String auth = "USERNAME:PASSWORD";
        //create Header expression
        String basicAuthHeader = "Basic " + Base64.encodeToString(auth.getBytes(),
                Base64.NO_WRAP);

        // The flag is cleared before the request is sent, so a forced update is used once even
        // when the request later fails.
        editor = settings.edit();
        editor.putBoolean("requestManifestGroup", false);
        editor.commit();
        CloseableHttpClient httpClient = null;
        try { // fetching the manifests
            // setParameter replaces any parameter of the same name already present in the base URL
            // instead of adding a second one.
            URIBuilder builder = new URIBuilder(param[0]);
            builder.setParameter("client", settings.getString("client_name", "Log"));
            builder.setParameter("phone", settings.getString("phone", ""));
            builder.setParameter("force", forceUpdate ? "1" : "0");
            builder.setParameter("lat", param[1]);
            builder.setParameter("lng", param[2]);
            builder.setParameter("bearing", param[3]);
            builder.setParameter("timeStamp", timeStamp);
            httpClient = HttpClients.createDefault();
            HttpGet httpGet = new HttpGet(builder.build());
            httpGet.setHeader("Authorization", basicAuthHeader);
            // The response is closed by the inner finally and the client by the outer one, so both
            // are released even when the status check throws.
            CloseableHttpResponse response = httpClient.execute(httpGet);
            try {
                HttpEntity entity = response.getEntity();
                String returnString = "";
                //Read the server response and attempt to parse it as JSON
                int statusCode = response.getStatusLine().getStatusCode();

                // Any status other than 200, for example 404 or 500, becomes an exception whose
                // message is the code, logged by the outer catch; nothing is parsed or stored.
                if (statusCode != 200) {
                    throw new Exception(statusCode + "  ");
                }
                returnString = EntityUtils.toString(entity, "UTF-8");
                URI url = builder.build();
                Log.i(TAG, "Succesfull: " + url.toString());

                // A substring match, so a JSON body such as one whose status is NOCHANGE takes
                // this branch and only logs the status and counter fields; if parsing fails the
                // raw body is logged instead.
                if (returnString.contains("NOCHANGE")) {
                    try {
                        JSONObject obj = new JSONObject(returnString);
                        Log.i(TAG, "status: " + obj.getString("status") +
                                ", counter:" + obj.getString("counter"));

                    } catch (Exception e) {
                        Log.i(TAG, "error in download: " + returnString + " " + e);
                    }

                } else {
                    // Manifest rows are written first, then goods rows; both methods parse the
                    // same string independently and each catches its own errors, so a failure in
                    // the first does not stop the second.
                    processResultString(returnString);
                    processGoodsRows(returnString);
                }
            } finally {
                response.close();
            }

        } catch (Exception e) {
            Log.e(TAG, param[0] + "? " + e);

        } finally {
            if (httpClient != null){
                try {
                    httpClient.close();
                } catch (IOException e) {
                    Log.e(TAG, param[0] + "? " + e);
                }
            }
        }

        running = false;
        return null;

    }

    /**
     * Older variant using HttpURLConnection with 40-second timeouts. The query string is written
     * to the request body rather than appended to the URL, and only an exact body of NOCHANGE
     * skips processing.
     */
    public String start_depr(String... param) {

        String returnString = "";
        running = true;
        Log.i(TAG, "---> starting DownloadManifestGroup");

        // check if a forced update was requested
        forceUpdate = settings.getBoolean("requestManifestGroup", false);

        editor = settings.edit();
        editor.putBoolean("requestManifestGroup", false);
        editor.commit();

        HttpURLConnection conn = null;
        try {

            // These locals shadow the fields of the same names, so this method always uses values
            // read from the preferences at call time.
            SharedPreferences settings = this.context.getSharedPreferences("logistiqo_preferences", Activity.MODE_PRIVATE);
            String client = settings.getString("client_name", "Log");
            String phone = settings.getString("phone", "");

            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());

            URL url = new URL(param[0]);
            conn = (HttpURLConnection) url.openConnection();


            conn.setReadTimeout(40000 /* milliseconds */);
            conn.setConnectTimeout(40000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.setDoOutput(true);

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("client", client)
                    .appendQueryParameter("phone", phone)
                    .appendQueryParameter("force", forceUpdate ? "1" : "0")
                    .appendQueryParameter("lat", param[1])
                    .appendQueryParameter("lng", param[2])
                    .appendQueryParameter("bearing", param[3])
                    .appendQueryParameter("timeStamp", timeStamp);
            String query = builder.build().getEncodedQuery();
            Log.i(TAG, "--> " + param[0] + "?" + query);


            // Opening the output stream relies on setDoOutput(true) above.
            OutputStream os = conn.getOutputStream();

            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            int status = conn.getResponseCode();
            Log.i(TAG, "--->" + status);

            switch (status) {
                case 200:

                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String line;
                    // Lines are joined without separators, which leaves JSON content intact while
                    // removing line breaks between lines.
                    while ((line = br.readLine()) != null) {
                        returnString += line;
                    }
                    br.close();
                    if (returnString.equals("NOCHANGE")) {
                        Log.i(TAG, "NOCHANGE");
                    } else {
                        processResultString(returnString);
                        processGoodsRows(returnString);
                    }
                    break;
                default:
                    // Non-200 codes reach the catch below, which logs the URL and prints the stack
                    // trace; the connection is still disconnected in finally.
                    throw new Exception(status + "  ");

            }


        } catch (Exception e) {
            Log.e(TAG, param[0]);
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }

        running = false;
        return null;

    }

    /**
     * Parse the incoming manifest object String
     *
     * @param rootNode
     */
    private void processResultString(String rootNode) {

        try {

            Log.i(TAG, "ManifestGroup " + rootNode);
            if (rootNode.startsWith("{")) {


                JSONObject obj = new JSONObject(rootNode);
                String status = obj.optString("status", "");
                if (status.equals("NO_CHANGE")) {
                    // nothing todo
                } else {
                    // A missing nodes array throws here, so no rows are touched in that case.
                    JSONArray jArray = obj.getJSONArray("nodes");
                    // Records every idmanifest seen in this response; the pruning pass below
                    // removes local rows whose id is absent from it.
                    HashMap<String, Boolean> map = new HashMap<String, Boolean>();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject manifestNode = jArray.getJSONObject(i);

                        ContentValues values = new ContentValues();
                        // docid, _id and the lookup below all use idmanifest, so the server id
                        // doubles as the local row id.
                        values.put("docid", manifestNode.optString("idmanifest"));
                        values.put("_id", manifestNode.optString("idmanifest"));
                        values.put("number", manifestNode.optString("number"));
                        values.put("type", manifestNode.optString("type"));
                        values.put("client", manifestNode.optString("client"));
                        // The whole node is kept as JSON so its full detail can be read later
                        // without another request.
                        values.put("json", manifestNode.toString());
                        values.put("isdriver", manifestNode.optString("isdriver"));
                        values.put("isscanin", manifestNode.optString("isscanin"));
                        values.put("isscanout", manifestNode.optString("isscanout"));

                        // prepare the where statement and check if the manifest is not yet in the database
                        String[] projection = {"type",
                                "number",
                                "_id"};
                        ContentResolver cr = context.getContentResolver();
                        Cursor cursor = cr.query(ManifestContentProvider.MANIFEST_URI, projection,
                                "_id=?", new String[]{manifestNode.optString("idmanifest")}, null);

                        // No row with this id yet means a new manifest, which is inserted and
                        // announced; otherwise the existing row is updated with the same values.
                        if (cursor.getCount() == 0) {

                            // Insert a new item into the database
                            Log.i(TAG, "---->Insert Manifest: " + manifestNode.optString("number"));
                            context.getContentResolver().insert(ManifestContentProvider.MANIFEST_URI, values);
                            // notification
                            onNewManifest(manifestNode.optString("reference"), manifestNode.optString("idmanifest"),
                                    manifestNode.optString("number"), manifestNode.toString());
                            map.put(manifestNode.optString("idmanifest"), true);

                        } else {

                            // Update the manifest in the database
                            Log.i(TAG, "---->Update Manifest: " + manifestNode.optString("number") + " isscanin:" +
                                    manifestNode.optString("isscanin") + " isscanout:" + manifestNode.optString("isscanout"));
                            cursor.moveToFirst();
                            // The id is read back as an int, so the update URI carries the numeric
                            // form of the stored id.
                            String idx = "" + cursor.getInt(cursor.getColumnIndex("_id"));

                            // Updates target the single-row URI MANIFEST_URI/<id> with no
                            // selection.
                            Uri uri = Uri.parse(ManifestContentProvider.MANIFEST_URI + "/" + idx);
                            cr.update(uri, values, null, null);
                            map.put(manifestNode.optString("idmanifest"), true);
                        }
                        cursor.close();
                    }

                    // delete not existing rows
                    String[] projection = {"_id",
                            "number", "type"};
                    ContentResolver cr = context.getContentResolver();
                    Cursor cursor = cr.query(ManifestContentProvider.MANIFEST_URI, projection,
                            null, null, null);
                    if (cursor!= null && cursor.moveToFirst()) {
                        int idColumn = cursor.getColumnIndex("_id");
                        int typeColumn = cursor.getColumnIndex("type");
                        int numberColumn = cursor.getColumnIndex("number");
                        // Example: if the response lists ids 12 and 15 and local rows are 12, 15,
                        // 20 of type GROUP and 21 of another type, only row 20 is deleted.
                        do {
                            // The stored int id is turned back into a string to match the map
                            // keys, so ids must be numeric text for a match; ids with leading
                            // zeros would not match and would be treated as missing.
                            if(!map.containsKey("" + cursor.getInt(idColumn))) {

                                Log.i(TAG,"delete:" + cursor.getString(typeColumn));
                                // delete this ManifestGroup
                                if(cursor.getString(typeColumn).equals("GROUP")) {
                                    Log.i(TAG, "col: " + cursor.getInt(idColumn));
                                    Uri uri = Uri.parse(ManifestContentProvider.MANIFEST_URI + "/" +
                                            cursor.getInt(idColumn));
                                    Log.i(TAG,"----> Delete ManifestGroup" + cursor.getInt(numberColumn));
                                    context.getContentResolver().delete(uri, null, null);
                                }
                            }
                        } while(cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a sound and shows a notification in the status bar for a new manifest.
     *
     * @param reference
     * @param idManifest
     * @param number
     * @param json
     */
    @SuppressLint("MissingPermission")
    public boolean onNewManifest(String reference, String idManifest, String number,  String json) {


        AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        float maxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Left and right volume, priority 1, loop count 3 and normal rate 1; a loop count of 3
        // repeats the sample three times after the first play, four plays in all.
        sounds.play(soundID, maxVolume, maxVolume, 1, 3, 1f);

        Log.i("Test", "Played sound");

        // Clears the notification with id 1234567 before posting the new one.
        CancelNotification(context, "1234567");
        // create the notification for the statusbar
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.new_manifest) + " " + number)
                .setContentText(reference)
                .setChannelId(Config.CHANNEL_VIBRATE);
        mBuilder.setAutoCancel(true);

        Intent resultIntent = new Intent(context, ManifestNotificationActivity.class);
        resultIntent.putExtra("json", json);
        resultIntent.putExtra("actioncode", "MANIFEST");
        // A unique data URI, built from the time since boot, makes each intent differ for intent
        // matching, so FLAG_UPDATE_CURRENT does not reuse one PendingIntent and overwrite the json
        // extra of an earlier notification.
        resultIntent.setData(Uri.parse("foobar://"+SystemClock.elapsedRealtime()));
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        // Android reads the pattern as alternating wait and vibrate durations in milliseconds,
        // starting with a wait, so this gives four half-second pulses with half-second pauses.
        mBuilder.setVibrate(new long[] { 500, 500, 500, 500, 500, 500, 500, 500, 500 });
        // Using the manifest id as the notification id keeps one notification per manifest; a
        // repeat for the same id replaces the earlier one.
        int mNotificationId = Integer.parseInt(idManifest);
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(mNotificationId, mBuilder.build());

        return false;
    }

    /**
     * Stores the goods rows of each manifest as scan items, inserting new ones and updating existing ones
     *
     * @param rootNode
     */
    private void processGoodsRows(String rootNode) {

        // The count taken before and after the merge is only logged. It counts unprocessed items
        // whose scan-in or scan-out date is filled for their action code, which shows whether the
        // merge changed local scan data.
        ScanManifestItemHelper dbHelper = new ScanManifestItemHelper(context);

        try {
            List<ScanManifestItem> scanItemsForGroup = dbHelper.getAllScanManifestItemsNonProcessed();
            // count non processed Items in phone that already carry a scan date
            int size1 = 0;
            for (ScanManifestItem smi : scanItemsForGroup){
                // && binds tighter than ||, so an item counts when it is SCAN_IN with a non-empty
                // scannedInOn, or SCAN_OUT with a non-empty scannedOutOn.
                if (smi.getActioncode().equals("SCAN_IN") && smi.getScannedInOn() != null && !smi.getScannedInOn().isEmpty() ||
                        smi.getActioncode().equals("SCAN_OUT") && smi.getScannedOutOn() != null && !smi.getScannedOutOn().isEmpty()) {
                    size1++;
                }
            }
            Log.i(TAG, "NonProcessed1:" + size1);


            // Same gate as processResultString: only a '{'-prefixed body whose status is not
            // NO_CHANGE is merged. A JSON error, such as a missing detailnodes, goodsnodes or
            // retour, ends the remaining merge at the outer catch.
            if (rootNode.startsWith("{")) {


                JSONObject obj = new JSONObject(rootNode);
                String status = obj.optString("status", "");
                if (status.equals("NO_CHANGE")) {
                    // nothing todo
                } else {
                    JSONArray manifestGroupNodes = (JSONArray) obj.get("nodes");
                    HashMap<String, Boolean> map = new HashMap<String, Boolean>();
                    for (int i = 0; i < manifestGroupNodes.length(); i++) {
                        JSONObject manifestGroupNode = manifestGroupNodes.getJSONObject(i);

                        // get all ScanItems of this manifest
                        scanItemsForGroup = dbHelper.getAllScanManifestItemsForIdGroup("" + manifestGroupNode.getInt("idmanifest"));
                        Log.i(TAG, "---> size of all items in manifest: " + scanItemsForGroup.size() +
                                " idmanifest:" + manifestGroupNode.getInt("idmanifest"));

                        // processing Manifest Topics
                        JSONArray manifestTopicNodes = (JSONArray) manifestGroupNode.get("detailnodes");
                        for (int j = 0; j < manifestTopicNodes.length(); j++) {
                            JSONObject manifestTopicNode = manifestTopicNodes.getJSONObject(j);
                            // processing Items
                            Integer type = manifestTopicNode.getInt("type");
                            // Topics of type 99 carry no goods to merge and are skipped whole.
                            if (Integer.valueOf(type) != 99) {

                                JSONArray goodsRows = (JSONArray) manifestTopicNode.get("goodsnodes");
                                for (int k = 0; k < goodsRows.length(); ++k) {
                                    JSONObject goodsRow = goodsRows.getJSONObject(k);
                                    // Rows are matched on the trimmed article code within this
                                    // manifest's items, not on idshipmentgoods.
                                    if (!isItemExist(goodsRow.optString("article"), scanItemsForGroup)) {
                                        // insert row
                                        ScanManifestItem scanItem = new ScanManifestItem();

                                        scanItem.setIdGroup(manifestTopicNode.optString("idgroup"));
                                        scanItem.setIdManifest(manifestTopicNode.optString("idmanifest"));
                                        scanItem.setIdShipmentDetail(manifestTopicNode.optString("idshipmentdetail"));
                                        scanItem.setIdShipmentGoods(goodsRow.optString("idshipmentgoods"));
                                        // New items start with an empty action code and processed
                                        // set to false, so they do not count toward the
                                        // non-processed totals until a scan sets SCAN_IN or
                                        // SCAN_OUT.
                                        scanItem.setActioncode("");

                                        scanItem.setIdProblemType(goodsRow.optString("idproblem"));
                                        scanItem.setProblemType(goodsRow.optString("problem"));
                                        scanItem.setUnit(goodsRow.optString("unit"));
                                        scanItem.setPieces(goodsRow.optString("pieces"));
                                        scanItem.setStoragespace(goodsRow.optString("storage"));
                                        scanItem.setBarcode(goodsRow.optString("article"));
                                        scanItem.setReference(goodsRow.optString("reference"));
                                        scanItem.setScannedInOn(goodsRow.optString("scannedInOn"));
                                        scanItem.setScannedOutOn(goodsRow.optString("scannedOutOn"));
                                        scanItem.setRetour(goodsRow.getBoolean("retour"));

                                        scanItem.setProcessed(false);
                                        dbHelper.addScanManifestItem(scanItem);

                                    } else {
                                        // update Item
                                        ScanManifestItem itemToUpdate = findItem(goodsRow.optString("article"), scanItemsForGroup);
                                        // Descriptive fields and the retour flag always take the
                                        // server value.
                                        itemToUpdate.setUnit(goodsRow.optString("unit"));
                                        itemToUpdate.setPieces(goodsRow.optString("pieces"));
                                        itemToUpdate.setBarcode(goodsRow.optString("article"));
                                        itemToUpdate.setReference(goodsRow.optString("reference"));

                                        itemToUpdate.setRetour(goodsRow.getBoolean("retour"));

                                        // Problem, storage and scan-date fields are filled from
                                        // the server only when blank locally, so a value recorded
                                        // on the phone survives. For example, a local scannedInOn
                                        // that is already set is kept even if the server sends
                                        // another value; an empty one takes the server value.
                                        if(itemToUpdate.getIdProblemType() == null || itemToUpdate.getIdProblemType().length() == 0)
                                            itemToUpdate.setIdProblemType(goodsRow.optString("idproblem"));
                                        if(itemToUpdate.getProblemType() == null || itemToUpdate.getProblemType().length() == 0)
                                            itemToUpdate.setProblemType(goodsRow.optString("problem"));
                                        if(itemToUpdate.getStoragespace() == null || itemToUpdate.getStoragespace().length() == 0)
                                            itemToUpdate.setStoragespace(goodsRow.optString("storage"));
                                        if(itemToUpdate.getScannedInOn() == null || itemToUpdate.getScannedInOn().length() == 0 )
                                            itemToUpdate.setScannedInOn(goodsRow.optString("scannedInOn"));
                                        if(itemToUpdate.getScannedOutOn() == null || itemToUpdate.getScannedOutOn().length() == 0 )
                                            itemToUpdate.setScannedOutOn(goodsRow.optString("scannedOutOn"));

                                        dbHelper.updateScanManifestItem(itemToUpdate);

                                    }
                                }
                            }
                        }

                    }
                }
            }
            // count non processed Items in phone that already carry a scan date
            scanItemsForGroup = dbHelper.getAllScanManifestItemsNonProcessed();
            int size2 = 0;
            for (ScanManifestItem smi : scanItemsForGroup){
                if (smi.getActioncode().equals("SCAN_IN") && smi.getScannedInOn() != null && !smi.getScannedInOn().isEmpty() ||
                        smi.getActioncode().equals("SCAN_OUT") && smi.getScannedOutOn() != null && !smi.getScannedOutOn().isEmpty()) {
                    size2++;
                }
            }
            Log.i(TAG, "NonProcessed2:" + size2);



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Match is on trimmed barcodes, so " 4711 " equals "4711"; returns false for an empty list.
     */
    private boolean isItemExist(String barcode, List<ScanManifestItem> scanItemsForGroup) {

        for (ScanManifestItem i : scanItemsForGroup) {
            if (i.getBarcode().trim().equals(barcode.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same matching rule as isItemExist; returns the first match or null when none matches.
     */
    private ScanManifestItem findItem(String barcode, List<ScanManifestItem> scanItemsForGroup) {
        for (ScanManifestItem i : scanItemsForGroup) {
            if (i.getBarcode().trim().equals(barcode.trim())) {
                return i;
            }
        }
        return null;
    }

    // Sound pool built with AudioAttributes
    protected void createNewSoundPool(){

        // The attributes mark the sample as a short game-usage sound effect for the pool.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        sounds = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .build();

        sounds.load(context, R.raw.zxing_beep, 1);
        // soundID keeps the id from this second load, and onNewManifest plays that sample.
        soundID = sounds.load(context, R.raw.zxing_beep, 1);
    }

    // For old Sound handling
    protected void createOldSoundPool(){
        // Legacy constructor: up to 5 simultaneous streams on the music stream, with sample-rate
        // converter quality 0.
        sounds = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
        sounds.load(context, R.raw.zxing_beep, 1);
        soundID = sounds.load(context, R.raw.zxing_beep, 1);
    }

    /**
     * Delete the desired notification
     *
     * @param context the context to ba called in
     * @param notifId notification Id
     */
    public static void CancelNotification(Context context, String notifId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
        // notifId must be numeric text; otherwise Integer.valueOf throws a NumberFormatException.
        nMgr.cancel(Integer.valueOf(notifId));
    }

}
