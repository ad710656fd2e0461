/*
 * Lets a user log in by holding an NFC card whose record has the app's MIME type, or, when
 * registering is enabled, write a typed name onto the next card instead. Nfc.resume and Nfc.pause
 * bracket the visible screen, and card intents arrive in onNewIntent while it is shown. A card
 * that is read has its text checked by validate on a background ValidateRfid task. A non-empty
 * answer is stored with the card data and passed to LoginActivity.login, and then the screen
 * finishes.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Login with an RFID/NFC card: the card's MIME record is validated at VALIDATE_RFID_SERVLET, whose
 * answer is the user name. with_rfid_skip offers the normal login, with_rfid_register writes a
 * name onto the next card.
 */
public class NfcPreActivity extends AppCompatActivity {

    private static final String TAG = "NfcPreActivity";
    /**
     * Given to Nfc.resume as the MIME type that card intents are filtered on.
     */
    private static final String MIME_TYPE = "application/de.welbevo.logistiqo";

    SharedPreferences settings;
    /**
     * Shared with ValidateRfid.onPostExecute, which stores the card data through it after a
     * successful check.
     */
    SharedPreferences.Editor editor;
    EditText nfc_register_name;
    /**
     * Makes the next card intent a write rather than a login; the register button sets it, and
     * onNewIntent clears it after one card.
     */
    boolean register = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_pre);

        settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
        editor = settings.edit();

        Button btn_skip = (Button) findViewById(R.id.btn_nfc_skip);
        // The skip button appears only when the preference is true; a missing preference hides it.
        btn_skip.setVisibility(settings.getBoolean("with_rfid_skip", false) ? View.VISIBLE : View.GONE);
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NfcPreActivity.this, LoginActivity.class));
                finish();
            }
        });

        nfc_register_name = (EditText) findViewById(R.id.nfc_register_name);
        Button btn_register = (Button) findViewById(R.id.btn_nfc_register);
        // The name field and the register button share one visibility, so they are shown or hidden
        // together.
        int visibility = settings.getBoolean("with_rfid_register", false) ? View.VISIBLE : View.GONE;
        nfc_register_name.setVisibility(visibility);
        btn_register.setVisibility(visibility);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name of only whitespace leaves register false, so the next card is still read
                // for login and the toast asks for a name.
                register = nfc_register_name.getText().toString().trim().length() > 0;
                Toast.makeText(NfcPreActivity.this, register ? R.string.nfc_hold_card : R.string.name_required, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with Nfc.pause in onPause, so card dispatch to this screen follows the
        // resume/pause cycle.
        Nfc.resume(this, NfcAdapter.ACTION_NDEF_DISCOVERED, MIME_TYPE);
    }

    @Override
    public void onPause() {
        super.onPause();
        Nfc.pause(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (register) {
            // Cleared before writing, so one button press writes one card whether or not the write
            // succeeds.
            register = false;
            boolean written = Nfc.writeTag(intent, nfc_register_name.getText().toString().trim());
            Toast.makeText(this, written ? R.string.nfc_card_written : R.string.nfc_card_not_written, Toast.LENGTH_LONG).show();
            return;
        }
        // readTag may give null, which the check below treats as no usable card.
        String data = Nfc.readTag(intent);
        Log.i(TAG, "---->" + data);
        // one card at a time: further cards are ignored until the answer is in
        if (data == null || App.block_verify_nfc) {
            return;
        }
        App.block_verify_nfc = true;
        new ValidateRfid().execute(data);
    }

    private class ValidateRfid extends AsyncTask<String, Integer, String> {

        /**
         * Kept from doInBackground so onPostExecute, on the UI thread, can store the card data
         * that led to the login.
         */
        String data;

        @Override
        protected String doInBackground(String... params) {
            data = params[0];
            // validate blocks on the network, which is why it runs here and not on the UI thread.
            return validate(NfcPreActivity.this, data);
        }

        @Override
        protected void onPostExecute(String user) {
            // Released before the result is judged, so after an invalid card the next one can be
            // tried.
            App.block_verify_nfc = false;
            // validate gives null for any error or non-200 status, and an empty string for a 200
            // with a blank body; both count as invalid.
            if (user == null || user.length() == 0) {
                Toast.makeText(NfcPreActivity.this, R.string.nfc_card_invalid, Toast.LENGTH_LONG).show();
            } else {
                // commit writes synchronously, so the card data is saved before login starts and
                // this screen finishes.
                editor.putString(Config.logistiqo_nfc_data, data);
                editor.commit();
                LoginActivity.login(NfcPreActivity.this, user);
                finish();
            }
        }
    }

    /**
     * Sends the card's data; HTTP 200 answers with the user name, anything else returns null.
     */
    static String validate(Context context, String rfid) {
        String url = Config.PROTOCOL + Config.getServer1() + Config.VALIDATE_RFID_SERVLET;
        String result = "";
        try {
            SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
            // Fourteen digits of local time, from year down to second.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.GERMAN).format(new Date());

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The query is encoded here and written to the request body below, not appended to the
            // URL.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("client", settings.getString("client_name", "Log"))
                    .appendQueryParameter("phone", settings.getString("phone", ""))
                    .appendQueryParameter("rfid", rfid)
                    .appendQueryParameter("timeStamp", timeStamp);
            String query = builder.build().getEncodedQuery();

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();
            Log.i(TAG, "--->" + responseCode);
            // A non-200 status becomes an exception, so the single catch block is the only path
            // that returns null.
            if (responseCode != 200) {
                throw new Exception(responseCode + "  ");
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            // Lines are joined without separators, so a multi-line answer becomes one string; the
            // final trim drops surrounding whitespace.
            while ((line = in.readLine()) != null) {
                result += line;
            }
            in.close();
            conn.disconnect();
        } catch (Exception e) {
            Log.e(TAG, url + " " + e);
            return null;
        }
        return result.trim();
    }
}
