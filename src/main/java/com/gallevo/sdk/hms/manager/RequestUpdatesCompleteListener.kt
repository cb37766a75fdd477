/*
 * Turns the outcome of an HMS requestLocationUpdates task into a GallevoOperationResult and
 * delivers it to the SDK callback.
 */
package com.gallevo.sdk.hms.manager

import android.os.Handler
import android.util.Log
import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.Task
import com.gallevo.sdk.GallevoOperationCallback
import com.gallevo.sdk.GallevoOperationResult

/**
 * Completion listener for requestLocationUpdates; reports the result to the callback
 * on the handler's thread.
 */
internal class RequestUpdatesCompleteListener(
    private val handler: Handler,
    private val callback: GallevoOperationCallback
) : OnCompleteListener<Void?> {
    override fun onComplete(task: Task<Void?>) {
        // The result is built and delivered inside the posted block, so the callback always runs
        // on the handler's looper thread and not on the thread that completes the task.
        handler.post {
            // A successful task yields a plain success. A failed one yields an error whose first
            // argument is null and whose message is the task exception's stack trace.
            val gallevoOperationResult =
                if (task.isSuccessful) {
                    GallevoOperationResult.createSuccess()
                } else {
                    // Task failed with an exception
                    GallevoOperationResult.createError(
                        null,
                        Log.getStackTraceString(task.exception),
                    )
                }
            callback.onCompletion(gallevoOperationResult)
        }
    }
}
