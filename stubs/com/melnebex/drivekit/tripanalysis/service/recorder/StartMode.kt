// Stand-in for the DriveKit SDK's trip start mode (outside code that can't be had here): the type the
// potentialTripStart callback carries. The app reads no constant.
package com.melnebex.drivekit.tripanalysis.service.recorder

enum class StartMode
