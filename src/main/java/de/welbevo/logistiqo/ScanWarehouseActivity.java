/*
 * Runs one scan list screen for a warehouse or collection step, chosen by the actioncode extra.
 * Barcodes come from a Honeywell BarcodeReader, broadcast intents, a ZXing scanner app or a
 * typed-in dialog. Every source feeds processContent, which may first ask for a storage location
 * or a quantity. It then calls updateEventTable, which stores a BarcodeItem row, prepends it to
 * the barcodeItems list shown by the adapter, and logs an AppEvent. Shipment JSON, scanner choices
 * and remembered input methods live in the "logistiqo_preferences" SharedPreferences, which
 * onCreate_function reads and the dialog and waybill paths write back.
 */
package de.welbevo.logistiqo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.ScannerNotClaimedException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitehelper.BarcodeItemHelper;
import de.welbevo.logistiqo.sqllitehelper.StoreLocationHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;
import de.welbevo.logistiqo.sqllitetables.BarcodeItem;
import de.welbevo.logistiqo.sqllitetables.StorageLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as both barcode and trigger listener, so the Honeywell reader can deliver
 * decoded data to onBarcodeEvent and trigger changes to onTriggerEvent.
 */
public class ScanWarehouseActivity extends AppCompatActivity implements BarcodeReader.BarcodeListener, BarcodeReader.TriggerListener  {
	
	private static final String TAG = "ScanWarehouseActivity";
    private BarcodeReader barcodeReader;
	
	/**
	 * handleDecodeData acts only on intents whose action equals this string; other new intents are
	 * logged and ignored.
	 */
	private static String ourIntentAction = "de.welbevo.logistiqo.SCANLABEL";
	// Motorola
	private static final String ACTION_SOFTSCANTRIGGER = "com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER";
	private static final String EXTRA_PARAM = "com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER";
	private static final String DWAPI_START_SCANNING = "START_SCANNING";
	private static final String DWAPI_STOP_SCANNING = "STOP_SCANNING";
	private static final String DWAPI_TOGGLE_SCANNING = "TOGGLE_SCANNING";
	private static final String SOURCE_TAG = "com.motorolasolutions.emdk.datawedge.source";
	private static final String DATA_STRING_TAG = "com.motorolasolutions.emdk.datawedge.data_string";
	private static final String DECODE_DATA_TAG = "com.motorolasolutions.emdk.datawedge.decode_data";
	
	private static final String LABEL_TYPE_TAG = "com.motorolasolutions.emdk.datawedge.label_type";
	private static final String MSR_DATA_TAG = "com.motorolasolutions.emdk.datawedge.msr_data";
	private static final String MSR_TRACK1_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1";
	private static final String MSR_TRACK2_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2";
	private static final String MSR_TRACK3_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3";
	private static final String MSR_TRACK1_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1_status";
	private static final String MSR_TRACK2_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2_status";
	private static final String MSR_TRACK3_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3_status";
	
	BarcodeAdapter adapter;
    ListView barcode_list;
    ArrayList<BarcodeItem> barcodeItems;
    Button submitButton;
    Button btn_scan_item;
    Button btn_next_scan;
    String scanContent;
    LinearLayout btn_scan_layout;
    
    int clickCounter=0;
    String actioncode="";
    String awb="";
    String client=App.CLIENT;
    String user=App.USER;
    /**
     * These scanner flags start as defaults but are overwritten from same-named preference keys in
     * onCreate_function before any of them is read.
     */
    boolean use_foxconn=true;
    boolean use_honeywell=true;
    boolean use_zebra=true;
	boolean use_ct50=true;
	boolean use_askey=false;
	boolean use_storage_space=true;
	boolean use_qty_scan_out=true;
	/**
	 * Row ids of the sender and receiver detail nodes, taken from the extras. They select the
	 * header text and tag every stored BarcodeItem and AppEvent, and they stay 0 when the extras
	 * lack them.
	 */
	int idSenderRow=0;
	int idReceiverRow=0;
	/**
	 * idCollectGoods comes from the goods node matching the sender/receiver pair, and
	 * idIssueReceiver from the first "collectdetail" node. Both are copied into every AppEvent as
	 * strings and stay 0 until found.
	 */
	int idCollectGoods=0;
	int idIssueReceiver=0;
    String waybill="";
    /**
     * Barcodes already taken from the Honeywell reader. onBarcodeEvent skips any barcode listed
     * here, and cancelling the location or quantity dialog removes it so it can be scanned again.
     * The other input paths neither add to this list nor check it.
     */
    List<String> list=new ArrayList<>();
    
	/**
	 * Shipment JSON from the "jsonShipment" preference, holding "detailnodes" and "goodsnodes"
	 * arrays; updateEventTable writes a changed copy back under the same key.
	 */
	String json=null;
	
	/**
	 * Last location picked in the storage dialog. These fields outlive each dialog, but submit
	 * stays disabled until a radio button in the current dialog is clicked, which refreshes them.
	 */
	Integer id_choosen_location;
	String choosen_location;
	
