/*
 * Shows picklists from PicklistContentProvider in a searchable list and records each scanned
 * barcode as an AppEvent. onCreate picks one scan path from the stored preferences: the Honeywell
 * reader shared through MainActivity, a broadcast receiver, a hidden-button CT50 mode, or the
 * ZXing app via an activity result. Every path ends in processContent, which rejects short input
 * and otherwise writes an event through updateEventTable. The list uses loader 0:
 * onQueryTextChange stores mCurFilter and restarts the loader, and onCreateLoader turns that
 * filter into a prefix query. Tapping a row stores its json column in preferences and opens
 * ScanArticlePicklistActivity; the Honeywell reader is claimed in onResume and released in
 * onPause.
 */
package de.welbevo.logistiqo;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.contentproviders.PicklistContentProvider;
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ScanArticlePicklistListActivity extends AppCompatActivity implements BarcodeReader.BarcodeListener,
		BarcodeReader.TriggerListener, LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

	private static final String TAG = "ScanArticlePicklistList";

	Button btn_scan_reference;
	private static String ourIntentAction = "de.welbevo.logistiqo.ARTICLE";
	SharedPreferences settings;
	SharedPreferences.Editor editor;

	private PListAdapter adapter;
	private ListView listView;

	/**
	 * Null means no search filter. Any non-null value is used as a prefix in onCreateLoader, and
	 * it is changed only by onQueryTextChange.
	 */
	String mCurFilter;

	private BarcodeReader barcodeReader;

	/**
	 * These defaults are overwritten from preferences in onCreate, where the first flag that is
	 * true, in this field order, decides the scan path.
	 */
	boolean use_honeywell = true;
	boolean use_zebra = true;
	boolean use_ct50 = true;

	String client = App.CLIENT;
	String user = App.USER;

	private static final String ACTION_SOFTSCANTRIGGER = "com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER";
	private static final String EXTRA_PARAM = "com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER";
	private static final String DWAPI_TOGGLE_SCANNING = "TOGGLE_SCANNING";

	//Zebra keys
	private static final String DATAWEDGE_INTENT_EXTRA_SOURCE = "com.motorolasolutions.emdk.datawedge.source";
	private static final String DATAWEDGE_INTENT_EXTRA_DATA_STRING = "com.motorolasolutions.emdk.datawedge.data_string";
	private static final String DATAWEDGE_INTENT_EXTRA_LABEL_TYPE = "com.motorolasolutions.emdk.datawedge.label_type";
	private static final String DATAWEDGE_INTENT_EXTRA_DECODE_DATA = "com.motorolasolutions.emdk.datawedge.decode_data";
	private static final String DATAWEDGE_INTENT_EXTRA_MSR_DATA = "com.motorolasolutions.emdk.datawedge.msr_data";
	private static final String DATAWEDGE_INTENT_EXTRA_MSR_TRACK1 = "com.motorolasolutions.emdk.datawedge.msr_track1";
	private static final String DATAWEDGE_INTENT_EXTRA_MSR_TRACK1_STATUS = "com.motorolasolutions.emdk.datawedge.msr_track1_status";
	private static final String DATAWEDGE_INTENT_EXTRA_MSR_TRACK2 = "com.motorolasolutions.emdk.datawedge.msr_track2";
	private static final String DATAWEDGE_INTENT_EXTRA_MSR_TRACK2_STATUS = "com.motorolasolutions.emdk.datawedge.msr_track2_status";
	private static final String DATAWEDGE_INTENT_EXTRA_MSR_TRACK3 = "com.motorolasolutions.emdk.datawedge.msr_track3";
	private static final String DATAWEDGE_INTENT_EXTRA_MSR_TRACK3_STATUS = "com.motorolasolutions.emdk.datawedge.msr_track3_status";
	private static final String DATAWEDGE_INTENT_EXTRA_VALUE_START_SCANNING = "START_SCANNING";
	private static final String DATAWEDGE_INTENT_EXTRA_VALUE_STOP_SCANNING = "STOP_SCANNING";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_article_picklist_list);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getResources().getString(R.string.scan_picklist));

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The reader object is shared from MainActivity and may be null. When it is null, no
		// Honeywell listeners or properties are set and the lifecycle methods skip claim and
		// release.
		barcodeReader = MainActivity.getBarcodeObject();
		if (barcodeReader != null) {
			barcodeReader.addBarcodeListener(this);
			try {
				// In clientControl mode, trigger presses reach onTriggerEvent, which drives aim,
				// light and decode itself.
				barcodeReader.setProperty("TRIG_CONTROL_MODE", "clientControl");
			} catch (UnsupportedPropertyException e) {
				Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
			}
			barcodeReader.addTriggerListener(this);
			// The symbology settings are collected and applied in a single setProperties call.
			// Code 39 is limited to 15 characters, and bad-read notifications are turned off.
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("DEC_CODE128_ENABLED", true);
			properties.put("DEC_GS1_128_ENABLED", true);
			properties.put("DEC_QR_ENABLED", true);
			properties.put("DEC_CODE39_ENABLED", true);
			properties.put("DEC_DATAMATRIX_ENABLED", true);
			properties.put("DEC_UPCA_ENABLE", true);
			properties.put("DEC_EAN13_ENABLED", false);
			properties.put("DEC_AZTEC_ENABLED", false);
			properties.put("DEC_CODABAR_ENABLED", false);
			properties.put("DEC_I25_ENABLED", false);
			properties.put("DEC_PDF417_ENABLED", false);
			properties.put("DEC_CODE39_MAX_LENGTH", 15);
			properties.put("DEC_WINDOW_MODE", true);
			properties.put("NTF_BAD_READ_ENABLED", false);
			barcodeReader.setProperties(properties);
		}

		listView = (ListView) findViewById(android.R.id.list);

		btn_scan_reference = (Button) findViewById(R.id.btn_scan_reference);
		// Mode 0 is Context.MODE_PRIVATE. The same preference file supplies the scan flags here
		// and the client, phone and vehicle values in updateEventTable.
		settings = getSharedPreferences("logistiqo_preferences", 0);
		editor = settings.edit();
		use_honeywell = settings.getBoolean("use_honeywell", true);
		use_zebra = settings.getBoolean("use_zebra", true);
		use_ct50 = settings.getBoolean("use_ct50", true);

		client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
		user = settings.getString("user", App.USER);

		// Only one branch runs. For example, if use_honeywell is false and use_zebra is true, the
		// button is hidden and only the broadcast receiver delivers scans. If all three flags are
		// false, the button starts ZXing.
		if (use_honeywell) {
			setOnClickHoneywell();
		} else if (use_zebra) {
			btn_scan_reference.setVisibility(View.GONE);
			IntentFilter filter = new IntentFilter();
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addAction("com.logistiqo.ACTION");
			// The receiver is registered only in this branch. For the other modes, the unregister
			// call in onDestroy throws, and that exception is caught there.
			registerReceiver(myBroadcastReceiver, filter);
		} else if (use_ct50) {
			setOnClickCT50();
		} else {
			setOnclickZxing();
		}

		fillData();


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

				// The row item is the loader cursor positioned at the tapped row. Index 3 is
				// "json" in the projection built in onCreateLoader (_id, number, client, json,
				// picklist).
				CursorWrapper cursor = (CursorWrapper) listView.getItemAtPosition(position);

				Intent i = new Intent(getApplicationContext(), ScanArticlePicklistActivity.class);

				// commit writes synchronously, so the json value is already stored when
				// startActivity runs.
				editor.putString("json", cursor.getString(3));
				editor.commit();
				i.putExtra("actioncode", "SCAN_ARTICLE_PICKLIST");
				App.block_download = true;
				startActivity(i);

			}
		});
	}

	private void setOnClickHoneywell() {
		btn_scan_reference.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startHoneywell();
			}
		});
	}

	private void setOnClickCT50() {
		btn_scan_reference.setVisibility(View.GONE);
	}

	private void setOnClickMotorola() {
		Log.i(TAG, "----->+setOnClickMotorola()");
		btn_scan_reference.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i(TAG, "-----> SCAN USING MOTOROLA");
				Intent dataWedge = new Intent();
				dataWedge.setAction(ACTION_SOFTSCANTRIGGER);
				dataWedge.putExtra(EXTRA_PARAM, DWAPI_TOGGLE_SCANNING);
				sendBroadcast(dataWedge);
				Toast.makeText(v.getContext(), "Soft scan trigger toggled.", Toast.LENGTH_SHORT).show();
				Log.i(TAG, "-----> STOP SCAN USING MOTOROLA");
			}
		});
	}

	/**
	 * Fetches the shared reader again and removes each listener before adding it back, so this
	 * activity stays registered only once however often the button is pressed. autoControl lets
	 * the reader handle the trigger, and SetSymbologies.setOn fills the property map.
	 */
	private void startHoneywell() {

		barcodeReader = MainActivity.getBarcodeObject();
		if (barcodeReader != null) {
			barcodeReader.removeBarcodeListener(this);
			barcodeReader.addBarcodeListener(this);
			try {
				barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
			} catch (UnsupportedPropertyException e) {
				Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
			}
			barcodeReader.removeTriggerListener(this);
			barcodeReader.addTriggerListener(this);

			HashMap<String, Object> properties = new HashMap<String, Object>();
			SetSymbologies.setOn(properties);
			barcodeReader.setProperties(properties);

		}
	}

	private void startMotorola() {
		Log.i(TAG, "-----> SCAN USING MOTOROLA");
		Intent dataWedge = new Intent();
		dataWedge.setAction(ACTION_SOFTSCANTRIGGER);
		dataWedge.putExtra(EXTRA_PARAM, DWAPI_TOGGLE_SCANNING);
		sendBroadcast(dataWedge);
	}

	private void setOnclickZxing() {
		btn_scan_reference.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startZxing();

			}
		});
	}

	@Override
	public void onBarcodeEvent(final BarcodeReadEvent event) {
		// processContent is posted to the UI thread because it can show a Toast.
		Log.i("onBarcodeEvent", event.getBarcodeData());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				processContent(event.getBarcodeData());
			}
		});

	}

	@Override
	public void onTriggerEvent(TriggerStateChangeEvent event) {
		try {
			// The same trigger state is passed to aim, light and decode, so all three start when
			// the trigger is pressed and stop when it is released.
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

	@Override
	public void onFailureEvent(BarcodeFailureEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ScanArticlePicklistListActivity.this, "No data", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		if (barcodeReader != null) {
			try {
				// The reader is claimed on resume and released in onPause, so this activity holds
				// it only while it is in the foreground.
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
			barcodeReader.release();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (barcodeReader != null) {
			// unregister barcode event listener honeywell
			barcodeReader.removeBarcodeListener(this);

			// unregister trigger state change listener
			barcodeReader.removeTriggerListener(this);
		}
		// Covers the modes where the receiver was never registered; the resulting exception is
		// only logged.
		try {
			unregisterReceiver(myBroadcastReceiver);
		} catch (Exception e) {
			Log.e(TAG, "" + e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		String scanContent = null;
		// Request code 0 matches startZxing. On cancel or any other code, scanContent stays null,
		// and processContent then shows the missing-barcode message.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				scanContent = intent.getStringExtra("SCAN_RESULT");
				Log.i(TAG, "--ZXING-->_IntentResult scanContent" + scanContent);
			}

		}

		processContent(scanContent);

	}

	public void processContent(String content) {

		// Requires at least two characters: "A" is rejected with a Toast, while "AB" is stored.
		if (content == null || content.length() < 2) {
			Toast.makeText(this, this.getResources().getString(R.string.missing_barcode), Toast.LENGTH_LONG).show();
		} else {
			Log.i(TAG, "-----> processContent:" + content + " length:" + content.length());
			updateEventTable(content);
		}
	}

	private void startZxing() {
		// check if zxing is installed
		boolean isInstalled = false;
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, which is
			// how the install check works.
			getPackageManager().getApplicationInfo("com.google.zxing.client.android", 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}

		if (isInstalled == false) {
			boolean found = false;
			// Opens the store page through the first store package found. If neither store package
			// is installed, the user is asked to install the store first.
			for (PackageInfo pi : getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)) {
				if (pi.packageName.equals("com.google.market") || pi.packageName.equals("com.android.vending")) {
					found = true;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.zxing.client.android")));
					break;
				}
			}

			if (!found) {
				Toast.makeText(getApplicationContext(), "Install PlayStore First", Toast.LENGTH_SHORT).show();
			}

		} else {

			// Start the barcode scanner
			Log.i(TAG, "SCAN USING  ZXING");
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.setPackage("com.google.zxing.client.android");

			// The extras set product mode, the accepted formats and bulk mode for the ZXing scan
			// intent. Request code 0 links the result back to onActivityResult.
			intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");

			intent.putExtra("KEY_BULK_MODE", true);

			startActivityForResult(intent, 0);

		}
	}

	/**
	 * Builds one AppEvent with action code SCAN_PICKLIST_NUMBER, using the scanned content as both
	 * number and barcode and fixed "0" ids. The timestamp is a 14-digit local time string. Any
	 * exception is printed and not rethrown, so processContent gets no signal.
	 */
	private void updateEventTable(String content) {
		// --------> add scan event to event table
		String client = settings.getString("client_name", "Logistiqo" + App.CLIENT);
		String phone = settings.getString("phone", App.PHONE);
		String vehicle = settings.getString("vehicle", App.VEHICLE);

		AppEventHelper ah = new AppEventHelper(this);
		try {
			AppEvent ae = new AppEvent();

			ae.setNumber(content);
			ae.setBarcode(content);
			ae.setIdReceiver(0);
			ae.setIdSender(0);
			ae.setIdIssueReceiver("0");
			ae.setPhone(phone);
			ae.setVehicle(vehicle);
			ae.setClient(client);
			ae.setStorageLocation("");
			ae.setIdStorageLocation("0");
			ae.setIdCollectGoods("0");
			ae.setQuantity("0");
			ae.setSlc("0");
			ae.setLlc("0");
			ae.setIdManifest("0");
			ae.setActioncode("SCAN_PICKLIST_NUMBER");
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date();
			ae.setTimestamp(dateFormat.format(date));

			ae.setJson("");
			ah.addEvent(ae);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

		CursorLoader cl;
		// MATCH with a trailing "*" is SQLite full-text prefix syntax. Typing "123" binds "123*",
		// so only picklist rows whose number starts with 123 are listed.
		if (mCurFilter != null) {
			String[] args = {"true", mCurFilter + "*"};
			String[] sel = {"_id", "number", "client", "json", "picklist"};

			cl = new CursorLoader(this, PicklistContentProvider.PICKLIST_URI, sel,
					"picklist = ? AND number MATCH ?",
					args, "number DESC");

		} else {
			// With no filter, every row whose picklist column matches "true" is listed, newest
			// number first.
			String[] args = {"true"};
			String[] sel = {"_id", "number", "client", "json", "picklist"};
			cl = new CursorLoader(this, PicklistContentProvider.PICKLIST_URI, sel,
					"picklist MATCH ?", args, "number DESC");
		}

		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The new cursor goes to the adapter. onLoaderReset hands it null, so the adapter keeps no
		// reference to a cursor the loader is about to close.
		adapter.swapCursor(cursor);

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	private void fillData() {
		String[] uiBindFrom = {"number"};
		int[] uiBindTo = {R.id.order_number};

		// Loader id 0 is the same id that onQueryTextChange restarts, so a search replaces this
		// query instead of adding a second loader.
		getLoaderManager().initLoader(0, null, ScanArticlePicklistListActivity.this);

		// The adapter starts with no cursor and binds only the "number" column to order_number;
		// rows appear once onLoadFinished delivers data.
		adapter = new PListAdapter(this, R.layout.picklist_row, null, uiBindFrom, uiBindTo, 0);

		listView.setAdapter(adapter);

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public boolean onQueryTextSubmit(String s) {

		Log.i(TAG, "onQueryTextSubmit: " + s);

		// Returning false leaves the submit action to the SearchView default; filtering happens
		// only as the text changes.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		Log.i(TAG, "onQueryTextChange: " + newText);

		// Empty text becomes null, so clearing the search box counts as removing the filter.
		String newFilter = !TextUtils.isEmpty(newText) ? newText : null;

		// An unchanged filter returns early without reloading. For example, going from "12" to
		// "12", or from empty to empty, does not restart the loader.
		if (mCurFilter == null && newFilter == null) {
			return true;
		}

		if (mCurFilter != null && mCurFilter.equals(newFilter)) {
			return true;
		}

		mCurFilter = newFilter;
		// Restarting drops the old query so that onCreateLoader runs again with the new
		// mCurFilter.
		getLoaderManager().restartLoader(0, null, this);
		return false;
	}

	//Zebra
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle extras = intent.getExtras();

			Log.i(TAG, action);
			// Every extras key is logged; this loop expects the intent to carry extras.
			for (String key : extras.keySet()) {
				Log.i(TAG, key);
			}
			if (action.equals("com.logistiqo.ACTION")) {
				try {
					// The scan text is read under this data_string key. Any exception from
					// processing is swallowed, so a failed scan only leaves the log lines above.
					String decodedData = intent.getStringExtra("com.symbol.datawedge.data_string");
					processContent(decodedData);
				} catch (Exception e) {
				}

			}
		}
	};
}
