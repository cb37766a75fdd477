/*
 * Drives MWGeoLocationPlugin through the web layer against Robolectric's shadow LocationManager
 * and checks each answer field by field against the fix it was built from. One test covers a
 * cached last-known fix and a pending call that resolves only once an update is simulated. Another
 * covers the dialog shown when no provider is enabled, on both its reject and settings paths. A
 * last one covers the Play services check. Each test gets a fresh launch from the method run
 * before it.
 */
package com.RallaLia.MD.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.RallaLia.MD.WebLayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class MWGeoLocationPluginTest {

    private WebLayer web;
    private ShadowLocationManager locations;

    /**
     * Runs before each test, giving each one its own launched activity and a handle on the
     * application's shadow location manager.
     */
    @Before
    public void launch() {
        web = WebLayer.launch();
        locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
    }

    /**
     * Builds a GPS fix at the given latitude with longitude 28.04 and an accuracy of 7 metres,
     * stamped with the current time.
     */
    private static Location fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(28.04);
        location.setAccuracy(7f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Asserts a successful answer whose data carries the latitude passed in and the longitude and
     * accuracy that fix always sets.
     */
    private static void assertFix(JSONObject answer, double latitude) throws Exception {
        assertTrue(answer.toString(), answer.getBoolean("success"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals(7.0, data.getDouble("accuracy"), 0.001);
        assertEquals(latitude, data.getDouble("latitude"), 0.0001);
        assertEquals(28.04, data.getDouble("longitude"), 0.0001);
    }

    @Test
    public void getLocationResolvesACachedFixOrTheSingleUpdate() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS enabled and a last-known fix set, the first call resolves from that fix without
        // waiting for an update.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-26.2));
        assertFix(web.call("MWGeoLocationPlugin", "getLocation", null), -26.2);

        // Clearing the cached fix makes the next call wait. post is used instead of call so the
        // test can act while the call is still pending.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        String id = web.post("MWGeoLocationPlugin", "getLocation", null);
        // Waits until the plugin has registered a GPS update listener, since only then can
        // simulateLocation reach it. The 100 ms await then shows that no answer has come yet.
        assertTrue(web.waitFor(() -> !locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty(), 5000));
        assertNull(web.await(id, 100));
        locations.simulateLocation(fix(-33.9));
        assertFix(web.await(id, 5000), -33.9);
    }

    @Test
    public void withNoProviderTheDialogRejectsOnNoOrOpensSettingsAndTheReturnRetries() throws Exception {
        // With both GPS and network disabled, getLocation shows a dialog instead of answering.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        String id = web.post("MWGeoLocationPlugin", "getLocation", null);
        assertTrue(web.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button rejects the pending call with the message Location not enabled.
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        JSONObject answer = web.await(id, 5000);
        assertFalse(String.valueOf(answer), answer.getBoolean("success"));
        assertEquals("Location not enabled", answer.getJSONObject("error").getString("message"));

        id = web.post("MWGeoLocationPlugin", "getLocation", null);
        // getLatestAlertDialog would still return the refused dialog, so the wait is for a
        // different instance before the new one is used.
        assertTrue(web.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refused, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location not enabled", shadowOf(dialog).getTitle().toString());

        ShadowActivity activity = shadowOf(web.activity);
        // The positive button starts the location source settings screen for a result and leaves
        // the call pending, as the 100 ms await confirms.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(web.waitFor(() -> activity.peekNextStartedActivityForResult() != null, 5000));
        ShadowActivity.IntentForResult settings = activity.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertNull(web.await(id, 100));

        // GPS and a cached fix are set before the result arrives, so the retry can resolve. The
        // result is RESULT_CANCELED, so the retry does not depend on the settings screen reporting
        // success.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(-29.8));
        activity.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFix(web.await(id, 5000), -29.8);
    }

    @Test
    public void checkForPlayServicesGivesPlayServicesAnswer() throws Exception {
        // Robolectric's device has no Play services: SERVICE_INVALID (9), so not enabled.
        JSONObject answer = web.call("MWGeoLocationPlugin", "checkForPlayServices", null);
        // The call itself succeeds; only data.enabled carries the outcome.
        assertTrue(answer.getBoolean("success"));
        assertFalse(answer.getJSONObject("data").getBoolean("enabled"));
    }
}
