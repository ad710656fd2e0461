/*
 * Downloads a list of prefixes from a web service and keeps them in "logistiqo_preferences" under
 * "prefixes" as one semicolon-separated string. start sends phone, client name and a timestamp to
 * the URL given as its first argument, reads the whole reply and passes it to processResultString.
 * processResultString parses the reply and writes through the editor built in the constructor.
 * Each method catches its own exceptions, so a failed request or unreadable reply leaves the
 * stored value unchanged.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class DownloadStoragePrefix {
     /**
      * start sets this to false when it finishes, whether the request succeeded or not.
      */
     public  boolean                 running          = true;
     private  PowerManager.WakeLock mWakeLock;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String TAG = "DownloadStoragePrefix";
    private static String uniqueID    = null;
    private Context context;
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    public DownloadStoragePrefix(Context ctx) {
        context=ctx;

        settings= context.getSharedPreferences("logistiqo_preferences",Context.MODE_PRIVATE);
        editor=settings.edit();


    }

    public String start(String... params) {
        Log.i(TAG, "--+> starting DownloadStoragePrefix");

        String inputLine = "";
        try {   String result="";
                SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);

            String client        = settings.getString("client_name","Log");
                    String phone             = settings.getString("phone","");
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN);
                Date todate      = new Date();
                // The pattern gives a 14-digit local time string, year down to seconds, with no
                // separators.
                String timestamp = formatter.format(todate);
                URL url = new URL(params[0]);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setReadTimeout(10000);
                httpConnection.setConnectTimeout(15000);
                httpConnection.setRequestMethod("GET");
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                Uri.Builder builder = new Uri.Builder().
                        appendQueryParameter("phone", phone).
                        appendQueryParameter("client", client).
                        appendQueryParameter("timeStamp", timestamp);

                // The encoded parameters are written into the request body below, not appended to
                // the URL, so the logged URL?query line only shows what was sent.
                String query = builder.build().getEncodedQuery();

                Log.i(TAG, params[0] + "?" + query);
                OutputStream os = httpConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                int responseCode = httpConnection.getResponseCode();
                Log.i(TAG, "--->" + responseCode);
                // Any status other than 200 becomes an exception and ends in the catch below, so
                // nothing is stored.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            httpConnection.getInputStream(), "UTF-8"));
                    // readLine strips line breaks, so a reply spread over several lines is joined
                    // into one string before parsing.
                    while ((inputLine = in.readLine()) != null)
                        result = result + inputLine;
                    in.close();
                    httpConnection.disconnect();
                    processResultString(result);
                } else
                    throw new Exception(responseCode + "  ");


        } catch (Exception e) {
            Log.e("DownloadStorageLoca", params[0]);
            e.printStackTrace();
        }
        // Reached both on success and after any caught exception.
        running = false;
        return null;
    }

    private void processResultString(String result) {
        JSONArray nodes = null;
        JSONObject jsonResult;
        JSONObject jsonNode;
        List<String> prefixes = new LinkedList<String>();

        try {

            jsonResult = new JSONObject(result);
            nodes = (JSONArray) jsonResult.get("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                jsonNode = nodes.getJSONObject(i);
                // A node without "prefix" gives an empty string, which still takes a slot in the
                // list.
                String prefix = jsonNode.optString("prefix");
                prefixes.add(prefix);


            }
            // Turns the list's toString form into the stored format: for prefixes AB, an empty one
            // and CD, "[AB, , CD]" becomes "AB;;CD". Spaces and commas inside a prefix are changed
            // too, and an empty "nodes" array stores an empty string.
            String prefList= prefixes.toString();
                prefList=prefList.replace("[","");
                prefList=prefList.replace("]","");
                prefList=prefList.replace(",",";");

                prefList=prefList.replace(" ","");

            // Reached only when "nodes" exists and is an array; otherwise get or the cast throws
            // and the old value stays.
            editor.putString("prefixes", prefList);
            editor.commit();
            Log.i(TAG, prefList);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
