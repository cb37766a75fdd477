/*
 * Reads backend settings from Firebase Remote Config by key through static getters. getString
 * turns any exception into an empty string, so callers never get an exception from here and must
 * handle an empty value themselves.
 */
package za.co.rallalia.plugins.telematics.shared.services;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfigService {

    public static String getApiBaseUrl() {
        return getString("apiBaseUrl");
    }

    public static String getApiUsername() {
        return getString("apiUsername");
    }

    public static String getApiPassword() {
        return getString("apiPassword");
    }

    public static String getSiteSequence() {
        return getString("siteSequence");
    }

    public static String getProductId() {
        return getString("productId");
    }

    public static String getSourceSystemId() {
        return getString("sourceSystemId");
    }

    public static String getDqSdkLogBucketName() {
        return getString("dqSdkLogBucketName");
    }

    public static String getDqSdkKey() {
        return getString("dqSdkKey");
    }

    /**
     * Firebase returns an empty string for a key with no value, and this method returns the same
     * when the call throws, so the two cases cannot be told apart.
     */
    public static String getString(String key) {
        String retVal = "";
        try {
            retVal = FirebaseRemoteConfig.getInstance().getString(key);
        } catch (Exception e) {}
        return retVal;
    }

}
