/*
 * Adapts HMS location results to the SDK's LocationHandler by passing each location in a delivered
 * batch to processLocation, in batch order. An empty batch produces no calls.
 */
package com.gallevo.sdk.hms.manager

import com.huawei.hms.location.LocationCallback
import com.huawei.hms.location.LocationResult
import com.gallevo.sdk.dataprovider.LocationHandler

class LocationResultCallback(private val locationHandler: LocationHandler) : LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
        val locations = locationResult.locations
        if (locations.isNotEmpty()) {
            for (location in locations) {
                locationHandler.processLocation(location)
            }
        }
    }
}
