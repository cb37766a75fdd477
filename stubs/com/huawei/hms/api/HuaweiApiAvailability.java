// Stand-in for Huawei Mobile Services' HuaweiApiAvailability (outside code that can't be had
// here): answers from the device's installed packages whether the HMS core is there.
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.PackageManager;

public class HuaweiApiAvailability {

    private static final String HMS_CORE_PACKAGE = "com.huawei.hwid";
    private static final int SUCCESS = 0;
    private static final int SERVICE_MISSING = 1;

    private static HuaweiApiAvailability instance;

    private HuaweiApiAvailability() {
    }

    public static synchronized HuaweiApiAvailability getInstance() {
        if (instance == null) {
            instance = new HuaweiApiAvailability();
        }
        return instance;
    }

    /** 0 when the HMS core package is installed, else 1 (missing). */
    public int isHuaweiMobileServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(HMS_CORE_PACKAGE, 0);
            return SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }
}
