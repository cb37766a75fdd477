// Stand-in for the Gallevo SDK's internal SdkImpl (outside code that can't be had here): the
// locks the SDK's services wake, the SDK's preferences, and the one entry standing in for the
// drive-detection engine, which is not rebuilt. Each engine call, only once the SDK is set up,
// hands its event on as the SDK does - an explicit broadcast to the receiver class given to
// Gallevo.setup - and moves TripService with the notification provider given to setup.
package com.gallevo.sdk.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.AnalyzedDriveInfo;
import com.gallevo.sdk.DriveResumeInfo;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.EstimatedDriveInfo;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.services.TripService;
import com.gallevo.sdk.utilities.Logger2;

import java.io.Serializable;

public class SdkImpl {
    public static final Object gallevoServiceLock = new Object();
    public static final Object tripServiceLock = new Object();

    public static final String PREF_SETUP = "setup";
    public static final String PREF_SDK_KEY = "sdkKey";
    public static final String PREF_DRIVER_ID = "driverId";
    public static final String PREF_DRIVE_DETECTION_MODE = "driveDetectionMode";
    public static final String PREF_REGION = "region";
    public static final String PREF_ALIAS = "alias";
    public static final String PREF_VEHICLE_TYPE = "vehicleType";
    public static final String PREF_MULTIPLE_ACCIDENT_CALLBACKS = "implementsMultipleAccidentCallbacks";
    public static final String PREF_BROADCAST_RECEIVER_CLASS = "broadcastReceiverClass";
    public static final String PREF_NOTIFICATION_PROVIDER_CLASS = "notificationProviderClass";
    /** The keys setup writes and teardown removes. */
    public static final String[] SETUP_KEYS = {PREF_SETUP, PREF_SDK_KEY, PREF_DRIVER_ID,
            PREF_DRIVE_DETECTION_MODE, PREF_REGION, PREF_ALIAS, PREF_VEHICLE_TYPE,
            PREF_MULTIPLE_ACCIDENT_CALLBACKS, PREF_BROADCAST_RECEIVER_CLASS, PREF_NOTIFICATION_PROVIDER_CLASS};
    public static final String PREF_VEHICLE_PREFIX = "vehicle.";
    public static final String PREF_DRIVE_CATEGORY_PREFIX = "driveCategory.";
    public static final String PREF_LAST_ACTIVITY = "lastRecognizedActivity";
    public static final String PREF_LAST_ACTIVITY_ELAPSED_MILLIS = "lastRecognizedActivityElapsedMillis";

    public static final String EXTRA_EVENT = "gallevoEvent";
    public static final String EXTRA_INFO = "gallevoInfo";
    public static final String EXTRA_HAS_BLOCKING_SETTINGS = "hasBlockingSettings";
    public static final String EXTRA_HAS_NON_BLOCKING_SETTINGS = "hasNonBlockingSettings";
    public static final String EVENT_DRIVE_START = "DRIVE_START";
    public static final String EVENT_DRIVE_RESUME = "DRIVE_RESUME";
    public static final String EVENT_DRIVE_END = "DRIVE_END";
    public static final String EVENT_DRIVE_ANALYZED = "DRIVE_ANALYZED";
    public static final String EVENT_ACCIDENT = "ACCIDENT";
    public static final String EVENT_POTENTIAL_ACCIDENT = "POTENTIAL_ACCIDENT";
    public static final String EVENT_SETTINGS_CHANGED = "SETTINGS_CHANGED";

    /** TripService "calledFrom" codes. */
    public static final int TRIP_SERVICE_IN_DRIVE = 1;
    public static final int TRIP_SERVICE_STOP = 3;
    public static final int TRIP_SERVICE_MAYBE_IN_DRIVE = 4;

    private static final String TAG = "SdkImpl";

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("gallevo_sdk", Context.MODE_PRIVATE);
    }

    // Engine entry: each returns false and does nothing while the SDK is not set up.

    /** Motion that may be a drive: TripService goes foreground with the maybe-in-drive notification. */
    public static boolean maybeInDrive(Context context) {
        return moveTripService(context, TRIP_SERVICE_MAYBE_IN_DRIVE);
    }

    /** The motion was no drive: TripService stops. */
    public static boolean noDrive(Context context) {
        return moveTripService(context, TRIP_SERVICE_STOP);
    }

    public static boolean driveStarted(Context context, DriveStartInfo info) {
        return moveTripService(context, TRIP_SERVICE_IN_DRIVE) && broadcast(context, EVENT_DRIVE_START, info);
    }

    public static boolean driveResumed(Context context, DriveResumeInfo info) {
        return moveTripService(context, TRIP_SERVICE_IN_DRIVE) && broadcast(context, EVENT_DRIVE_RESUME, info);
    }

    public static boolean driveEnded(Context context, EstimatedDriveInfo info) {
        return broadcast(context, EVENT_DRIVE_END, info) && moveTripService(context, TRIP_SERVICE_STOP);
    }

    public static boolean driveAnalyzed(Context context, AnalyzedDriveInfo info) {
        return broadcast(context, EVENT_DRIVE_ANALYZED, info);
    }

    public static boolean accident(Context context, AccidentInfo info) {
        return broadcast(context, EVENT_ACCIDENT, info);
    }

    public static boolean potentialAccident(Context context, AccidentInfo info) {
        return broadcast(context, EVENT_POTENTIAL_ACCIDENT, info);
    }

    /** Reads the settings from the device and tells the receiver whether errors or warnings stand. */
    public static boolean settingsChanged(Context context) {
        if (!Gallevo.isSDKSetup(context)) {
            return false;
        }
        Intent intent = receiverIntent(context, EVENT_SETTINGS_CHANGED);
        Gallevo.getGallevoSettings(context, settings -> intent
                .putExtra(EXTRA_HAS_BLOCKING_SETTINGS, !settings.errors.isEmpty())
                .putExtra(EXTRA_HAS_NON_BLOCKING_SETTINGS, !settings.warnings.isEmpty()));
        context.sendBroadcast(intent);
        return true;
    }

    private static boolean broadcast(Context context, String event, Serializable info) {
        if (!Gallevo.isSDKSetup(context)) {
            return false;
        }
        context.sendBroadcast(receiverIntent(context, event).putExtra(EXTRA_INFO, info));
        return true;
    }

    private static Intent receiverIntent(Context context, String event) {
        String receiverClass = preferences(context).getString(PREF_BROADCAST_RECEIVER_CLASS, null);
        Logger2.debug(TAG, "broadcast", "%s to %s", event, receiverClass);
        return new Intent().setClassName(context, receiverClass).putExtra(EXTRA_EVENT, event);
    }

    private static boolean moveTripService(Context context, int calledFrom) {
        if (!Gallevo.isSDKSetup(context)) {
            return false;
        }
        Intent intent = new Intent(context, TripService.class)
                .putExtra("calledFrom", calledFrom)
                .putExtra("notificationProviderClassName",
                        preferences(context).getString(PREF_NOTIFICATION_PROVIDER_CLASS, null));
        Logger2.debug(TAG, "moveTripService", "calledFrom %d", calledFrom);
        // TripService enters the foreground on every code, so it is started as a foreground service.
        ContextCompat.startForegroundService(context, intent);
        return true;
    }
}
