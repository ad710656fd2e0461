/*
 * Shows one scanned barcode as a CODE_39 image, looks up its shipment info and lets the user
 * photograph it. onCreate clears the "photobarcode" preference and starts DownloadBarcodeItemTask
 * in "SCAN_PHOTO" mode. A background thread then polls the task's running flag for about 4 seconds
 * at most, after which showPhotoBarcode runs on the UI thread and reads whatever JSON
 * "photobarcode" holds at that point. The camera button asks a camera app to save a jpg under a
 * Logistiqo folder on external storage, named from the prefix, the barcode and a timestamp.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.config.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarcodePhotoActivity extends AppCompatActivity {

    private static final String TAG = "BarcodePhotoActivity";
    /**
     * vehicle and phone come from preferences with App defaults; barcode comes from the "barcode"
     * intent extra; dirs comes from "client_name".
     */
    String vehicle = null,phone = null,barcode,dirs;
    /**
     * Start of every photo file name built in the click handler.
     */
    private final String prefix = "photo_g";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_photo);
        getSupportActionBar().setTitle(getResources().getString(R.string.scan_warehouse_photo));

        Bundle bundle = getIntent().getExtras();
        // The barcode is used for the download, the drawn image and the photo file name.
        barcode = bundle.getString("barcode");

        String webservice;
        SharedPreferences settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Emptied before the download starts, so showPhotoBarcode cannot show details left over
        // from an earlier barcode. commit writes synchronously before the task begins.
        editor.putString("photobarcode", "");
        editor.commit();
        vehicle = settings.getString("vehicle",App.VEHICLE);
        phone = settings.getString("phone",App.PHONE);

        webservice = Config.PROTOCOL + Config.getServer1()
                + Config.BARCODESERVLET;

        /* DownloadBarcodeItemTask downloads the item info for the scanned barcode */
        DownloadBarcodeItemTask barcodetask = new DownloadBarcodeItemTask(
                this);
        // Parameters in order: servlet URL, barcode, mode.
        barcodetask.execute(new String[] { webservice, barcode, "SCAN_PHOTO" });
        // Wait for DownloadBarcodeItemTask to finish before reading its result, off the UI thread
        new Thread(new Runnable() {
            public void run() {
                int i = 0;
                int maxloops = 20;
                // Stops early once running is false. After 20 rounds of 200 ms it falls through
                // anyway, so showPhotoBarcode always runs, with or without data.
                while (i < maxloops) { // 20 * 200ms is 4sec timeout
                    if (barcodetask.running == false) {
                        barcodetask.cancel(true);
                        break;
                    }
                    // slow down the loop
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                    }
                    i++;
                }
                // The TextViews can only be changed on the UI thread, so the result is posted
                // there.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showPhotoBarcode();
                    }
                });
            }
        }).start();

       //create barcode from string
        LinearLayout barcode_parent = (LinearLayout) findViewById(R.id.barcode_parent);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        //screen size
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Same sizing as the list rows. On a 720x1280 screen this gives 360 wide, 64 high and 86
        // padding.
        int barcodewidth=(int) (0.5*width);
        int barcodeheight=(int) (0.05*height);
        int padding = (int) (0.12*width);
        try {
            Bitmap bitmap = StaticMethods.encodeAsBitmap(barcode,BarcodeFormat.CODE_39,barcodewidth,barcodeheight);
            imageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Replaces anything the layout already holds with the image and its text.
        barcode_parent.removeAllViews();
        barcode_parent.addView(imageView);
        TextView barcodeText = new TextView(this);
        barcodeText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        barcodeText.setPadding(padding,0,0,0);
        barcodeText.setText(barcode);
        barcode_parent.addView(barcodeText);

        // Take Photo
        Button btn_scan_photo = (Button) findViewById(R.id.btn_scan_photo);
        settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
        dirs = settings.getString("client_name","-");

        btn_scan_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG,"Start PhotoActivity");
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The timestamp has day, month and year, then an underscore, then hour, minute and
                // second, so photos taken one second apart get different names.
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("ddMMyyyy_HHmmss");
                String timeStamp = timeStampFormat.format(new Date());
                // Dots in the barcode become spaces in the file name, so barcode "12.34" gives
                // photo_g_BC12 34_DT followed by the timestamp and ".jpg".
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Logistiqo/", prefix+"_BC"+barcode.replace(".", " ")+ "_DT"+timeStamp+".jpg")));
                // The intent starts only if some app can handle it; the result comes back with
                // Config.REQUEST_IMAGE_CAPTURE.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, Config.REQUEST_IMAGE_CAPTURE);
                }
            }
        });
    }

    /**
     * Expects a JSON object with a "nodes" array and fills the four TextViews from its first node.
     * optString gives "" for missing keys. An empty preference or an empty array leaves the fields
     * untouched, and any parse error is printed and swallowed.
     */
    private void showPhotoBarcode() {
        SharedPreferences settings = getSharedPreferences("logistiqo_preferences", MODE_PRIVATE);
        try {
            String photobarcode = settings.getString("photobarcode","");

            if (photobarcode.length() > 0) {

                JSONObject bcode = new JSONObject(photobarcode);
                JSONArray nodes = (JSONArray) bcode.get("nodes");

                if (nodes.length() > 0) {
                    JSONObject node = nodes.getJSONObject(0);
                    TextView tvnumber = (TextView) findViewById(R.id.number);
                    TextView tvsender = (TextView) findViewById(R.id.sender);
                    TextView tvreceiver = (TextView) findViewById(R.id.receiver);
                    TextView tvitem = (TextView) findViewById(R.id.barcodeitem);
                    tvnumber.setText(node.optString("number"));
                    tvreceiver.setText(node.optString("receiver"));
                    tvsender.setText(node.optString("sender"));
                    tvitem.setText(node.optString("item"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG,"-----> "+settings.getString("photobarcode",""));
    }
}
