// Stand-in for the DriveKit SDK's permission status (outside code that can't be had here): granted,
// missing, or not asked for on this Android version.
package com.melnebex.drivekit.core.utils

enum class PermissionStatus {
    VALID,
    NOT_VALID,
    NOT_NEEDED,
}
