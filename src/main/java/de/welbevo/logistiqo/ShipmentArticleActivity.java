/*
 * Reads one stored order as JSON from the "jsonShipment" preference, fills the header text views
 * from its fields and turns each element of its "goodsnodes" array into a ShipmentArticleItem for
 * a ShipmentArticleAdapter list. Any parse failure is caught and logged, and the list still shows
 * whatever items were built before the failure. Tapping a row opens ShipmentArticleRowActivity
 * with that row's id and its full JSON.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the header and goods lines of one order. The order is stored as a JSON string under the
 * "jsonShipment" preference key.
 */
public class ShipmentArticleActivity extends AppCompatActivity {

    /**
     * Kept as a field so the parsed order stays reachable after onCreate; it stays null if parsing
     * the stored string fails.
     */
    JSONObject jsonObj = null;
    SharedPreferences settings;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_shipment_article);
        String jsonString = "";
        settings = getSharedPreferences("logistiqo_preferences", 0);
        jsonString = settings.getString("json", "");
        // A missing key yields an empty string, on which new JSONObject throws a JSONException;
        // the catch below then leaves the header at its layout defaults and the list empty.
        jsonString = settings.getString("jsonShipment", "");
        ListView listView;
        // Created before the try so the adapter always gets a list, even when parsing stops part
        // way through the goods rows.
        final ArrayList<ShipmentArticleItem> menuItems = new ArrayList<ShipmentArticleItem>();
        try {
            jsonObj = new JSONObject(jsonString);
            // getString and getInt throw when the key is absent, so "year" and "clientId" must be
            // present or nothing below is filled in.
            String year = jsonObj.getString("year");
            Integer clientId = jsonObj.getInt("clientId");
            // The cast requires "goodsnodes" to be a JSON array; any other type throws a
            // ClassCastException, which the catch below also handles.
            JSONArray goodsNodesJSONArr = (JSONArray) jsonObj.get("goodsnodes");

            TextView number = (TextView)findViewById(R.id.app_order_number);
            TextView loadOn = (TextView)findViewById(R.id.app_order_loadon_date);
            TextView unloadOn = (TextView)findViewById(R.id.app_order_unloadon_date);
            TextView company = (TextView)findViewById(R.id.app_order_customer);
            TextView customerReference = (TextView)findViewById(R.id.app_order_customer_reference);

            number.setText(jsonObj.getString("number"));
            loadOn.setText(jsonObj.getString("loadon"));
            unloadOn.setText(jsonObj.getString("unloadon"));
            // When the dates differ, the unload field is replaced by " - " followed by the unload
            // date so the two fields read as a range; when they are equal it keeps the same value
            // as the load field.
            if(!jsonObj.getString("unloadon").equals(jsonObj.getString("loadon"))){
                unloadOn.setText(" - " + jsonObj.getString("unloadon"));
            }
            company.setText(jsonObj.getString("companyName"));
            customerReference.setText(jsonObj.getString("customerReference"));
            for(int i = 0; i < goodsNodesJSONArr.length(); i++)
            {
                JSONObject ounce = goodsNodesJSONArr.getJSONObject(i);

                // The id is required and read with getInt, while the other fields use optString,
                // which gives an empty string for an absent key; that empty string is what the
                // adapter tests to hide a panel, and a JSON integer 0 arrives as "0".
                int id = ounce.getInt("id");
                String articleNumber = ounce.optString("articleNumber");
                String pieces = ounce.optString("pieces");
                String weight = ounce.optString("weight");
                String unit = ounce.optString("unit");
                String pallet = ounce.optString("pallet");
                String name = ounce.optString("name");
                String articleName = ounce.optString("articleName");
                String articleName2 = ounce.optString("articleName2");
                String receiverName = ounce.optString("receiverName");
                String contentUnits = ounce.optString("contentUnits");
                // The whole goods row is serialized so the detail screen can read fields not
                // copied into the item.
                String jsonGoodsRow = ounce.toString();

                ShipmentArticleItem listItem = new ShipmentArticleItem();
                listItem.setId(id);
                listItem.setName(name);
                listItem.setArticleNumber(articleNumber);
                listItem.setArticleName(articleName);
                listItem.setArticleName2(articleName2);
                listItem.setWeight(weight);
                listItem.setPieces(pieces);
                listItem.setUnit(unit);
                listItem.setContentUnits(contentUnits);
                listItem.setPallet(pallet);
                listItem.setReceiver(receiverName);
                listItem.setJsonGoodsRow(jsonGoodsRow);

                menuItems.add(listItem);
            }
        } catch (Exception e) {
            Log.e("ShipmentArticle", "Could not read stored shipment", e);
        }

        ShipmentArticleAdapter rowitem = new ShipmentArticleAdapter(this, R.layout.shipment_article_row, menuItems);
        listView = (ListView) findViewById(R.id.shipmentarticle_list);
        listView.setAdapter(rowitem);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // The adapter returns the ShipmentArticleItem at the tapped position, so the cast
                // holds for every row of this list.
                ShipmentArticleItem selectedArticle = (ShipmentArticleItem)parent.getItemAtPosition(position);
                Intent intent_next = new Intent(context, ShipmentArticleRowActivity.class);
                Log.i("AppOrderProblem:", selectedArticle.getId() + " next:ShipmentArticleRowActivity");
                // The id goes as a string extra, built by appending an empty string to the int.
                intent_next.putExtra("id", selectedArticle.getId() + "");
                intent_next.putExtra("jsonGoodsRow", selectedArticle.getJsonGoodsRow());
                startActivity(intent_next);
            }

        });
    }
}
