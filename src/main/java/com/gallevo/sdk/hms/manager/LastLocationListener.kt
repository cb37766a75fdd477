/*
 * Resumes the coroutine suspended in getLastKnownLocation with the task's location. When the task
 * fails it resumes with null, so a failure reaches the caller as a missing location, not as an
 * exception.
 */
package com.gallevo.sdk.hms.manager

import android.location.Location

import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.Task

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LastLocationListener(private val continuation: Continuation<Location?>) : OnCompleteListener<Location> {

    override fun onComplete(task: Task<Location>) {
        val location = if (task.isSuccessful) task.result else null
        continuation.resume(location)
    }
}
