/*
 * Finishes removeGeofencesAsync: it cancels the geofence PendingIntent if asked to, then resumes
 * the suspended coroutine with a success or failure Response built from the HMS delete task.
 */
package com.gallevo.sdk.hms.manager

import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.Task
import com.gallevo.sdk.data.Response

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class RemoveGeofenceListener(
    private val continuation: Continuation<Response>, private val manager: HmsGeofenceManager,
    private val cancelPendingIntent: Boolean
) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        // Cancel the PendingIntent when requested
        if (cancelPendingIntent) {
            // The cancel runs before the task result is checked, so it happens even when the
            // removal failed. A null lookup means there was nothing to cancel.
            val pendingIntent = manager.getPendingIntentIfExists(manager.context)
            pendingIntent?.cancel()
        }
        if (task.isSuccessful) {
            continuation.resume(Response(true, null))
        } else {
            continuation.resume(Response(false, Exception("Failed to remove geofences using HMS with exception: ${task.exception}")))
        }
    }

}
