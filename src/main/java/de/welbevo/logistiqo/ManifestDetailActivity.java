/*
 * Lets the user add a delivery stop to the manifest held in preferences. The site and
 * delivery-note fields, plus a customer picked from a dropdown, become a new JSON detail node when
 * the button is pressed. onCreate opens the preferences, parses the stored manifest into jsonObj
 * and wires the dropdown and the button. The click handler then relies on jsonObj and on the
 * idCompany set by the dropdown. The chosen customer is kept in preferences under keys prefixed
 * with settingsaction, so it is restored the next time the screen opens.
 */
package de.welbevo.logistiqo;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.welbevo.logistiqo.contentproviders.ManifestContentProvider;
import de.welbevo.logistiqo.sqllitehelper.CompanyHelper;
import de.welbevo.logistiqo.sqllitehelper.ManifestDetailItemHelper;
import de.welbevo.logistiqo.sqllitetables.Company;
import de.welbevo.logistiqo.sqllitetables.ManifestDetailItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Appends a new detail node to the manifest JSON stored in preferences under "json". It writes the
 * result back to preferences under "jsonManifest", which the manifest screen reads, and to the
 * matching ManifestContentProvider row, then queues the node as an unprocessed ManifestDetailItem.
 */
public class ManifestDetailActivity extends AppCompatActivity {

    AutoCompleteTextView edit_customer;
    /**
     * Boxed so that null can mean no customer; the restore in initAutoDropdown also requires a
     * value above 0 before it fills the field.
     */
    Integer idCompany;
    private static final String TAG = "AddShipmentActivity";
    /**
     * Prefix for the preference keys that remember the chosen customer, giving
     * "add_shipmentidCompany" and "add_shipmentcompany".
     */
    static String settingsaction = "add_shipment";

    /**
     * Pattern gives a two-digit day, month and year followed by 24-hour time; it stamps createdOn
     * of each queued item.
     */
    static final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm:ss");
    EditText edit_site;
    EditText edit_deliverynote;
    JSONObject jsonObj;

    String phone = "";
    Context context;

