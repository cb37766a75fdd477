// Stand-in for the DriveKit SDK's permission type (outside code that can't be had here): the
// permissions the SDK needs for trip and crash detection.
package com.melnebex.drivekit.core.utils

enum class PermissionType {
    ACTIVITY,
    AUTO_RESET,
    LOCATION,
    NEARBY,
    NOTIFICATION,
    FULL_SCREEN_INTENT,
}
