// Stand-in for the DriveKit SDK's crash information (outside code that can't be had here): what the
// engine reports about a detected crash.
package com.melnebex.drivekit.tripanalysis.model.crashdetection

import java.util.Date

class DKCrashInfo(
    val crashId: String,
    val date: Date,
    val status: DKCrashStatus,
    val probability: Short,
    val latitude: Double,
    val longitude: Double,
    val velocity: Double,
    val userLocationUrl: String?
)
