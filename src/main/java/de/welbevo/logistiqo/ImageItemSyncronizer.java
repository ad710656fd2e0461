/*
 * Uploads image items that are stored locally and not yet processed, then records the server's
 * confirmation. syncronizeWithServer starts a background task that calls sendImageItems. That
 * method loads the non-processed rows, wraps each one in a JSON packet and posts it in its own
 * HTTP request. When a response body is a JSON object, processResultString deletes the rows
 * already marked processed and marks the ids in its "nodes" array as processed, so a confirmed row
 * is removed on a later successful response. Errors are logged and never passed to the caller.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.ImageItemHelper;
import de.welbevo.logistiqo.sqllitetables.ImageItem;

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

public class ImageItemSyncronizer {

    private static final String TAG = "ImageItemSyncronizer";

    ImageItemHelper imageItemHelper;
    /**
     * Phone and client database are sent as form parameters with every request and stay fixed for
     * the lifetime of this instance.
     */
    String phone, clientDB;


    public ImageItemSyncronizer(Context context, String phone, String clientDB) {
        imageItemHelper = new ImageItemHelper(context);
        this.phone = phone;
        this.clientDB = clientDB;

    }

    /**
     * Below API 19 no task starts, and the stored rows stay unprocessed.
     */
    public void syncronizeWithServer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            new SyncronizerTask().execute();
        }
    }

    /**
     * Runs the upload off the main thread; any exception from sendImageItems is logged and the
     * task ends with no result.
     */
    private class SyncronizerTask extends AsyncTask<Void, Integer, Void> {

       @Override
        protected Void doInBackground(Void... params) {
            try {
                synchronized (this) {
                    sendImageItems();
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e);
                e.printStackTrace();
            }
            return null;
        }
    }

    // Send new ImageItems to server
    private void sendImageItems() {
        try {
            Log.i(TAG, "sendImageItems() ");
            // The endpoint is built from the configured protocol, server and servlet path, and
            // every item is posted to this same URL.
            String url = Config.PROTOCOL + Config.getServer2() + Config.APP_EVENT_SERVLET;
            ArrayList<ImageItem> items = imageItemHelper.getAllImageItemsNonProcessed();
            Log.i(TAG, "NonProcessed1:" + items.size());
            JSONObject jsonItems = new JSONObject();

                Log.i(TAG, "sendImageItems() size:" + items.size() );
                // One POST per item: a failure in one request is caught by the inner block, and
                // the loop moves on to the next item.
                for (ImageItem item : items) {
                Log.i(TAG, "--->" + item.getType() );

                        // here is the place to build the packets
                    Log.i(TAG, item.getId() + " " + item.getType().trim());
                    // The packet carries the row's id and stored fields; database, reference and
                    // json are trimmed, while type is sent as stored.
                    JSONObject jsonObject = new JSONObject()
                            .put("id", item.getId())
                            .put("database", item.getDatabase().trim())
                            .put("reference", item.getReference().trim())
                            .put("type", item.getType())
                            .put("json", item.getJson().trim());

                    HttpURLConnection con = null;
                    try {
                        URL obj = new URL(url);
                        con = (HttpURLConnection) obj.openConnection();
                        // Connect and read timeouts are both 15000 ms; a slower server makes the
                        // request fail for this item only.
                        con.setReadTimeout(1000 * 15 /* milliseconds */);
                        con.setConnectTimeout(1000 * 15 /* milliseconds */);
                        con.setRequestMethod("POST");
                        con.setDoInput(true);
                        con.setDoOutput(true);

                        // The body is form-encoded: the packet travels as the URL-encoded json
                        // parameter, next to phone and clientDB.
                        Uri.Builder builder = new Uri.Builder()
                                .appendQueryParameter("phone", phone)
                                .appendQueryParameter("clientDB", clientDB)
                                .appendQueryParameter("json", jsonObject.toString());
                        String parameter = builder.build().getEncodedQuery();
                        Log.i(TAG, url + parameter);
                        OutputStream outputStream = con.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(outputStream, "UTF-8"));
                        writer.write(parameter);
                        writer.flush();
                        writer.close();
                        outputStream.close();
                        int responseCode = con.getResponseCode();
                        Log.i(TAG, "---> sendImageItems" + responseCode + " " + con.getResponseMessage());

                        // Any status other than 200 is thrown into the inner catch, so the body is
                        // not read and no row changes state.
                        if (responseCode != 200) {
                            Log.e(TAG, responseCode + "  ");
                            throw new Exception(responseCode + "  ");
                        }
                        BufferedReader buffer = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                        String jsonResultString = "";
                        String s;
                        // Lines are joined without separators, which does not change the meaning
                        // of the JSON.
                        while ((s = buffer.readLine()) != null) {
                            jsonResultString += s;
                        }
                        buffer.close();
                        // Only bodies longer than two characters that start with a brace are
                        // handled; an empty object "{}" has length 2 and is skipped.
                        if (jsonResultString.length() > 2) {
                            if (jsonResultString.startsWith("{")) {
                                processResultString(jsonResultString);
                            }
                        }

                    } catch (Exception e) {
                        Log.e(TAG, "" + e);
                        e.printStackTrace();
                    } finally {
                        if (con != null) {
                            con.disconnect();
                        }
                    }
                }

        } catch (Exception e ) {
            Log.e(TAG, "" + e);
            e.printStackTrace();
        }

    }

    // Delete already processed items and mark the ids returned by the server as processed
    private void processResultString(String json) {
       Log.i(TAG, "processResultString:" + json);
       try {
           // Rows marked processed by an earlier response are deleted first, before this response
           // marks its own ids.
           for (ImageItem item : imageItemHelper.findImageItemsByProcessed()) {
               imageItemHelper.deleteImageItem(item);
           }
           JSONObject result = new JSONObject(json);
           // Each entry of nodes is a row id; an exception on any entry stops the loop, and the
           // remaining ids stay unprocessed.
           JSONArray nodes = (JSONArray) result.get("nodes");
           for (int i=0; i<nodes.length(); i++) {
               Integer id = nodes.getInt(i);
               Log.i(TAG, "processResultString:" + i + " id" + id);
               ImageItem item = imageItemHelper.getImageItem(id);
               item.setProcessed(true);
               imageItemHelper.updateImageItem(item);
           }
           return;
       } catch (Exception e) {
           Log.e(TAG, "" + e);
           e.printStackTrace();
       }
    }

}
