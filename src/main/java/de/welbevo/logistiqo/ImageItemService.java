/*
 * Runs image synchronisation repeatedly on the IntentService worker thread until the service is
 * destroyed. Phone and client name are read once in onCreate and handed to a fresh
 * ImageItemSyncronizer on each pass. onDestroy sets the volatile stop flag. The loop checks that
 * flag between passes and after every five seconds of its wait.
 */
package de.welbevo.logistiqo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import de.welbevo.logistiqo.sqllitehelper.ImageItemHelper;

public class ImageItemService extends IntentService {
    private static final String TAG = "ImageItemService";
    Context context;
    ImageItemHelper imageItemHelper;

    private String phone;
    private String clientDB;
    private boolean exchangestarted = false;

    private volatile boolean stopservice=false;

    public ImageItemService() {
        super("ImageItemService");

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG,"onCreate!");
        context=this;
        SharedPreferences settings = getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
        clientDB = settings.getString("client_name","Logistiqo");
        phone = settings.getString("phone","xxxxx");

        imageItemHelper                 = new ImageItemHelper(context);

    }

    @Override
    public void onDestroy() {
        stopservice=true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG,"<------"+TAG+"--start------------------> "+stopservice);
        try {

            // An exception from a sync pass or an interrupted sleep ends the whole loop, not just
            // one pass.
            while (!stopservice){
                ImageItemSyncronizer iis= new ImageItemSyncronizer(this,phone,clientDB);
                iis.syncronizeWithServer();

                // Four 5-second sleeps give about 20 seconds between passes, while a stop is
                // noticed within 5 seconds.
                for (int i=0; i< 4; i++){
                    Thread.sleep(5000);
                    if (  stopservice)break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i(TAG,"-----Sync------>"+" stopping");
    }


}
