/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. For a message with a notification
 * payload, it stores the title and body plus the date and user data fields through
 * AppMessageContentProvider, then posts a system notification that opens MessageActivity. A
 * message without a notification payload is only logged. New tokens are passed to SendTokenTask.
 */
package de.welbevo.logistiqo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.welbevo.logistiqo.contentproviders.AppMessageContentProvider;
import de.welbevo.logistiqo.config.Config;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "From: " + message.getFrom());

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
            Log.i(TAG, "Message data payload: " + message.getData());
        }

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {



            // Missing date or user keys are stored as null values; the row is inserted before the
            // notification is shown.
            ContentValues values = new ContentValues();

            values.put("title", message.getNotification().getTitle());
            values.put("body", message.getNotification().getBody());
            values.put("createdOn", message.getData().get("date"));
            values.put("createdBy", message.getData().get("user"));
            getContentResolver().insert(AppMessageContentProvider.APPMESSAGE_URI, values);


            Intent intent = new Intent(MyFirebaseMessagingService.this, MessageActivity.class);
            // A fresh data URI from elapsedRealtime makes each intent differ, so
            // PendingIntent.getActivity with the same request code yields a new pending intent
            // rather than replacing the extras of an earlier one.
            intent.setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime()));
            intent.putExtra("title", message.getNotification().getTitle());
            intent.putExtra("body", message.getNotification().getBody());

            PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


            Log.i(TAG, "Message Notification Body: " + message.getNotification().getBody());

            // On Android 8 and above, the notification shows only if the channel named by
            // Config.CHANNEL_VIBRATE exists.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(message.getNotification().getTitle())
                    .setChannelId(Config.CHANNEL_VIBRATE)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentText(message.getNotification().getBody());

            notificationBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id means each new notification replaces the one still shown instead of
            // stacking.
            notificationManager.notify(100001, notificationBuilder.build());
        }
    }

    @Override
    public void onNewToken(String refreshedToken) {
        Log.i(TAG, "Refreshed token received");

        // Only the arrival of a token is logged, not the token itself.
        sendRegistrationToServer(refreshedToken);
    }


    private void handleNow() {
        Log.i(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {


        new SendTokenTask(this).doInBackground(token);
    }
}
