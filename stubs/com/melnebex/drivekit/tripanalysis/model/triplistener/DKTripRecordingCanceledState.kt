// Stand-in for the DriveKit SDK's trip-recording canceled state (outside code that can't be had here):
// the type the tripRecordingCanceled callback carries. The app reads nothing from it.
package com.melnebex.drivekit.tripanalysis.model.triplistener

class DKTripRecordingCanceledState
