// Stand-in for the DriveKit SDK's diagnosis event registry (outside code that can't be had here):
// reads the device's real state on each call and gives one event per diagnosis group, keeping the
// date each state was first seen.
package com.melnebex.drivekit.core.diagnosis

import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.os.PowerManager
import android.os.SystemClock
import com.melnebex.drivekit.core.DriveKit
import com.melnebex.drivekit.core.utils.DiagnosisHelper
import com.melnebex.drivekit.core.utils.PermissionStatus
import com.melnebex.drivekit.core.utils.PermissionType
import java.util.Date

object DiagnosisEventRegistry {

    private val lastEvents = mutableMapOf<DiagnosisEventGroup, Event>()

    @Synchronized
    fun getEvents(): List<Event> {
        return currentTypes(DriveKit.applicationContext).map { type ->
            val last = lastEvents[type.eventGroup]
            if (last != null && last.getEventType() == type) {
                last
            } else {
                Event(type, startDate(type)).also { lastEvents[type.eventGroup] = it }
            }
        }
    }

    private fun currentTypes(context: Context): List<EventType> {
        val status = { type: PermissionType -> DiagnosisHelper.getPermissionStatus(context, type) }
        val config = DriveKit.getConfig()
        return listOf(
            if (isGpsEnabled(context)) EventType.SENSOR_GPS_ENABLED else EventType.SENSOR_GPS_DISABLED,
            if (isBluetoothEnabled(context)) EventType.SENSOR_BLUETOOTH_ENABLED else EventType.SENSOR_BLUETOOTH_DISABLED,
            if (status(PermissionType.LOCATION) == PermissionStatus.VALID) EventType.PERMISSION_LOCATION_GRANTED else EventType.PERMISSION_LOCATION_DENIED,
            if (status(PermissionType.NEARBY) != PermissionStatus.NOT_VALID) EventType.PERMISSION_NEARBY_GRANTED else EventType.PERMISSION_NEARBY_DENIED,
            if (status(PermissionType.ACTIVITY) != PermissionStatus.NOT_VALID) EventType.PERMISSION_ACTIVITY_GRANTED else EventType.PERMISSION_ACTIVITY_DENIED,
            // Auto-reset is a risk when it is on: a valid status means the app is exempt from it.
            if (status(PermissionType.AUTO_RESET) == PermissionStatus.NOT_VALID) EventType.PERMISSION_AUTO_RESET_ENABLED else EventType.PERMISSION_AUTO_RESET_DISABLED,
            if (status(PermissionType.NOTIFICATION) == PermissionStatus.VALID) EventType.PERMISSION_NOTIFICATION_GRANTED else EventType.PERMISSION_NOTIFICATION_DENIED,
            if (status(PermissionType.FULL_SCREEN_INTENT) != PermissionStatus.NOT_VALID) EventType.PERMISSION_FULL_SCREEN_INTENT_GRANTED else EventType.PERMISSION_FULL_SCREEN_INTENT_DENIED,
            if (isIgnoringBatteryOptimizations(context)) EventType.APP_BATTERY_OPTIMIZATIONS_DISABLED else EventType.APP_BATTERY_OPTIMIZATIONS_ENABLED,
            // The registry runs inside the app, so the app is installed.
            EventType.APP_STATE_INSTALLED,
            if (config.apiKey != null && config.userId != null) EventType.LOGIN_STATE_LOGGED_IN else EventType.LOGIN_STATE_LOGGED_OUT,
            EventType.PHONE_STATE_TURNED_ON
        )
    }

    /** The phone has been on since it booted; any other state starts when it is first seen. */
    private fun startDate(type: EventType): Date =
        if (type == EventType.PHONE_STATE_TURNED_ON) {
            Date(System.currentTimeMillis() - SystemClock.elapsedRealtime())
        } else {
            Date()
        }

    private fun isGpsEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(LocationManager::class.java) ?: return false
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun isBluetoothEnabled(context: Context): Boolean {
        val adapter = context.getSystemService(BluetoothManager::class.java)?.adapter ?: return false
        return try {
            adapter.isEnabled
        } catch (e: SecurityException) {
            false
        }
    }

    private fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val powerManager = context.getSystemService(PowerManager::class.java) ?: return false
        return powerManager.isIgnoringBatteryOptimizations(context.packageName)
    }
}
