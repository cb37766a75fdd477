/*
 * Drives DriveKit events through DriveKitEngine and checks what the app then sends to the
 * insurer's API server, read back from the server's recorded request bodies. Each test starts the
 * server and the app, then enables DriveKit for a client id unique to that run with enable, so
 * bodies left by earlier tests never match. Listeners are posted through the web layer and made
 * sure to be in place by awaiting a later call, because the bridge answers calls in order. The
 * failure test stops the shared server and must restart it in finally, so later tests still reach
 * it.
 */
package com.RallaLia.MD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.melnebex.drivekit.DriveKitEngine;
import com.melnebex.drivekit.core.DriveKit;
import com.melnebex.drivekit.tripanalysis.model.crashdetection.DKCrashInfo;
import com.melnebex.drivekit.tripanalysis.model.crashdetection.DKCrashStatus;
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingConfirmedState;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import insurerapi.InsurerApiServer;

/** DriveKit's crash and confirmed-trip events reaching the insurer's API. */
@RunWith(RobolectricTestRunner.class)
public class InsurerApiTest {

    /**
     * The default preferences the app writes ACTIVE_SDK and FCM_TOKEN to, read here to see what
     * the app decided.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private InsurerApiServer api;
    private WebLayer web;

    @Before
    public void launch() throws Exception {
        // Gets the shared API server before the app launches, so the app's first requests have
        // somewhere to go.
        api = TestApi.server();
        web = WebLayer.launch();
    }

    @Test
    public void crashDetectedIsLodgedWithTheApi() throws Exception {
        String clientId = enable("api-crash");
        // addListener answers only when an event fires, so this keeps the call id to await later.
        String listener = web.post("Provider", "addListener", "{\"eventName\":\"logMessage\"}");
        web.call("Provider", "isSdkSetup", "{\"provider\":\"MelneBex\"}"); // the listener is added once this answers

        String crashId = "crash-" + clientId;
        // crashDetected returns true once the event is handed to the app. The crash time carries
        // milliseconds.
        assertTrue(DriveKitEngine.crashDetected(new DKCrashInfo(crashId, new Date(1712345678901L), DKCrashStatus.CONFIRMED,
                (short) 87, -26.2041, 28.0473, 61.5, "https://maps.example/crash")));

        JSONObject event = web.await(listener, 5_000).getJSONObject("data");
        // The app logs the collision before lodging it, and that log reaches the web layer as a
        // logMessage event.
        assertTrue(event.getString("message").startsWith("APIService.lodgeMiHelpRequest: collision data -> "));
        assertFalse(event.getBoolean("isException"));
        // The request is sent in the background, so this polls for up to 10 s until the server has
        // a body with this crash id.
        assertTrue(web.waitFor(() -> !received(api.getCrashes(), "crashId", crashId).isEmpty(), 10_000));
        Map<String, Object> crash = received(api.getCrashes(), "crashId", crashId).get(0);
        // Whole numbers in the parsed body are Long, so the short probability 87 is compared as
        // 87L.
        assertEquals(87L, crash.get("probability"));
        assertEquals(-26.2041, crash.get("latitude"));
        assertEquals(28.0473, crash.get("longitude"));
        assertEquals(61.5, crash.get("velocity"));
        assertEquals("CONFIRMED", crash.get("state"));
        assertEquals(clientId, crash.get("driverId"));
        assertEquals("https://maps.example/crash", crash.get("userLocationUrl"));
        // The time arrives in whole seconds: 1712345678901 ms becomes 1712345678000, dropping the
        // 901 ms.
        assertEquals(1712345678000L, crash.get("timestampMillis"));
        assertEquals(DriveKit.getInstallationId(), crash.get("installationId"));
        assertEquals("1", crash.get("siteSequence"));
        assertEquals("101", crash.get("productId"));
        assertEquals("MELNEBEX", crash.get("sourceSystemId"));
    }

    @Test
    public void confirmedTripRegistersTheFcmToken() throws Exception {
        String clientId = enable("api-trip");
        // The token the app is expected to register, fetched the same way the app fetches it.
        String token = FirebaseMessaging.getInstance().getToken().getResult();

        assertTrue(DriveKitEngine.tripRecordingConfirmed(new DKTripRecordingConfirmedState()));

        assertTrue(web.waitFor(() -> !received(api.getRegisteredDevices(), "clientId", clientId).isEmpty(), 10_000));
        // The client's status is checked once before the device is registered.
        assertEquals(1, received(api.getClientStatusRequests(), "clientId", clientId).size());
        Map<String, Object> device = received(api.getRegisteredDevices(), "clientId", clientId).get(0);
        assertEquals(token, device.get("userUuid"));
        assertEquals("RALLALIA", device.get("sourceSystemId"));
    }

    @Test
    public void tokenIsRegisteredOnceAndAnInactiveClientIsDisabled() throws Exception {
        String clientId = enable("api-once");
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        DriveKitEngine.tripRecordingConfirmed(new DKTripRecordingConfirmedState());
        // The stored FCM_TOKEN marks the token as registered, and it must be saved before the
        // second confirmation.
        assertTrue(web.waitFor(() -> token.equals(prefs.getString("FCM_TOKEN", null)), 10_000));

        DriveKitEngine.tripRecordingConfirmed(new DKTripRecordingConfirmedState());
        // The second confirmation checks the status again, giving two status requests in total.
        assertTrue(web.waitFor(() -> received(api.getClientStatusRequests(), "clientId", clientId).size() == 2, 10_000));
        // With the token already stored, no second registration arrives: waitFor stays false for
        // the whole 1.5 s.
        assertFalse(web.waitFor(() -> received(api.getRegisteredDevices(), "clientId", clientId).size() > 1, 1_500));

        String inactive = enable("api-inactive");
        // The server now answers that this client is inactive, so the app disables DriveKit and
        // clears ACTIVE_SDK.
        api.setInactiveClients(Collections.singleton(inactive));
        try {
            DriveKitEngine.tripRecordingConfirmed(new DKTripRecordingConfirmedState());
            assertTrue(web.waitFor(() -> prefs.getString("ACTIVE_SDK", null) == null, 10_000));
        } finally {
            // Resets the inactive set even when an assertion fails, since the server is shared
            // with later tests.
            api.setInactiveClients(Collections.emptySet());
        }
        assertFalse(web.call("Provider", "isSdkSetup", "{\"provider\":\"MelneBex\"}").getJSONObject("data").getBoolean("isSdkSetup"));
        // A disabled client never gets its token registered.
        assertTrue(received(api.getRegisteredDevices(), "clientId", inactive).isEmpty());
    }

    @Test
    public void unreachableOrRefusingApiFiresLogMessageOnceAndCountsTheClientActive() throws Exception {
        enable("api-down");
        String listener = web.post("Provider", "addListener", "{\"eventName\":\"logMessage\"}");
        web.call("Provider", "isSdkSetup", "{\"provider\":\"MelneBex\"}");
        // With the server stopped, the port is free and every request fails to connect.
        TestApi.stop();
        AtomicInteger requests = new AtomicInteger();
        // Created unbound, so it only starts taking requests when it is bound to the API port
        // after the first round.
        HttpServer refusing = HttpServer.create();
        refusing.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Every request gets 401 with an error body, so the second round fails at once without
            // the network being down.
            byte[] body = "{\"error\":\"Wrong username or password\"}".getBytes();
            exchange.sendResponseHeaders(401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        try {
            // Unreachable first, then refusing each request at once, which is not sent again.
            for (int round = 0; round < 2; round++) {
                DriveKitEngine.tripRecordingConfirmed(new DKTripRecordingConfirmedState());
                // The status request fails; the client counts as active, so the token
                // registration is tried next and fails the same way.
                for (int request = 0; request < 2; request++) {
                    JSONObject event = web.await(listener, 10_000).getJSONObject("data");
                    assertTrue(event.getBoolean("isException"));
                    assertTrue(event.getString("message").startsWith("APIService .tokenRequest: An error has occurred"));
                }
                if (round == 0) {
                    refusing.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), InsurerApiServer.DEFAULT_PORT), 0);
                    refusing.start();
                }
            }
            // The refusing server saw only the second round's two requests, so a refused request
            // is never sent again.
            assertEquals(2, requests.get());
        } finally {
            refusing.stop(0);
            // Restarts the shared server even after a failure, so later tests can reach it.
            api = TestApi.server();
        }
        // Failed requests count the client as active, so DriveKit stays enabled with MelneBex.
        assertEquals("MelneBex", prefs.getString("ACTIVE_SDK", null));
    }

    /** Enables DriveKit through Provider.initializeSdk for a client id unique to this run. */
    private String enable(String prefix) throws Exception {
        // The nanoTime suffix gives a client id unique to this run, so bodies from earlier runs on
        // the same server never match.
        String clientId = prefix + "-" + System.nanoTime();
        web.call("Provider", "initializeSdk", "{\"provider\":\"MelneBex\",\"clientId\":\"" + clientId + "\"}");
        return clientId;
    }

    private static List<Map<String, Object>> received(List<Map<String, Object>> bodies, String key, String value) {
        // Keeps only the bodies whose key equals value. A body without the key gives null and is
        // dropped.
        return bodies.stream().filter(body -> value.equals(body.get(key))).toList();
    }
}
