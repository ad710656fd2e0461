/*
 * Background service that keeps starting status-item uploads while it is alive. onCreate reads the
 * client name and phone from logistiqo_preferences. onHandleIntent loops, creating a
 * StatusItemSyncronizer each round; each round only launches an asynchronous upload and does not
 * wait for it. onDestroy sets the volatile flag that the loop polls.
 */
package de.welbevo.logistiqo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.StatusItemHelper;

public class StatusItemService extends IntentService {

    private static final String TAG = "StatusItemService";

    private boolean exchangestarted = false;
    private String phone;
    private String clientDB;
    private volatile boolean stopservice = false;
    Context context;
    StatusItemHelper imageItemHelper;

    public StatusItemService() {
        super("StatusItemService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate!");
        context = this;

        SharedPreferences sp = getSharedPreferences("logistiqo_preferences", 0);
        clientDB = sp.getString("client_name", "Logistiqo");
        phone = sp.getString("phone", "xxxxx");

        imageItemHelper = new StatusItemHelper(context);
    }


    @Override
    public void onDestroy() {
        stopservice = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "<------" + TAG + "--start------------------> " + stopservice);
        try {
            while (!stopservice) {

                StatusItemSyncronizer statusItemSyncronizer = new StatusItemSyncronizer(this, phone, clientDB);
                statusItemSyncronizer.syncronizeWithServer();
                // Waits 20 seconds between rounds in four 5-second sleeps, so a stop request is
                // seen within about 5 seconds rather than after the full wait.
                for (int i = 0; i < 4; i++) {
                    Thread.sleep(5000);
                    if (stopservice) {
                        break;
                    }
                }

            }
        } catch (Exception e) {
            // Any exception, including an InterruptedException from sleep, ends the loop for this
            // intent.
            e.printStackTrace();
        }
        Log.i(TAG, "-----Sync------> stopping");
    }
}
