/*
 * Lets JavaScript check and request Android permissions by category name (MOTION, LOCATION,
 * BLUETOOTH, STORAGE, NOTIFICATION, OEM) and list the granted state of the permissions declared in
 * the annotation. Requests store the PluginCall with saveCall, and handleRequestPermissionsResult
 * settles it later. Location is handled in two stages: fine location first, then, on Android 10
 * and above, background location after an explanatory dialog. Between the stages the caller is
 * told to request again through a requestBackgroundPermission flag. checkPermission also tries to
 * resolve a failed location-settings result carried in the activity's launch intent.
 */
package za.co.rallalia.plugins.gallevo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.PermissionChecker;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Listing the three request codes routes their permission results to
 * handleRequestPermissionsResult. The permissions array is exactly what verifyAllPermissions
 * reports.
 */
@NativePlugin(
        permissions={
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        },
        name="PermissionCheck",
        requestCodes = {
                PermissionCheck.PERMISSION_REQUEST,
                PermissionCheck.LOCATION_PERMISSION_REQUEST,
                PermissionCheck.BACKGROUND_LOCATION_PERMISSION_REQUEST,
        }
)
public class PermissionCheck extends Plugin {
    // Only LOCATION_PERMISSION_REQUEST changes the shape of the resolved result. The other two
    // resolve empty on success.
    protected static final int PERMISSION_REQUEST = 1005;
    protected static final int LOCATION_PERMISSION_REQUEST = 1006;
    protected static final int BACKGROUND_LOCATION_PERMISSION_REQUEST = 1007;

    @PluginMethod()
    public void verifyAllPermissions(PluginCall call) {
        JSObject permissionCheckResult = new JSObject();
        // Reads the annotation on this class, so the report covers its six declared permissions
        // rather than the category names used by the other methods. Each name maps to a boolean.
        NativePlugin annotation = handle.getLegacyPluginAnnotation();
        for (String permission : annotation.permissions()) {
            boolean granted = hasPermission(permission);
            permissionCheckResult.put(permission, granted);
        }
        call.success(permissionCheckResult);
    }

    @PluginMethod()
    public void checkPermission(PluginCall call) {
        AppCompatActivity activity = getActivity();
        // Runs on every checkPermission call, whatever permission is asked for. A non-success
        // settings result in the intent extra starts the system resolution flow.
        final Intent intent = activity.getIntent();
        final LocationSettingsResult eventData =
                intent.getParcelableExtra("EVENT_GOOGLE_PLAY_SETTING_ERROR");
        if (eventData != null && !eventData.getStatus().isSuccess()) {
            LocationSettingsHelper.resolveLocationSettings(activity, eventData);
        }

        final String permissionCheck = call.getString("permission");
        // An empty string means there is nothing to check and leads to resolve. For example,
        // MOTION below Android 10 stays empty, because activity recognition is only a runtime
        // permission from that version.
        String manifestPermission = "";
        switch (permissionCheck) {
            case "MOTION":
                if(isQ()) {
                    manifestPermission = Manifest.permission.ACTIVITY_RECOGNITION;
                }
            break;

            case "LOCATION":
                // On Android 10 and above only background location is checked. A device with fine
                // location granted but background denied therefore rejects.
                manifestPermission = isQ() ?
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION :
                        Manifest.permission.ACCESS_FINE_LOCATION;
            break;

            case "BLUETOOTH":
                manifestPermission = Manifest.permission.BLUETOOTH_ADMIN;
            break;
            case "STORAGE":
                manifestPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            break;
            case "NOTIFICATION":
                manifestPermission = Manifest.permission.INTERNET;
            break;
        }

        if (manifestPermission.equals("") || hasPermission(manifestPermission)) {
            call.resolve();
        } else {
            call.reject("Permission " + permissionCheck + " not granted");
        }
    }

    @PluginMethod()
    public void requestPermission(PluginCall call) {
        final String permissionRequested = call.getString("permission");

        // An empty array marks a name that no case handled, and leads to the rejection at the end.
        String[] permissions = new String[]{};
        switch (permissionRequested) {
            case "MOTION":
                // Below Android 10 there is no activity-recognition prompt, so the call resolves
                // at once.
                if (isQ()) {
                    saveCall(call);
                    requestActivityPermission();
                } else {
                    call.resolve();
                }
                return;

            case "LOCATION":
                // The call is saved before delegating. It is then settled by the permission
                // result, by the dialog's Cancel button, or at once when both stages are already
                // granted.
                saveCall(call);
                requestLocationPermission();
                return;

            case "BLUETOOTH":
                permissions = new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
            break;

            case "STORAGE":
                permissions = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            break;

            case "NOTIFICATION":
                permissions = new String[] {Manifest.permission.INTERNET}; 
            break;

            case "OEM":
                // Resolves right after the helper returns, without reporting any outcome.
                OemHelper.autoStartPermission(getContext());
                call.resolve();
                return;
        }

        // BLUETOOTH, STORAGE and NOTIFICATION request all their permissions together under
        // PERMISSION_REQUEST, so one denial rejects the whole call.
        if (permissions.length > 0) {
            saveCall(call);
            super.pluginRequestPermissions(permissions, PERMISSION_REQUEST);
        } else {
            call.reject("Permission " + permissionRequested + " is not valid");
        }
    }

