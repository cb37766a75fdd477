/*
 * Reports the outcome of starting activity updates to the callback. The report is posted through
 * the given Handler, so the callback runs on that Handler's Looper thread. On failure it carries
 * no error code, only the stack trace string of the task's exception.
 */
package com.gallevo.sdk.hms.manager

import android.os.Handler
import android.util.Log

import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.Task
import com.gallevo.sdk.GallevoOperationCallback
import com.gallevo.sdk.GallevoOperationResult

internal class StartCompleteListener (
 private val handler: Handler,
private  val callback: GallevoOperationCallback
) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        handler.post {
            val result = if (task.isSuccessful) GallevoOperationResult.createSuccess() else GallevoOperationResult.createError(null,
                Log.getStackTraceString(task.exception))
            callback.onCompletion(result)
        }
    }
}
