/*
 * Builds the SDK's foreground notifications: a container for the maybe-in-drive state and one for
 * the in-drive state, each made by NotificationUtility. There is no waiting-for-drive
 * notification.
 */
package za.co.rallalia.plugins.gallevo;

import android.content.Context;

import com.gallevo.sdk.GallevoNotificationContainer;
import com.gallevo.sdk.GallevoNotificationProvider;

/**
 * Supplies the foreground notifications the SDK shows while a drive may be or is in progress.
 */
public class NotificationProvider implements GallevoNotificationProvider {

  private static final String TAG = "ExampleNotificationProvider";

  /**
   * Both containers share this id, so calling startForeground again for a new drive state replaces
   * the shown notification instead of adding a second one.
   */
  private static final int FOREGROUND_MODE_NOTIFICATION_ID = 98;
  public static final String FOREGROUND_CHANNEL_KEY = "Foreground";
  public static final String COLLISION_CHANNEL_KEY = "Collision";

  @Override
  public GallevoNotificationContainer getMaybeInDriveNotificationContainer(Context context) {
    return new GallevoNotificationContainer(FOREGROUND_MODE_NOTIFICATION_ID,
            NotificationUtility.createMaybeInDriveNotification(context));
  }

  @Override
  public GallevoNotificationContainer getInDriveNotificationContainer(Context context) {
    return new GallevoNotificationContainer(FOREGROUND_MODE_NOTIFICATION_ID,
            NotificationUtility.createInDriveNotification(context));
  }

  @Override
  public GallevoNotificationContainer getWaitingForDriveNotificationContainer(Context context) {
    // Returning null means no notification is supplied for this state.
    return null;
  }
}
