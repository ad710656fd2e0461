/*
 * Activity that only shows the activity_imprint layout and has no further logic.
 */
package de.welbevo.logistiqo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ImprintActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imprint);
    }

}
