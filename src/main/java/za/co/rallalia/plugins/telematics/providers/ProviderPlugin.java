/*
 * Routes JavaScript calls for a telematics provider to native code. Each method reads a "provider"
 * string, gets a provider from getProvider, runs one operation with the app context and resolves
 * the call with the result. load saves the bridge in a static field. Static fireEvent uses that
 * field, so SDK callbacks with no plugin reference can find the registered instance and push
 * events to JS listeners. Events raised before load has run are dropped without notice.
 */
package za.co.rallalia.plugins.telematics.providers;

import android.content.Context;
import android.util.Log;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.Objects;

import za.co.rallalia.plugins.telematics.providers.melnebex.MelneBex;
import za.co.rallalia.plugins.telematics.shared.enums.ProviderCode;
import za.co.rallalia.plugins.telematics.shared.interfaces.IProvider;

/**
 * Registered as "Provider"; getMelneBexInstance looks the handle up by this same name, so both
 * strings must change together.
 */
@CapacitorPlugin(name = "Provider")
public class ProviderPlugin extends Plugin {

    /**
     * Written only by load and read only by getMelneBexInstance, so it stays null until Capacitor
     * has loaded the plugin.
     */
    public static Bridge staticBridge;

    @Override
    public void load() {
        this.staticBridge = this.bridge;
    }

    @PluginMethod()
    public void isDeviceCompatible(PluginCall call) {
        String providerCode = call.getString("provider");
        // A call without "provider" throws NullPointerException here and is never resolved. The
        // same holds for every method that uses requireNonNull.
        Boolean isDeviceCompatible = getProvider(Objects.requireNonNull(providerCode)).isDeviceCompatible(this.getContext());

        JSObject res = new JSObject();
        res.put("isDeviceCompatible", isDeviceCompatible);

        call.resolve(res);
    }

    @PluginMethod()
    public void setSdkConfigs(PluginCall call) {
        String providerCode = call.getString("provider");
        String clientId = call.getString("clientId");

        getProvider(Objects.requireNonNull(providerCode)).setSdkConfigs(clientId);

        call.resolve();
    }

    @PluginMethod()
    public void initializeSdk(PluginCall call) {
        String providerCode = call.getString("provider");
        String clientId = call.getString("clientId");
        String clientName = call.getString("clientName");

        // The provider's initialize result goes back to JS as is, so its keys are whatever the
        // provider chooses to put in it.
        JSObject res = getProvider(Objects.requireNonNull(providerCode)).initialize(this.getContext(), clientId, clientName);

        call.resolve(res);
    }

    @PluginMethod()
    public void disableSdk(PluginCall call) {
        Context context = this.getContext();
        // The call's "provider" value is ignored here. Teardown runs once for each enum constant,
        // each time on a fresh provider from getProvider.
        for(ProviderCode providerCode : ProviderCode.values()) {
            getProvider(providerCode.label).teardown(context);
        }

        JSObject res = new JSObject();
        res.put("success", true);
        call.resolve(res);
    }

    @PluginMethod()
    public void isSdkSetup(PluginCall call) {
        String providerCode = call.getString("provider");
        Boolean isSdkSetup = getProvider(Objects.requireNonNull(providerCode)).isSdkSetup(this.getContext());
        Log.d("ProviderPlugin", "isSdkSetup: " + isSdkSetup);
        JSObject res = new JSObject();
        res.put("isSdkSetup", isSdkSetup);
        call.resolve(res);
    }

    /**
     * Builds a new instance on every call, and every code, matched or not, yields MelneBex.
     */
    private static IProvider getProvider(String providerCode) {
        if (providerCode.equals(ProviderCode.DQ.label)) {
            return new MelneBex();
        }
        return new MelneBex();
    }

    /**
     * The payload is always {message, isException}, and eventName becomes the JS listener name.
     * Nothing is sent when no loaded instance can be found.
     */
    public static void fireEvent(String eventName, String message, boolean isException) {
        JSObject res = new JSObject();
        res.put("message", message);
        res.put("isException", isException);
        ProviderPlugin instance = getMelneBexInstance();
        if (instance != null) {
            instance.onEvent(eventName, res);
        }
    }

    private static ProviderPlugin getMelneBexInstance() {
        // Returns null until load has set the bridge, and also while the bridge has no web view.
        // This lets callers skip the event instead of failing.
        if (staticBridge == null || staticBridge.getWebView() == null) {
            return null;
        }

        PluginHandle handle = staticBridge.getPlugin("Provider");

        if (handle == null) {
            return null;
        }

        // The cast relies on the handle under "Provider" being this class, which the registration
        // name above guarantees.
        return (ProviderPlugin) handle.getInstance();
    }

    /**
     * notifyListeners is an instance method of Plugin, so static fireEvent needs this bridge to
     * reach it.
     */
    private void onEvent(String eventName, JSObject res) {
        notifyListeners(eventName, res);
    }

}
