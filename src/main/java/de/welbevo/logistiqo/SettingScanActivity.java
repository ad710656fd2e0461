/*
 * Shows a form of 31 checkboxes, each mirroring one boolean of the same name in the
 * "logistiqo_preferences" store, and writes them back only when the submit button is pressed.
 * onCreate first finds every box, then sets each one from its stored key, then installs the click
 * listener. The click listener puts all 31 values through one shared editor and applies them
 * together, so after any click the stored set is complete. Toggling boxes and leaving the screen
 * without pressing submit stores nothing.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

public class SettingScanActivity extends AppCompatActivity {

    private static final String TAG = "SettingActivity";
    /**
     * Handle to the same preference file that ShipmentArticleActivity reads its stored order from,
     * so the key names here share one namespace with that screen.
     */
    SharedPreferences settings;
    /**
     * Created once in onCreate and reused by every click; each click puts all keys again before
     * apply, so an earlier click never leaves partial values behind.
     */
    SharedPreferences.Editor editor;
    Context context;

    /**
     * The use_* boxes default to checked and the input_* and skip_* boxes default to unchecked
     * when their key has never been stored; each field name equals the preference key it reads and
     * writes.
     */
    CheckBox use_honeywell, use_foxconn, use_zebra, use_ct50, use_askey, use_virtual,
            use_webfleet, use_storage_space, use_qty_scan_out, input_awb,
            input_awb_out, input_awb_receipt, input_col, input_in,
            input_out, input_photo, input_wb, skip_awb, skip_awb_out,
            skip_awb_receipt, skip_col, skip_in, skip_out, skip_photo,
            skip_wb, input_tolh, input_todel, input_frlh, skip_tolh, skip_todel, skip_frlh;

    Button submit_setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_scan);


        // The title comes from a string resource, so it follows the device language like the rest
        // of the resources.
        getSupportActionBar().setTitle( this.getResources().getString( R.string.action_settings_scan ) );

        context = this;
        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        settings = getSharedPreferences("logistiqo_preferences", 0);
        editor = settings.edit();

        // All lookups must run before the setChecked calls below; an id missing from
        // activity_setting_scan leaves its field null and the later setChecked throws a
        // NullPointerException.
        use_askey = (CheckBox) findViewById(R.id.use_askey);
        use_foxconn = (CheckBox) findViewById(R.id.use_foxconn);
        use_honeywell = (CheckBox) findViewById(R.id.use_honeywell);
        use_zebra = (CheckBox) findViewById(R.id.use_zebra);
        use_ct50 = (CheckBox) findViewById(R.id.use_ct50);
        use_virtual = (CheckBox) findViewById(R.id.use_virtual);
        use_webfleet = (CheckBox) findViewById(R.id.use_webfleet);
        use_storage_space = (CheckBox) findViewById(R.id.use_storage_space);
        use_qty_scan_out = (CheckBox) findViewById(R.id.use_qty_scan_out);

        input_wb = (CheckBox) findViewById(R.id.input_wb);
        input_col = (CheckBox) findViewById(R.id.input_col);
        input_in = (CheckBox) findViewById(R.id.input_in);
        input_out = (CheckBox) findViewById(R.id.input_out);
        input_awb = (CheckBox) findViewById(R.id.input_awb);
        input_awb_out = (CheckBox) findViewById(R.id.input_awb_out);
        input_awb_receipt = (CheckBox)  findViewById(R.id.input_awb_receipt);
        input_photo = (CheckBox) findViewById(R.id.input_photo);
        input_tolh = (CheckBox) findViewById(R.id.input_tolh);
        input_todel = (CheckBox) findViewById(R.id.input_todel);
        input_frlh = (CheckBox) findViewById(R.id.input_frlh);

        skip_wb = (CheckBox) findViewById(R.id.skip_wb);
        skip_col = (CheckBox) findViewById(R.id.skip_col);
        skip_in = (CheckBox) findViewById(R.id.skip_in);
        skip_out = (CheckBox) findViewById(R.id.skip_out);
        skip_photo = (CheckBox) findViewById(R.id.skip_photo);
        skip_awb = (CheckBox) findViewById(R.id.skip_awb);
        skip_awb_receipt = (CheckBox) findViewById(R.id.skip_awb_receipt);
        skip_awb_out = (CheckBox) findViewById(R.id.skip_awb_out);
        skip_tolh = (CheckBox) findViewById(R.id.skip_tolh);
        skip_todel = (CheckBox) findViewById(R.id.skip_todel);
        skip_frlh = (CheckBox) findViewById(R.id.skip_frlh);

        // The second argument is the value shown when the key is absent, for example on a fresh
        // install use_honeywell appears checked although nothing is stored yet; it is first
        // written as true only when submit is pressed.
        use_honeywell.setChecked(settings.getBoolean("use_honeywell", true));
        use_foxconn.setChecked(settings.getBoolean("use_foxconn", true));
        use_ct50.setChecked(settings.getBoolean("use_ct50", true));
        use_zebra.setChecked(settings.getBoolean("use_zebra", true));
        use_askey.setChecked(settings.getBoolean("use_askey", true));
        use_virtual.setChecked(settings.getBoolean("use_virtual", true));
        use_webfleet.setChecked(settings.getBoolean("use_webfleet", true));
        use_storage_space.setChecked(settings.getBoolean("use_storage_space", true));
        use_qty_scan_out.setChecked(settings.getBoolean("use_qty_scan_out", true));
        // Input boxes start unchecked until a value has been saved, so a missing key reads as
        // false.
        input_awb.setChecked(settings.getBoolean("input_awb", false));
        input_awb_out.setChecked(settings.getBoolean("input_awb_out", false));
        input_awb_receipt.setChecked(settings.getBoolean("input_awb_receipt", false));
        input_col.setChecked(settings.getBoolean("input_col", false));
        input_frlh.setChecked(settings.getBoolean("input_frlh", false));
        input_in.setChecked(settings.getBoolean("input_in", false));
        input_out.setChecked(settings.getBoolean("input_out", false));
        input_photo.setChecked(settings.getBoolean("input_photo", false));
        input_todel.setChecked(settings.getBoolean("input_todel", false));
        input_tolh.setChecked(settings.getBoolean("input_tolh", false));
        input_wb.setChecked(settings.getBoolean("input_wb", false));
        // Skip boxes use the same false default as the input boxes.
        skip_awb.setChecked(settings.getBoolean("skip_awb", false));
        skip_awb_out.setChecked(settings.getBoolean("skip_awb_out", false));
        skip_awb_receipt.setChecked(settings.getBoolean("skip_awb_receipt", false));
        skip_col.setChecked(settings.getBoolean("skip_col", false));
        skip_frlh.setChecked(settings.getBoolean("skip_frlh", false));
        skip_in.setChecked(settings.getBoolean("skip_in", false));
        skip_out.setChecked(settings.getBoolean("skip_out", false));
        skip_photo.setChecked(settings.getBoolean("skip_photo", false));
        skip_todel.setChecked(settings.getBoolean("skip_todel", false));
        skip_tolh.setChecked(settings.getBoolean("skip_tolh", false));
        skip_wb.setChecked(settings.getBoolean("skip_wb", false));

        submit_setting = (Button) findViewById(R.id.submit_setting);
        // The listener reads the boxes at click time, so whatever the user toggled since onCreate
        // is what gets saved.
        submit_setting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each key string must match the one read in onCreate exactly; a different
                // spelling would make a box load one key and save another, so its saved state
                // would never come back.
                editor.putBoolean("use_zebra", use_zebra.isChecked());
                editor.putBoolean("use_honeywell", use_honeywell.isChecked());
                editor.putBoolean("use_foxconn", use_foxconn.isChecked());
                editor.putBoolean("use_askey", use_askey.isChecked());
                editor.putBoolean("use_ct50", use_ct50.isChecked());
                editor.putBoolean("use_virtual", use_virtual.isChecked());
                editor.putBoolean("use_webfleet", use_webfleet.isChecked());
                editor.putBoolean("use_storage_space", use_storage_space.isChecked());
                editor.putBoolean("use_qty_scan_out", use_qty_scan_out.isChecked());
                editor.putBoolean("input_awb", input_awb.isChecked());
                editor.putBoolean("input_awb_out", input_awb_out.isChecked());
                editor.putBoolean("input_awb_receipt", input_awb_receipt.isChecked());
                editor.putBoolean("input_col", input_col.isChecked());
                editor.putBoolean("input_frlh", input_frlh.isChecked());
                editor.putBoolean("input_in", input_in.isChecked());
                editor.putBoolean("input_out", input_out.isChecked());
                editor.putBoolean("input_photo", input_photo.isChecked());
                editor.putBoolean("input_todel", input_todel.isChecked());
                editor.putBoolean("input_tolh", input_tolh.isChecked());
                editor.putBoolean("input_wb", input_wb.isChecked());
                editor.putBoolean("skip_awb", skip_awb.isChecked());
                editor.putBoolean("skip_awb_out", skip_awb_out.isChecked());
                editor.putBoolean("skip_awb_receipt", skip_awb_receipt.isChecked());
                editor.putBoolean("skip_col", skip_col.isChecked());
                editor.putBoolean("skip_frlh", skip_frlh.isChecked());
                editor.putBoolean("skip_in", skip_in.isChecked());
                editor.putBoolean("skip_out", skip_out.isChecked());
                editor.putBoolean("skip_photo", skip_photo.isChecked());
                editor.putBoolean("skip_todel", skip_todel.isChecked());
                editor.putBoolean("skip_tolh", skip_tolh.isChecked());
                editor.putBoolean("skip_wb", skip_wb.isChecked());

                // apply updates the in-memory preferences at once and writes to disk in the
                // background without reporting a result; the activity is not finished, so the
                // screen stays open after saving.
                editor.apply();
            }
        });
    }
}
