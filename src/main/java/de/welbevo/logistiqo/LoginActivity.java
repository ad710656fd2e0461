/*
 * Asks for a user name, prefilled with the last stored one. A non-blank name goes to login, which
 * commits it, copies client, phone and vehicle from the preferences into the App fields, and
 * starts StartActivity. The login screen then finishes. login is static and needs only a Context,
 * so it does not depend on this screen's state.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.config.App;

/**
 * Asks for the name of the user, stores it as "user" and fills App.USER, CLIENT, PHONE and VEHICLE
 * from the preferences before StartActivity runs.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "LoginActivity";

    SharedPreferences settings;
    EditText login_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);

        login_user = (EditText) findViewById(R.id.login_user);
        // The last committed user, or empty on first start.
        login_user.setText(settings.getString("user", ""));

        Button btn = (Button) findViewById(R.id.btn_login);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a name made only of spaces count as empty, which shows
                // name_required and stays on the screen.
                String user = login_user.getText().toString().trim();
                if (user.length() == 0) {
                    Toast.makeText(LoginActivity.this, R.string.name_required, Toast.LENGTH_LONG).show();
                } else {
                    login(LoginActivity.this, user);
                    // Finishing right after starting StartActivity removes the login screen from
                    // the back stack.
                    finish();
                }
            }
        });
    }

    /**
     * Stores the user and the App values the other screens fall back to, then starts StartActivity.
     */
    static void login(Context context, String user) {
        SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user", user);
        // commit writes synchronously, so the new user is on disk before StartActivity is
        // launched.
        editor.commit();

        App.USER = user;
        // Each value falls back to "" when it has never been set.
        App.CLIENT = settings.getString("client_name", "");
        App.PHONE = settings.getString("phone", "");
        App.VEHICLE = settings.getString("vehicle", "");
        Log.i(TAG, "---->" + App.USER + " " + App.PHONE);

        context.startActivity(new Intent(context, StartActivity.class));
    }
}
