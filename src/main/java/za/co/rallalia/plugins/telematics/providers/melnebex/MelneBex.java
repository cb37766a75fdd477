/*
 * Turns the MelneBex DriveKit SDK on and off for the telematics plugin. It also records, in
 * default shared preferences, whether this is the active provider and which client id it runs
 * under. enableDriveKit sets the SDK key and user id, switches on trip autostart and crash
 * detection, then saves the client id and the active flag. disableDriveKit switches both features
 * off and clears the flag. Given a null argument, enableDriveKit rebuilds its inputs from the SDK
 * config, remote config and saved preferences, and goes on only if MelneBex was recorded as
 * active. The DriveKit log file can also be uploaded to Firebase Storage.
 */
package za.co.rallalia.plugins.telematics.providers.melnebex;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melnebex.drivekit.core.DriveKit;
import com.melnebex.drivekit.core.DriveKitLog;
import com.melnebex.drivekit.tripanalysis.DriveKitTripAnalysis;
import com.getcapacitor.JSObject;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import za.co.rallalia.plugins.telematics.providers.ProviderPlugin;
import za.co.rallalia.plugins.telematics.shared.interfaces.IProvider;
import za.co.rallalia.plugins.telematics.shared.services.APIService;
import za.co.rallalia.plugins.telematics.shared.services.RemoteConfigService;
import za.co.rallalia.plugins.telematics.shared.utils.MWNotificationManager;

/**
 * MelneBex provider. It wraps DriveKit setup and keeps the active-provider flag and client id in
 * default shared preferences.
 */
public class MelneBex implements IProvider {

    /**
     * Preference key holding the active provider name; enableDriveKit goes on from saved state
     * only when its value equals PREF_ACTIVE_SDK_VAL.
     */
    public static final String PREF_ACTIVE_SDK_KEY = "ACTIVE_SDK";
    public static final String PREF_ACTIVE_SDK_VAL = "MelneBex";
    public static final String PREF_CLIENT_ID = "CLIENT_ID";
    public static final String PREF_FCM_TOKEN = "FCM_TOKEN";

    // region Device compatibility
    public static final String PREF_CRASH_DETECTION_AVAILABLE = "CRASH_DETECTION_AVAILABLE";

    private static final String TAG = "Provider.MelneBex";

    @Override
    public boolean isDeviceCompatible(Context context) {
        Log.d(TAG, "isDeviceCompatible");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A stored flag wins; otherwise ask the SDK
        boolean crashDetectionAvailable = prefs.getBoolean(MelneBex.PREF_CRASH_DETECTION_AVAILABLE, false);
        // Only a stored true short-circuits; a stored false or an absent value still leaves the
        // answer to the SDK.
        if (!crashDetectionAvailable) {
            crashDetectionAvailable = DriveKitTripAnalysis.isCrashDetectionAvailable();
        }
        return crashDetectionAvailable;
    }
    // endregion

    // region Provider-specific config
    @Override
    public void setSdkConfigs(String clientId) {
        Log.d(TAG, "setSdkConfigs");
        String sdkKey = RemoteConfigService.getDqSdkKey();
        configureCore(sdkKey, clientId);
    }

    /**
     * Always reports success, even when enableDriveKit returns early without configuring anything.
     */
    @Override
    public JSObject initialize(Context context, String clientId, String clientName){
        Log.d(TAG, "initSdk");
        JSObject ret = new JSObject();
        ret.put("success", true);
        String sdkKey = RemoteConfigService.getDqSdkKey();
        enableDriveKit(context, sdkKey, clientId);
        return ret;
    }

    @Override
    public void teardown(Context context) {
        Log.d(TAG, "disableSdk");
        disableDriveKit(context);
    }
    /**
     * Autostart is switched together with crash detection by configureTripAnalysis, so this
     * follows the enable and disable calls.
     */
    @Override
    public boolean isSdkSetup(Context context) {
        // The SDK counts as set up when trip autostart is enabled
        boolean config = DriveKitTripAnalysis.getConfig().getAutostart();
        Log.d("MelneBexSimulation", "isSdkSetup: " + config);
        return config;
    }

