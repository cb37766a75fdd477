// Stand-in for the Gallevo SDK's GallevoIssueType (outside code that can't be had here): the
// settings problems the SDK reports and the app switches on.
package com.gallevo.sdk;

public enum GallevoIssueType {
    LOCATION_PERMISSION_DENIED,
    ACTIVITY_RECOGNITION_PERMISSION_DENIED,
    POWER_SAVER_MODE_ENABLED,
    BACKGROUND_RESTRICTION_ENABLED,
    GOOGLE_PLAY_SETTINGS_ERROR,
    BATTERY_OPTIMIZATION_ENABLED,
    ONE_PLUS_DEEP_OPTIMIZATION,
    OVERLAY_PERMISSION_DENIED,
    AIRPLANE_MODE_ENABLED
}
