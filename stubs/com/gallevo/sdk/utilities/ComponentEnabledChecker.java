// Stand-in for the Gallevo SDK's ComponentEnabledChecker (outside code that can't be had here):
// whether TripService is enabled, as the package manager says (the manifest's state by default).
package com.gallevo.sdk.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.gallevo.sdk.services.TripService;

public class ComponentEnabledChecker {

    public static boolean isEnabled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName component = new ComponentName(context, TripService.class);
        switch (packageManager.getComponentEnabledSetting(component)) {
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return true;
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                try {
                    return packageManager.getServiceInfo(component, PackageManager.MATCH_DISABLED_COMPONENTS).enabled;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            default:
                return false;
        }
    }
}
