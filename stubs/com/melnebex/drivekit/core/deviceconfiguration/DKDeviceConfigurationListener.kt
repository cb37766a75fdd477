// Stand-in for the DriveKit SDK's device-configuration listener (outside code that can't be had
// here): DriveKit calls it with each change of a watched setting.
package com.melnebex.drivekit.core.deviceconfiguration

interface DKDeviceConfigurationListener {
    fun onDeviceConfigurationChanged(event: DKDeviceConfigurationEvent)
}
