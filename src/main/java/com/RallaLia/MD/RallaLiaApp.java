/*
 * Runs process-wide startup by initializing the DriveKit SDK and then configuring Firebase Remote
 * Config. The SDK receives a receiver and a notification manager that the application owns. Remote
 * Config gets a twelve-hour minimum fetch interval, in-app XML defaults, an initial
 * fetch-and-activate, and a real-time listener that activates each pushed update.
 */
package com.RallaLia.MD;

import android.app.Application;
import android.util.Log;

import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.TimeUnit;

import za.co.rallalia.plugins.telematics.providers.melnebex.BroadcastReceiver;
import za.co.rallalia.plugins.telematics.providers.melnebex.DQNotificationManager;
import za.co.rallalia.plugins.telematics.providers.melnebex.MelneBex;

public class RallaLiaApp extends Application {
    private static final String TAG = "RallaLiaApp";


    /**
     * Created once with the Application and handed to initializeDriveKit, so these instances live
     * as long as the process.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver();
    private final DQNotificationManager notificationManager = new DQNotificationManager();

    @Override
    public void onCreate() {
        super.onCreate();

        // Application.onCreate runs before any activity or service is created, so DriveKit is
        // initialized before MainActivity or the messaging service enable or disable it.
        MelneBex.initializeDriveKit(this, this.broadcastReceiver, this.notificationManager);

        setupFirebaseRemoteConfig();
    }

    private void setupFirebaseRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(12))
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        // These defaults apply until a fetch activates values from the server.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "Initial config loaded");
            }
        });
        remoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
            @Override
            public void onUpdate(ConfigUpdate configUpdate) {
                Log.d(TAG, "Config update received");
                // The real-time update only signals that new values exist, and they take effect
                // after activate() completes.
                remoteConfig.activate().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.d(TAG, "Event listener configs loaded");
                    }
                });
            }

            @Override
            public void onError(FirebaseRemoteConfigException error) {
                Log.e(TAG, "Config update error: " + error.getMessage());
            }
        });
    }
}
