/*
 * Shows the data protection screen from its layout and does nothing else.
 */
package de.welbevo.logistiqo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class DataProtectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_protection);
    }
}
