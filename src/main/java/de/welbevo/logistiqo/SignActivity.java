/*
 * Collects a signature that confirms a shipment's delivery or collection and queues it for upload.
 * onCreate reads the shipment JSON from shared preferences, plus the action code and row ids from
 * the intent extras, and fills the header, the temperature input and the pallet exchange summary.
 * It then adds a SingleTouchCollectEventView to the sign panel; touching it enables submit.
 * Submitting needs a signer name and a confirmation. The confirmed handler stamps shipment and
 * signer text onto the view's drawing cache and writes it to a PNG. It Base64-encodes that file
 * into a JSON payload, stores it as an ImageItem in the local database, starts a server sync and
 * deletes the PNG.
 */
package de.welbevo.logistiqo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.sqllitehelper.ImageItemHelper;
import de.welbevo.logistiqo.sqllitehelper.PalletExchangeItemHelper;
import de.welbevo.logistiqo.sqllitetables.ImageItem;
import de.welbevo.logistiqo.sqllitetables.PalletExchangeItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignActivity extends AppCompatActivity {

    /**
     * Used as the log tag for the submit handler's messages.
     */
    private static String TAG = SignActivity.class.getSimpleName();
    static final int REQUEST_IMAGE_CAPTURE = 1;
    Button submit;
    EditText signby;
    EditText sign_temperatur_edit;
    String number = "";
    SingleTouchCollectEventView mv;
    String json = "";
    String directory = "";
    String action_code = "";
    /**
     * idMaster stays null until the shipment JSON is parsed; the submit handler puts it into both
     * the file name and the payload.
     */
    Integer idReceiverRow = 0, idSenderRow = 0, idMaster;
    String shipmentIds = "";
    String temptxt = "";
    String vehicle = null;
    String phone = null;
    String clientDB;
    String year = null;
    Integer clientId = 1;
    /**
     * Built at field initialisation with the activity as context; only used to load the pallet
     * exchange items for the shipment.
     */
    private final PalletExchangeItemHelper palletExchangeItemHelper = new PalletExchangeItemHelper(this);
    float text_size = 14;
    boolean passenger_service = false;
    JSONObject jsonObj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The same preference file also supplies text size, vehicle, phone, client name and the
        // current shipment JSON.
        SharedPreferences sharedPrefs = getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
        boolean useWebfleet = sharedPrefs.getBoolean("use_webfleet", false);
        // With the Webfleet option the screen may rotate freely; otherwise the activity is locked
        // to portrait.
        if (useWebfleet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_sign);


        // The text size is stored as a string preference, so it is parsed here; it is applied to
        // most labels, the name field and the submit button.
        text_size = Float.valueOf(sharedPrefs.getString("text_size", "14"));
        // These defaults apply when the intent has no extras; with extras, vehicle and phone are
        // read again below with "-" as the fallback.
        vehicle = sharedPrefs.getString("vehicle", App.VEHICLE);
        phone = sharedPrefs.getString("phone", App.PHONE);
        clientDB = sharedPrefs.getString("client_name", "Logistiqo"); // clientDB eines Kunden

        sign_temperatur_edit = (EditText)findViewById(R.id.sign_temperatur_edit);
        submit = (Button) findViewById(R.id.btn_submit_sign);

        Bundle extras = getIntent().getExtras();
        // Without extras, action_code stays empty, so the switch below matches no case and no
        // shipment fields are loaded.
        if (extras != null) {


            action_code = extras.getString("actioncode");

            try {

                // The shipment comes from preferences, not the intent; a missing key makes the
                // JSON getters throw, which jumps to the catch below and skips the remaining view
                // setup.
                json = sharedPrefs.getString("jsonShipment", "");
                jsonObj = new JSONObject(json);
                idMaster = jsonObj.getInt("id");
                shipmentIds = jsonObj.getString("shipmentIds");
                number = jsonObj.getString("number");
                year = jsonObj.getString("year");
                directory = jsonObj.getString("directory");
                clientId = jsonObj.getInt("clientId");
                // Bundle.getInt returns 0 when the key is absent, so a missing row id becomes 0
                // rather than an error.
                idSenderRow = extras.getInt("idSenderRow");
                idReceiverRow = extras.getInt("idReceiverRow");
                phone = sharedPrefs.getString("phone", "-");
                vehicle = sharedPrefs.getString("vehicle", "-");

                TextView tv = (TextView) findViewById(R.id.sign_empties_text);
                tv.setTextSize(text_size);

                TextView tvdata = (TextView) findViewById(R.id.app_order_sign_number);
                tvdata.setText(number);
                tvdata.setTextSize(text_size);

                tvdata = (TextView) findViewById(R.id.app_order_sign_customer);
                tvdata.setText(jsonObj.getString("companyName"));
                tvdata.setTextSize(text_size);

                // tvdata now points at the customer reference view; its text is only set further
                // down, after the date views are looked up.
                tvdata = (TextView) findViewById(R.id.app_order_sign_customer_reference);
                tvdata.setTextSize(text_size);

                TextView tvdata1 = (TextView) findViewById(R.id.app_order_sign_loadon_date);
                tvdata1.setTextSize(text_size);

                TextView tvdata2 = (TextView) findViewById(R.id.app_order_sign_unloadon_date);
                tvdata2.setTextSize(text_size);


                tvdata.setText(jsonObj.getString("customerReference"));
                tvdata.setTextSize(text_size);

                String loadon = jsonObj.getString("loadon");
                tvdata1.setText(loadon);
                tvdata1.setTextSize(text_size);
                String unloadon = jsonObj.getString("unloadon");
                // The unload date is shown only when it differs from the load date, as " - "
                // followed by it next to the load date; equal dates show once.
                if (!unloadon.equals(loadon)) {
                    tvdata2.setText(" - " + unloadon);
                    tvdata2.setTextSize(text_size);
                }

                // Hidden by default and shown only if at least one goods node has setpoint true
                // and a non-empty mintemp; getBoolean throws if a node lacks "setpoint".
                LinearLayout signTemperaturLinearlayout = (LinearLayout)findViewById(R.id.sign_temperatur_layout);
                signTemperaturLinearlayout.setVisibility(View.GONE);
                JSONArray jgoodsnodes = (JSONArray) jsonObj.get("goodsnodes");
                for (int j = 0; j < jgoodsnodes.length(); j++) {
                    JSONObject jgoodsnodesItems = jgoodsnodes.getJSONObject(j);
                    if (jgoodsnodesItems.getBoolean("setpoint")) {
                        if (jgoodsnodesItems.optString("mintemp").length() > 0) {
                            signTemperaturLinearlayout.setVisibility(View.VISIBLE);
                        }
                    }
                }



                List<PalletExchangeItem> items = palletExchangeItemHelper.getPalletExchangeItemsByShipmentMaster(idMaster.toString());
                String empties = "";
                // Each item adds its unit on one line and its submitted, obtained and damaged
                // counts on the next; from the second item on, a newline is inserted first. For
                // two items this gives "U1\n<submitted>: 2  <obtained>: 1  <damaged>: 0
                // \nU2\n...".
                for (PalletExchangeItem item:items) {
                    if (!empties.isEmpty()) {
                        empties += "\n";
                    }
                    empties += item.getUnit() + "\n";
                    empties += getResources().getText( R.string.submitted).toString() + ": " + item.getQtyOut() + "  ";
                    empties += getResources().getText( R.string.obtained).toString() + ": " + item.getQtyIn() + "  ";
                    empties += getResources().getText( R.string.damaged).toString() + ": " + item.getQtyDamaged() + "  ";
                }
                // An empty string means the shipment has no pallet exchange items, so the whole
                // row is hidden.
                if (empties.isEmpty()) {
                    ((TableRow) findViewById(R.id.row_empties_exchange)).setVisibility(View.GONE);
                } else {
                    ((TableRow) findViewById(R.id.row_empties_exchange)).setVisibility(View.VISIBLE);
                    tv.setText(empties);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        TextView tv = (TextView) findViewById(R.id.action_sign_text);

        String thirdLetter = "";
        // Only DELIVERED and COLLECTED are handled; any other code leaves the layout's label, an
        // empty temptxt and an empty file prefix, so the file name then starts with "_SH".
        switch(action_code) {
            case "DELIVERED":
                tv.setText(getResources().getText( R.string.delivery_confirmed_by).toString().toUpperCase() + " :");
                tv.setTextSize(text_size);
                temptxt = getResources().getString(R.string.delivered);
                // Prefix of the saved PNG's file name, identifying the action.
                thirdLetter = "del_s";
                break;
            case "COLLECTED":
                tv.setText(getResources().getText( R.string.collection_confirmed_by).toString().toUpperCase() + " :");
                tv.setTextSize(text_size);
                temptxt = getResources().getString(R.string.collected);
                thirdLetter = "col_s";
                break;
        }

        signby = (EditText) findViewById(R.id.col_signedby);
        // Focus goes to the name field and it is cleared, so each signature starts with an empty
        // name.
        signby.requestFocus();
        signby.setText("");

        // Created in code rather than inflated; the drawing cache must be enabled so
        // getDrawingCache at submit time returns the drawn strokes as a bitmap.
        mv = new SingleTouchCollectEventView(this, null);
        mv.setDrawingCacheEnabled(true);
        mv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the pad enables submit; returning false leaves the event for the
                // view's own handling, so drawing still works.
                submit.setEnabled(true);
                return false;
            }
        });
        LinearLayout mContent = (LinearLayout) findViewById(R.id.col_signPanel);
        mContent.addView(mv);

        // Keyboard anzeigen
        getApplicationContext();
        // Asks the input method to show the keyboard for the name field; SHOW_IMPLICIT makes this
        // a soft request the system may ignore.
        InputMethodManager imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(signby, InputMethodManager.SHOW_IMPLICIT);

        // Submit starts disabled until the pad is touched, and it is disabled again after every
        // confirmed send that worked; after a failure it stays enabled so the user can retry.
        submit.setEnabled(false);
        submit.setTextSize(text_size);

        final Context context = this;
        // Copied to a final local so the anonymous click handlers can capture it.
        final String finalThirdLetter = thirdLetter;

       submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A name that is only whitespace counts as missing: the field shows an error and a
                // hint, and no dialog opens.
                if (signby.getText().toString().trim().equals( "" )) {
                    signby.setTextSize(text_size);
                    signby.setError( getResources().getString(R.string.name_required));
                    signby.setHint( getResources().getString(R.string.enterNameHint));
                } else {
                    // The dialog cannot be dismissed by back or by tapping outside; "No" just
                    // closes it, and only "Yes" saves and sends.
                    new AlertDialog.Builder(context)
                        .setMessage(getResources().getString(R.string.send_signature))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Log.i(TAG, "Click submit");

                                // One Date feeds both the file name timestamp and the date drawn
                                // on the image, so they match; the payload's createdOn takes a
                                // fresh Date.
                                Date date = new Date();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
                                String entryTimestamp = dateFormat.format(date);

                                // The file lands in a "Logistiqo" folder on external storage,
                                // named like
                                // del_s_SH<year>_<number>_CL<clientId>_DT<ddMMyyyy_HHmmss>_ID<idMaster>.png.
                                String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Logistiqo" + File.separator +
                                    finalThirdLetter + "_SH" + year + "_" + number + "_CL" + clientId + "_DT" + entryTimestamp + "_ID" + idMaster + ".png";

                                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                Display display = wm.getDefaultDisplay();
                                Point size = new Point();
                                display.getSize(size);

                                // Text is drawn directly onto the view's drawing cache
                                Bitmap bitmap = mv.getDrawingCache();
                                // The canvas wraps the cache bitmap itself, so the text drawn
                                // below becomes part of the pixels written to the PNG.
                                Canvas canvas = new Canvas(bitmap);

                                int baseHeight = canvas.getHeight();
                                Log.i(TAG, "----> x " + baseHeight);

                                // All sizes scale with the pad: for a 1000 x 500 pad the text is
                                // 52 px, starts 26 px from the left, and the two lines sit on
                                // baselines at y = 410 and y = 475.
                                double x = canvas.getWidth();
                                x = x * 0.052;
                                Paint paint = new Paint();
                                paint.setColor(Color.BLACK);
                                paint.setTextSize((int) (x));
                                int textXCoord = (int) (canvas.getWidth() * 0.026041667);
                                int textYCoord = (int) (canvas.getHeight() * 0.82);
                                // First line: the shipment label, the shipment number and the
                                // action word chosen in the switch.
                                String temp = context.getResources().getString(R.string.shipment) + ": " + number + " " + temptxt;
                                canvas.drawText(temp, textXCoord, textYCoord, paint );
                                textXCoord = (int) (canvas.getWidth() * 0.026041667);
                                textYCoord = (int) (canvas.getHeight() * 0.95);
                                dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                                // Second line: the signer's name as typed and the signature time
                                // in display format.
                                temp = signby.getText().toString() + ", " + dateFormat.format(date);
                                canvas.drawText(temp, textXCoord, textYCoord, paint );

                                File file = new File(filename);
                                byte[] bArray;
                                try {
                                    SharedPreferences sharedPrefs = getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);

                                    // FileOutputStream replaces the content of an existing file,
                                    // so a file with the same name is overwritten.
                                    if (!file.exists()) {
                                        file.createNewFile();
                                    }
                                    FileOutputStream ostream = new FileOutputStream(file);
                                    // PNG is lossless, so Android ignores the quality argument for
                                    // it.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                                    ostream.close();

                                    mv.invalidate();

                                    // java.nio.file and java.util.Base64 need API level 26; older
                                    // devices use android.util.Base64 with NO_WRAP. Both give one
                                    // Base64 line without breaks.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        bArray = Files.readAllBytes(Paths.get(file.getAbsolutePath()));
                                        bArray = Base64.getEncoder().encode(bArray);
                                    } else {
                                        bArray = new byte[(int) file.length()];
                                        FileInputStream fis = new FileInputStream(file);
                                        fis.read(bArray);
                                        bArray = android.util.Base64.encode(bArray, android.util.Base64.NO_WRAP);
                                        fis.close();
                                    }
                                    String encoded = new String(bArray);

                                    // The reference is a random number from 0 to 99999999 padded
                                    // to eight digits, e.g. 4711 becomes "00004711"; the same
                                    // value goes into the ImageItem and the payload.
                                    int randomNum = new Random().nextInt(100000000);

                                    String filenameOnly = String.format( "%08d", randomNum);

                                    ImageItem image = new ImageItem();
                                    // Saved as unprocessed so the synchronizer can pick it up.
                                    image.setProcessed( false );
                                    image.setType("IMAGE");
                                    image.setReference( filenameOnly );
                                    image.setDatabase(clientDB);
                                    image.setCreatedOn(new Date());

                                    JSONObject send_json = new JSONObject();

                                    send_json.put("type", "IMAGE");
                                    send_json.put("reference", filenameOnly);
                                    send_json.put("image", encoded);
                                    send_json.put("createdOn", new SimpleDateFormat( "ddMMyyyy_HHmmss" ).format( new Date() ));
                                    send_json.put("idShipment", idMaster);
                                    send_json.put("shipmentIds", shipmentIds);
                                    send_json.put("idReceiver", idReceiverRow);
                                    send_json.put("action_code", action_code);
                                    send_json.put("image_type", "SIGN");
                                    send_json.put("vehicle", vehicle);
                                    send_json.put("phone", phone);
                                    // Read from the shipment JSON again, with 1 as the fallback if
                                    // the key is missing.
                                    send_json.put("clientId", jsonObj.optInt("clientId", 1));
                                    send_json.put("signby", signby.getText());
                                    send_json.put("temperature", sign_temperatur_edit.getText());

                                    image.setJson(send_json.toString());

                                    Log.i(TAG, "clientDB: " + clientDB);

                                    // The item is saved locally before the sync starts; because
                                    // the image travels Base64-encoded in the stored JSON, the PNG
                                    // can be deleted right after.
                                    ImageItemHelper imageItemHelper = new ImageItemHelper( getApplicationContext() );
                                    imageItemHelper.addImageItem(image);

                                    ImageItemSyncronizer imageItemSyncronizer = new ImageItemSyncronizer(context, phone, clientDB);

                                    imageItemSyncronizer.syncronizeWithServer();
                                    file.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "Signature could not be saved, please try again.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                submit.setEnabled(false);
                            }
                        })

                        .setNegativeButton( getResources().getString(R.string.no), null)
                        .show();
                }
            }
        });
    }
}
