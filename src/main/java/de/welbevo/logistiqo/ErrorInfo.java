/*
 * Shows the message held in App.errormsg on a screen that can open over the lock screen and keeps
 * the display on. It then removes the notification with id 123457 and enables the action bar's up
 * button.
 */
package de.welbevo.logistiqo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import de.welbevo.logistiqo.config.App;

public class ErrorInfo extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.errorpage);

        // The same flags are passed as value and mask, so only these three bits change.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                , WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TextView errorTextView= (TextView)findViewById(R.id.errorTextView);
        errorTextView.setText(App.errormsg);

        CancelNotification(this, "123457");

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public static void CancelNotification(Context ctx, String notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        // Integer.valueOf throws NumberFormatException if notifyId is not a decimal number.
        nMgr.cancel(Integer.valueOf(notifyId));
    }
}
