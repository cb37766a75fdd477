/*
 * Turns DriveKit device configuration changes into notifications that open the matching settings
 * screen. onDeviceConfigurationChanged returns early unless the saved configuration marks MelneBex
 * as the active SDK. It then cancels earlier error and warning notices and picks one case. The
 * multiple-permissions check comes first; otherwise the case depends on the event subtype. Each
 * invalid case sets the title, body, request code, notification id, settings action and intent
 * flags. At most one notification is then sent on the SETTINGS channel. createTripNotification
 * separately builds the TripNotification for the FOREGROUND channel.
 */
package za.co.rallalia.plugins.telematics.providers.melnebex;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.melnebex.drivekit.core.DriveKit;
import com.melnebex.drivekit.core.deviceconfiguration.DKDeviceConfigurationEvent;
import com.melnebex.drivekit.core.deviceconfiguration.DKDeviceConfigurationListener;
import com.melnebex.drivekit.core.utils.DiagnosisHelper;
import com.melnebex.drivekit.core.utils.PermissionStatus;
import com.melnebex.drivekit.core.utils.PermissionType;
import com.melnebex.drivekit.tripanalysis.entity.TripNotification;

import java.util.Map;

import za.co.rallalia.plugins.telematics.R;
import za.co.rallalia.plugins.telematics.shared.enums.MWAction;
import za.co.rallalia.plugins.telematics.shared.enums.MWNotificationChannel;
import za.co.rallalia.plugins.telematics.shared.enums.MWNotificationId;
import za.co.rallalia.plugins.telematics.shared.enums.MWRequestCode;
import za.co.rallalia.plugins.telematics.shared.utils.AppUtil;
import za.co.rallalia.plugins.telematics.shared.utils.MWNotificationManager;

public class DQNotificationManager implements DKDeviceConfigurationListener {

    private static final String TAG = "MelneBex.NotificationManager";

