/*
 * Builds the vehicle choice screen from the rows AppVehicleHelper returns, the same table
 * DownloadVehicle fills. Each button's id is its position in that list. Every button gets a
 * listener with the same body: it reads the group's checked id, looks the button up by it, stores
 * its text at once and updates the label.
 */
package de.welbevo.logistiqo;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.sqllitehelper.AppVehicleHelper;
import de.welbevo.logistiqo.sqllitetables.AppVehicle;

/**
 * Lists the stored vehicles as radio buttons and saves the selected registration number under
 * "vehicle".
 */
public class DriverActivity extends AppCompatActivity {
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    Integer id_choosen_vehicle;
    String choosen_vehicle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver);
        settings= getSharedPreferences("logistiqo_preferences",MODE_PRIVATE);
        editor=settings.edit();

        // With the default "-", no button starts checked unless a vehicle's registration number is
        // "-".
        choosen_vehicle    = settings.getString("vehicle","-");
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        final TextView vehicle = (TextView) findViewById(R.id.choosen_vehicle);
        vehicle.setText(choosen_vehicle);

        int i=0;
        AppVehicleHelper avh = new AppVehicleHelper(getApplicationContext());
        for (AppVehicle av : avh.getAllVehicles()) {
            RadioButton rADV = new RadioButton(this);
            // Ids run 0, 1, 2 in list order, so the third stored vehicle gets id 2; the click
            // handler finds the button again by this id.
            rADV.setId(i);
            rADV.setText(av.getRegNo());
            rADV.setTextColor(Color.BLACK);
            // Exact, case-sensitive match against the saved registration number.
            if (av.getRegNo().equals(choosen_vehicle)) {
                Log.i("CHOOSE",av.getRegNo()+" "+choosen_vehicle);    rADV.setChecked(true);}
            else
                rADV.setChecked(false);


            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
            rADV.setLayoutParams(params);

            rADV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                // get selected radio button from radioGroup
                    int selectedId = rg.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                    id_choosen_vehicle=selectedId;
                    RadioButton radioButton = findViewById(id_choosen_vehicle);
                    choosen_vehicle=radioButton.getText()+"";
                Toast.makeText(DriverActivity.this,  choosen_vehicle,
                        Toast.LENGTH_SHORT).show();
                // commit writes synchronously, so the choice is on disk when the click handler
                // returns.
                editor.putString("vehicle",  choosen_vehicle);
                editor.commit();
                vehicle.setText(choosen_vehicle);

                }
            });


            // Only buttons inside the same RadioGroup uncheck each other.
            rg.addView(rADV);
            i++;
        }
    }
    public void onRadioButtonClicked(View view) {
        ((RadioButton) view).isChecked();
    }
}
