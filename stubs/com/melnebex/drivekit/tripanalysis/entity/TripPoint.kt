// Stand-in for the DriveKit SDK's trip point (outside code that can't be had here): the type the
// tripPoint callback carries. The app reads nothing from it.
package com.melnebex.drivekit.tripanalysis.entity

class TripPoint
