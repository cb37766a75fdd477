package com.RallaLia.MD;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Iterator;

import insurerapi.InsurerApiServer;

/**
 * Starts the app as its host would: the insurer's API stand-in, then RallaLiaApp and MainActivity
 * under Robolectric with the project's manifest and resources. Then it plays the web layer: each
 * line of standard input is one message as the web layer posts it ({"pluginId", "methodName",
 * "options"}), and every answer the web layer receives (result, rejection, plugin event) is
 * printed as one JSON line. A line {"fcm": {...data...}} is delivered to MWMessagingService as
 * the FCM stand-in delivers a data message.
 */
public class AppLauncher {

    public static void main(String[] args) throws Exception {
        InsurerApiServer api = InsurerApiServer.start(InsurerApiServer.DEFAULT_PORT,
                InsurerApiServer.DEFAULT_USERNAME, InsurerApiServer.DEFAULT_PASSWORD, Collections.emptySet());
        boolean ok = JUnitCore.runClasses(Session.class).wasSuccessful();
        api.stop();
        System.exit(ok ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            WebLayer web = WebLayer.launch();
            System.out.println("app: started; one JSON message a line");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank()) {
                    continue;
                }
                JSONObject message = new JSONObject(line);
                if (message.has("fcm")) {
                    Intent push = new Intent(RuntimeEnvironment.getApplication(), MWMessagingService.class);
                    JSONObject data = message.getJSONObject("fcm");
                    for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        push.putExtra(key, data.getString(key));
                    }
                    Robolectric.buildService(MWMessagingService.class, push).create().get().onStartCommand(push, 0, 1);
                    web.waitFor(() -> false, 2000);
                } else {
                    // addListener answers only when an event comes.
                    long wait = "addListener".equals(message.optString("methodName")) ? 0 : 10_000;
                    JSONObject answer = web.await(web.post(message), wait);
                    if (answer != null) {
                        System.out.println(answer);
                    }
                }
                for (JSONObject answer : web.drain()) {
                    System.out.println(answer);
                }
            }
            web.waitFor(() -> false, 2000);
            for (JSONObject answer : web.drain()) {
                System.out.println(answer);
            }
        }
    }
}
