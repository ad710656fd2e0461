/*
 * Fetches the manifest list for this device from a server and mirrors it into local storage. start
 * sends a Basic-authenticated GET carrying client, phone, position and a force flag, then, unless
 * the reply signals no change, hands the same JSON body to three passes in a fixed order. The
 * first pass upserts manifest rows through ManifestContentProvider, plays a sound and shows a
 * notification for each newly inserted one, and deletes stored MANIFEST rows the reply no longer
 * lists. The goods and pallet passes then upsert scan items per shipment detail through
 * ScanManifestItemHelper. The constructor must run first, since it loads the shared preferences
 * and the sound pool that later calls use.
 */
package de.welbevo.logistiqo;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.contentproviders.ManifestContentProvider;
import de.welbevo.logistiqo.sqllitehelper.ScanManifestItemHelper;
import de.welbevo.logistiqo.sqllitetables.ScanManifestItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

class DownloadManifest {

    private static final String TAG = "DownloadManifest";
    private static String uniqueID;

    private PowerManager.WakeLock mWakeLock;
    private Context context;
    private SoundPool sounds;
    /**
     * Holds the sample id returned by the last load in createNewSoundPool; onNewManifest passes it
     * to play.
     */
    private int soundID;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * Set from the requestManifest preference at each start and sent as force=1 or force=0.
     */
    boolean forceUpdate = false;
    /**
     * Request stamp in 14-digit yyyyMMddHHmmss form; start refreshes it before each request, so
     * the value set here is only a default.
     */
    String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());
    String phone;
    String client;
    /**
     * start clears this flag at its end whether the download succeeded or failed, so callers can
     * poll it to learn that the run has finished; nothing in this class sets it back to true.
     */
    public boolean running = true;

    /**
     * Loads the sound sample and the preference handles up front; start and onNewManifest rely on
     * settings, editor and sounds being set here.
     */
    public DownloadManifest(Context cont) {
        this.context = cont;
        createNewSoundPool();
        settings = context.getSharedPreferences("logistiqo_preferences", 0);
        editor = settings.edit();
        client = settings.getString( "client_name", "Log" );
        phone = settings.getString( "phone", "" );

    }

    /**
     * Expects prarms[0] to be the endpoint URL and prarms[1] to prarms[3] to be latitude,
     * longitude and bearing as strings. If there is at least one value but fewer than four, the
     * index error is caught and only logged, and no request is sent. The return value is always
     * null; the outcome shows only in stored data and the running flag.
     */
    public String start(String... prarms) {
        Log.i(TAG, "---> starting DownloadManifest");
        // The force flag is read here and then reset to false before any network work, so it is
        // sent only once: a later call sends force=0 even if this request fails.
        forceUpdate = settings.getBoolean( "requestManifest", false );
        timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());
        String authString = "API_USER" + ":" + "API_PASSWORD";
        // Builds an HTTP Basic Authorization value; NO_WRAP keeps the Base64 text on one line, so
        // no line break lands inside the header.
        String authStringEnc = Base64.encodeToString( authString.getBytes(), Base64.NO_WRAP);
        String credentials = "Basic " + authStringEnc;
        editor = settings.edit();
        editor.putBoolean( "requestManifest", false );
        editor.commit();
        try {
            HttpGet request = new HttpGet(prarms[0]);
            URIBuilder uri = new URIBuilder( prarms[0] );
            // setParameter replaces any parameter of the same name already present in the URL
            // given as prarms[0].
            uri.setParameter( "client", settings.getString( "client_name", "Log" ) );
            uri.setParameter( "phone", settings.getString( "phone", "" ) );
            uri.setParameter( "force", forceUpdate ? "1" : "0" );
            uri.setParameter( "lat", prarms[1] );
            uri.setParameter( "lng", prarms[2] );
            uri.setParameter( "bearing", prarms[3] );
            uri.setParameter( "timeStamp", timeStamp );

            String retSrc;
            // The try-with-resources blocks close the response and then the client, also when the
            // status check throws.
            try ( CloseableHttpClient httpClient = HttpClients.createDefault() ) {
                HttpGet httpget = new HttpGet( uri.build() );
                httpget.setHeader("Authorization", credentials);

                try ( CloseableHttpResponse response = httpClient.execute(httpget) ) {
                    HttpEntity entity = response.getEntity();
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Any status other than 200 throws with the code as its message; the outer
                    // catch logs it with the URL, and no stored data changes.
                    if (statusCode != 200) { // 200 - Success
                        throw new Exception(response.getStatusLine().getStatusCode() + "  ");
                    }
                    retSrc = EntityUtils.toString(entity, "UTF-8");
                    Log.i( TAG, "Succesfull: " + uri.build().toString() );
                }
            }

            // A reply that contains either marker anywhere in its text counts as no change: it is
            // only logged, and stored manifests and items are left as they are. Otherwise the same
            // body goes through the manifest, goods and pallet passes in that order.
            if ( retSrc.contains( "NOCHANGE" ) || retSrc.contains( "NO_CHANGE" ) ) {
                try {
                    JSONObject jsonObject = new JSONObject( retSrc );
                    Log.i( TAG, "status: " + jsonObject.getString( "status" ) + ", counter:" + jsonObject.getString( "counter" ) );
                } catch ( Exception e ) {
                    Log.i( TAG, "error in download: " + retSrc + " " + e );
                }
            } else {
                processResultString(retSrc);
                processGoodsRows (retSrc);
                processPalletRows (retSrc);
            }

        } catch (Exception  ex) {
            Log.e(TAG, prarms[0]+"? "+ex);
        }
        running = false;
        return null;
    }

    /**
     * Upserts one manifest row per entry of the reply's nodes array, then deletes stored MANIFEST
     * rows that the reply does not list. A body that does not start with '{' is ignored. A missing
     * nodes array or any other exception is printed and ends the pass, and rows written before it
     * stay.
     */
    private void processResultString(String retSrc) {
        try {
            if (!(retSrc.startsWith("{"))) return;


            Log.i(TAG, "Manifest " + retSrc);
            JSONObject jObj = new JSONObject(retSrc);
            JSONArray nodes = (JSONArray) jObj.get("nodes");

            // Collects the idmanifest values seen in this reply; the cleanup pass below uses it as
            // the list of rows to keep.
            Map<String, Boolean> downloadList = new HashMap<>();
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject manifest = nodes.getJSONObject(i);

                ContentValues values = new ContentValues();
                // The server's idmanifest serves both as docid and as the row _id, so the lookup
                // below by _id finds the row written by an earlier download.
                values.put("docid", manifest.optString("idmanifest"));
                values.put("_id", manifest.optString("idmanifest"));
                values.put("number", manifest.optString("number"));
                values.put("type", manifest.optString("type"));
                values.put("client", manifest.optString("client"));
                values.put("json", manifest.toString());
                values.put("isdriver", manifest.optString("isdriver"));
                values.put("isscanin", manifest.optString("isscanin"));
                values.put("isscanout", manifest.optString("isscanout"));

                String[] projection = {"type", "number", "_id"};
                Cursor cursor = context.getContentResolver().query(ManifestContentProvider.MANIFEST_URI, projection,
                        "_id=?", new String[]{ manifest.optString("idmanifest") }, null);
                // A new id is inserted and announced through onNewManifest. An id that does not
                // parse as an int makes onNewManifest throw, which ends the whole pass, including
                // the cleanup below.
                if ( cursor.getCount() == 0 ) {
                    Log.i(TAG, "---->Insert Manifest: "+manifest.optString("number"));
                    Uri uri = context.getContentResolver().insert(ManifestContentProvider.MANIFEST_URI, values);
                    onNewManifest( manifest.optString("reference"),manifest.optString("idmanifest"),manifest.optString("number"), manifest.toString() );

                    downloadList.put(manifest.optString("idmanifest"), true);
                } else {
                    cursor.moveToFirst();
                    // The row URI is built from the stored _id read back as an int; for example,
                    // _id 42 gives MANIFEST_URI/42.
                    String name = cursor.getInt( cursor.getColumnIndex( "_id" )  )+"";

                    Uri uri = Uri.parse( ManifestContentProvider.MANIFEST_URI + "/" + name );
                    context.getContentResolver().update( uri, values, null, null );
                    downloadList.put(manifest.optString("idmanifest"), true);
                }
                cursor.close();
            }

            String[] projection = {"_id", "number", "type"};
            // The cleanup pass walks every stored row, not only the rows of this reply.
            Cursor cursor = context.getContentResolver().query(ManifestContentProvider.MANIFEST_URI, projection, null, null, null );
            if (cursor != null ) {
                if  (cursor.moveToFirst()) {
                    int col_id = cursor.getColumnIndex( "_id" );
                    int col_type = cursor.getColumnIndex( "type" );
                    int col_number = cursor.getColumnIndex( "number" );
                    do {
                        // Keys are compared as strings: stored _id 20 becomes "20" and is kept
                        // only if the reply listed idmanifest "20". For example, if the reply
                        // lists 12 and 15 and the store holds 12, 15 and 20 of type MANIFEST, only
                        // 20 is deleted. Rows of any other type are never deleted here. An empty
                        // nodes array deletes every MANIFEST row.
                        if ( !downloadList.containsKey(cursor.getInt(col_id) + "")) {
                            Log.i(TAG, "delete:" + cursor.getString(col_type));
                            if (cursor.getString(col_type).equals("MANIFEST")) {
                                Log.i(TAG, "col: " + cursor.getInt(col_id));
                                Uri deletedRecord = Uri.parse(ManifestContentProvider.MANIFEST_URI + "/" + cursor.getInt(col_id));
                                Log.i(TAG, "----> Delete Manifest" + cursor.getInt(col_number));
                                context.getContentResolver().delete(deletedRecord, null, null);
                            }
                        }
                    } while ( cursor.moveToNext() );
                }
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Alerts the user about one newly inserted manifest. It plays the loaded sample, and on
     * Android 8.0 (API 26) and later it also posts a notification keyed by idmanifest parsed as an
     * int. It always returns false.
     */
    public boolean onNewManifest(String reference, String idmanifest, String newManifestNumber, String details) {
        AudioManager audio = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE);
        // The stream's maximum volume index is passed as both the left and the right volume to
        // play, with priority 1, loop value 3 and rate 1f.
        float maxVolume = (float) audio.getStreamMaxVolume( AudioManager.STREAM_MUSIC);

        sounds.play(soundID, maxVolume, maxVolume, 1, 3, 1f);

        // Below API 26 only the sound plays and no notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Clears every earlier notification of the app first, so only the newest manifest
            // stays shown.
            CancelNotification(context, Integer.parseInt( idmanifest) );

            Log.i(TAG, "Create Notification: "+newManifestNumber+" "+idmanifest);
            Log.i(TAG, "Create Notification: "+details);
            Intent notificationIntent = new Intent(context, ManifestNotificationActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // A null details value becomes an empty string, so the activity always receives a json
            // extra.
            if (details == null) details = "";
            notificationIntent.putExtra("json", details);

            // Request code 0 with FLAG_CANCEL_CURRENT means each new PendingIntent cancels the one
            // before it, so only the latest notification's intent stays valid, in line with the
            // cancel above.
            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Posts to the Config.MANIFEST_CHANNEL_ID channel; setAutoCancel removes the
            // notification when it is tapped.
            NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, Config.MANIFEST_CHANNEL_ID)
                    .setSmallIcon( R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.new_manifest))
                    .setContentText(context.getString(R.string.number) + ": " + newManifestNumber)
                    .setPriority( NotificationCompat.PRIORITY_DEFAULT )
                    .setContentIntent(intent)
                    .setAutoCancel(true);


            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // The parsed idmanifest also serves as the notification id, so a repeated id replaces
            // its own notification.
            notificationManager.notify(Integer.parseInt(idmanifest), notiBuilder.build());

        }
        return false;
    }

    /**
     * Upserts goods scan items by walking each manifest node, then each detail whose type is not
     * 99, then each goodsnodes entry. An entry matches a stored item by article, storage and
     * idshipmentdetail. A missing idmanifest, type, goodsnodes, idshipmentdetail or retour throws,
     * and the catch ends the pass for all remaining entries.
     */
    private void processGoodsRows(String retSrc) {
        ScanManifestItemHelper scanItems = new ScanManifestItemHelper( context );
        try {
            if (!(retSrc.startsWith("{"))) return;
            JSONObject jObj = new JSONObject(retSrc);
            JSONArray nodes = (JSONArray) jObj.get("nodes");

            Map<String, Boolean> downloadList = new HashMap<>();
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject manifest = nodes.getJSONObject(i);
                // Loaded once per manifest, so items inserted in this loop are not in the list:
                // two entries with the same key in one reply are both inserted.
                ArrayList<ScanManifestItem> existingItems = scanItems.getAllScanManifestItemsForIdManifest(  manifest.getInt("idmanifest") );

                // detailnodes is optional; a manifest without it just moves on to the next one.
                JSONArray details = ( JSONArray ) manifest.opt( "detailnodes" );
                if ( details == null ) continue;

                for ( int j=0; j<details.length(); j++ ) {
                    JSONObject det = details.getJSONObject( j );
                    // Details of type 99 are skipped here and in the pallet pass alike.
                    if (det.getInt("type") == 99) continue;

                    JSONArray goodsnodes = ( JSONArray ) det.get( "goodsnodes" );
                    for ( int k=0; k<goodsnodes.length(); k++ ) {
                        JSONObject good = goodsnodes.getJSONObject( k );
                        // optString yields "" for a missing article or storage, so such entries
                        // still match stored items whose values are empty.
                        if ( isItemExist( good.optString("article"), good.optString("storage"), existingItems, det.getString( "idshipmentdetail" ) ) == false ) {
                            ScanManifestItem newItem = new ScanManifestItem();
                            newItem.setIdManifest( manifest.optString( "idmanifest" ) );
                            newItem.setIdType( manifest.optString( "idtype" ) );
                            newItem.setIdShipmentDetail(det.optString( "idshipmentdetail" ));
                            newItem.setIdShipmentGoods(good.optString( "idshipmentgoods" ));

                            // New items start with an empty action code and processed set to
                            // false; retour is read with getBoolean, so an entry without retour
                            // throws here.
                            newItem.setActioncode( "" );
                            newItem.setIdBarcodeType( manifest.optInt( "idbarcodetype", 0 ) );
                            newItem.setIdProblemType( good.optString( "idproblem" ) );
                            newItem.setProblemType( good.optString( "problem" ) );
                            newItem.setUnit( good.optString( "unit" ) );
                            newItem.setPieces( good.optString( "pieces" ) );
                            newItem.setStoragespace( good.optString( "storage" ) );
                            newItem.setBarcode( good.optString( "article" ) );
                            newItem.setReference( good.optString( "reference" ) );
                            newItem.setScannedInOn( good.optString( "scannedInOn" ) );
                            newItem.setScannedOutOn( good.optString( "scannedOutOn" ) );
                            newItem.setRetour( good.getBoolean( "retour" ) );
                            newItem.setProcessed( false );
                            scanItems.addScanManifestItem( newItem );
                        } else {
                            // The stored item must match article, storage and detail id, the same
                            // key isItemExist uses.
                            ScanManifestItem newItem = findItem( good.optString("article"), good.optString("storage"), existingItems, det.getString( "idshipmentdetail" ) );
                            // Server values overwrite idtype, barcode type, unit, pieces, barcode,
                            // reference and description. Problem, storage and scan times below are
                            // filled only when the stored value is null or empty, so values
                            // recorded on the device are kept.
                            newItem.setIdType( manifest.optString( "idtype" ) );
                            newItem.setIdBarcodeType( manifest.optInt( "idbarcodetype", 0 ) );
                            newItem.setUnit( good.optString( "unit" ) );
                            newItem.setPieces( good.optString( "pieces" ) );
                            newItem.setBarcode( good.optString( "article" ) );
                            newItem.setReference( good.optString( "reference" ) );
                            newItem.setDescription( good.optString( "description" ) );
                            if ( newItem.getIdProblemType() == null || newItem.getIdProblemType().length() == 0 )
                                newItem.setIdProblemType( good.optString( "idproblem" ) );
                            if ( newItem.getProblemType() == null || newItem.getProblemType().length() == 0 )
                                newItem.setProblemType( good.optString( "problem" ) );
                            if ( newItem.getStoragespace() == null || newItem.getStoragespace().length() == 0 )
                                newItem.setStoragespace( good.optString( "storage" ) );
                            if ( newItem.getScannedInOn() == null || newItem.getScannedInOn().length() == 0 )
                                newItem.setScannedInOn( good.optString( "scannedInOn" ) );
                            if ( newItem.getScannedOutOn() == null || newItem.getScannedOutOn().length() == 0 )
                                newItem.setScannedOutOn( good.optString( "scannedOutOn" ) );

                            scanItems.updateScanManifestItem( newItem );
                        }
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Walks palletnodes the same way processGoodsRows walks goodsnodes, writing to the same item
     * table with the same match key. It runs after the goods pass and reloads the items for each
     * manifest, so a pallet whose article, storage and detail id equal those of a goods row
     * updates that row instead of inserting a new one.
     */
    private void processPalletRows(String retSrc) {
        ScanManifestItemHelper scanItems = new ScanManifestItemHelper( context );
        try {
            if (!(retSrc.startsWith("{"))) return;
            JSONObject jObj = new JSONObject(retSrc);
            JSONArray nodes = (JSONArray) jObj.get("nodes");

            Map<String, Boolean> downloadList = new HashMap<>();
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject manifest = nodes.getJSONObject(i);
                ArrayList<ScanManifestItem> existingItems = scanItems.getAllScanManifestItemsForIdManifest(  manifest.getInt("idmanifest") );

                JSONArray details = ( JSONArray ) manifest.opt( "detailnodes" );
                if ( details == null ) continue;

                for ( int j=0; j<details.length(); j++ ) {
                    JSONObject det = details.getJSONObject( j );
                    if (det.getInt("type") == 99) continue;

                    JSONArray palletnodes = ( JSONArray ) det.get( "palletnodes" );
                    for ( int k=0; k<palletnodes.length(); k++ ) {
                        JSONObject pallet = palletnodes.getJSONObject( k );

                        if ( isItemExist( pallet.optString("article"), pallet.optString("storage"), existingItems, det.getString( "idshipmentdetail" )
                        ) == false ) {
                            ScanManifestItem newItem = new ScanManifestItem();
                            newItem.setIdManifest( manifest.optString( "idmanifest" ) );
                            newItem.setIdShipmentDetail( det.optString( "idshipmentdetail" ) );
                            newItem.setIdShipmentGoods( pallet.optString( "idshipmentgoods" ) );
                            // Unlike goods items, idshipmentpallet and the barcode type come from
                            // the entry itself, no idtype is set, and retour defaults to false
                            // when absent.
                            newItem.setIdShipmentPallet( pallet.optString( "idshipmentpallet" ) );
                            newItem.setIdBarcodeType( pallet.optInt( "idbarcodetype", 0 ) );
                            newItem.setActioncode( "" );
                            newItem.setIdProblemType( pallet.optString( "idproblem" ) );
                            newItem.setProblemType( pallet.optString( "problem" ) );
                            newItem.setUnit( pallet.optString( "unit" ) );
                            newItem.setPieces( pallet.optString( "pieces" ) );
                            newItem.setStoragespace( pallet.optString( "storage" ) );
                            newItem.setBarcode( pallet.optString( "article" ) );
                            newItem.setReference( pallet.optString( "reference" ) );
                            newItem.setScannedInOn( pallet.optString( "scannedInOn" ) );
                            newItem.setScannedOutOn( pallet.optString( "scannedOutOn" ) );
                            newItem.setRetour( pallet.optBoolean( "retour", false ) );
                            newItem.setProcessed( false );
                            scanItems.addScanManifestItem( newItem );
                        } else {
                            ScanManifestItem newItem = findItem( pallet.optString("article"), pallet.optString("storage"), existingItems, det.getString( "idshipmentdetail" ) );
                            // Updates leave idtype and barcode type untouched; problem, storage
                            // and scan times follow the same fill-only-if-empty rule as for goods.
                            newItem.setUnit( pallet.optString( "unit" ) );
                            newItem.setPieces( pallet.optString( "pieces" ) );
                            newItem.setBarcode( pallet.optString( "article" ) );
                            newItem.setReference( pallet.optString( "reference" ) );
                            newItem.setDescription( pallet.optString( "description" ) );
                            if ( newItem.getIdProblemType() == null || newItem.getIdProblemType().length() == 0 )
                                newItem.setIdProblemType( pallet.optString( "idproblem" ) );
                            if ( newItem.getProblemType() == null || newItem.getProblemType().length() == 0 )
                                newItem.setProblemType( pallet.optString( "problem" ) );
                            if ( newItem.getStoragespace() == null || newItem.getStoragespace().length() == 0 )
                                newItem.setStoragespace( pallet.optString( "storage" ) );
                            if ( newItem.getScannedInOn() == null || newItem.getScannedInOn().length() == 0 )
                                newItem.setScannedInOn( pallet.optString( "scannedInOn" ) );
                            if ( newItem.getScannedOutOn() == null || newItem.getScannedOutOn().length() == 0 )
                                newItem.setScannedOutOn( pallet.optString( "scannedOutOn" ) );

                            scanItems.updateScanManifestItem( newItem );
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean isItemExist ( String barcode, String storagespace, List<ScanManifestItem> items, String idshipmentdetail ) {
        return findItem( barcode, storagespace, items, idshipmentdetail ) != null;
    }

    /**
     * Scans the list linearly and returns the first item equal on barcode, storage and detail id,
     * or null. Compares with equals called on the stored values, so a stored item with a null
     * value in one of these throws NullPointerException.
     */
    private ScanManifestItem findItem ( String barcode, String storagespace, List<ScanManifestItem> items, String idshipmentdetail ) {
        for ( ScanManifestItem it : items ) {
            if ( it.getBarcode().equals( barcode ) && it.getStoragespace().equals( storagespace ) && it.getIdShipmentDetail().equals( idshipmentdetail ) ) {
                return it;
            }
        }
        return null;
    }

    /**
     * Builds a pool with the builder's default of one stream, using sonification attributes, and
     * loads the raw heal sample into it.
     */
    protected void createNewSoundPool(){
        AudioAttributes audioAttrib = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        sounds = new SoundPool.Builder()
                .setAudioAttributes(audioAttrib)
                .build();
        sounds.load(context, R.raw.heal, 1 );
        soundID = sounds.load(context, R.raw.heal, 1 );
    }

    protected void createOldSoundPool(){
        sounds = new SoundPool( 5, AudioManager.STREAM_MUSIC, 0 );
        sounds.load(context, R.raw.heal, 1 );
        soundID = sounds.load(context, R.raw.heal, 1 );
    }

    /**
     * Cancels every notification this app has posted, through NotificationManager.cancelAll.
     */
    public static void CancelNotification(Context ctx,Integer notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancelAll();
    }
}
