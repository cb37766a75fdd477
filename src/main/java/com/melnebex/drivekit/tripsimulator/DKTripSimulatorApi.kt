package com.melnebex.drivekit.tripsimulator

import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.provider.Settings

import com.melnebex.drivekit.core.DriveKit

/**
 * The Trip Simulator API enables trip simulation with preset trips.
 */
interface DKTripSimulatorApi {

    /**
     * Starts simulating the given preset trip.
     * Returns false if the simulation did not start.
     */
    fun start(presetTrip: PresetTrip, listener: DKTripSimulatorListener? = null): Boolean

    /**
     * Stop a running trip simulation
     */
    fun stop()

    /**
     * Empty by default, so implementers need no setup.
     */
    fun initialize() {}

    /**
     * If the setting is missing, it defaults to 0, which reads as disabled.
     */
    fun isDeveloperModeEnabled(): Boolean {
        return Settings.Secure.getInt(
            DriveKit.applicationContext.contentResolver,
            Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0
        ) != 0
    }

    /**
     * True only when the mock-location app-op is allowed for this app's uid and package.
     */
    fun isMockLocationEnabled(): Boolean {

        try {
            val opsManager =
                DriveKit.applicationContext.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

            // From Q onward unsafeCheckOp is used; older releases keep checkOp.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (opsManager.unsafeCheckOp(
                        AppOpsManager.OPSTR_MOCK_LOCATION,
                        Process.myUid(),
                        DriveKit.applicationContext.packageName
                    ) != AppOpsManager.MODE_ALLOWED) {
                    return false
                }
            } else {
                if (opsManager.checkOp(
                        AppOpsManager.OPSTR_MOCK_LOCATION,
                        Process.myUid(),
                        DriveKit.applicationContext.packageName
                    ) != AppOpsManager.MODE_ALLOWED) {
                    return false
                }
            }

            return true

        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Returns true on the "noop" (no operation) implementation, which signals that the feature implementation is missing.
     */
    fun isNoop(): Boolean
}
