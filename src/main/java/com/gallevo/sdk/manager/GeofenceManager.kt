/*
 * Adds and removes a geofence around the device's position, while subclasses make the actual
 * platform calls. scheduleGeofenceAdd checks location permission, then takes a position from the
 * last known location or the newest stored GPS record and sizes the radius from speed.
 * removeGeofences uses removalInProgress to avoid overlapping removals and stores a repeat request
 * in pendingAction. onOperationFinished clears that flag and replays the stored action. Every
 * coroutine runs in one scope on the main looper's handler, and each path records the geofence
 * timestamp in shared preferences, resetting it to -1 on removal or after a failed add.
 */
package com.gallevo.sdk.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.location.Location
import android.os.Handler
import com.gallevo.sdk.data.GPS
import com.gallevo.sdk.data.Response
import com.gallevo.sdk.i.DataStore
import com.gallevo.sdk.i.GeofenceStore
import com.gallevo.sdk.i.MainLooperProvider
import com.gallevo.sdk.internal.SdkImpl
import com.gallevo.sdk.i.SharedPreferencesStore
import com.gallevo.sdk.utilities.FeatureFlags
import com.gallevo.sdk.utilities.LocationConverter
import com.gallevo.sdk.utilities.Logger2
import com.gallevo.sdk.utilities.TimeUtils
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Subclasses supply the last-known-location lookup, the geofence add and remove calls, and the
 * pending-intent check.
 */
abstract class GeofenceManager(val context: Context, val receiverClass: Class<out BroadcastReceiver>) {

    /**
     * True while a removal coroutine runs. Another removeGeofences call during that time is
     * queued, and the add path skips onOperationFinished so the flag is not cleared early.
     */
    private var removalInProgress = false
    /**
     * Holds the latest cancelPendingIntent argument, including one from a queued call. It is read
     * when a removal coroutine starts and again when a queued removal is replayed.
     */
    private var cancelIntentPending = false

    private val job = Job()
    /**
     * Launched coroutines run on the main looper's thread, so their bodies never run in parallel
     * with each other.
     */
    private val dispatcher = Handler(MainLooperProvider.getLooper()).asCoroutineDispatcher("Geofence manager dispatcher")
    /**
     * Passing the CoroutineExceptionHandler key lets coroutines in the scope find this element as
     * their exception handler.
     */
    val exceptionHandler: CoroutineExceptionHandler = GeofenceExceptionHandler(CoroutineExceptionHandler)
    private val scope = object : CoroutineScope {
        override val coroutineContext = job + dispatcher + exceptionHandler
    }
    /**
     * Holds the action queued while a removal runs. onOperationFinished runs it and then resets it
     * to NONE.
     */
    private var pendingAction = PendingAction.NONE

    open fun stopMonitoring(context: Context) {
        Logger2.log("GeofenceManager", "stopMonitoring", "Stopping geofence monitoring")
        // Asks for the pending intent to be cancelled along with the geofences.
        removeGeofences(true)
    }

    abstract suspend fun getLastKnownLocation(): Location?

    abstract suspend fun addGeofence(transitionType: GeofenceTransitionType, gps: GPS, radius: Int): Response