    private void requestFineLocationPermission() {
        // Throws below Android 6, where location is not a runtime permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new RuntimeException("Requesting Location permission on non marshmallow sdk");
        }
        if (!checkPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            pluginRequestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    private void requestBackgroundLocationPermission() {
        // Throws below Android 10. requestLocationPermission only reaches this after an isQ check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            throw new RuntimeException("Requesting Background Location permission on pre-Android 10 OS");
        }
        if (!checkPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            // Explains the "Allow all the time" choice before the system prompt. OK sends the
            // request under BACKGROUND_LOCATION_PERMISSION_REQUEST, and Cancel rejects the saved
            // call.
            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .setTitle("Access location all the time")
                    .setMessage("The background location permission is required for accident detection.\n\nPlease choose the \"Allow all the time\" option to grant this permission.")
                    .setPositiveButton("OK", (dialog, which) -> {
                        pluginRequestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, BACKGROUND_LOCATION_PERMISSION_REQUEST);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        getSavedCall().reject("Location permission not granted");
                        dialog.cancel();
                    })
                    .create();

            alertDialog.show();
        }
    }

    private void requestActivityPermission() {
        if (isQ()) {
            pluginRequestPermission(Manifest.permission.ACTIVITY_RECOGNITION, PERMISSION_REQUEST);
        }
    }

    // Handles at most one stage per call, fine location first. For example, on Android 11 with
    // nothing granted, the first request asks only for fine location. The result handler then
    // resolves with requestBackgroundPermission true, and a second request shows the background
    // dialog.
    private void requestLocationPermission() {
        if (!checkPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestFineLocationPermission();
        } else if (!checkPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION) && isQ()) {
            requestBackgroundLocationPermission();
        } else {
            getSavedCall().resolve();
        }
    }

    private Boolean checkPermissionGranted(String permission) {
        // PermissionChecker can also return a denied-by-app-op value. Comparing against
        // PERMISSION_GRANTED treats that as not granted too.
        int permissionGranted = PermissionChecker.checkSelfPermission(getContext(), permission);
        return permissionGranted == PackageManager.PERMISSION_GRANTED;
    }

    private Boolean isQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @Override
    protected void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PluginCall savedCall = getSavedCall();
        if (savedCall == null) {
            return;
        }
        // Any permission not granted rejects the call, naming the first one found.
        for (int i = 0; i < permissions.length; i++) {
            if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                savedCall.reject("Permission " + permissions[i] + " not granted");
                return;
            }
        }

        // The flag is set only after a fine-location grant on Android 10 and above with background
        // location still missing, prompting the second stage.
        if (LOCATION_PERMISSION_REQUEST == requestCode
                && !checkPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                && isQ()) {
            final JSObject permissionsCheckResult = new JSObject();
            permissionsCheckResult.put("requestBackgroundPermission", true);
            savedCall.resolve(permissionsCheckResult);
        } else {
            savedCall.resolve();
        }
    }

    static class LocationSettingsHelper {
        private static final String LOG_TAG = "Permissions";
        /**
         * Passed to startResolutionForResult, so the outcome arrives in the activity's
         * onActivityResult with this code.
         */
        static final int REQUEST_CHECK_SETTINGS = 42;

        static void resolveLocationSettings(Activity activity, LocationSettingsResult eventData) {
            switch (eventData.getStatus().getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        // Opens the system dialog that lets the user fix location settings. If the
                        // intent cannot be sent, the failure is only logged.
                        eventData.getStatus().startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(LOG_TAG, String.valueOf(e.getMessage()));
                    }
                    break;
                // No user action can fix this status, so nothing is attempted.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    break;
                case LocationSettingsStatusCodes.SUCCESS:
                    // Logged as an error because callers only pass results whose status is not a
                    // success.
                    Log.e(LOG_TAG, "Success received when expected error from Google Play Services");
                    break;
            }
        }
    }
}