    SharedPreferences settings;
    /**
     * Static, so it is shared by all instances and reassigned on every onCreate; both the dropdown
     * listener and the click handler write through it.
     */
    static SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_manifest_detail);

        settings = getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
        editor = settings.edit();

        // An absent manifest yields "", which JSONObject rejects; the exception is only printed
        // and jsonObj stays null, so a later button press throws inside onClick and is caught
        // there without saving anything.
        String json = settings.getString("json", "");
        phone = settings.getString("phone", "");

        try{
            jsonObj = new JSONObject(json);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        edit_site =(EditText) findViewById(R.id.edit_site) ;
        edit_deliverynote =(EditText) findViewById(R.id.edit_deliverynote) ;
        // initAutoDropdown reads settings, so both init calls must come after the preferences are
        // opened.
        initAutoDropdown();
        initSubmitButton();
    }

    private void initSubmitButton() {
        Button btn_add_shipment = (Button) findViewById(R.id.btn_add_shipment);

        btn_add_shipment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try{
                    // Any JSON error here, including a missing "detailnodes" array or a null
                    // jsonObj, falls to the outer catch and the press does nothing.
                    JSONArray list = jsonObj.getJSONArray("detailnodes");
                    Log.i(TAG, "-----------------------------------------------------");
                    Log.i(TAG,"Detail nodes: " + list.length());
                    // the new node takes manifest and group from the last existing node
                    JSONObject detailnode = null;
                    // The loop only keeps the final element; with an empty array detailnode stays
                    // null and the getInt call below throws, so no node is added.
                    for (int i = 0; i < list.length(); i++) {
                        detailnode = list.getJSONObject(i);
                    }

                    try {
                        JSONObject obj = new JSONObject();

                        // Seeded with the current millisecond time, nextInt gives 0 to 999,999,999
                        // and %09d pads it to nine digits, e.g. 42 becomes "000000042". The same
                        // string becomes the queued item's reference, which ties it back to this
                        // node.
                        String randomId = String.format("%09d", new Random(new Date().getTime()).nextInt(1000000000));
                        obj.put("id", 0);
                        obj.put("type", 0);
                        obj.put("randomId", randomId);
                        // One-based position after the existing nodes: with three nodes present,
                        // the new one gets position 4.
                        obj.put("position", list.length() + 1);
                        obj.put("idmanifest", detailnode.getInt("idmanifest"));
                        obj.put("idgroup", detailnode.getInt("idgroup"));
                        obj.put("idshipmentdetail", 0);
                        // idCompany stays null until a customer is picked from the dropdown or a
                        // saved one is read back. Putting null removes the key, so such nodes
                        // carry no idCompany.
                        obj.put("idCompany", idCompany);
                        obj.put("reference", edit_deliverynote.getText());
                        obj.put("statusname", "Zugeordnet");
                        obj.put("number", "20 -----");
                        obj.put("sitenumber", edit_site.getText());
                        obj.put("name", edit_site.getText());
                        obj.put("address", "-");
                        obj.put("zipcode", "-");
                        obj.put("city", "-");
                        obj.put("notifiedQty", "0");
                        obj.put("statuscode", "ASSIGNED");
                        obj.put("statusdesc", "color: #00008B; font-weight:bolder; padding-right:20px");
                        obj.put("country", "GERMANY");
                        // The node is appended to jsonObj itself, so a second press in the same
                        // session treats it as the last node and gives the next one a position one
                        // higher.
                        jsonObj.getJSONArray("detailnodes").put(obj);
                        // commit writes synchronously, so the updated manifest is in preferences
                        // before the provider row is touched.
                        editor.putString("jsonManifest", jsonObj.toString());
                        editor.commit();

                        ContentValues values = new ContentValues();
                        // The row is keyed by the manifest's idmanifest, which fills both docid
                        // and _id; any missing key becomes "" through optString.
                        values.put("docid", jsonObj.optString("idmanifest"));
                        values.put("_id", jsonObj.optString("idmanifest"));
                        values.put("number", jsonObj.optString("number"));
                        values.put("type", jsonObj.optString("type"));
                        values.put("client", jsonObj.optString("client"));
                        values.put("json", jsonObj.toString());
                        values.put("isdriver", jsonObj.optString("isdriver"));
                        values.put("isscanin", jsonObj.optString("isscanin"));
                        values.put("isscanout", jsonObj.optString("isscanout"));

                        String[] lookupColumns = new String[] { "type", "number", "_id" };
                        Uri uri = ManifestContentProvider.MANIFEST_URI;

                        // The existing row is looked up first, and only when one exists is it
                        // updated through its item URI; a manifest without a stored row is changed
                        // only in preferences.
                        Cursor manifest = context.getContentResolver().query(uri, lookupColumns,
                                "_id=?", new String[] { jsonObj.optString("idmanifest") }, null);

                        if (manifest.getCount() > 0) {
                            manifest.moveToFirst();
                            int _id = manifest.getInt(manifest.getColumnIndex("_id"));
                            String sid = _id + "";
                            uri = Uri.parse(ManifestContentProvider.MANIFEST_URI + "/" + sid);
                            context.getContentResolver().update(uri, values, null, null);
                        }
                        manifest.close();

                        ManifestDetailItemHelper db = new ManifestDetailItemHelper(context);
                        ManifestDetailItem manifestdetail = new ManifestDetailItem();
                        // The item is queued unprocessed, with the node JSON, the phone from
                        // preferences as creator, and empty strings for the modified fields.
                        manifestdetail.setProcessed(false);
                        manifestdetail.setReference(randomId);
                        manifestdetail.setJson(obj.toString());
                        manifestdetail.setCreatedOn(sdf.format(new Date()));
                        manifestdetail.setCreatedBy(phone);
                        manifestdetail.setModifiedBy("");
                        manifestdetail.setModifiedOn("");
                        Log.i(TAG, manifestdetail.getId() + ", " + manifestdetail.getReference() + ", " + manifestdetail.getJson() + ", " + manifestdetail.isProcessed() + ", " + manifestdetail.getCreatedOn() + ", " + manifestdetail.getCreatedBy());

                        // Reads and logs every queued item before the insert; the list is used for
                        // nothing else.
                        List<ManifestDetailItem> manifestDetailItems = db.getAllManifestDetailItems();
                        for (ManifestDetailItem c_vo : manifestDetailItems) {
                            Log.i(TAG, c_vo.getId() + ", " + c_vo.getReference());
                        }

                        db.addManifestDetail(manifestdetail);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void initAutoDropdown() {
        CompanyHelper db = new CompanyHelper(this);
        List<Company> company = db.getAllCompany();
        final List<Company> customers = new LinkedList<>();
        for (Company entry : company) {
            // Only companies of type 3 are offered as customers.
            if(entry.getType() == 3) customers.add(entry);
        }
        int counter = 0;
        String[] values = new String[customers.size()];
        for (Company entry : customers) {
            // Display text is "name, description". The click listener rebuilds the same string to
            // find the company, so both formats must stay identical.
            values[counter] = entry.getName() + ", " + entry.getDescription();
            counter++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, values);
        edit_customer = (AutoCompleteTextView) findViewById(R.id.edit_customer);
        edit_customer.setAdapter(adapter);

        // The restore needs the key to exist; otherwise idCompany stays null and the field stays
        // blank.
        if (settings.contains(ManifestDetailActivity.settingsaction + "idCompany"))
            idCompany = settings.getInt(ManifestDetailActivity.settingsaction + "idCompany", 0);
        Log.i(TAG, "idCompany:" + idCompany);
        settings.getString(ManifestDetailActivity.settingsaction + "company", "alex");

        // Passing false to setText fills the field without filtering or opening the dropdown. That
        // two-argument overload exists only from API 17, hence the version check.
        if(idCompany != null && idCompany > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            edit_customer.setText(settings.getString(ManifestDetailActivity.settingsaction + "company", ""), false);

        edit_customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getBaseContext(),"" + parent.getItemAtPosition(position) , Toast.LENGTH_LONG).show();

                // Compares each customer's display string with the picked one and does not stop at
                // a match, so if two customers share a display string, the later one wins.
                for (Company entry : customers) {
                    String name = entry.getName() + ", " + entry.getDescription();
                    if(name.equals("" + parent.getItemAtPosition(position))){
                        idCompany = entry.getId();
                        // Saved at once so the choice survives reopening the screen; only the
                        // name, not the full display string, is put back into the field on
                        // restore.
                        editor.putInt(ManifestDetailActivity.settingsaction + "idCompany", idCompany);
                        editor.putString(ManifestDetailActivity.settingsaction + "company", entry.getName());
                        editor.commit();
                        Log.i(TAG, entry.getName() + " " + entry.getId());
                    }

                }
            }
        });
    }
}
