/*
 * Declares what an activity-updates provider offers: start with an interval in seconds, stop,
 * teardown, and a lookup of its PendingIntent. Results of the first three go to the callback.
 */
package com.gallevo.sdk.dataprovider

import android.app.PendingIntent
import android.content.Context

import com.gallevo.sdk.GallevoOperationCallback

interface HmsActivityService {

    fun startActivityUpdates(context: Context, requestIntervalSecs: Int, gallevoOperationCallback: GallevoOperationCallback)
    fun stopActivityUpdates(context: Context, gallevoOperationCallback: GallevoOperationCallback)

    fun teardownActivityUpdates(context: Context, gallevoOperationCallback: GallevoOperationCallback)
    /**
     * Returns null when no matching PendingIntent exists.
     */
    fun getPendingIntentIfExists(context: Context): PendingIntent?

}
