/*
 * Fetches the list of article suffixes from a server and stores it in shared preferences as one
 * semicolon-separated string under "suffixes". The caller runs start synchronously and passes the
 * address in params[0]. start reads the phone and client name from the preferences, sends them
 * with a timestamp as a form-encoded body, joins the reply lines and hands the text to
 * processResultString. The constructor opens the same "logistiqo_preferences" file and keeps one
 * editor for it, and processResultString saves through that editor.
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

class DownloadArticleSuffix {

    private static final String TAG = "DownloadArticleSuffix";
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    public boolean running = true;
    private PowerManager.WakeLock mWakeLock;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static String uniqueID = null;
    private Context context;


    public DownloadArticleSuffix(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE, so this is the same file that start opens again.
        settings = context.getSharedPreferences("logistiqo_preferences", 0);
        editor = settings.edit();
    }


    public String start(String... params){
        String result = "";
        int response;
        Log.i(TAG, "--+> starting DownloadArticleSuffix");
        try
        {
            SharedPreferences prefs = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
            String client = prefs.getString("client_name", "Log");
            String phone = prefs.getString("phone", "");
            // Local time to the second as fourteen digits, year first, with German locale rules
            // for the formatting.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());

            URL url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            // params comes from the execute() call: params[0] is the url.
            conn.setDoOutput(true); //to senden

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("phone", phone)
                    .appendQueryParameter("client", client)
                    .appendQueryParameter("timeStamp", timeStamp);
            // getEncodedQuery gives percent-encoded pairs joined by &, such as
            // phone=...&client=Log&timeStamp=..., with client falling back to Log when no name is
            // stored; the pairs are written as the request body, not appended to the URL.
            String query = builder.build().getEncodedQuery();
            Log.i(TAG, params[0] + "?" + query);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);

            writer.flush();
            writer.close();
            os.close();

            response = conn.getResponseCode();
            Log.i(TAG, "--->" + response);

            // Any status other than 200 jumps to the catch block, so nothing is parsed and the
            // stored suffixes keep their old value.
            if (response != 200) {
                throw new Exception(response + "  ");
            }

            BufferedReader streamReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

            String inputLine;
            while ((inputLine = streamReader.readLine()) != null) result += inputLine;
            streamReader.close();
            conn.disconnect();

            // weiterverarbeiten
            processResultString(result);
        }
        catch (Exception e)
        {
            Log.e(TAG, params[0]);
            e.printStackTrace();
        }
        // running is cleared after success and after failure alike, so it only tells a caller that
        // the call has ended, not that it worked.
        running = false;

        return null;
    }

    private void processResultString(String result) {
        String resultList = "";
        List<String> nameList = new LinkedList<String>();
        try
        {
            // A reply not starting with { is ignored; a missing "nodes" key throws, is caught
            // below and leaves the old value in place.
            if(result.startsWith("{")){
                JSONObject jsonObjectTop = new JSONObject(result);
                JSONArray jsonArray = (JSONArray) jsonObjectTop.get("nodes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.optString("suffix");
                    nameList.add(name);
                }
                // Trace: nodes with suffix A and B give the list text "[A, B]", then "A, B", then
                // "A; B", then "A;B". A node without "suffix" adds an empty entry, as in "A;;B",
                // and commas or spaces inside a suffix are rewritten as well.
                resultList = nameList.toString();

                resultList = resultList.replace("[", "").replace("]", "");
                resultList = resultList.replace(",", ";");
                resultList = resultList.replace(" ", "");
                editor.putString("suffixes", resultList);
                // commit writes synchronously and returns only after the value is stored.
                editor.commit();
                Log.i(TAG, resultList);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
