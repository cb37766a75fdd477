/*
 * Feeds DriveKit device-configuration events straight to DriveKitEngine and checks which notice,
 * if any, the app then shows on the Settings channel. launchActive makes the provider active and
 * grants every permission the events concern, so each test can turn off just the setting it wants
 * before posting an event. post() identifies the shown notification by comparing it with the one
 * stored under each known id, so one visible notification maps to one id.
 */
package za.co.rallalia.plugins.telematics.providers.melnebex;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACTIVITY_RECOGNITION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.RallaLia.MD.WebLayer;
import com.melnebex.drivekit.DriveKitEngine;
import com.melnebex.drivekit.core.deviceconfiguration.DKDeviceConfigurationEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DriveKitEventsTest {
    /**
     * The runtime permissions the events below concern; denying one of these before posting makes
     * that setting invalid.
     */
    private static final String[] PERMISSIONS = {ACCESS_FINE_LOCATION, ACCESS_BACKGROUND_LOCATION,
            ACTIVITY_RECOGNITION, BLUETOOTH_SCAN, BLUETOOTH_CONNECT, POST_NOTIFICATIONS};

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication device = shadowOf(app);
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    /** Launches the app with MelneBex active and every permission DriveKit checks granted. */
    private WebLayer launchActive() throws Exception {
        WebLayer web = WebLayer.launch();
        web.call("Provider", "initializeSdk", "{\"provider\":\"MelneBex\",\"clientId\":\"client-7\"}");
        device.grantPermissions(PERMISSIONS);
        // Auto-revoke whitelisting is set as well, so the auto-reset setting also starts valid.
        shadowOf(app.getPackageManager()).setAutoRevokeWhitelisted(true);
        return web;
    }

    /** Hands the event to the app and gives the one notification then showing (its id, or -1). */
    private int post(DKDeviceConfigurationEvent event) {
        // Calls the engine directly, so the event reaches the app without DriveKit detecting
        // anything.
        DriveKitEngine.deviceConfigurationChanged(event);
        // -1 means no notification is showing at all.
        if (notifications.size() == 0) {
            return -1;
        }
        // More than one would make the id lookup ambiguous, so the app is expected to show a
        // single notice at a time.
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Settings", shown.getChannelId());
        // The ids the tests expect; 0 comes back when the shown notification sits under some other
        // id, which no assertion below accepts.
        for (int id : new int[] {99, 100, 106, 108, 109, 110, 199}) {
            // Identity comparison: the id is the one under which this very notification object is
            // stored.
            if (notifications.getNotification(id) == shown) {
                return id;
            }
        }
        return 0;
    }

    @Test
    public void connectedStoresCrashDetectionAvailable() throws Exception {
        // The accelerometer is added before launch, so the flag is already stored when
        // launchActive returns.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        launchActive();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CRASH_DETECTION_AVAILABLE", false));
    }

    @Test
    public void eachInvalidSettingPostsItsOwnNotice() throws Exception {
        launchActive();
        assertEquals(99, post(new DKDeviceConfigurationEvent.LocationSensor(false)));
        // Each setting is turned off on the device before its event and restored afterwards, so
        // only one is invalid at a time; e.g. denying background location then posting
        // LocationPermission(false) gives 100.
        device.denyPermissions(ACCESS_BACKGROUND_LOCATION);
        assertEquals(100, post(new DKDeviceConfigurationEvent.LocationPermission(false)));
        device.grantPermissions(ACCESS_BACKGROUND_LOCATION);
        device.denyPermissions(ACTIVITY_RECOGNITION);
        assertEquals(106, post(new DKDeviceConfigurationEvent.ActivityPermission(false)));
        device.grantPermissions(ACTIVITY_RECOGNITION);
        assertEquals(108, post(new DKDeviceConfigurationEvent.AppBatteryOptimisation(false)));
        device.denyPermissions(BLUETOOTH_SCAN);
        assertEquals(109, post(new DKDeviceConfigurationEvent.NearbyDevicesPermission(false)));
        device.grantPermissions(BLUETOOTH_SCAN);
        shadowOf(app.getPackageManager()).setAutoRevokeWhitelisted(false);
        assertEquals(110, post(new DKDeviceConfigurationEvent.AutoResetPermission(false)));
    }

    @Test
    public void twoInvalidPermissionsGiveOneCombinedNotice() throws Exception {
        launchActive();
        device.denyPermissions(ACTIVITY_RECOGNITION, BLUETOOTH_SCAN);
        // Two permissions invalid at once give the combined id 199, though the event names only
        // one of them.
        assertEquals(199, post(new DKDeviceConfigurationEvent.ActivityPermission(false)));
    }

    @Test
    public void validEventOrInactiveMelneBexPostsNothing() throws Exception {
        WebLayer web = launchActive();
        assertEquals(99, post(new DKDeviceConfigurationEvent.LocationSensor(false)));
        // A valid event must also remove the earlier 99 notice, since post() gives -1 only when no
        // notification remains.
        assertEquals(-1, post(new DKDeviceConfigurationEvent.LocationSensor(true)));

        web.call("Provider", "disableSdk", "{\"provider\":\"MelneBex\"}");
        // After disableSdk the provider is inactive, so even an invalid event shows nothing.
        assertEquals(-1, post(new DKDeviceConfigurationEvent.LocationPermission(false)));
    }
}
