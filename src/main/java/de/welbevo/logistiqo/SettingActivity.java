/*
 * Shows device, app and account details read from the "logistiqo_preferences" store and lets the
 * user edit phone, dial code, email and text size. onCreate fills the read-only labels and the
 * edit fields from those preferences, and a checkbox shows or hides the edit area. The submit
 * button writes the fields through one shared editor and resets the per-workflow keys for
 * stocktake, receipt and picklist. It then sets with_waybill from alpha2 and, if the boxes are
 * ticked, wipes local tables and refetches reference data, or clears phone verification.
 * getDeviceName and capitalize build the device label.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.contentproviders.AppAwbContentProvider;
import de.welbevo.logistiqo.contentproviders.AppOrderContentProvider;
import de.welbevo.logistiqo.contentproviders.ManifestContentProvider;
import de.welbevo.logistiqo.contentproviders.PalletizeContentProvider;
import de.welbevo.logistiqo.contentproviders.PicklistContentProvider;
import de.welbevo.logistiqo.sqllitehelper.AppDriverHelper;
import de.welbevo.logistiqo.sqllitehelper.AppEventHelper;
import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitehelper.AppProblemTypeHelper;
import de.welbevo.logistiqo.sqllitehelper.ArticleShipmentHelper;
import de.welbevo.logistiqo.sqllitehelper.BarcodeItemHelper;
import de.welbevo.logistiqo.sqllitehelper.BarcodeTypeHelper;
import de.welbevo.logistiqo.sqllitehelper.CheckboxDetailHelper;
import de.welbevo.logistiqo.sqllitehelper.ImageItemHelper;
import de.welbevo.logistiqo.sqllitehelper.PalletArticleHelper;
import de.welbevo.logistiqo.sqllitehelper.PalletExchangeItemHelper;
import de.welbevo.logistiqo.sqllitehelper.PalletHelper;
import de.welbevo.logistiqo.sqllitehelper.ScanManifestItemHelper;
import de.welbevo.logistiqo.sqllitehelper.ScanRetourItemHelper;
import de.welbevo.logistiqo.sqllitehelper.StatusItemHelper;
import de.welbevo.logistiqo.sqllitehelper.StoreLocationHelper;
import de.welbevo.logistiqo.sqllitetables.AppEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SettingActivity extends AppCompatActivity {

    private static final String TAG = "SettingActivity";
    EditText phone_setting, country_setting, email_setting, text_size_setting;
    CheckBox change_values_cb, reset_db, reset_nexmo;
    LinearLayout change_values_layout;
    Button submit_setting;
    /**
     * Opened once in onCreate; the click handlers read from it after their own writes, so the
     * labels show the stored values rather than the raw field text.
     */
    SharedPreferences settings;
    /**
     * One editor is shared by every submit click, so each write must be followed by apply or
     * commit before it is stored.
     */
    SharedPreferences.Editor editor;
    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        context =this;
        getSupportActionBar().setTitle(getResources().getString(R.string.action_settings));
        // Mode 0 is Context.MODE_PRIVATE; the same file name is used again inside the reset branch
        // and shown on screen.
        settings = getSharedPreferences("logistiqo_preferences",0);
        editor=settings.edit();
        // These fallbacks are what the version label shows if the package lookup below throws:
        // "Logistiqo Not Found 0".
        String version="Not Found";
        Integer versionCode=0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (Exception e) { }

        ((TextView)findViewById(R.id.email_name)).setText(settings.getString("email",""));
        ((TextView)findViewById(R.id.device_name)).setText(getDeviceName());
        ((TextView)findViewById(R.id.init_name)).setText(settings.getString("init","-"));
        ((TextView)findViewById(R.id.verifiedon)).setText(settings.getString("verified","Not Verified"));
        ((TextView)findViewById(R.id.version_name)).setText("Logistiqo "+ version+ " " + versionCode);
        ((TextView)findViewById(R.id.clientdb)).setText(settings.getString("client_name",""));
        ((TextView)findViewById(R.id.name_setting)).setText(settings.getString("name",""));
        ((TextView)findViewById(R.id.preferences_name)).setText("logistiqo_preferences");
        ((TextView)findViewById(R.id.with_airwaybill)).setText(settings.getBoolean("with_airwaybill",false)+"");
        ((TextView)findViewById(R.id.with_warehouse)).setText(settings.getBoolean("with_warehouse",false)+"");
        ((TextView)findViewById(R.id.with_manifest)).setText(settings.getBoolean("with_manifest",false)+"");
        ((TextView)findViewById(R.id.with_article)).setText(settings.getBoolean("with_article",false)+"");
        ((TextView)findViewById(R.id.with_waybill)).setText(settings.getBoolean("with_waybill",false)+"");
        ((TextView)findViewById(R.id.iscustomer)).setText(settings.getBoolean("iscustomer",false)+"");
        ((TextView)findViewById(R.id.isdriver)).setText(settings.getBoolean("isperson",false)+"");
        ((TextView)findViewById(R.id.isvehicle)).setText(settings.getBoolean("isvehicle",false)+"");
        ((TextView)findViewById(R.id.phone_setting_text)).setText(settings.getString("phone",""));
        ((TextView)findViewById(R.id.country_setting_text)).setText(settings.getString("countryCode",""));
        ((TextView)findViewById(R.id.alpha2_setting_text)).setText(settings.getString("alpha2",""));
        ((TextView)findViewById(R.id.server_name)).setText(Config.getServer1().split(":")[0]);
        ((TextView)findViewById(R.id.text_size_text)).setText(settings.getString("text_size","21"));

        change_values_layout = (LinearLayout)findViewById(R.id.change_values_layout);
        phone_setting =(EditText)findViewById(R.id.phone_setting);
        country_setting =(EditText)findViewById(R.id.country_setting);
        email_setting =(EditText)findViewById(R.id.email_setting);
        text_size_setting=(EditText)findViewById(R.id.text_size_setting);
        // The edit area starts hidden, while the fields are filled now so they hold the current
        // values when it is opened.
        change_values_layout.setVisibility(View.GONE);
        phone_setting.setText(settings.getString("phone",""));
        country_setting.setText(settings.getString("countryCode",""));
        email_setting.setText(settings.getString("email",""));
        text_size_setting.setText(settings.getString("text_size","21"));
        reset_db=(CheckBox)findViewById(R.id.reset_db);
        reset_nexmo=(CheckBox)findViewById(R.id.reset_nexmo);



        change_values_cb=(CheckBox) findViewById(R.id.change_values_cb);
        change_values_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the edit area while the box is ticked and hides it again when unticked;
                // the keyboard is closed in both cases.
                if ( change_values_cb.isChecked()) {
                    change_values_layout.setVisibility(View.VISIBLE);
                }
                else {
                    change_values_layout.setVisibility(View.GONE);
                }
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                Snackbar.make(view, "Change Phone or Country!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        submit_setting=(Button)findViewById(R.id.submit_setting);
        submit_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Field text is stored as typed, with no checks; text_size stays a string, and
                // "21" is the default wherever it is read.
                editor.putString("phone",phone_setting.getText().toString());
                editor.putString("countryCode",country_setting.getText().toString());
                editor.putString("email",email_setting.getText().toString());
                editor.putString("text_size",text_size_setting.getText().toString());
                /* clear all values about receipt, picklist stocktake */
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd.MM.yyyy");
                // The pattern gives a two-digit day and month and a four-digit year joined by
                // dots, and this one value is stored as each prefix's date.
                String currentDateandTime = simpleDateFormat.format(new Date());
                String[] names={"stocktake_","receipt_","picklist_"};

                // Each prefix gets the same eleven keys, such as "receipt_" plus "items" giving
                // "receipt_items". All are emptied except llc, which is set to "0".
                for (String n : names) {
                    editor.putString(n+"date", currentDateandTime);
                    editor.putString(n+"barcode_type", "");
                    editor.putString(n+"damage_report", "");
                    editor.putString(n+"storage_space", "");
                    editor.putString(n+"product", "");
                    editor.putString(n+"receipt", "");
                    editor.putString(n+"items", "");
                    editor.putString(n+"slc", "");
                    editor.putString(n+"llc", "0");
                    editor.putString(n+"lot", "");
                    editor.putString(n+"pallet", "");
                }
                // The ISO country code (pref alpha2) decides; the country field holds the dial code.
                if(settings.getString("alpha2","").equals("ZA")) {
                    editor.putBoolean("with_waybill",true);
                }
                else {
                    editor.putBoolean("with_waybill",false);
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the next line already reads the new with_waybill.
                editor.apply();
                ((TextView)findViewById(R.id.with_waybill)).setText(settings.getBoolean("with_waybill",false)+"");

                // Runs only when the reset box is ticked. The content provider tables are emptied
                // first, then each helper's table, then processed events, and after that the
                // reference data is fetched again.
                if(reset_db.isChecked()){
                    // Each provider URI gets a trailing "/" and a null selection, so delete is
                    // asked to remove every row the provider serves for that path.
                    Uri uri = Uri.parse(AppOrderContentProvider.APPORDER_URI +"/");
                    getContentResolver().delete(uri, null, null);
                    uri = Uri.parse(AppAwbContentProvider.APPAWB_URI +"/");
                    getContentResolver().delete(uri, null, null);
                    uri = Uri.parse(ManifestContentProvider.MANIFEST_URI +"/");
                    getContentResolver().delete(uri, null, null);
                    uri = Uri.parse(PalletizeContentProvider.PALLETIZE_URI +"/");
                    getContentResolver().delete(uri, null, null);
                    uri = Uri.parse(PicklistContentProvider.PICKLIST_URI +"/");
                    getContentResolver().delete(uri, null, null);
                    new AppOrderStatusHelper(context).deleteAllOrderStatus();
                    new AppDriverHelper(context).deleteAllDriver();
                    new ArticleShipmentHelper(context).deleteAllArticle();
                    new StoreLocationHelper(context).deleteAllStorageLocation();
                    new ScanManifestItemHelper(context).deleteAllScanManifestItems();
                    new ScanRetourItemHelper(context).deleteAllScanRetourItems();
                    new AppProblemTypeHelper(context).deleteAllProblemType();
                    new BarcodeItemHelper(context).deleteAllBarcodeItems();
                    new BarcodeTypeHelper (context).deleteAllBarcodeType();
                    new PalletHelper(context).deleteAllPallet();
                    new PalletArticleHelper(context).deleteAllPallet();
                    new PalletExchangeItemHelper(context).deleteAllPalletExchangeItem();
                    new CheckboxDetailHelper(context).deleteAllCheckboxDetail();
                    new ImageItemHelper(context).deleteAllImageItem();
                    new StatusItemHelper(context).deleteAllStatusItem();
                    AppEventHelper appEventHelper =new AppEventHelper(context);
                    // Only processed events are fetched and deleted one by one. Events not yet
                    // processed stay in the table.
                    List<AppEvent> appEvents = appEventHelper.getAllProcessedEvents();
                    for (AppEvent appEvent:
                         appEvents) {
                        appEventHelper.deleteEvent(appEvent);
                        Log.i(TAG,"xx    :"+appEvent.getId());
                    }


                    Log.i("--->", "starting DownloadDriverTask");
                    // Reads the same preferences file as the field, under the same name, so
                    // use_storage_space below sees the values applied above.
                    SharedPreferences settings = getSharedPreferences("logistiqo_preferences",0);
                    // Each servlet URL is built as protocol, then server, then the servlet path.
                    // Drivers, statuses and problem types are always refetched after a reset.
                    String driverServletPath = Config.PROTOCOL + Config.getServer1() + Config.DRIVERSERVLET;
                    new DownloadDriverTask(SettingActivity.this).execute(driverServletPath);
                    /* retrive all status items */
                    Log.i(TAG, "---> starting DownloadStatusTask");
                    String statusServletPath = Config.PROTOCOL + Config.getServer1() + Config.STATUSSERVLET;
                    new DownloadStatusTask(SettingActivity.this).execute(statusServletPath);
                    /* retrive all problem types */
                    Log.i(TAG, "---> starting DownloadStatusTask");
                    String problemtypeServletPath = Config.PROTOCOL + Config.getServer1() + Config.PROBLEM_TYPE_SERVLET;
                    new DownloadProblemTypeTask(SettingActivity.this).execute(problemtypeServletPath);
                    /* retrive all store locations */
                    if (settings.getBoolean("use_storage_space", true)) {
                        Log.i(TAG, "---> starting DownloadStorageLocationTask");
                        String servletPath = Config.PROTOCOL + Config.getServer1() + Config.STORE_LOC_SERVLET;
                        new DownloadStorageLocationTask(SettingActivity.this).execute(servletPath);
                    }

                    // This is staged on the shared editor after apply() has run, so it is written
                    // by its own apply() here.
                    editor.putString("client_name","");
                    editor.apply();
            }
                // Runs after the phone was saved from the field, so a ticked box overrides it:
                // phone ends as "" and verified as "Not Verified". commit writes synchronously
                // before the labels are refreshed.
                if(reset_nexmo.isChecked()){
                    editor.putString("verified","Not Verified");
                    editor.putString("phone","");
                    editor.commit();
                }

                // Unticking and hiding here returns the screen to its opening state. The labels
                // below reread the stored values, so a cleared phone shows as empty.
                change_values_cb.setChecked(false);
                change_values_layout.setVisibility(View.GONE);
                ((TextView)findViewById(R.id.phone_setting_text)).setText(settings.getString("phone",""));
                ((TextView)findViewById(R.id.country_setting_text)).setText(settings.getString("countryCode",""));
                ((TextView)findViewById(R.id.email_name)).setText(settings.getString("email",""));
                ((TextView)findViewById(R.id.text_size_text)).setText(settings.getString("text_size","21"));

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                Snackbar.make(view, "The new values are saved!", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }

    /**
     * Avoids repeating the maker when the model string already begins with it. For example, maker
     * "maker" and model "M1" give "Maker M1", while model "maker M1" gives "Maker M1" from the
     * model alone.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input gives "". Otherwise only the first character is uppercased and the rest
     * is kept: "maker" becomes "Maker", and "Maker" is returned unchanged.
     */
    private String capitalize(String s) {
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
