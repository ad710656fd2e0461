/*
 * Shows a damage report form whose rows come from the database and whose answers persist in shared
 * preferences as a JSON string. On create it reads the action code and settings prefix from the
 * intent, builds the row list from the barcode types for that code and the stored barcode type,
 * and patches stored answers into it by id. Only then does it hand the list to
 * DamageReportAdapter, which writes every later change back under the same key. The reset menu
 * entry blanks the stored string and rebuilds the rows from the database.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.sqllitehelper.BarcodeTypeHelper;
import de.welbevo.logistiqo.sqllitehelper.CheckboxDetailHelper;
import de.welbevo.logistiqo.sqllitetables.BarcodeType;
import de.welbevo.logistiqo.sqllitetables.CheckboxDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DamageReportActivity extends AppCompatActivity {

    static final String TAG = "DamageReportActivity";

    CheckboxDetailHelper sql = new CheckboxDetailHelper(this);
    BarcodeTypeHelper barcodeTypeHelper = new BarcodeTypeHelper(this);

    SharedPreferences settings;
    SharedPreferences.Editor editor;

    Context context;

    /**
     * Prefix for every preference key this screen uses, e.g. "in" gives "inbarcode_type" and
     * "indamage_report", so each action keeps its own form state.
     */
    String settingsaction = "";
    String actioncode = "";
    String barcode_type = "";

    ListView damage_report_list;
    DamageReportAdapter adapter;

    /**
     * Rows shown in the form; initCBs replaces this with a new list each time, so an adapter built
     * earlier keeps the old objects.
     */
    private ArrayList<CheckboxDetail> checkboxDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_damage_report);

        getSupportActionBar().setTitle(getResources().getString(R.string.damage_report));

        settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
        editor = settings.edit();

        context = this;

        Bundle extras = getIntent().getExtras();
        actioncode = extras.getString("actioncode");
        settingsaction = extras.getString("settingsaction");
        // Empty string when no barcode type was stored for this action.
        barcode_type = settings.getString(settingsaction+"barcode_type", "");

        // Order matters: the list must exist before updateJsonValue patches stored answers into
        // it, and the adapter is built after both so its first draw shows the restored values.
        initCBs();

        // A malformed or incomplete stored string raises here; entries handled before the bad one
        // stay applied and the form still opens.
        try {
            updateJsonValue();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        damage_report_list = ( ListView ) findViewById( R.id.damage_report_list );
        adapter = new DamageReportAdapter(this, R.layout.damage_report_row, checkboxDetails, settingsaction);
        damage_report_list.setAdapter(adapter);
        damage_report_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "---->onItemClick");
                // The adapter holds the same CheckboxDetail instances as checkboxDetails, so this
                // is the object the form edits.
                CheckboxDetail cb = (CheckboxDetail) parent.getItemAtPosition(position);
                Toast.makeText(context,
                        "Clicked on Row: " + cb.getName(),
                        Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_damage_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.reset_form:
                // reset
                initCBs();

                // initCBs has already built fresh objects from the database; blanking the string
                // means a later restore finds nothing. A new adapter is set because the old one
                // holds its own list of the previous objects.
                editor.putString(
                        settingsaction+"damage_report",
                        ""
                );
                // commit writes synchronously, so the cleared value is stored before the list is
                // redrawn.
                editor.commit();

                adapter = new DamageReportAdapter(this, R.layout.damage_report_row, checkboxDetails, settingsaction);
                damage_report_list.setAdapter(adapter);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Init the list of CBs from the database
     */
    private void initCBs() {

        List<BarcodeType> barcodeTypes = barcodeTypeHelper.getBarcodeTypesForCodeAndType(actioncode, barcode_type);

        checkboxDetails = new ArrayList<CheckboxDetail>();

        // Each barcode type contributes the details of its left group followed by its right group,
        // so rows appear in barcode-type order, left before right.
        for ( BarcodeType barcodeType : barcodeTypes ){
            checkboxDetails.addAll( sql.getAllCheckboxDetailsByIdAppCB(barcodeType.getCbleft()) );
            checkboxDetails.addAll( sql.getAllCheckboxDetailsByIdAppCB(barcodeType.getCbright()) );
        }
        
    }

    /**
     * Set the values from the stored JSON string
     *
     * @throws Exception
     */
    private void updateJsonValue() throws Exception {

        // Reads the JSON written by DamageReportAdapter, shaped as
        // {"nodes":[{"id":..,"selected":..,"selectedYes":..,"selectedNo":..,"text":..,"number":..}]};
        // an empty string means nothing was stored yet.
        String jsonStr = settings.getString(
                settingsaction+"damage_report",
                ""
        );

        if(jsonStr.equals("")){
            return;
        }

        JSONObject obj = new JSONObject(jsonStr);
        // A missing "nodes" key, or a missing boolean or number key in an entry, throws
        // JSONException and stops the rest of the restore.
        JSONArray jsonDetails = (JSONArray) obj.get("nodes");

        for (int i = 0; i < jsonDetails.length(); i++) {
            JSONObject jsonDetail = jsonDetails.getJSONObject(i);

            Integer id = jsonDetail.getInt("id");
            // Only true flags, non-empty text and positive numbers are applied; false, "" and 0
            // leave the row as loaded from the database.
            if ( jsonDetail.getBoolean("selected") ){
                updateCheckboxListCheckbox(id, true);
            }
            if ( jsonDetail.getBoolean("selectedYes") ){
                updateCheckboxListRadioGroupYes(id, true);
            }
            // Yes is applied before No and each clears the other, so an entry with both flags true
            // ends with No selected.
            if ( jsonDetail.getBoolean("selectedNo") ){
                updateCheckboxListRadioGroupNo(id, true);
            }
            // optString yields "" for a missing key, so the length check is what skips absent
            // text.
            if ( jsonDetail.optString("text") != null && jsonDetail.optString("text").length() > 0 ){
                updateCheckboxListText(id, jsonDetail.optString("text"));
            }
            // The adapter stores 0 for an empty number, so only positive values are restored.
            if ( jsonDetail.getInt("number") > 0 ){
                updateCheckboxListNumber(id, jsonDetail.getInt("number"));
            }
        }
    }

    /**
     * Update the checkboxDetails list with the values loaded from JSON string
     * selected
     *
     * @param id
     */
    private void updateCheckboxListCheckbox(Integer id, boolean selected) {
        // The loop does not stop at the first match, so every row with this id is marked.
        for ( CheckboxDetail checkboxDetail : checkboxDetails ){
            if( checkboxDetail.getId().equals(id) ){
                checkboxDetail.setSelected(true);
            }
        }
    }

    /**
     * Update the checkboxDetails list with the values loaded from JSON string for
     * selectedYes
     *
     * @param id
     */
    private void updateCheckboxListRadioGroupYes(Integer id, boolean selectedYes) {
        for ( CheckboxDetail checkboxDetail : checkboxDetails ){
            // Setting Yes also clears No, keeping the two radio states exclusive in the model as
            // they are in the radio group.
            if(selectedYes && checkboxDetail.getId().equals(id)) {
                checkboxDetail.setSelectedYes(true);
                checkboxDetail.setSelectedNo(false);
            }
        }
    }

    /**
     * Update the checkboxDetails list with the values loaded from JSON string for
     * selectedNo
     *
     * @param id
     */
    private void updateCheckboxListRadioGroupNo(Integer id, boolean selectedNo) {
        for ( CheckboxDetail checkboxDetail : checkboxDetails ){
            // Same rule as the Yes case: No is set and Yes cleared.
            if(selectedNo && checkboxDetail.getId().equals(id)) {
                checkboxDetail.setSelectedNo(true);
                checkboxDetail.setSelectedYes(false);
            }
        }
    }

    /**
     * Update the checkboxDetails list with the values loaded from JSON string for
     * text value
     *
     * @param id
     */
    private void updateCheckboxListText(Integer id, String text) {

        for ( CheckboxDetail checkboxDetail : checkboxDetails ){
            if( checkboxDetail.getId().equals(id) ){
                // Stored text replaces whatever text the row was loaded with.
                checkboxDetail.setText(text);
            }
        }

    }

    /**
     * Update the checkboxDetails list with the values loaded from JSON string for
     * number value
     *
     * @param id
     */
    private void updateCheckboxListNumber(Integer id, Integer number) {
        for ( CheckboxDetail checkboxDetail : checkboxDetails ){
            if( checkboxDetail.getId().equals(id) ){
                checkboxDetail.setNumber(number);
            }
        }
    }

    /**
     * Update the JSON string with current values
     *
     */
    private void updateJson() {

        try {
            JSONObject jo = new JSONObject();
            JSONArray ja = new JSONArray();

            StringBuffer message = new StringBuffer();
            message.append(getResources().getString(R.string.the_following_were_selected)+"...\n");

            ArrayList<CheckboxDetail> checkboxList = adapter.getCheckboxList();

            for (int i = 0; i < checkboxList.size(); i++) {

                CheckboxDetail cb = checkboxList.get(i);

                JSONObject nodes = new JSONObject();
                nodes.put("idapp", cb.getIdAppCheckbox());
                nodes.put("id", cb.getId());
                nodes.put("pos", cb.getPosition() != null ? cb.getPosition() : "");
                nodes.put("text", cb.getText() != null ? cb.getText() : "");
                nodes.put("number", cb.getNumber() != null ? cb.getNumber() : 0);
                nodes.put("selected", cb.isSelected());
                nodes.put("selectedYes", cb.isSelectedYes());
                nodes.put("selectedNo", cb.isSelectedNo());
                ja.put(nodes);

                if(cb.isSelectedYes()){
                    message.append("\n"+cb.getName()+" "+getResources().getString(R.string.yes));
                }

                if(cb.isSelected()){
                    message.append("\n"+cb.getName());
                }
                if(cb.getText() != null && cb.getText().length() > 0){
                    message.append("\n"+cb.getText());
                }
                if(cb.getNumber() != null && cb.getNumber() > 0){
                    message.append("\n"+cb.getNumber());
                }

            }

            jo.put("nodes", ja);

            editor.putString(
                    settingsaction+"damage_report",
                    jo.toString()
            );
            editor.commit();

            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
