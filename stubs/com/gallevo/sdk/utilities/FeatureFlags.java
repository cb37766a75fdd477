// Stand-in for the Gallevo SDK's FeatureFlags (outside code that can't be had here): a service
// started in the background must go foreground from Android O on.
package com.gallevo.sdk.utilities;

import android.os.Build;

public class FeatureFlags {

    public static boolean isForegroundNotificationRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
