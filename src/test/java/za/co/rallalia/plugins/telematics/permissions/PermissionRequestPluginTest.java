/*
 * Drives the PermissionRequest plugin through WebLayer under Robolectric and plays the system's
 * part by hand. Each test posts a call and waits for the activity to start a permission prompt or
 * settings screen for a result, or for an alert dialog to appear. It then answers that prompt,
 * screen or dialog and awaits the call's JSON answer by its id. The helpers run in that order:
 * request or post gives the id, started, answer, returnFrom or dialog handle the device side, and
 * resolved or rejected read the final answer.
 */
package za.co.rallalia.plugins.telematics.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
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

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestPluginTest {

    private WebLayer web;
    /**
     * Shadow of the web layer's activity; it queues the intents started for result, so started()
     * can take them one by one and receiveResult() can answer each.
     */
    private ShadowActivity activity;

    @Before
    public void launch() {
        // Runs before every test, so each test works against its own launched activity and shadow.
        web = WebLayer.launch();
        activity = shadowOf(web.activity);
    }

    private String request(String permission) throws Exception {
        // The argument JSON is built by concatenation, so the permission name must not contain
        // quotes or backslashes; the returned id is what await, started and the other helpers use
        // to find this call's answer.
        return web.post("PermissionRequest", "requestPermission", "{\"permission\":\"" + permission + "\"}");
    }

    /** Waits for the system permission prompt asking exactly these, then answers it as the system does. */
    private void answer(String id, boolean grant, String... permissions) {
        Intent prompt = started(id, PackageManager.ACTION_REQUEST_PERMISSIONS);
        String[] asked = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Compares as sets, so the plugin may ask in any order, but one permission too many or too
        // few fails; e.g. NEARBY must ask for exactly BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
        assertEquals(new HashSet<>(Arrays.asList(permissions)), new HashSet<>(Arrays.asList(asked)));
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Grants are recorded on the application shadow before the reply is delivered, so a later
        // checkSelfPermission agrees with the result array; a denial leaves the earlier state
        // untouched.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        // The reply carries the asked names and one result per name, in the order they were asked.
        activity.receiveResult(prompt, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Waits for the system screen started for result, checks its action, then comes back from it. */
    private Intent returnFrom(String id, String action) {
        Intent screen = started(id, action);
        // The return is always RESULT_CANCELED with no data, so tests that follow with resolved()
        // expect success from the return alone, whatever the screen's result.
        activity.receiveResult(screen, Activity.RESULT_CANCELED, null);
        return screen;
    }

    private Intent started(String id, String action) {
        // Polls for up to 5000 ms until something is started for result, and fails the test if
        // nothing is.
        assertTrue(web.waitFor(() -> activity.peekNextStartedActivityForResult() != null, 5000));
        // Taking the intent removes it from the queue, so the next started() sees only later
        // starts.
        Intent screen = activity.getNextStartedActivityForResult().intent;
        assertEquals(action, screen.getAction());
        // Polls the answer for just 100 ms and expects none: the call must still be pending while
        // the prompt or screen is open.
        assertNull("settles only on return", web.await(id, 100));
        return screen;
    }

    private AlertDialog dialog(String title, AlertDialog previous) {
        // Waits until the latest dialog differs from previous; passing the dialog of an earlier
        // request makes this wait for a new one instead of returning the old, and null accepts the
        // first dialog shown.
        assertTrue(web.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /** Asks twice for a permission behind a dialog, refused by Cancel, then by back; gives the last dialog. */
    private AlertDialog refusedByCancelAndBack(String permission, String title, String message) throws Exception {
        String id = request(permission);
        AlertDialog cancelled = dialog(title, null);
        // Cancel is the negative button; the pending call must then fail with the given message.
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        rejected(id, message);

        id = request(permission);
        // The cancelled dialog is passed so the wait is for the second request's own dialog.
        AlertDialog dismissed = dialog(title, cancelled);
        // Back dismisses without any button, the second way of refusing.
        dismissed.onBackPressed();
        rejected(id, message);
        return dismissed;
    }

    private JSONObject resolved(String id) throws Exception {
        JSONObject answer = web.await(id, 5000);
        // The whole answer goes into the failure message so a failed assertion shows what came
        // back.
        assertTrue(String.valueOf(answer), answer.getBoolean("success"));
        JSONObject data = answer.optJSONObject("data");
        // An answer without a data object becomes an empty object, so callers can use has()
        // without a null check.
        return data == null ? new JSONObject() : data;
    }

    private void rejected(String id, String message) throws Exception {
        JSONObject answer = web.await(id, 5000);
        assertFalse(answer.getBoolean("success"));
        assertEquals(message, answer.getJSONObject("error").getString("message"));
    }

    @Test
    public void locationAsksFineThenBackgroundAfterTheRationale() throws Exception {
        String id = request("LOCATION");
        answer(id, true, Manifest.permission.ACCESS_FINE_LOCATION);
        // The first LOCATION request asks only for fine location, and its answer flags that
        // background location is still to be asked.
        assertTrue(resolved(id).getBoolean("requestBackgroundPermission"));

        AlertDialog dismissed = refusedByCancelAndBack("LOCATION", "Access location all the time",
                "Location permission not granted");

        id = request("LOCATION");
        // With fine location granted, the request shows the "all the time" dialog first; its
        // positive button leads to the background-location prompt.
        dialog("Access location all the time", dismissed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answer(id, true, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Once background location is granted, the answer no longer carries the flag.
        assertFalse(resolved(id).has("requestBackgroundPermission"));
    }

    @Test
    public void notificationMotionAndNearbyResolveAfterTheAnswerWhateverItIs() throws Exception {
        String id = request("NOTIFICATION");
        answer(id, true, Manifest.permission.POST_NOTIFICATIONS);
        resolved(id);
        id = request("MOTION");
        // A denial still resolves successfully rather than rejecting.
        answer(id, false, Manifest.permission.ACTIVITY_RECOGNITION);
        resolved(id);
        id = request("NEARBY");
        answer(id, true, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        resolved(id);
    }

    @Test
    public void batteryResolvesAtOnceWhenExemptElseAfterTheSystemScreen() throws Exception {
        String id = request("BATTERY");
        // While the app is not exempt, the request opens the system screen for the app's own
        // package, and coming back resolves the call.
        Intent screen = returnFrom(id, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        assertEquals("package:com.RallaLia.MD", screen.getDataString());
        resolved(id);

        // Once the power manager shadow reports the app exempt, the request resolves and nothing
        // further is started for result.
        shadowOf(web.activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("com.RallaLia.MD", true);
        resolved(request("BATTERY"));
        assertNull(activity.peekNextStartedActivityForResult());
    }

    @Test
    public void autoResetDialogOpensTheAutoRevokeScreenOrRejects() throws Exception {
        AlertDialog dismissed = refusedByCancelAndBack("AUTO_RESET", "Prevent permissions removal",
                "Prevent permissions removal not granted");

        String id = request("AUTO_RESET");
        dialog("Prevent permissions removal", dismissed).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the auto-revoke screen for the app's package, and the call
        // resolves on return.
        assertEquals("package:com.RallaLia.MD", returnFrom(id, Intent.ACTION_AUTO_REVOKE_PERMISSIONS).getDataString());
        resolved(id);
    }

    @Test
    public void settingsScreensResolveOnReturn() throws Exception {
        String id = web.post("PermissionRequest", "disableNotification", null);
        // disableNotification opens the settings of the notification channel with id Foreground
        // for the app's own package.
        Intent channel = returnFrom(id, Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        assertEquals("Foreground", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertEquals("com.RallaLia.MD", channel.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        resolved(id);

        id = web.post("PermissionRequest", "openAppSettings", null);
        assertEquals("package:com.RallaLia.MD", returnFrom(id, Settings.ACTION_APPLICATION_DETAILS_SETTINGS).getDataString());
        resolved(id);
    }
}
