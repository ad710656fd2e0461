/*
 * Downloads the customer's company records and merges them into the local company table. start
 * sends client name, phone and a timestamp from shared preferences to the URL it receives, reads
 * the response into one string and passes it to processResultString. There each JSON node is
 * matched by id against the stored companies, which are read once up front. A match has its type,
 * name, description and pallet exchange flag overwritten and saved; otherwise a new company is
 * inserted. Companies not in the response are kept.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.CompanyHelper;
import de.welbevo.logistiqo.sqllitetables.Company;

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

/**
 * <p/>
 * Download the company data of the Customer
 */
class DownloadCompany {
    /**
     * Set to false at the end of start, after both a successful merge and a caught failure.
     */
    public boolean running = true;
    private Context context;

    private static final String TAG = "DownloadCompany";

    private static String uniqueID = null;
    private PowerManager.WakeLock mWakeLock;

    public DownloadCompany(Context context) {
        this.context = context;
    } // end Constructor

    /**
     * Runs synchronously with the URL in arg0[0] and returns null; errors are caught and logged
     * here, so the caller cannot tell success from failure by the result.
     */
    public String start(String... arg0) {
        String result = "";
        Log.i(TAG, "---+> starting DownloadCompany");
        HttpURLConnection conn = null;

        try {
            SharedPreferences prefs = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
            String client = prefs.getString("client_name", "Log");
            String phone = prefs.getString("phone", "");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN);
            String timeStamp = sdf.format(new Date());

            URL url = new URL(arg0[0]);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // With unset preferences the encoded query is client=Log&phone=&timeStamp= followed by
            // fourteen digits of local time, down to the second.
            Uri.Builder builder = new Uri.Builder().appendQueryParameter("client", client).appendQueryParameter("phone", phone).appendQueryParameter("timeStamp", timeStamp);
            String query = builder.build().getEncodedQuery();
            Log.i(TAG, arg0[0] + "?" + query);

            // These parameters are sent as the request body rather than appended to the URL.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            int responseCode = conn.getResponseCode();
            Log.i(TAG, "--->" + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result += line;
                    }
                } finally {
                    reader.close();
                }
                processResultString(result);

            } else {
                // Turns any non-200 status into an exception, so control skips the merge and goes
                // to the catch.
                throw new Exception(responseCode + "  ");
            }

        } catch (Exception e) {
            Log.e(TAG, arg0[0]);
            e.printStackTrace();

        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        running = false;
        return null;
    }

    private void processResultString(String resultString) {
        CompanyHelper dl = new CompanyHelper(context);
        List<Company> companyList = dl.getAllCompany();

        try {

            JSONObject json = new JSONObject(resultString);
            // opt returns null for a missing nodes key, so such a response merges nothing and
            // raises no error; a non-array value fails the cast and is caught below, as is a body
            // the constructor above cannot parse.
            JSONArray jsonArray = (JSONArray) json.opt("nodes");

            if (jsonArray != null)
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    boolean changeObject = false;
                    for (Company myObj : companyList) {
                        // id and type go through getInt, which throws for a missing or non-numeric
                        // value and stops the loop with earlier nodes already saved; the other
                        // fields fall back to an empty string or false.
                        if (myObj.getId() == object.getInt("id")) {
                            changeObject = true;
                            myObj.setId(object.getInt("id"));
                            myObj.setType(object.getInt("type"));
                            myObj.setName(object.optString("name"));
                            myObj.setDescription(object.optString("description"));
                            myObj.setPalletExchange(object.optBoolean("palletExchange", false));

                            dl.updateCompany(myObj);
                            break;
                        }
                    }

                    // companyList is not refreshed after an insert, so a new id listed twice
                    // reaches addCompany twice.
                    if (!changeObject) {
                        Company myObj = new Company();
                        myObj.setId(object.getInt("id"));
                        myObj.setType(object.getInt("type"));
                        myObj.setName(object.optString("name"));
                        myObj.setDescription(object.optString("description"));
                        myObj.setPalletExchange(object.optBoolean("palletExchange", false));

                        dl.addCompany(myObj);
                    }
                }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
