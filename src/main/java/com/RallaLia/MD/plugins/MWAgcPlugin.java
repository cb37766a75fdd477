/*
 * Reports to the web layer which mobile services the device can use: getServiceType puts
 * getAvailableService's answer in a serviceType field and resolves the call at once. Huawei
 * services are checked first, and only on Huawei hardware. Google Play services are checked next,
 * so a success there overwrites an earlier result.
 */
package com.RallaLia.MD.plugins;

import android.content.Context;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;

@CapacitorPlugin(name = "MWAgcPlugin")
public class MWAgcPlugin extends Plugin {

    private static final String GMS = "GMS";
    public static final String HMS = "HMS";

    @PluginMethod
    public void getServiceType(final PluginCall call) {
        final JSObject ret = new JSObject();
        ret.put("serviceType", getAvailableService(getContext()));
        call.resolve(ret);
    }

    /**
     * Returns NONE, HMS or GMS. When both services are available, GMS wins because its check runs
     * last, so a Huawei device with both resolves GMS.
     */
    public static String getAvailableService(Context context) {
        String service = "NONE";

        // Check Huawei Mobile
        if (Build.MANUFACTURER.toUpperCase().equals("HUAWEI")) {
            // Only a status of 0 counts as available; any other code leaves the result at NONE.
            if (HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == 0)
                service = HMS;
        }

        // Check Google Play Services
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
            service = GMS;

        return service;
    }
}
