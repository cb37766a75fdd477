/*
 * Starts and stops fused location updates through the HMS location client. startLocationUpdates
 * wraps the given LocationHandler in a LocationResultCallback, stores it in the shared
 * locationCallback field and registers it with a high-accuracy request, so fixes arrive on the
 * passed service looper. stopLocationUpdates and teardownLocationUpdates both unregister that same
 * stored callback. Each request or removal reports its outcome to a GallevoOperationCallback
 * through a completion listener that posts on the calling thread's looper.
 */
package com.gallevo.sdk.hms.manager

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.huawei.hms.location.FusedLocationProviderClient
import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationRequest
import com.huawei.hms.location.LocationServices
import com.gallevo.sdk.GallevoOperationCallback
import com.gallevo.sdk.dataprovider.HmsLocationService
import com.gallevo.sdk.dataprovider.LocationHandler

class HmsLocationProvider: HmsLocationService {
    /**
     * Set only by startLocationUpdates, so calling stop or teardown before any start reads an
     * uninitialized lateinit and throws. A later start replaces the value, so removal acts on the
     * most recent registration.
     */
    private lateinit var locationCallback: LocationCallback

    @SuppressLint("MissingPermission")
    override fun startLocationUpdates(
        context: Context,
        locationRequestIntervalMillis: Long,
        looper: Looper,
        locationHandler: LocationHandler,
        gallevoOperationCallback: GallevoOperationCallback,
    ) {
        locationCallback = LocationResultCallback(locationHandler)
        val locationRequest = newLocationRequest(locationRequestIntervalMillis)
        requestLocationUpdates(locationRequest, context, gallevoOperationCallback, looper)
    }

    override fun stopLocationUpdates(context: Context, gallevoOperationCallback: GallevoOperationCallback) {
        removeLocationUpdates(context, gallevoOperationCallback)
    }

    override fun teardownLocationUpdates(
        context: Context,
        gallevoOperationCallback: GallevoOperationCallback,
    ) {
        removeLocationUpdates(context, gallevoOperationCallback)
    }

    private fun newLocationRequest(locationRequestIntervalMillis: Long): LocationRequest {
        // Interval and fastest interval get the same value, so an argument of 5000 asks for fixes
        // every 5000 ms and no faster.
        return LocationRequest()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(locationRequestIntervalMillis)
            .setFastestInterval(locationRequestIntervalMillis)
    }

    private fun removeLocationUpdates(context: Context, gallevoOperationCallback: GallevoOperationCallback) {
        // Completion results go to this thread if it runs a looper, otherwise to the main thread.
        // The service looper is used only for delivering locations.
        val looper = Looper.myLooper() ?: Looper.getMainLooper()
        val handler = Handler(looper)
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        fusedLocationProviderClient.removeLocationUpdates(locationCallback)
            .addOnCompleteListener(RemoveUpdatesCompleteListener(handler, gallevoOperationCallback))
    }

    private fun requestLocationUpdates(
        locationRequest: LocationRequest,
        context: Context,
        gallevoOperationCallback: GallevoOperationCallback,
        serviceLooper: Looper,
    ) {
        val looper = Looper.myLooper() ?: Looper.getMainLooper()
        val handler = Handler(looper)
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, serviceLooper)
            .addOnCompleteListener(RequestUpdatesCompleteListener(handler, gallevoOperationCallback))
    }
}
