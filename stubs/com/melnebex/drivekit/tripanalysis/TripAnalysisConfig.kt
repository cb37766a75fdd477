// Stand-in for the DriveKit SDK's trip analysis configuration (outside code that can't be had
// here): whether trips start on their own, as saved by DriveKitTripAnalysis.
package com.melnebex.drivekit.tripanalysis

class TripAnalysisConfig(val autostart: Boolean)
