// Stand-in for the DriveKit SDK's trip analysis module (outside code that can't be had here): keeps
// the trip notification and listener the app gives it, keeps autostart and crash detection in its
// own preferences, and tells from the device's sensors whether crash detection can run.
package com.melnebex.drivekit.tripanalysis

import android.content.Context
import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorManager
import com.melnebex.drivekit.core.DriveKit
import com.melnebex.drivekit.tripanalysis.entity.TripNotification

object DriveKitTripAnalysis {

    private const val PREFS_NAME = "drivekit_trip_analysis"
    private const val KEY_AUTOSTART = "autostart"
    private const val KEY_CRASH_DETECTION = "crash_detection"

    /** The listener the engine reports trips and crashes to. */
    internal var tripListener: TripListener? = null
        private set

    /** The notification the engine shows while it records a trip. */
    internal var tripNotification: TripNotification? = null
        private set

    @JvmStatic
    fun initialize(tripNotification: TripNotification, tripListener: TripListener) {
        this.tripNotification = tripNotification
        this.tripListener = tripListener
    }

    /** Crash detection needs an accelerometer. */
    @JvmStatic
    fun isCrashDetectionAvailable(): Boolean {
        val sensorManager = DriveKit.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        return sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
    }

    @JvmStatic
    fun getConfig(): TripAnalysisConfig = TripAnalysisConfig(prefs().getBoolean(KEY_AUTOSTART, false))

    @JvmStatic
    fun activateAutoStart(activate: Boolean) {
        prefs().edit().putBoolean(KEY_AUTOSTART, activate).apply()
    }

    @JvmStatic
    fun activateCrashDetection(activate: Boolean) {
        prefs().edit().putBoolean(KEY_CRASH_DETECTION, activate).apply()
    }

    internal fun isCrashDetectionActivated(): Boolean = prefs().getBoolean(KEY_CRASH_DETECTION, false)

    private fun prefs(): SharedPreferences =
        DriveKit.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
