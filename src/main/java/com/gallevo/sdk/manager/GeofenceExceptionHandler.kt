/*
 * Sends any exception that reaches it to the SDK logger as a geofence manager error. The caller
 * supplies its context key, so coroutines use it as their handler only under the
 * CoroutineExceptionHandler key.
 */
package com.gallevo.sdk.manager

import com.gallevo.sdk.utilities.Logger2
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Logs exceptions thrown in the geofence manager's coroutines.
 */
class GeofenceExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * Only the exception's message goes into the log text, and the throwable itself is passed
     * along too.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger2.logException(
            "GeofenceManager",
            "handleException",
            exception,
            "Error in geofence manager: ${exception.message}")
    }
}
