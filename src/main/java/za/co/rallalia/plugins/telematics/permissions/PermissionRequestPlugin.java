/*
 * Handles permission requests from the web layer. requestPermission takes the name of a Permission
 * constant and dispatches to a flow that resolves at once, starts a Capacitor permission prompt,
 * or opens a system settings screen. Each flow finishes the same PluginCall later in an annotated
 * callback, which Capacitor finds by the method-name string passed to requestPermissionForAlias or
 * startActivityForResult, so renaming a callback breaks its flow. Location is granted in two
 * stages across two calls: fine location first, then background location behind a rationale
 * dialog. Two further methods open the foreground channel's notification settings and the app's
 * settings page.
 */
package za.co.rallalia.plugins.telematics.permissions;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.PermissionCallback;

import za.co.rallalia.plugins.telematics.shared.enums.MWNotificationChannel;

/**
 * requestPermissionForAlias accepts only aliases declared here; the list matches the one in
 * PermissionCheckPlugin.
 */
@CapacitorPlugin(
    name = "PermissionRequest",
    permissions = {
        @com.getcapacitor.annotation.Permission(alias = PermissionRequestPlugin.ACCESS_COARSE_LOCATION, strings = {Manifest.permission.ACCESS_COARSE_LOCATION}),
        @com.getcapacitor.annotation.Permission(alias = PermissionRequestPlugin.ACCESS_FINE_LOCATION, strings = {Manifest.permission.ACCESS_FINE_LOCATION}),
        @com.getcapacitor.annotation.Permission(alias = PermissionRequestPlugin.ACTIVITY_RECOGNITION, strings = {Manifest.permission.ACTIVITY_RECOGNITION}),
        @com.getcapacitor.annotation.Permission(alias = PermissionRequestPlugin.ACCESS_BACKGROUND_LOCATION, strings = {Manifest.permission.ACCESS_BACKGROUND_LOCATION}),
        @com.getcapacitor.annotation.Permission(alias = PermissionRequestPlugin.BLUETOOTH_SCAN, strings = {Manifest.permission.BLUETOOTH_SCAN}),
        @com.getcapacitor.annotation.Permission(alias = PermissionRequestPlugin.BLUETOOTH_CONNECT, strings = {Manifest.permission.BLUETOOTH_CONNECT}),
        @com.getcapacitor.annotation.Permission(alias = PermissionRequestPlugin.POST_NOTIFICATIONS, strings = {Manifest.permission.POST_NOTIFICATIONS})
    }
)
public class PermissionRequestPlugin extends Plugin {

    static final String ACCESS_COARSE_LOCATION = "accessCoarseLocation";
    static final String ACCESS_FINE_LOCATION = "accessFineLocation";
    static final String ACCESS_BACKGROUND_LOCATION = "accessBackgroundLocation";
    static final String ACTIVITY_RECOGNITION = "activityRecognition";
    static final String BLUETOOTH_SCAN = "bluetoothScan";
    static final String BLUETOOTH_CONNECT = "bluetoothConnect";
    static final String POST_NOTIFICATIONS = "postNotifications";

    // Message body of the dialog shown before the auto-revoke settings screen opens.
    private static String AUTO_RESET_MESSAGE = "Disabling permissions auto removal is mandatory for accident detection.\n"
            + "\n"
            + "Please open App settings to disable it.";

    // Public and non-final, so other code can replace it; the dialog reads the current value each
    // time it is built.
    public static String rationaleMessage = "The background location permission is required for accident detection.\n\n"
            + "Please choose the \"Allow all the time\" option to grant this permission.";

    @PluginMethod
    public void requestPermission(PluginCall call) {
        // The call is saved with the bridge before dispatch so it stays alive while dialogs,
        // system prompts or settings screens are open.
        bridge.saveCall(call);
        // Matching is case-sensitive against constant names. A missing value becomes an empty
        // string and falls to the default branch; for example, "location" is rejected with
        // "Unknown permission: location".
        String name = call.getString("permission", "");
        switch(name) {
            case "LOCATION":
                this.requestLocationPermission(call);
                break;
            case "NOTIFICATION":
                this.requestNotificationPermission(call);
                break;
            case "MOTION":
                this.requestActivityPermission(call);
                break;
            case "NEARBY":
                this.requestNearbyDevicesPermission(call);
                break;
            case "BATTERY":
                this.requestBatteryOptimization(call);
                break;
            case "AUTO_RESET":
                this.requestAutoResetSetting(call);
                break;
            default:
                call.reject("Unknown permission: " + name);
        }
    }

