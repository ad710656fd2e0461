/*
 * Synchronizes the local barcode type table with a list fetched from a server. start posts client,
 * phone and a timestamp to the URL in params[0], joins the reply and passes it to
 * processResultString. processResultString matches each JSON node to a stored BarcodeType by id
 * and either updates that row or inserts a new one. fillItem copies the fields of one node into a
 * BarcodeType and is also called by DownloadBarcodeTypeTask. The connection is released in a
 * finally block after success and after failure.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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

class DownloadBarcodeType {

    private static final String TAG = "DownloadBarcodeType";

    public boolean running = true;
    private PowerManager.WakeLock mWakeLock;
    private static String uniqueID = null;
    private Context context;


    public DownloadBarcodeType(Context context) {
        this.context = context;
    }


    public String start(String... params){
        String result = "";
        int response;
        // Declared outside the try so the finally block can reach it; it stays null if the URL is
        // malformed or opening fails.
        HttpURLConnection conn = null;
        try
        {
            SharedPreferences prefs = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
            String client = prefs.getString("client_name","Log");
            String phone = prefs.getString("phone","");

            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss",Locale.GERMAN).format(new Date());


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
            // Example body: client=Log&phone=...&timeStamp=... when no client name is stored, all
            // percent-encoded.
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

            // A status other than 200 throws, skipping processing; the finally block still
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

        }
        catch (Exception e)
        {
            Log.e(TAG, params[0]);
            e.printStackTrace();
        }
        finally
        {
            if (conn != null) conn.disconnect();
        }
        // Cleared on success and on failure alike; start returns null either way.
        running = false;
        return null;
    }

    private void processResultString(String result) {

        BarcodeTypeHelper dbHelper = new BarcodeTypeHelper(context);
        //Get all BarcodeTypes
        List<BarcodeType> barcodeTypeItemList = dbHelper.getAllBarcodeTypes();

        JSONObject jsonObjectTop;
        JSONObject jsonObject;
        JSONArray jsonArray = null;


        try
        {
            // A reply not starting with { is ignored and the table is left untouched.
            if(result.startsWith("{")){
                jsonObjectTop = new JSONObject(result);
                jsonArray = (JSONArray) jsonObjectTop.get("nodes");
                for (int i = 0; i < jsonArray.length(); i++)
                {//Item nach Nummer
                    boolean update = false;
                    jsonObject = jsonArray.getJSONObject(i);
                    for(BarcodeType barcodeType :barcodeTypeItemList){

                        // Matching is by numeric id. A node without an integer id throws, which
                        // ends the loop, and the nodes processed before it stay saved.
                        if (barcodeType.getId() == jsonObject.getInt("id")){

                            fillItem(barcodeType,jsonObject);
                            dbHelper.updateBarcodeType(barcodeType);
                            update = true;
                            break;
                        }
                    }
                    // No stored type had this id, so the node becomes a new row that carries the
                    // server's id.
                    if(!update){
                        BarcodeType barcodeType = new BarcodeType();
                        fillItem(barcodeType,jsonObject);
                        dbHelper.addBarcodeType(barcodeType);
                    }
                }
            }


        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites every listed field of the given object. Keys read with getInt or getBoolean are
     * required: if one is missing or cannot be converted, a JSONException propagates and
     * processResultString stops at that node. Keys read with the opt methods fall back to an empty
     * string, false or 0.
     */
    void fillItem(BarcodeType barcodeType, JSONObject jsonObject) throws Exception {

        barcodeType.setId(jsonObject.getInt("id"));
        barcodeType.setCode(jsonObject.optString("code"));
        barcodeType.setType(jsonObject.optString("type"));
        barcodeType.setIdShipmentType(jsonObject.getInt("idShipmentType"));
        barcodeType.setIdFieldConfig(jsonObject.getInt("idFieldConfig"));
        barcodeType.setShipmentTypeName(jsonObject.optString("shipmentTypeName"));
        barcodeType.setCompanyCode(jsonObject.optString("companyCode"));
        barcodeType.setCbleft(jsonObject.getInt("cbleft"));
        barcodeType.setCbright(jsonObject.getInt("cbright"));
        barcodeType.setQty(jsonObject.getBoolean("qty"));
        barcodeType.setSlc(jsonObject.getBoolean("slc"));
        barcodeType.setLlc(jsonObject.getBoolean("llc"));
        barcodeType.setWeight(jsonObject.getBoolean("weight"));
        barcodeType.setDate(jsonObject.getBoolean("date"));
        barcodeType.setQtyUnit(jsonObject.getBoolean("qtyunit"));
        barcodeType.setPln(jsonObject.getBoolean("pln"));
        barcodeType.setPlbc(jsonObject.getBoolean("plbc"));
        barcodeType.setLot(jsonObject.getBoolean("lot"));
        barcodeType.setClearall(jsonObject.getBoolean("clearall"));
        barcodeType.setEditPalette(jsonObject.getBoolean("editPalette"));
        barcodeType.setIdStorageSpace(jsonObject.getInt("idStorageSpace"));
        barcodeType.setGenerateReference(jsonObject.getInt("generateReference"));
        barcodeType.setStorageSpace(jsonObject.optString("storageSpace"));
        barcodeType.setEditStorageSpace(jsonObject.getBoolean("editStorageSpace"));
        barcodeType.setSite(jsonObject.getBoolean("site"));
        barcodeType.setEditSite(jsonObject.getBoolean("editSite"));
        barcodeType.setTour(jsonObject.getBoolean("tour"));
        barcodeType.setEditTour(jsonObject.getBoolean("editTour"));
        barcodeType.setEditArticle(jsonObject.getBoolean("editArticle"));
        barcodeType.setEditReference(jsonObject.getBoolean("editReference"));
        barcodeType.setDefaultQty(jsonObject.optString("defaultQty"));
        // optBoolean without a default also returns false for a missing key, the same as the
        // explicit false defaults on the next two lines.
        barcodeType.setArticleOnlineQuery(jsonObject.optBoolean("articleOnlineQuery"));
        barcodeType.setReference(jsonObject.optBoolean("reference",false));
        barcodeType.setConstructionIndex(jsonObject.optBoolean("constructionIndex",false));
        barcodeType.setLoadCarrier(jsonObject.getBoolean("loadCarrier"));
        // The regex fields default to an empty string when the server omits them.
        barcodeType.setRegexConstructionIndex(jsonObject.optString("regexConstructionIndex",""));
        barcodeType.setRegexArticle(jsonObject.optString("regexArticle",""));
        barcodeType.setRegexLoadCarrier(jsonObject.optString("regexLoadCarrier",""));
        barcodeType.setRegexQuantity(jsonObject.optString("regexQuantity",""));
        barcodeType.setRegexReference(jsonObject.optString("regexReference",""));
        barcodeType.setRegexWarehouseSlot(jsonObject.optString("regexWarehouseSlot", ""));
        // idTransportUnit falls back to 0 when absent or not numeric.
        barcodeType.setIdTransportUnit(jsonObject.optInt("idTransportUnit", 0));
        Log.i(TAG, "-->Qty               : " + barcodeType.isQty());
        Log.i(TAG, "-->Plbc              : " + barcodeType.isPlbc());
        Log.i(TAG, "-->Lot               : " + barcodeType.isLot());
        Log.i(TAG, "-->Clearall          : " +  barcodeType.isClearall());
        // maxslc and maxllc are not assigned in this method, so these two lines print whatever the
        // object held before.
        Log.i(TAG, "-->maxslc            : " +  barcodeType.getMaxSlc());
        Log.i(TAG, "-->maxllc            : " +  barcodeType.getMaxLlc());
        Log.i(TAG, "-->editPalette       : " +  barcodeType.isEditPalette());
        Log.i(TAG, "-->idStorageSpace    : " +  barcodeType.getIdStorageSpace());
        Log.i(TAG, "-->generateReference : " +  barcodeType.getGenerateReference());
        Log.i(TAG, "-->storageSpace      : " +  barcodeType.getStorageSpace());
        Log.i(TAG, "-->defaultQty        : " +  barcodeType.getDefaultQty());
        Log.i(TAG, "-->articleOnlineQuery: " +  barcodeType.isArticleOnlineQuery());
        Log.i(TAG, "-->constructionIndex : " +  barcodeType.isConstructionIndex() + " ");
        Log.i(TAG, "-->loadCarrier       : " +  barcodeType.isLoadCarrier());
    }

}
