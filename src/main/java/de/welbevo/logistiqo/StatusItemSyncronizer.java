/*
 * Uploads locally stored status items that are not yet processed to the server and marks the ones
 * the server acknowledges. syncronizeWithServer runs sendStatusItems on an AsyncTask, and only on
 * KitKat or later; on older versions it does nothing. sendStatusItems posts each item in its own
 * HTTP request. processResultString takes ids from the JSON reply and flags those items processed
 * through StatusItemHelper.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.StatusItemHelper;
import de.welbevo.logistiqo.sqllitetables.StatusItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusItemSyncronizer {

    private static final String TAG = "StatusItemSyncronizer";
    String phone;
    String clientDB;

    StatusItemHelper statusItemHelper;

    public StatusItemSyncronizer(Context ctx, String _phone, String _clientDB) {
        statusItemHelper = new StatusItemHelper(ctx);
        phone = _phone;
        clientDB = _clientDB;
    }

    public void syncronizeWithServer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SyncronizerTask syncronizerTask = new SyncronizerTask();
            // execute returns at once and the upload runs off the calling thread, so callers
            // cannot tell when or whether it finished.
            syncronizerTask.execute();
        }
    }

    private class SyncronizerTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... v) {
            try {
                synchronized (this) {
                    sendStatusItems();

                }
            } catch (Exception e) {
                Log.e(TAG, "" + e);
                e.printStackTrace();
            }

            return null;
        }
    }

    private void sendStatusItems() {
        try {
            Log.i(TAG, "sendStatusItems() ");
            String urlStr = Config.PROTOCOL + Config.getServer2() + Config.APP_EVENT_SERVLET;

            ArrayList<StatusItem> list = statusItemHelper.getAllStatusItemsNonProcessed();
            Log.i(TAG, "NonProcessed1:" + list.size());
            JSONObject jObjSub;
            jObjSub = new JSONObject();
            Log.i(TAG, "sendStatusItems() size:" + list.size());

            for (StatusItem n : list) {
                Log.i(TAG, "--->" + n.getType());
                Log.i(TAG, n.getId() + " " + n.getType().trim());
                // Each item is sent alone as a JSON object of id, database, reference, type and
                // the stored json text, with string fields trimmed. A null database, reference or
                // json throws outside the inner try, and the outer catch then ends the remaining
                // items.
                jObjSub = new JSONObject();
                jObjSub.put("id", n.getId());
                jObjSub.put("database", n.getDatabase().trim());
                jObjSub.put("reference", n.getReference().trim());
                jObjSub.put("type", n.getType());
                jObjSub.put("json", n.getJson().trim());


                HttpURLConnection httpURLConnection = null;
                try {

                    //Connect
                    URL url = new URL(urlStr);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    // Connect and read each give up after 15 seconds. A timeout lands in the inner
                    // catch, and the loop moves on to the next item.
                    httpURLConnection.setReadTimeout(15000);
                    httpURLConnection.setConnectTimeout(15000);
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoInput(true);
                    httpURLConnection.setDoOutput(true);

                    // The body is form-encoded, with the JSON percent-encoded by Uri.Builder, e.g.
                    // phone=123&clientDB=Logistiqo&json=%7B...
                    Uri.Builder builder = new Uri.Builder()
                            .appendQueryParameter("phone", phone)
                            .appendQueryParameter("clientDB", clientDB)
                            .appendQueryParameter("json", jObjSub.toString());
                    String query = builder.build().getEncodedQuery();

                    Log.i(TAG, urlStr + "?" + query);

                    OutputStream os = httpURLConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(query);
                    writer.flush();
                    writer.close();
                    os.close();

                    int responseCode = httpURLConnection.getResponseCode();
                    Log.i(TAG, "---> sendStatusItems" + responseCode + " " + httpURLConnection.getResponseMessage());
                    String result;

                    // Only HTTP 200 is read. Any other code is thrown into the inner catch and
                    // logged, this item stays unmarked, and the next item is tried.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String line;
                        BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
                        result = "";
                        while ((line = br.readLine()) != null) {
                            result += line;
                        }
                        br.close();

                        // Bodies of two characters or fewer, such as "{}", or bodies not starting
                        // with "{" are ignored, so no item is marked.
                        if (result.length() > 2 && result.startsWith("{")) {
                            processResultString(result);
                        }

                    } else {
                        result = responseCode + "  ";
                        Log.e(TAG, result);
                        throw new Exception(result);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "" + e);
                    e.printStackTrace();
                } finally {
                    // Runs after success and failure alike, releasing this connection before the
                    // next item opens its own.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }

            }



        } catch (Exception e) {
            Log.e(TAG, "" + e);
            e.printStackTrace();
        }
    }

    /**
     * Expects an object whose "nodes" array holds item ids. For {"nodes":[5,7]}, items 5 and 7 are
     * loaded, set processed and written back. A missing "nodes" key, a non-array value or a
     * non-numeric entry throws into the catch, and ids after the failing one are left as they
     * were.
     */
    private void processResultString(String json) {
        Log.i(TAG, "processResultString:" + json);
        try {
            JSONObject jObj = new JSONObject(json);
            JSONArray jsonArray = (JSONArray) jObj.get("nodes");

            for (int i = 0; i < jsonArray.length(); i++) {

                Integer id = jsonArray.getInt(i);

                Log.i(TAG, "processResultString:" + i + " id" + id);

                StatusItem item = statusItemHelper.getStatusItem(id);
                item.setProcessed(true);
                statusItemHelper.updateStatusItem(item);
            }

        } catch (Exception e) {
            Log.e(TAG, "" + e);
            e.printStackTrace();
        }

    }
}
