/*
 * Acts as an entry gate that requires five runtime permissions before moving on to VerifyActivity:
 * fine location, phone calls, camera, external storage writes and phone state. On API 23 and
 * later, checkPermissionsNeeded collects the missing permissions through addPermission. For some
 * of them it first shows an explanation dialog, then requests all of them.
 * onRequestPermissionsResult calls dispatchVerify only if every one of the five ends up granted;
 * otherwise it shows a toast and leaves the user on this screen. Older API levels, or nothing
 * missing, go straight to dispatchVerify.
 */
package de.welbevo.logistiqo;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionActivity extends AppCompatActivity {

    private static final String TAG = "PermissionActivity";
    /**
     * This request code links the requestPermissions calls to the matching case in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission);

        Log.i(TAG, "--->+onCreate" + Build.VERSION.SDK_INT + " " + Build.VERSION_CODES.M);

        // Runtime permission requests exist only from API 23 (M); earlier versions grant manifest
        // permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionsNeeded();
        } else {
            dispatchVerify();
        }

    }


    private void dispatchVerify() {

        Log.i(TAG, "--->dispatchVerify()");

        Intent intent = new Intent(this, VerifyActivity.class);
        startActivity(intent);
        // finish removes this gate from the back stack, so Back from VerifyActivity does not
        // return here.
        finish();
    }

    //Below two methods are for runtime permission in android M and above
    //Requests all missing permissions, explaining first those that have no rationale option
    private void checkPermissionsNeeded() {

        Log.i(TAG, "--->+checkPermissionsNeeded()" + Build.VERSION.SDK_INT + " " + Build.VERSION_CODES.M);

        // requiredPermissions gets every missing permission, while messages gets explanation text
        // only for missing permissions for which addPermission returned false.
        List<String> requiredPermissions = new ArrayList<>();
        List<String> messages = new ArrayList<>();

        // addPermission returns false only for a missing permission without a rationale option,
        // such as one that has never been requested. A missing permission that does have a
        // rationale option is still requested, but without an explanation text.
        if (!addPermission(requiredPermissions, Manifest.permission.ACCESS_FINE_LOCATION)) {
            messages.add(getResources().getString(R.string.permission_gps) + "\n\n");
        }

        if (!addPermission(requiredPermissions, Manifest.permission.CALL_PHONE)) {
            messages.add(getResources().getString(R.string.permission_phone) + "\n\n");
        }

        if (!addPermission(requiredPermissions, Manifest.permission.CAMERA)) {
            messages.add(getResources().getString(R.string.permission_photo) + "\n\n");
        }

        if (!addPermission(requiredPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            messages.add(getResources().getString(R.string.permission_write_storage) + "\n\n");
        }

        if (!addPermission(requiredPermissions, Manifest.permission.READ_PHONE_STATE)) {
            messages.add(getResources().getString(R.string.permission_read_phone_state) + "\n\n");
        }


        // An empty list means all five are already granted.
        if (requiredPermissions.size() > 0) {

            // If every missing permission has a rationale option, messages is empty and the system
            // dialog appears directly without the explanation.
            if (messages.size() > 0) {
                String msg = "";

                // The texts are joined in the fixed order location, phone, camera, storage, phone
                // state, each followed by a blank line.
                for (int i = 0; i < messages.size(); i++) {
                    msg += messages.get(i);
                }

                showMessageOKCancel(msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The lambda-like listener uses requiredPermissions as captured here, so
                        // the request happens only if the user taps OK.
                        requestPermissions(requiredPermissions.toArray(new String[requiredPermissions.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                    }
                });

            } else {
                requestPermissions(requiredPermissions.toArray(new String[requiredPermissions.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        } else {
            //Dispatch the rest of the application
            dispatchVerify();
        }
    }

    /**
     * TargetApi silences the API-level lint warning. This method is reached only from the API 23
     * path in onCreate.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        // A granted permission is neither added to the list nor given a message, and the method
        // returns true.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);

            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    // Reception of all askedpermission caller
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                // Pre-filling every entry as granted makes permissions left out of this request
                // count as granted, because they were granted already. For example, if only CAMERA
                // was requested and denied, only that entry turns negative.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                // Fill with results

                for (int i = 0; i < permissions.length; i++) {
                    // grantResults is parallel to permissions, so index i of one matches index i
                    // of the other.
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check that all permissions were granted
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {


                    // Dispatch the rest of the application
                    dispatchVerify();
                } else {
                    // Permission Denied
                    Toast.makeText(PermissionActivity.this, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;
            default: {
                // Other request codes are passed to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Shows message with OK running okListener and CANCEL closing this activity.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(PermissionActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("AlertDialog", "Negative");

                        // Cancel finishes without requesting anything, so the app does not reach
                        // VerifyActivity.
                        finish();
                    }
                })
                .create()
                .show();
    }
}
