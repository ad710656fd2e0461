/*
 * Performs the problem-type download inside an AsyncTask. doInBackground receives the endpoint URL
 * as its first parameter and sends the client name, phone and a timestamp taken from
 * logistiqo_preferences. On a 200 response it passes the body to processResultString, which
 * inserts or updates each received node in the problem-type table by id. It then copies the id of
 * the ENTER_TEXT row into the enter_text preference. The connection is released in a finally
 * block, and the running flag is cleared once the attempt ends.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.AppProblemTypeHelper;
import de.welbevo.logistiqo.sqllitetables.AppProblemType;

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
 * Background variant of the problem-type download. It sends the same request and stores the same
 * way.
 */
class DownloadProblemTypeTask extends AsyncTask<String, Integer, String> {
    private static final String TAG = "DownloadProblemTypeTask";
    /**
     * Starts true and is set to false near the end of doInBackground, letting a caller that holds
     * the task poll whether the attempt is over.
     */
    public boolean running = true;
    private Context context = null;
    private PowerManager.WakeLock mWakeLock;
    private static String uniqueID = null;

    public DownloadProblemTypeTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = "";
        HttpURLConnection conn = null;
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
            String clientName = prefs.getString("client_name", "Log");
            String phone = prefs.getString("phone", "");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN);
            String actualTimeString = simpleDateFormat.format(new Date());
            URL url = new URL(params[0]);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            Uri.Builder builder =
                    new Uri.Builder().appendQueryParameter("client", clientName)
                                     .appendQueryParameter("phone", phone)
                                     .appendQueryParameter("timeStamp", actualTimeString);
            // Uri.Builder percent-encodes the values; an empty phone still appears as phone= in
            // the query.
            String query = builder.build().getEncodedQuery();
            Log.i(TAG, params[0] + "?" + query);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer =
                new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            int responseCode=conn.getResponseCode();
            Log.i(TAG, "--->" + responseCode);
            // Only 200 leads to storage; other codes are thrown as an exception whose message is
            // the code and end up in the catch below.
            if(responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br =
                    new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
                while ((line = br.readLine()) != null) {
                    result += line;
                }
                br.close();
                processResultString(result);
            }
            else {
                throw new Exception(responseCode + "  ");
            }
        }
        catch(Exception e) {
            // Logs only the URL; the cause, including a non-200 code, appears in the printed stack
            // trace.
            Log.e(TAG, params[0]);
            e.printStackTrace();
        }
        finally {
            // conn stays null if the failure happens before openConnection, such as with a
            // malformed URL, so the check avoids a NullPointerException there.
            if (conn != null) {
                conn.disconnect();
            }
        }
        running = false;
        return null;
    }
    private void processResultString(String resultString) {
        AppProblemTypeHelper problemTypeHelper = new AppProblemTypeHelper(context);
        // Snapshot taken once; rows inserted while looping are not in it, so a duplicated id
        // within one response reaches addProblemType twice.
        List<AppProblemType> problemTypeElements = problemTypeHelper.getAllProblemTypes();
        JSONObject reader;
        boolean found;
        AppProblemType problemTypeElement;
        try {
            reader = new JSONObject(resultString);
            JSONArray nodes = (JSONArray) reader.get("nodes");
            for(int i = 0;i < nodes.length();i++) {
                JSONObject node = nodes.getJSONObject(i);
                found = false;
                for(AppProblemType problemTypeElementHelper: problemTypeElements) {
                    // getInt throws when id is missing or not a number, which ends the loop: nodes
                    // already handled stay written and the rest are skipped.
                    if(problemTypeElementHelper.getId() == node.getInt("id")) {
                        problemTypeElement = problemTypeElementHelper;
                        found = true;
                        problemTypeElement.setId(node.getInt("id"));
                        problemTypeElement.setGroup(node.getInt("group"));
                        // optString and optBoolean fall back to an empty string and false, so an
                        // omitted code, name, description or statusok overwrites the stored value
                        // with that default.
                        problemTypeElement.setCode(node.optString("code"));
                        problemTypeElement.setName(node.optString("name"));
                        problemTypeElement.setDescription(node.optString("description"));
                        problemTypeElement.setStatusok(node.optBoolean("statusok", false));
                        problemTypeHelper.updateProblemType(problemTypeElement);
                        break;
                    }
                }
                if(found == false) {
                    problemTypeElement = new AppProblemType();
                    problemTypeElement.setId(node.getInt("id"));
                    problemTypeElement.setGroup(node.getInt("group"));
                    problemTypeElement.setCode(node.optString("code"));
                    problemTypeElement.setName(node.optString("name"));
                    problemTypeElement.setDescription(node.optString("description"));
                    problemTypeElement.setStatusok(node.optBoolean("statusok", false));
                    problemTypeHelper.addProblemType(problemTypeElement);
                }
            }
        }
        catch(Exception e) {
            // Swallowed so that the ENTER_TEXT lookup still runs even when the response could not
            // be parsed.
            e.printStackTrace();
        }
        // reread database to put id of ENTER_TEXT into preferences
        problemTypeElements = problemTypeHelper.getAllProblemTypes();
        for(AppProblemType problemTypeElementHelper: problemTypeElements) {
            // Each match overwrites enter_text, so the last ENTER_TEXT row in list order wins;
            // commit writes synchronously on this worker thread.
            if(problemTypeElementHelper.getCode().equals("ENTER_TEXT")) {
                SharedPreferences prefs = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt("enter_text", problemTypeElementHelper.getId());
                prefsEditor.commit();
            }
        }
    }
}
