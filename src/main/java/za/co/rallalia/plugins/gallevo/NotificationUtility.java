/*
 * Builds Android notifications for settings and permission problems, plus the ongoing
 * notifications shown while a trip is checked for or recorded. Every public builder goes through
 * one of two private helpers. settingsNotification makes a high-priority, auto-cancelling
 * notification on the Settings channel, and foregroundNotification makes an ongoing one on the
 * Foreground channel titled with the app name. Both helpers call createNotificationChannels first
 * and wrap their tap intent through pendingActivity, where the request code keeps each
 * notification's PendingIntent apart. The same codes listed in SETTINGS_NOTIFICATION_IDS let
 * cancelErrorAndWarningNotifications clear them all in one pass.
 */
package za.co.rallalia.plugins.gallevo;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.LocationSettingsResult;

import java.util.ArrayList;
import java.util.List;

import za.co.rallalia.plugins.gallevo.miwayzendriveplugin.R;
import za.co.rallalia.plugins.telematics.shared.enums.MWNotificationChannel;
import za.co.rallalia.plugins.telematics.shared.utils.AppUtil;
import za.co.rallalia.plugins.telematics.shared.utils.MWNotificationManager;

/**
 * Builds the notifications GallevoManager posts for settings problems and the foreground
 * notifications NotificationProvider hands to TripService. Each settings notification opens the
 * screen where the problem can be fixed; its request code is the id GallevoManager posts it under.
 */
public class NotificationUtility {

    /** The ids GallevoManager posts settings notifications under. */
    private static final int[] SETTINGS_NOTIFICATION_IDS = {100, 101, 102, 105, 106, 107, 108, 109, 110, 199};
    /**
     * Kept apart from every settings id, so the foreground tap intent never shares a PendingIntent
     * with a settings notification.
     */
    private static final int FOREGROUND_REQUEST_CODE = 98;

