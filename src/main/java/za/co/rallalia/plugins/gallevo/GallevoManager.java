/*
 * Bridges the Gallevo SDK to the app. It builds a configuration from the client id, SDK key and
 * driver details saved in default SharedPreferences, sets the SDK up with it, and handles the
 * SDK's drive and accident callbacks. Settings checks run asynchronously and post one notification
 * per reported error or warning under a fixed ID, merging denied permissions into one
 * notification. Drive end and analysis read the JSON trip list stored under TRIP_DETAILS, update
 * it and write it back. Every drive callback sends a local REFRESH_UI broadcast, and accident
 * callbacks post or dismiss notifications on the collision channel.
 */
package za.co.rallalia.plugins.gallevo;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.DriveInfo;
import com.gallevo.sdk.DriveResumeInfo;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.GooglePlaySettingsError;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.GallevoConfiguration;
import com.gallevo.sdk.GallevoDriveDetectionMode;
import com.gallevo.sdk.GallevoDriverAttributes;
import com.gallevo.sdk.GallevoIssueType;
import com.gallevo.sdk.GallevoOperationCallback;
import com.gallevo.sdk.GallevoOperationResult;
import com.gallevo.sdk.GallevoRegion;
import com.gallevo.sdk.GallevoResolvableError;
import com.gallevo.sdk.GallevoSettingError;
import com.gallevo.sdk.GallevoSettingWarning;
import com.gallevo.sdk.GallevoVehicleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.co.rallalia.plugins.gallevo.miwayzendriveplugin.R;

/**
 * Static handlers that turn Gallevo SDK callbacks and settings checks into notifications, a
 * stored trip list and UI refresh broadcasts.
 */
public class GallevoManager {

    /**
     * Used only for the accident log line; the other methods log under TAG.
     */
    public final static String LOG_TAG = "Gallevo";

    public final static int TRIP_STARTED_NOTIFICATION_ID = 120;
    public final static int TRIP_STOPPED_NOTIFICATION_ID = 121;
    public final static int TRIP_RESUMED_NOTIFICATION_ID = 122;
    public final static int TRIP_ANALYZED_NOTIFICATION_ID = 123;
    /**
     * onAccident posts 103 and cancels it for an INVALID confidence; onPotentialAccident posts
     * 111, which that cancel leaves in place.
     */
    public final static int COLLISION_DETECTED_NOTIFICATION_ID = 103;
    public final static int POTENTIAL_COLLISION_DETECTED_NOTIFICATION_ID = 111;

    private static final String TAG = "RallaLiaGallevoManager";

    /**
     * Preference keys read from the default SharedPreferences by getSavedConfiguration; a
     * configuration is built only when client id and SDK key are both non-empty.
     */
    public final static String PREF_SDK_KEY = "SDK_KEY";

    public final static String PREF_CLIENT_ID = "CLIENT_ID";

    public final static String PREF_FIRST_NAME = "FIRST_NAME";

    public final static String PREF_VEHICLE_TYPE = "VEHICLE_TYPE";

    /**
     * Action of the local broadcast that each drive callback sends; only receivers registered with
     * LocalBroadcastManager in this process get it.
     */
    private static final String REFRESH_UI = "REFRESH_UI";

