/*
 * Prepares the app on launch and then hands off to MainActivity. onCreate registers the Firebase
 * instance token through SendTokenTask, stamps four date preferences with today's date, and
 * creates three notification channels. It also starts LoadViewTask, which shows a progress dialog
 * while it downloads reference data from two servers in a fixed order. If the first (driver)
 * download succeeds, onPostExecute queues eight background services with AlarmManager, records
 * whether any storage locations exist, sets App.SCHEDULED and opens MainActivity. If it fails, a
 * "no connection" dialog is shown and the activity stays open. The activity, the task and the
 * helpers share one SharedPreferences file and one editor.
 */
package de.welbevo.logistiqo;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.StoreLocationHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StartActivity extends AppCompatActivity {

    /**
     * Log tag shared by the activity and its inner task.
     */
    private final static String TAG = "StartActivity";

    /**
     * Holds this activity so the inner task and the anonymous listeners can pass it to helpers and
     * PendingIntent calls.
     */
    Context context;
    String phone;
    String alpha2;
    /**
     * Created in LoadViewTask.onPreExecute and dismissed in onPostExecute, so it is null until the
     * task has started.
     */
    ProgressDialog progressDialog;
    SharedPreferences settings;
    /**
     * The single editor shared by onCreate, scheduleDataExchange and LoadViewTask.onPostExecute;
     * each write is followed by commit(), which saves it synchronously.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Mode 0 is Context.MODE_PRIVATE; other classes must open the same "logistiqo_preferences"
        // name to see these values.
        settings = getSharedPreferences("logistiqo_preferences", 0);
        editor = settings.edit();

        phone = settings.getString("phone", "");
        alpha2 = settings.getString("alpha2", "");

        sendFirebaseToken();
        // execute() in here returns at once, so the rest of onCreate runs on the UI thread while
        // the downloads run in the background.
        scheduleDataExchange();

        editor.putBoolean("requestManifestGroup", true);
        editor.commit();
        Log.i(TAG, "--->");

        // Only logs SQLite cursors or databases that are garbage-collected without being closed;
        // it does not throw or crash.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().build());

        // Creating a channel whose ID already exists does not add a second one, so these calls can
        // run on every launch.
        createShipmentNotificationChannel();
        createManifestNotificationChannel();
        createVibrateNotificationChannel();
    }

    /**
     * finish() removes this start screen from the back stack, so pressing Back in MainActivity
     * does not return here.
     */
    private void dispatchMain() {
        Intent i = new Intent(context, MainActivity.class);
        startActivity(i);
        finish();
    }

    private void sendFirebaseToken() {
        // Firebase must be initialised before FirebaseInstanceId.getInstance() is used on the next
        // line.
        FirebaseApp.initializeApp(context);
        // The token is fetched asynchronously; the listener is tied to this activity, so the Tasks
        // API removes it when the activity stops. Without a failure listener, a failed lookup
        // sends nothing.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        Log.e("newToken", newToken);
                        // The token is passed on to SendTokenTask; nothing else in this class
                        // stores it.
                        new SendTokenTask(context).execute(newToken);
                    }
                });
    }

    private void createManifestNotificationChannel() {
        // Notification channels exist only from API 26 (O); on older devices the method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.manifest_channel_name);
            String description = getString(R.string.manifest_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(Config.MANIFEST_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void createVibrateNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Config.CHANNEL_VIBRATE,
                    getString(R.string.vibrate_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(getString(R.string.vibrate_channel_description));
            // Unlike the other two channels, this one turns on vibration for its notifications.
            channel.enableVibration(true);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    private void createShipmentNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.shipment_channel_name);
            String description = getString(R.string.shipment_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(Config.SHIPMENT_CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void scheduleDataExchange() {
        // SimpleDateFormat uses the device's default locale and time zone, so "today" is the local
        // calendar day.
        String currentDate = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        // This stamps "stocktake_date", "receipt_date", "picklist_date" and "issue_date" with
        // today's date in dd.MM.yyyy form.
        String[] ids = {"stocktake_", "receipt_", "picklist_", "issue_"};

        for (String id : ids) {
            editor.putString(id + "date", currentDate);
            editor.commit();
        }

        // Downloading and later scheduling happen only through this task; scheduleDataExchange
        // itself schedules nothing.
        new LoadViewTask().execute();
    }

    /**
     * Runs the downloads off the UI thread. The Integer progress values are on a 0–140 scale to
     * match setMax(140) below.
     */
    private class LoadViewTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Set only from the driver download's result. It stays false if an exception is thrown
         * before that call returns, which then leads to the error dialog.
         */
        boolean ok;

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(StartActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle("Loading...");
                progressDialog.setMessage("Loading application View, please wait...");
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(false);
                // The maximum is 140 so that fourteen steps of 10 fill the bar, matching the
                // publishProgress calls in doInBackground.
                progressDialog.setMax(140);
                progressDialog.setProgress(0);
                progressDialog.show();
            } catch (Exception e) {
                Log.e(TAG, "" + e);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The lock is needed for the wait(50) call further down; calling wait() without
                // holding the monitor throws IllegalMonitorStateException.
                synchronized (this) {
                    publishProgress(1);
                    String url = Config.PROTOCOL + Config.getServer2() + Config.DRIVERSERVLET;
                    DownloadDriver downloadDriver = new DownloadDriver(context);
                    // Only this result decides whether the other downloads run; their own start()
                    // return values are not checked.
                    ok = downloadDriver.start(url);
                    Log.i(TAG, "---->" + settings.getBoolean("with_article", false));
                    int step;
                    if (ok) {
                        publishProgress(10);
                        String urlStatus = Config.PROTOCOL + Config.getServer2() + Config.STATUSSERVLET;
                        DownloadStatus downloadStatus = new DownloadStatus(context);
                        downloadStatus.start(urlStatus);
                        publishProgress(20);
                        String urlStorageLoc = Config.PROTOCOL + Config.getServer2() + Config.STORE_LOC_SERVLET;
                        DownloadStorageLocation downloadStorageLocation = new DownloadStorageLocation(context);
                        downloadStorageLocation.start(urlStorageLoc);
                        publishProgress(30);
                        String urlStorageLocPrefix = Config.PROTOCOL + Config.getServer2() + Config.STORE_LOC_PREFIX;
                        DownloadStoragePrefix downloadStoragePrefix = new DownloadStoragePrefix(context);
                        downloadStoragePrefix.start(urlStorageLocPrefix);
                        publishProgress(40);
                        String urlTransportUnitType = Config.PROTOCOL + Config.getServer2() + Config.TRANSPORT_UNIT_PREFIX;
                        DownloadTransportUnit downloadTransportUnit = new DownloadTransportUnit(context);
                        downloadTransportUnit.start(urlTransportUnitType);
                        publishProgress(50);
                        String urlShipmentType = Config.PROTOCOL + Config.getServer2() + Config.SHIPMENTTYPE_SERVLET;
                        DownloadShipmentType downloadShipmentType = new DownloadShipmentType(context);
                        downloadShipmentType.start(urlShipmentType);
                        publishProgress(60);
                        String urlProblemType = Config.PROTOCOL + Config.getServer2() + Config.PROBLEM_TYPE_SERVLET;
                        DownloadProblemType downloadProblemType = new DownloadProblemType(context);
                        downloadProblemType.start(urlProblemType);
                        publishProgress(70);
                        String urlBarcodeType = Config.PROTOCOL + Config.getServer2() + Config.BARCODE_TYPE_SERVLET;
                        DownloadBarcodeType downloadBarcodeType = new DownloadBarcodeType(context);
                        downloadBarcodeType.start(urlBarcodeType);
                        publishProgress(80);
                        String urlCheckbox = Config.PROTOCOL + Config.getServer2() + Config.CHECKBOX_SERVLET;
                        DownloadCheckboxDetail downloadCheckboxDetail = new DownloadCheckboxDetail(context);
                        downloadCheckboxDetail.start(urlCheckbox);
                        publishProgress(90);
                        String urlVehicle = Config.PROTOCOL + Config.getServer2() + Config.VEHICLE_SERVLET;
                        DownloadVehicle downloadVehicle = new DownloadVehicle(context);
                        downloadVehicle.start(urlVehicle);
                        publishProgress(100);
                        String urlBranch = Config.PROTOCOL + Config.getServer2() + Config.BRANCH_SERVLET;
                        DownloadBranch downloadBranch = new DownloadBranch(context);
                        downloadBranch.start(urlBranch);
                        publishProgress(110);
                        String urlArticleSuffix = Config.PROTOCOL + Config.getServer2() + Config.BARCODE_PATTERN_SERVLET;
                        DownloadArticleSuffix downloadArticleSuffix = new DownloadArticleSuffix(context);
                        downloadArticleSuffix.start(urlArticleSuffix);
                        publishProgress(120);
                        // The article-shipment and company downloads use getServer1(), while every
                        // earlier one uses getServer2().
                        String urlArticleShipment = Config.PROTOCOL + Config.getServer1() + Config.ARTICLE_SHIPMENT_SERVLET;
                        DownloadArticleShipment downloadArticleShipment = new DownloadArticleShipment(context);
                        downloadArticleShipment.start(urlArticleShipment);
                        publishProgress(130);
                        String urlCompany = Config.PROTOCOL + Config.getServer1() + Config.COMPANY_SERVLET;
                        DownloadCompany downloadCompany = new DownloadCompany(context);
                        downloadCompany.start(urlCompany);
                        // Setting step to 14 makes the loop below skip, because the bar has
                        // already reached 140.
                        step = 14;
                        publishProgress(140);
                    } else {
                        // With step 13 the loop runs once: wait(50), step becomes 14, and progress
                        // is set to 14 * 10 = 140.
                        step = 13;
                    }

                    // after a failed driver download, finish the progress bar after a short pause
                    while (step <= 13) {
                        wait(50);
                        step++;
                        publishProgress(step * 10);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread. values[0] holds the single number passed to publishProgress,
            // for example 70 after the problem-type download.
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog's OK listener is empty, so tapping it only closes the dialog; the user
            // stays on this screen and nothing is scheduled.
            if (!ok) {
                showMessageOK(getResources().getString(R.string.no_connection_to_internet),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            } else {
                Log.i(TAG, "---> starting exchange scheduling");
                Calendar calendar = Calendar.getInstance();

                //exchange
                Intent intent = new Intent(StartActivity.this, ExchangeService.class);
                // All eight PendingIntents use request code 0, but each Intent names a different
                // service class, so they do not replace one another.
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // The trigger time is "now" from the Calendar above, so each service is started
                // almost at once rather than at a later time.
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

                //manifest
                Intent intentManifest = new Intent(StartActivity.this, ManifestService.class);
                PendingIntent pendingIntentManifest = PendingIntent.getService(context, 0, intentManifest, 0);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentManifest);

                //retour
                Intent intentRetour = new Intent(StartActivity.this, RetourService.class);
                PendingIntent pendingIntentRetour = PendingIntent.getService(context, 0, intentRetour, 0);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentRetour);

                //shipment barcode
                Intent intentShipmentBarcode = new Intent(StartActivity.this, ShipmentBarcodeService.class);
                PendingIntent pendingIntentShipmentBarcode = PendingIntent.getService(context, 0, intentShipmentBarcode, 0);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentShipmentBarcode);

                //payment
                Intent intentPayment = new Intent(StartActivity.this, PaymentService.class);
                PendingIntent pendingIntentPayment = PendingIntent.getService(context, 0, intentPayment, 0);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentPayment);

                //pallet exchange
                Intent intentPalletExchange = new Intent(StartActivity.this, PalletExchangeService.class);
                PendingIntent pendingIntentPalletExchange = PendingIntent.getService(context, 0, intentPalletExchange, 0);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentPalletExchange);

                //status items
                Intent intentStatusItem = new Intent(StartActivity.this, StatusItemService.class);
                PendingIntent pendingIntentStatusItem = PendingIntent.getService(context, 0, intentStatusItem, 0);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentStatusItem);

                //image items
                Intent intentImageItem = new Intent(StartActivity.this, ImageItemService.class);
                PendingIntent pendingIntentImageItem = PendingIntent.getService(context, 0, intentImageItem, 0);
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntentImageItem);

                StoreLocationHelper storeLocationHelper = new StoreLocationHelper(context);
                // This check runs after all the downloads above, so it reflects whatever storage
                // locations the local database holds at that point.
                if (storeLocationHelper.getAllStorageLocations().isEmpty()) {
                    editor.putBoolean("use_storage_space", false);
                } else {
                    editor.putBoolean("use_storage_space", true);
                }
                editor.commit();
                // This is a static flag on App, set only on the success path.
                App.SCHEDULED = true;
                dispatchMain();
            }
            // Reached on both paths, so the progress dialog is closed whether or not the driver
            // download succeeded.
            progressDialog.dismiss();
        }
    }


    /**
     * Builds and shows a one-button dialog at once; the caller's listener decides what OK does.
     */
    private void showMessageOK(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(StartActivity.this).setMessage(message)
                .setPositiveButton("OK", onClickListener).create().show();
    }
}
