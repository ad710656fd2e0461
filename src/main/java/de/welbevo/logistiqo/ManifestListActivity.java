/*
 * Shows the stored manifests as a searchable list and opens one for work, while also tracking the
 * device location. onCreate reads actioncode from the starting intent, which picks the title and
 * the flag column that filters the list. A cursor loader on ManifestContentProvider feeds a
 * ManifestAdapter, and typing in the search view replaces the filter with a prefix match on the
 * manifest number. Tapping a row copies its json and type into preferences and starts
 * ManifestActivity. Between onResume and onPause, fused location updates keep the newest fix in
 * mCurrentLocation and App.mCurrentLocation, provided Play services are available.
 */
package de.welbevo.logistiqo;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentSender;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import de.welbevo.logistiqo.config.App;
import de.welbevo.logistiqo.contentproviders.ManifestContentProvider;

public class ManifestListActivity
        extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    private ManifestAdapter adapter;
    Context context;

    /**
     * Current search text. Null means no search, and onCreateLoader then filters by the actioncode
     * flag instead.
     */
    String mCurFilter;
    /**
     * Set from the intent in onCreate and reused for the title, the loader filter and the extras
     * passed to the next screens.
     */
    String actioncode = "";
    String TAG = "ManifestListActivity";
    /**
     * Start from the App defaults and are replaced by preference values in onCreate.
     */
    String client = App.CLIENT;
    String user = App.USER;

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    String phone;
    String vehicle;

    private Location mCurrentLocation = null;
    /**
     * Assigned only here, so onResume tries to start location updates on every resume.
     */
    private boolean requestingLocationUpdates = true;

    private FusedLocationProviderClient fusedLocationClient;

    // Location update intervals in milliseconds
    private static int UPDATE_INTERVAL = 10000; // 10 sec
    private static int FATEST_INTERVAL = 5000; // 5 sec
    /**
     * Minimum movement in metres before a new fix is delivered, applied through
     * setSmallestDisplacement.
     */
    private static int DISPLACEMENT = 10; // 10 meters

    private LocationRequest locationRequest;
    private LocationCallback locationCallback;

    private View mLayout;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    /**
     * Request code for the location-settings resolution dialog started in createLocationRequest.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Request code passed to requestPermissions for fine location.
     */
    private static int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 123;
    /**
     * Computed first in onCreate; every location method below returns at once when it is false.
     */
    boolean withPlayServices = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manifest_list);
        mLayout = findViewById(R.id.main);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        withPlayServices = checkPlayServices();
        Log.i(TAG, "withPlayServices: " + withPlayServices);

        context = this;
        ActionBar ab = getSupportActionBar();
        ab.setTitle(getResources().getString(R.string.manifests));

        Bundle extras = getIntent().getExtras();
        // The starting intent must carry extras with an actioncode; without extras this line
        // throws, and a null actioncode makes the switch below throw.
        actioncode = extras.getString("actioncode");

        // Preferences must be open before the switch, which reads use_webfleet.
        settings = getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
        editor = settings.edit();

        // Each known code sets its own title. All three use sensor orientation when use_webfleet
        // is set and portrait otherwise; an unknown code keeps the default title and orientation.
        switch (actioncode)
        {
            case "SCAN_IN":
                getSupportActionBar().setTitle(getResources().getString(R.string.scan_warehouse_receipt));
                if(settings.getBoolean("use_webfleet", false)){
                    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case "SCAN_OUT":
                getSupportActionBar().setTitle(getResources().getString(R.string.scan_warehouse_issue));
                if(settings.getBoolean("use_webfleet", false)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case "MANIFEST":
                getSupportActionBar().setTitle(getResources().getString(R.string.manifest));
                if(settings.getBoolean("use_webfleet", false)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
        }
        // Fallback strings are used when the keys are absent, so these fields are never null.
        phone = settings.getString("phone", "missing phone");
        vehicle = settings.getString("vehicle", "missing vehicle");

        client = settings.getString("client", App.CLIENT);
        user = settings.getString("user", App.USER);

        listView = (ListView) findViewById(R.id.manifest_list);
        setSwipeRefreshLayout();
        // Starts the loader; rows appear only once onLoadFinished hands the cursor to the adapter.
        fillData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Column indices follow the loader PROJECTION: 3 is json and 4 is type.
                CursorWrapper cursorWrapper = (CursorWrapper) listView.getItemAtPosition(position);

                Intent intent = new Intent(getApplicationContext(),
                        ManifestActivity.class);

                // commit stores these synchronously, so they are in place before the next activity
                // starts.
                editor.putString("jsonManifest", cursorWrapper.getString(3));
                editor.putString("typeManifest", cursorWrapper.getString(4));
                editor.putString("actioncodeManifest", actioncode);
                editor.commit();

                Log.i(TAG, cursorWrapper.getString(3));
                intent.putExtra("actioncode", actioncode);
                intent.putExtra("type", cursorWrapper.getString(4));

                Log.i(TAG, "------->" + actioncode);
                App.block_download = true;
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId() == R.id.add_shipment){
            // Opens ScanManifestActivity in create mode with the current actioncode. The commit
            // only flushes edits left pending on the shared editor.
            Intent intent = new Intent(this, ScanManifestActivity.class);
            intent.putExtra("actioncode", actioncode);
            intent.putExtra("goback", false);
            intent.putExtra("createnew", true);
            editor.commit();
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_activity_manifest_list, menu);
        ((SearchView) menu.findItem(R.id.search).getActionView()).setOnQueryTextListener(this);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does not pop this activity. It restarts MainActivity in a cleared task, and
        // finishAffinity closes this activity and those below it with the same affinity.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finishAffinity();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        String filter;
        String[] filterArgs;
        String[] PROJECTION;
        Uri uri = ManifestContentProvider.MANIFEST_URI;
        if(mCurFilter != null) {
            // Appending * turns the text into a prefix term in SQLite full-text MATCH syntax:
            // typing 12 searches for number tokens that begin with 12.
            filterArgs = new String[] { mCurFilter + "*" };
            PROJECTION = new String[] {
                    "_id",
                    "number",
                    "client",
                    "json",
                    "type",
                    "isdriver",
                    "isscanin",
                    "isscanout"};
            filter = "number MATCH ?";
            cursorLoader = new CursorLoader(this, uri, PROJECTION, filter, filterArgs, "_id DESC");
        }else {
            // Without a search, the list shows the rows whose flag column for this mode equals
            // "1".
            filterArgs = new String[] { "1" };
            PROJECTION = new String[] {
                    "_id",
                    "number",
                    "client",
                    "json",
                    "type",
                    "isdriver",
                    "isscanin",
                    "isscanout"};
            // SCAN_IN and SCAN_OUT use their own flags; MANIFEST and any other code fall back to
            // isdriver.
            switch (actioncode)
            {
                case "SCAN_IN":
                    filter = "isscanin = ?";
                    break;
                case "SCAN_OUT":
                    filter = "isscanout = ?";
                    break;
                default:
                    filter = "isdriver = ?";
                    break;
            }
            Log.i(TAG, "---> " + filter + " " + actioncode);
            cursorLoader = new CursorLoader(this, uri, PROJECTION, filter, filterArgs, "_id DESC");
        }
        return cursorLoader;
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // swapCursor does not close the old cursor; the loader framework owns and closes the
        // cursors it delivers.
        adapter.swapCursor(data);
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    private void fillData()
    {
        String[] columns = new String[] { "number" };
        int[] to = new int[] { R.id.manifest_number };
        // The adapter starts with no cursor and maps the number column to R.id.manifest_number;
        // data arrives through onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        adapter = new ManifestAdapter(this, R.layout.manifest_row, null, columns, to, 0);
        listView.setAdapter(adapter);
    }
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        Log.i(TAG, "onQueryTextSubmit: " + query);
        // Returning false leaves submit handling to the SearchView; filtering happens as the text
        // changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Log.i(TAG, "onQueryTextChange: " + newText);
        // Empty text counts as no filter: clearing the box after typing 12 sets mCurFilter to null
        // and reloads the flag-filtered list.
        if (TextUtils.isEmpty(newText)){
            newText = null;
        }
        // Don't care if the filter is the same as previous filter
        if (mCurFilter == null && newText == null){
            return true;
        }

        // An unchanged filter skips the reload.
        if (mCurFilter != null && mCurFilter.equals(newText)){
            return true;
        }

        mCurFilter = newText;
        // restartLoader discards the old query and runs onCreateLoader again with the new
        // mCurFilter.
        getLoaderManager().restartLoader(0, null, this);
        return false;
    }

    private void setSwipeRefreshLayout() {

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_manifest_group);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "DownloadManifestGroup; onRefresh called from SwipeRefreshLayout");

                // Refresh loads nothing itself. It reassigns the settings and editor fields, sets
                // the requestManifestGroup and requestManifest flags in preferences, and hides the
                // spinner at once.
                settings = context.getSharedPreferences("logistiqo_preferences", Context.MODE_PRIVATE);
                editor = settings.edit();
                editor.putBoolean("requestManifestGroup", true);
                editor.putBoolean("requestManifest", true);
                editor.commit();

                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // The shipment entry returns to MainActivity through onBackPressed; the drawer is closed
        // for every item.
        if (menuItem.getItemId() == R.id.nav_shipment) {
            onBackPressed();
        }

        // R.id.main is the DrawerLayout, the same view held in mLayout as the Snackbar anchor.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.main);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The client is built only on the first resume. Without Play services,
        // createLocationRequest returns early, the client stays null, and both calls do nothing.
        if (requestingLocationUpdates) {
            if (fusedLocationClient == null) {
                createLocationRequest();
            }
            startLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops updates while the screen is hidden; onResume starts them again.
        stopLocationUpdates();
    }

    private void stopLocationUpdates() {
        if(!withPlayServices) return;
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    private void startLocationUpdates() {
        if(!withPlayServices) return;
        // Updates need fine or coarse permission. With neither, permission is requested and
        // updates start only on a later call once it is held. Granted updates arrive on the main
        // looper in locationCallback.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        }else{
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }
    }

    private void requestLocationPermission() {
        if(!withPlayServices) return;
        // When the system says a rationale should be shown, the request waits for the user to tap
        // OK on an indefinite Snackbar. Otherwise a short notice is shown and fine location is
        // requested at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(mLayout, R.string.location_updates_required, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(ManifestListActivity.this,
                                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                    MY_PERMISSIONS_ACCESS_FINE_LOCATION);
                        }
                    })
                    .show();
        }else {
            Snackbar.make(mLayout, R.string.location_updates_unavailable, Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_ACCESS_FINE_LOCATION);
        }
    }

    private void createLocationRequest() {
        if(!withPlayServices) return;
        Log.i(TAG, "createLocationRequest");
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // Keeps the last non-null fix of each delivered batch, both in this activity and in
        // App.mCurrentLocation; a null result is ignored.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Log.i(TAG, "onLocationResult:" + ((locationResult!=null)) );
                if(locationResult == null){
                    return;
                }

                for (Location location : locationResult.getLocations()) {
                    if(location != null) {
                        mCurrentLocation = location;
                        App.mCurrentLocation = location;
                    }
                }
            }
        };
        // High-accuracy request using the interval, fastest-interval and displacement constants
        // above.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FATEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(DISPLACEMENT);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // This local client hides the client field inside this method.
        SettingsClient client = LocationServices.getSettingsClient(this);
        // Checks whether the device settings satisfy the request. When they need changing, the
        // system resolution dialog is shown with REQUEST_CHECK_SETTINGS; other failures are
        // ignored.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                Log.i(TAG, "task complete");
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                }catch (ApiException ex){
                    switch (ex.getStatusCode()){
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvableApiException = (ResolvableApiException) ex;
                                resolvableApiException.startResolutionForResult(ManifestListActivity.this, REQUEST_CHECK_SETTINGS);
                            }catch (IntentSender.SendIntentException sendIntentException){
                            }catch (ClassCastException exc){
                            }
                            break;

                    }
                }
            }
        });
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS, including one the user could resolve, counts as
        // unavailable, and no dialog is shown.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if(resultCode != ConnectionResult.SUCCESS){
            return false;
        }
        return true;
    }
}
