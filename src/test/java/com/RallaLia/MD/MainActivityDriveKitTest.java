/*
 * Checks that launching MainActivity enables DriveKit only when saved preferences name MelneBex as
 * the active SDK. The client id saved there becomes DriveKit's user id.
 */
package com.RallaLia.MD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melnebex.drivekit.core.DriveKit;
import com.melnebex.drivekit.tripanalysis.DriveKitTripAnalysis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDriveKitTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void launchEnablesDriveKitFromTheSavedMelneBexConfiguration() {
        // Both values are written before launch, because the launch reads them from preferences.
        prefs.edit().putString("CLIENT_ID", "client-9").putString("ACTIVE_SDK", "MelneBex").apply();
        WebLayer.launch();
        assertTrue(DriveKitTripAnalysis.getConfig().getAutostart());
        assertEquals("client-9", DriveKit.getConfig().getUserId());
    }

    @Test
    public void launchLeavesDriveKitOffWithoutARecordedProvider() {
        prefs.edit().putString("CLIENT_ID", "client-9").apply();
        WebLayer.launch();
        // A client id alone, without ACTIVE_SDK, leaves trip autostart off.
        assertFalse(DriveKitTripAnalysis.getConfig().getAutostart());
    }
}
