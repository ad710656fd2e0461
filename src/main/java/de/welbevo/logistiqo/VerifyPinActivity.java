/*
 * Asks for the PIN requested on the previous screen and marks the phone as verified when the entry
 * matches. onCreate reads the stored "pin" and shows an SMS hint unless isVerify() returns true.
 * It also titles the screen with the stored number. A correct entry stores the current time under
 * "verified" and opens the login screen. getDeviceName is also called by VerifyActivity to choose
 * its device flags.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VerifyPinActivity extends AppCompatActivity {

	private Context context = this;
	private EditText verify_input_pin;
	
    SharedPreferences.Editor editor;
	SharedPreferences settings;
	
	String pin;
	String TAG = "VerifyPinActivity";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_pin);
		
		settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
		editor = settings.edit();

    	// Read once here, so the button compares against the PIN stored at the time the activity
    	// was created.
    	pin = settings.getString("pin", "-");
		if (!isVerify()) {
            toastPin();
        }
		
    	String phone = settings.getString("phone", "");
    	String countryCode = settings.getString("countryCode", "");

    	// Shown as "+", then the country code, then the phone, e.g. "49" and "123456" give
    	// "+49123456".
    	getSupportActionBar().setTitle("+" + countryCode + phone);
    	
        verify_input_pin = (EditText)findViewById(R.id.verify_input_pin_code);

        Button btn = (Button)findViewById(R.id.btn_verify_pin);
        btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compared as text, so the entry must equal the stored PIN character for
				// character.
				if (verify_input_pin.getText().toString().equals(pin)) {
					Toast.makeText(VerifyPinActivity.this, R.string.phone_number_is_verified, Toast.LENGTH_LONG).show();
		            // Any value other than "Not Verified" makes VerifyActivity skip verification
		            // on the next start.
		            editor.putString("verified", new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date()));
		            editor.commit();

		            dispatchLogin();
				}
				else {
		            Toast.makeText(VerifyPinActivity.this, R.string.wrong_activation_code, Toast.LENGTH_LONG).show();
				}
			
			}
        	
        }
        );        
        
	}
    
    // A device that cannot receive the SMS itself is told where the PIN went; the PIN stays hidden.
    private void toastPin() {
    	Toast.makeText(this, R.string.pin_sent_by_sms, Toast.LENGTH_LONG).show();
    	Toast.makeText(this, R.string.pin_sent_by_sms, Toast.LENGTH_LONG).show();
    }

    private void dispatchLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        finish();
    }  
    /**
     * Returns true only when the device name matches none of the listed scanner or emulator names
     * and the SIM state is READY. The listed names always give false, so those users always see
     * the SMS hint.
     */
    private boolean isVerify() {    	
    	String deviceName = getDeviceName();
    	boolean result = false;
    	boolean simReady = false;
    	
        final TelephonyManager tMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tMgr.getSimState();
        
        Log.i(TAG, "---> simState:" + simState);

    	// Only SIM_STATE_READY changes anything here; the other cases just log the state.
    	switch(simState) {
        case TelephonyManager.SIM_STATE_READY:
        	Log.i(TAG, "--->" + "SIM_STATE_READY" );  
        	simReady = true;
            break;
            
        case TelephonyManager.SIM_STATE_ABSENT:
        	Log.i(TAG, "--->" + "SIM_STATE_ABSENT" );        
            break;
            
        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
        	Log.i(TAG, "--->" + "SIM_STATE_NETWORK_LOCKED" );        
            break;
            
        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
        	Log.i(TAG, "--->" + "SIM_STATE_PIN_REQUIRED" );        
            break;
            
        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
        	Log.i(TAG, "--->" + "SIM_STATE_PUK_REQUIRED" );      
            break;
            
        case TelephonyManager.SIM_STATE_UNKNOWN:
        	Log.i(TAG, "--->" + "SIM_STATE_UNKNOWN" );       
            break;
            
        default:
        	break;
        }

        
    	Log.i(TAG, "---->" + "isVerify()" + deviceName);

        
        
    	if (deviceName.contains("Dolphin") && getDeviceName().contains("Black")) {
    		// scanner device, SIM state is ignored
    	} else if (deviceName.contains("TC55")) {
        	Log.i(TAG, "---->" + deviceName + " true");		
    	} else if (deviceName.contains("TN500A1")) {
    		// scanner device, SIM state is ignored
    	} else if (deviceName.contains("CT50") || 
    			deviceName.contains("Google Android SDK")) {
    		// scanner device or emulator, SIM state is ignored
    	} else {
    		result = simReady;
        	Log.i(TAG, "---->" + deviceName + " no scanner use camera " );
    	}
     
       	  
    	return result;
        
    }
    
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker. Model "Maker M1" with maker "Maker" stays "Maker M1", while
		// maker "maker" with model "M1" gives "Maker M1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	private static String capitalize(String s) {
		// Null or empty input gives "". Otherwise only the first character is upper-cased and the
		// rest is kept.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
    
}
