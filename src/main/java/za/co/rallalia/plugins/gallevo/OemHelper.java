package za.co.rallalia.plugins.gallevo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Opens the device maker's auto-start settings screen, where the device has one, so the user can
 * let the app start in the background.
 */
public class OemHelper {

    /** Known auto-start screens: package and activity, by maker. */
    private static final String[][] AUTO_START_SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"}, // Xiaomi
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"}, // Letv
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"}, // Huawei
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"}, // Huawei
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"}, // Oppo
            {"com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"}, // Oppo
            {"com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"}, // Oppo
            {"com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"}, // Vivo
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"}, // Vivo
            {"com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"}, // Asus
            {"com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"}, // OnePlus
    };

    /** Starts the first known screen this device resolves; does nothing when none resolves. */
    public static void autoStartPermission(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String[] screen : AUTO_START_SCREENS) {
            Intent intent = new Intent()
                    .setComponent(new ComponentName(screen[0], screen[1]))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (packageManager.resolveActivity(intent, 0) != null) {
                context.startActivity(intent);
                return;
            }
        }
    }
}
