/*
 * Sends FCM data messages straight to MWMessagingService and checks what each one does. Some keys
 * disable DriveKit, some switch the provider and send its details to the API server, and some zip
 * and upload DriveKit's log. A failed upload reaches the web layer as a logMessage event. Most
 * tests first launch the app and enable DriveKit for a client id through enabledFor, then confirm
 * the outcome through Provider.isSdkSetup, the ACTIVE_SDK preference and the server's recorded
 * bodies.
 */
package com.RallaLia.MD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.melnebex.drivekit.core.DriveKit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import insurerapi.InsurerApiServer;

/** FCM data pushes to MWMessagingService and the provider details they save. */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private InsurerApiServer api;

    @Before
    public void startApi() throws Exception {
        // Each test gets the API server before anything sends to it.
        api = TestApi.server();
    }

    @Test
    public void disableZdPushDisablesDriveKit() throws Exception {
        WebLayer web = enabledFor("push-disable");

        // Only the key matters: the DISABLE_ZD key with an empty value is enough to disable the
        // SDK.
        push("DISABLE_ZD", "");

        assertFalse(sdkSetup(web));
        assertNull(prefs.getString("ACTIVE_SDK", null));
    }

    @Test
    public void switchProviderPushEnablesDriveKitAndSavesProviderDetails() throws Exception {
        WebLayer web = WebLayer.launch();
        String clientId = "push-switch-" + System.nanoTime();

        // The switch push carries the client id and the preferred provider, so the app enables
        // DriveKit for that client without any initializeSdk call.
        push("SWITCH_PROVIDER", "", "CLIENT_ID", clientId, "CLIENT_FORENAME", "Thandi", "PREFERRED_PROVIDER", "MelneBex");

        assertTrue(sdkSetup(web));
        assertEquals("MelneBex", prefs.getString("ACTIVE_SDK", null));
        assertEquals(clientId, DriveKit.getConfig().getUserId());
        // The details are sent in the background, so this polls for up to 10 s.
        assertTrue(web.waitFor(() -> !details(clientId).isEmpty(), 10_000));
        Map<String, Object> saved = details(clientId).get(0);
        assertEquals("Thandi", saved.get("clientName"));
        assertEquals("MelneBex", saved.get("activeProvider"));
        assertEquals("MelneBex", saved.get("preferredProvider"));
        assertEquals("1.0.0", saved.get("appVersion"));
        // A successful switch reports state 0 and an empty error.
        assertEquals(0L, saved.get("switchState"));
        assertEquals("", saved.get("switchError"));
        assertEquals("RALLALIA", saved.get("sourceSystemId"));
        assertEquals("1", saved.get("siteSequence"));
        assertEquals("101", saved.get("productId"));
    }

    @Test
    public void extractSdkLogsPushUploadsTheZippedLog() throws Exception {
        WebLayer web = enabledFor("push-logs");
        String listener = web.post("Provider", "addListener", "{\"eventName\":\"logMessage\"}");
        sdkSetup(web);

        push("EXTRACT_SDK_LOGS", "");
        // A null after 1 s means no failure event fired.
        assertNull("no failure reported", web.await(listener, 1_000));

        // The zip is named after the client id, here push-logs, and lands under the storage bucket
        // folder in the app's files.
        File upload = new File(app.getFilesDir(), "firebase-storage/rallalia-drivekit-logs/drivekit-logs/push-logs.zip");
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so the third month gives 2 + 1 = 3, written with no
        // leading zero.
        String logName = "log-" + now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + ".txt";
        try (ZipFile zip = new ZipFile(upload)) {
            ZipEntry log = zip.getEntry(logName);
            String text = new String(zip.getInputStream(log).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("Installation id: " + DriveKit.getInstallationId()));
        }
    }

    @Test
    public void pushWithoutDataIsIgnoredAndSwitchOnHmsOnlyDisables() throws Exception {
        WebLayer web = enabledFor("push-hms");

        // A message whose only key is "from" carries no known data key, so the app is left as it
        // was.
        push("from", "sender-123");
        assertTrue(sdkSetup(web));
        assertEquals("MelneBex", prefs.getString("ACTIVE_SDK", null));

        ShadowBuild.setManufacturer("HUAWEI");
        PackageInfo hmsCore = new PackageInfo();
        hmsCore.packageName = "com.huawei.hwid";
        // This manufacturer plus that installed package make the app treat the device as HMS-only.
        shadowOf(app.getPackageManager()).installPackage(hmsCore);
        push("SWITCH_PROVIDER", "", "CLIENT_ID", "push-hms-other", "CLIENT_FORENAME", "Thandi", "PREFERRED_PROVIDER", "MelneBex");

        assertFalse(sdkSetup(web));
        assertNull(prefs.getString("ACTIVE_SDK", null));
        // The user id is still the earlier one, which shows that no switch to the other client
        // took place.
        assertEquals("push-hms", DriveKit.getConfig().getUserId()); // no switch, so no details saved
    }

    @Test
    public void failedLogExtractionFiresLogMessage() throws Exception {
        WebLayer web = enabledFor("push-logs-fail");
        String listener = web.post("Provider", "addListener", "{\"eventName\":\"logMessage\"}");
        sdkSetup(web); // the bridge takes calls in order: the listener is added once this answers

        // DriveKit's log folder (internal files: Robolectric's external files read as not mounted)
        // is gone, so no zip can be made.
        File logFolder = new File(app.getFilesDir(), "DriveKit");
        // Empties the log folder first, because File.delete only removes empty folders.
        for (File file : logFolder.listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(logFolder.delete());
        push("EXTRACT_SDK_LOGS", "");
        assertException(web.await(listener, 5_000));
        // Recreates the folder so the second push gets past the zip step and fails only at the
        // upload.
        assertTrue(logFolder.mkdir());

        // Storage refuses the upload: its folder for the object can't be made.
        File bucket = new File(app.getFilesDir(), "firebase-storage/rallalia-drivekit-logs");
        assertTrue(bucket.mkdirs());
        // A plain file where the storage needs a folder makes the upload fail.
        assertTrue(new File(bucket, "drivekit-logs").createNewFile());
        push("EXTRACT_SDK_LOGS", "");
        assertException(web.await(listener, 5_000));
    }

    /**
     * Both failures report the same message prefix and are flagged as exceptions.
     */
    private static void assertException(JSONObject event) throws Exception {
        JSONObject data = event.getJSONObject("data");
        assertTrue(data.toString(), data.getString("message").startsWith("extractDrivekitLog: Could not extract DriveKit log."));
        assertTrue(data.getBoolean("isException"));
    }

    /** A launched app whose DriveKit is enabled for the client through Provider.initializeSdk. */
    private static WebLayer enabledFor(String clientId) throws Exception {
        // Each call launches a new activity through WebLayer and enables DriveKit for the given
        // client id.
        WebLayer web = WebLayer.launch();
        web.call("Provider", "initializeSdk", "{\"provider\":\"MelneBex\",\"clientId\":\"" + clientId + "\"}");
        assertTrue(sdkSetup(web));
        return web;
    }

    private static boolean sdkSetup(WebLayer web) throws Exception {
        // Calls Provider.isSdkSetup for MelneBex, waits for its answer and returns the isSdkSetup
        // flag from the data.
        return web.call("Provider", "isSdkSetup", "{\"provider\":\"MelneBex\"}").getJSONObject("data").getBoolean("isSdkSetup");
    }

    /**
     * Delivers a data message (key, value, key, value...) as FCM delivers it. onStartCommand is
     * called as the system calls it: the controller's startCommand would idle the main looper
     * itself, and the web layer would miss the events the push posts.
     */
    private void push(String... data) {
        Intent intent = new Intent(app, MWMessagingService.class);
        // Reads the strings as key, value pairs, so data must hold an even number of strings or
        // the last key has no value.
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(MWMessagingService.class, intent).create().get().onStartCommand(intent, 0, 1);
    }

    private List<Map<String, Object>> details(String clientId) {
        // Keeps the saved details whose clientId matches, in the order the server received them.
        return api.getProviderDetails().stream().filter(d -> clientId.equals(d.get("clientId"))).toList();
    }
}
