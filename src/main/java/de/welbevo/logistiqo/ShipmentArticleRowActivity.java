/*
 * Shows one goods row of a shipment and lets the user photograph it or report a problem with it.
 * onCreate reads the shipment JSON stored in shared preferences under "jsonShipment" and the row
 * JSON passed in the "jsonGoodsRow" extra, fills the header and article fields, and hides each
 * article panel whose value is empty or "0". It lists the matching pictures from the Archive
 * folder under external storage two per row, and tapping one opens EditPhotoActivity. The order
 * status list must be loaded in onCreate before getStatusLabel is called, since that method
 * searches it to label the problem button.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.sqllitehelper.AppOrderStatusHelper;
import de.welbevo.logistiqo.sqllitetables.AppOrderStatus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShipmentArticleRowActivity extends AppCompatActivity {

    private static final String TAG = "ShipmentArticleRow";
    AppOrderStatusHelper appOrderStatusHelper = new AppOrderStatusHelper(this);
    /**
     * Filled in onCreate from the status table; it stays null if parsing fails before that step,
     * and getStatusLabel depends on it being set.
     */
    List<AppOrderStatus> allOrderStatus;
    JSONObject jsonObj = null;
    SharedPreferences settings;
    LinearLayout image_layout;
    /**
     * Set on each photo button click to the file path that the camera app is asked to write to.
     */
    String fname;

    Context context = this;
    String json;
    String idGoodsRow;
    /**
     * Ends with a slash, so the Archive folder path below has a doubled slash, which File treats
     * as a single separator.
     */
    final String path = Environment.getExternalStorageDirectory() + "/Logistiqo/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment_article_row);

        Bundle bundle = getIntent().getExtras();

        // The extras and the "id" entry are read outside the try block, so a missing bundle here
        // fails onCreate rather than being caught below.
        idGoodsRow = bundle.getString("id");
        Log.i("AppOrderProblem", idGoodsRow + " onCreate");
        settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
        // The default of "" makes the JSONObject constructor throw, which the catch below
        // swallows, leaving every field unfilled and no listeners attached.
        json = settings.getString("jsonShipment", "");

        try {

            jsonObj = new JSONObject(json);
            final String year = jsonObj.getString("year");
            final Integer clientId = jsonObj.getInt("clientId");
            JSONArray goodsnodes = (JSONArray) jsonObj.get("goodsnodes");

            ((TextView) findViewById(R.id.app_order_number)).setText(jsonObj.getString("number"));
            ((TextView) findViewById(R.id.app_order_loadon_date)).setText(jsonObj.getString("loadon"));
            ((TextView) findViewById(R.id.app_order_unloadon_date)).setText(jsonObj.getString("unloadon"));

            // When the two dates differ, the unload date is shown as the end of a range after the
            // load date; when they are equal, the plain text set above stays.
            if (!jsonObj.getString("unloadon").equals(jsonObj.getString("loadon"))) {
                ((TextView) findViewById(R.id.app_order_unloadon_date)).setText(" - " + jsonObj.getString("unloadon"));
            }
            ((TextView) findViewById(R.id.app_order_customer)).setText(jsonObj.getString("companyName"));
            ((TextView) findViewById(R.id.app_order_customer_reference)).setText(jsonObj.getString("customerReference"));
            final String number = jsonObj.getString("number");

            // Loaded before the problem button label is set further down, which reads this list
            // through getStatusLabel.
            allOrderStatus = appOrderStatusHelper.getAllOrderStatuss();

            final View articleNumberPanel = findViewById(R.id.article_number_panel);
            final View articleNamePanel = findViewById(R.id.article_name_panel);
            final View articleName2Panel = findViewById(R.id.article_name_2_panel);
            final View goodsNamePanel = findViewById(R.id.goods_name_panel);
            final View articleWeightLayout = findViewById(R.id.article_weight_layout);
            final View articleContentUnitsPanel = findViewById(R.id.article_content_units_panel);
            final View palletNumberPanel = findViewById(R.id.pallet_number_panel);
            final View receiverNamePanel = findViewById(R.id.receiver_name_panel);

            this.image_layout = ((LinearLayout) findViewById(R.id.image_layout));
            final TextView articleNumber = (TextView) findViewById(R.id.article_number);
            final TextView articleName1 = (TextView) findViewById(R.id.article_name1);
            final TextView articleName2 = (TextView) findViewById(R.id.article_name2);
            final TextView name = (TextView) findViewById(R.id.goods_name);

            final TextView articlequantity = (TextView) findViewById(R.id.article_quantity);
            final TextView articleWeight = (TextView) findViewById(R.id.article_weight);
            final TextView articleUnit = (TextView) findViewById(R.id.article_unit);
            final TextView articleContentUnits = (TextView) findViewById(R.id.article_content_units);
            final TextView palletNumber = (TextView) findViewById(R.id.pallet_number);
            final Button actionProblem = (Button) findViewById(R.id.btn_action_problem);
            final Button photoButton = (Button) findViewById(R.id.btn_photo);
            final TextView receiverName = (TextView) findViewById(R.id.receiver_name);

            // Created on demand, and the result of mkdirs is not checked; an empty new folder
            // simply yields no pictures.
            File folder = new File(path + "/Archive/");
            if (!folder.exists()) {
                Log.i(TAG, "send pics, make directory" + path);
                folder.mkdirs();

            }

            // listFiles returns null if Archive is not a readable directory; no images are shown
            // then.
            File[] imgs = folder.listFiles();
            if (imgs == null) {
                imgs = new File[0];
            }
            // Removes any rows from an earlier build, so the grid is rebuilt from the folder
            // contents each time onCreate runs.
            image_layout.removeAllViews();

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            image_layout.addView(layout);
            // Counts the pictures in the current row; the first row is added empty before the
            // loop, so it exists even when no picture matches.
            int columns = 0;
            for (File file : imgs) {


                // The trailing dot pins the id exactly: for row 42, "..._ID42.jpg" matches, but
                // "..._ID421.jpg" does not.
                if (file.getName().startsWith("art_p") && file.getName().contains("_ID" + idGoodsRow + ".")) {

                    String filename = file.getAbsolutePath();
                    // decodeFile returns null for a file it cannot decode, which leaves the
                    // ImageView blank but still takes up a grid cell.
                    Bitmap myBitmap = BitmapFactory.decodeFile(filename);

                    // two pictures per row, then start a new row
                    if (columns > 1) {
                        // Reached when a third picture arrives; that row and any later rows use
                        // WRAP_CONTENT width, unlike the first row's MATCH_PARENT.
                        layout = new LinearLayout(context);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        image_layout.addView(layout);
                        columns = 0;
                    }


                    int pxWidth = context.getResources().getDisplayMetrics().widthPixels;
                    // On a 1080 px wide screen, width is (int)(1080 / 2.2) = 490 and height is
                    // (int)(490 / 1.25) = 392, so two pictures plus 10 px padding on each side
                    // (1020 px) fit across.
                    int width = (int) (pxWidth / 2.2);
                    int height = (int) (width / 1.25);

                    Log.i(TAG, "width:" + width);
                    final ImageView imageview = new ImageView(context);
                    LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width, height);

                    imageview.setOnClickListener(new View.OnClickListener() { // bei Klick Bild editieren
                        @Override
                        public void onClick(View view) {

                            Intent i = new Intent(getApplicationContext(), EditPhotoActivity.class);
                            // Each listener captures its own loop file, so tapping a picture edits
                            // that exact file.
                            i.putExtra("filename", file.getAbsolutePath());
                            App.block_download = true;
                            // Uses request code 1; onActivityResult below does nothing, so the
                            // grid does not change until onCreate runs again.
                            startActivityForResult(i, 1);
                        }
                    });

                    imageview.setLayoutParams(parms);
                    imageview.setPadding(10, 0, 10, 0);
                    imageview.setImageBitmap(myBitmap);
                    layout.addView(imageview);
                    columns++;
                }

            }

            photoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Neues Foto fuer den Artikel hinzufügen
                    Log.i(TAG, "Start PhotoActivity");
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // Seconds are the finest unit, so two captures within the same second get the
                    // same file name.
                    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");    // SimpleDateFormat type for formatting/parsing dates in a locale-sensitive manner.
                    String currentDate = sdf.format(new Date());

                    // For row 42 of shipment number "A100" and client 7, this gives path +
                    // "art_p_SH<year>_A100_CL7_DT<ddMMyyyy_HHmmss>_ID42.jpg", whose "art_p" prefix
                    // and "_ID42." part are the pattern the picture filter above looks for.
                    fname = path + "art_p_SH" + year + "_" + number + "_CL" + clientId + "_DT" + currentDate + "_ID" + idGoodsRow + ".jpg";
                    // The prefix already reads "art_p_", so this only changes the name when an
                    // inserted value such as the number contains "_s_".
                    fname = fname.replace("_s_", "_p_");
                    // The authority string must match a FileProvider declared in the manifest, and
                    // getUriForFile throws IllegalArgumentException for a file outside that
                    // provider's configured paths.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ShipmentArticleRowActivity.this,
                            "de.welbevo.logistiqo.fileprovider", new File(fname))); // rausfinden wo die Daten gespeichert werden
                    // When no app can handle the capture intent, the click does nothing.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, Config.REQUEST_IMAGE_CAPTURE);
                    }
                }
            });

            // Problem melden onClick
            actionProblem.setText(getStatusLabel("PROBLEM"));
            // If the status table has no "PROBLEM" entry, the label falls back to "-" and the
            // button still works.
            actionProblem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getApplicationContext(), AppOrderProblemActivity.class);
                    intent.putExtra("idGoodsRow",idGoodsRow);
                    // Passes the whole shipment JSON together with the row id, so the problem
                    // screen receives the same data this screen was built from.
                    intent.putExtra("json", json);
                    intent.putExtra("actioncode", "ARTICLE_PROBLEM");
                    App.block_download = true;
                    startActivityForResult(intent, 1);
                }
            });


            // Parsed after both listeners are attached, so a missing or invalid row JSON leaves
            // the buttons working but the article fields unfilled.
            JSONObject jsonGoodsRow = new JSONObject(bundle.getString("jsonGoodsRow", ""));

            // optString returns "" for a missing key, and only the exact text "0" hides the panel,
            // so a missing weight or "0.0" keeps it visible.
            if (jsonGoodsRow.optString("weight").equals("0")) {
                articleWeightLayout.setVisibility(View.GONE);
            } else {
                articleWeightLayout.setVisibility(View.VISIBLE);
            }
            // Text panels are hidden on an empty or missing value, while the numeric panels for
            // weight and content units are hidden only on "0".
            if (jsonGoodsRow.optString("articleNumber").length() == 0) {
                articleNumberPanel.setVisibility(View.GONE);
            } else {
                articleNumberPanel.setVisibility(View.VISIBLE);
            }
            if (jsonGoodsRow.optString("articleName").length() == 0) {
                articleNamePanel.setVisibility(View.GONE);
            } else {
                articleNamePanel.setVisibility(View.VISIBLE);
            }
            if (jsonGoodsRow.optString("articleName2").length() == 0) {
                articleName2Panel.setVisibility(View.GONE);
            } else {
                articleName2Panel.setVisibility(View.VISIBLE);
            }
            if (jsonGoodsRow.optString("name").length() == 0) {
                goodsNamePanel.setVisibility(View.GONE);
            } else {
                goodsNamePanel.setVisibility(View.VISIBLE);
            }
            if (jsonGoodsRow.optString("pallet").length() == 0) {
                palletNumberPanel.setVisibility(View.GONE);
            } else {
                palletNumberPanel.setVisibility(View.VISIBLE);
            }
            // Same rule as the weight check above: only the exact string "0" hides the content
            // units panel.
            if (jsonGoodsRow.optString("contentUnits").equals("0")) {
                articleContentUnitsPanel.setVisibility(View.GONE);
            } else {
                articleContentUnitsPanel.setVisibility(View.VISIBLE);
            }
            if (jsonGoodsRow.optString("receiverName").length() == 0) {
                receiverNamePanel.setVisibility(View.GONE);
            } else {
                receiverNamePanel.setVisibility(View.VISIBLE);
            }

            articleNumber.setText(jsonGoodsRow.optString("articleNumber"));
            articleName1.setText(jsonGoodsRow.optString("articleName"));
            articleName2.setText(jsonGoodsRow.optString("articleName2"));
            name.setText(jsonGoodsRow.optString("name"));
            palletNumber.setText(jsonGoodsRow.optString("pallet"));
            articleWeight.setText(jsonGoodsRow.optString("weight"));
            articlequantity.setText(jsonGoodsRow.optString("pieces"));
            articleUnit.setText(jsonGoodsRow.optString("unit"));
            articleContentUnits.setText(jsonGoodsRow.optString("contentUnits"));
            receiverName.setText(jsonGoodsRow.optString("receiverName"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does a linear search for the first status whose code equals the given code and returns its
     * name, or "-" when none matches; it needs allOrderStatus to have been loaded first.
     */
    public String getStatusLabel(String status) {
        for (AppOrderStatus os : allOrderStatus) {
            if (os.getCode().equals(status)) {
                return os.getName();
            }
        }
        return "-";
    }

    /**
     * Empty and does not call super, so results from the camera, the photo editor and the problem
     * screen are all ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
