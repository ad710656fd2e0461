/*
 * Sends the device's push token to the server's token-update servlet from a background thread.
 * doInBackground reads client name, phone and PIN from the "logistiqo_preferences" store. It
 * form-encodes them with the token, passed as the first execute argument, and a timestamp, writes
 * that string as the request body and reads the reply on HTTP 200. Any failure, a non-200 status
 * included, is logged and swallowed. The public running flag turns false once the attempt ends
 * either way, and the method returns null.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import de.welbevo.logistiqo.config.Config;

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

/**
 * Send REST SERVER the device-token for push-notifications
 */

class SendTokenTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = "SendTokenTask";
    private static String uniqueID;
    /**
     * True from construction until doInBackground finishes, whether or not the send succeeded.
     */
    public boolean running = true;
    /**
     * Used only to open the shared preferences.
     */
    private Context context;

    public SendTokenTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {

        String url = Config.PROTOCOL + Config.getServer1() + Config.UPDATE_TOKEN_SERVLET;
        Log.i(TAG, "" + url + " " + params[0]);
        String result = "";

        String data = "";
        // Fallback values for keys missing from preferences; the lines below read the stored ones.
        String client = "Log";
        String phone = "";

        try {
            // read current settings from preferences
            SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
            client = settings.getString("client_name", "Log");
            phone = settings.getString("phone", "");

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN);
            // Fourteen-digit local timestamp running from year down to seconds.
            String timestamp = dateFormat.format(new Date());

                HttpURLConnection connection = (HttpURLConnection) (new URL(url).openConnection());
                // Reads time out after 10 seconds and connecting after 15 seconds.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("client", client)
                        .appendQueryParameter("phone", phone)
                        .appendQueryParameter("pin", settings.getString("pin", ""))
                        .appendQueryParameter("token", params[0])
                        .appendQueryParameter("timeStamp", timestamp);
                // Uri.Builder percent-encodes each value, and the encoded query string, without a
                // leading "?", becomes the request body.
                data = builder.build().getEncodedQuery();

            Log.i(TAG, params[0]);

            // Configure the connection and make it
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);
                writer.flush();
                writer.close();
                os.close();

                // Figure out if we want to cancel or not
                int responseCode = connection.getResponseCode();

                Log.i(TAG, "--->" + responseCode);

                // Throwing here routes a non-200 status to the catch block, so the body is read
                // only on success.
                if (responseCode != 200) { // Cancel
                    throw new Exception("" + responseCode + "  ");
                } else { // Resume / new
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    String line = null;
                    while ((line = in.readLine()) != null) {
                        // Lines are concatenated without their line breaks before being handed on.
                        result += line;
                    }
                    in.close();
                    connection.disconnect();
                    processResultString(result);
                }
        } catch (Exception e) {
            // Logs the token that failed to send, followed by the stack trace.
            Log.e(TAG, params[0]);
            e.printStackTrace();
        }
        running = false;

        return null;
    }

    private void processResultString(String result) {
    }


}
