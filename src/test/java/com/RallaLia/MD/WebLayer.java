package com.RallaLia.MD;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;
import com.melnebex.drivekit.core.DriveKit;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host and the Capacitor web layer for the tests and the launcher: launches MainActivity
 * (the host creates RallaLiaApp first), posts plugin calls to the bridge in the shape the web
 * layer posts them, and collects what the bridge sends back through evaluateJavascript.
 */
public final class WebLayer {
    private static final String FROM_NATIVE = "window.Capacitor.fromNative(";

    public final MainActivity activity;
    private final WebView webView;
    private final List<JSONObject> received = new ArrayList<>();
    private String lastScript;
    private int nextCallbackId = 1;

    private WebLayer(MainActivity activity) {
        this.activity = activity;
        this.webView = activity.getBridge().getWebView();
    }

    /** The device's WebView package, which the bridge checks, then the launch itself. */
    public static WebLayer launch() {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.6099.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // A device's external storage is mounted when the app starts; Robolectric's starts
        // removed. DriveKit turns its file logging on at start only on mounted storage, so it is
        // started again once the storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DriveKit.initialize(RuntimeEnvironment.getApplication());
        return new WebLayer(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Posts one message; a message without a callbackId gets the next one. Returns the id. */
    public String post(JSONObject message) throws JSONException {
        if (!message.has("callbackId")) {
            message.put("callbackId", String.valueOf(nextCallbackId++));
        }
        // The bridge's MessageHandler, which the page reaches as window.androidBridge.
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(message.toString());
        return message.getString("callbackId");
    }

    public String post(String pluginId, String methodName, String options) throws JSONException {
        return post(new JSONObject().put("pluginId", pluginId).put("methodName", methodName)
                .put("options", new JSONObject(options == null ? "{}" : options)));
    }

    /** Posts a call and waits for its first answer: {"success": .., "data"|"error": ..}. */
    public JSONObject call(String pluginId, String methodName, String options) throws JSONException {
        return await(post(pluginId, methodName, options), 10_000);
    }

    /** Waits for the next answer to callbackId that has not been taken yet; null on time-out. */
    public JSONObject await(String callbackId, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            idle();
            for (JSONObject message : received) {
                if (callbackId.equals(message.optString("callbackId"))) {
                    received.remove(message);
                    return message;
                }
            }
            sleep();
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Runs the main looper's due tasks one at a time, keeping every answer to the web layer. */
    public void idle() {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        for (int round = 0; round < 3; round++) {
            while (!mainLooper.isIdle()) {
                mainLooper.runOneTask();
                String script = shadowOf(webView).getLastEvaluatedJavascript();
                if (script != null && script != lastScript) {
                    lastScript = script;
                    if (script.startsWith(FROM_NATIVE)) {
                        try {
                            received.add(new JSONObject(script.substring(FROM_NATIVE.length(), script.length() - 1)));
                        } catch (JSONException e) {
                            throw new IllegalStateException(script, e);
                        }
                    }
                }
            }
            sleep();
        }
    }

    /** Idles until the condition holds or the time is up; gives the condition's last value. */
    public boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle();
        }
        return true;
    }

    /** Every answer collected so far and not yet taken, in arrival order; the list is emptied. */
    public List<JSONObject> drain() {
        idle();
        List<JSONObject> all = new ArrayList<>(received);
        received.clear();
        return all;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
