/*
 * Declares what a telematics provider must offer: setup returning a result object, compatibility
 * and setup checks, teardown and configuration.
 */
package za.co.rallalia.plugins.telematics.shared.interfaces;

import android.content.Context;

import com.getcapacitor.JSObject;

public interface IProvider {
    JSObject initialize(Context context, String clientId, String clientName);
    boolean isDeviceCompatible(Context context);
    boolean isSdkSetup(Context context);
    void teardown(Context context);
    void setSdkConfigs(String clientId);
}
