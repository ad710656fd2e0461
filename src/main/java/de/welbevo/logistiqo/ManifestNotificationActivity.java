/*
 * Takes the manifest JSON string from the launching intent's "json" extra and saves it in the app
 * preferences under "jsonManifest". It then reads the scan flags from that JSON to choose an
 * action code, and opens ManifestActivity with that code. Any exception is logged and the activity
 * just finishes.
 */
package de.welbevo.logistiqo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class ManifestNotificationActivity extends AppCompatActivity {

    private static final String TAG = "ManifestNotification";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "-->>onCreate");
        try {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();

            if (bundle == null) {
                Log.i(TAG, "extras is null");
            } else {
                for (String key : bundle.keySet()) {
                    Log.i(TAG, key);
                }
            }
            String json = bundle.getString("json");

            SharedPreferences settings = getSharedPreferences("logistiqo_preferences", 0);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("jsonManifest", json);
            // commit() writes synchronously, so the manifest is stored before the next activity is
            // launched.
            editor.commit();

            JSONObject jsonObject = new JSONObject(json);
            Log.i(TAG, json);
            // A missing flag defaults to "0". Only the exact text "1" counts as set, so values
            // such as "true" leave the MANIFEST action.
            String isscanin = jsonObject.optString("isscanin", "0");
            String isscanout = jsonObject.optString("isscanout", "0");
            String isvehicle = jsonObject.optString("isvehicle", "0");

            String actioncode = "MANIFEST";

            // The flags are tested in order, so scan-in wins. For example, isscanin "1" with
            // isscanout "1" gives SCAN_IN.
            if (isscanin.equals("1")) {
                actioncode = "SCAN_IN";
            } else if (isscanout.equals("1")) {
                actioncode = "SCAN_OUT";
            } else if (isvehicle.equals("1")) {
                // vehicle manifests keep the MANIFEST action
            }

            Log.i(TAG, actioncode);

            Intent dialogIntent = new Intent(this, ManifestActivity.class);
            // CLEAR_TASK together with NEW_TASK removes the task's existing activities first, so
            // ManifestActivity becomes the task's root.
            dialogIntent.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            dialogIntent.putExtra("actioncode", actioncode);
            startActivity(dialogIntent);

            // Reached only on success; after an exception the catch below closes this activity.
            finish();

        } catch (Exception e) {

            Log.i(TAG, "exception: " + e);
            e.printStackTrace();
            finish();
        }
    }
}
