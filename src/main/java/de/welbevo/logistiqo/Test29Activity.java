/*
 * Shows the activity_test29 layout and has no further behaviour.
 */
package de.welbevo.logistiqo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Test29Activity extends AppCompatActivity {
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test29);

    }
}
