/*
 * Shows one manifest stop passed in through intent extras and lets the driver record a start,
 * break or end event for it. onCreate reads the manifest JSON from shared preferences and the stop
 * JSON, status name and colors from the extras, and fills the header views. It then uses
 * stopovertype to label the stop and, for types 1, 4 and 5, to wire the action button to a
 * confirmation dialog. Confirming builds an AppEvent from the stop's id and position plus the
 * stored phone and vehicle, and hands it to AppEventHelper. The status list loaded in onCreate is
 * what getStatusLabel searches to word each dialog.
 */
package de.welbevo.logistiqo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;
import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ManifestStopoverActivity extends AppCompatActivity {


    /**
     * Kept so the dialog builders inside the anonymous click listeners get the activity; inside
     * those listeners, this would refer to the listener object.
     */
    Context context = this;
    static final String TAG = "ManifestInterstop";

    JSONObject jsonDetailObject;
    /**
     * Created during field initialization with the activity as context; onCreate reads the status
     * list through it.
     */
    AppOrderStatusHelper appOrderStatusHelper = new AppOrderStatusHelper(this);
    /**
     * Filled once in onCreate and only read afterwards by getStatusLabel, so dialog labels come
     * from the statuses stored when the screen opened.
     */
    List<AppOrderStatus> allOrderStatus;

    SharedPreferences settings;

    /**
     * Read from preferences in onCreate and copied into every event; when a key is absent, its
     * fallback text is stored as-is.
     */
    String phone;
    String vehicle;

    AppEventHelper appEventHelper = new AppEventHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manifest_stopover);

        allOrderStatus = appOrderStatusHelper.getAllOrderStatuss();

        // Every preference read in this class uses this same private file, including the manifest
        // JSON under jsonManifest.
        settings = getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);

        phone = settings.getString("phone", "missing phone");
        vehicle = settings.getString("vehicle", "missing vehicle");

        // The extras carry the client name, the stop as a JSON string, and the status name with
        // its text color and optional background color.
        Bundle b = getIntent().getExtras();
        String stringOfClient = b.getString("client");

        String jsonSpring = b.getString("json");
        String spStatusname = b.getString("statusname");
        String spTextcolor = b.getString("textcolor");
        String spBckg = b.getString("bckg");

        // An absent manifest yields an empty string, which new JSONObject rejects with
        // JSONException, so the outer catch ends setup before any view is filled.
        String jsonManifestString = settings.getString("jsonManifest", "");
        try {
            JSONObject manifestJson = new JSONObject(jsonManifestString);
            // Required keys use getInt and throw when missing or not numeric, ending setup in the
            // catch; optional keys use optString or optInt and fall back to an empty string or 0.
            JSONObject jsonObject = new JSONObject(jsonSpring);
            String stopoversActivateOn=jsonObject.optString("activatedon");
            Integer idmandetail = jsonObject.getInt("idmandetail");
            Integer stopovertype = jsonObject.optInt("stopovertype", 0);
            Integer position = jsonObject.getInt("position");
            String timewindow=jsonObject.optString("timewindow");
            ((TextView) findViewById(R.id.manifest_number)).setText(manifestJson.optString("number"));
            ((TextView) findViewById(R.id.stopover_date)).setText(jsonObject.optString("date"));
            ((TextView) findViewById(R.id.stopover_name)).setText(jsonObject.optString("name"));
            ((TextView) findViewById(R.id.stopover_address)).setText(jsonObject.optString("address"));
            ((TextView) findViewById(R.id.stopover_city)).setText(jsonObject.optString("zipcode") + " " + jsonObject.optString("city"));

            ((TextView) findViewById(R.id.stopover_status)).setText(spStatusname);
            ((TextView) findViewById(R.id.stopover_status)).setTextColor(Color.parseColor(spTextcolor));

            ((TextView) findViewById(R.id.stopover_timewindow)).setText(timewindow);

            // The background is set only when a color was passed; the text color has no such
            // check, so a missing or unparsable textcolor makes parseColor throw and skips the
            // rest of setup.
            if (null != spBckg) {
                ((TextView) findViewById(R.id.stopover_status))
                        .setBackgroundColor(Color.parseColor(spBckg));
            }

            Log.i(TAG, "stopovertype:" + stopovertype);
            final TextView tvType = ((TextView) findViewById(R.id.stopover_type));
            final Button btnAction = ((Button) findViewById(R.id.btn_stopover_action));
            // The button starts disabled whenever activatedon is present and non-empty; optString
            // gives an empty string for an absent key, so a stop without it starts enabled.
            if(stopoversActivateOn.length()>0){
                btnAction.setEnabled(false);
            }else{
                btnAction.setEnabled(true);
            }
            // Only types 1, 4 and 5 set button text and a click listener; types 2 and 3 set just
            // the type label, and any other value, including the default 0, leaves both views as
            // the layout defines them.
            switch (stopovertype) {
                case 1:
                    tvType.setText(getResources().getString(R.string.departure));
                    btnAction.setText(getResources().getString(R.string.manifest_start));
                    btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The dialog cannot be dismissed by back or an outside touch; No
                            // passes a null listener and just closes it, so an event is written
                            // only through Yes.
                            new AlertDialog.Builder(context)
                                    .setMessage(getResources().getString(R.string.status_will_be_change_to) + ": " + getStatusLabel("MANIFEST_START") )
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Only idShipment, client, number, phone, vehicle,
                                            // action code and timestamp carry data; the other ids
                                            // are 0, quantity, slc and llc are the string 0, and
                                            // barcode is empty.
                                            AppEvent appEvent = new AppEvent();
                                            try {
                                                Log.i(TAG, "--->MANIFEST_START " + phone + " " + vehicle + " " + String.valueOf(idmandetail));
                                                appEvent.setIdShipment(idmandetail);
                                                appEvent.setIdSender(0);
                                                appEvent.setIdReceiver(0);
                                                appEvent.setIdService(0);
                                                appEvent.setIdDriver(0);
                                                appEvent.setIdSubcontractor(0);

                                                appEvent.setClient(stringOfClient);

                                                appEvent.setBarcode("");
                                                // Position is stored as text, so a position of 3 is
                                                // saved as the string 3.
                                                appEvent.setNumber("" + String.valueOf(position));
                                                appEvent.setPhone(phone);
                                                appEvent.setVehicle(vehicle);
                                                appEvent.setActioncode("MANIFEST_START");
                                                appEvent.setQuantity("0");
                                                appEvent.setSlc("0");
                                                appEvent.setLlc("0");
                                                // The timestamp is local time as 14 digits: four for
                                                // the year, then two each for month, day, hour,
                                                // minute and second.
                                                appEvent.setTimestamp(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                                                appEventHelper.addEvent(appEvent);

                                                // Disabling after a stored event stops a second
                                                // submission from this screen; reopening it enables
                                                // the button again unless the extras carry a
                                                // non-empty activatedon.
                                                btnAction.setEnabled(false);

                                            } catch (Exception ex) {
                                                // Any failure while building or storing the event is
                                                // only printed, and the button then stays enabled.
                                                ex.printStackTrace();
                                            }

                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.no), null)
                                    .show();
                        }
                    });
                    break;
                case 2:
                    tvType.setText(getResources().getString(R.string.takeover));
                    break;
                case 3:
                    tvType.setText(getResources().getString(R.string.handOver));
                    break;
                case 4:
                    tvType.setText(getResources().getString(R.string.pbreak));
                    // Break uses the same dialog and event flow as case 1 but records
                    // MANIFEST_BREAK.
                    btnAction.setText(getResources().getString(R.string.start_break));
                    btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            new AlertDialog.Builder(context)
                                    .setMessage(getResources().getString(R.string.status_will_be_change_to) + ": " + getStatusLabel("MANIFEST_BREAK") )
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            AppEvent appEvent = new AppEvent();
                                            try {
                                                Log.i(TAG, "--->MANIFEST_BREAK " + phone + " " + vehicle );
                                                appEvent.setIdShipment(idmandetail);
                                                appEvent.setIdSender(0);
                                                appEvent.setIdReceiver(0);
                                                appEvent.setIdService(0);
                                                appEvent.setIdDriver(0);
                                                appEvent.setIdSubcontractor(0);

                                                appEvent.setClient(stringOfClient);

                                                appEvent.setBarcode("");
                                                appEvent.setNumber("" + String.valueOf(position));
                                                appEvent.setPhone(phone);
                                                appEvent.setVehicle(vehicle);
                                                appEvent.setActioncode("MANIFEST_BREAK");
                                                appEvent.setQuantity("0");
                                                appEvent.setSlc("0");
                                                appEvent.setLlc("0");
                                                appEvent.setTimestamp(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                                                appEventHelper.addEvent(appEvent);

                                                btnAction.setEnabled(false);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.no), null)
                                    .show();

                        }
                    });
                    break;
                case 5:
                    tvType.setText(getResources().getString(R.string.arrival));
                    // End follows the same flow and records MANIFEST_END.
                    btnAction.setText(getResources().getString(R.string.manifest_end));
                    tvType.setText(getResources().getString(R.string.arrival));
                    btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            new AlertDialog.Builder(context)
                                    .setMessage(getResources().getString(R.string.status_will_be_change_to) + ": " + getStatusLabel("MANIFEST_END") )
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            AppEvent appEvent = new AppEvent();
                                            try {
                                                Log.i(TAG, "--->MANIFEST_END " + phone + " " + vehicle);
                                                appEvent.setIdShipment(idmandetail);
                                                appEvent.setIdSender(0);
                                                appEvent.setIdReceiver(0);
                                                appEvent.setIdService(0);
                                                appEvent.setIdDriver(0);
                                                appEvent.setIdSubcontractor(0);

                                                appEvent.setClient(stringOfClient);

                                                appEvent.setBarcode("");
                                                appEvent.setNumber("" + String.valueOf(position));
                                                appEvent.setPhone(phone);
                                                appEvent.setVehicle(vehicle);
                                                appEvent.setActioncode("MANIFEST_END");
                                                appEvent.setQuantity("0");
                                                appEvent.setSlc("0");
                                                appEvent.setLlc("0");
                                                appEvent.setTimestamp(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                                                appEventHelper.addEvent(appEvent);

                                                btnAction.setEnabled(false);

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.no), null)
                                    .show();
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            // A JSON or color parsing failure stops setup at that point; views already filled stay
            // filled and the screen still shows.
            e.printStackTrace();
        }
    }

    /**
     * Scans the list loaded in onCreate in order and returns the name of the first status whose
     * code matches exactly, or a dash when none does; for example, if no MANIFEST_END code is
     * stored, the dialog reads the change text followed by a dash.
     */
    public String getStatusLabel(String actioncode) {
        for (AppOrderStatus orderStatus : allOrderStatus) {
            if (orderStatus.getCode().equals(actioncode)) return orderStatus.getName();
        }

        return "-";
    }
}