    /**
     * Clears every settings notification at once. Cancelling an id that is not showing does
     * nothing, so this can run whether or not any are posted.
     */
    public static void cancelErrorAndWarningNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : SETTINGS_NOTIFICATION_IDS) {
            notificationManager.cancel(id);
        }
    }

    // The same three channels ("Foreground", "Settings", "Collision") the telematics plugin uses.
    public static void createNotificationChannels(Context context) {
        // Notification channels exist only from API 26. Below that, NotificationCompat ignores the
        // channel id passed to its builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MWNotificationManager.createNotificationChannels(context);
        }
    }

    public static String getApplicationName(Context context) {
        return AppUtil.getApplicationName(context);
    }

    /**
     * Only the body text depends on isError. The title, id 101 and the battery saver screen stay
     * the same.
     */
    public static Notification createPSMEnabledNotification(Context context, boolean isError) {
        String text = isError
                ? "Power saver mode stops trip recording. Turn it off."
                : "Power saver mode may affect trip recording.";
        return settingsNotification(context, 101, "Power saver mode is on", text,
                new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS));
    }

    public static Notification createBackgroundRestrictedNotification(Context context) {
        return settingsNotification(context, 102, "Background activity restricted",
                "Allow background activity so trips can be recorded.", appDetailsIntent(context));
    }

    /**
     * Tapping opens the app with the failed result as the "EVENT_GOOGLE_PLAY_SETTING_ERROR" extra,
     * which PermissionCheck.checkPermission offers to resolve. Null when there is nothing to fix.
     */
    public static Notification createGooglePlaySettingsNotification(Context context,
                                                                    LocationSettingsResult result) {
        // A null return means nothing needs fixing, so callers must check for null before posting.
        if (result == null || result.getStatus().isSuccess()) {
            return null;
        }
        // The cast picks the Parcelable overload of putExtra, so the whole failed result travels
        // inside the launch intent.
        Intent intent = appLaunchIntent(context)
                .putExtra("EVENT_GOOGLE_PLAY_SETTING_ERROR", (Parcelable) result);
        return settingsNotification(context, 105, "Location settings",
                "Turn on location services so trips can be recorded.", intent);
    }

    public static Notification getBatteryOptimizationEnabledNotification(Context context) {
        return settingsNotification(context, 108, "Battery optimisation is on",
                "Turn off battery optimisation for this app so trips can be recorded.",
                new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
    }

    /**
     * Uses the caller's intent when one is given; with null it falls back to this app's details
     * screen.
     */
    public static Notification getOnePlusDeepOptimizationEnabledNotification(Context context, Intent intent) {
        return settingsNotification(context, 109, "Deep optimisation is on",
                "Turn off deep optimisation for this app so trips can be recorded.",
                intent != null ? intent : appDetailsIntent(context));
    }

    /**
     * The package: URI opens the overlay setting for this app rather than the list of all apps.
     */
    public static Notification createOverlayPermissionDeniedNotification(Context context) {
        return settingsNotification(context, 107, "Display over other apps",
                "Allow this app to display over other apps.",
                new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri(context)));
    }

    public static Notification createAirplaneModeNotification(Context context) {
        return settingsNotification(context, 110, "Airplane mode is on",
                "Trips cannot be recorded in airplane mode.",
                new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
    }

    public static Notification createLocationPermissionDeniedNotification(Context context) {
        return settingsNotification(context, 100, "Location permission needed",
                "Allow location access all the time so trips can be recorded.", appDetailsIntent(context));
    }

    public static Notification createActivityPermissionDeniedNotification(Context context) {
        return settingsNotification(context, 106, "Physical activity permission needed",
                "Allow physical activity access so trips can be detected.", appDetailsIntent(context));
    }

    /**
     * Each permission becomes a readable word, and the words are joined with "and". For example,
     * fine location plus "android.permission.CAMERA" gives "Allow location and CAMERA access so
     * trips can be recorded."
     */
    public static Notification createMultiplePermissionsDeniedNotification(Context context,
                                                                          List<String> permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            // The activity-recognition check applies only from Android Q. Below Q that permission
            // falls to the last branch and shows as "ACTIVITY_RECOGNITION".
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                names.add("location");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && Manifest.permission.ACTIVITY_RECOGNITION.equals(permission)) {
                names.add("physical activity");
            } else {
                // Keeps the text after the last dot. A name with no dot gives lastIndexOf -1, so
                // substring(0) keeps the whole name.
                names.add(permission.substring(permission.lastIndexOf('.') + 1));
            }
        }
        return settingsNotification(context, 199, "Permissions needed",
                "Allow " + TextUtils.join(" and ", names) + " access so trips can be recorded.",
                appDetailsIntent(context));
    }

    /**
     * Both foreground builders share the channel and request code 98 and differ only in text, so a
     * switch between them reuses one PendingIntent.
     */
    public static Notification createMaybeInDriveNotification(Context context) {
        return foregroundNotification(context, "Checking for a trip");
    }

    public static Notification createInDriveNotification(Context context) {
        return foregroundNotification(context, "Recording your trip");
    }

    /**
     * Ongoing, so the user cannot swipe it away. setOnlyAlertOnce keeps a re-post under the same
     * id from sounding or vibrating again.
     */
    private static Notification foregroundNotification(Context context, String text) {
        // Runs on every build, so the channel is created before any notification on it is built.
        createNotificationChannels(context);
        return new NotificationCompat.Builder(context, MWNotificationChannel.FOREGROUND.key)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getApplicationName(context))
                .setContentText(text)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentIntent(pendingActivity(context, FOREGROUND_REQUEST_CODE, appLaunchIntent(context)))
                .build();
    }

    /**
     * requestCode does double duty: it is the id the notification is posted under and the
     * PendingIntent request code. Two settings notifications therefore never overwrite each
     * other's tap target.
     */
    private static Notification settingsNotification(Context context, int requestCode, String title,
                                                      String text, Intent tapIntent) {
        createNotificationChannels(context);
        return new NotificationCompat.Builder(context, MWNotificationChannel.SETTINGS.key)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setContentIntent(pendingActivity(context, requestCode, tapIntent))
                .build();
    }

    /**
     * The passed intent is changed in place: FLAG_ACTIVITY_NEW_TASK is added, which an activity
     * started outside an activity context needs.
     */
    private static PendingIntent pendingActivity(Context context, int requestCode, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // PendingIntents match on request code and intent, not extras. FLAG_UPDATE_CURRENT swaps
        // in the new extras, so an older location settings result is not reused. FLAG_IMMUTABLE
        // sets the mutability that Android 12 targets require.
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static Intent appLaunchIntent(Context context) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    private static Intent appDetailsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri(context));
    }

    private static Uri packageUri(Context context) {
        // The package: scheme names this app to the settings screens that take a package URI.
        return Uri.parse("package:" + context.getPackageName());
    }
}