	LinearLayout issue_view;
	TextView issue_receiver;
	
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup lives in onCreate_function.
		onCreate_function();
	}
	/**
	 * Setup runs top to bottom: reader setup, extras and preferences, the optional collection
	 * header, the scanner flags, the stored item list, the adapter, then the button listeners
	 * chosen by actioncode. barcodeItems and adapter must exist before any scan reaches
	 * updateEventTable.
	 */
	protected void onCreate_function() {
		setContentView(R.layout.activity_scan_warehouse);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Null when the shared reader is not available; then all Honeywell setup here and in
		// onResume, onPause and onDestroy is skipped.
		barcodeReader = MainActivity.getBarcodeObject();
        if (barcodeReader != null) {

            // register bar code event listener
            barcodeReader.addBarcodeListener(this);

            // set the trigger mode to client control
            try {
                // In client control, trigger presses reach onTriggerEvent, which switches scanning
                // on and off itself. startHoneywell later switches the reader to automatic
                // control.
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "clientControl");
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }
            // register trigger state change listener
            barcodeReader.addTriggerListener(this);

            Map<String, Object> properties = new HashMap<String, Object>();
            // Set Symbologies On/Off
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
            // Set Max Code 39 barcode length
            properties.put("DEC_CODE39_MAX_LENGTH", 10);
            // Turn on center decoding
            properties.put("DEC_WINDOW_MODE", true);
            // Disable bad read response, handle in onFailureEvent
            properties.put("NTF_BAD_READ_ENABLED", false);
            // Apply the settings
            barcodeReader.setProperties(properties);
         }
        
        // The launching intent must carry extras with "actioncode", since both are used without a
        // null check. Bundle.getInt gives 0 for missing row ids.
        Bundle extras = getIntent().getExtras();
        
        settings=getSharedPreferences("logistiqo_preferences", 0);
		editor=settings.edit();
        
        actioncode=extras.getString("actioncode");
        
        // An empty string when no shipment was saved. new JSONObject("") then throws inside the
        // collection block, and the header stays unfilled.
        json=settings.getString("jsonShipment", "");
        
        idSenderRow=extras.getInt("idSenderRow");
    	idReceiverRow=extras.getInt("idReceiverRow");
    	

        LinearLayout layout=(LinearLayout)findViewById(R.id.scan_collection_view);
        issue_view=(LinearLayout)findViewById(R.id.issue_view);
        issue_receiver=(TextView)findViewById(R.id.issue_receiver);
        
        btn_next_scan=(Button)findViewById(R.id.btn_next_scan);
        btn_scan_layout=(LinearLayout)findViewById(R.id.btn_scan_layout);
        
        // The issue header stays hidden unless populateIssueHeader finds a receiver for SCAN_OUT.
        issue_view.setVisibility(View.GONE);
    	
        // Collection steps show a shipment header. Sender and receiver names come from the detail
        // nodes with matching ids, and the receiver's stored waybill decides the waybill handling
        // further down.
        if(actioncode.equals("COLLECTED_SCAN") || actioncode.equals("COLLECTED_SCAN_WAYBILL")) {
        	  issue_view.setVisibility(View.GONE);
        	  
        	  WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);  
        	  
        	  try {
					JSONObject json_obj=new JSONObject(json);
					JSONArray arr = (JSONArray) json_obj.get("detailnodes");
					JSONObject jo;

					String send="",rec="",rec_age="";
					
					// If several nodes share an id, the last one wins. For a receiver with zipcode
					// "10115" and city "Berlin", rec_age becomes "10115 Berlin"; optString turns
					// missing fields into empty strings.
					for(int i = 0; i < arr.length(); i++) {
	                    jo = arr.getJSONObject(i);
	                    if(jo.getInt("id")==idSenderRow) {
	                    	send=jo.optString("name");
	                    } else if(jo.getInt("id")==idReceiverRow) {
	                    	rec=jo.optString("name");
	                    	rec_age=jo.optString("zipcode")+" "+jo.optString("city");
	                    	waybill=jo.optString("waybill");
	                    }
					}
					
					arr = (JSONArray) json_obj.get("goodsnodes");
					
					// A goods node belongs to this pair only when both its idSenderRow and its
					// idReceiverRow match. Its id becomes idCollectGoods, again with the last
					// match winning.
					for(int i = 0; i < arr.length(); i++) {
	                    jo = arr.getJSONObject(i);
	                    Log.i(TAG,"---->"+idSenderRow+" "+idReceiverRow+" "+jo.getInt("idSenderRow")+" "+jo.getInt("idReceiverRow") );
	                    if(jo.getInt("idSenderRow")==idSenderRow && jo.getInt("idReceiverRow")==idReceiverRow) {
	                      idCollectGoods=jo.getInt("id");
	                    }
	                  }
					
					// The header is made visible only after both arrays parsed; any JSON error
					// jumps to the catch before this line.
					layout.setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.scan_number)).setText(json_obj.optString("number"));

					((TextView)findViewById(R.id.scan_sender)).setText(send);
					((TextView)findViewById(R.id.scan_receiver)).setText(rec);
					((TextView)findViewById(R.id.scan_receiver_city)).setText(rec_age);
					
				} catch (Exception e1) {
					// Parse errors are only logged, leaving waybill empty and idCollectGoods at 0.
					e1.printStackTrace();
				}
          } else {
        	  layout.setVisibility(View.GONE);
          }
          
          // When the preference is unset, the client name falls back to "Logistiqo" followed by
          // App.CLIENT.
          client=settings.getString("client_name", "Logistiqo"+App.CLIENT);
          user=settings.getString("user", App.USER);
          awb=settings.getString("awb_number", "");
          use_honeywell=settings.getBoolean("use_honeywell", true);
          use_foxconn=settings.getBoolean("use_foxconn", true);
          use_zebra=settings.getBoolean("use_zebra", true);
    	  use_ct50=settings.getBoolean("use_ct50", true);
          use_askey=settings.getBoolean("use_askey", true);
          use_storage_space=settings.getBoolean("use_storage_space", true);
          use_qty_scan_out=settings.getBoolean("use_qty_scan_out", true);
          
          Log.i(TAG,"use_foxconn"+use_foxconn);
          
          btn_scan_item=findViewById(R.id.btn_scan_item);
          // setOnClickFoxconn hides the scan button, and none of the setters below makes it
          // visible again. With use_foxconn the button therefore stays hidden, whatever listener
          // is attached later.
          if(use_foxconn) setOnClickFoxconn();
           
          BarcodeItemHelper db= new BarcodeItemHelper(ScanWarehouseActivity.this);
          // In waybill mode, the stored items for this sender/receiver pair are matched up with
          // the receiver's waybill from the JSON.
          if(actioncode.equals("COLLECTED_SCAN_WAYBILL")) {
             barcodeItems = db.getAllBarcodeItemsForSenderReceiver(true,actioncode, ""+idSenderRow, ""+idReceiverRow);
             Log.i(TAG,"------->"+barcodeItems.size()+" "+waybill+" "+waybill.length());
             // With no waybill in the shipment, any stored rows for the pair are deleted and the
             // list is reloaded.
             if(waybill.length()==0) {
            	 for(BarcodeItem item: barcodeItems) {
            		 db.deleteBarcodeItem(item);
            	 }
            	 barcodeItems = db.getAllBarcodeItemsForSenderReceiver(true,actioncode, ""+idSenderRow, ""+idReceiverRow);
            } else if(barcodeItems.isEmpty()) { 
            	if(waybill.length()>0) {
            		BarcodeItem item=new BarcodeItem(client,user,awb,waybill,actioncode,new SimpleDateFormat("dd.MM.yy HH:mm").format(new Date()),"false","");
    	        	item.setStorageLocation("");item.setIdStorageLocation("0");
    	        	item.setSender(""+idSenderRow);item.setReceiver(""+idReceiverRow);
    	        	db.addBarcodeItem(item);
    	        	barcodeItems.add(0, item);
            	}
            } else if(barcodeItems.isEmpty() == false) {
            	Iterator<BarcodeItem> i = barcodeItems.iterator();
                while (i.hasNext()) {
                   BarcodeItem item = i.next();
                   item.setBarcode(waybill);
                }
            }
          } else if(actioncode.equals("COLLECTED_SCAN")) {
        	  barcodeItems = db.getAllBarcodeItemsForSenderReceiver(true,actioncode, ""+idSenderRow, ""+idReceiverRow);
          } else {
        	  // Other action codes load stored items by actioncode and by the AWB number from
        	  // preferences, not by sender/receiver.
        	  barcodeItems = db.getAllBarcodeItems(true,actioncode, awb);
          }
          
          // Issue mode shows the receiver from any "collectdetail" saved by an earlier download.
          if(actioncode.equals("SCAN_OUT")) {
        	  populateIssueHeader();
          }
          
          barcode_list = (ListView) findViewById(R.id.barcode_list);
          Log.i(TAG,"------>barcodeItems:"+barcodeItems.size());
          // The adapter wraps the same barcodeItems list that updateEventTable prepends to, so
          // notifyDataSetChanged there refreshes the list view.
          adapter=new BarcodeAdapter(this, R.layout.barcode_row, barcodeItems, actioncode);
          adapter.setNotifyOnChange(true);
          barcode_list.setAdapter(adapter);
          
          if(actioncode.equals("COLLECTED_SCAN_WAYBILL")) {
        	  btn_scan_item.setText(getResources().getString(R.string.register_waybill));
        	  // When the user chose to remember a method, the button is bound directly. It opens
        	  // manual input if "input_wb" is set, otherwise the first enabled scanner in the
        	  // order honeywell, zebra, foxconn, ct50, then ZXing. Each action code below uses its
        	  // own pair of keys.
        	  if(settings.getBoolean("skip_wb", false)) {
        		  if(settings.getBoolean("input_wb", false)) setOnClickInput();
        		  else if(use_honeywell) setOnClickHoneywell();
        		  else if(use_zebra) setOnClickMotorola();
        		  else if(use_foxconn) setOnClickFoxconn();
        		  else if(use_ct50) setOnClickCT50();
        		  else setOnclickZxing();
              } else {
            	  // Without a remembered method, each press opens the chooser dialog.
            	  setDonotSkipClickInput();
              }
          } else if(actioncode.equals("COLLECTED_SCAN")) {
        	  btn_scan_item.setText(getResources().getString(R.string.register_collection));
        	  if(settings.getBoolean("skip_col", false)) {
        		  if(settings.getBoolean("input_col", false)) setOnClickInput();
        		  else if(use_honeywell) setOnClickHoneywell();
        		  else if(use_zebra) setOnClickMotorola();
        		  else if(use_askey) setOnClickMotorola();
        		  else if(use_foxconn) setOnClickFoxconn();
        		  else if(use_ct50) setOnClickCT50();
        		  else setOnclickZxing();
              } else {
            	  setDonotSkipClickInput();
              }
          } else if(actioncode.equals("SCAN_IN")) {
        	  getSupportActionBar().setTitle(getResources().getString(R.string.scan_warehouse_receipt));
        	  btn_scan_item.setText(getResources().getString(R.string.register_warehouse_receipt));
        	  if(settings.getBoolean("skip_in", false)) {
        		  if(settings.getBoolean("input_in", false)) setOnClickInput();
        		  else if(use_honeywell) setOnClickHoneywell();
        		  else if(use_zebra) setOnClickMotorola();
        		  else if(use_foxconn) setOnClickFoxconn();
        		  else if(use_ct50) setOnClickCT50();
        		  else setOnclickZxing();
              } else {
            	  setDonotSkipClickInput();
              }
          } else if(actioncode.equals("SCAN_OUT")) {
        	  getSupportActionBar().setTitle(getResources().getString(R.string.scan_warehouse_issue));
        	  btn_scan_item.setText(getResources().getString(R.string.register_warehouse_issue));
        	  if(settings.getBoolean("skip_out", false)) {
        		  if(settings.getBoolean("input_out", false)) setOnClickInput();
        		  else if(use_honeywell) setOnClickHoneywell();
        		  else if(use_zebra) setOnClickMotorola();
        		  else if(use_foxconn) setOnClickFoxconn();
        		  else if(use_ct50) setOnClickCT50();
        		  else setOnclickZxing();
              } else {
            	  setDonotSkipClickInput();
              }
          } else if(actioncode.equals("SCAN_PHOTO")) {
        	  getSupportActionBar().setTitle(getResources().getString(R.string.scan_warehouse_photo));
        	  btn_scan_item.setText(getResources().getString(R.string.register_warehouse_photo));
        	  if(settings.getBoolean("skip_photo", false)) {
        		  if(settings.getBoolean("input_photo", false)) setOnClickInput();
        		  else if(use_honeywell) setOnClickHoneywell();
        		  else if(use_zebra) setOnClickMotorola();
        		  else if(use_foxconn) setOnClickFoxconn();
        		  else if(use_ct50) setOnClickCT50();  
        		  else setOnclickZxing();
              } else {
            	  setDonotSkipClickInput();
              }
          }
          
          btn_scan_item.requestFocus();

  	    // Starts the item step for the same sender/receiver pair, always as COLLECTED_SCAN with
  	    // nextAction "SCAN", whatever the current mode.
  	    btn_next_scan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent myIntent = new Intent(ScanWarehouseActivity.this.getApplicationContext(), ScanWarehouseItemActivity.class);
	            	
					myIntent.putExtra("json", json); //Optional parameters
					myIntent.putExtra("idSenderRow", idSenderRow); //Optional parameters
					myIntent.putExtra("idReceiverRow", idReceiverRow);
					myIntent.putExtra("actioncode", "COLLECTED_SCAN"); //Optional parameters
					myIntent.putExtra("nextAction", "SCAN");
					ScanWarehouseActivity.this.startActivity(myIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
  	  
		  if(actioncode.equals("COLLECTED_SCAN_WAYBILL") && barcodeItems.isEmpty()) {
			  waybill.length();
		  }
		  // The next-scan button appears only in waybill mode, once a waybill row exists and the
		  // shipment has a waybill. A weight sum of 2 then splits the row between both buttons; a
		  // sum of 1 lets the scan button fill it.
		  if(actioncode.equals("COLLECTED_SCAN_WAYBILL") && barcodeItems.isEmpty()==false && waybill.length()>0) {
			  btn_next_scan.setVisibility(View.VISIBLE);btn_scan_layout.setWeightSum(2);
		  } else {
			  btn_next_scan.setVisibility(View.GONE);btn_scan_layout.setWeightSum(1);
		  }
    } 
	
	// When using the Honeywell bar code reader, this function will called each time a scan is made.
    @Override
    public void onBarcodeEvent(final BarcodeReadEvent event) {
    	Log.i("onBarcodeEvent", event.getBarcodeData());
    	// processContent opens dialogs and changes the adapter, so the work is posted to the UI
    	// thread. The check and the add run there one after another, so two reads of the same code
    	// cannot both pass.
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // update UI to reflect the data
            	if(list.contains(event.getBarcodeData()))  {
            		
            	} else {
            		 // The barcode is recorded before processing. The same code read again is
            		 // ignored for the life of this activity, unless a dialog cancel removes it.
            		 list.add(""+event.getBarcodeData());
                	 processContent(event.getBarcodeData());
            	}
            }
        });
    }
    
    
	/**
	 * Drives aim, illumination and decoding directly from the trigger state, so scanning lasts as
	 * long as the trigger is held.
	 */
	@Override
    public void onTriggerEvent(TriggerStateChangeEvent event) {
        // turn on/off aimer, illumination and decoding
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
     * Bad-read notifications are turned off in onCreate_function, so this toast is the only
     * feedback for a failed read.
     */
    @Override
    public void onFailureEvent(final BarcodeFailureEvent bfe) {
    	runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanWarehouseActivity.this, "No data", Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Pairs with the release in onPause. A failed claim only shows a toast.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (barcodeReader != null) {
           try {
		       //Claim the scanner for use with this application
		       barcodeReader.claim(); 
		   }
		   catch (ScannerUnavailableException e){
		   	e.printStackTrace();
			Toast.makeText(this, "Scanner unavailable", Toast.LENGTH_SHORT).show();
		   }
       }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // release the scanner claim so we don't get any scanner
            // notifications while paused.
            if (barcodeReader != null) {
                barcodeReader.release();
            }
    }
    
    /**
     * Removes both listeners that onCreate_function and startHoneywell registered, so the shared
     * reader stops calling into this finished activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (barcodeReader != null) {
            // unregister barcode event listener
            barcodeReader.removeBarcodeListener(this);
            // unregister trigger state change listener
            barcodeReader.removeTriggerListener(this);
       }
    }
 
	/**
	 * Binds the scan button to a chooser between typing and scanning. The chooser saves the choice
	 * per action code, can make it permanent through the skip box, and then starts the chosen
	 * method at once.
	 */
	private void setDonotSkipClickInput() {
    	btn_scan_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dialogs = new Dialog(ScanWarehouseActivity.this);
				dialogs.setContentView(R.layout.dialog_donotskip_barcode);
	            dialogs.setTitle(R.string.decide_register_method);
	            final RadioButton rb_input=(RadioButton)dialogs.findViewById(R.id.cb_input);
	            final RadioButton rb_scan=(RadioButton)dialogs.findViewById(R.id.cb_scan);
	            final CheckBox cbskip=(CheckBox)dialogs.findViewById(R.id.cb_save_input);
	            
	            // The input radio button is preset from the stored choice for this action code;
	            // codes not listed leave it at its layout default.
	            if(actioncode.equals("COLLECTED_SCAN_WAYBILL")) {
	            	rb_input.setChecked(settings.getBoolean("input_wb", false));
	            } else if(actioncode.equals("COLLECTED_SCAN")) {
	            	rb_input.setChecked(settings.getBoolean("input_col", false));
	            } else if(actioncode.equals("SCAN_IN")) {
	            	rb_input.setChecked(settings.getBoolean("input_in", false));
	            } else if(actioncode.equals("SCAN_OUT")) {
	            	rb_input.setChecked(settings.getBoolean("input_out", false));
	            } else if(actioncode.equals("SCAN_AWB")) {
	            	rb_input.setChecked(settings.getBoolean("input_awb", false));
	            } else if(actioncode.equals("SCAN_AWB_WAREHOUSE_RECEIPT")) {
	            	rb_input.setChecked(settings.getBoolean("input_receipt", false));
	            } else if(actioncode.equals("SCAN_PHOTO")) {
	            	rb_input.setChecked(settings.getBoolean("input_photo", false));
	            }
	            
	            // The two buttons are kept opposite, so exactly one method is chosen.
	            rb_scan.setChecked(!rb_input.isChecked());
	            
	            submitButton = (Button)dialogs.findViewById(R.id.submitBarcodeButton);
	            
	            submitButton.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    				
	    				// Preference keys pair "input_" and "skip_" with one suffix per action
	    				// code: wb, col, in, out, awb, receipt, photo. commit writes
	    				// synchronously, so the rebinding below reads the value just stored.
	    				if(actioncode.equals("COLLECTED_SCAN_WAYBILL")) {
	    					editor.putBoolean("input_wb", rb_input.isChecked());
	    					editor.putBoolean("skip_wb", cbskip.isChecked());
	    					editor.commit();
	    					// With skip checked, the button is rebound so later presses bypass
	    					// this dialog. The new binding is manual input or the first enabled of
	    					// honeywell, zebra, foxconn, then ZXing.
	    					if(cbskip.isChecked()) {
		    					if(settings.getBoolean("input_wb", false)) setOnClickInput();
		    					else if(use_honeywell) setOnClickHoneywell();
		    					else if(use_zebra) setOnClickMotorola();
		    					else if(use_foxconn) setOnClickFoxconn();
		    					else setOnclickZxing();
	    					}
		                } else if(actioncode.equals("COLLECTED_SCAN")) {
		                	editor.putBoolean("input_col", rb_input.isChecked());
		                	editor.putBoolean("skip_col", cbskip.isChecked());
		        			editor.commit();
		        			if(cbskip.isChecked()) {
		        				if(settings.getBoolean("input_col", false)) setOnClickInput();
		        				else if(use_honeywell) setOnClickHoneywell();
		        				else if(use_zebra) setOnClickMotorola();
			        			else if(use_foxconn) setOnClickFoxconn();
		        				else setOnclickZxing();
		        			}
		        		} else if(actioncode.equals("SCAN_IN")) {
		        			editor.putBoolean("input_in", rb_input.isChecked());
		        			editor.putBoolean("skip_in", cbskip.isChecked());
		        			editor.commit();
		        			if(cbskip.isChecked()) {
		        				if(settings.getBoolean("input_in", false)) setOnClickInput();
		        				else if(use_honeywell) setOnClickHoneywell();
		        				else if(use_zebra) setOnClickMotorola();
			        			else if(use_foxconn) setOnClickFoxconn();
		        				else setOnclickZxing();
		        			}
		        		} else if(actioncode.equals("SCAN_OUT")) {
		        			editor.putBoolean("input_out", rb_input.isChecked());
		        			editor.putBoolean("skip_out", cbskip.isChecked());
		        			editor.commit();
		        			if(cbskip.isChecked()) {
		        				if(settings.getBoolean("input_out", false)) setOnClickInput();
		        				else if(use_honeywell) setOnClickHoneywell();
		        				else if(use_zebra) setOnClickMotorola();
			        			else if(use_foxconn) setOnClickFoxconn();
		        				else setOnclickZxing();
		        			}
		                } else if(actioncode.equals("SCAN_AWB")) {
		                	editor.putBoolean("input_awb", rb_input.isChecked());
		                	editor.putBoolean("skip_awb", cbskip.isChecked());
		        			editor.commit();
		        			if(cbskip.isChecked()) {
		        				if(settings.getBoolean("input_awb", false)) setOnClickInput();
		        				else if(use_honeywell) setOnClickHoneywell();
		        				else if(use_zebra) setOnClickMotorola();
			        			else if(use_foxconn) setOnClickFoxconn();
		        				else setOnclickZxing();
		        			}
		        		} else if(actioncode.equals("SCAN_AWB_WAREHOUSE_RECEIPT")) {
		        			editor.putBoolean("input_receipt", rb_input.isChecked());
		        			editor.putBoolean("skip_receipt", cbskip.isChecked());
		        			editor.commit();
		        			if(cbskip.isChecked()) {
		        				if(settings.getBoolean("input_receipt", false)) setOnClickInput();
		        				else if(use_honeywell) setOnClickHoneywell();
		        				else if(use_zebra) setOnClickMotorola();
			        			else if(use_foxconn) setOnClickFoxconn();
		        				else setOnclickZxing();
		        			}
		        		} else if(actioncode.equals("SCAN_PHOTO")) {
		        			editor.putBoolean("input_photo", rb_input.isChecked());
		        			editor.putBoolean("skip_photo", cbskip.isChecked());
		        			editor.commit();
		        			if(cbskip.isChecked()) {
		        				if(settings.getBoolean("input_photo", false)) setOnClickInput();
		        				else if(use_honeywell) setOnClickHoneywell();
		        				else if(use_zebra) setOnClickMotorola();
			        			else if(use_foxconn) setOnClickFoxconn();
		        				else setOnclickZxing();
		        			}
		        		}
	                	
		                // The chosen method also starts for this press. With use_foxconn set and
		                // input not chosen, nothing is started here.
		                if(rb_input.isChecked()) startInput();
		                else if(use_honeywell) startHoneywell();
		                else if(use_zebra) startMotorola();
		                else if(use_foxconn) {}
		                else startZxing();
	                	
	    				dialogs.dismiss();
	    			}
	    		});
	    	        
	            dialogs.show();
			}
		});
    }
	
    /**
     * Binds the button straight to the manual entry dialog.
     */
    private void setOnClickInput() {
    	btn_scan_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startInput();
			}
		});
    }
    
    /**
     * The typed text goes through processContent like any scan; an empty field arrives as an empty
     * string, not null.
     */
    private void startInput() {
    	final Dialog dialog = new Dialog(ScanWarehouseActivity.this);
        dialog.setContentView(R.layout.dialog_input_barcode);
        dialog.setTitle(R.string.label);
        submitButton = (Button)dialog.findViewById(R.id.submitBarcodeButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText inp = (EditText)dialog.findViewById(R.id.input_barcode);
				processContent(""+inp.getText());
				dialog.dismiss();
			}
		});
        
        dialog.show();
    }

    /**
     * No listener is attached; the button is only hidden.
     */
    private void setOnClickCT50() {
    	btn_scan_item.setVisibility(View.GONE);
    }
    
    /**
     * Each press reconfigures the Honeywell reader through startHoneywell.
     */
    private void setOnClickHoneywell() {
    	btn_scan_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startHoneywell();
			}
		});
    }
    
    /**
     * Like setOnClickCT50, this only hides the button.
     */
    private void setOnClickFoxconn() {
    	Log.i(TAG, "setOnClickFoxconn()");
    	btn_scan_item.setVisibility(View.GONE);
    }
    
    /**
     * Each press broadcasts the toggle command rather than a separate start or stop command.
     */
    private void setOnClickMotorola() {
    	Log.i(TAG, "----->+setOnClickMotorola()");
    
    	btn_scan_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "-----> SCAN USING MOTOROLA");
				Intent i = new Intent();
			    i.setAction(ACTION_SOFTSCANTRIGGER);
			    i.putExtra(EXTRA_PARAM, DWAPI_TOGGLE_SCANNING);
			    sendBroadcast(i);
			    Toast.makeText(v.getContext(), "Soft scan trigger toggled.", Toast.LENGTH_SHORT).show();
			    Log.i(TAG, "-----> STOP SCAN USING MOTOROLA");
			}
		});
    }
    
    /**
     * Fetches the shared reader again and switches it to automatic trigger control, with the
     * symbologies set by SetSymbologies. The listeners are added again on every call.
     */
    private void startHoneywell() {
    	barcodeReader = MainActivity.getBarcodeObject();
        if (barcodeReader != null) {

            // register bar code event listener
            barcodeReader.addBarcodeListener(this);

            // set the trigger mode to auto control
            try {
                barcodeReader.setProperty("TRIG_CONTROL_MODE", "autoControl");
            } catch (UnsupportedPropertyException e) {
                Toast.makeText(this, "Failed to apply properties", Toast.LENGTH_SHORT).show();
            }
            // register trigger state change listener
            barcodeReader.addTriggerListener(this);

            HashMap<String, Object> properties = new HashMap<String, Object>();
            SetSymbologies.setOn(properties);
            barcodeReader.setProperties(properties);
         }
    }
    
    /**
     * Sends the same toggle broadcast as the setOnClickMotorola listener, without the toast.
     */
    private void startMotorola() {
    	Log.i(TAG, "-----> SCAN USING MOTOROLA");
    	Intent i = new Intent();
	    i.setAction(ACTION_SOFTSCANTRIGGER);
	    i.putExtra(EXTRA_PARAM, DWAPI_TOGGLE_SCANNING);
	    sendBroadcast(i);
    }
    
    private void setOnclickZxing() {
    	btn_scan_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startZxing();
			}
		});
    }
    
    /**
     * If the ZXing scanner app is missing, this opens its store page when a store app is
     * installed, or shows a toast otherwise. If the app is present, it starts a scan for result
     * with request code 0, which onActivityResult handles.
     */
    private void startZxing() {
		
        Boolean app_installed = false;
    	try
        {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which leaves app_installed false.
            this.getPackageManager().getApplicationInfo("com.google.zxing.client.android", 0 );
    		app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {}

        if(app_installed==false) {
           // open the Play Store page of the scanner app, if a store is installed
           for (PackageInfo reamoteApp : this.getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES)) {
    		   // Setting app_installed here only ends the loop and suppresses the toast; no scan
    		   // is started on this press.
    		   if(reamoteApp.packageName.equals("com.google.market") || reamoteApp.packageName.equals("com.android.vending")) { // Google Play Store or vending
    			   startActivity(new Intent("android.intent.action.VIEW", Uri
    			   .parse("http://play.google.com/store/apps/details?id="
    			   + "com.google.zxing.client.android")));
    	           app_installed = true;
    	           break;
    		   }
    	   }
             // Reached only when neither the scanner app nor a store package was found.
             if(app_installed==false) Toast.makeText(getApplicationContext(), "Install PlayStore First",Toast.LENGTH_SHORT).show();
        } else {
	       Log.i(TAG, "SCAN USING  ZXING");
		   Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		   intent.setPackage("com.google.zxing.client.android");
		   intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
		   // Limits decoding to these formats; the result comes back in the "SCAN_RESULT" extra.
		   intent.putExtra("SCAN_FORMATS", "CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE");
		   intent.putExtra("KEY_BULK_MODE", true); 
		   startActivityForResult(intent, 0);
        }
    }
    
    /**
     * Only request code 0 with RESULT_OK yields a barcode. A cancelled scan or any other result
     * leaves scanContent null, and processContent then only shows the "Missing Barcode" snackbar.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cleared first, so a value from an earlier scan is never reused.
		scanContent = null;
		if (requestCode == 0) {		 
			if (resultCode == RESULT_OK) { 
				scanContent = intent.getStringExtra("SCAN_RESULT");				
				Log.i(TAG, "--ZXING-->_IntentResult scanContent"+ scanContent);
			}
		}

		processContent(scanContent);
	}
		
	@Override
    public void onNewIntent(Intent intent) {
    	Log.i(TAG, "-----> onNewIntent USING MOTOROLA");
        handleDecodeData(intent);
    }
    
    /**
     * Reads the decoded string from the broadcast extras; a missing source extra counts as
     * "scanner".
     */
    private void handleDecodeData(Intent intent)
    {
        // check the intent action is for us 
        if(intent!=null && intent.getAction()!=null) {
    	   Log.i(TAG, "handleDecodeData  " +intent.getAction());
	       // contentEquals compares the action characters exactly, so an action with different
	       // case is ignored.
	       if (intent.getAction().contentEquals(ourIntentAction))
	       {
	          String source = intent.getStringExtra(SOURCE_TAG);  //scanner
	          if (source == null)
	              source = "scanner";
	          String data = null;
	          String type = null;
	          Integer msr_datalength = 0;
	          
	          // check for Data Capture decoded data
	          data = intent.getStringExtra(DATA_STRING_TAG);
	          msr_datalength =(data!=null) ? data.length() : 0;
	          if (source.equalsIgnoreCase("scanner") && ((data!=null) && (data.length()>0)))
	          {
	              type = intent.getStringExtra(LABEL_TYPE_TAG);
	              if ((type!=null) && (type.length()>0))
	                  type = type.substring(11);
	              msr_datalength = data.length();
	             
	          }
	          
	         if (source.equalsIgnoreCase("msr")&& (data!=null) && (data.length()>0)) {
	        	 msr_datalength = data.length();
	         }
	             
	         // Shown even for null data, before processContent rejects it.
	         Snackbar.make(findViewById(R.id.scan_warehouse_layout), "Barcode: "+ data, Snackbar.LENGTH_SHORT).show();
	         
	         // A "WB" prefix switches a collection list into waybill mode before processing. The
	         // switch persists for all later scans, so updateEventTable treats them as waybills
	         // too.
	         if(data!=null && data.startsWith("WB") && actioncode.startsWith("COLLECTED_SCAN")) {
	        	 actioncode="COLLECTED_SCAN_WAYBILL";
			 }
			 
	         // Null data reaches processContent, which only shows a snackbar.
	         processContent(data);
	      }
	   }
 	}
    
    /**
     * Routes one barcode by action code. SCAN_IN with use_storage_space asks for a location.
     * SCAN_OUT with a "2." prefix downloads collection detail instead of recording, and any other
     * SCAN_OUT with use_qty_scan_out asks for a quantity. SCAN_PHOTO opens the photo screen, and
     * everything else is recorded at once. Only the first matching branch runs, so a "2." barcode
     * is never recorded as an issue item.
     */
    public void processContent(String aScanContent) {
		Log.i(TAG, "-----> processContent "+aScanContent);
		
		if(aScanContent==null) {
			Snackbar.make(findViewById(R.id.scan_warehouse_layout), "Missing Barcode: "+aScanContent, Snackbar.LENGTH_SHORT).show();
			return;
		}
		
		getResources().getString(R.string.wrong_barcode);
		
		// A final copy for the cancel listeners, which remove it from list so that a Honeywell
		// rescan of the same code is processed again.
		final String finalBarcode=aScanContent;
		Integer storage_id=0;
		
		// Submit starts disabled and is enabled only by clicking a location, so updateEventTable
		// never runs from this dialog without a pick made in it.
		if(use_storage_space && actioncode.equals("SCAN_IN")) {
			final Dialog dialog = new Dialog(ScanWarehouseActivity.this);
			dialog.setContentView(R.layout.dialog_choose_storage);
	    	
	    	submitButton = (Button)dialog.findViewById(R.id.submitButton);
			
	        submitButton.setEnabled(false);
	        // Cancelling drops the barcode without recording anything.
	        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        	public void onCancel(DialogInterface d) {
	        		list.remove(finalBarcode);
	        	}
	        });
	           
	        final RadioGroup rg=(RadioGroup)dialog.findViewById(R.id.driver_radiobuttons);
	           
	        // One radio button per stored location, with the location id as the view id, so
	        // getCheckedRadioButtonId returns the location id directly. With no stored locations
	        // the group is empty, and submit can never be enabled.
	        StoreLocationHelper sdb=new StoreLocationHelper(this);
			List<StorageLocation> allStorageLocations=sdb.getAllStorageLocations();
		
			rg.removeAllViews();
			for(StorageLocation sl:allStorageLocations) {
				RadioButton b=new RadioButton(this);
		    	b.setId(sl.getId());
		    	b.setText(sl.getName());
			    b.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			    b.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Reads the checked id back and looks up its button to get the name;
							// the submit listener reads both fields.
							id_choosen_location=rg.getCheckedRadioButtonId();
							RadioButton dbt=(RadioButton)dialog.findViewById(id_choosen_location);
							choosen_location=""+dbt.getText();
							Toast.makeText(ScanWarehouseActivity.this, ""+id_choosen_location+" "+choosen_location, Toast.LENGTH_SHORT).show();
							submitButton.setEnabled(true);
						}
				});
					
				rg.addView(b);
			}
	           
	        // Records with the picked location and quantity 0.
	        submitButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							
							updateEventTable(aScanContent, choosen_location, id_choosen_location,0);
							
							dialog.dismiss();
						}
					});
			    	    
			dialog.show();
		} else if(aScanContent.startsWith("2.") && actioncode.equals("SCAN_OUT")) {
			Log.i(TAG, "---> starting DownloadBarcodeItemTask, actioncode:"+actioncode+"_COLLECTDETAIL");
			String servletAddress=Config.PROTOCOL+Config.getServer1()+Config.BARCODESERVLET;
			final DownloadBarcodeItemTask task=new DownloadBarcodeItemTask(ScanWarehouseActivity.this);
			task.execute(new String[] { servletAddress, aScanContent, actioncode+"_COLLECTDETAIL"});
			
			// wait up to 20 x 200 ms for the download to finish, off the UI thread
			new Thread(new Runnable() {
				public void run() {
					// If the task stops running within the window, it is cancelled and the wait
					// ends early; otherwise the loop just runs out. Either way,
					// populateIssueHeader then reads whatever "collectdetail" holds at that
					// moment.
					Integer counter=0;
					while(counter<20){
						if(task.running==false) {
							task.cancel(true);
							break;
						}
						try {
							Thread.sleep(200);
						} catch (Exception e) {
					
						}
						counter++;
					}

			
					// The header update touches views, so it has to run on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							populateIssueHeader();
						}
					});
				}
			}).start();
			
		} else if(use_qty_scan_out && actioncode.equals("SCAN_OUT")) {
			// Quantity dialog; cancelling it drops the barcode, as the location dialog does.
			final Dialog dialog = new Dialog(ScanWarehouseActivity.this);
			dialog.setContentView(R.layout.dialog_input_qty);
			submitButton = (Button)dialog.findViewById(R.id.submitButton);
			submitButton.setEnabled(false);
			final EditText input_qty=(EditText)dialog.findViewById(R.id.edit_qty);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					list.remove(finalBarcode);
				}
			});
			
			// Submit is enabled only after the quantity field itself is clicked.
			input_qty.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					submitButton.setEnabled(true);
				}
			});
			submitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String new_qty=input_qty.getText().toString();
					Integer qty=0;
					// Empty input keeps the dialog open with an error. For example, "12" gives qty
					// 12 and an AppEvent quantity of "12".
					if(new_qty.length()>0) {
						qty=Integer.valueOf(new_qty);
						// Issues never ask for a location, so the name is empty and the id 0.
						updateEventTable(finalBarcode, "", 0,qty);
						
						dialog.dismiss();
					} else {
						input_qty.setError(getResources().getString(R.string.qty_required));
						input_qty.setHint(getResources().getString(R.string.enter_qty));
					}
	     		}
				});
				    	    
				dialog.show();
		} else if(actioncode.equals("SCAN_PHOTO")) {
			// Photo scans are not recorded here; the barcode is handed to BarcodePhotoActivity.
			Intent myIntent = new Intent(getApplicationContext(), BarcodePhotoActivity.class);
			myIntent.putExtra("barcode", aScanContent);
			startActivity(myIntent);
		} else {
			// Every other case records with an empty location, id 0 and quantity 0, since
			// storage_id is 0 for both.
			updateEventTable(aScanContent, "", storage_id,storage_id);
		}
	}
    
	/**
	 * Stores one scan and logs an AppEvent. In waybill mode with existing rows, every row is
	 * overwritten with the new barcode and location. Otherwise a barcode not yet seen for this
	 * action code becomes a new row at the top, and a known one only gets its location updated.
	 * The AppEvent is added in all three cases, and in waybill mode the barcode is also saved as
	 * the receiver's waybill.
	 */
	private void updateEventTable(final String barcode,String choosenLocation, Integer id_choosen_location,Integer qty) {
		BarcodeItemHelper ddb= new BarcodeItemHelper(ScanWarehouseActivity.this);
		// Waybill mode keeps the rows of one pair, so a new waybill replaces the barcode on all of
		// them instead of adding a row.
		if(barcodeItems.size()>0 && actioncode.equals("COLLECTED_SCAN_WAYBILL")) {
			
			Iterator<BarcodeItem> i = barcodeItems.iterator();
            while (i.hasNext()) {
               BarcodeItem item = i.next();
               item.setStorageLocation(choosenLocation);
               item.setIdStorageLocation(""+id_choosen_location);
               item.setBarcode(barcode);
               item.setSender(""+idSenderRow);item.setReceiver(""+idReceiverRow);  
               Log.i(TAG,"---->"+item.getAwb()+" "+item.getActioncode()+" "+choosenLocation+" "+id_choosen_location);
               ddb.updateBarcodeItem(item);
            }
		} else if(barcodeExists(barcode)==false) {
			// The row timestamp uses "dd.MM.yy HH:mm", while the AppEvent below uses
			// "yyyyMMddHHmmss".
			BarcodeItem item=new BarcodeItem(client,user,awb,barcode,actioncode,new SimpleDateFormat("dd.MM.yy HH:mm").format(new Date()),"false","");
	        item.setStorageLocation(choosenLocation);
	        item.setIdStorageLocation(""+id_choosen_location);
	        item.setSender(""+idSenderRow);item.setReceiver(""+idReceiverRow);
	        Log.i(TAG,"---->"+item.getAwb()+" "+item.getActioncode()+" "+choosenLocation+" "+id_choosen_location);
	        ddb.addBarcodeItem(item);
	        	
	        // Index 0 puts the newest scan at the top of the list.
	        barcodeItems.add(0, item);
		} else {
			// Every row with this barcode is updated, whatever its action code.
			Iterator<BarcodeItem> i = barcodeItems.iterator();
            while (i.hasNext()) {
               BarcodeItem item = i.next();
               if(item.getBarcode().equals(barcode)) {
            	   item.setIdStorageLocation(""+id_choosen_location);
                   item.setStorageLocation(choosenLocation);
            	   ddb.updateBarcodeItem(item);
               }
            }
		}
		
		adapter.notifyDataSetChanged();
		
		// The local user here holds the "phone" preference and shadows the field user, which
		// carries the "user" preference into BarcodeItem.
		String client_name=settings.getString("client_name", "Logistiqo"+App.CLIENT);
		String user=settings.getString("phone", App.PHONE);
		String vehicle=settings.getString("vehicle", App.VEHICLE);
		
		AppEventHelper db= new AppEventHelper(this);
        try {
        	AppEvent ae=new AppEvent();
        	ae.setNumber(barcode);
        	ae.setBarcode(barcode);
        	ae.setIdReceiver(idReceiverRow);
        	ae.setIdSender(idSenderRow);
			// Issue receiver, collect goods, quantity and storage id are stored as strings;
			// idManifest is always "0" here.
			ae.setIdIssueReceiver(""+idIssueReceiver);
			ae.setPhone(user);ae.setVehicle(vehicle);ae.setClient(client_name);
			ae.setStorageLocation(choosenLocation);ae.setIdStorageLocation(""+id_choosen_location);
			ae.setIdCollectGoods(""+idCollectGoods);
			ae.setQuantity(""+qty);
			ae.setIdManifest("0");
			ae.setActioncode(actioncode);
			ae.setTimestamp(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
			db.addEvent(ae);
			
			Log.i(TAG,"--->"+ae.getBarcode()+" "+actioncode);
			
		    // Writes the waybill into the receiver's detail node and saves it under "jsonShipment",
		    // which onCreate reads.
		    if("COLLECTED_SCAN_WAYBILL".equals(actioncode)) {
		    	JSONObject json_obj=new JSONObject(json);
				JSONArray arr = (JSONArray) json_obj.get("detailnodes");
				JSONObject jo;
				
				// Only the receiver's detail node gets the waybill, and arr.put at the same index
				// replaces that node in place.
				for(int i = 0; i < arr.length(); i++) {
		            jo = arr.getJSONObject(i);
		            if(jo.getInt("id")==idReceiverRow) {
		            	jo.put("waybill", barcode);		  
		            	arr.put(i, jo);
		            }
				}
				
				json_obj.put("detailnodes", arr);
				
				editor.putString("jsonShipment", json_obj.toString());
				editor.commit();
		    }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Reads the collect detail saved under "collectdetail" and shows the first node's receiver. An
     * empty preference or an empty nodes array changes nothing, and parse errors are only logged.
     */
    private void populateIssueHeader() {
    	String collect=settings.getString("collectdetail", "");
    	Log.i(TAG, "----->"+collect);
    	if(collect.length()>0) {
    		try { 
    			JSONObject json_obj=new JSONObject(collect);
				JSONArray arr = (JSONArray) json_obj.get("nodes");
		    	
				if(arr.length()>0) {
					 JSONObject jo=arr.getJSONObject(0);
					
					 issue_receiver.setText(jo.optString("receiver")); 
					 issue_view.setVisibility(View.VISIBLE);
					 
					 // From here on, every AppEvent carries this receiver id.
					 idIssueReceiver=jo.getInt("idreceiver");
				}
				
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
     
    /**
     * A barcode counts as present only together with the current actioncode. For example, with a
     * row ("A", "SCAN_IN") and actioncode "SCAN_IN", "A" is found. Under "SCAN_OUT" it is not, so
     * updateEventTable adds a second row for "A".
     */
    private boolean barcodeExists(String barcode) {
    	Iterator<BarcodeItem> i = barcodeItems.iterator();
        while (i.hasNext()) {
        	BarcodeItem item = i.next();
        	Log.i(TAG,"--->"+item.getActioncode()+" "+actioncode);
            if(item.getBarcode().equals(barcode) && actioncode.equals(item.getActioncode())) {
            	return true;
            }
        }
        return false;
    }
    
}
