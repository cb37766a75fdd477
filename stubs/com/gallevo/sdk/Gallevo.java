// Stand-in for the Gallevo SDK's Gallevo entry class (outside code that can't be had here): setup
// keeps the configuration and the app's receiver and notification-provider classes in the SDK's
// preferences, teardown removes them and stops TripService, settings are read from the device's
// real state. Gallevo's servers can't be reached: debug data goes to a local file.
package com.gallevo.sdk;

import android.Manifest;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.gallevo.sdk.internal.SdkImpl;
import com.gallevo.sdk.services.TripService;
import com.gallevo.sdk.utilities.Logger2;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.TreeMap;

public class Gallevo {
    private static final String TAG = "Gallevo";

    public static boolean isSDKSetup(Context context) {
        return SdkImpl.preferences(context).getBoolean(SdkImpl.PREF_SETUP, false);
    }

    public static void setup(Context context, GallevoConfiguration configuration,
                             Class<? extends GallevoBroadcastReceiver> broadcastReceiverClass,
                             Class<? extends GallevoNotificationProvider> notificationProviderClass,
                             GallevoOperationCallback callback) {
        String error = null;
        if (configuration == null) {
            error = "Configuration is missing";
        } else if (isEmpty(configuration.sdkKey)) {
            error = "SDK key is empty";
        } else if (isEmpty(configuration.driverId)) {
            error = "Driver id is empty";
        } else if (broadcastReceiverClass == null || notificationProviderClass == null) {
            error = "Broadcast receiver and notification provider classes are required";
        }
        if (error != null) {
            Logger2.error(TAG, "setup", "%s", error);
            report(callback, GallevoOperationResult.createError(error));
            return;
        }

        SharedPreferences.Editor editor = SdkImpl.preferences(context).edit()
                .putString(SdkImpl.PREF_SDK_KEY, configuration.sdkKey)
                .putString(SdkImpl.PREF_DRIVER_ID, configuration.driverId)
                .putString(SdkImpl.PREF_DRIVE_DETECTION_MODE, String.valueOf(configuration.driveDetectionMode))
                .putString(SdkImpl.PREF_REGION, String.valueOf(configuration.region))
                .putBoolean(SdkImpl.PREF_MULTIPLE_ACCIDENT_CALLBACKS,
                        configuration.implementsMultipleAccidentCallbacks)
                .putString(SdkImpl.PREF_BROADCAST_RECEIVER_CLASS, broadcastReceiverClass.getName())
                .putString(SdkImpl.PREF_NOTIFICATION_PROVIDER_CLASS, notificationProviderClass.getName())
                .putBoolean(SdkImpl.PREF_SETUP, true);
        GallevoDriverAttributes attributes = configuration.driverAttributes;
        if (attributes != null && attributes.alias != null) {
            editor.putString(SdkImpl.PREF_ALIAS, attributes.alias);
        }
        if (attributes != null && attributes.vehicleType != null) {
            editor.putString(SdkImpl.PREF_VEHICLE_TYPE, attributes.vehicleType.name());
        }
        editor.apply();
        Logger2.debug(TAG, "setup", "SDK set up for driver %s", configuration.driverId);
        report(callback, GallevoOperationResult.createSuccess());
    }

    public static void teardown(Context context, GallevoOperationCallback callback) {
        if (!isSDKSetup(context)) {
            report(callback, GallevoOperationResult.createError("SDK is not set up"));
            return;
        }
        SharedPreferences.Editor editor = SdkImpl.preferences(context).edit();
        for (String key : SdkImpl.SETUP_KEYS) {
            editor.remove(key);
        }
        editor.apply();
        context.stopService(new Intent(context, TripService.class));
        Logger2.debug(TAG, "teardown", "SDK torn down");
        report(callback, GallevoOperationResult.createSuccess());
    }

    public static void getGallevoSettings(Context context, GallevoSettingsCallback callback) {
        GallevoSettings settings = new GallevoSettings();
        boolean q = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

        if (!granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || (q && !granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION))) {
            settings.errors.add(new GallevoSettingError(GallevoIssueType.LOCATION_PERMISSION_DENIED));
        }
        if (q && !granted(context, Manifest.permission.ACTIVITY_RECOGNITION)) {
            settings.errors.add(new GallevoSettingError(GallevoIssueType.ACTIVITY_RECOGNITION_PERMISSION_DENIED));
        }

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && !LocationManagerCompat.isLocationEnabled(locationManager)) {
            // Location services are off: the result's resolution opens the location settings.
            PendingIntent resolution = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
            settings.errors.add(new GooglePlaySettingsError(new LocationSettingsResult(new Status(
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location services are off", resolution))));
        }

        if (Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0) {
            settings.errors.add(new GallevoSettingError(GallevoIssueType.AIRPLANE_MODE_ENABLED));
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                settings.errors.add(new GallevoSettingError(GallevoIssueType.BATTERY_OPTIMIZATION_ENABLED));
            }
            if (powerManager.isPowerSaveMode()) {
                settings.warnings.add(new GallevoSettingWarning(GallevoIssueType.POWER_SAVER_MODE_ENABLED));
            }
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activityManager != null
                && activityManager.isBackgroundRestricted()) {
            settings.errors.add(new GallevoSettingError(GallevoIssueType.BACKGROUND_RESTRICTION_ENABLED));
        }

        callback.onComplete(settings);
    }

    public static void uploadAllDebugDataAndLogs(Context context) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, ?> entry : new TreeMap<>(SdkImpl.preferences(context).getAll()).entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        File file = new File(context.getFilesDir(), "gallevo-debug.txt");
        try (Writer writer = new FileWriter(file)) {
            writer.write(text.toString());
        } catch (IOException e) {
            Logger2.error(TAG, "uploadAllDebugDataAndLogs", "Cannot write %s: %s", file, e.getMessage());
            return;
        }
        Logger2.debug(TAG, "uploadAllDebugDataAndLogs", "Debug data written to %s:\n%s", file, text);
    }

    public static boolean isAccidentDetectionSupported(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void report(GallevoOperationCallback callback, GallevoOperationResult result) {
        if (callback != null) {
            callback.onCompletion(result);
        }
    }
}
