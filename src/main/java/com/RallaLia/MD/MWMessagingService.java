/*
 * Handles Firebase Cloud Messaging data messages that remotely control the telematics SDK.
 * onMessageReceived tests three payload keys by presence and acts on only the first one found, in
 * the order DISABLE_ZD, SWITCH_PROVIDER, then EXTRACT_SDK_LOGS. Provider switching goes through
 * switchProvider, which disables the SDK on devices reporting HMS and otherwise builds a response
 * map of client details, active provider and app version for MelneBex.
 */
package com.RallaLia.MD;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.RallaLia.MD.plugins.MWAgcPlugin;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

import za.co.rallalia.plugins.telematics.providers.ProviderPlugin;
import za.co.rallalia.plugins.telematics.providers.melnebex.MelneBex;

public class MWMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MWMessagingService";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived: " + remoteMessage.getFrom());
        // Messages without a data payload do nothing.
        if (remoteMessage.getData().isEmpty())
            return;
        // Only key presence counts, so any value, even "false", triggers the action.
        boolean disableGallevo = remoteMessage.getData().get("DISABLE_ZD") != null;
        boolean switchProvider = remoteMessage.getData().get("SWITCH_PROVIDER") != null;
        boolean extractDrivekitLogs = remoteMessage.getData().get("EXTRACT_SDK_LOGS") != null;

        // Because of the else-if chain, a message carrying both DISABLE_ZD and SWITCH_PROVIDER
        // only disables the SDK.
        if (disableGallevo) {
            disableSDK();
        } else if (switchProvider) {
            String clientId = remoteMessage.getData().get("CLIENT_ID");
            String clientForeName = remoteMessage.getData().get("CLIENT_FORENAME");
            String preferredProvider = remoteMessage.getData().get("PREFERRED_PROVIDER");

            switchProvider(clientId, clientForeName, preferredProvider);
        } else if (extractDrivekitLogs) {
            try {
                MelneBex.extractDrivekitLog(this);
            } catch (Exception e) {
                // The failure is reported as a logMessage event instead of being thrown, so the
                // service keeps running.
                ProviderPlugin.fireEvent("logMessage", "extractDrivekitLog: Could not extract DriveKit log. " + e.getMessage(), true);
            }
        }
    }

    void switchProvider(String clientId, String clientForeName, String preferredProvider) {

        String availableService = MWAgcPlugin.getAvailableService(this);

        // When the plugin reports HMS, no response map is built and the provider is not switched.
        if (availableService.equals("HMS")) {
            disableSDK();
        } else {
            HashMap<String, Object> response = new HashMap<>();

            response.put("clientId", clientId);
            response.put("clientName", clientForeName);
            response.put("activeProvider", getActiveProvider());
            response.put("preferredProvider", preferredProvider);
            response.put("appVersion", getAppVersion());

            // Runs for every preferred provider, so a name other than MelneBex leaves the SDK
            // disabled.
            disableSDK();

            // "MelneBex" is the only case that receives the response map.
            switch (preferredProvider) {
                case "MelneBex":
                    MelneBex.switchToProvider(this, response);
                    break;
            }
        }
    }

    private void disableSDK() {
        MelneBex.disableDriveKit(this);
    }

    private String getActiveProvider() {
        return "MelneBex";
    }

    private String getAppVersion() {
        // versionName stays null if the package lookup fails, so appVersion in the response can be
        // null.
        String versionName = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception ignored) {
        }
        return versionName;
    }
}
