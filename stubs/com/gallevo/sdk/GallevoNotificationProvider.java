// Stand-in for the Gallevo SDK's GallevoNotificationProvider (outside code that can't be had
// here): the app supplies TripService's foreground notifications through it.
package com.gallevo.sdk;

import android.content.Context;

public interface GallevoNotificationProvider {
    GallevoNotificationContainer getMaybeInDriveNotificationContainer(Context context);

    GallevoNotificationContainer getInDriveNotificationContainer(Context context);

    GallevoNotificationContainer getWaitingForDriveNotificationContainer(Context context);
}
