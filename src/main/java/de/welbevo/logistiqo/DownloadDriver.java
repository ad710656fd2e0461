/*
 * Fetches this device's driver list from a server URL and mirrors it locally. start sends the
 * stored phone and vehicle values, the app version, the SDK level and a timestamp as a
 * form-encoded body. It reads the whole response and hands it to processResultString only when the
 * body begins with "{". processResultString reads a "nodes" array: the node flagged current
 * overwrites settings in the shared preferences, and each node is then inserted or updated by id
 * in the local driver table through AppDriverHelper. Both methods use the preferences handle
 * opened in the constructor.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.AppDriverHelper;
import de.welbevo.logistiqo.sqllitetables.AppDriver;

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

class DownloadDriver {

    /**
     * Set to true when start begins and back to false only when start reaches its normal return;
     * the failure paths return false without changing it.
     */
    public boolean running = true;
    private Context  context;
    SharedPreferences settings;
    private static String uniqueID = null;
    private static final String TAG = "DownloadDriver";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    public DownloadDriver(Context context) {
        this.context = context;
        // DownloadDriverTask opens the same named preferences file, so the settings written here
        // are visible to it and the reverse.
        settings = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);

    }

    /**
     * Runs on the calling thread. Returns false on any exception, including a non-200 status.
     * Returns true after an HTTP 200 even when the body is not JSON, and also when
     * processResultString fails, because that method catches its own errors.
     */
    public boolean start(java.lang.String Url) {
        Log.i(TAG, "---> starting DownloadDriver");
        running = true;
        HttpURLConnection conn = null;
        try {

            String result = "";
            // Fourteen digits from year through second with no separators, in local time.
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());
            URL url = new URL(Url);
            conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are one minute, so a stalled server can hold the caller about that
            // long in the connect phase and again for each read.
            conn.setReadTimeout(60000 /* milliseconds */);
            conn.setConnectTimeout(60000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Output must be enabled, or the getOutputStream call below fails.
            conn.setDoOutput(true);
            String PackageName = context.getPackageName();
            // getPackageInfo can throw NameNotFoundException, which the outer catch turns into a
            // false return.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    PackageName, 0);
            String version = pInfo.versionName;
            Integer versioncode = pInfo.versionCode;


            // Request parameters, written to the request body

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("phone", settings.getString("phone", "-"))
                    .appendQueryParameter("vehicle", settings.getString("vehicle", "-"))
                    .appendQueryParameter("version", "Logistiqo " + version + " " + versioncode)
                    .appendQueryParameter("android", Build.VERSION.SDK_INT + "")
                    .appendQueryParameter("timestamp", timestamp);
            // Yields percent-encoded pairs joined by "&". With no stored phone or vehicle, the
            // body starts phone=-&vehicle=- because "-" is the default.
            String query = builder.build().getEncodedQuery();
            Log.i(TAG, "--->" + url.toString() + "?" + query);
            OutputStream os = conn.getOutputStream();
            Log.i(TAG, "--->conn.getOutputStream()");
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // The writer and stream are closed before getResponseCode so the body is complete when
            // the request is sent and the status awaited.
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();


            Log.i(TAG, "---> downloaded driver!" + conn.getResponseMessage() );

            if (responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                while ((line = br.readLine()) != null) {
                    // Lines are joined without separators, so the JSON loses its line breaks,
                    // which does not affect parsing between tokens.
                    result += line;
                }
                br.close();
                Log.i(TAG, "---> downloaded driver!" + result );
                // Only a body starting with "{" is parsed; anything else is logged and start still
                // returns true.
                if (result.startsWith("{")) {
                    processResultString(result, settings);
                } else {
                    Log.i(TAG, "---> downloaded driver failed!" + result );
                }
            } else {
                // The message carries just the status code; the catch below logs it and returns
                // false.
                throw new Exception(String.valueOf(responseCode) + "  ");
            }

        } catch (Exception e) {
            Log.i(TAG, "---> " + e );
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit, including the false return from the catch.
            if (conn != null) {
                conn.disconnect();
            }
        }
        running = false;
        return true;
    }

    /**
     * The driver list is read once before the loop, so matching uses that snapshot. A node added
     * during the loop is not in it, so an id repeated in one response reaches addDriver again. A
     * JSON error stops the loop at that node: earlier nodes stay written and the exception is only
     * printed.
     */
    private void processResultString(String result1, SharedPreferences sharedPref) {
        AppDriverHelper driverdb = new AppDriverHelper(context);

        List<AppDriver> drivers = driverdb.getAllDrivers();
        try {
            JSONObject jObject = new JSONObject(result1);
            // The cast needs "nodes" to be an array; any other type throws ClassCastException,
            // which is caught below.
            JSONArray nodes = (JSONArray) jObject.get("nodes");
            for (int i = 0; i < nodes.length(); i++) {

                JSONObject JElement = nodes.getJSONObject(i);
                // getBoolean throws when "current" is absent, so each node must carry it. If
                // several nodes are current, the last one's values end up in the preferences.
                if (JElement.getBoolean("current")) {
                    Log.i(TAG, "--->Update Client:" + JElement.optString("client_name") + " scan_manifest:" + JElement.getBoolean("scan_manifest") + " scan_awb:" + JElement.getBoolean("scan_awb") + " " + JElement.optString("name") + " scan_article" + JElement.getBoolean("scan_article"));
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Remove and put share one editor, so only the new vehicle value is stored.
                    editor.remove("vehicle");
                    editor.putString("vehicle", JElement.optString("vehicle"));
                    // Keys read with getBoolean or getInt are required, and a missing one throws
                    // before commit, leaving the preferences unchanged. optBoolean keys fall back
                    // to false and optString keys to an empty string.
                    editor.putBoolean("with_shipment_request", JElement.getBoolean("scan_shipment_request"));
                    editor.putBoolean("with_airwaybill", JElement.getBoolean("scan_awb"));
                    editor.putBoolean("with_warehouse", JElement.getBoolean("scan_warehouse"));
                    editor.putBoolean("with_manifest", JElement.getBoolean("scan_manifest"));
                    editor.putBoolean("with_rfid", JElement.optBoolean("scan_rfid", false));
                    editor.putBoolean("with_rfid_skip", JElement.optBoolean("scan_rfid_skip", false));
                    editor.putBoolean("with_rfid_register", JElement.optBoolean("scan_rfid_register", false));
                    editor.putBoolean("with_shipment_issue", JElement.optBoolean("scan_shipment_issue", false));
                    editor.putBoolean("with_pallet_exchange", JElement.getBoolean("pallet_exchange"));
                    editor.putBoolean("passenger_service", JElement.getBoolean("passenger_service"));
                    editor.putBoolean("isperson", JElement.getBoolean("isperson"));
                    editor.putBoolean("with_article", JElement.getBoolean("scan_article"));
                    editor.putBoolean("isvehicle", JElement.getBoolean("isvehicle"));
                    editor.putBoolean("iscustomer", JElement.getBoolean("iscustomer"));
                    editor.putString("client_name", JElement.optString("client_name"));
                    editor.putString("name", JElement.optString("name"));
                    editor.putString("email", JElement.optString("email",""));
                    editor.putBoolean("manager", JElement.optBoolean("manager", false));
                    editor.putInt("server", JElement.getInt("server"));
                    // The JSON key idCompany is stored under the lowercase preference key
                    // idcompany.
                    editor.putInt("idcompany", JElement.getInt("idCompany"));
                    // commit writes synchronously, so the two log lines below read back the values
                    // just stored.
                    editor.commit();
                    Log.i(TAG,"with_rfid_skip"+sharedPref.getBoolean("with_rfid_skip", false));
                    Log.i(TAG,"with_rfid_register"+sharedPref.getBoolean("with_rfid_register", false));
                }

                boolean driver_exist = false;
                // Linear search by id; the setId call keeps the same id while the other fields are
                // refreshed from the node.
                for (AppDriver driver : drivers) {
                    if (driver.getId() == JElement.getInt("id")) {
                        driver_exist = true;
                        driver.setId(JElement.getInt("id"));
                        driver.setCode(JElement.optString("code"));
                        driver.setName(JElement.optString("name"));
                        driver.setDescription(JElement.optString("description"));
                        driver.setIdCompany(JElement.getInt("idCompany"));
                        driverdb.updateDriver(driver);
                        break;
                    }
                }
                // No snapshot entry matched, so the node becomes a new row with the same five
                // fields.
                if (!driver_exist) {
                    AppDriver vehicle = new AppDriver();
                    vehicle.setId(JElement.getInt("id"));
                    vehicle.setCode(JElement.optString("code"));
                    vehicle.setName(JElement.optString("name"));
                    vehicle.setDescription(JElement.optString("description"));
                    vehicle.setIdCompany(JElement.getInt("idCompany"));
                    driverdb.addDriver(vehicle);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
