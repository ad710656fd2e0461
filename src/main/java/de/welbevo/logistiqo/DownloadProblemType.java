/*
 * Downloads the problem-type list from a server, mirrors it into the local problem-type table, and
 * stores the id of the row coded ENTER_TEXT in shared preferences. A caller passes the endpoint
 * URL as the first argument of start. start does the HTTP exchange on the calling thread and, on a
 * 200 response, hands the body to processResultString. The running flag is cleared at the end of
 * start.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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

class DownloadProblemType {
    private static final String TAG = "DownloadProblemType";
    /**
     * Set to false at the end of start, after both success and a caught exception, so a caller
     * polling it can tell the attempt is over.
     */
    public boolean running = true;
    private Context context = null;
    private PowerManager.WakeLock mWakeLock;
    private static String uniqueID = null;

    public DownloadProblemType(Context context) {
        super();
        this.context = context;
    }

    /**
     * Expects params[0] to be the endpoint URL. Always returns null, so the outcome shows only in
     * the database, the preferences and the log.
     */
    public String start(String... params) {
        String result = "";
        Log.i(TAG, "---+> starting DownloadProblemType");
        try {
            SharedPreferences prefs =
                    context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
            // client_name defaults to "Log" and phone to empty, so with nothing stored the query
            // reads client=Log&phone=&timeStamp= followed by fourteen digits from year to second.
            String clientName = prefs.getString("client_name", "Log");
            String phone = prefs.getString("phone", "");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN);
            String actualTimeString = simpleDateFormat.format(new Date());
            URL url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            Uri.Builder builder =
                    new Uri.Builder().appendQueryParameter("client", clientName)
                                     .appendQueryParameter("phone", phone)
                                     .appendQueryParameter("timeStamp", actualTimeString);
            String query = builder.build().getEncodedQuery();
            Log.i(TAG, params[0] + "?" + query);
            // The encoded parameters travel in the request body, not in the URL; the log line
            // above joins them onto the URL only for reading.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer =
                new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            int responseCode=conn.getResponseCode();
            Log.i(TAG, "--->" + responseCode);
            // Any status but 200 becomes an exception carrying the code, so it shares the catch
            // path with connection failures and nothing is stored.
            if(responseCode == HttpURLConnection.HTTP_OK) {
                String line;
                BufferedReader br =
                    new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
                while ((line = br.readLine()) != null) {
                    // readLine drops line terminators, so the body is joined without newlines,
                    // which JSON treats as mere whitespace between tokens anyway.
                    result += line;
                }
                br.close();
                conn.disconnect();
                processResultString(result);
            }
            else {
                throw new Exception(responseCode + "  ");
            }
        }
        catch(Exception e) {
            Log.e(TAG, params[0]);
            e.printStackTrace();
        }
        running = false;
        return null;
    }
    /**
     * Expects an object whose nodes array holds items with an integer id and group and an optional
     * code, name, description and statusok. A node whose id matches a stored row updates that row;
     * any other node inserts a new one.
     */
    private void processResultString(String resultString) {
        AppProblemTypeHelper problemTypeHelper = new AppProblemTypeHelper(context);
        // Read once before the loop, so an id repeated within one response is not matched against
        // the row just added for it and reaches addProblemType again.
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
                    // A missing or non-numeric id or group throws JSONException, ending the loop
                    // with earlier nodes already written and this and later ones skipped.
                    if(problemTypeElementHelper.getId() == node.getInt("id")) {
                        problemTypeElement = problemTypeElementHelper;
                        found = true;
                        problemTypeElement.setId(node.getInt("id"));
                        problemTypeElement.setGroup(node.getInt("group"));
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
            // Errors are swallowed so the ENTER_TEXT step below still runs on whatever the table
            // now holds.
            e.printStackTrace();
        }
        // reread database to put id of ENTER_TEXT into preferences
        problemTypeElements = problemTypeHelper.getAllProblemTypes();
        // With several ENTER_TEXT rows the last in list order wins; with none, enter_text keeps
        // its previous value.
        for(AppProblemType problemTypeElementHelper: problemTypeElements) {
            if(problemTypeElementHelper.getCode().equals("ENTER_TEXT")) {
                SharedPreferences prefs = context.getSharedPreferences(
                    "logistiqo_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt("enter_text", problemTypeElementHelper.getId());
                prefsEditor.commit();
            }
        }
    }
}
