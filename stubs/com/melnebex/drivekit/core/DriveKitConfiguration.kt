// Stand-in for the DriveKit SDK's core configuration (outside code that can't be had here): the API
// key and user id DriveKit has saved, null when unset.
package com.melnebex.drivekit.core

class DriveKitConfiguration(val apiKey: String?, val userId: String?)
