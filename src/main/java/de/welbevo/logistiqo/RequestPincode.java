/*
 * Asks the server for a PIN for the stored phone number and saves the answer. start reads phone
 * and countryCode from logistiqo_preferences and sends a GET to the URL in aurl[0] with phone and
 * timeStamp query parameters. On HTTP 200 it stores the response body under "pin" in the same
 * preferences. Errors are only printed. running is set to false after both success and failure, so
 * a caller can poll it to learn that the request is over, and start returns null.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

class RequestPincode {

    private PowerManager.WakeLock mWakeLock;
    private static final String TAG = "RequestVerify";
    public boolean running = true;
    private Context context;
    private static String uniqueID = null;

    public RequestPincode(Context context) {

        this.context = context;
    }

    public String start(String... aurl) {

        Log.i(TAG, "---+> starting RequestPincode");

        SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", 0);
        String phone = settings.getString("phone", "");
        String countryCode = settings.getString("countryCode", "");

        // The timestamp has fourteen digits, from year down to seconds, with no separators.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN);
        String timeStamp = sdf.format(new Date());

        URIBuilder builder = null;

        try {
            builder = new URIBuilder(aurl[0]);
            // The country code is prepended without a separator, so "49" and "123" are sent as
            // 49123.
            builder.setParameter("phone", countryCode + phone);
            builder.setParameter("timeStamp", timeStamp);

            // try-with-resources closes the response and then the client, whether the request
            // succeeds or not.
            try (CloseableHttpClient httpClient = HttpClients.createDefault();
                 CloseableHttpResponse response = httpClient.execute(new HttpGet(builder.build()))) {

                HttpEntity entity = response.getEntity();

                // A non-200 status throws into the inner catch, so any earlier "pin" value stays
                // unchanged.
                if (response.getStatusLine().getStatusCode() != 200) {
                    throw new Exception(response.getStatusLine().getStatusCode() + "  ");
                }

                String result = EntityUtils.toString(entity, "UTF-8");
                Log.i(TAG, "Succesfull: " + builder.build().toString());

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("pin", result);
                // commit writes synchronously, so the PIN is stored before running turns false.
                editor.commit();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This line is reached on every path, because both catch blocks swallow their exceptions.
        running = false;

        return null;
    }
}
