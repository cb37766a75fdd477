// Stand-in for the Gallevo SDK's GallevoFeedback (outside code that can't be had here): the
// category given to a drive is kept in the SDK's preferences.
package com.gallevo.sdk.feedback;

import android.content.Context;

import com.gallevo.sdk.internal.SdkImpl;
import com.gallevo.sdk.utilities.Logger2;

public class GallevoFeedback {

    public enum DriveCategory {
        CAR_DRIVER,
        CAR_PASSENGER
    }

    public static void addDriveCategory(Context context, String driveId, DriveCategory category) {
        if (driveId == null || driveId.isEmpty() || category == null) {
            Logger2.error("GallevoFeedback", "addDriveCategory", "Drive id and category are required");
            return;
        }
        SdkImpl.preferences(context).edit()
                .putString(SdkImpl.PREF_DRIVE_CATEGORY_PREFIX + driveId, category.name())
                .apply();
    }
}
