/*
 * Reports a scanned barcode to the server for the stored client and phone. start takes the URL in
 * params[0] and the barcode in params[1]. It writes the URL-encoded parameters client, phone,
 * barcode and timeStamp into the request body of an HttpURLConnection. On HTTP 200 it reads the
 * whole response and hands it to processResultString, which sets the "requestShipment" flag in
 * logistiqo_preferences. Failures are logged, the connection is closed in finally, running turns
 * false at the end, and start returns null.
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
import java.util.Locale;

class RequestShipment {

    private PowerManager.WakeLock mWakeLock;
    private static final String TAG = "RequestShipment";
    public boolean running = true;
    private Context context;
    private static String uniqueID = null;

    public RequestShipment(Context context) {

        this.context = context;
    }

    public String start(String... params) {

        String result = "";
        HttpURLConnection conn = null;

        try {

            SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", 0);

            // "Log" is used as the client name when none is stored.
            String client = settings.getString("client_name", "Log");
            String phone = settings.getString("phone", "");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN);
            String timeStamp = sdf.format(new Date());

            URL url = new URL(params[0]);
            String barcode = params[1];
            conn = (HttpURLConnection) url.openConnection();

            // Timeouts are in milliseconds: 10 seconds to read and 15 seconds to connect.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("client", client)
                    .appendQueryParameter("phone", phone)
                    .appendQueryParameter("barcode", barcode)
                    .appendQueryParameter("timeStamp", timeStamp);

            // getEncodedQuery yields client=...&phone=...&barcode=...&timeStamp=... without a
            // leading "?".
            String query = builder.build().getEncodedQuery();

            // The log shows URL and query joined for reading, although the query is sent in the
            // body, not in the URL.
            Log.i(TAG, params[0] + "?" + query);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            int response = conn.getResponseCode();

            Log.i(TAG, "--->" + response);

            // A non-200 status throws into the catch below, so the flag is not set.
            if (response != 200) {
                throw new Exception(response + "  ");
            } else {

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "UTF-8"));

                String line;

                while ((line = br.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line body is joined without
                    // separators.
                    result += line;
                }
                br.close();

                // The body is only logged there; any 200 response sets the flag, whatever its
                // content.
                processResultString(result);

            }

        } catch (Exception e) {

            Log.e(TAG, params[0]);
            e.printStackTrace();

        } finally {
            // conn stays null when the URL cannot be built, so the check avoids a
            // NullPointerException.
            if (conn != null) {
                conn.disconnect();
            }
        }

        // This runs after both success and failure, because the catch block swallows every
        // exception.
        running = false;

        return null;
    }

    private void processResultString(String resultString) {

        Log.i(TAG, resultString);

        SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("requestShipment", true);
        editor.commit();
    }
}
