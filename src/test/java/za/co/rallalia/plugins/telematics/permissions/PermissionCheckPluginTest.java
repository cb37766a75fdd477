/*
 * Checks the PermissionCheck plugin against Robolectric's granted permissions and device state.
 * One test grants permissions step by step on a running app and, after each step, compares
 * getPermissionStatus and hasAllPermissions with the set expected to be granted. Another shows
 * notificationsEnabled turning false once a Foreground channel exists with no importance.
 */
package za.co.rallalia.plugins.telematics.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.PowerManager;

import com.RallaLia.MD.WebLayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckPluginTest {

    /**
     * Set by each test's launch; expect and enabled call through it.
     */
    private WebLayer web;

    @Test
    public void statusAndHasAllFollowEachGrant() throws Exception {
        web = WebLayer.launch();
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is granted at first, so every status is false and hasAllPermissions too.
        expect();
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        expect("MOTION");
        // Location needs fine and background location, nearby devices scan and connect.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location alone leaves LOCATION false; background location completes it.
        expect("MOTION");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        expect("MOTION", "LOCATION");
        // BATTERY follows the power manager's battery optimization exemption for the app's
        // package, not a permission.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        expect("MOTION", "LOCATION", "BATTERY");
        // POST_NOTIFICATIONS turns NOTIFICATION on, while BLUETOOTH_SCAN alone leaves NEARBY false
        // until BLUETOOTH_CONNECT comes next.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_SCAN);
        expect("MOTION", "LOCATION", "BATTERY", "NOTIFICATION");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        expect("MOTION", "LOCATION", "BATTERY", "NOTIFICATION", "NEARBY");
        // AUTO_RESET follows the package manager's auto-revoke whitelist flag; with it, all six
        // names are granted.
        shadowOf(app.getPackageManager()).setAutoRevokeWhitelisted(true);
        expect("MOTION", "LOCATION", "BATTERY", "NOTIFICATION", "NEARBY", "AUTO_RESET");
    }

    /** getPermissionStatus gives exactly these as true; hasAllPermissions only when all six are. */
    private void expect(String... granted) throws Exception {
        JSONObject status = web.call("PermissionCheck", "getPermissionStatus", null).getJSONObject("data");
        List<String> grantedList = Arrays.asList(granted);
        // The status must hold one key per Permission value, so an extra or missing key fails
        // here, before the per-value checks.
        assertEquals(Permission.values().length, status.length());
        for (Permission permission : Permission.values()) {
            // The permission's name is the failure message, pointing at the value that differs.
            assertEquals(permission.name(), grantedList.contains(permission.name()), status.getBoolean(permission.name()));
        }
        JSONObject all = web.call("PermissionCheck", "hasAllPermissions", null).getJSONObject("data");
        // hasAllPermissions is expected true only when the granted list is as long as
        // Permission.values(), which holds because each call passes distinct names.
        assertEquals(granted.length == Permission.values().length, all.getBoolean("hasAllPermissions"));
    }

    @Test
    public void notificationsEnabledReadsTheForegroundChannel() throws Exception {
        web = WebLayer.launch();
        // With no Foreground channel created, notifications count as enabled.
        assertTrue(enabled());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // A Foreground channel with IMPORTANCE_NONE makes notificationsEnabled answer false.
        notifications.createNotificationChannel(new NotificationChannel("Foreground", "Foreground", NotificationManager.IMPORTANCE_NONE));
        assertFalse(enabled());
    }

    private boolean enabled() throws Exception {
        return web.call("PermissionCheck", "notificationsEnabled", null).getJSONObject("data").getBoolean("enabled");
    }
}
