/*
 * Downloads the vehicle list from a web service and replaces the local vehicle table with it
 * through AppVehicleHelper. start posts the phone, the currently chosen vehicle and a timestamp to
 * the given URL. On a 200 reply it passes the body to processResultString. It returns true when
 * the request itself succeeded, even if the body was not usable, and false on any network error or
 * other status.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.AppVehicleHelper;
import de.welbevo.logistiqo.sqllitetables.AppVehicle;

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

class DownloadVehicle {
    public  boolean                 running          = true;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static final String TAG = "DownloadVehicle";
    private static String uniqueID    = null;
    private Context context;

    public DownloadVehicle(Context ctx) {
        context=ctx;


    }

    public boolean start(String serviceUrl) {
        Log.i(TAG, "--->starting DownloadVehicle");

        String inputLine = "";
        // Set again here so the same instance can run start more than once.
        running = true;

        try {
            String result = "";
            SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);

            String phone             = settings.getString("phone", "-");
            String choosen_vehicle="";
            // getString throws ClassCastException if "vehicle" was stored with another type; an
            // empty string is then sent instead of "-".
            try {
                choosen_vehicle        = settings.getString("vehicle", "-");
            }catch (Exception e){e.printStackTrace();}

                            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyyMMddHHmmss", Locale.GERMAN);
            Date todate = new Date();
            String timestamp = formatter.format(todate);
            URL url = new URL(serviceUrl);
            HttpURLConnection httpUrlConnection = (HttpURLConnection) url
                    .openConnection();
            httpUrlConnection.setReadTimeout(10000);
            httpUrlConnection.setConnectTimeout(15000);
            httpUrlConnection.setRequestMethod("GET");

            Uri.Builder builder = new Uri.Builder().
                    appendQueryParameter("phone", phone).
                    appendQueryParameter("vehicle", choosen_vehicle).
                    appendQueryParameter("timestamp", timestamp);
            String query = builder.build().getEncodedQuery();

            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            Log.i(TAG, "--->" + url.toString()+"?"+query);
            // The encoded query is written into the request body, not onto the URL shown in the
            // log.
            OutputStream os = httpUrlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);

            writer.flush();
            writer.close();
            os.close();
            int responseCode = httpUrlConnection.getResponseCode();
            // Any other status throws, so start returns false and the table is not touched.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        httpUrlConnection.getInputStream(), "UTF-8"));
                // readLine drops line breaks, so the body is parsed as one joined string.
                while ((inputLine = in.readLine()) != null)
                    result = result + inputLine;
                in.close();
                httpUrlConnection.disconnect();
                processResultString(result, settings);
            } else
                throw new Exception(responseCode + "  ");

        } catch (Exception e) {
            // Every failure, including a malformed URL, ends here with running cleared and false
            // returned.
            Log.i(TAG, "---> "+e);

            e.printStackTrace();
            running = false;
            return false;
        }
        running = false;
        // Reached even when processResultString caught a parse error, since it never rethrows.
        return true;
    }

    private void processResultString(String result, SharedPreferences settings) {
        AppVehicle av;
        JSONArray nodes = null;
        JSONObject jsonResult;
        JSONObject jsonNode;
        AppVehicleHelper avh = new AppVehicleHelper(context);
        // The delete runs only after the body has been parsed and every node has an "id" and
        // "idCompany".

        try {
            // A body not starting with "{" is ignored and leaves the table unchanged.
            if (result.startsWith("{")) {

                jsonResult = new JSONObject(result);
                nodes = (JSONArray) jsonResult.get("nodes");
                // A missing or mistyped "id" or "idCompany" throws before the delete, so the
                // table stays as it was.
                for (int i = 0; i < nodes.length(); i++) {
                    nodes.getJSONObject(i).getInt("id");
                    nodes.getJSONObject(i).getInt("idCompany");
                }
                avh.deleteAllVehicle();
                // The list is read after the delete, so each node is matched against whatever rows
                // remain and is inserted otherwise.
                List<AppVehicle> avList = avh.getAllVehicles();
                for (int i = 0; i < nodes.length(); i++) {
                    jsonNode = nodes.getJSONObject(i);
                    boolean updated = false;
                    // Matching is by id; the first match is rewritten and stored, and the break
                    // ends the search.
                    for (AppVehicle avUpd : avList)
                        if (avUpd.getId() == jsonNode.getInt("id")) {
                            avUpd.setId(jsonNode.getInt("id"));
                            avUpd.setRegNo(jsonNode.optString("regNo"));
                            avUpd.setModel(jsonNode.optString("model"));
                            avUpd.setModelType(jsonNode.optString("modelType"));
                            avUpd.setIdCompany(jsonNode.getInt("idCompany"));
                            avh.updateVehicle(avUpd);

                            updated = true;
                            break;
                        }
                    if (!updated) {
                        av = new AppVehicle();
                        av.setId(jsonNode.getInt("id"));
                        av.setRegNo(jsonNode.optString("regNo"));
                        av.setModel(jsonNode.optString("model"));
                        av.setModelType(jsonNode.optString("modelType"));
                        av.setIdCompany(jsonNode.getInt("idCompany"));
                        avh.addVehicle(av);

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
