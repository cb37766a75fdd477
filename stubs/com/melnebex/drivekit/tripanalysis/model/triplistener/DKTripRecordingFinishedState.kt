// Stand-in for the DriveKit SDK's trip-recording finished state (outside code that can't be had here):
// the type the tripRecordingFinished callback carries. The app reads nothing from it.
package com.melnebex.drivekit.tripanalysis.model.triplistener

class DKTripRecordingFinishedState
