/*
 * Creates the plugin's notification channels, posts notifications on them, and cancels the error
 * and warning ones. sendNotification builds each notification with an optional tap action that
 * opens a settings screen or the app's launch screen. The channels must exist before posting,
 * because on Android 8 and later a notification on a channel that was never created is not shown.
 */
package za.co.rallalia.plugins.telematics.shared.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import za.co.rallalia.plugins.telematics.R;
import za.co.rallalia.plugins.telematics.shared.enums.MWAction;
import za.co.rallalia.plugins.telematics.shared.enums.MWNotificationChannel;
import za.co.rallalia.plugins.telematics.shared.enums.MWNotificationId;

public class MWNotificationManager {

    private static final String TAG = "Rallalia.NotificationManager";

    /**
     * Posting again with the same notificationId replaces the earlier notification. requestCode
     * keeps the tap intents of different notifications apart.
     */
    public static void sendNotification(Context context, String title, String text, int requestCode, int notificationId, String action, int action_flags, String channelId) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildNotification(context, title, text, requestCode, action, action_flags, channelId);
        notificationManager.notify(notificationId, notification);

    }

    /**
     * Creating a channel that already exists does not change its importance, so changes to the
     * levels below take effect only on a fresh install or once the channel is deleted.
     */
    public static void createNotificationChannels(Context context) {

        Log.d(TAG,"createNotificationChannels");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel notificationChannel;

        // Minimum importance keeps the foreground notification silent and collapsed, with no
        // badge.
        notificationChannel = new NotificationChannel(MWNotificationChannel.FOREGROUND.key, MWNotificationChannel.FOREGROUND.val, NotificationManager.IMPORTANCE_MIN);
        notificationChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(notificationChannel);

        notificationChannel = new NotificationChannel(MWNotificationChannel.SETTINGS.key, MWNotificationChannel.SETTINGS.val, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);

        // High importance lets collision alerts appear as heads-up notifications; no badge is
        // shown for them.
        notificationChannel = new NotificationChannel(MWNotificationChannel.COLLISION.key, MWNotificationChannel.COLLISION.val, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(notificationChannel);

    }

    /**
     * Cancels all seven error and warning ids at once; cancelling an id that is not showing has no
     * effect.
     */
    public static void cancelErrorAndWarningNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(MWNotificationId.MULTIPLE_PERMISSION_DENIED.id);
        notificationManager.cancel(MWNotificationId.LOCATION_SERVICE.id);
        notificationManager.cancel(MWNotificationId.LOCATION_PERMISSION.id);
        notificationManager.cancel(MWNotificationId.ACTIVITY_PERMISSION.id);
        notificationManager.cancel(MWNotificationId.BATTERY_OPTIMIZATION.id);
        notificationManager.cancel(MWNotificationId.NEARBY_DEVICES.id);
        notificationManager.cancel(MWNotificationId.AUTO_RESET.id);
    }

    private static Notification buildNotification(Context context, String title, String text, int requestCode, String action, int action_flags, String channelId) {

        Log.d(TAG,"buildNotification");

        PendingIntent pendingIntent = null;

        // With a null action the notification has no tap intent and tapping only dismisses it.
        if (action != null) {
            Intent intent;
            // The location settings action takes no data URI, the multiple-permissions label opens
            // the app's own launch activity, and every other action gets a "package:" URI naming
            // this app.
            if (action.equals(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                intent = new Intent(action);
            else if (action.equals(MWAction.MULTIPLE_PERMISSIONS_ERROR.label))
                intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            else
                intent = new Intent(action, Uri.parse("package:" + context.getPackageName()));
            // Replaces all flags on the intent instead of adding to them.
            intent.setFlags(action_flags);
            // Above Android 11 a mutability flag is required, so FLAG_IMMUTABLE is used; earlier
            // versions use FLAG_CANCEL_CURRENT, which replaces any existing pending intent with
            // the same request code.
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // setOnlyAlertOnce keeps updates under the same id from sounding again, setAutoCancel
        // removes the notification when tapped, and BigTextStyle shows the full text when
        // expanded.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text)
                        .setBigContentTitle(title));

        if (pendingIntent != null)
            mBuilder.setContentIntent(pendingIntent);

        return mBuilder.build();
    }

}
