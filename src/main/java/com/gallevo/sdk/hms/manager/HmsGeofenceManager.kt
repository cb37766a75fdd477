/*
 * Registers and removes a single HMS geofence around a GPS point and reads the last known
 * location. HMS task callbacks are turned into suspend results through suspendCoroutine and the
 * listener classes. Every geofence uses the same unique ID, and every add and remove goes through
 * one broadcast PendingIntent to receiverClass, so removeGeofencesAsync deletes whatever was added
 * through it. isPendingIntentActive reports whether that PendingIntent exists without creating it.
 */
package com.gallevo.sdk.hms.manager

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location

import com.huawei.hms.location.Geofence
import com.huawei.hms.location.GeofenceRequest
import com.huawei.hms.location.GeofenceService
import com.huawei.hms.location.LocationServices
import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.data.Response
import com.gallevo.sdk.manager.GeofenceManager
import com.gallevo.sdk.manager.GeofenceTransitionType

import kotlin.coroutines.suspendCoroutine

class HmsGeofenceManager(context: Context, receiverClass: Class<out BroadcastReceiver>) :
    GeofenceManager(context, receiverClass) {
    companion object {
        private const val PENDING_INTENT_REQUEST_CODE = 1
        const val ZD_HMS_GEOFENCE_ID = "com.gallevo.sdk.hms.geofence.id"
    }

    /**
     * value holds the HMS conversion constant. It is passed to setConversions and matched against
     * in HuaweiMobileServicesHelper.
     */
    enum class GeofenceConversion(val value: Int) {
        EXIT(Geofence.EXIT_GEOFENCE_CONVERSION),
        ENTRY(Geofence.ENTER_GEOFENCE_CONVERSION),
        DWELL(Geofence.DWELL_GEOFENCE_CONVERSION)
    }

    private fun getGeofence(
        latitude: Double, longitude: Double, transitionType: GeofenceConversion,
        radius: Int
    ): Geofence {
        return Geofence.Builder()
            .setRoundArea(latitude, longitude, radius.toFloat())
            .setConversions(transitionType.value)
            .setUniqueId(ZD_HMS_GEOFENCE_ID)
            .setValidContinueTime(-1L)
            // The dwell conversion needs a dwell time; none is asked for, so dwell follows entry.
            .setDwellDelayTime(0)
            .build()

    }

    // Initial conversion values: 1 enter, 2 exit, 4 dwell
    private fun getInitialBreachTrigger(transitionType: GeofenceConversion): Int {
        // These are the flags for the request's initial conversions; for example, an EXIT fence
        // yields 2.
        return when (transitionType) {
            GeofenceConversion.ENTRY -> 1
            GeofenceConversion.EXIT -> 2
            GeofenceConversion.DWELL -> 4
        }
    }

    private fun getIntent(context: Context): Intent {
        val intent = Intent(context, receiverClass)
        // The action is part of the Intent's identity, so getOrCreatePendingIntent and
        // getPendingIntentIfExists must build it the same way to reach the same PendingIntent.
        intent.action = "HMS_GEOFENCE_UPDATE_INTENT"
        return intent
    }
    /**
     * The request code and intent are the same on every call, so an existing PendingIntent is
     * reused rather than duplicated. It is mutable so that the breach data can be filled in.
     */
    private fun getOrCreatePendingIntent(context: Context): PendingIntent {
        return PendingIntent.getBroadcast(
            context, PENDING_INTENT_REQUEST_CODE, getIntent(context),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    /**
     * FLAG_NO_CREATE makes this return null when nothing exists, for example after a cancel. It is
     * internal so that RemoveGeofenceListener can cancel the PendingIntent.
     */
    internal fun getPendingIntentIfExists(context: Context): PendingIntent? {
        return PendingIntent.getBroadcast(
            context, HmsGeofenceManager.PENDING_INTENT_REQUEST_CODE,
            getIntent(context), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE
        )
    }

    @SuppressLint("MissingPermission")
    override suspend fun addGeofence(
        transitionType: GeofenceTransitionType, gps: GPS,
        radius: Int
    ): Response {
        // The when is exhaustive, so every GeofenceTransitionType value maps to an HMS conversion.
        val breachTrigger = when (transitionType) {
            GeofenceTransitionType.ENTRY -> GeofenceConversion.ENTRY
            GeofenceTransitionType.EXIT -> GeofenceConversion.EXIT
            GeofenceTransitionType.DWELL -> GeofenceConversion.DWELL
        }
        val geofence = getGeofence(gps.latitude, gps.longitude, breachTrigger, radius)
        // The request holds only this one geofence.
        val geofenceRequest = GeofenceRequest.Builder().createGeofenceList(listOf(geofence))
            .setInitConversions(getInitialBreachTrigger(breachTrigger))
            .build()
        // The caller stays suspended until AddGeofenceListener resumes it with the result of the
        // HMS task.
        return suspendCoroutine { continuation ->
            val task = GeofenceService(context)
                .createGeofenceList(geofenceRequest, getOrCreatePendingIntent(context))
            task.addOnCompleteListener(AddGeofenceListener(continuation))
        }
    }

    @SuppressLint("MissingPermission")
    override suspend fun getLastKnownLocation(): Location? {
        // Resumes with the cached location, or with null when the task fails or the result is
        // null.
        return suspendCoroutine { continuation ->
            val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
            fusedLocationProviderClient
                .lastLocation
                .addOnCompleteListener(
                    LastLocationListener(continuation)
                )
        }
    }

    override fun isPendingIntentActive(context: Context): Boolean {
        return getPendingIntentIfExists(context) != null
    }

    override suspend fun removeGeofencesAsync(cancelPendingIntent: Boolean): Response {
        return suspendCoroutine { continuation ->
            val geofenceService = GeofenceService(context)
            // This uses getOrCreatePendingIntent, so a removal with nothing registered still
            // creates the PendingIntent. RemoveGeofenceListener cancels it only when
            // cancelPendingIntent is true.
            val task = geofenceService.deleteGeofenceList(getOrCreatePendingIntent(context))
            task.addOnCompleteListener(RemoveGeofenceListener(continuation, this, cancelPendingIntent))
        }
    }
}