    private Boolean isQ() {
        // True on Android 10 and later, where activity recognition and background location are
        // runtime permissions.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
    }

    private void requestActivityPermission(PluginCall call) {
        // Before Q there is nothing to ask for, so the call resolves at once.
        if (this.isQ()) {
            this.requestPermissionForAlias(ACTIVITY_RECOGNITION, call, "requestActivityPermissionCallback");
        } else {
            call.resolve();
        }
    }

    @PermissionCallback
    private void requestActivityPermissionCallback(PluginCall call) {
        call.resolve();
    }

    @PermissionCallback
    private void requestNearbyPermissionCallback(PluginCall call) {
        call.resolve();
    }

    private void requestLocationPermission(PluginCall call) {
        // Advances at most one stage per call: fine location if it is missing, otherwise
        // background location on Q and later, otherwise resolve. A full grant therefore takes two
        // requestPermission calls with LOCATION.
        if (this.getPermissionState(ACCESS_FINE_LOCATION) != PermissionState.GRANTED) {
            Log.i("update", "getPermissionState(PermissionCheck.ACCESS_FINE_LOCATION) != PermissionState.GRANTED");
            this.requestFineLocationPermission(call);
        } else if (this.getPermissionState(ACCESS_BACKGROUND_LOCATION) != PermissionState.GRANTED && this.isQ()) {
            Log.i("update", "getPermissionState(PermissionCheck.ACCESS_BACKGROUND_LOCATION) != PermissionState.GRANTED && isQ()");
            this.requestBackgroundLocationPermission(call);
        } else {
            Log.i("update", "call.resolve");
            call.resolve();
        }
    }

    private void requestFineLocationPermission(PluginCall call) {
        Log.i("update","requestFineLocationPermission");
        if (this.getPermissionState(ACCESS_FINE_LOCATION) != PermissionState.GRANTED) {
            Log.i("update","requestFineLocationPermission in if");
            // The user's answer arrives in requestFineLocationPermissionCallback, which the string
            // names.
            this.requestPermissionForAlias(ACCESS_FINE_LOCATION, call, "requestFineLocationPermissionCallback");
        }
    }

    @PermissionCallback
    private void requestFineLocationPermissionCallback(PluginCall call) {
        Log.i("update", "requestFineLocationPermissionCallback");
        // If background location is still missing on Q and later, this resolves with
        // {requestBackgroundPermission: true}, and a second LOCATION request then takes the
        // background branch. A denial of fine location leaves background missing too, so the flag
        // is set in that case as well.
        if (this.getPermissionState(ACCESS_BACKGROUND_LOCATION) != PermissionState.GRANTED && this.isQ()) {
            JSObject ret = new JSObject();
            ret.put("requestBackgroundPermission", true);
            call.resolve(ret);
        } else {
            call.resolve();
        }
    }

