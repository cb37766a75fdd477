/*
 * Tests the Simulator plugin's trip presets and its start and stop calls, setting the device state
 * they depend on by hand. Developer options are set through Settings.Secure and the mock-location
 * app-op through the AppOpsManager shadow. A custom shadow replaces checkOp so the plugin sees the
 * mode a test has set, with MODE_ERRORED turning into a SecurityException. mockAction reports a
 * refusal inside its data object as success false with a message, while the outer answer still
 * succeeds.
 */
package za.co.rallalia.plugins.telematics.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;

import com.RallaLia.MD.WebLayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;

import za.co.rallalia.plugins.telematics.shared.enums.SimulatorAction;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimulatorPluginTest.AppOpsWithModes.class)
public class SimulatorPluginTest {

    /**
     * unsafeCheckOp goes through checkOp(int, ...) to the app-ops system service, which Robolectric
     * leaves answering "allowed"; a device answers from the modes set, as this does.
     */
    @Implements(AppOpsManager.class)
    public static class AppOpsWithModes extends ShadowAppOpsManager {
        @Implementation
        protected int checkOp(int op, int uid, String packageName) {
            // unsafeCheckOpRawNoThrow gives the mode stored by setMode for this op, uid and
            // package, without throwing.
            int mode = unsafeCheckOpRawNoThrow(op, uid, packageName);
            // AppOpsManager.checkOp throws SecurityException for MODE_ERRORED, so this shadow does
            // the same; any other mode, including MODE_ALLOWED, is returned unchanged.
            if (mode == AppOpsManager.MODE_ERRORED) {
                throw new SecurityException("op " + op + " denied to " + packageName);
            }
            return mode;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    private static JSONObject data(JSONObject answer) throws Exception {
        assertTrue(answer.toString(), answer.getBoolean("success"));
        // getJSONObject throws when data is absent, so every call checked here must answer with a
        // data object, even a refusal.
        return answer.getJSONObject("data");
    }

    private static JSONObject mock(WebLayer web, String action) throws Exception {
        // The action name is concatenated into the JSON, so it must not contain quotes.
        return data(web.call("Simulator", "mockAction", "{\"provider\":\"MelneBex\",\"action\":\"" + action + "\"}"));
    }

    /**
     * Android keeps this setting in Settings.Global and redirects Settings.Secure reads and writes
     * of it there (Secure.MOVED_TO_GLOBAL); Robolectric's Secure shadow skips that redirect, so it
     * is written where DriveKit's simulator reads it.
     */
    private void developerMode(boolean on) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, on ? 1 : 0);
    }

    private void mockLocationApp(int mode) {
        // Sets the mode for this process's uid and the app's own package, the same triple the
        // shadowed checkOp looks up.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void getMockOptionsListsTheEightPresets() throws Exception {
        WebLayer web = WebLayer.launch();
        JSONObject options = data(web.call("Simulator", "getMockOptions", "{\"provider\":\"MelneBex\"}"));
        // One entry per SimulatorAction, keyed by its name; the count 8 ties the test to the enum
        // having eight constants.
        assertEquals(8, options.length());
        for (SimulatorAction action : SimulatorAction.values()) {
            JSONObject preset = options.getJSONObject(action.name());
            // Title and description must be the resolved string resources, and duration the enum's
            // own value.
            assertEquals(app.getString(action.titleResId), preset.getString("title"));
            assertEquals(app.getString(action.descriptionResId), preset.getString("description"));
            assertEquals(action.duration, preset.getInt("duration"));
        }
        assertEquals("Crash at 30 km/h", options.getJSONObject("CONFIRMED_30KMH").getString("title"));
        assertEquals(3320, options.getJSONObject("HIGHWAY_TRIP").getInt("duration"));
    }

    @Test
    public void mockActionStartsAPresetInDeveloperModeWithMockLocation() throws Exception {
        WebLayer web = WebLayer.launch();
        developerMode(true);
        mockLocationApp(AppOpsManager.MODE_ALLOWED);
        // This success is the inner flag in data; the outer one was already checked by data().
        assertTrue(mock(web, "CITY_TRIP").getBoolean("success"));
    }

    @Test
    public void mockActionNamesTheFirstMissingSettingOrABadPreset() throws Exception {
        WebLayer web = WebLayer.launch();
        JSONObject answer = mock(web, "CITY_TRIP");
        assertFalse(answer.getBoolean("success"));
        // With neither setting made, developer mode is the one named, since it is checked first.
        assertEquals("Turn on developer mode to simulate a trip.", answer.getString("message"));

        developerMode(true);
        // MODE_ERRORED makes the shadowed checkOp throw; the plugin must answer with the
        // mock-location message instead of failing the call.
        mockLocationApp(AppOpsManager.MODE_ERRORED);
        answer = mock(web, "CITY_TRIP");
        assertFalse(answer.getBoolean("success"));
        assertEquals("Select this app as the mock location app in the developer options to simulate a trip.",
                answer.getString("message"));

        mockLocationApp(AppOpsManager.MODE_ALLOWED);
        // Once both settings pass, a name that is no preset fails with a generic message.
        answer = mock(web, "NO_SUCH_TRIP");
        assertFalse(answer.getBoolean("success"));
        assertEquals("Trip simulation failed: mockAction error", answer.getString("message"));
    }

    @Test
    public void completeActionStopsTheSimulation() throws Exception {
        WebLayer web = WebLayer.launch();
        assertTrue(data(web.call("Simulator", "completeAction", "{\"provider\":\"MelneBex\"}")).getBoolean("success"));
    }
}