    @Override
    public void onDeviceConfigurationChanged(DKDeviceConfigurationEvent event) {
        Log.d(TAG, "onDeviceConfigurationChanged: " + event);

        // The context comes from DriveKit rather than an activity, because this callback comes
        // from the SDK.
        Context context = DriveKit.INSTANCE.getApplicationContext();

        Map<String, String> savedConfiguration = MelneBex.getSavedConfiguration(context);

        String activeSdk = savedConfiguration.get(MelneBex.PREF_ACTIVE_SDK_KEY);

        // A missing key, or any value other than PREF_ACTIVE_SDK_VAL, returns before the cancel
        // below, so existing notifications stay in place.
        if (activeSdk == null || !activeSdk.equals(MelneBex.PREF_ACTIVE_SDK_VAL)) {
            Log.d(TAG,  "No need to show notification, MelneBex is not active");
            return;
         }

        // Cancel any previously posted Error/Warning notification.
        MWNotificationManager.cancelErrorAndWarningNotifications(context);

        // These defaults only serve as starting values. Every branch that leaves isValid false
        // sets its own title, body, codes, action and flags before the send.
        String title = null;
        String body = null;
        boolean isValid = false;
        String action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        int notificationId = 0;
        int requestCode = 0;

        // This check runs before the event type and leaves isValid false, so it always sends. For
        // example, if location and activity are both NOT_VALID, a battery-optimisation event that
        // reports valid still produces the combined notice.
        if (isMissingMultiPermissions(context)) {
            title = context.getResources().getString(R.string.missing_permission_multi_title);
            body = context.getResources().getString(R.string.missing_permission_multi_body, AppUtil.getApplicationName(context));
            requestCode = MWRequestCode.MULTIPLE_PERMISSION.code;
            notificationId = MWNotificationId.MULTIPLE_PERMISSION_DENIED.id;
            action = MWAction.MULTIPLE_PERMISSIONS_ERROR.label;
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        } else if (event instanceof DKDeviceConfigurationEvent.LocationPermission) {
            isValid = ((DKDeviceConfigurationEvent.LocationPermission) event).isValid();
            if (!isValid) {
                // With fine location already granted, the user only needs "Allow all the time".
                // Without it, the text also asks for Precise Location. The format arguments are
                // that text first and then the app name.
                String extra = DiagnosisHelper.INSTANCE.hasFineLocationPermission(context) ?
                        " and select \"Allow all the time\"" :
                        ", select \"Allow all the time\" with \"Precise Location\" enabled";
                title = context.getResources().getString(R.string.missing_permission_location_title);
                body = context.getResources().getString(R.string.missing_permission_location_body, extra, AppUtil.getApplicationName(context));
                requestCode = MWRequestCode.LOCATION_PERMISSION.code;
                notificationId = MWNotificationId.LOCATION_PERMISSION.id;
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
            }
        } else if (event instanceof DKDeviceConfigurationEvent.LocationSensor) {
            isValid = ((DKDeviceConfigurationEvent.LocationSensor) event).isValid();
            if (!isValid) {
                title = context.getResources().getString(R.string.missing_permission_location_service_title);
                body = context.getResources().getString(R.string.missing_permission_location_service_body, AppUtil.getApplicationName(context));
                requestCode = MWRequestCode.LOCATION_SERVICE.code;
                notificationId = MWNotificationId.LOCATION_SERVICE.id;
                // A disabled location sensor opens the system location source screen instead of
                // the app's details page.
                action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
            }
        } else if (event instanceof DKDeviceConfigurationEvent.ActivityPermission) {
            isValid = ((DKDeviceConfigurationEvent.ActivityPermission) event).isValid();
            if (!isValid) {
                title = context.getResources().getString(R.string.missing_permission_activity_title);
                body = context.getResources().getString(R.string.missing_permission_activity_body, AppUtil.getApplicationName(context));
                requestCode = MWRequestCode.ACTIVITY_PERMISSION.code;
                notificationId = MWNotificationId.ACTIVITY_PERMISSION.id;
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
            }
        } else if (event instanceof DKDeviceConfigurationEvent.AppBatteryOptimisation) {
            isValid = ((DKDeviceConfigurationEvent.AppBatteryOptimisation) event).isValid();
            if (!isValid) {
                title = context.getResources().getString(R.string.missing_permission_battery_title);
                body = context.getResources().getString(R.string.missing_permission_battery_body, AppUtil.getApplicationName(context));
                requestCode = MWRequestCode.BATTERY_OPTIMIZATION.code;
                notificationId = MWNotificationId.BATTERY_OPTIMIZATION.id;
                // Battery optimisation opens the ignore-optimisations request screen and is the
                // only case that uses FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS instead of CLEAR_TOP.
                action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS;
                flags = Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
            }
        } else if (event instanceof DKDeviceConfigurationEvent.NearbyDevicesPermission) {
            isValid = ((DKDeviceConfigurationEvent.NearbyDevicesPermission) event).isValid();
            if(!isValid) {
                title = context.getResources().getString(R.string.missing_permission_nearby_title);
                body = context.getResources().getString(R.string.missing_permission_nearby_body, AppUtil.getApplicationName(context));
                requestCode = MWRequestCode.NEARBY_DEVICES.code;
                notificationId = MWNotificationId.NEARBY_DEVICES.id;
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
            }
        } else if (event instanceof DKDeviceConfigurationEvent.AutoResetPermission) {
            isValid = ((DKDeviceConfigurationEvent.AutoResetPermission) event).isValid();
            if(!isValid) {
                title = context.getResources().getString(R.string.missing_permission_auto_reset_title);
                body = context.getResources().getString(R.string.missing_permission_auto_reset_body, AppUtil.getApplicationName(context));
                requestCode = MWRequestCode.AUTO_RESET.code;
                notificationId = MWNotificationId.AUTO_RESET.id;
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
            }
        } else {
            // Event types not listed count as valid and send nothing, though earlier error and
            // warning notices were still cancelled above.
            isValid = true;
        }

        // A valid event sends nothing. Because the cancel already ran, fixing a setting clears its
        // old notice.
        if (!isValid) {
            MWNotificationManager.sendNotification(context, title, body, requestCode, notificationId, action, flags, MWNotificationChannel.SETTINGS.key);
        }
    }

    /**
     * Uses the app name as the title, the trip_detected string as the text and ic_notification as
     * the icon. The channel is set to the FOREGROUND key.
     */
    public static TripNotification createTripNotification() {
        Context context = DriveKit.INSTANCE.getApplicationContext();

        TripNotification tripNotification = new TripNotification(AppUtil.getApplicationName(context), context.getResources().getString(R.string.trip_detected), R.drawable.ic_notification);
        tripNotification.setChannelId(MWNotificationChannel.FOREGROUND.key);
        return tripNotification;
    }

    /**
     * Only NOT_VALID counts toward the total; any other status does not. One invalid permission
     * gives false and is left to the per-event branches. Two or more give true.
     */
    private static boolean isMissingMultiPermissions(Context context) {
        int invalidCount = 0;

        for (PermissionType permission : PermissionType.values()) {
            PermissionStatus status = DiagnosisHelper.INSTANCE.getPermissionStatus(context, permission);
            invalidCount += (status == PermissionStatus.NOT_VALID ? 1 : 0);
        }

        Log.i(TAG, "invalidCount: " + invalidCount);

        return invalidCount >= 2;
    }

}
