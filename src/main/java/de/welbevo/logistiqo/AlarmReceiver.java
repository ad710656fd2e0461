/*
 * Shows a status-bar notification reading "Syncronizing..." each time this broadcast receiver
 * fires, looking up the notification service from the incoming context on every call.
 */
package de.welbevo.logistiqo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

	NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("----------->", "receive");
		this.notificationManager = (NotificationManager)context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				new Intent(), 0);
		Notification notification = new Notification(R.drawable.icon_transferdata,
				"Syncronizing...", System.currentTimeMillis());
		notification.setLatestEventInfo(context, "Syncronizing...", "", pendingIntent);
		// notification id taken from the current time in seconds
		int idNotification = (int) (System.currentTimeMillis() / 1000);
		// The id is the time in whole seconds, so broadcasts in different seconds stack as
		// separate notifications, while two in the same second replace each other.
		notificationManager.notify(idNotification, notification);
	}

}
