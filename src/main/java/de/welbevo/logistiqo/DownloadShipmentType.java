/*
 * Downloads the shipment-type list from a server and mirrors it into the local shipment-type
 * table. start takes the endpoint URL as its first argument and runs the HTTP exchange on the
 * calling thread, sending the client name, phone and a timestamp from logistiqo_preferences. On a
 * 200 response it hands the body to processResultString. That method updates each stored row whose
 * id matches a received node and inserts the rest, copying a code, a name and a set of boolean
 * flags from each node. The connection is released in finally, and the running flag is cleared
 * when start ends.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.ShipmentTypeHelper;
import de.welbevo.logistiqo.sqllitetables.ShipmentType;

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

class DownloadShipmentType {
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String TAG = "DownloadShipmentType";
    /**
     * Set to false at the end of start, after both success and a caught exception, so a caller can
     * poll whether the attempt is over.
     */
    public boolean running = true;
    private Context context = null;
    private PowerManager.WakeLock mWakeLock;
    private static String uniqueID = null;

    public DownloadShipmentType(Context context) {
        super();
        this.context = context;
    }

    /**
     * params[0] must be the endpoint URL. Always returns null, so results show only in the
     * database and the log.
     */
    public String start(String... params) {
        String result = "";
        HttpURLConnection conn = null;
        Log.i(TAG, "--+> starting DownloadShipmentType");
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
            // The defaults are "Log" for the client and an empty phone, so a request goes out even
            // before these preferences are stored.
            String clientName = prefs.getString("client_name", "Log");
            String phone = prefs.getString("phone", "");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN);
            String actualTimeString = simpleDateFormat.format(new Date());
            URL url = new URL(params[0]);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Same parameters as the problem-type downloads but with phone first. With the
            // defaults the query reads phone=&client=Log&timeStamp= followed by fourteen digits
            // from year to second.
            Uri.Builder builder =
                    new Uri.Builder().appendQueryParameter("phone", phone)
                                     .appendQueryParameter("client", clientName)
                                     .appendQueryParameter("timeStamp", actualTimeString);
            String query = builder.build().getEncodedQuery();
            Log.i(TAG, params[0] + "?" + query);
            // Parameters are sent as the request body; the log line above only joins them onto the
            // URL for reading.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer =
                new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            int responseCode=conn.getResponseCode();
            Log.i(TAG, "--->" + responseCode);
            // Any status except 200 is rethrown as an exception carrying the code, so nothing is
            // stored and the code reaches the log through the stack trace.
            if(responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br =
                    new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
                while ((line = br.readLine()) != null) {
                    result += line;
                }
                br.close();
                processResultString(result);
            }
            else {
                throw new Exception(responseCode + "  ");
            }
        }
        catch(Exception e) {
            Log.e(TAG, params[0]);
            e.printStackTrace();
        }
        finally {
            // conn is still null when the failure comes before openConnection, for example with a
            // malformed URL.
            if (conn != null) {
                conn.disconnect();
            }
        }
        running = false;
        return null;
    }
    /**
     * Expects an object whose nodes array holds one object per shipment type. Unlike the
     * problem-type import, nothing is written to preferences afterwards.
     */
    private void processResultString(String resultString) {
        ShipmentTypeHelper shipmentTypelHelper = new ShipmentTypeHelper(context);
        // Read once, so a node id repeated within the same response is not matched against the row
        // inserted for its earlier occurrence and goes to addShipmentType again.
        List<ShipmentType> shipmentTypeElements = shipmentTypelHelper.getAllShipmentTypes();
        JSONObject reader;
        boolean found;
        ShipmentType shipmentTypeElement;
        try {
            reader = new JSONObject(resultString);
            JSONArray nodes = (JSONArray) reader.get("nodes");
            for(int i = 0;i < nodes.length();i++) {
                JSONObject node = nodes.getJSONObject(i);
                found = false;
                for(ShipmentType shipmentTypeElementHelper: shipmentTypeElements) {
                    // id and every flag read with getBoolean are required. A missing or unreadable
                    // one throws JSONException and stops the loop, leaving earlier nodes written
                    // and this and later ones unwritten.
                    if(shipmentTypeElementHelper.getId() == node.getInt("id")) {
                        shipmentTypeElement = shipmentTypeElementHelper;
                        found = true;
                        // The setters change the object from the snapshot list, so a throw partway
                        // through leaves that object changed in memory but its stored row
                        // unchanged, because updateShipmentType is never reached.
                        shipmentTypeElement.setId(node.getInt("id"));
                        // code and name fall back to an empty string when absent, replacing any
                        // stored value.
                        shipmentTypeElement.setCode(node.optString("code"));
                        shipmentTypeElement.setName(node.optString("name"));
                        shipmentTypeElement.setReceiverInApp(node.getBoolean("receiver"));
                        shipmentTypeElement.setSenderInApp(node.getBoolean("sender"));
                        shipmentTypeElement.setServiceInApp(node.getBoolean("service"));
                        shipmentTypeElement.setGoodsInApp(node.getBoolean("goods"));
                        shipmentTypeElement.setDeliveryNoteButtonInApp(node.getBoolean("deliverynote"));
                        shipmentTypeElement.setAcceptedButtonInApp(node.getBoolean("accepted"));
                        shipmentTypeElement.setAtLoadSiteButtonInApp(node.getBoolean("atload"));
                        shipmentTypeElement.setCollectedButtonInApp(node.getBoolean("collected"));
                        // depot and delivery are the only optional flags and default to false;
                        // every other flag must be present.
                        shipmentTypeElement.setDepotButtonInApp(node.optBoolean("depot", false));
                        shipmentTypeElement.setDeliveryButtonInApp(node.optBoolean("delivery", false));
                        shipmentTypeElement.setAtUnloadSiteButtonInApp(node.getBoolean("atunload"));
                        shipmentTypeElement.setPodStatusButtonInApp(node.getBoolean("pod"));
                        shipmentTypeElement.setScanButtonInApp(node.getBoolean("scan"));
                        shipmentTypeElement.setScanRetour(node.getBoolean("scanretour"));
                        shipmentTypeElement.setGoodsIssue(node.getBoolean("issue"));
                        shipmentTypeElement.setGoodsReceipt(node.getBoolean("receipt"));
                        shipmentTypeElement.setPicklist(node.getBoolean("picklist"));
                        shipmentTypeElement.setPalletExchange(node.getBoolean("pallets"));
                        shipmentTypeElement.setConstructionIndex(node.getBoolean("constructionindex"));
                        shipmentTypeElement.setLoadCarrier(node.getBoolean("loadcarrier"));
                        // Logs the pallet flag and name of every updated row; inserted rows are
                        // not logged.
                        Log.i("TAG", "pallet_exchange" + shipmentTypeElement.getPalletExchange() + " " + shipmentTypeElement.getName());
                        shipmentTypelHelper.updateShipmentType(shipmentTypeElement);
                        break;
                    }
                }
                // The insert path sets exactly the same fields from the same keys as the update
                // path, so a field added to one branch must also be added to the other to keep new
                // and existing rows alike.
                if(!found) {
                    shipmentTypeElement = new ShipmentType();
                    shipmentTypeElement.setId(node.getInt("id"));
                    shipmentTypeElement.setCode(node.optString("code"));
                    shipmentTypeElement.setName(node.optString("name"));
                    shipmentTypeElement.setReceiverInApp(node.getBoolean("receiver"));
                    shipmentTypeElement.setSenderInApp(node.getBoolean("sender"));
                    shipmentTypeElement.setServiceInApp(node.getBoolean("service"));
                    shipmentTypeElement.setGoodsInApp(node.getBoolean("goods"));
                    shipmentTypeElement.setDeliveryNoteButtonInApp(node.getBoolean("deliverynote"));
                    shipmentTypeElement.setAcceptedButtonInApp(node.getBoolean("accepted"));
                    shipmentTypeElement.setAtLoadSiteButtonInApp(node.getBoolean("atload"));
                    shipmentTypeElement.setCollectedButtonInApp(node.getBoolean("collected"));
                    shipmentTypeElement.setDepotButtonInApp(node.optBoolean("depot", false));
                    shipmentTypeElement.setDeliveryButtonInApp(node.optBoolean("delivery", false));
                    shipmentTypeElement.setAtUnloadSiteButtonInApp(node.getBoolean("atunload"));
                    shipmentTypeElement.setPodStatusButtonInApp(node.getBoolean("pod"));
                    shipmentTypeElement.setScanButtonInApp(node.getBoolean("scan"));
                    shipmentTypeElement.setScanRetour(node.getBoolean("scanretour"));
                    shipmentTypeElement.setGoodsIssue(node.getBoolean("issue"));
                    shipmentTypeElement.setGoodsReceipt(node.getBoolean("receipt"));
                    shipmentTypeElement.setPicklist(node.getBoolean("picklist"));
                    shipmentTypeElement.setPalletExchange(node.getBoolean("pallets"));
                    shipmentTypeElement.setConstructionIndex(node.getBoolean("constructionindex"));
                    shipmentTypeElement.setLoadCarrier(node.getBoolean("loadcarrier"));
                    shipmentTypelHelper.addShipmentType(shipmentTypeElement);
                }
            }
        }
        catch(Exception e) {
            // Parse and database errors are only printed; the method returns normally, and start
            // then clears running just as it does after a success.
            e.printStackTrace();
        }
    }
}
