// Stand-in for the DriveKit SDK's device-configuration event (outside code that can't be had here):
// one subclass per setting the SDK watches, each telling whether that setting is valid.
package com.melnebex.drivekit.core.deviceconfiguration

sealed class DKDeviceConfigurationEvent {
    data class LocationPermission(val isValid: Boolean) : DKDeviceConfigurationEvent()
    data class LocationSensor(val isValid: Boolean) : DKDeviceConfigurationEvent()
    data class ActivityPermission(val isValid: Boolean) : DKDeviceConfigurationEvent()
    data class AppBatteryOptimisation(val isValid: Boolean) : DKDeviceConfigurationEvent()
    data class NearbyDevicesPermission(val isValid: Boolean) : DKDeviceConfigurationEvent()
    data class AutoResetPermission(val isValid: Boolean) : DKDeviceConfigurationEvent()
}
