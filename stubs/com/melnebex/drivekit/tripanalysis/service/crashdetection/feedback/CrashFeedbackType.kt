// Stand-in for the DriveKit SDK's crash feedback type (outside code that can't be had here): the
// type the crashFeedbackSent callback carries. The app reads no constant.
package com.melnebex.drivekit.tripanalysis.service.crashdetection.feedback

enum class CrashFeedbackType
