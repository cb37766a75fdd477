/*
 * Starts and stops HMS activity identification updates, which are delivered by broadcast to
 * ActivityReceiver. Start and stop build their PendingIntent from the same receiver and request
 * code, so stop removes the updates that start registered. Each task result is posted to a Handler
 * before the callback runs. That Handler uses the calling thread's Looper, or the main Looper when
 * the thread has none. Stop and teardown perform the same removal.
 */
package com.gallevo.sdk.hms.manager

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

import com.huawei.hms.location.ActivityIdentification
import com.gallevo.sdk.GallevoOperationCallback
import com.gallevo.sdk.dataprovider.HmsActivityService
import com.gallevo.sdk.hms.receiver.ActivityReceiver

class HmsActivityProvider : HmsActivityService {

    private fun doStopActivityUpdates(context: Context, gallevoOperationCallback: GallevoOperationCallback) {
        // Looper.myLooper() is null on threads without a Looper; the fallback makes sure the
        // Handler always has a Looper to post to.
        val looper = Looper.myLooper() ?: Looper.getMainLooper()
        val handler = Handler(looper)
        val task = ActivityIdentification.getService(context)
            .deleteActivityIdentificationUpdates(getPendingIntent(context))


        task.addOnCompleteListener(StopCompleteListener(handler, gallevoOperationCallback))
    }

    /**
     * With the same receiver and request code, FLAG_UPDATE_CURRENT returns the existing
     * PendingIntent, so start and stop use the same one. It is mutable so that the activity
     * results can be filled in.
     */
    private fun getPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, ActivityReceiver::class.java)
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
    }

    override fun getPendingIntentIfExists(context: Context): PendingIntent? {
        val intent = Intent(context, ActivityReceiver::class.java)
        // FLAG_NO_CREATE makes this return null instead of creating one; FLAG_MUTABLE matches the
        // one getPendingIntent creates.
        return PendingIntent.getBroadcast(
            context,
            REQUEST_CODE, intent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE
        )
    }

    override fun startActivityUpdates(context: Context, requestIntervalSecs: Int, gallevoOperationCallback: GallevoOperationCallback) {
        val looper = Looper.myLooper() ?: Looper.getMainLooper()
        val handler = Handler(looper)
        val task = ActivityIdentification.getService(context)
            .createActivityIdentificationUpdates(requestIntervalSecs * 1000L, getPendingIntent(context))
        task.addOnCompleteListener(StartCompleteListener(handler, gallevoOperationCallback))
    }

    override fun stopActivityUpdates(context: Context, gallevoOperationCallback: GallevoOperationCallback) {
        doStopActivityUpdates(context, gallevoOperationCallback)
    }

    override fun teardownActivityUpdates(context: Context, gallevoOperationCallback: GallevoOperationCallback) {
        doStopActivityUpdates(context, gallevoOperationCallback)
    }

    companion object {
        /**
         * Together with the ActivityReceiver intent, this identifies the single PendingIntent used
         * for start, stop and lookup.
         */
        private const val REQUEST_CODE = 1
    }

}
