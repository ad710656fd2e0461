/*
 * Runs a screen where a warehouse user registers barcodes for an air waybill under the action code
 * passed in the launching intent, listing the items already stored for that code and waybill.
 * onCreate reads the preferences, loads the items and decides how the scan button gets a barcode:
 * a typed-input dialog, the Honeywell reader, the ZXing scanner app, or a dialog that asks on each
 * tap. Every capture path ends in processContent, which either saves a new waybill number
 * (SCAN_AWB) or passes the code to updateEventTable, for SCAN_IN after an optional
 * storage-location choice. updateEventTable saves the code to the database and to the top of the
 * list unless the list already holds it. The Honeywell reader is claimed in onResume and released
 * in onPause, but only after startHoneywell has fetched it.
 */
package de.welbevo.logistiqo;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.sqllitehelper.BarcodeItemHelper;
import de.welbevo.logistiqo.sqllitehelper.StoreLocationHelper;
import de.welbevo.logistiqo.sqllitetables.BarcodeItem;
import de.welbevo.logistiqo.sqllitetables.StorageLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own Honeywell barcode and trigger listener, so reader callbacks land in
 * onBarcodeEvent and onTriggerEvent below.
 */
public class AwbReceiptActivity extends AppCompatActivity implements BarcodeReader.BarcodeListener,BarcodeReader.TriggerListener {
	private static final String TAG="AwbReceiptActivity";
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	ArrayList<BarcodeItem> barcodeItems;
	BarcodeAdapter adapter;
	int clickCounter = 0;
	String actioncode = "";
	/**
	 * Read from preferences once in onCreate and stamped on every item that updateEventTable
	 * saves.
	 */
	String awb ="";
	/**
	 * These App defaults are replaced in onCreate by the stored client_name and user preferences.
	 */
	String client = App.CLIENT;
	String user = App.USER;

	ListView barcode_list;
	Button submitButton;
	Button btn_scan_awb_next;
	Button btn_scan_item;
	Button btn_input_item;
	TextView awb_number;

	/**
	 * Holds the last code delivered by the Honeywell reader or the ZXing result before it is
	 * handed to processContent.
	 */
	String scanContent;
	boolean use_honeywell = true;
	boolean use_storage_space = true;

