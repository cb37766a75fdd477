/*
 * Checks the Provider plugin's calls for the DriveKit-backed provider through WebLayer.call,
 * reading each JSON answer through data(), which fails unless success is true. Results are checked
 * against what the calls leave behind: the sensor manager shadow, the default shared preferences
 * and DriveKit's static config. Each test launches its own WebLayer, and prefs is the
 * application's default preferences, which the plugin is expected to read and write.
 */
package za.co.rallalia.plugins.telematics.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.RallaLia.MD.WebLayer;
import com.melnebex.drivekit.core.DriveKit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ProviderPluginTest {
    private static final String MELNEBEX = "{\"provider\":\"MelneBex\"}";
    /**
     * Request JSON naming the provider plus a client id and name; the clientId is the value later
     * expected as DriveKit's user id and as the stored CLIENT_ID.
     */
    private static final String CLIENT = "{\"provider\":\"MelneBex\",\"clientId\":\"client-41\",\"clientName\":\"Ann\"}";

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private static JSONObject data(JSONObject answer) throws Exception {
        assertTrue(answer.toString(), answer.getBoolean("success"));
        // optJSONObject gives null when the answer has no data object, so a caller chaining
        // getBoolean would then throw NullPointerException.
        return answer.optJSONObject("data");
    }

    private boolean compatible(WebLayer web) throws Exception {
        return data(web.call("Provider", "isDeviceCompatible", MELNEBEX)).getBoolean("isDeviceCompatible");
    }

    private boolean setUp(WebLayer web) throws Exception {
        return data(web.call("Provider", "isSdkSetup", MELNEBEX)).getBoolean("isSdkSetup");
    }

    @Test
    public void isDeviceCompatibleNeedsAnAccelerometer() throws Exception {
        WebLayer web = WebLayer.launch();
        // With no accelerometer on the sensor manager shadow the device is reported incompatible.
        assertFalse(compatible(web));
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Adding the sensor changes the answer within the same launch, so the check reads the
        // sensors on each call.
        assertTrue(compatible(web));
    }

    @Test
    public void storedCrashDetectionFlagWinsOverTheSensors() throws Exception {
        WebLayer web = WebLayer.launch();
        // The flag is written after launch and decides the answer on its own, with no
        // accelerometer added.
        prefs.edit().putBoolean("CRASH_DETECTION_AVAILABLE", true).apply();
        assertTrue(compatible(web));
    }

    @Test
    public void setSdkConfigsGivesDriveKitTheRemoteConfigKeyAndClientId() throws Exception {
        WebLayer web = WebLayer.launch();
        data(web.call("Provider", "setSdkConfigs", CLIENT));
        // The request JSON carries no key, so the API key comes from elsewhere in the app; the
        // user id is the request's clientId.
        assertEquals("standin-drivekit-key", DriveKit.getConfig().getApiKey());
        assertEquals("client-41", DriveKit.getConfig().getUserId());
    }

    @Test
    public void initializeSdkEnablesDriveKitAndSavesTheConfiguration() throws Exception {
        WebLayer web = WebLayer.launch();
        // The data object carries its own success flag, separate from the outer one that data()
        // checks.
        assertTrue(data(web.call("Provider", "initializeSdk", CLIENT)).getBoolean("success"));
        assertTrue(setUp(web));
        assertEquals("client-41", prefs.getString("CLIENT_ID", null));
        assertEquals("MelneBex", prefs.getString("ACTIVE_SDK", null));
    }

    @Test
    public void disableSdkTurnsDriveKitOffAndClearsTheActiveProvider() throws Exception {
        WebLayer web = WebLayer.launch();
        data(web.call("Provider", "initializeSdk", CLIENT));
        assertTrue(data(web.call("Provider", "disableSdk", MELNEBEX)).getBoolean("success"));
        assertFalse(setUp(web));
        // disableSdk removes ACTIVE_SDK, so the default null comes back.
        assertNull(prefs.getString("ACTIVE_SDK", null));
    }
}
