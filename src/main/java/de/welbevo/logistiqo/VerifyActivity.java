/*
 * Runs the phone-number verification step at start-up. onCreate first writes device flags and a
 * default text size to the shared "logistiqo_preferences". It then either forwards an already
 * verified user (to the NFC screen if "with_rfid" is set, else to login) or builds a sorted
 * country spinner, pre-selects the locale's country and lets the user enter a number. Picking a
 * country fills the dialing-code field through onItemSelected. Pressing verify stores phone,
 * country code and alpha-2 code, then RequestVerify asks the server for a PIN, waits briefly and
 * opens the PIN screen only if a "pin" preference is stored.
 */
package de.welbevo.logistiqo;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import de.welbevo.logistiqo.config.Config;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class VerifyActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

	private Context context = this;
	boolean verify = true;
	private Spinner spinner;
    private EditText verify_input_country_code;
    private EditText verify_input_phone;

    SharedPreferences.Editor editor;
	SharedPreferences settings;
	
	String TAG = "VerifyActivity";

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);
		
		// All of these screens use the "logistiqo_preferences" file; this editor is also used by
		// updateUseDevice and the verify button.
		settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
		editor = settings.edit();

        // Runs on every start, before the verification check, so the device flags are rewritten
        // even for users who are already verified.
        updateUseDevice();

        String verified = settings.getString("verified", "Not Verified");
    	String phone = settings.getString("phone", "");
		Log.i(TAG, "---->" + verified + " " + phone);

        // A missing phone or the default "Not Verified" value sends the user through verification;
        // VerifyPinActivity replaces "verified" with a timestamp once the PIN matches.
        if (verified.equals("Not Verified") || phone.equals("")) {
            verify_input_country_code = findViewById(R.id.verify_input_country_code);
            verify_input_phone = findViewById(R.id.verify_input_phone);

            // 0. try to read out phone number
        	final TelephonyManager tMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            try {
	            // Reading the line number is tried only when at least one of these permissions is
	            // already granted. Any exception is logged and mPhoneNumber stays null, which
	            // later leaves the phone field empty.
	            if(ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED ||
	               ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) == PackageManager.PERMISSION_GRANTED ||
	                   ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

	            	mPhoneNumber = tMgr.getLine1Number();
	            }
            } catch (Exception e) {
				Log.e(TAG, "---->" + e.getLocalizedMessage());
            }

            String countryId = Locale.getDefault().getCountry();
			Log.i(TAG, "---->" + countryId);
            
            // 1. build list of country names with ISO code
            path = new LinkedList<String>();
            for (String[] cc:countryCodes) {
    			 Locale locale = new Locale("en", cc[0]);
    			 String countryDisplayName = locale.getDisplayCountry();
    			 path.add(countryDisplayName + " (" + cc[0] + ")");
            }
            Collections.sort(path);
            
			// 2. find default
            int countryCount = 0;
			for(String c:path) {
				// Replacing "(" and splitting on ";" leaves the code plus ")" at index 1, so
				// "Austria (AT)" gives "AT)", which contains "AT"; countryCount ends as the list
				// index of the first match.
				String name = c.replace("(", ";").split(";")[1];
				if (name.contains(countryId)) {
					break;
				}
                countryCount++;
			}
			Log.i(TAG, "---->" + countryCount + " " + countryCodes.length);
			// If nothing matched, countryCount equals the list size, which equals
			// countryCodes.length. The same search is then repeated for "DE" as the fallback
			// selection.
			if (countryCount >= countryCodes.length) {
		        countryCount = 0;
				for(String c:path) {
					String name = c.replace("(", ";").split(";")[1];
					if (name.contains("DE")) {
						break;
					}
	                countryCount++;
				}				
			}

			Log.i(TAG, "---->" + countryCount );
			
            spinner = (Spinner) findViewById(R.id.spinner);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, 
            		android.R.layout.simple_spinner_item, path);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            
            spinner.setAdapter(dataAdapter);
            spinner.setOnItemSelectedListener(this);

            // The spinner reports this selection to onItemSelected, which fills the country-code
            // and phone fields for that country.
            spinner.setSelection(countryCount);

            Button btn = (Button) findViewById(R.id.btn_verify);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the length (6 to 13 characters) and the first character are checked.
                    // "123456" passes, while "0123456" or a 14-character entry gets the
                    // invalid-number toast.
                    if (verify_input_phone.getText().toString().length() >= 6 &&
                        !verify_input_phone.getText().toString().startsWith("0") &&
                        verify_input_phone.getText().toString().length() <= 13) {

                        editor.putString("phone", verify_input_phone.getText().toString());
                        editor.putString("countryCode", verify_input_country_code.getText().toString());

                        // "Germany (DE)" becomes "Germany ;DE;", so index 1 is the alpha-2 code of
                        // the spinner's current row.
                        String selectedA2 = spinner.getSelectedItem().toString().replace("(", ";").replace(")", ";").split(";")[1];
                        // Writes the alpha-2 code of each entry whose dialing code equals the
                        // typed one and stops at the entry that matches the spinner. With "1" and
                        // the spinner on US, "CA" is written, then "US", and the loop breaks. With
                        // "1" and the spinner on DE, the last match, "US", is kept. A code that
                        // matches no entry leaves any earlier "alpha2" value unchanged.
                        for (String[] cc : countryCodes) {
                            if (cc[1].equals(verify_input_country_code.getText().toString())) {
                                editor.putString("alpha2", cc[0]);
                                if (cc[0].equals(selectedA2)) {
                                    break;
                                }
                            }
                        }

                        // commit writes synchronously, so phone, country code and alpha-2 code are
                        // stored before RequestVerify starts.
                        editor.commit();

                        new RequestVerify().execute();

                    } else {
                        Toast.makeText(VerifyActivity.this, R.string.non_valid_phone_no, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        else if (settings.getBoolean("with_rfid", false)) {
            dispatchNFC();
        }
        else {
            dispatchLogin();
		}
	}

	/**
	 * Picks one branch by substrings of the device name and writes the set of use_* flags for it.
	 * The first matching test wins, so any name containing "TC" takes the Zebra settings before
	 * the "Zebra" test is reached. The TN500A1 branch does not write use_google, so that flag
	 * keeps its earlier stored value there.
	 */
	private void updateUseDevice() {
		String deviceName = VerifyPinActivity.getDeviceName();
		Log.i(TAG, "---->isVerify()" + deviceName);

		if (deviceName.contains("Dolphin") && deviceName.contains("Black")) {
			editor.putBoolean("use_foxconn", false);
			editor.putBoolean("use_honeywell", true);
			editor.putBoolean("use_zebra", false);
			editor.putBoolean("use_askey", false);
			editor.putBoolean("use_ct50", false);
			editor.putBoolean("use_virtual", false);
			editor.putBoolean("use_webfleet", false);
			editor.putBoolean("use_google", true);
			Log.i(TAG, "---->" + deviceName + " true");
		} else if (deviceName.contains("TC")) {
			editor.putBoolean("use_foxconn", false);
			editor.putBoolean("use_honeywell", false);
			editor.putBoolean("use_zebra", true);
			editor.putBoolean("use_askey", false);
			editor.putBoolean("use_ct50", false);
			editor.putBoolean("use_virtual", false);
			editor.putBoolean("use_webfleet", false);
			editor.putBoolean("use_google", true);
			Log.i(TAG, "---->" + deviceName + " true");
		} else if (deviceName.contains("Zebra")) {
			editor.putBoolean("use_foxconn", false);
			editor.putBoolean("use_honeywell", false);
			editor.putBoolean("use_zebra", true);
			editor.putBoolean("use_askey", false);
			editor.putBoolean("use_ct50", false);
			editor.putBoolean("use_virtual", false);
			editor.putBoolean("use_webfleet", false);
			editor.putBoolean("use_google", true);
			Log.i(TAG, "---->" + deviceName + " true");
		} else if (deviceName.contains("TN500A1")) {
			editor.putBoolean("use_foxconn", false);
			editor.putBoolean("use_honeywell", false);
			editor.putBoolean("use_zebra", false);
			editor.putBoolean("use_askey", true);
			editor.putBoolean("use_ct50", false);
			editor.putBoolean("use_virtual", false);
			editor.putBoolean("use_webfleet", false);
			Log.i(TAG, "---->" + deviceName + " true");
		} else if (deviceName.contains("CT50") || deviceName.contains("CT60")) {
			editor.putBoolean("use_foxconn", false);
			editor.putBoolean("use_honeywell", false);
			editor.putBoolean("use_zebra", false);
			editor.putBoolean("use_askey", false);
			editor.putBoolean("use_ct50", true);
			editor.putBoolean("use_virtual", false);
			editor.putBoolean("use_webfleet", false);
			editor.putBoolean("use_google", true);
			Log.i(TAG, "---->" + deviceName + " true");
		} else if (deviceName.startsWith("Google Android SDK") || deviceName.startsWith("Google AOSP on IA Emulator")) {
			editor.putBoolean("use_foxconn", false);
			editor.putBoolean("use_honeywell", false);
			editor.putBoolean("use_zebra", false);
			editor.putBoolean("use_askey", false);
			editor.putBoolean("use_ct50", false);
			editor.putBoolean("use_virtual", true);
			editor.putBoolean("use_webfleet", false);
			editor.putBoolean("use_google", true);

			Log.i(TAG, "---->" + deviceName + " use_virtual:  true");
		} else if (deviceName.toLowerCase().contains("webfleet") || deviceName.toLowerCase().contains("tomtom")) {
			editor.putBoolean("use_foxconn", false);
			editor.putBoolean("use_honeywell", false);
			editor.putBoolean("use_zebra", false);
			editor.putBoolean("use_askey", false);
			editor.putBoolean("use_ct50", false);
			editor.putBoolean("use_virtual", false);
			editor.putBoolean("use_webfleet", true);
			editor.putBoolean("use_google", false);
			
			 Log.i(TAG, "---->" + deviceName + " use_webfleet: " + " false");
		} else {
			editor.putBoolean("use_foxconn", false);
			editor.putBoolean("use_honeywell", false);
			editor.putBoolean("use_zebra", false);
			editor.putBoolean("use_askey", false);
			editor.putBoolean("use_ct50", false);
			editor.putBoolean("use_virtual", false);
			editor.putBoolean("use_webfleet", false);
			editor.putBoolean("use_google", true);
			Log.i(TAG, "---->" + deviceName + " no scanner use camera ");
		}
		
		// Committed before the text-size check, because that check reads use_webfleet back through
		// settings.
		editor.commit();
		// "00" marks a text size that was never stored, and any stored size is kept.
		// Webfleet/TomTom names get "21" and all others get "14".
		if (settings.getString("text_size", "00").equals("00")) {
			if (settings.getBoolean("use_webfleet", false)) {
				editor.putString("text_size", "21");
			}
			else {
				editor.putString("text_size", "14");
			}
			editor.commit();
		}
	}

    /**
     * Shows a progress dialog, starts RequestPincode against the REQUESTVERIFY URL off the main
     * thread, and after a short wait decides from the stored "pin" preference whether to open the
     * PIN screen.
     */
    private class RequestVerify extends AsyncTask<Void, Integer, Void> {
    	boolean ok;
    	private ProgressDialog mProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = new ProgressDialog(context);
            mProgress.setMessage("Verifying phone number...");
            mProgress.show();
        }

        @Override
        protected Void doInBackground(Void... url) {
            try {
				synchronized(this) {
					String baseUrl = Config.PROTOCOL + Config.getServer1() + Config.REQUESTVERIFY;
					RequestPincode task = new RequestPincode(context);
					// After start returns, the thread sleeps 3 × 500 ms. onPostExecute only reads
					// the preference, so the outcome depends on "pin" being stored by then.
					task.start(new String[]{baseUrl});
					// wait for completion for ~1.5sec
					for (int i = 0; i < 3; i++) {
						try {
							Thread.sleep(500);
						}catch(Exception e) {
						}
					}
				}
            } catch (Exception e) {
            	e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	// "-" is the marker for no PIN. Any other value counts as success and opens
        	// VerifyPinActivity, which compares the user's entry with the same preference.
        	String pin = settings.getString("pin", "-");
        	Log.i(TAG, "---->" + pin);
        	mProgress.dismiss();
        	if (!pin.equals("-")) {
        		dispatchVerifyPin();
        	}
        	else {
                Toast.makeText(VerifyActivity.this, R.string.error_at_request_code, Toast.LENGTH_LONG).show();
        	}
        	
        }
    }

    private void dispatchLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void dispatchNFC() {
        Intent intent = new Intent(context, NfcPreActivity.class);
        startActivity(intent);
        finish();
    }

    private void dispatchVerifyPin() {
        Intent intent = new Intent(context, VerifyPinActivity.class);
        startActivity(intent);
        finish();    
    }

	/**
	 * Sorted "Name (A2)" strings backing the spinner, filled only on the verification path in
	 * onCreate.
	 */
	List<String> path;
    /**
     * Line number read from the device when a permission allows it, otherwise null; onItemSelected
     * strips the dialing code from it.
     */
    String mPhoneNumber = null;
    /**
     * Pairs of ISO alpha-2 code and dialing code. CA and US share "1", which is why the verify
     * button also looks at the spinner selection.
     */
    private static final String[][] countryCodes = {
    	{"AT", "43"}, {"BE", "32"}, {"BG", "359"}, {"CA", "1"}, {"CH", "41"}, {"CY", "357"}, 
    	{"CZ", "420"}, {"DE", "49"}, {"DK", "45"}, {"EE", "372"}, {"ES", "34"}, {"FI", "358"},
    	{"FR", "33"}, {"GB", "44"}, {"GR", "30"}, {"HR", "385"}, {"HU", "36"}, {"IE", "353"},
    	{"IT", "39"}, {"LT", "370"}, {"LU", "352"}, {"LV", "371"}, {"MK", "389"}, {"MT", "356"},
    	{"NL", "31"}, {"NO", "47"}, {"PL", "48"}, {"PT", "351"}, {"RO", "40"}, {"RS", "381"}, 
    	{"RU", "7"}, {"SE", "46"}, {"SI", "386"}, {"SK", "421"}, {"TR", "90"}, {"UA", "380"}, 
    	{"US", "1"}, {"ZA", "27"}
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Uses the same "(" / ")" parsing as the verify button to get the alpha-2 code of the
		// chosen row.
		String a2 = path.get(pos).replace("(", ";").replace(")", ";").split(";")[1];
		Log.i(TAG, "--->" + pos + " " + a2);

    	for (String[] cc:countryCodes) {
    		if (cc[0].equals(a2)) {
		        verify_input_country_code.setText(cc[1]);
		        // For example, mPhoneNumber "+49123456" with DE gives "123456". A number without
		        // "+49" is kept whole, and null gives an empty field.
		        verify_input_phone.setText(mPhoneNumber != null ? mPhoneNumber.replace("+" + cc[1], "") : "");
		        break;
    		}
    	}
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }
}