	/**
	 * Stays null until startHoneywell fetches the reader shared by MainActivity, which is why
	 * every lifecycle method checks it first.
	 */
	BarcodeReader barcodeReader;
	/**
	 * Set by the radio buttons of the storage dialog in processContent and read when that dialog
	 * is submitted.
	 */
	String choosen_location;
	Integer id_choosen_location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_awb_receipt);
		Bundle extras = getIntent().getExtras();
		getSupportActionBar().setTitle(getResources().getString(R.string.awb_consolidate));

		// Mode 0 is MODE_PRIVATE; the same preferences file is written again in processContent and
		// in the method-choice dialog.
		settings = this.getSharedPreferences("logistiqo_preferences", 0);
		editor = settings.edit();
		client = settings.getString("client_name", App.CLIENT);
		user = settings.getString("user", App.USER);
		awb = settings.getString("awb_number", "");
		use_honeywell = settings.getBoolean("use_honeywell", true);
		use_storage_space = settings.getBoolean("use_storage_space", true);
		// The launching intent must carry an actioncode extra, because the equals checks below are
		// called on it.
		actioncode = extras.getString("actioncode");

		BarcodeItemHelper db = new BarcodeItemHelper(this);
		barcodeItems = db.getAllBarcodeItems(true, actioncode, awb);

		barcode_list = (ListView) findViewById(R.id.barcode_list);
		if (barcode_list != null) {
			// The adapter is given the same list object that updateEventTable inserts into, so
			// notifyDataSetChanged is enough to show new rows.
			adapter = new BarcodeAdapter(this, R.layout.barcode_row, barcodeItems, actioncode);
			barcode_list.setAdapter(adapter);
		}

		btn_scan_awb_next = (Button) findViewById(R.id.btn_scan_awb_next);
		if(btn_scan_awb_next != null) {
			setOnClickNext();
		}

		btn_scan_item = (Button) findViewById(R.id.btn_scan_item);

		awb_number = (TextView) findViewById(R.id.awb_number);
		awb_number.setText(settings.getString("awb_number", ""));
		if(awb_number.getText().equals("")){
			btn_scan_awb_next.setVisibility(View.GONE);
		}

		// Each action code has its own pair of keys: skip_X decides whether a saved choice is
		// used, and input_X selects typed input; otherwise use_honeywell picks the Honeywell
		// reader or ZXing. For example, SCAN_OUT with skip_out true, input_out false and
		// use_honeywell true binds the button to the Honeywell reader.
		if (actioncode.equals("SCAN_IN")) {
			btn_scan_item.setText(getResources().getString(R.string.register_warehouse_receipt));
			if (settings.getBoolean("skip_in", false)) {
				if (settings.getBoolean("input_in", false)) {
					setOnClickInput();
				} else if (use_honeywell) {
					setOnClickHoneywell();
				} else {
					setOnclickZxing();
				}
			} else {
				setDonotSkipClickInput();
			}
		} else if (actioncode.equals("SCAN_OUT")) {
			btn_scan_item.setText(getResources().getString(R.string.register_warehouse_issue));
			if (settings.getBoolean("skip_out", false)) {
				if (settings.getBoolean("input_out", false)) {
					setOnClickInput();
				} else if (use_honeywell) {
					setOnClickHoneywell();
				} else {
					setOnclickZxing();
				}
			} else {
				setDonotSkipClickInput();
			}
		} else if (actioncode.equals("SCAN_AWB")) {
			btn_scan_item.setText(getResources().getString(R.string.register_awb));
			if (settings.getBoolean("skip_awb", false)) {
				if (settings.getBoolean("input_awb", false)) {
					setOnClickInput();
				} else if (use_honeywell) {
					setOnClickHoneywell();
				} else {
					setOnclickZxing();
				}
			} else {
				setDonotSkipClickInput();
			}
		}  else if (actioncode.equals("SCAN_AWB_WAREHOUSE_RECEIPT")) {
			btn_scan_item.setText(getResources().getString(R.string.register_warehouse_awb));
			if (settings.getBoolean("skip_awb_receipt", false)) {
				if (settings.getBoolean("input_awb_receipt", false)) {
					setOnClickInput();
				} else if (use_honeywell) {
					setOnClickHoneywell();
				} else {
					setOnclickZxing();
				}
			} else {
				setDonotSkipClickInput();
			}
		}
		btn_scan_item.requestFocus();
	}

	/**
	 * Starts the warehouse-receipt screen with request code 1; its result reaches
	 * onActivityResult, which only reads scan data for request code 0.
	 */
	private void setOnClickNext() {
		btn_scan_awb_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), AwbReceiptWarehouseActivity.class);
				i.putExtra("actioncode", "SCAN_AWB_WAREHOUSE_RECEIPT");
				startActivityForResult(i, 1);
			}
		});
	}

	@Override
	public void onBarcodeEvent(final BarcodeReadEvent event) {
		// update UI to reflect the data

		AwbReceiptActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				scanContent = event.getBarcodeData();
				processContent(scanContent);
			}
		});

	}

	@Override
	public void onFailureEvent(BarcodeFailureEvent arg0) {
	}

	@Override
	public void onTriggerEvent(TriggerStateChangeEvent event) {
		// Passes the trigger state to aim, light and decode, so all three switch on when the
		// trigger is pressed and off when it is released.
		try {
			barcodeReader.aim(event.getState());
			barcodeReader.light(event.getState());
			barcodeReader.decode(event.getState());
		} catch (ScannerNotClaimedException e) {
			e.printStackTrace();
			Toast.makeText(this, "Scanner is not claimed", Toast.LENGTH_SHORT).show();
		} catch (ScannerUnavailableException e) {
			e.printStackTrace();
			Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows a choice dialog on every tap until the user ticks the save box. Submitting writes the
	 * chosen method and the skip flag for the current action code; with skip set, the button is
	 * rebound so later taps go straight to that method.
	 */
	private void setDonotSkipClickInput() {
		btn_scan_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final Dialog dialogs = new Dialog(AwbReceiptActivity.this);
				dialogs.setContentView(R.layout.dialog_donotskip_barcode);
				dialogs.setTitle(R.string.decide_register_method);

				final RadioButton rb_input = (RadioButton) dialogs.findViewById(R.id.cb_input);
				final RadioButton button1 = (RadioButton) dialogs.findViewById(R.id.cb_scan);
				final CheckBox cbskip = (CheckBox) dialogs.findViewById(R.id.cb_save_input);

				// Preselects typed input from the saved input_X flag for the current action code.
				if (actioncode.equals("SCAN_IN")) {
					rb_input.setChecked(settings.getBoolean("input_in", false));
				} else if (actioncode.equals("SCAN_AWB")) {
					rb_input.setChecked(settings.getBoolean("input_awb", false));
				} else if (actioncode.equals("SCAN_OUT")) {
					rb_input.setChecked(settings.getBoolean("input_out", false));
				} else if (actioncode.equals("SCAN_AWB_WAREHOUSE_RECEIPT")) {
					rb_input.setChecked(settings.getBoolean("input_awb_receipt", false));
				}
				// The scan option is checked whenever typed input is not, so exactly one method
				// starts on submit.
				button1.setChecked(!rb_input.isChecked());
				submitButton = (Button) dialogs.findViewById(R.id.submitBarcodeButton);
				submitButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actioncode.equals("SCAN_IN")) {
							editor.putBoolean("input_in", rb_input.isChecked());
							editor.putBoolean("skip_in", cbskip.isChecked());
							editor.commit();
							if (cbskip.isChecked()) {
								if (settings.getBoolean("input_in", false)) {
									setOnClickInput();
								} else if (use_honeywell) {
									setOnClickHoneywell();
								} else {
									setOnclickZxing();
								}
							}
						} else if (actioncode.equals("SCAN_OUT")) {
							editor.putBoolean("input_out", rb_input.isChecked());
							editor.putBoolean("skip_out", cbskip.isChecked());
							editor.commit();
							if (cbskip.isChecked()) {
								if (settings.getBoolean("input_out", false)) {
									setOnClickInput();
								} else if (use_honeywell) {
									setOnClickHoneywell();
								} else {
									setOnclickZxing();
								}
							}
						} else if (actioncode.equals("SCAN_AWB")) {
							editor.putBoolean("input_awb", rb_input.isChecked());
							editor.putBoolean("skip_awb", cbskip.isChecked());
							editor.commit();
							if (cbskip.isChecked()) {
								if (settings.getBoolean("input_awb", false)) {
									setOnClickInput();
								} else if (use_honeywell) {
									setOnClickHoneywell();
								} else {
									setOnclickZxing();
								}
							}
						} else if (actioncode.equals("SCAN_AWB_WAREHOUSE_RECEIPT")) {
							editor.putBoolean("input_awb_receipt", rb_input.isChecked());
							editor.putBoolean("skip_awb_receipt", cbskip.isChecked());
							editor.commit();
							if (cbskip.isChecked()) {
								if (settings.getBoolean("input_awb_receipt", false)) {
									setOnClickInput();
								} else if (use_honeywell) {
									setOnClickHoneywell();
								} else {
									setOnclickZxing();
								}
							}
						}
						// Starts the method from the radio state rather than the saved flag, so
						// this tap honours the choice even when the skip box is left unticked.
						if (rb_input.isChecked()) {
							startInput();
						} else if (use_honeywell) {
							startHoneywell();
						} else {
							startZxing();
						}
						dialogs.dismiss();
					}
				});
				dialogs.show();

			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		if (barcodeReader != null) {
			try {
				// Claims the reader again after a pause; this only happens once startHoneywell has
				// run on this screen.
				barcodeReader.claim();
			} catch (ScannerUnavailableException e) {
				e.printStackTrace();
				Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (barcodeReader != null) {
			// release the scanner so other screens can claim it
			barcodeReader.release();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (barcodeReader != null) {
			// The reader object comes from MainActivity and outlives this screen, so the listeners
			// are removed to stop callbacks into a destroyed activity.
			barcodeReader.removeBarcodeListener(this);
			barcodeReader.removeTriggerListener(this);
		}
	}

	private void setOnClickInput() {
		btn_scan_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startInput();
			}
		});
	}

	private void startInput() {
		final Dialog dialog = new Dialog(AwbReceiptActivity.this);
		dialog.setContentView(R.layout.dialog_input_barcode);
		dialog.setTitle(R.string.air_waybill);
		submitButton = (Button) dialog.findViewById(R.id.submitBarcodeButton);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText ed = (EditText) dialog.findViewById(R.id.input_barcode);
				// Appending an empty string turns the Editable into a String; an empty field gives
				// length 0, which processContent reports as a missing barcode.
				String scancontent = ed.getText() + "";
				processContent(scancontent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void setOnClickHoneywell() {
		btn_scan_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startHoneywell();
			}
		});
	}

	private void startHoneywell() {
		barcodeReader = MainActivity.getBarcodeObject();
		if (barcodeReader != null) {
			// register bar code event listener
			barcodeReader.removeBarcodeListener(this);
			barcodeReader.addBarcodeListener(this);


			// set the trigger mode to auto control
			try {
				barcodeReader.setProperty(BarcodeReader.PROPERTY_TRIGGER_CONTROL_MODE,
						BarcodeReader.TRIGGER_CONTROL_MODE_AUTO_CONTROL);
			} catch (UnsupportedPropertyException e) {
				Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
			}
			// register trigger state change listener
			barcodeReader.removeTriggerListener(this);
			barcodeReader.addTriggerListener(this);

			// enable the symbologies
			HashMap<String, Object> properties = new HashMap<String, Object>();
			SetSymbologies.setOn(properties);
			barcodeReader.setProperties(properties);
		}
	}

	private void setOnclickZxing() {
		btn_scan_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startZxing();
			}
		});
	}

	private void startZxing() {
		// Checks whether the ZXing scanner app is installed; a NameNotFoundException marks it as
		// missing.
		boolean found = true;
		try {
			getPackageManager().getApplicationInfo("com.google.zxing.client.android", 0);
		} catch (PackageManager.NameNotFoundException e) {
			found = false;
		}
		if (!found) {
			boolean installed = false;
			// When ZXing is missing, looks for a Play Store package and opens the scanner's store
			// page; if neither store package is present, only a toast is shown.
			List<PackageInfo> packs = getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			for (PackageInfo pack : packs) {
				if (pack.packageName.equals("com.google.market") || pack.packageName.equals("com.android.vending")) {
					installed = true;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.zxing.client.android"));
					startActivity(intent);
					break;
				}
			}
			if (!installed) {
				Toast.makeText(getApplicationContext(), "Install PlayStore First", Toast.LENGTH_SHORT).show();
			}
		} else {
			Log.i(TAG, "SCAN USING  ZXING");
			// Sends the scan intent straight to the ZXing package with request code 0, which
			// onActivityResult uses to recognise the reply.
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.setPackage("com.google.zxing.client.android");
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
			intent.putExtra("KEY_BULK_MODE", true);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Reset first, so a cancelled scan or any request code other than 0 reaches processContent
		// as null and is reported as a missing barcode.
		scanContent = null;
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				scanContent = intent.getStringExtra("SCAN_RESULT");
				Log.i(TAG, "--ZXING-->_IntentResult scanContent" + scanContent);
			}
		}
		processContent(scanContent);
	}

	public void processContent(String scanContent) {
		// Codes shorter than three characters are rejected with a toast, for example "AB" is
		// refused and "ABC" is accepted.
		if ((scanContent != null) && (scanContent.length() >= 3)) {

			// For SCAN_AWB the code becomes the current waybill number: it is stored in
			// preferences, shown in the label and enables the next-step button instead of being
			// saved as an item.
			if (actioncode.equals("SCAN_AWB")) {
				if(scanContent !=null) {
					SharedPreferences.Editor editor = this.getSharedPreferences("logistiqo_preferences", 0).edit();
					editor.putString("awb_number", scanContent);
					editor.commit();
					awb_number.setText(scanContent);
					btn_scan_awb_next.setVisibility(View.VISIBLE);
				}
			} else {
				if(scanContent !=null) {
					// For SCAN_IN with storage spaces enabled, the user must pick a location
					// before the item is saved; every other case saves at once with an empty
					// location and id 0.
					if(use_storage_space && actioncode.equals("SCAN_IN")) {
						final Dialog dialog = new Dialog(AwbReceiptActivity.this);
						dialog.setContentView(R.layout.dialog_choose_storage);
						dialog.setTitle(R.string.choose_storage_space);
						submitButton = (Button) dialog.findViewById(R.id.submitButton);
						// Stays disabled until a location radio button is tapped, so submit cannot
						// run before the location fields have been set from this dialog.
						submitButton.setEnabled(false);
						final RadioGroup rg = (RadioGroup) dialog.findViewById(R.id.driver_radiobuttons);
						StoreLocationHelper db = new StoreLocationHelper(this);
						List<StorageLocation> all_storelocation = db.getAllStorageLocations();
						// Clears any views from the layout so that the group holds only one button
						// per stored location.
						rg.removeAllViews();
						for(StorageLocation all : all_storelocation) {
							RadioButton rb1 = new RadioButton(this);
							// The button id is the location id, so getCheckedRadioButtonId below
							// returns the location id directly.
							rb1.setId(all.getId());
							rb1.setText(all.getName());
							rb1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							rb1.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									id_choosen_location = rg.getCheckedRadioButtonId();
									RadioButton checked_rb = (RadioButton) dialog.findViewById(id_choosen_location);
									choosen_location = checked_rb.getText() + "";
									Toast.makeText(AwbReceiptActivity.this, id_choosen_location + " " + choosen_location, Toast.LENGTH_SHORT).show();
									submitButton.setEnabled(true);
								}
							});
							rg.addView(rb1);
						}
						submitButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// scanContent here is the method parameter, which hides the field
								// of the same name, so the code passed into this call is the one
								// saved.
								updateEventTable(scanContent, choosen_location, id_choosen_location, "");
								dialog.dismiss();
							}
						});
						dialog.show();
					} else {
						updateEventTable(scanContent,"", 0, "");
					}
				}
			}
		} else {
			Toast toast = Toast. makeText(this, getResources().getString(R.string.missing_barcode), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private void updateEventTable(String barcode, String choosen_location, Integer id_choosen_locaiton, String comment) {
		// Duplicate codes are ignored without any message.
		if (!barcodeExists(barcode)) {
			BarcodeItemHelper db = new BarcodeItemHelper(this);
			// Timestamp uses a two-digit day, month and year followed by hours and minutes.
			String date = new SimpleDateFormat("dd.MM.yy HH:mm").format(new Date());
			BarcodeItem item = new BarcodeItem(client, user, awb, barcode, actioncode, date, "false", comment);
			item.setStorageLocation(choosen_location);
			// The location id is stored as text, so the 0 passed for no location is saved as "0".
			item.setIdStorageLocation(id_choosen_locaiton+"");
			Log.i(TAG, item.getAwb() + " " + item.getActioncode());
			db.addBarcodeItem(item);
			// Inserting at index 0 puts the newest item first, matching the list shown by the
			// adapter.
			barcodeItems.add(0, item);
			adapter.notifyDataSetChanged();
		}
	}

	private boolean barcodeExists(String barcode) {
		// Linear, case-sensitive comparison against the in-memory list, which holds only the items
		// loaded for this action code and waybill plus the ones added on this screen.
		for (BarcodeItem barcodeItem : barcodeItems) {
			if (barcodeItem.getBarcode().equals(barcode)) {
				return true;
			}
		}
		return false;
	}
}
