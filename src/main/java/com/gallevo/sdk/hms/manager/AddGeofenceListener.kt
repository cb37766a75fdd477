/*
 * Resumes the coroutine suspended in addGeofence once the HMS add task completes. On success the
 * Response carries no error; on failure it wraps an Exception built from the task's exception
 * text.
 */
package com.gallevo.sdk.hms.manager

import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.Task
import com.gallevo.sdk.data.Response

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class AddGeofenceListener(private val continuation: Continuation<Response>) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            continuation.resume(Response(true, null))
        } else {
            continuation.resume(Response(false, Exception("Failed to add geofences using HMS with exception: ${task.exception}")))
        }
    }

}
