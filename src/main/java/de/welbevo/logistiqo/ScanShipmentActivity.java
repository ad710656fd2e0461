/*
 * Shows the shipment scan screen by inflating its layout, and sets up no other state or behaviour.
 */
package de.welbevo.logistiqo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ScanShipmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_shipment);


    }
}