    // Must be reached only on Q or later, because background location is not a separate permission
    // before Android 10. A rationale dialog comes before the system prompt. OK starts the request;
    // Cancel, back or a tap outside it rejects the call.
    private void requestBackgroundLocationPermission(PluginCall call) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            throw new RuntimeException("Requesting Background Location permission on pre-Android 10 OS");
        }
        if (this.getPermissionState(ACCESS_BACKGROUND_LOCATION) != PermissionState.GRANTED) {
            new AlertDialog.Builder(getContext())
                    .setTitle("Access location all the time")
                    .setMessage(rationaleMessage)
                    .setPositiveButton("OK", (dialog, which) -> {
                        // The request runs inside the OK handler, so the system prompt appears
                        // only after the rationale; its result arrives in
                        // requestBackgroundLocationPermissionCallback.
                        this.requestPermissionForAlias(ACCESS_BACKGROUND_LOCATION, call, "requestBackgroundLocationPermissionCallback");
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                    .setOnCancelListener(dialog -> call.reject("Location permission not granted"))
                    .create()
                    .show();
        }
    }

    @PermissionCallback
    private void requestBackgroundLocationPermissionCallback(PluginCall call) {
        // Resolves with the requestBackgroundPermission flag, rather than rejecting, when
        // background location is still missing. This happens, for example, when the user picks the
        // while-using-the-app option.
        if (this.getPermissionState(ACCESS_BACKGROUND_LOCATION) != PermissionState.GRANTED && this.isQ()) {
            JSObject ret = new JSObject();
            ret.put("requestBackgroundPermission", true);
            call.resolve(ret);
        } else {
            call.resolve();
        }
    }

    private boolean requestActivityRecognitionPermission () {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q  || this.getPermissionState(ACTIVITY_RECOGNITION) == PermissionState.GRANTED;
    }

    private void requestNearbyDevicesPermission (PluginCall call) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12, scan and connect are requested together in one prompt; earlier
            // versions resolve at once.
            this.requestPermissionForAliases(new String[]{BLUETOOTH_CONNECT, BLUETOOTH_SCAN}, call, "requestNearbyPermissionCallback");
        } else {
            call.resolve();
        }
    }

    @PluginMethod
    private void requestNotificationPermission(PluginCall call) {
        // The result arrives in notificationPermissionCallback, which the string names.
        this.requestPermissionForAlias(POST_NOTIFICATIONS, call, "notificationPermissionCallback");
    }

    @PermissionCallback
    private void notificationPermissionCallback(PluginCall call) {
        // Resolves with no payload, whatever the user chose.
        call.resolve();
    }

    @PluginMethod
    private void requestBatteryOptimization(PluginCall call) {
        // An exempt package has nothing to change, so the call resolves without showing the system
        // dialog.
        if (this.isIgnoringBatteryOptimizations()) {
            call.resolve();
            return;
        }
        // The system dialog asks the user to exempt the one package named by the package: URI.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getContext().getPackageName()));
        this.startActivityForResult(call, intent, "batteryPermissionCallback");
    }

    private boolean isIgnoringBatteryOptimizations() {
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(getContext().getPackageName());
    }

    @ActivityCallback
    private void batteryPermissionCallback(PluginCall call, ActivityResult result) {
        // When call is null there is nothing to resolve. Otherwise the call resolves without
        // reading the ActivityResult, so a dismissed dialog still resolves.
        if (call == null) {
            return;
        }
        call.resolve();
    }

    // On Android 11 and later, an explanation dialog comes first: OK opens this package's
    // auto-revoke settings, and Cancel, back or a tap outside it rejects the call. Earlier
    // versions have no such setting and resolve.
    private void requestAutoResetSetting(PluginCall call) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // The intent is built before the dialog and captured by the OK handler; it targets
            // this package through a package: URI.
            Intent intent = new Intent(Intent.ACTION_AUTO_REVOKE_PERMISSIONS, Uri.parse("package:" + getContext().getPackageName()));
            new AlertDialog.Builder(getContext())
                    .setTitle("Prevent permissions removal")
                    .setMessage(AUTO_RESET_MESSAGE)
                    .setPositiveButton("OK", (dialog, which) -> {
                        // Only OK opens the settings screen, and its return is handled by
                        // autoResetSettingCallback.
                        this.startActivityForResult(call, intent, "autoResetSettingCallback");
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                    .setOnCancelListener(dialog -> call.reject("Prevent permissions removal not granted"))
                    .create()
                    .show();
        } else {
            call.resolve();
        }
    }

    @ActivityCallback
    private void autoResetSettingCallback(PluginCall call, ActivityResult result) {
        // Resolves without checking whether the user actually turned off auto-revoke; a null call
        // returns with no action.
        if (call == null) {
            return;
        }
        call.resolve();
    }

    @PluginMethod
    public void disableNotification(PluginCall call) {
        // Opens the settings page of the FOREGROUND notification channel, where the user can
        // switch that channel off. The call resolves in disableNotificationCallback when the
        // screen returns, without reporting the new state.
        Intent intent = new Intent();
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        // The channel settings screen uses both the channel id and the app package extras to find
        // the channel.
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, MWNotificationChannel.FOREGROUND.key);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
        this.startActivityForResult(call, intent, "disableNotificationCallback");
    }

    @ActivityCallback
    private void disableNotificationCallback(PluginCall call, ActivityResult result) {
        if (call == null) {
            return;
        }
        call.resolve();
    }

    @PluginMethod
    public void openAppSettings(PluginCall call) {
        // The call is saved explicitly here and released in openAppSettingsCallback once it has
        // resolved.
        bridge.saveCall(call);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
        // Keeps the settings screen out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        this.startActivityForResult(call, intent, "openAppSettingsCallback");
    }

    // Resolves without reporting what the user changed in app settings, then releases the call.
    @ActivityCallback
    private void openAppSettingsCallback(PluginCall call, ActivityResult result) {
        if (call == null) {
            return;
        }

        call.resolve();
        bridge.releaseCall(call);
    }

}
