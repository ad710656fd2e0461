/*
 * Sends one barcode action to the server in the background and leaves the raw reply in shared
 * preferences under manifestresult_json. doInBackground takes the URL, barcode, action code, from
 * and to depot and idmanifest, and writes them with the client name and a timestamp as a
 * form-encoded body. On a 200 response it stores the whole reply text; callers must read the
 * result from preferences, since the task returns null. The running flag is true while the request
 * runs and false once it ends.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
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
import java.util.Locale;

class DownloadManifestBarcodeItemTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = "DotBarcodeItemTask";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static String uniqueID = null;
    private PowerManager.WakeLock mWakeLock;
    private Context context;
    String barcode;
    public String actioncode;
    public String fromdepot;
    public String todepot;
    public String idmanifest;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    public boolean running = true;

    public DownloadManifestBarcodeItemTask(Context cont) {
        this.context = cont;
    }

    @Override
    protected String doInBackground(String... sText) {
        running = true;
        String resultString = "";
        settings = context.getSharedPreferences("logistiqo_preferences", 0);
        editor = settings.edit();
        // Clearing the stored result before the request means a reader sees an empty value unless
        // this run gets a 200 reply; after any failure it stays empty.
        editor.putString("manifestresult_json", "");
        editor.commit();
        HttpURLConnection httpConn = null;
        try {
            String clientname = settings.getString( "client_name", "" );
            // sText must hold six values: the URL at index 0, then barcode, action code, from
            // depot, to depot and idmanifest. Fewer values throw inside the try and are only
            // logged.
            barcode = sText[1];
            actioncode = sText[2];
            fromdepot = sText[3];
            todepot = sText[4];
            idmanifest = sText[5];
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());

            httpConn = (HttpURLConnection) new URL(sText[0]).openConnection();
            // Read timeout is 10 s and connect timeout is 15 s; hitting either one throws and is
            // logged.
            httpConn.setReadTimeout(10000);
            httpConn.setConnectTimeout(15000);
            httpConn.setRequestMethod("GET");
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);

            // Build the query parameters
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("actioncode", actioncode)
                    .appendQueryParameter("barcode", barcode)
                    .appendQueryParameter("fromdepot", fromdepot)
                    .appendQueryParameter("todepot", todepot)
                    .appendQueryParameter("idmanifest", idmanifest)
                    .appendQueryParameter("client", clientname)
                    .appendQueryParameter("timeStamp", timeStamp);
            // getEncodedQuery gives the percent-encoded key=value pairs joined by '&', without a
            // leading '?'. This text is written as the request body rather than appended to the
            // URL.
            String query = builder.build().getEncodedQuery();

            // Open connection for sending data
            OutputStream os = httpConn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            int statusCode = httpConn.getResponseCode();
            Log.i(TAG, "---> "+statusCode);
            if (statusCode != 200) { // 200 - Success
                throw new Exception(statusCode + "  ");
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    httpConn.getInputStream(), "UTF-8"));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                // Lines are joined without separators, so a multi-line reply is stored as a single
                // line.
                resultString += inputLine;
            }
            in.close();
            processResultString( resultString );

        } catch (Exception ex) {
            Log.e(TAG, sText[0]);
            ex.printStackTrace();
        } finally {
            // Runs on success and on failure alike, releasing the connection on every path.
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        running = false;
        return null;
    }

    /**
     * Only stores the body; commit writes synchronously, so the value is saved before running
     * turns false.
     */
    private void processResultString(String retSrc) {
        editor.putString("manifestresult_json", retSrc);
        editor.commit();
    }
}
