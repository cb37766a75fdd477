// Stand-in for the DriveKit SDK's trip-recording confirmed state (outside code that can't be had here):
// the type the tripRecordingConfirmed callback carries. The app reads nothing from it.
package com.melnebex.drivekit.tripanalysis.model.triplistener

class DKTripRecordingConfirmedState
