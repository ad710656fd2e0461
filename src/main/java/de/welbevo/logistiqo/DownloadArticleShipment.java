/*
 * Fetches article-shipment records from a server URL and merges them into the local database.
 * start sends the client name, phone and a timestamp taken from preferences to the URL given as
 * first argument, reads the whole response on HTTP 200 and passes it to processResultString. That
 * method updates stored rows whose id matches a received node and inserts the rest. Any error is
 * logged and swallowed, and the running flag turns false once an attempt ends.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.ArticleShipmentHelper;
import de.welbevo.logistiqo.sqllitetables.ArticleShipment;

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

class DownloadArticleShipment {

    /**
     * Starts true and is set to false at the end of start, whether or not the request succeeded.
     */
    public boolean running = true;
    private static final String TAG = "DownloadArticleShipment";
    private static String uniqueID;
    private Context context;
    private PowerManager.WakeLock mWakeLock;

    public DownloadArticleShipment(Context context){
        this.context = context;
    }

    /**
     * params[0] must hold the URL; it is also what gets logged when the request fails.
     */
    public String start(String... params) {
        String mResponse = "";
        HttpURLConnection conn = null;

        try {

            SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
            // Falls back to "Log" as client name and to an empty phone when preferences hold none.
            String client = settings.getString("client_name", "Log");
            String phone = settings.getString("phone", "");
            // Fourteen digits from year to second, taken from the device clock in its default time
            // zone.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());

            URL url = new URL(params[0]);
            conn = (HttpURLConnection) url.openConnection();
            // Read timeout 10 s, connect timeout 15 s; expiry throws and ends in the catch below.
            conn.setReadTimeout(10000 );
            conn.setConnectTimeout(15000 );
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("client", client)
                    .appendQueryParameter("phone", phone)
                    .appendQueryParameter("timeStamp", timeStamp);
            // URL-encoded "client=...&phone=...&timeStamp=..." written as the request body.
            String query = builder.build().getEncodedQuery();

            Log.i(TAG, params[0]+"?"+query);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            // getResponseCode sends the request and blocks until the status arrives, so start must
            // not run on the main thread.
            int responseCode=conn.getResponseCode();
            Log.i(TAG, "--->"+responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br=new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "UTF-8"));
                // readLine drops line breaks, so a multi-line response is joined into one string
                // before parsing.
                while ((line=br.readLine()) != null) {
                    mResponse+=line;
                }
                br.close();
                processResultString(mResponse);
            }
            else {
                // Other status codes skip processing; the code is thrown only to reach the shared
                // logging in the catch.
                mResponse = responseCode + "  ";
                throw new Exception(mResponse);
            }
        }
        catch (Exception e) {
            Log.e(TAG, params[0]);
            e.printStackTrace();
        }
        finally {
            // Runs on every path, releasing the connection.
            if (conn != null) {
                conn.disconnect();
            }
        }

        running = false;

        return  null;
    }

    private void processResultString(String mResponse){

        Log.i(TAG, mResponse);

        ArticleShipmentHelper articleShipmentHelper = new ArticleShipmentHelper(context);
        // Loaded once before the loop; each node is then matched by a linear search, so n nodes
        // against m stored rows cost up to n·m comparisons.
        List<ArticleShipment> articleShipments = articleShipmentHelper.getAllArticles();

        JSONObject obj = null;
        try {
            obj = new JSONObject(mResponse);
            JSONArray nodes = (JSONArray) obj.get("nodes");

            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);

                boolean bFound = false;

                for(ArticleShipment articleShipment : articleShipments){
                    // E.g. node id 7 with a stored row of id 7 updates that row; node id 8 with no
                    // match is inserted below.
                    if(articleShipment.getId() == node.getInt("id")){
                        articleShipment.setId(node.getInt("id"));
                        articleShipment.setIdArticle(node.getInt("idArticle"));
                        articleShipment.setIdShipment(node.getInt("idShipment"));
                        // optString yields "" for an absent name or number, but the int, double
                        // and boolean fields are required: a missing one throws, ending processing
                        // while nodes already handled stay written.
                        articleShipment.setName(node.optString("articleName"));
                        articleShipment.setNumber(node.optString("articleNumber"));
                        articleShipment.setShipmentNumber(node.optString("shipmentNumber"));
                        // The received quantity seeds both the planned and the current quantity,
                        // so an update overwrites a locally changed quantity.
                        articleShipment.setPlannedQuantity(node.getInt("quantity"));
                        articleShipment.setQuantity(node.getInt("quantity"));
                        articleShipment.setWeight(node.getDouble("weight"));
                        articleShipment.setWithBatch(node.getBoolean("batch"));
                        articleShipment.setWithSerial(node.getBoolean("serial"));

                        articleShipmentHelper.updateArticle(articleShipment);

                        bFound = true;

                        break;
                    }
                }

                if(!bFound){
                    ArticleShipment articleShipment = new ArticleShipment();
                    articleShipment.setId(node.getInt("id"));
                    articleShipment.setIdArticle(node.getInt("idArticle"));
                    articleShipment.setIdShipment(node.getInt("idShipment"));
                    articleShipment.setName(node.optString("articleName"));
                    articleShipment.setNumber(node.optString("articleNumber"));
                    articleShipment.setShipmentNumber(node.optString("shipmentNumber"));
                    articleShipment.setPlannedQuantity(node.getInt("quantity"));
                    articleShipment.setQuantity(node.getInt("quantity"));
                    articleShipment.setWeight(node.getDouble("weight"));
                    articleShipment.setWithBatch(node.getBoolean("batch"));
                    articleShipment.setWithSerial(node.getBoolean("serial"));

                    articleShipmentHelper.addArticle(articleShipment);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

}
