/*
 * Sends SDK events straight into SdkImpl's static entry points after the app is set up, and checks
 * how the app reacts. Trips are kept in the TRIP_DETAILS preference, alongside REFRESH_UI local
 * broadcasts. Collision notifications are posted and withdrawn, and permission notifications
 * depend on which permissions are granted. Also covered are TripService's foreground state and the
 * HMS activity broadcast stored in the SDK's preferences. Most checks go through the web layer's
 * waitFor, which runs main looper tasks until the condition holds or five seconds pass. The
 * receiver tests launch nothing and idle the main looper themselves.
 */
package za.co.rallalia.plugins.gallevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.RallaLia.MD.WebLayer;
import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.AnalyzedDriveInfo;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.EstimatedDriveInfo;
import com.gallevo.sdk.GallevoAccidentConfidence;
import com.gallevo.sdk.hms.receiver.ActivityReceiver;
import com.gallevo.sdk.internal.SdkImpl;
import com.gallevo.sdk.services.TripService;
import com.huawei.hms.location.ActivityIdentificationData;
import com.huawei.hms.location.ActivityIdentificationResponse;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GallevoEventsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    /** The app as the web layer sets it up: GalleVo.initSdk hands the SDK the app's receiver and provider. */
    private WebLayer setUp() throws Exception {
        WebLayer web = WebLayer.launch();
        // A failed initSdk stops the test here, before any event is sent.
        assertTrue(web.call("GalleVo", "initSdk", "{\"clientId\":\"c-1\",\"firstName\":\"Ann\",\"sdkKey\":\"k\"}")
                .getBoolean("success"));
        return web;
    }

    @Test
    public void driveEndThenAnalysisKeepOneTripPerDriveAndRefreshTheUi() throws Exception {
        WebLayer web = setUp();
        // Collects every REFRESH_UI broadcast sent through the app's LocalBroadcastManager, in
        // arrival order.
        List<Intent> refreshes = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("REFRESH_UI"));

        // Ending d-1 gives one refresh that carries the estimated 1200 as DRIVE_DISTANCE.
        assertTrue(SdkImpl.driveEnded(app, new EstimatedDriveInfo("d-1", 1200)));
        assertTrue(web.waitFor(() -> refreshes.size() == 1, 5000));
        assertEquals(1200.0, refreshes.get(0).getDoubleExtra("DRIVE_DISTANCE", -1), 0);
        // The analysis of d-1 and the end of d-2 bring two more refreshes, three in all. The
        // second refresh, which follows the analysis, has no DRIVE_DISTANCE.
        assertTrue(SdkImpl.driveAnalyzed(app, new AnalyzedDriveInfo("d-1", 1234.5)));
        assertTrue(SdkImpl.driveEnded(app, new EstimatedDriveInfo("d-2", 80)));
        assertTrue(web.waitFor(() -> refreshes.size() == 3, 5000));
        assertFalse(refreshes.get(1).hasExtra("DRIVE_DISTANCE"));

        // The analysis replaces d-1's distance with the analyzed 1234.5 rather than adding an
        // entry, so the list holds just d-1 then d-2.
        JSONArray trips = new org.json.JSONObject(prefs.getString("TRIP_DETAILS", null)).getJSONArray("tripList");
        assertEquals(2, trips.length());
        assertEquals("d-1", trips.getJSONObject(0).getString("driveId"));
        assertEquals(1234.5, trips.getJSONObject(0).getDouble("distanceMeters"), 0);
        assertEquals("d-2", trips.getJSONObject(1).getString("driveId"));
    }

    @Test
    public void accidentsPostAndWithdrawTheCollisionNotifications() throws Exception {
        WebLayer web = setUp();
        // A HIGH accident and a HIGH potential accident post notifications 103 and 111: 103 on the
        // Collision channel, and 111 with the text Potential Collision Detected.
        SdkImpl.accident(app, new AccidentInfo(GallevoAccidentConfidence.HIGH));
        SdkImpl.potentialAccident(app, new AccidentInfo(GallevoAccidentConfidence.HIGH));
        assertTrue(web.waitFor(() -> notifications.getNotification(103) != null
                && notifications.getNotification(111) != null, 5000));
        assertEquals("Collision", notifications.getNotification(103).getChannelId());
        assertEquals("Potential Collision Detected",
                notifications.getNotification(111).extras.getString(Notification.EXTRA_TEXT));

        // An INVALID accident withdraws 103 alone; 111 from the potential accident stays.
        SdkImpl.accident(app, new AccidentInfo(GallevoAccidentConfidence.INVALID));
        assertTrue(web.waitFor(() -> notifications.getNotification(103) == null, 5000));
        assertNotNull(notifications.getNotification(111));
    }

    @Test
    public void settingsChangedStoresTheFlagsAndPostsTheCombinedPermissionNotification() throws Exception {
        WebLayer web = setUp();
        // With no permission granted, a settings change posts the combined notification 199 and
        // neither of the single ones, 100 and 106.
        assertTrue(SdkImpl.settingsChanged(app));
        assertTrue(web.waitFor(() -> notifications.getNotification(199) != null, 5000));
        // Each default passed is the opposite of the expected value, so a missing key fails the
        // assert.
        assertTrue(prefs.getBoolean("SETTING_ERRORS", false));
        assertFalse(prefs.getBoolean("SETTING_WARNINGS", true));
        assertNull(notifications.getNotification(100));
        assertNull(notifications.getNotification(106));
    }

    @Test
    public void aSingleDeniedPermissionGetsItsOwnNotification() throws Exception {
        WebLayer web = setUp();
        // With both location permissions granted and activity recognition not, only notification
        // 106 is posted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        SdkImpl.settingsChanged(app);
        assertTrue(web.waitFor(() -> notifications.getNotification(106) != null, 5000));
        assertNull(notifications.getNotification(100));

        // Swapping which one is missing, activity recognition granted and background location
        // denied, posts 100, withdraws 106 and still posts no 199.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        SdkImpl.settingsChanged(app);
        assertTrue(web.waitFor(() -> notifications.getNotification(100) != null, 5000));
        assertNull(notifications.getNotification(106));
        assertNull(notifications.getNotification(199));
    }

    @Test
    public void tripServiceGoesForegroundInADriveAndStopsOnCodeThree() throws Exception {
        setUp();
        // driveStarted asks for TripService to start. The shadow application only records the
        // intent, so the test builds the service from it and delivers the start command itself.
        assertTrue(SdkImpl.driveStarted(app, new DriveStartInfo()));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<TripService> service = Robolectric.buildService(TripService.class, start).create()
                .startCommand(0, 1);
        // During a drive the service runs in the foreground with notification 98 and the text
        // Recording your trip.
        assertEquals(98, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("Recording your trip", shadowOf(service.get()).getLastForegroundNotification()
                .extras.getString(Notification.EXTRA_TEXT));
        assertTrue(TripService.isServiceRunning());

        // Ending the drive sends the service another start intent. Delivering it as start id 2
        // makes the service stop itself, leave the foreground and report that it is no longer
        // running.
        assertTrue(SdkImpl.driveEnded(app, new EstimatedDriveInfo("d-1", 10)));
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertFalse(TripService.isServiceRunning());
    }

    @Test
    public void activityReceiverForwardsTheHmsActivitiesAsJson() {
        // Two HMS activities, types 1 and 2 with confidences 80 and 20, are stored as a JSON
        // array. The array opens with a source marker object, then has one object per activity in
        // order. The elapsed time 4321 is kept separately as a long.
        sendActivities(Arrays.asList(new ActivityIdentificationData(1, 80), new ActivityIdentificationData(2, 20)), 4321);
        SharedPreferences sdk = SdkImpl.preferences(app);
        assertEquals("[{\"source\" : \"hms\"},{\"type\":1,\"confidence\":80},{\"type\":2,\"confidence\":20}]",
                sdk.getString(SdkImpl.PREF_LAST_ACTIVITY, null));
        assertEquals(4321, sdk.getLong(SdkImpl.PREF_LAST_ACTIVITY_ELAPSED_MILLIS, 0));
    }

    @Test
    public void activityReceiverIgnoresIntentsWithoutDataAndSendsAnEmptyListAsIs() {
        // A broadcast without the response extra stores nothing; an empty activity list is stored
        // as [], with no source marker.
        app.sendBroadcast(new Intent(app, ActivityReceiver.class));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(SdkImpl.preferences(app).contains(SdkImpl.PREF_LAST_ACTIVITY));
        sendActivities(Collections.emptyList(), 5);
        assertEquals("[]", SdkImpl.preferences(app).getString(SdkImpl.PREF_LAST_ACTIVITY, null));
    }

    /**
     * The broadcast names ActivityReceiver explicitly, and idling the main looper delivers it
     * before the caller reads the preferences.
     */
    private void sendActivities(List<ActivityIdentificationData> data, long elapsed) {
        app.sendBroadcast(new Intent(app, ActivityReceiver.class).putExtra(ActivityIdentificationResponse.EXTRA_RESPONSE,
                new ActivityIdentificationResponse(data, elapsed)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