    /**
     * Initializes DriveKit core first, then trip analysis with the trip notification and receiver,
     * then registers the device-configuration listener, notification channels and DriveKit
     * listener.
     */
    public static void initializeDriveKit(Application application, BroadcastReceiver tripBroadcastReceiver, DQNotificationManager dqNotificationManager) {
        Log.d(TAG, "initializeDriveKit start");

        DriveKit.initialize(application);
        DriveKitTripAnalysis.initialize(DQNotificationManager.createTripNotification(), tripBroadcastReceiver);

        DriveKit.addDeviceConfigurationListener(dqNotificationManager);
        MWNotificationManager.createNotificationChannels(application);
        DriveKit.addDriveKitListener(tripBroadcastReceiver);

        Log.d(TAG, "initializeDriveKit end");
    }

    public static void enableDriveKit(Context context, String sdkKey, String clientId) {
        Log.d(TAG, "enableDriveKit start");

        // Without explicit keys, fall back to the saved configuration
        if (sdkKey == null || clientId == null) {

            // Get saved configuration
            Map<String, String> savedConfiguration = getSavedConfiguration(context);

            // Both values are replaced even if only one was null: the client id comes from the SDK
            // config or preferences, and the key from remote config.
            clientId = getClientId();
            sdkKey = RemoteConfigService.getDqSdkKey();

            // If the configuration is missing, assume it was not set and exit
            String recordedSdk = savedConfiguration.get(PREF_ACTIVE_SDK_KEY);
            if (clientId == null || sdkKey == null) {
                Log.d(TAG, "No need to enableDriveKit, clientId or sdkKey is not set.");
                return;
            }

            // Enabling from saved state also requires MelneBex to be the recorded provider.
            // Explicit keys skip this check.
            if (recordedSdk == null || !recordedSdk.equals(PREF_ACTIVE_SDK_VAL)) {
                Log.d(TAG, "No need to enableDriveKit, MelneBex is not active.");
                return;
            }
        }

        // Core settings go first, then trip features, and only then is MelneBex recorded as
        // active, so a later call with null arguments passes the recorded-provider check.
        configureCore(sdkKey, clientId);
        configureTripAnalysis(true);
        saveConfiguration(context, clientId);

        Log.d(TAG, "enableDriveKit end");
    }

    public static void disableDriveKit(Context context) {
        Log.d(TAG, "disableDriveKit start");
        // Only the active flag is cleared; the stored client id stays in place.
        configureTripAnalysis(false);
        setActiveProvider(context, null);
        Log.d(TAG, "disableDriveKit end");
    }

    public static void setActiveProvider(Context context, String provider) {
        Log.d(TAG, "setActiveProvider start");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A null provider removes the key, so getSavedConfiguration and isMelneBexActive then see
        // null; apply writes to disk in the background.
        prefs.edit()
                .putString(PREF_ACTIVE_SDK_KEY, provider)
                .apply();
        Log.d(TAG, "setActiveProvider end");
    }

    public static Map<String, String> getSavedConfiguration(Context context) {
        // Both keys are always present in the map, with null for any value not yet saved.
        Map<String, String> savedConfiguration = new HashMap<>();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String clientId = prefs.getString(MelneBex.PREF_CLIENT_ID, null);
        String activeSdk = prefs.getString(MelneBex.PREF_ACTIVE_SDK_KEY, null);
        savedConfiguration.put(MelneBex.PREF_CLIENT_ID, clientId);
        savedConfiguration.put(MelneBex.PREF_ACTIVE_SDK_KEY, activeSdk);
        return savedConfiguration;
    }
    public static boolean isMelneBexActive() {
        // Reads preferences through the context DriveKit holds rather than one passed in.
        Context context = DriveKit.INSTANCE.getApplicationContext();

        // If the configuration is missing, MelneBex is treated as inactive
        Map<String, String> savedConfiguration = getSavedConfiguration(context);
        String activeSdk = savedConfiguration.get(MelneBex.PREF_ACTIVE_SDK_KEY);
        return activeSdk != null && activeSdk.equals(PREF_ACTIVE_SDK_VAL);
    }

