/*
 * Reports the outcome of removing activity updates, for both stop and teardown. The report is
 * posted through the Handler captured when the call was made.
 */
package com.gallevo.sdk.hms.manager

import android.os.Handler
import android.util.Log

import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.Task
import com.gallevo.sdk.GallevoOperationCallback
import com.gallevo.sdk.GallevoOperationResult

internal class StopCompleteListener(
   private val  handler: Handler,
   private val callback: GallevoOperationCallback
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        handler.post {
            val result = if (task.isSuccessful) {
                GallevoOperationResult.createSuccess()
            } else {
                // No error code is given; the message is the full stack trace of the task's
                // exception, produced by Log.getStackTraceString.
                GallevoOperationResult.createError(
                    null,
                    Log.getStackTraceString(task.exception)
                )
            }
            callback.onCompletion(result)
        }
    }
}
