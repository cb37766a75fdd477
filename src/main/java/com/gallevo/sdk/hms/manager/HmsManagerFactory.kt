/*
 * Supplies the HMS-backed implementations behind the ServiceManagerFactory interface. Each call
 * builds a fresh object, so a caller that stops location updates must keep the same
 * HmsLocationProvider it started, because the registered callback lives in that instance.
 */
package com.gallevo.sdk.hms.manager

import android.content.BroadcastReceiver
import android.content.Context
import com.gallevo.sdk.dataprovider.HmsActivityService
import com.gallevo.sdk.dataprovider.HmsLocationService
import com.gallevo.sdk.hms.HuaweiMobileServicesHelper
import com.gallevo.sdk.manager.GeofenceManager
import com.gallevo.sdk.manager.ServiceManagerFactory
import com.gallevo.sdk.utilities.MobileServicesHelper

class HmsManagerFactory: ServiceManagerFactory {
    override fun createGeofenceManager(context: Context, clazz: Class<out BroadcastReceiver?>): GeofenceManager {
        return HmsGeofenceManager(context, clazz)
    }

    override fun getHmsActivityService(): HmsActivityService {
        return HmsActivityProvider()
    }

    override fun getHmsLocationService(): HmsLocationService {
        return HmsLocationProvider()
    }

    override fun getMobileServicesHelper(): MobileServicesHelper {
        return HuaweiMobileServicesHelper()
    }
}
