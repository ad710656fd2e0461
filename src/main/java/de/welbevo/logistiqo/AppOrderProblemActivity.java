/*
 * Builds a radio list of problem types from the local table and, after a confirming dialog, sends
 * the chosen type through a StatusSender built from the stored shipment JSON and the device
 * settings. The two click listeners share idProblemType and the visibility of the text field: a
 * type click sets both and enables Send, and the confirm handler reads both. Text is sent only
 * while the field is visible. A send that throws keeps the screen open with a toast.
 */
package de.welbevo.logistiqo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.sqllitehelper.AppProblemTypeHelper;
import de.welbevo.logistiqo.sqllitetables.AppProblemType;

import org.json.JSONObject;

/**
 * Lets the user pick a problem type for the shipment stored as JSON in preferences, with a text
 * when the type is the one stored in pref enter_text. The problem is sent as a status and the
 * caller gets result code 2 with status PROBLEM.
 */
public class AppOrderProblemActivity extends AppCompatActivity {

    private static final String TAG = "AppOrderProblem";
    Context context;
    SharedPreferences settings;
    StatusSender statusSender;
    /**
     * Taken from the "actioncode" extra and passed unchanged to StatusSender.send.
     */
    String action_code = "";
    /**
     * Holds the checked button's id, which is the problem type id because setId uses it. It stays
     * 0 until a type is clicked, and Send is disabled until then.
     */
    Integer idProblemType = 0;
    Button btn_send;
    EditText problemText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_order_problem);
        context = this;
        settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        action_code = extras.getString("actioncode");
        Log.i(TAG, action_code + " " + extras.getString("idGoodsRow"));

        // This is the problem type id that needs a description. It is -1 when the setting is
        // absent, so the field appears only if some type has id -1.
        final int enterText = settings.getInt("enter_text", -1);
        problemText = (EditText) findViewById(R.id.problem_text);
        problemText.setVisibility(View.GONE);

        btn_send = (Button) findViewById(R.id.btn_problem_send);
        // Send stays disabled until a problem type is clicked.
        btn_send.setEnabled(false);

        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.problem_type_radiobuttons);
        // Clears whatever the layout placed in the group so that only the types from the table are
        // shown.
        radioGroup.removeAllViews();
        for (AppProblemType problemType : new AppProblemTypeHelper(this).getAllProblemTypes()) {
            RadioButton rb = new RadioButton(this);
            // The problem type id doubles as the view id.
            rb.setId(problemType.getId());
            rb.setText(problemType.getName());
            rb.setPadding(0, 0, 0, 10);
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time this listener runs, the click has already checked this button,
                    // so the group's checked id is this type's id.
                    idProblemType = radioGroup.getCheckedRadioButtonId();
                    // Example: with enter_text 5, clicking type 5 shows the field. Clicking type 3
                    // afterwards hides it again, and any text typed there is not sent.
                    problemText.setVisibility(idProblemType == enterText ? View.VISIBLE : View.GONE);
                    btn_send.setEnabled(true);
                }
            });
            radioGroup.addView(rb);
        }

        try {
            // jsonShipment is the row MainActivity stored when an order was tapped. If parsing or
            // getInt("id") throws, statusSender stays null. A later confirm then throws inside
            // send's try and ends in the toast branch.
            JSONObject jsonObj = new JSONObject(settings.getString("jsonShipment", ""));
            // Missing preferences fall back to "missing phone" and "missing vehicle". A shipment
            // without shipmentIds sends "", and one without clientId sends 1.
            statusSender = new StatusSender(context,
                    settings.getString("client_name", "Logistiqo"),
                    settings.getString("phone", "missing phone"),
                    settings.getString("vehicle", "missing vehicle"),
                    jsonObj.getInt("id"), jsonObj.optString("shipmentIds", ""),
                    0,
                    0,
                    jsonObj.optInt("clientId", 1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancelable, so only Yes or No closes it. No just dismisses it and leaves the
                // selection as it is.
                new AlertDialog.Builder(context)
                        .setMessage(getResources().getString(R.string.status_will_be_change_to) + ": " + getResources().getString(R.string.status_PROBLEM))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Reading visibility rather than the text alone drops text left
                                // over from an earlier click on the enter_text type.
                                String description = problemText.getVisibility() == View.VISIBLE ? problemText.getText().toString() : "";
                                try {
                                    // The location is read at the moment of confirmation, not when
                                    // the screen opened.
                                    statusSender.send(action_code, App.mCurrentLocation, idProblemType, description);
                                    Intent intent = new Intent();
                                    intent.putExtra("status", "PROBLEM");
                                    // The caller's onActivityResult sees result code 2 with the
                                    // extra status = "PROBLEM". Nothing is set when an exception
                                    // is thrown.
                                    setResult(2, intent);
                                    finish();
                                } catch (Exception e) {
                                    Log.e(TAG, "Sending problem status failed", e);
                                    Toast.makeText(context, "Problem status could not be sent, please try again.", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), null)
                        .show();
            }
        });
    }
}
