/*
 * Shows the device position on demand, using fused location updates that run only while the screen
 * is in the foreground. Each onResume builds a new client, callback and high-accuracy request,
 * then checks the location settings asynchronously. When the check succeeds and the activity is
 * still resumed, updates start if location permission is held; otherwise permission is requested.
 * Each fix is stored both here and in App.mCurrentLocation and shown in the label, which the show
 * button also refreshes. onPause clears the resumed flag and removes the callback registered in
 * that cycle.
 */
package de.welbevo.logistiqo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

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
import com.google.android.material.snackbar.Snackbar;

import de.welbevo.logistiqo.config.App;

public class LocationUpdateActivity extends Activity  {

    /**
     * Request code passed to the settings resolution dialog.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Request code for the fine-location permission prompt.
     */
    private static int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 123;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;

    // Location updates intervals in milliseconds
    private static int UPDATE_INTERVAL = 10000; // 10 sec
    /**
     * The fused provider sends updates no faster than every 5 s, even when other requests ask for
     * more, and only after the device has moved at least 10 m.
     */
    private static int FATEST_INTERVAL = 5000; // 5 sec
    private static int DISPLACEMENT = 10; // 10 meters

    // UI elements
    private TextView lblLocation;
    private Button btnShowLocation, btnStartLocationUpdates;

    // last received location
    private Location mCurrentLocation = null;
    /**
     * Assigned only here, so displayLocation depends solely on whether a fix has arrived.
     */
    private boolean requestingLocationUpdates = true;
    /**
     * Tracks foreground state, so a settings check that finishes after onPause does not start
     * updates that nothing would remove.
     */
    private boolean activityResumed = false;
    private Context context = this;
    private View mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_update);
        mLayout = findViewById(R.id.location_update);
        lblLocation = (TextView) findViewById(R.id.lblLocation);
        btnShowLocation = (Button) findViewById(R.id.btnShowLocation);
        btnStartLocationUpdates = (Button) findViewById(R.id.btnLocationUpdates);
        btnShowLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayLocation();
            }
        });
        btnStartLocationUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Method to display the location on UI
     * */
    private void displayLocation() {
        // Before the first fix the label reads "not available"; either branch makes the label
        // visible.
        if (requestingLocationUpdates && mCurrentLocation != null) {
            lblLocation.setText((mCurrentLocation.getLatitude()) + ", " + (mCurrentLocation.getLongitude()));
            lblLocation.setVisibility(View.VISIBLE);
        } else {
            lblLocation.setText("not available");
            lblLocation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activityResumed = true;
        // Client, callback and request are rebuilt on every resume, and the settings check is
        // repeated each time.
        createLocationRequest();

    }

    /**
     * Stopping location updates
     */
    @Override
    public void onPause() {
        super.onPause();
        activityResumed = false;
        stopLocationUpdates();
    }

    private void stopLocationUpdates() {
        // The client is null only before the first resume; removal uses the callback from the
        // latest createLocationRequest call.
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    private void  startLocationUpdates() {
        // Updates start if either fine or coarse permission is granted; the request below asks
        // only for fine location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {
            // Callbacks run on the main looper, so onLocationResult may update the views directly.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        }
    }

    private void requestLocationPermission() {
        // After an earlier denial, an indefinite snackbar explains the need and asks again when OK
        // is tapped; otherwise a short notice shows and the prompt opens at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Snackbar.make(mLayout, R.string.location_updates_required,
                    Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(LocationUpdateActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_ACCESS_FINE_LOCATION);
                }
            }).show();

        } else {

            // Location permission has not been granted yet. Request it directly.
            Snackbar.make(mLayout, R.string.location_updates_unavailable,
                    Snackbar.LENGTH_SHORT)
                    .show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_ACCESS_FINE_LOCATION);
        }
    }

    private void createLocationRequest() {
        Log.i(TAG, "createLocationRequest");
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // LocationCallBack will receive the Location fixes
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Log.i(TAG, "onLocationResult:" + (locationResult!=null));
                if (locationResult == null) {
                    return;
                }
                // Every non-null fix in the batch overwrites the previous one, so the last fix in
                // the list is the one kept and shown.
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        mCurrentLocation = location;
                        App.mCurrentLocation = location;
                        displayLocation();
                    }
                }
            }
        };
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FATEST_INTERVAL);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setSmallestDisplacement(DISPLACEMENT);
        // The settings check runs against this same request, so it tests what high-accuracy
        // updates need.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> loctaionSettingsRequest = client.checkLocationSettings(builder.build());

        loctaionSettingsRequest.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                Log.i(TAG, "task complete");
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // all location settings are satisfied
                    if (activityResumed) {
                        // Skipped when the activity was paused before the check finished.
                        startLocationUpdates();
                    }
                } catch (ApiException exception) {
                    switch(exception.getStatusCode()) {
                        // When the user can fix the settings, the system dialog opens and reports
                        // back under REQUEST_CHECK_SETTINGS; any failure to show it is ignored.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // show resolution dialog
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(LocationUpdateActivity.this, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException sendEx) {
                            } catch (ClassCastException cce) {
                            }
                            break;
                        // When the settings cannot be changed, nothing happens and no updates
                        // start.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            break;
                    }
                }
            }
        });
    }

}
