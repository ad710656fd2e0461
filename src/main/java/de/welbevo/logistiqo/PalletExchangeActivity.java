/*
 * Records the pallets handed over, received and damaged at one stop of the current shipment and
 * lists what has been saved for it. onCreate fills a spinner with the transport units flagged for
 * exchange and reads the shipment id, the client id and the planned pallet rows from the shipment
 * JSON. It then lists the items already stored for that shipment id. Each save builds a
 * PalletExchangeItem from the form, the preferences, the intent extras and the current location,
 * stores it through PalletExchangeItemHelper, and refills the list from the database.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.sqllitehelper.PalletExchangeItemHelper;
import de.welbevo.logistiqo.sqllitehelper.TransportUnitHelper;
import de.welbevo.logistiqo.sqllitetables.PalletExchangeItem;
import de.welbevo.logistiqo.sqllitetables.TransportUnit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records the pallets exchanged at the sender or receiver of the shipment stored as JSON in
 * preferences. Each save stores a new PalletExchangeItem under the shipment id, which
 * PalletExchangeService uploads and the pallet checks of the sign and OK buttons read.
 */
public class PalletExchangeActivity extends AppCompatActivity {

    private static final String TAG = "PalletExchangeActivity";
    /**
     * Format of createdOn: two-digit year, resolved to the second.
     */
    static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
    Context context;
    SharedPreferences settings;
    /**
     * Defaults when the shipment JSON is missing or unreadable: idMaster stays 0, so items are
     * listed and saved under shipment "0", and clientId stays 1.
     */
    Integer idMaster = 0, idSenderRow = 0, idReceiverRow = 0, clientId = 1;
    /**
     * Chooses the stop row: "COLLECTED" uses idSenderRow, and any other code uses idReceiverRow.
     */
    String action_code = "";
    /**
     * Indexed like the spinner entries, so the spinner position selects the unit directly.
     */
    ArrayList<TransportUnit> units = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter, so it is refilled in place and
     * notifyDataSetChanged shows the new rows.
     */
    ArrayList<PalletExchangeItem> items;
    PalletExchangeItemHelper palletExchangeItemHelper;
    PalletExchangeItemAdapter adapter;
    Spinner unit;
    EditText submitted, obtained, damaged, remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pallet_exchange);
        getSupportActionBar().setTitle(getResources().getString(R.string.pallets_exchange));
        context = this;
        settings = getSharedPreferences("logistiqo_preferences", 0);
        palletExchangeItemHelper = new PalletExchangeItemHelper(this);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras; missing row ids read as 0.
        action_code = extras.getString("actioncode", "");
        idSenderRow = extras.getInt("idSenderRow");
        idReceiverRow = extras.getInt("idReceiverRow");

        unit = (Spinner) findViewById(R.id.pallet_exchange_unit);
        submitted = (EditText) findViewById(R.id.pallet_exchange_submitted);
        obtained = (EditText) findViewById(R.id.pallet_exchange_obtained);
        damaged = (EditText) findViewById(R.id.pallet_exchange_damaged);
        remark = (EditText) findViewById(R.id.pallet_exchange_remark);

        // only units marked for exchange can be chosen
        for (TransportUnit tu : new TransportUnitHelper(this).getAllTransportUnits()) {
            if (tu.getExchange()) units.add(tu);
        }
        // Sorted before the names are collected, so the name list and units keep the same order
        // and indexes.
        Collections.sort(units, new TransportUnitComparator());
        List<String> names = new ArrayList<>();
        for (TransportUnit tu : units) names.add(tu.getName());
        ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unit.setAdapter(unitAdapter);

        // The shipment comes from preferences, as in the sign and extras screens, so the id
        // stored here is the one their pallet checks look up.
        try {
            JSONObject jsonObj = new JSONObject(settings.getString("jsonShipment", ""));
            // If "id" is absent, getInt throws and control jumps to the catch block; idMaster
            // stays 0, clientId stays 1 and no planned text is shown.
            idMaster = jsonObj.getInt("id");
            clientId = jsonObj.optInt("clientId", 1);
            JSONArray rows = jsonObj.optJSONArray("palletnodes");
            String planned = "";
            if (rows != null) {
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    // Each palletnodes row adds one line. A row {quantity: 3, unit: "box"} adds
                    // "\n3 box"; a missing quantity counts as 1.
                    planned += "\n" + row.optInt("quantity", 1) + " " + row.optString("unit", "");
                }
            }
            // The planned text is set only when at least one row was read, so the layout's own
            // text stays otherwise.
            if (!planned.isEmpty())
                ((TextView) findViewById(R.id.pallet_exchange_planned)).setText(getResources().getString(R.string.planned) + ":" + planned);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The shipment id is passed as a string to the helper lookup.
        items = palletExchangeItemHelper.getPalletExchangeItemsByShipmentMaster(idMaster.toString());
        adapter = new PalletExchangeItemAdapter(this, R.layout.pallet_exchange_item_row, items);
        ((ListView) findViewById(R.id.pallet_exchange_list)).setAdapter(adapter);

        Button btnSave = (Button) findViewById(R.id.btn_pallet_exchange_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = unit.getSelectedItemPosition();
                // The position is -1 when the spinner is empty, meaning no unit is flagged for
                // exchange, and nothing is saved.
                if (position < 0) return;
                // At least one of the three counts must be entered; blank ones are stored as 0 by
                // toInt.
                if (submitted.getText().length() == 0 && obtained.getText().length() == 0 && damaged.getText().length() == 0) {
                    submitted.setError(getResources().getString(R.string.qty_required));
                    return;
                }

                PalletExchangeItem item = new PalletExchangeItem();
                item.setIdCompany(clientId);
                // The carrier comes from the "idcompany" preference, 0 when unset.
                item.setIdCarrier(settings.getInt("idcompany", 0));
                item.setIdShipment(idMaster);
                item.setIdShipmentDetail(action_code.equals("COLLECTED") ? idSenderRow : idReceiverRow);
                item.setUnit(units.get(position).getName());
                item.setQtyOut(toInt(submitted));
                item.setQtyIn(toInt(obtained));
                item.setQtyDamaged(toInt(damaged));
                item.setRemark(remark.getText().toString());
                item.setActioncode(action_code);
                // Stored as non-processed, which is the state PalletExchangeService selects for upload.
                item.setProcessed(false);
                item.setCreatedOn(sdf.format(new Date()));
                item.setCreatedBy(settings.getString("phone", ""));
                // Without a location fix, lat and lng are not set on the item.
                if (App.mCurrentLocation != null) {
                    item.setLat("" + App.mCurrentLocation.getLatitude());
                    item.setLng("" + App.mCurrentLocation.getLongitude());
                }
                Log.i(TAG, item.toString());
                palletExchangeItemHelper.addpalletExchangeItem(item);

                // The list is reloaded from the database rather than appended to, so it shows the
                // stored rows in the order the helper returns them.
                items.clear();
                items.addAll(palletExchangeItemHelper.getPalletExchangeItemsByShipmentMaster(idMaster.toString()));
                adapter.notifyDataSetChanged();
                // Only the text fields are cleared; the unit selection stays for the next entry.
                submitted.setText("");
                obtained.setText("");
                damaged.setText("");
                remark.setText("");
                Toast.makeText(context, units.get(position).getName(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Blank or whitespace-only text gives 0; text that is not an integer makes Integer.parseInt
     * throw, and nothing here catches it.
     */
    private int toInt(EditText editText) {
        String s = editText.getText().toString().trim();
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }
}
