/*
 * Downloads an APK from a fixed URL into the app's external Downloads folder and hands it to the
 * system package installer. onCreate shows the URL in the text and wires the button to start
 * DownloadFileFromURL. That task shows a horizontal progress dialog, streams the file on its
 * background thread while publishing percentages, and on success builds an install intent and
 * finishes the activity. The activity field progressDialog is shared by the task's callbacks, and
 * PATH plus apkName locate the same file for writing and installing.
 */
package de.welbevo.logistiqo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class SelfInstallActivity extends AppCompatActivity  {

    private static final String TAG = "SelfInstallActivity";
    /**
     * App-specific external Downloads directory with a trailing slash, set in onCreate before any
     * download can start.
     */
    String PATH;
    final String apkName = "app-release.apk";

    Button btnShowProgress;
    TextView please_wait;
    TextView downloadText;
    String file_url;
    Context context;
    public static final int progress_bar_type = 0;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_install);
        getSupportActionBar().setTitle(getResources().getString(R.string.download_and_install));

        context = this;

        file_url = "https://www.app-updates.example/" + apkName;

        PATH  = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString()  + "/";

        // Replaces the "??" placeholder in the string resource with the download URL.
        String txt = getResources().getString(R.string.download_text).replace("??", file_url);
        downloadText = findViewById(R.id.downloadText);
        downloadText.setText(txt);

        // show progress bar button
        btnShowProgress = findViewById(R.id.btnProgressBar);
        btnShowProgress.setEnabled(true);
        btnShowProgress.setVisibility(View.VISIBLE);

        please_wait = findViewById(R.id.id_please_wait);
        please_wait.setVisibility(View.GONE);

        btnShowProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new task instance, since an AsyncTask can be executed only
                // once.
                new DownloadFileFromURL().execute();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Background Async Task to download file
     * */
    private class DownloadFileFromURL extends AsyncTask<Void, Integer, Void> {

        /**
         * Set only after the whole file has been written. On any exception it stays false, so
         * onPostExecute just dismisses the dialog.
         */
        boolean ok;

        @Override
        protected void onPreExecute() {
            try {
                progressDialog = new ProgressDialog(SelfInstallActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle("Loading...");
                progressDialog.setMessage("Loading apk, please wait...");
                progressDialog.setCancelable(true);
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.show();
            }
            catch (Exception e) {
                android.util.Log.e(TAG, "" + e);
            }
        }

        @Override
        protected Void doInBackground(Void... aurl) {
            int count;
            try {
                File directory = new File(PATH);
                Log.i(TAG, "download file to: " + directory.getAbsolutePath());

                if (!directory.exists()) {
                    directory.mkdirs();
                }

                URL url = new URL(file_url);
                URLConnection conexion = url.openConnection();
                // This first connection only supplies the content length for the percentage. The
                // file bytes come from a second request opened by url.openStream.
                conexion.connect();

                int lengthOfFile = conexion.getContentLength();
                File file = new File(directory, apkName);
                // try-with-resources closes both streams even when reading or writing fails
                // partway.
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     FileOutputStream output = new FileOutputStream(file)) {

                    byte data[] = new byte[1024];
                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        // total is a long, so total * 100 cannot overflow for large files.
                        // Example: 3,000,000 of 6,000,000 bytes publishes 50.
                        total += count;
                        // publishing the progress....
                        publishProgress((int) ((total * 100) / lengthOfFile));
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
                ok = true;
            }
            catch (Exception e) {
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread, so the dialog can be updated here with the latest percentage.
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!ok) {
                progressDialog.dismiss();
                return;
            }
            Log.i(TAG, "start installing");

            File file = new File(PATH, apkName);
            Uri fileUri = Uri.fromFile(file);
            Log.i(TAG, "fileUri: " + fileUri.getEncodedPath());

            Log.i(TAG, "SDK_INT: " + android.os.Build.VERSION.SDK_INT);
            Log.i(TAG, "file.exists:" + file.exists());
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                fileUri = FileProvider.getUriForFile(SelfInstallActivity.this, "de.welbevo.logistiqo.fileprovider", file);
            }

            Log.i(TAG, "fileUri: " + fileUri.getEncodedPath());

            Intent intent = new Intent(Intent.ACTION_VIEW, fileUri);
            intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            // NEW_TASK together with CLEAR_TASK starts the installer in a fresh task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Lets the installer read the content URI, which it could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);
            finish();
            progressDialog.dismiss();
        }
    }
}
