/*
 * Shows a delivery note PDF for a shipment described by a JSON string in the launching intent.
 * onCreate reads id, shipmentIds and subdomain and passes them to openRenderer. openRenderer
 * builds a file name in the public Downloads folder and stores it in the shared field filename. If
 * that file already exists it opens it in an external PDF viewer; otherwise it queues a download.
 * The onComplete receiver, registered in onCreate and unregistered in onDestroy, opens the file
 * named by filename when a download finishes, so filename must be set before the broadcast
 * arrives.
 */
package de.welbevo.logistiqo;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class PdfActivity extends AppCompatActivity {
    private static final String TAG = "PdfActivity";
    WebView webview;
    ProgressBar progressbar;
    String filename;
    PdfRenderer mPdfRenderer;
    BroadcastReceiver mReceiver;
    DownloadManager downloadManager;
    Long downloadReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        // The payload comes as one JSON string under the "json" extra.
        String obj = getIntent().getExtras().getString("json");

        // The receiver is registered before openRenderer runs, so it is in place before a download
        // that openRenderer starts can complete.
        registerReceiver(onComplete, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        try {
            JSONObject jobj = new JSONObject(obj);

            // Missing keys fall back to 0 and "", so {"subdomain":"acme"} yields id 0 and the file
            // name deliveryNote.pdf.
            Integer id = jobj.optInt("id", 0);
            String shipmentIds = jobj.optString("shipmentIds", "");
            String subdomain = jobj.optString("subdomain", "");

            Log.i(TAG, subdomain + " " + id);

            openRenderer(PdfActivity.this, subdomain, id, shipmentIds);
        } catch (Exception e) {
            // JSON errors and the IOException thrown for an invalid file name end here and are
            // only printed, so the activity stays on its own layout.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // This matches the registerReceiver call in onCreate; without it the receiver would
        // outlive the activity.
        unregisterReceiver(onComplete);
        super.onDestroy();
    }

    // Opens the downloaded delivery note once the download manager reports completion
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            try {
                Log.i(TAG, "onComplete");

                // This rebuilds the same Downloads path that openRenderer checked and used as the
                // download destination, taking the name from filename.
                File EXTERNAL_STORAGE_DIR = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                Log.i(TAG, EXTERNAL_STORAGE_DIR.getAbsolutePath() + "/" + filename);
                File rfile = new File(EXTERNAL_STORAGE_DIR, filename);

                // getUriForFile throws if the file lies outside the paths configured for this
                // FileProvider authority; the catch below only logs that.
                Uri apkURI = FileProvider.getUriForFile(
                        PdfActivity.this,
                        "de.welbevo.logistiqo.fileprovider", rfile);

                Intent intent2 = new Intent(Intent.ACTION_VIEW, apkURI);

                intent2.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intent2.setDataAndType(apkURI, "application/pdf");
                intent2.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // setFlags replaces the NO_HISTORY value set on the line before, so this intent
                // carries only NEW_TASK, CLEAR_TASK and the read grant added next.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The read grant lets the viewer app open the content URI without storage access
                // of its own.
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(intent2);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Canonical paths resolve ".." and symbolic links. The appended separator stops a sibling
     * folder with the same prefix from matching, for example Downloads2 against Downloads. A name
     * such as deliveryNote/../../x.pdf resolves outside the folder and returns false.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private void openRenderer(Context context, String subdomain, Integer id, String shipmentIds) throws IOException {

        // shipmentIds is used unchanged here, so "12,13" gives deliveryNote12,13.pdf.
        String name = "deliveryNote" + shipmentIds + ".pdf";

        File EXTERNAL_STORAGE_DIR = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Log.i(TAG, EXTERNAL_STORAGE_DIR.getAbsolutePath() + name);
        File rfile = new File(EXTERNAL_STORAGE_DIR, name);
        // This rejects shipmentIds that would move the file out of Downloads; the exception
        // reaches onCreate's catch.
        if (!isInsideDir(EXTERNAL_STORAGE_DIR, rfile)) {
            throw new IOException("Invalid file name: " + name);
        }
        // filename is assigned only after the path check, and the download title, destination and
        // onComplete all read it.
        filename = name;


        // An existing file is reused, so the same shipmentIds always show the copy already on
        // disk.
        if (!rfile.exists()) {

            // Only the query sent to the server is normalised: commas become underscores and
            // spaces are removed before encoding, so "12, 13" is sent as 12_13 while the file
            // keeps its original name.
            String urlstr = "https://" + subdomain + ".delivery-portal.example/portal/DeliveryNoteServlet?"
                    + "id=" + id
                    + "&shipmentIds=" + Uri.encode(shipmentIds.replace(",", "_").replace(" ", ""));
            Uri uri = Uri.parse(urlstr);
            Log.i(TAG, urlstr + "");
            Log.i(TAG, Environment.DIRECTORY_DOWNLOADS + "");

            Intent intent = getIntent();
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Request request = new DownloadManager.Request(uri);

            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(true);

            request.setTitle(filename);
            // The destination uses the same name as rfile, which lets onComplete find the finished
            // file.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

            downloadReference = downloadManager.enqueue(request);

        } else {

            try {

                Uri apkURI = FileProvider.getUriForFile(
                        PdfActivity.this,
                        "de.welbevo.logistiqo.fileprovider", rfile);

                Intent intent = new Intent(Intent.ACTION_VIEW, apkURI);
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intent.setDataAndType(apkURI, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Unlike the receiver, this path uses addFlags, so NO_HISTORY stays set together
                // with NEW_TASK and CLEAR_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
