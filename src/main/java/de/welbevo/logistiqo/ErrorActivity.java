/*
 * Shows the text passed in the "error" extra, prefixed with "Exception: "; without extras
 * getExtras returns null and onCreate throws.
 */
package de.welbevo.logistiqo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ErrorActivity extends AppCompatActivity {
    String      error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        Intent iImg = getIntent();
        Bundle b    = iImg.getExtras();
        error = b.getString("error");

       TextView errorText = (TextView) findViewById(R.id.error_text);

       errorText.setText("Exception: "+error);
    }
}
