/*
 * A function object that, when invoked with the status of a diagnosis-event send, writes one info
 * line giving the count of events held since construction.
 */
package com.melnebex.drivekit.core

import com.melnebex.drivekit.core.diagnosis.DiagnosisEventStatus
import com.melnebex.drivekit.core.diagnosis.Event

/**
 * Logs the result of sent diagnosis events.
 */
internal class DiagnosisSendResultHandler(val events: ArrayList<Event>): (DiagnosisEventStatus) -> Unit {

    fun logResult(it: DiagnosisEventStatus) {
        DriveKitLog.i("DriveKit Core", "Sending ${events.size} diagnosis events result = $it")
    }

    override fun invoke(result: DiagnosisEventStatus) {
        logResult(result)
    }

}
