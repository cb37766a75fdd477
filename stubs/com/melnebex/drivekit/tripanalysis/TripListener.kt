// Stand-in for the DriveKit SDK's trip listener (outside code that can't be had here): the engine
// calls it about trips and crashes.
package com.melnebex.drivekit.tripanalysis

import com.melnebex.drivekit.tripanalysis.entity.TripPoint
import com.melnebex.drivekit.tripanalysis.model.crashdetection.DKCrashInfo
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingCanceledState
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingConfirmedState
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingFinishedState
import com.melnebex.drivekit.tripanalysis.service.crashdetection.feedback.CrashFeedbackSeverity
import com.melnebex.drivekit.tripanalysis.service.crashdetection.feedback.CrashFeedbackType
import com.melnebex.drivekit.tripanalysis.service.recorder.StartMode
import com.melnebex.drivekit.tripanalysis.service.recorder.State

interface TripListener {
    fun beaconDetected()
    fun crashDetected(crashInfo: DKCrashInfo)
    fun crashFeedbackSent(crashInfo: DKCrashInfo, feedbackType: CrashFeedbackType, severity: CrashFeedbackSeverity?)
    fun potentialTripStart(startMode: StartMode)
    fun sdkStateChanged(state: State)
    fun tripRecordingCanceled(state: DKTripRecordingCanceledState)
    fun tripRecordingConfirmed(state: DKTripRecordingConfirmedState)
    fun tripRecordingFinished(state: DKTripRecordingFinishedState)
    fun tripPoint(tripPoint: TripPoint)
    fun tripSavedForRepost()
}
