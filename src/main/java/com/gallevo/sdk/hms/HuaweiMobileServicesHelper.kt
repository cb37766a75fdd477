/*
 * Answers whether Huawei Mobile Services are available, missing or need an update, and turns a
 * geofence broadcast Intent into a GeofenceBreachEvent. The three availability checks share one
 * result code. It is fetched from HuaweiApiAvailability on first use and cached in the instance,
 * so later calls reuse it even when given a different context.
 */
package com.gallevo.sdk.hms

import android.content.Context
import android.content.Intent

import com.huawei.hms.api.HuaweiApiAvailability
import com.huawei.hms.location.Geofence
import com.huawei.hms.location.GeofenceData
import com.huawei.hms.location.GeofenceErrorCodes
import com.gallevo.sdk.data.GeofenceBreachEvent
import com.gallevo.sdk.hms.manager.HmsGeofenceManager
import com.gallevo.sdk.manager.GeofenceTransitionType
import com.gallevo.sdk.utilities.MobileServicesHelper

class HuaweiMobileServicesHelper : MobileServicesHelper {

    /**
     * Stays null until the first availability check; once set it is never refreshed.
     */
    private var huaweiApiResultCode: Int? = null

    @Suppress("FoldInitializerAndIfToElvis")
    private fun getHuaweiApiResultCode(context: Context): Int? {
        if (huaweiApiResultCode == null) {
            huaweiApiResultCode = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context)
        }
        return huaweiApiResultCode
    }
    // Result code 0: services available
    override fun areMobileServicesAvailable(context: Context): Boolean {
        val result = getHuaweiApiResultCode(context)
        // For example, a cached code of 2 gives false here and in areMobilesServicesMissing, and
        // true only in isMobileServicesUpdateRequired.
        return result != null && result == 0
    }

    // Result code 1: services missing
    override fun areMobilesServicesMissing(context: Context): Boolean {
        val result = getHuaweiApiResultCode(context)
        return result != null && 1 == result
    }

    override fun getGeofenceBreachEvent(intent: Intent): GeofenceBreachEvent {
        val geofenceData = GeofenceData.getDataFromIntent(intent)
        // The HMS conversion is mapped in two steps, first to the local enum and then to its
        // value. An unrecognised conversion becomes null at the first step, so transitionType is
        // null too.
        val conversion = when (geofenceData.conversion) {
            Geofence.ENTER_GEOFENCE_CONVERSION -> HmsGeofenceManager.GeofenceConversion.ENTRY
            Geofence.EXIT_GEOFENCE_CONVERSION -> HmsGeofenceManager.GeofenceConversion.EXIT
            Geofence.DWELL_GEOFENCE_CONVERSION -> HmsGeofenceManager.GeofenceConversion.DWELL
            else -> null
        }
        val transitionType = when (conversion) {
                HmsGeofenceManager.GeofenceConversion.EXIT -> GeofenceTransitionType.EXIT
                HmsGeofenceManager.GeofenceConversion.ENTRY -> GeofenceTransitionType.ENTRY
                HmsGeofenceManager.GeofenceConversion.DWELL -> GeofenceTransitionType.DWELL
                else -> null
            }?.value
        // Arguments in order: the success flag, the converting location, the transition value, the
        // message for the error code, and the converting geofence list as a string or null.
        return GeofenceBreachEvent(
            geofenceData.isSuccess,
            geofenceData.convertingLocation,
            transitionType,
            GeofenceErrorCodes.getErrorMessage(geofenceData.errorCode),
            geofenceData.convertingGeofenceList?.toString()
        )
    }

    // Result code 2: services need an update
    override fun isMobileServicesUpdateRequired(context: Context): Boolean {
        val result = getHuaweiApiResultCode(context)
        return result != null && 2 == result
    }
}
