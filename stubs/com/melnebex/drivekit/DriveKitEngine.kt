// Stand-in for the DriveKit SDK's detection engine (trip and crash detection and the watch on device
// settings, outside code that can't be had here and not rebuilt): hands a detected crash, a confirmed
// trip or a device-configuration change to the listeners the app registered, as the engine would.
// Listeners are called on the caller's thread.
package com.melnebex.drivekit

import com.melnebex.drivekit.core.DriveKit
import com.melnebex.drivekit.core.DriveKitLog
import com.melnebex.drivekit.core.deviceconfiguration.DKDeviceConfigurationEvent
import com.melnebex.drivekit.tripanalysis.DriveKitTripAnalysis
import com.melnebex.drivekit.tripanalysis.model.crashdetection.DKCrashInfo
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingConfirmedState

object DriveKitEngine {

    private const val TAG = "DriveKit Engine"

    /** Reports a crash to the trip listener; only while crash detection is activated. */
    @JvmStatic
    fun crashDetected(crashInfo: DKCrashInfo): Boolean {
        val listener = DriveKitTripAnalysis.tripListener ?: return false
        if (!DriveKitTripAnalysis.isCrashDetectionActivated()) return false
        DriveKitLog.i(TAG, "Crash detected: ${crashInfo.crashId}")
        listener.crashDetected(crashInfo)
        return true
    }

    /** Reports a confirmed trip to the trip listener; only while autostart is on. */
    @JvmStatic
    fun tripRecordingConfirmed(state: DKTripRecordingConfirmedState): Boolean {
        val listener = DriveKitTripAnalysis.tripListener ?: return false
        if (!DriveKitTripAnalysis.getConfig().autostart) return false
        DriveKitLog.i(TAG, "Trip recording confirmed")
        listener.tripRecordingConfirmed(state)
        return true
    }

    /** Reports a device-configuration change to every device-configuration listener. */
    @JvmStatic
    fun deviceConfigurationChanged(event: DKDeviceConfigurationEvent) {
        DriveKitLog.i(TAG, "Device configuration changed: $event")
        DriveKit.deviceConfigurationListeners.forEach { it.onDeviceConfigurationChanged(event) }
    }
}
