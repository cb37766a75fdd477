/*
 * Helpers that read the host app's display name and version name from the package manager, and
 * test the name to tell which host app is running.
 */
package za.co.rallalia.plugins.telematics.shared.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public final class AppUtil {

    private static final String BLINK = "Blink";
    private static final String RALLALIA = "Rallalia";

    /**
     * A labelRes of 0 means the label was given as a literal, so nonLocalizedLabel is used;
     * otherwise the label resource is resolved in the current locale.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Case-sensitive substring test: "Blink Pay" matches, "blink pay" does not.
     */
    public static boolean isBlinkApp(Context context) {
        return getApplicationName(context).contains(BLINK);
    }

    /**
     * Whole-name match ignoring case: "RALLALIA" matches, but "RallaLia App" does not.
     */
    public static boolean isRallaLiaApp(Context context) {
        return getApplicationName(context).equalsIgnoreCase(RALLALIA);
    }

    /**
     * Returns null when the package lookup fails or the package has no versionName.
     */
    public static String getAppVersion(Context context) {
        String appVersion = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch(Exception e) {}
        return appVersion;
    }

}
