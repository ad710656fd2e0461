/*
 * Periodically uploads payment records that are not yet marked processed, and flags the ones the
 * server confirms. onCreate loads the client name and phone from shared preferences and opens the
 * payment helper. onHandleIntent loops on the service's worker thread and launches a
 * SyncronizerTask about every twenty seconds until onDestroy sets stopservice. Each task posts
 * every pending record as a separate request, and processResultString marks the ids returned in a
 * successful reply, so failed records stay pending for the next round.
 */
package de.welbevo.logistiqo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.PaymentItemHelper;
import de.welbevo.logistiqo.sqllitetables.PaymentItem;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentService extends IntentService {
    private static final String TAG = "PaymentService";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    private static String uniqueID = null;

    private String clientDB;
    private String phone;
    private boolean exchangestarted = false;
    /**
     * Volatile so the worker loop sees the write onDestroy makes on the main thread; the loop then
     * exits within one five-second sleep.
     */
    volatile boolean stopservice = false;
    Context context;
    PaymentItemHelper paymentItemHelper;

    /**
     * Constructor
     */
    public PaymentService() {
        super("PaymentService");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate!");
        context = this;
        SharedPreferences sp = getSharedPreferences("logistiqo_preferences", 0);
        // Fallback values for when the preferences are missing; both are sent with every request.
        clientDB = sp.getString("client_name", "Logistiqo");
        phone = sp.getString("phone", "xxxxx");
        paymentItemHelper = new PaymentItemHelper(this);
    }

    @Override
    public void onDestroy() {
        stopservice = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG,"<------PaymentService--start------------------> " + stopservice);

        try {
            // Blocks this intent's worker thread until stopped; an InterruptedException from a
            // sleep is caught below and also ends the loop.
            while(!stopservice) {
                syncronizeWithServer();
                // Four five-second sleeps make a twenty-second interval, half that of the pallet
                // exchange service, with the stop flag checked after each sleep.
                for (int i = 0; i < 4; i++) {
                    Thread.sleep(5000);
                    if (stopservice)
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG,"-----Sync------> stopping");

    }

    private void syncronizeWithServer() {
        // On API levels below 19 no upload happens.
        if(Build.VERSION.SDK_INT>=19){
            SyncronizerTask sT= new SyncronizerTask();
            // execute() queues the task on AsyncTask's serial executor, so rounds run one after
            // another even when the loop starts a new one before the last has finished.
            sT.execute();
        }
    }


    private class SyncronizerTask extends AsyncTask<Void,Integer,Void> {

        @Override
        protected Void doInBackground(Void... rr) {
            try {
                synchronized (this) {
                    sendPaymentItems();
                }
            } catch (Exception e) {
                Log.e(TAG,""+e);
                e.printStackTrace();
            }
            return null;
        }

    }


    private void sendPaymentItems() {
        try {
            Log.i(TAG, "sendpaymentItems() ");
            String url = Config.PROTOCOL + Config.getServer2() + Config.PAYMENT_EVENT_SERVICE;

                // The pending records are copied into lst and counted for the log; sending
                // iterates over the copy.
                ArrayList<PaymentItem> lst = new ArrayList<PaymentItem>();
                ArrayList<PaymentItem> l1 = paymentItemHelper.getAllPaymentItemsNonProcessed();
                int i1 = 0 ;
                for (PaymentItem bi : l1) {
                    i1++;
                    lst.add(bi);
                }
                Log.i(TAG, "NonProcessed1:"+i1);

                JSONObject node1 = null;
                JSONArray ja1 = null;

                Log.i(TAG, "sendpaymentItems() size:" + lst.size());
                int i = 0;
                // One request per record; an error inside the inner try skips only that record,
                // which stays unprocessed.
                for (PaymentItem bi : lst) {

                    node1 = new JSONObject();

                    ja1 = new JSONArray();

                    // A null code, date or creator is dropped from the object, since
                    // JSONObject.put removes a key whose value is null.
                    JSONObject jo1 = new JSONObject()
                            .put("id", bi.getId())
                            .put("code", bi.getCode())
                            .put("idShipment", bi.getIdShipment())
                            .put("createdon", bi.getCreatedOn())
                            .put("createdby", bi.getCreatedBy())
                            ;
                    ja1.put(jo1);

                    // Zero-padded, eight-digit reference from a Random seeded with the current
                    // milliseconds; for example, 987 becomes "00000987".
                    String reference = String.format("%08d", new Random(new Date().getTime()).nextInt(100000000));
                    Log.i(TAG, "sendpaymentItems item:" + (i + 1) + " ref:" + reference);
                    node1.put("reference", reference);
                    // Unlike the pallet exchange envelope, no "action" field is added, so the
                    // server receives only reference and nodes.
                    node1.put("nodes", ja1);
                    i++;

                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) (new URL(url)).openConnection();
                        connection.setReadTimeout(15000);
                        connection.setConnectTimeout(15000);
                        connection.setRequestMethod("POST");
                        connection.setDoInput(true);
                        connection.setDoOutput(true);

                        //Append parameters
                        Uri.Builder builder = new Uri.Builder()
                                .appendQueryParameter("phone", phone)
                                .appendQueryParameter("clientDB", clientDB)
                                .appendQueryParameter("json", node1.toString());
                        String query = builder.build().getEncodedQuery();

                        //Open connection for sending data
                        OutputStream os = connection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));
                        writer.write(query);
                        writer.flush();
                        // The writer and stream are closed before the response code is requested;
                        // that call sends the request and waits for the reply.
                        writer.close();
                        os.close();

                        //Now read the response
                        int responseCode = connection.getResponseCode();
                        Log.i(TAG, "---> sendpaymentItems" + responseCode + " " + connection.getResponseMessage());

                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String line;
                            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                            String result = "";
                            // Lines are joined without separators before the JSON check.
                            while ((line = br.readLine()) != null) {
                                result += line;
                            }
                            br.close();
                            // The reply must be longer than two characters and start with "{";
                            // "{}" or plain text leaves the record pending.
                            if (result.length() > 2 && result.startsWith("{"))
                                processResultString(result);
                        } else {
                            Log.e(TAG, responseCode + "  ");
                            // A non-200 status becomes an exception only so that the logging catch
                            // handles it; the record stays unmarked.
                            throw new Exception(responseCode + "  ");
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "" + ex);
                        ex.printStackTrace();
                    } finally {
                        if (connection != null)
                            connection.disconnect();
                    }
                }
        } catch (Exception ex){
            Log.e(TAG, "" + ex);
            ex.printStackTrace();
        }
    }

    /**
     * For a reply like {"nodes":[7,9]}, payment records 7 and 9 are loaded and saved as processed.
     * A failure at any entry stops the rest, while earlier saves remain.
     */
    private void processResultString(String sResult) {
        Log.i(TAG, "processResultString:"+sResult);
        try {
            JSONObject rootObj = new JSONObject(sResult);
            JSONArray nodes = (JSONArray) rootObj.get("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                Integer id = nodes.getInt(i);
                Log.i(TAG, "processResultString:" + i + " id:"+id);
                PaymentItem obj = paymentItemHelper.getPaymentItem(id);
                obj.setProcessed(true);
                paymentItemHelper.updatePaymentItem(obj);
            }
        } catch (Exception ex) {
            Log.e(TAG, "" + ex);
            ex.printStackTrace();
        }
    }

}
