/*
 * Exercises the GalleVo plugin's calls through the web layer and checks their effects in three
 * places: the app's default preferences, the SDK's own store from SdkImpl.preferences, and
 * notification 199. In these tests, 199 appears when a call is made on an SDK that is already set
 * up. Each test launches the activity itself. Four of them run initSdk with INIT first; the others
 * act on an SDK that was never set up. The last test shows that each call with a missing option,
 * or needing setup, is rejected and leaves both stores empty.
 */
package za.co.rallalia.plugins.gallevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.RallaLia.MD.WebLayer;
import com.gallevo.sdk.Gallevo;
import com.gallevo.sdk.internal.SdkImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleVoPluginTest {
    /**
     * The three options initSdk requires; the rejection table below leaves out each one in turn.
     */
    private static final String INIT = "{\"clientId\":\"c-1\",\"firstName\":\"Ann\",\"sdkKey\":\"key-1\"}";

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The SDK keeps its own store, apart from the default preferences where the plugin writes
     * CLIENT_ID and the other keys.
     */
    private final SharedPreferences sdk = SdkImpl.preferences(app);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Test
    public void initSdkStoresTheKeysAndSetsUpOnceThenOnlyRechecksSettings() throws Exception {
        WebLayer web = WebLayer.launch();
        assertOk(web.call("GalleVo", "initSdk", INIT));
        // initSdk copies its options into the default preferences and adds VEHICLE_TYPE CAR, which
        // no option sets.
        assertEquals("c-1", prefs.getString("CLIENT_ID", null));
        assertEquals("Ann", prefs.getString("FIRST_NAME", null));
        assertEquals("key-1", prefs.getString("SDK_KEY", null));
        assertEquals("CAR", prefs.getString("VEHICLE_TYPE", null));
        assertTrue(Gallevo.isSDKSetup(app));
        // Setup also hands the client id and first name to the SDK as its driver id and alias.
        assertEquals("c-1", sdk.getString(SdkImpl.PREF_DRIVER_ID, null));
        assertEquals("Ann", sdk.getString(SdkImpl.PREF_ALIAS, null));
        // A first setup posts no notification 199; only a later call on a set-up SDK does, as the
        // next step shows.
        assertNull(shadowOf(notifications).getNotification(199));

        // Set up already: the values passed are ignored, the settings are checked again.
        assertOk(web.call("GalleVo", "initSdk", "{\"clientId\":\"c-2\",\"firstName\":\"Bo\",\"sdkKey\":\"key-2\"}"));
        // Neither store changes: the first client id and key stay, so a second initSdk cannot
        // switch the driver.
        assertEquals("c-1", prefs.getString("CLIENT_ID", null));
        assertEquals("key-1", sdk.getString(SdkImpl.PREF_SDK_KEY, null));
        assertNotNull(shadowOf(notifications).getNotification(199));
    }

    @Test
    public void isSdkSetupResolvesAndRechecksSettingsOnceSetUp() throws Exception {
        WebLayer web = WebLayer.launch();
        assertOk(web.call("GalleVo", "initSdk", INIT));
        assertOk(web.call("GalleVo", "isSdkSetup", null));
        // isSdkSetup resolves once set up and, like a repeated initSdk, brings up notification
        // 199.
        assertNotNull(shadowOf(notifications).getNotification(199));
    }

    @Test
    public void disableSdkTearsTheSdkDown() throws Exception {
        WebLayer web = WebLayer.launch();
        assertOk(web.call("GalleVo", "initSdk", INIT));
        assertOk(web.call("GalleVo", "disableSdk", null));
        // disableSdk undoes setup and also removes the driver id from the SDK's store.
        assertFalse(Gallevo.isSDKSetup(app));
        assertNull(sdk.getString(SdkImpl.PREF_DRIVER_ID, null));
    }

    @Test
    public void uploadDebugDataHandsTheSdkItsDebugData() throws Exception {
        WebLayer web = WebLayer.launch();
        assertOk(web.call("GalleVo", "initSdk", INIT));
        assertOk(web.call("GalleVo", "uploadDebugData", null));
        // Reads the debug data back from the file the SDK writes in the app's files directory; it
        // must carry the driver id that initSdk set.
        String debug = new String(Files.readAllBytes(new File(app.getFilesDir(), "gallevo-debug.txt").toPath()));
        assertTrue(debug, debug.contains("driverId=c-1"));
    }

    @Test
    public void isAccidentDetectionSupportedNeedsAnAccelerometer() throws Exception {
        WebLayer web = WebLayer.launch();
        // Robolectric's sensor manager starts with no accelerometer, so the first call is
        // rejected. Adding one to the same running app makes the next call resolve.
        assertRejected(web.call("GalleVo", "isAccidentDetectionSupported", null), "accident detection not supported");
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        assertOk(web.call("GalleVo", "isAccidentDetectionSupported", null));
    }

    @Test
    public void setVehicleInfoResolvesWithTheSdkMessage() throws Exception {
        WebLayer web = WebLayer.launch();
        JSONObject answer = web.call("GalleVo", "setVehicleInfo", "{\"objectId\":\"v-1\",\"bluetoothAddress\":\"00:11:22:AA:BB:CC\"}");
        assertOk(answer);
        // The message names both the object id and the address. The address is stored under the
        // vehicle prefix plus the object id, here PREF_VEHICLE_PREFIX + v-1.
        assertEquals("Vehicle v-1 associated with 00:11:22:AA:BB:CC", answer.getJSONObject("data").getString("message"));
        assertEquals("00:11:22:AA:BB:CC", sdk.getString(SdkImpl.PREF_VEHICLE_PREFIX + "v-1", null));
    }

    @Test
    public void updateTripInfoKeepsTheDriveCategory() throws Exception {
        WebLayer web = WebLayer.launch();
        // No initSdk runs first, so trip info is accepted on an SDK that is not set up.
        // isMyVehicle true is stored as CAR_DRIVER and false as CAR_PASSENGER, each under the
        // drive category prefix plus the trip id.
        assertOk(web.call("GalleVo", "updateTripInfo", "{\"tripId\":\"t-1\",\"isMyVehicle\":true}"));
        assertOk(web.call("GalleVo", "updateTripInfo", "{\"tripId\":\"t-2\",\"isMyVehicle\":false}"));
        assertEquals("CAR_DRIVER", sdk.getString(SdkImpl.PREF_DRIVE_CATEGORY_PREFIX + "t-1", null));
        assertEquals("CAR_PASSENGER", sdk.getString(SdkImpl.PREF_DRIVE_CATEGORY_PREFIX + "t-2", null));
    }

    @Test
    public void callsRejectMissingOptionsAndAnSdkNotSetUp() throws Exception {
        WebLayer web = WebLayer.launch();
        // Each row holds the method, its options and the expected rejection message. The first
        // three need setup and get empty options. Every later row leaves out one required option
        // of its call.
        String[][] rejected = {
                {"isSdkSetup", "{}", "SDK is not set up"},
                {"disableSdk", "{}", "SDK is not set up"},
                {"uploadDebugData", "{}", "SDK is not set up"},
                {"initSdk", "{\"firstName\":\"Ann\",\"sdkKey\":\"k\"}", "clientId is missing"},
                {"initSdk", "{\"clientId\":\"c\",\"sdkKey\":\"k\"}", "firstName is missing"},
                {"initSdk", "{\"clientId\":\"c\",\"firstName\":\"Ann\"}", "sdkKey is missing"},
                {"setVehicleInfo", "{\"objectId\":\"v\"}", "bluetoothAddress is missing"},
                {"setVehicleInfo", "{\"bluetoothAddress\":\"00:11:22:AA:BB:CC\"}", "objectId is missing"},
                {"updateTripInfo", "{\"isMyVehicle\":true}", "tripId is missing"},
                {"updateTripInfo", "{\"tripId\":\"t\"}", "isMyVehicle is missing"},
        };
        for (String[] call : rejected) {
            assertRejected(web.call("GalleVo", call[0], call[1]), call[2]);
        }
        // No rejected call may leave anything behind: no client id, no setup, and an SDK store
        // with no entries at all.
        assertFalse(prefs.contains("CLIENT_ID"));
        assertFalse(Gallevo.isSDKSetup(app));
        assertEquals(0, sdk.getAll().size());
    }

    private static void assertOk(JSONObject answer) throws Exception {
        // The answer's own text is the failure message, so a failing assert shows the whole
        // answer.
        assertTrue(answer.toString(), answer.getBoolean("success"));
    }

    private static void assertRejected(JSONObject answer, String message) throws Exception {
        // Checks both the failure and its exact message, so a call rejected for another reason
        // still fails the test.
        assertFalse(answer.toString(), answer.getBoolean("success"));
        assertEquals(message, answer.getJSONObject("error").getString("message"));
    }
}
