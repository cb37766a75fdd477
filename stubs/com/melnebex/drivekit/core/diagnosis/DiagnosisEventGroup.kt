// Stand-in for the DriveKit SDK's diagnosis event group (outside code that can't be had here): the
// kinds of device state the diagnosis registry reports, each with the label used in the SDK log.
package com.melnebex.drivekit.core.diagnosis

enum class DiagnosisEventGroup(private val label: String) {
    SENSOR_GPS("GPS"),
    SENSOR_BLUETOOTH("BLUETOOTH"),
    PERMISSION_LOCATION("LOCATION"),
    PERMISSION_NEARBY("NEARBY_DEVICES"),
    PERMISSION_ACTIVITY("ACTIVITY_RECOGNITION"),
    PERMISSION_AUTO_RESET("AUTO_RESET"),
    PERMISSION_NOTIFICATION("NOTIFICATION"),
    PERMISSION_FULL_SCREEN_INTENT("FULL_SCREEN_INTENT"),
    APP_BATTERY_OPTIMIZATIONS("BATTERY_OPTIMIZATIONS"),
    APP_STATE("APP"),
    LOGIN_STATE("LOGIN"),
    PHONE_STATE("PHONE");

    fun getLabel(): String = label
}
