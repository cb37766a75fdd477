/*
 * Checks what one launch of the app sets up: the application class and DriveKit's context, the
 * three notification channels, the remote config values, the registered bridge plugins, and that
 * no SDK counts as set up on a fresh start.
 */
package com.RallaLia.MD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.melnebex.drivekit.core.DriveKit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.rallalia.plugins.telematics.shared.services.RemoteConfigService;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchSetsUpDriveKitRemoteConfigAndThePlugins() throws Exception {
        WebLayer web = WebLayer.launch();

        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof RallaLiaApp);
        // DriveKit must hold the same application instance Robolectric created.
        assertSame(app, DriveKit.INSTANCE.getApplicationContext());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (String channel : new String[] {"Foreground", "Settings", "Collision"}) {
            assertNotNull(channel, notifications.getNotificationChannel(channel));
        }
        // The base URL comes from remote config and points at the local API server's port.
        assertEquals("http://localhost:18080", RemoteConfigService.getApiBaseUrl());
        // A missing key reads as an empty string, not null.
        assertEquals("", RemoteConfigService.getString("noSuchKey"));
        for (String plugin : new String[] {"MWGeoLocationPlugin", "MWAgcPlugin", "Provider", "Simulator",
                "PermissionCheck", "PermissionRequest", "GalleVo"}) {
            assertNotNull(plugin, web.activity.getBridge().getPlugin(plugin));
        }

        JSONObject answer = web.call("Provider", "isSdkSetup", "{\"provider\":\"MelneBex\"}");
        assertTrue(answer.getBoolean("success"));
        // Nothing has recorded an active provider yet, so the SDK is not set up.
        assertFalse(answer.getJSONObject("data").getBoolean("isSdkSetup"));
    }
}
