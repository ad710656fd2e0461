/*
 * Runs RequestUpdateGeo on an AsyncTask background thread. onPreExecute clears ok, and
 * doInBackground sets it once start returns. Because start catches its own errors, ok also ends
 * true when the server call failed.
 */
package de.welbevo.logistiqo;

import android.content.Context;
import android.os.AsyncTask;

public class RequestUpdateGeoTask extends AsyncTask<Void, Integer, Void> {

    Context context;
    boolean ok = false;

    public RequestUpdateGeoTask(Context c) {
        this.context = c;
    }

    @Override
    protected void onPreExecute() {
        ok = false;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            // The lock is the task object itself.
            synchronized (this) {
                RequestUpdateGeo requestUpdateLocation = new RequestUpdateGeo(context);
                requestUpdateLocation.start();
                ok = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