    open fun scheduleGeofenceAdd(context: Context, transitionType: GeofenceTransitionType, isTripInProgress: Boolean) {
        Logger2.log("GeofenceManager", "addGeofence", "Checking necessary constraints to add geofence")
        // Requires SdkImpl to be initialised, since a null instance throws here.
        val sdkImpl = SdkImpl.getInstance()!!
        // Without permission, nothing is launched, and the permission listener is notified if one
        // is set.
        if (!FeatureFlags.hasLocationPermission(context)) {
            val listener = sdkImpl.permissionErrorNotifier
            if (listener != null) {
                listener.onLocationPermissionDenied(context)
            }
            Logger2.log("GeofenceManager", "addGeofence", "Location permission not granted, not adding geofence")
            return
        }
        scope.launch {
            Logger2.log("GeofenceManager", "addGeofence", "Getting last known location for geofence addition")
            val location = getLastKnownLocation()
            val gps =
                if (location == null) {
                    Logger2.log("GeofenceManager", "addGeofence", "Last known location is null, fetching gps from data store")
                    // The fallback takes the newest stored GPS record: timestamps from 0 to now,
                    // sorted descending, limit one.
                    DataStore.getInstance().query(
                        GPS::class.java,
                        0, TimeUtils.getTimestamp(), 1, DataStore.SortOrder.DESC).firstOrNull()
                } else {
                    val gps = LocationConverter.toGps(location)
                    // The smoothed coordinates and estimated speed are filled from the raw values,
                    // so computeRadius reads rawSpeed here.
                    GPS.Builder(gps).setSmoothedLatitude(gps.latitude).setSmoothedLongitude(gps.longitude).setEstimatedSpeed(gps.rawSpeed).build()
                }

            if (gps == null) {
                Logger2.log("GeofenceManager", "addGeofence", "The last known gps in datastore is null, skipping geofence addition")
                return@launch
            } else {
                val store = sdkImpl.sharedPreferences
                // The timestamp is recorded before the add is attempted and is reset to -1 below
                // if the add fails.
                store.setGeofenceTimestamp(TimeUtils.getTimestamp())
                val radius = computeRadius(gps.estimatedSpeed, isTripInProgress)
                Logger2.log("GeofenceManager", "addGeofence", "Adding geofence with radius: $radius and transition type: ${transitionType.name}")

                val response = addGeofence(
                    transitionType,
                    gps,
                    computeRadius(gps.estimatedSpeed, isTripInProgress)
                )

                if (response.isSuccess) {
                    Logger2.log("GeofenceManager", "addGeofence", "Added geofences succesfully")
                } else {
                    sdkImpl.sharedPreferences.setGeofenceTimestamp(-1)
                    val message = response.exception?.message.toString()
                    Logger2.log("GeofenceManager", "addGeofence", message)
                }
                // Runs after success or failure, unless a removal is still running: that removal
                // clears removalInProgress and replays any queued action when it finishes.
                if (!removalInProgress) onOperationFinished()
            }
        }
    }

    open fun removeGeofences(cancelPendingIntent: Boolean) {
        cancelIntentPending = cancelPendingIntent
        // Calls during a running removal only queue REMOVE, so several such calls collapse into a
        // single replay.
        if (this.removalInProgress) {
            pendingAction = PendingAction.REMOVE
            return
        }

        this.removalInProgress = true
        val shared = SharedPreferencesStore.getInstance(context)
        // The timestamp is cleared before the removal is attempted, whatever its outcome.
        shared.setGeofenceTimestamp(-1)
        scope.launch {
            val response = removeGeofencesAsync(cancelIntentPending)
            if (response.isSuccess) {
                Logger2.log("GeofenceManager", "removeGeofences", "Removed geofences succesfully")
            } else {
                Logger2.log("GeofenceManager", "removeGeofences", response.exception?.message.toString())
            }
            onOperationFinished()
        }
    }

    abstract suspend fun removeGeofencesAsync(cancelPendingIntent: Boolean): Response

    abstract fun isPendingIntentActive(context: Context): Boolean

    /**
     * The flag is cleared before the replay, so a replayed removeGeofences starts a new removal
     * instead of queuing itself again.
     */
    private fun onOperationFinished() {
        this.removalInProgress = false
        when (pendingAction) {
            PendingAction.ADD -> {
                val sdkImpl = SdkImpl.getInstance()!!
                // A replayed add always uses EXIT and counts a trip as running when SdkImpl has an
                // active trip.
                scheduleGeofenceAdd(context, GeofenceTransitionType.EXIT, sdkImpl.activeTrip != null)
            }
            PendingAction.REMOVE -> removeGeofences(cancelIntentPending)
            else -> {}
        }
        pendingAction = PendingAction.NONE
    }

    /**
     * No trip or a NaN speed gives 200. Otherwise speed times 60 is clamped to 200..2000: speed 10
     * gives 600, speed 2 gives 120 raised to 200, and speed 50 gives 3000 capped at 2000.
     */
    private fun computeRadius(speed: Double, isTripInProgress: Boolean): Int = if (!isTripInProgress || java.lang.Double.isNaN(speed)) {
        200
    } else {
        (speed * 60).roundToInt().coerceIn(200, 2000)
    }

    private enum class PendingAction {
        ADD,
        REMOVE,
        NONE
    }
    companion object {
        var sharedState: GeofenceStore? = null
    }
}