    /**
     * Results arrive in the callback, so notifications are posted after this method returns. The
     * cancel runs first, so an issue that is no longer reported loses its notification.
     */
    public static void checkGallevoSettings(Context context) {

        // Cancel all settings error and warning notifications
        NotificationUtility.cancelErrorAndWarningNotifications(context);
        Gallevo.getGallevoSettings(context, gallevoSettings -> {

            // A null report or a missing notification service leaves nothing posted, because
            // earlier notifications were already cancelled above.
            if (gallevoSettings == null) {
                return;
            }

            NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            // Permission errors are gathered here instead of posted at once, so that two or more
            // of them can be merged into a single notification after the loop.
            List<GallevoIssueType> deniedPermissionList = new ArrayList<>();

            for (GallevoSettingError error : gallevoSettings.errors) {
                switch (error.type) {
                    case LOCATION_PERMISSION_DENIED:
                        deniedPermissionList.add(GallevoIssueType.LOCATION_PERMISSION_DENIED);
                        break;
                    case ACTIVITY_RECOGNITION_PERMISSION_DENIED:
                        deniedPermissionList.add(GallevoIssueType.ACTIVITY_RECOGNITION_PERMISSION_DENIED);
                        break;
                    case POWER_SAVER_MODE_ENABLED:
                        // This is thrown inside the asynchronous settings callback, so it does not
                        // reach the caller of checkGallevoSettings.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                            throw new RuntimeException(
                                "Power saver mode error on OS version < Lollipop.");
                        }

                        // ID 101 is shared with the power saver warning. The warning loop runs
                        // after this one, so when both are reported the warning notification
                        // replaces this one.
                        notificationManager.notify(101,
                            NotificationUtility.createPSMEnabledNotification(context, true));
                        break;
                    case BACKGROUND_RESTRICTION_ENABLED:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            throw new RuntimeException(
                                "Background restricted callback on OS version < P.");
                        }

                        notificationManager
                            .notify(102,
                                NotificationUtility
                                    .createBackgroundRestrictedNotification(context));
                        break;
                    case GOOGLE_PLAY_SETTINGS_ERROR:
                        // The cast relies on a GOOGLE_PLAY_SETTINGS_ERROR entry being a
                        // GooglePlaySettingsError that carries its settings result.
                        GooglePlaySettingsError googlePlaySettingsError = (GooglePlaySettingsError) error;
                        Notification notification = NotificationUtility
                            .createGooglePlaySettingsNotification(context,
                                googlePlaySettingsError.googlePlaySettingsResult);
                        // The utility can return null for this result, and then nothing is posted
                        // under 105.
                        if (notification != null) {
                            notificationManager
                                .notify(105,
                                    notification);
                        }
                        break;
                    case BATTERY_OPTIMIZATION_ENABLED:
                        notificationManager
                            .notify(108,
                                NotificationUtility
                                    .getBatteryOptimizationEnabledNotification(context));
                        break;
                    case ONE_PLUS_DEEP_OPTIMIZATION:
                        // The cast to GallevoResolvableError gives access to navigableIntent,
                        // which is passed to the notification builder.
                        notificationManager.notify(109,
                            NotificationUtility.getOnePlusDeepOptimizationEnabledNotification(
                                context,
                                ((GallevoResolvableError)error).navigableIntent
                            ));
                        break;
                    case OVERLAY_PERMISSION_DENIED:
                        notificationManager
                            .notify(107,
                                NotificationUtility.createOverlayPermissionDeniedNotification(context));
                        break;
                    case AIRPLANE_MODE_ENABLED:
                        notificationManager.notify(110,
                            NotificationUtility.createAirplaneModeNotification(context));
                        break;
                        default:

                }
            }

