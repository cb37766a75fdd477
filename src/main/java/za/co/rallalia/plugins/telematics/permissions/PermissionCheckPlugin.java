/*
 * Gives the web layer read-only checks, through Capacitor, of whether the app holds what trip
 * tracking needs. Both permission-reporting plugin methods walk the Permission enum and pass each
 * constant to hasPermission. That method picks one private check per constant, and each check
 * combines Capacitor's alias-based permission state with Android version gates or system services.
 * notificationsEnabled works apart from the enum and reads the importance of one notification
 * channel.
 */
package za.co.rallalia.plugins.telematics.permissions;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import za.co.rallalia.plugins.telematics.shared.enums.MWNotificationChannel;
import za.co.rallalia.plugins.telematics.shared.utils.AppUtil;

/**
 * getPermissionState can read only the aliases declared in this list, and each alias maps to
 * exactly one manifest permission.
 */
@CapacitorPlugin(
    name = "PermissionCheck",
    permissions = {
        @com.getcapacitor.annotation.Permission(alias = PermissionCheckPlugin.ACCESS_COARSE_LOCATION, strings = {Manifest.permission.ACCESS_COARSE_LOCATION}),
        @com.getcapacitor.annotation.Permission(alias = PermissionCheckPlugin.ACCESS_FINE_LOCATION, strings = {Manifest.permission.ACCESS_FINE_LOCATION}),
        @com.getcapacitor.annotation.Permission(alias = PermissionCheckPlugin.ACTIVITY_RECOGNITION, strings = {Manifest.permission.ACTIVITY_RECOGNITION}),
        @com.getcapacitor.annotation.Permission(alias = PermissionCheckPlugin.ACCESS_BACKGROUND_LOCATION, strings = {Manifest.permission.ACCESS_BACKGROUND_LOCATION}),
        @com.getcapacitor.annotation.Permission(alias = PermissionCheckPlugin.BLUETOOTH_SCAN, strings = {Manifest.permission.BLUETOOTH_SCAN}),
        @com.getcapacitor.annotation.Permission(alias = PermissionCheckPlugin.BLUETOOTH_CONNECT, strings = {Manifest.permission.BLUETOOTH_CONNECT}),
        @com.getcapacitor.annotation.Permission(alias = PermissionCheckPlugin.POST_NOTIFICATIONS, strings = {Manifest.permission.POST_NOTIFICATIONS})
    }
)
public class PermissionCheckPlugin extends Plugin {

    // These alias values equal those in PermissionRequestPlugin, so both plugins name each
    // permission the same way.
    static final String ACCESS_COARSE_LOCATION = "accessCoarseLocation";
    static final String ACCESS_FINE_LOCATION = "accessFineLocation";
    static final String ACCESS_BACKGROUND_LOCATION = "accessBackgroundLocation";
    static final String ACTIVITY_RECOGNITION = "activityRecognition";
    static final String BLUETOOTH_SCAN = "bluetoothScan";
    static final String BLUETOOTH_CONNECT = "bluetoothConnect";
    static final String POST_NOTIFICATIONS = "postNotifications";

    // Stops at the first failing check, so later checks and their system-service lookups are
    // skipped. For example, if BATTERY fails, NOTIFICATION, NEARBY and AUTO_RESET are never
    // evaluated. Resolves {hasAllPermissions: boolean}.
    @PluginMethod
    public void hasAllPermissions(PluginCall call){
        JSObject result = new JSObject();
        Boolean allPermissions = true;
        Permission[] permissions = Permission.values();
        for (Permission per:permissions) {
            if(!this.hasPermission(per)){
                allPermissions = false;
                break;
            }
        }

        result.put("hasAllPermissions", allPermissions);
        call.resolve(result);
    }

    // Runs all six checks and resolves an object keyed by constant name, such as {MOTION: true,
    // LOCATION: false, BATTERY: true, ...}.
    @PluginMethod
    public void getPermissionStatus(PluginCall call){
        JSObject result = new JSObject();
        Permission[] permissions = Permission.values();
        for (Permission per:permissions) {
            result.put(per.name(), this.hasPermission(per));
        }

        call.resolve(result);
    }

    @PluginMethod
    public void notificationsEnabled(PluginCall call){
        JSObject result = new JSObject();
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // A channel the user has blocked has importance IMPORTANCE_NONE, so this resolves
        // {enabled: false} for it; any higher importance gives true.
        Boolean enabled = notificationManager.getNotificationChannel(MWNotificationChannel.FOREGROUND.key).getImportance() > NotificationManager.IMPORTANCE_NONE;
        result.put("enabled", enabled);

        call.resolve(result);
    }

    private boolean hasPermission(Permission permission) {
        // The result starts as false, so a constant that has no case below reports as not granted.
        Boolean result = false;
        switch(permission) {
            case LOCATION:
                result = this.checkLocationPermission();
                break;
            case NOTIFICATION:
                result = this.checkNotificationPermission();
                break;
            case MOTION:
                result = this.checkActivityRecognitionPermission();
                break;
            case NEARBY:
                result = this.checkNearbyDevicesPermission();
                break;
            case BATTERY:
                result = this.checkBatteryOptimization();
                break;
            case AUTO_RESET:
                result = this.checkAutoResetSetting();
                break;
        }
        return result;
    }

    // Fine location is required. On Android 10 (Q) and later, background location must also be
    // granted, because it is a separate permission there. Coarse location alone counts as not
    // granted.
    private boolean checkLocationPermission () {
        Boolean locationPermission = this.getPermissionState(ACCESS_FINE_LOCATION) == PermissionState.GRANTED;
        if (locationPermission && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            locationPermission = this.getPermissionState(ACCESS_BACKGROUND_LOCATION) == PermissionState.GRANTED;
        }
        return locationPermission;
    }

    private boolean checkActivityRecognitionPermission () {
        // Before Q, activity recognition is not a runtime permission, so the check passes.
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q  || this.getPermissionState(ACTIVITY_RECOGNITION) == PermissionState.GRANTED;
    }

    private boolean checkNearbyDevicesPermission () {
        // When AppUtil.isBlinkApp returns true, this passes without reading any Bluetooth
        // permission state.
        if (AppUtil.isBlinkApp(getContext())) {
            return true;
        }
        // Before Android 12 (S), Bluetooth scan and connect are not runtime permissions; from S
        // on, both must be granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || (this.getPermissionState(BLUETOOTH_SCAN) == PermissionState.GRANTED && this.getPermissionState(BLUETOOTH_CONNECT) == PermissionState.GRANTED);
    }

    private boolean checkNotificationPermission () {
        // Posting notifications became a runtime permission in Android 13 (Tiramisu), so earlier
        // versions pass.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || this.getPermissionState(POST_NOTIFICATIONS) == PermissionState.GRANTED;
    }

    private boolean checkBatteryOptimization () {
        // Passes only when the system exempts this package from battery optimization.
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(getContext().getPackageName());
    }

    private boolean checkAutoResetSetting () {
        // Auto-revoke whitelisting exists only from Android 11 (R), so earlier versions pass, as
        // does the case where isBlinkApp returns true.
        if (AppUtil.isBlinkApp(getContext())) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return getContext().getPackageManager().isAutoRevokeWhitelisted();
        } else {
            return true;
        }
    }
}
