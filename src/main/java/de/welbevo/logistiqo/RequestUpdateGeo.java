/*
 * Sends the device's current position to the server. start builds the URL from Config's protocol,
 * first server and update-geo servlet. It adds phone from logistiqo_preferences plus latitude,
 * longitude and bearing from App.mCurrentLocation, then issues a GET. A non-200 status or any
 * exception is only printed, and the response body is not read. start returns null, and unlike the
 * other request classes it leaves running unchanged.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public class RequestUpdateGeo {

    private static final String TAG = "RequestUpdateGeo";
    private static String uniqueID = null;
    private Context context;
    public boolean running = true;

    public RequestUpdateGeo(Context context) {

        this.context = context;
    }

    public String start() {

        Log.i(TAG, "---+> starting RequestUpdateGeo");

        SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", 0);
        String phone = settings.getString("phone", "");

        URIBuilder builder = null;

        try {
            String url = Config.PROTOCOL
                    + Config.getServer1()
                    + Config.UPDATE_GEO_SERVLET
                    + "";
            builder = new URIBuilder(url);
            builder.setParameter("phone", phone);
            // App.mCurrentLocation must be set before start. If it is null, the exception lands in
            // the outer catch and nothing is sent.
            builder.setParameter("lat", App.mCurrentLocation.getLatitude() + "");
            builder.setParameter("lng", App.mCurrentLocation.getLongitude() + "");
            // Appending "" turns each double or float into its decimal string, for example 52.5.
            builder.setParameter("bearing", App.mCurrentLocation.getBearing() + "");

            // try-with-resources closes the response and the client even when the status check
            // throws.
            try (CloseableHttpClient httpClient = HttpClients.createDefault();
                 CloseableHttpResponse response = httpClient.execute(new HttpGet(builder.build()))) {

                response.getEntity();

                if (response.getStatusLine().getStatusCode() != 200) {
                    throw new Exception(response.getStatusLine().getStatusCode() + "  ");
                }

                Log.i(TAG, "Succesfull: " + builder.build().toString() + " ");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