    public static void switchToProvider(Context context, HashMap<String, Object> updates) {
        // The caller's map is filled in place with the switch result fields before it is sent; a
        // null clientId in it sends enableDriveKit down its saved-state path.
        updates.put("switchState", 0);
        updates.put("switchError", "");
        updates.put("activeProvider", "MelneBex");
        enableDriveKit(context, RemoteConfigService.getDqSdkKey(), (String)updates.get("clientId"));
        APIService apiService = new APIService(context);
        // Provider details are sent only after DriveKit has been enabled.
        apiService.saveProviderDetails(updates);
    }

    /**
     * Save current configuration
     */
    private static void saveConfiguration(Context context, String clientId) {
        Log.d(TAG, "saveConfiguration start");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // One edit writes the client id and the active flag together.
        prefs.edit()
                .putString(MelneBex.PREF_CLIENT_ID, clientId)
                .putString(MelneBex.PREF_ACTIVE_SDK_KEY, MelneBex.PREF_ACTIVE_SDK_VAL)
                .apply();
        Log.d(TAG, "saveConfiguration end");
    }
    public static void extractDrivekitLog(Context context) throws IOException{

        // Each client's log goes to drivekit-logs/<clientId>.zip in the bucket named by remote
        // config, so a new upload for the same client replaces the earlier object.
        FirebaseStorage storage = FirebaseStorage.getInstance(RemoteConfigService.getDqSdkLogBucketName());
        String clientId = MelneBex.getClientId();
        StorageReference storageRef = storage.getReference("drivekit-logs/" + clientId + ".zip");

        Uri file = DriveKitLog.INSTANCE.getLogUriFile(context);
        ContentResolver contentResolver = context.getContentResolver();
        UploadTask uploadTask;
        // The whole log is read into memory and the stream is closed before the upload runs; the
        // outcome arrives later through the listeners.
        try (InputStream fileInputStream = contentResolver.openInputStream(file)) {
            uploadTask = storageRef.putBytes(getBytes(fileInputStream));
        }
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                String errorMessage = "extractDrivekitLog: Could not extract DriveKit log. " + exception.getMessage();
                // Failures reach the plugin as a logMessage event instead of being thrown, because
                // the method has already returned.
                ProviderPlugin.fireEvent("logMessage", errorMessage, true);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Log.d(TAG, "DriveKit log successfully uploaded.");
            }
        });
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte stream might
     * arrive as 1024, 1024 and 452 bytes. The stream is left open for the caller to close.
     */
    private static byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Both arguments must be non-null because equals is called on them; setters run only when a
     * value changes, so a repeated enable leaves matching settings untouched.
     */
    public static void configureCore(String sdkKey, String clientId) {
        // Only update the API key when it differs from the current one
        if (!sdkKey.equals(DriveKit.getConfig().getApiKey())) {
            DriveKit.setApiKey(sdkKey);
        }
        // Only update the user id when it differs from the current one
        if (!clientId.equals(DriveKit.getConfig().getUserId())) {
            DriveKit.setUserId(clientId);
        }

    }

    // endregion

    private static void configureTripAnalysis(boolean enabled) {
        // Autostart and crash detection are always set to the same value.
        DriveKitTripAnalysis.activateAutoStart(enabled);
        DriveKitTripAnalysis.activateCrashDetection(enabled);
    }
    /**
     * The SDK's current user id takes priority; saved preferences are read only when it is null,
     * and the result can still be null.
     */
    public static String getClientId() {
        String clientId = DriveKit.getConfig().getUserId();
        if(clientId == null) {
            Context context = DriveKit.INSTANCE.getApplicationContext();
            Map<String, String> savedConfiguration = MelneBex.getSavedConfiguration(context);
            clientId = savedConfiguration.get(PREF_CLIENT_ID);
        }
        return clientId;
    }
}
