// Stand-in for the DriveKit SDK's crash status (outside code that can't be had here): whether the
// engine confirmed the crash; the app sends its name to the insurer's API.
package com.melnebex.drivekit.tripanalysis.model.crashdetection

enum class DKCrashStatus {
    CONFIRMED,
    UNCONFIRMED,
}