            // Only the power saver warning is handled; every other warning type posts nothing.
            for (GallevoSettingWarning warning : gallevoSettings.warnings) {
                switch (warning.type) {
                    case POWER_SAVER_MODE_ENABLED:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                            throw new RuntimeException(
                                "Power saver mode warning on OS version < Lollipop.");
                        }
                        notificationManager.notify(101,
                            NotificationUtility.createPSMEnabledNotification(context, false));
                    default:

                }
            }

            if (!deniedPermissionList.isEmpty()) {
                showPermissionDeniedNotification(context, notificationManager,
                    deniedPermissionList);
            }
        });
    }

    /**
     * Posts either one per-permission notification or one combined notification. For example,
     * [LOCATION_PERMISSION_DENIED] posts ID 100. [LOCATION_PERMISSION_DENIED,
     * ACTIVITY_RECOGNITION_PERMISSION_DENIED] builds [ACCESS_FINE_LOCATION, ACTIVITY_RECOGNITION],
     * cancels 100 and 106, and posts 199. The caller only passes a non-empty list.
     */
    private static void showPermissionDeniedNotification(Context context, NotificationManager notificationManager,
                                                         List<GallevoIssueType> deniedPermissionList) {
        // The size counts duplicates, so the same type reported twice takes the combined path with
        // that permission listed twice.
        if (deniedPermissionList.size() == 1) {
            GallevoIssueType issueType = deniedPermissionList.get(0);

            if (issueType == GallevoIssueType.LOCATION_PERMISSION_DENIED) {
                notificationManager.notify(100,
                    NotificationUtility.createLocationPermissionDeniedNotification(context));
            } else if (issueType == GallevoIssueType.ACTIVITY_RECOGNITION_PERMISSION_DENIED) {
                notificationManager.notify(106,
                    NotificationUtility.createActivityPermissionDeniedNotification(context));
            }
        } else {
            // multiple permissions were denied
            List<String> deniedPermissions = new ArrayList<>();
            for (GallevoIssueType issueType : deniedPermissionList) {
                if (issueType == GallevoIssueType.LOCATION_PERMISSION_DENIED) {
                    Collections.addAll(deniedPermissions, Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (issueType == GallevoIssueType.ACTIVITY_RECOGNITION_PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // This throw comes before the cancels below, so on an older OS the single
                        // notifications stay and 199 is not posted.
                        throw new RuntimeException(
                            "Activity permission error on OS version < Q.");
                    }
                    deniedPermissions.add(Manifest.permission.ACTIVITY_RECOGNITION);
                }
            }

            // The single-permission notifications are removed so that they do not show alongside
            // the combined one.
            notificationManager.cancel(100);
            notificationManager.cancel(106);

            notificationManager.notify(199,
                NotificationUtility.createMultiplePermissionsDeniedNotification(context, deniedPermissions));
        }
    }

    /**
     * When the SDK is already set up, onComplete gets success at once and preferences are not
     * read. Otherwise the saved configuration and onComplete go to Gallevo.setup, along with the
     * plugin's BroadcastReceiver and NotificationProvider classes. onComplete may be null on every
     * path.
     */
    public static void initializeSdk(Context context, GallevoOperationCallback onComplete) {
        Log.i(TAG, "initializing SDK");

        if (Gallevo.isSDKSetup(context)) {

            GallevoOperationResult result = GallevoOperationResult.createSuccess();

            if (onComplete != null) {
                onComplete.onCompletion(result);
            }

            return;

        }

        GallevoConfiguration config = getSavedConfiguration(context);

        // With no usable saved configuration, setup is skipped and onComplete gets an error.
        if (config != null) {

            Gallevo.setup(context, config, BroadcastReceiver.class, NotificationProvider.class, onComplete);

        } else if (onComplete != null) {

            onComplete.onCompletion(GallevoOperationResult.createError("client id or SDK key is not saved"));

        }

    }

    /**
     * Returns null unless both client id and SDK key are stored. First name and vehicle type are
     * optional and are set only when non-empty.
     */
    public static GallevoConfiguration getSavedConfiguration(Context context) {

        Log.i(TAG, "getSavedConfiguration");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        String clientId = sharedPref.getString(PREF_CLIENT_ID, "");

        // An empty or absent client id, or SDK key, yields null. initializeSdk then reports an error.
        if (clientId == null || clientId.equalsIgnoreCase("")) {

            return null;

        }

        String sdkKey = sharedPref.getString(PREF_SDK_KEY, "");

        if (sdkKey == null || sdkKey.equalsIgnoreCase("")) {

            return null;

        }

        GallevoDriverAttributes attributes = new GallevoDriverAttributes();

        String firstName = sharedPref.getString(PREF_FIRST_NAME, "");

        if (firstName != null && !firstName.equalsIgnoreCase("")) {

            attributes.setAlias(firstName);

        }

        String vehicleType = sharedPref.getString(PREF_VEHICLE_TYPE, "");

        if (!vehicleType.equalsIgnoreCase("")) {

            // Only an exact, case-sensitive match of "MOTORCYCLE" selects MOTORCYCLE; any other
            // non-empty value, such as "motorcycle" or "BUS", becomes CAR.
            attributes.setVehicleType(vehicleType.equals(GallevoVehicleType.MOTORCYCLE.name()) ? GallevoVehicleType.MOTORCYCLE : GallevoVehicleType.CAR);

        }

        // Detection mode and region are fixed here rather than read from preferences.
        GallevoConfiguration configuration = new GallevoConfiguration(sdkKey, clientId, GallevoDriveDetectionMode.AUTO_ON, GallevoRegion.EU);

        configuration.setDriverAttributes(attributes);
        configuration.setImplementsMultipleAccidentCallbacks(false);

        return configuration;

    }

    /**
     * Only signals the UI; driveStartInfo is not stored, so the trip list changes only at drive
     * end and analysis.
     */
    public static void onDriveStart(Context ctx, DriveStartInfo driveStartInfo) {

        Log.i(TAG, "onDriveStart");

        // Refresh UI

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ctx);

        Intent refreshIntent = new Intent(REFRESH_UI);
        localBroadcastManager.sendBroadcast(refreshIntent);

    }

    /**
     * Loads, updates and saves the trip list in that order, all before the broadcast. A receiver
     * reading TRIP_DETAILS then sees the new trip, because apply() updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public static void onDriveEnd(Context ctx, DriveInfo driveInfo) {

        Log.i(TAG, "onDriveEnd");

        // Add drive to SharedPreferences list of drives, and refresh UI

        TripListDetails tripDetails = loadTripDetails(ctx);

        tripDetails.addOrUpdateTrip(driveInfo);

        saveTripDetails(ctx, tripDetails);

        Intent refreshIntent = new Intent(REFRESH_UI);

        // Only this broadcast carries the distance; the other drive callbacks send REFRESH_UI with
        // no extras.
        refreshIntent.putExtra("DRIVE_DISTANCE", driveInfo.distanceMeters);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ctx);

        localBroadcastManager.sendBroadcast(refreshIntent);


    }

    /**
     * Repeats onDriveEnd's load, update and save sequence for the analyzed drive info, then
     * broadcasts without extras.
     */
    public static void onDriveAnalyzed(Context ctx, DriveInfo driveInfo) {

        Log.i(TAG, "onDriveAnalyzed");

        TripListDetails tripDetails = loadTripDetails(ctx);

        tripDetails.addOrUpdateTrip(driveInfo);

        saveTripDetails(ctx, tripDetails);

        Intent refreshIntent = new Intent(REFRESH_UI);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ctx);

        localBroadcastManager.sendBroadcast(refreshIntent);

    }

    /**
     * Like onDriveStart, this stores nothing and only sends REFRESH_UI.
     */
    public static void onDriveResume(Context ctx, DriveResumeInfo driveResumeInfo) {

        Log.i(TAG, "onDriveResume");

        // Refresh UI

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ctx);

        Intent refreshIntent = new Intent(REFRESH_UI);
        localBroadcastManager.sendBroadcast(refreshIntent);

    }

    /**
     * Reads the trip list JSON stored under TRIP_DETAILS. When nothing is stored it starts from an
     * empty TripListDetails, so callers can add to it directly.
     */
    private static TripListDetails loadTripDetails(Context ctx) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);

        String tripDetailsStr = settings.getString("TRIP_DETAILS", null);

        if (tripDetailsStr == null) {

            return new TripListDetails();

        }

        Gson gson = new Gson();

        return gson.fromJson(tripDetailsStr, TripListDetails.class);

    }

    /**
     * Serializes the whole list with Gson and replaces the stored TRIP_DETAILS string. apply()
     * commits asynchronously and reports no failure to the caller.
     */
    private static void saveTripDetails(Context ctx, TripListDetails tripDetails) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);

        Gson gson = new Gson();

        String tripDetailsStr = gson.toJson(tripDetails);

        settings.edit().putString("TRIP_DETAILS", tripDetailsStr).apply();

    }

    /**
     * An INVALID confidence withdraws any collision notification already posted under 103 and
     * posts nothing. Any other confidence posts a max-priority notification under 103, replacing
     * an earlier one.
     */
    public static void onAccident(Context context, AccidentInfo accidentInfo) {

        if(accidentInfo.confidence == GallevoAccidentConfidence.INVALID){

            Log.d(LOG_TAG, "False Accident detected");

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            // Dismiss accident notification
            notificationManager.cancel(COLLISION_DETECTED_NOTIFICATION_ID);

            return;

        }

        // Channels are ensured before building, because on Android 8.0 and later a notification on
        // a channel that does not exist is not shown.
        NotificationUtility.createNotificationChannels(context);

        Notification notification = new NotificationCompat.Builder(context, NotificationProvider.COLLISION_CHANNEL_KEY)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(NotificationUtility.getApplicationName(context))
            .setContentText("Collision Detected")
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setAutoCancel(true)
            .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Show collision notification
        notificationManager.notify(GallevoManager.COLLISION_DETECTED_NOTIFICATION_ID, notification);
    }


    /**
     * Posts under 111 without reading accidentInfo. A later onAccident with INVALID confidence
     * cancels only 103, so this notification stays until it is tapped or dismissed.
     */
    public static void onPotentialAccident(Context context, AccidentInfo accidentInfo) {
        NotificationUtility.createNotificationChannels(context);

        Notification notification = new NotificationCompat.Builder(context, NotificationProvider.COLLISION_CHANNEL_KEY)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(NotificationUtility.getApplicationName(context))
            .setContentText("Potential Collision Detected")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Show potential collision notification
        notificationManager.notify(GallevoManager.POTENTIAL_COLLISION_DETECTED_NOTIFICATION_ID, notification);
    }

}
