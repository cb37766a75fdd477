// Stand-in for the DriveKit SDK's recorder state (outside code that can't be had here): the type the
// sdkStateChanged callback carries. The app reads no constant.
package com.melnebex.drivekit.tripanalysis.service.recorder

enum class State
