/*
 * Receives DriveKit SDK callbacks as both a trip listener and a core listener. Most callbacks only
 * log; three do work. onConnected stores whether crash detection is available in the default
 * shared preferences. crashDetected turns the SDK crash info into CrashData and sends it through
 * APIService.lodgeMiHelp. tripRecordingConfirmed asks the backend for the client's status, then
 * either disables DriveKit through MelneBex or registers the device's FCM token. The class keeps
 * no fields beyond its tag: each callback takes the application context from DriveKit and builds
 * its own APIService.
 */
package za.co.rallalia.plugins.telematics.providers.melnebex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnebex.drivekit.core.DriveKit;
import com.melnebex.drivekit.core.driver.UpdateUserIdStatus;
import com.melnebex.drivekit.core.driver.deletion.DeleteAccountStatus;
import com.melnebex.drivekit.core.networking.DriveKitListener;
import com.melnebex.drivekit.core.networking.RequestError;
import com.melnebex.drivekit.tripanalysis.DriveKitTripAnalysis;
import com.melnebex.drivekit.tripanalysis.TripListener;
import com.melnebex.drivekit.tripanalysis.entity.TripPoint;
import com.melnebex.drivekit.tripanalysis.model.crashdetection.DKCrashInfo;
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingCanceledState;
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingConfirmedState;
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingFinishedState;
import com.melnebex.drivekit.tripanalysis.service.crashdetection.feedback.CrashFeedbackSeverity;
import com.melnebex.drivekit.tripanalysis.service.crashdetection.feedback.CrashFeedbackType;
import com.melnebex.drivekit.tripanalysis.service.recorder.StartMode;
import com.melnebex.drivekit.tripanalysis.service.recorder.State;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import za.co.rallalia.plugins.telematics.shared.models.CrashData;
import za.co.rallalia.plugins.telematics.shared.services.APIService;

public class BroadcastReceiver implements TripListener, DriveKitListener {
    private static final String TAG = "BroadcastReceiver";

    /**
     * Left empty, so account deletion and authentication errors from the SDK cause no action here.
     */
    @Override
    public void onAccountDeleted(@NonNull DeleteAccountStatus deleteAccountStatus) {
    }

    @Override
    public void onAuthenticationError(@Nullable RequestError requestError) {
    }

    @Override
    public void onConnected() {
        // The App is connected to the SDK and is ready to be used.

        Context context = DriveKit.INSTANCE.getApplicationContext();

        // Store whether crash detection is available to the user.
        Boolean isCrashDetectionAvailable = DriveKitTripAnalysis.INSTANCE.isCrashDetectionAvailable();
        Log.d(TAG, "CallBack From SDK: isCrashDetectionAvailable => " + isCrashDetectionAvailable);
        // Saved under PREF_CRASH_DETECTION_AVAILABLE in the default shared preferences. apply()
        // writes in the background, so a read straight after may still see the old value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(MelneBex.PREF_CRASH_DETECTION_AVAILABLE, isCrashDetectionAvailable).apply();
    }

    @Override
    public void onDisconnected() {
        // The App is disconnected from the SDK and is no longer ready to be used.
    }

    @Override
    public void userIdUpdateStatus(@NonNull UpdateUserIdStatus updateUserIdStatus, @Nullable String s) {
    }

    @Override
    public void beaconDetected() {
        Log.d(TAG, "CallBack From SDK: beaconDetected");
    }

    @Override
    public void crashDetected(@NonNull DKCrashInfo crashInfo) {
        Log.d(TAG, "CallBack From SDK: crashDetected");
        // The client id comes from MelneBex and the installation id from DriveKit. Both are stored
        // in the crash record so the backend can tell which client and device it came from.
        String clientId = MelneBex.getClientId();
        String deviceId = DriveKit.getInstallationId();
        // The last time argument is the crash time cut to whole seconds and kept in milliseconds.
        // The integer division drops the remainder, so 12345 ms becomes 12 and then 12000.
        CrashData crashData = new CrashData(crashInfo.getCrashId(), crashInfo.getDate(), crashInfo.getProbability(), crashInfo.getLatitude(),
                crashInfo.getLongitude(), crashInfo.getVelocity(), crashInfo.getStatus().name(), clientId,
                crashInfo.getUserLocationUrl(), 1000 * ((crashInfo.getDate().getTime() / 1000)), deviceId);
        Context context = DriveKit.INSTANCE.getApplicationContext();
        // A new APIService is built for each crash; the lodge call gets only the CrashData.
        APIService client = new APIService(context);
        client.lodgeMiHelp(crashData);
    }

    @Override
    public void crashFeedbackSent(@NonNull DKCrashInfo crashInfo, @NonNull CrashFeedbackType feedbackType, @Nullable CrashFeedbackSeverity feedbackSeverity) {
        Log.d(TAG, "CallBack From SDK: crashFeedbackSent");
    }

    @Override
    public void potentialTripStart(@NonNull StartMode startMode) {
        Log.d(TAG, "CallBack From SDK: potentialTripStart");
    }

    @Override
    public void sdkStateChanged(@NonNull State state) {
        Log.d(TAG, "CallBack From SDK: sdkStateChanged");
    }

    @Override
    @SuppressLint("SuspiciousIndentation")
    public void tripRecordingCanceled(@NonNull DKTripRecordingCanceledState dkTripRecordingCanceledState) {
       Log.d(TAG, "CallBack From SDK: tripCancelled");
    }

    @Override
    public void tripRecordingFinished(@NonNull DKTripRecordingFinishedState dkTripRecordingFinishedState) {
        Log.d(TAG, "CallBack from SDK: TripFinished");
    }

    @Override
    public void tripPoint(@NonNull TripPoint tripPoint) {
        Log.d(TAG, "CallBack From SDK: tripPoint");
    }

    @Override
    public void tripSavedForRepost() {
        Log.d(TAG, "CallBack From SDK: tripSavedForRepost");
    }

    @Override
    public void tripRecordingConfirmed(@NonNull DKTripRecordingConfirmedState dkTripRecordingConfirmedState) {
        Log.d(TAG, "CallBack From SDK: tripStarted");

        Context context = DriveKit.INSTANCE.getApplicationContext();

        APIService apiService = new APIService(context);

        // getClientStatus answers through a callback, so both branches run later, not inside this
        // SDK callback. For an inactive client, recording is handed to MelneBex.disableDriveKit,
        // and token registration is skipped.
        apiService.getClientStatus(isClientActive -> {
            if (!isClientActive) {
                MelneBex.disableDriveKit(context);
            } else {
                // The token fetch is asynchronous too. The device is registered again on every
                // confirmed trip for an active client.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(@NonNull Task<String> task) {
                                // If the token fetch fails, the failure is only logged and nothing
                                // is registered. There is no retry until the next confirmed trip.
                                if (!task.isSuccessful()) {
                                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                                    return;
                                }

                                // Get new FCM registration token
                                String token = task.getResult();

                                apiService.registerDevice(token);
                            }
                        });
            }
        });

    }

}
