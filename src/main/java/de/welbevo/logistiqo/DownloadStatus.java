/*
 * Fetches the list of order statuses from a server and merges it into the local order-status
 * table. start reads the phone and vehicle from the logistiqo_preferences store and sends them
 * with a timestamp to the given URL. It collects the response body and hands it to
 * processResultString, which updates rows whose id already exists and adds the rest. The display
 * name of each status is not taken from the response but derived from its code through
 * getStatusName and string resources. The work is synchronous, so start blocks its caller until
 * the request finishes or fails.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;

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

class DownloadStatus {
    private static final String TAG = "DownloadStatusTask";
    /**
     * Set to true when start begins and to false when it returns normally, whether the download
     * succeeded or not. Because start returns null, polling this flag is how a caller sees
     * completion.
     */
    public boolean running=true;
    private Context context;
    private static String uniqueID = null;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    /**
     * The context is kept for later use by preferences, the database helper and string resource
     * lookups.
     */
    public DownloadStatus(Context context) {
        this.context=context;
    }

    /**
     * Performs one blocking download from sUrl and returns null in every case, so the outcome
     * shows only in the database and the log. Any Exception here, including a bad URL, a network
     * failure or a non-200 response, is caught and logged with the URL, and processResultString is
     * then skipped.
     */
    public String start(String sUrl) {
        String result = "";
        Log.i(TAG, "---> starting DownloadStatus");
        context=context;
        running=true;
        try {
            SharedPreferences prefs = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
            // Missing preferences default to empty strings, so the request is still sent, with
            // empty phone and vehicle values.
            String phone = prefs.getString("phone", "");
            String vehicle = prefs.getString("vehicle", "");
            // The pattern gives 14 digits from year down to second, in the device's local time
            // zone.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());

            URL url = new URL(sUrl);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            // With output enabled, the parameters travel in the request body written below rather
            // than in the URL itself.
            connection.setDoOutput(true);

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("phone",phone)
                    .appendQueryParameter("vehicle",vehicle)
                    .appendQueryParameter("timeStamp",timeStamp);

            // getEncodedQuery yields percent-encoded name=value pairs joined by &. With both
            // preferences empty it gives phone=&vehicle=&timeStamp= followed by the 14 digits.
            String query = builder.build().getEncodedQuery();
            // The combined URL?query form is only for reading in the log; the connection was
            // opened on the bare URL.
            Log.i(TAG, "--->" + url.toString() +"?"+query);
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            // getResponseCode completes the request. Any status other than 200 is turned into an
            // exception, so the catch below logs it and processResultString is skipped.
            int responseCode = connection.getResponseCode();
            Log.i(TAG, "---> "+responseCode);
            if(responseCode==HttpURLConnection.HTTP_OK) {
                BufferedReader urlConnectionBufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
                String line = null;
                try {
                    // readLine strips line terminators, so a multi-line body is joined without
                    // line breaks before parsing.
                    while ((line = urlConnectionBufferedReader.readLine()) != null) {
                        result+=line;
                    }
                } finally {
                    urlConnectionBufferedReader.close();
                    connection.disconnect();
                }
            }else{
                throw new Exception(responseCode + "  ");
            }
            processResultString(result);
        } catch (Exception e) {
            Log.e(TAG, sUrl);
            e.printStackTrace();
        }
        running=false;
        return null;
    }

    /**
     * Expects a JSON object whose nodes field is an array of objects, each with an integer id and
     * optional code and description. Existing rows are loaded once and each node is matched to
     * them by a linear scan on id, so the work grows with nodes times rows. Processing stops at
     * the first bad node, such as one without an integer id, and nodes before it stay written.
     */
    private void processResultString(String resultAsString) {
        AppOrderStatusHelper osc = new AppOrderStatusHelper(context);
        List<AppOrderStatus> osList = osc.getAllOrderStatuss();
        try {
            // If nodes is missing, get throws, and if it is not an array, the cast throws. Both
            // cases end in the catch below with nothing written.
            JSONArray nodes = (JSONArray) new JSONObject(resultAsString).get("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);

                boolean foundStatus = false;
                // osList is not refreshed after adds, so two nodes with the same new id in one
                // response both reach addOrderStatus.
                for (AppOrderStatus orderStatus : osList) {
                    if (orderStatus.getId() == node.getInt("id")  ) {
                        foundStatus = true;
                        orderStatus.setId(node.getInt("id"));
                        // optString returns an empty string for a missing key, so a node without
                        // code or description stores empty values for them.
                        orderStatus.setCode(node.optString("code"));
                        orderStatus.setName(getStatusName(node.optString("code")));
                        orderStatus.setDescription(node.optString("description"));
                        osc.updateOrderStatus(orderStatus);
                        break;
                    }
                }
                if (!foundStatus) {
                    AppOrderStatus orderStatus=new AppOrderStatus();
                    orderStatus.setId(node.getInt("id"));
                    orderStatus.setCode(node.optString("code"));
                    orderStatus.setName(getStatusName(node.optString("code")));
                    orderStatus.setDescription(node.optString("description"));
                    osc.addOrderStatus(orderStatus);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a status code to its localized display name from string resources, then uppercases the
     * result using the default locale. Matching is exact and case-sensitive. Any other code,
     * including an empty one, falls to default and is returned uppercased: "problem" gives the
     * name "PROBLEM" rather than the resource text, and "" gives "".
     */
    private String getStatusName(String status) {
        String statusName;
        switch (status) {
            case "NONASSIGNED":
                statusName=context.getResources().getString(R.string.status_NONASSIGNED);
                break;
            case "ASSIGNED":
                statusName=context.getResources().getString(R.string.status_ASSIGNED);
                break;
            case "ACCEPTED":
                statusName=context.getResources().getString(R.string.status_ACCEPTED);
                break;
            case "CANCELED":
                statusName=context.getResources().getString(R.string.status_CANCELED);
                break;
            case "COLLECTED":
                statusName=context.getResources().getString(R.string.status_COLLECTED);
                break;
            case "DELIVERED":
                statusName=context.getResources().getString(R.string.status_DELIVERED);
                break;
            case "PROBLEM":
                statusName=context.getResources().getString(R.string.status_PROBLEM);
                break;
            case "DEPOT":
                statusName=context.getResources().getString(R.string.status_DEPOT);
                break;
            case "QUOTE":
                statusName=context.getResources().getString(R.string.status_QUOTE);
                break;
            case "QUOTEACCEPTED":
                statusName=context.getResources().getString(R.string.status_QUOTEACCEPTED);
                break;
            case "POD":
                statusName=context.getResources().getString(R.string.status_POD);
                break;
            case "MANIFEST_START":
                statusName=context.getResources().getString(R.string.status_MANIFEST_START);
                break;
            case "MANIFEST_BREAK":
                statusName=context.getResources().getString(R.string.status_MANIFEST_BREAK);
                break;
            case "MANIFEST_END":
                statusName=context.getResources().getString(R.string.status_MANIFEST_END);
                break;
            case "ATGATECOLLECT":
                statusName=context.getResources().getString(R.string.status_ATGATECOLLECT);
                break;
            case "ATGATEDELIVERY":
                statusName=context.getResources().getString(R.string.status_ATGATEDELIVERY);
                break;
            case "DELIVERY":
                statusName=context.getResources().getString(R.string.status_DELIVERY);
                break;
            case "READ":
                statusName=context.getResources().getString(R.string.status_READ);
                break;
            default:
                statusName=status;
        }
        return statusName.toUpperCase();
    }
}
