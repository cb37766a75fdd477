/*
 * Runs the trip foreground service, steered by a "calledFrom" code in each start intent: codes 1
 * and 2 go foreground in the in-drive state, 4 in the maybe-in-drive state, 5 shows a notification
 * passed in the intent while idle, and 3 stops the service. Notifications for the drive states
 * come from a provider class named in the intent, which is loaded and built by reflection. The
 * static fields serviceRunning and currentDriveState keep state between start commands. After the
 * switch, threads waiting on SdkImpl.tripServiceLock are woken.
 */
package com.gallevo.sdk.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gallevo.sdk.GallevoNotificationContainer;
import com.gallevo.sdk.GallevoNotificationProvider;
import com.gallevo.sdk.internal.SdkImpl;
import com.gallevo.sdk.manager.TripServiceManager;
import com.gallevo.sdk.utilities.ComponentEnabledChecker;
import com.gallevo.sdk.utilities.FeatureFlags;
import com.gallevo.sdk.utilities.Logger2;

public class TripService extends Service {

    /**
     * Set to true just before startForeground is called, and set back to false by the stop code or
     * onDestroy. It is static so isServiceRunning can be read without a service instance.
     */
    private static boolean serviceRunning = false;

    /**
     * The drive state of the last foreground notification started from a provider container, or
     * IDLE for code 5; null after a stop. The stop code reuses it to pick which notification to
     * show.
     */
    private static DriveState currentDriveState;

    static public boolean isServiceRunning() { return serviceRunning; }

    private enum DriveState {MAYBE_IN_DRIVE, IN_DRIVE, IDLE}

    @Override
    public void onDestroy() {
        serviceRunning = false;
        Logger2.debug("TripService", "onDestroy", "Trip Service destroyed.");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger2.debug("TripService", "onStartCommand", "Started Trip Service");
        // On a sticky restart with no intent there is no code to act on, so the method returns at
        // once without waking tripServiceLock waiters.
        if (intent == null) {
            return START_STICKY;
        }

        // When the component is disabled, the method returns before reading any extras, and
        // waiters on tripServiceLock are not woken.
        if (!ComponentEnabledChecker.isEnabled(this)) {
            Logger2.debug("TripService", "onStartCommand", "Start Trip Service called even though it's disabled in manifest");
            return START_STICKY;
        }

        //CalledFrom lets us know which entity is calling startService and why
        int calledFrom = intent.getIntExtra("calledFrom", -1);
        // May be null. Then no provider is found, and for IN_DRIVE startForegroundWithContainer
        // throws IllegalStateException.
        String notificationProviderClassName = intent.getStringExtra("notificationProviderClassName");

        // Codes not listed here, including the default -1, skip the switch and only wake the
        // waiters.
        switch (calledFrom) {
            case 1: {
                startForegroundWithContainer(DriveState.IN_DRIVE, notificationProviderClassName);
                break;
            }
            case 2: {
                startForegroundWithContainer(DriveState.IN_DRIVE, notificationProviderClassName);
                break;
            }
            case 4: {
                startForegroundWithContainer(DriveState.MAYBE_IN_DRIVE, notificationProviderClassName);
                break;
            }
            // When the flag requires it, the service goes foreground once more before stopping. It
            // uses the last non-idle state and falls back to IN_DRIVE: null or IDLE gives
            // IN_DRIVE, and MAYBE_IN_DRIVE stays MAYBE_IN_DRIVE.
            case 3: {
                if (FeatureFlags.isForegroundNotificationRequired()) {
                    startForegroundWithContainer(
                        currentDriveState != null && currentDriveState != DriveState.IDLE
                            ? currentDriveState : DriveState.IN_DRIVE, notificationProviderClassName);
                }
                // The static state is cleared before the manager is told, so isServiceRunning
                // already reports false inside onTripServiceStopped.
                serviceRunning = false;
                currentDriveState = null;
                TripServiceManager.getInstance().onTripServiceStopped(this);
                Logger2.debug("TripService", "stopTripService", "Stopping trip service");
                // stopSelf(startId) stops only if no newer start command has arrived.
                // stopForeground(true) also removes the notification.
                stopSelf(startId);
                stopForeground(true);
                break;
            }
            case 5: {
                // The id falls back to -1 when the extra is missing.
                int gallevoNotificationId = intent.getIntExtra("gallevoNotificationId", -1);
                Notification gallevoNotification = intent.getParcelableExtra("gallevoNotification");
                if (ComponentEnabledChecker.isEnabled(this)) {
                    // Recorded as IDLE, so a later stop falls back to the IN_DRIVE notification.
                    currentDriveState = DriveState.IDLE;
                    startForegroundWithNotification(gallevoNotificationId, gallevoNotification);
                } else {
                    Logger2.debug("TripService",
                        "startDefaultServiceForeground",
                        "ignoring startForeground call.");
                }
                break;
            }
        }

        // Reached for every code unless startForegroundWithContainer throws, in which case the
        // waiters are not woken.
        synchronized (SdkImpl.tripServiceLock) {
            SdkImpl.tripServiceLock.notifyAll();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The notification must not be null, because its flags are changed before startForeground.
     * FLAG_ONLY_ALERT_ONCE keeps later updates posted under the same id from sounding or vibrating
     * again.
     */
    private void startForegroundWithNotification(int notificationId, Notification notification) {
        serviceRunning = true;
        Logger2.debug("TripService", "startServiceForeground", "Making foreground service");
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        startForeground(notificationId, notification);
    }

    /**
     * Outcomes: a non-null container notification goes foreground and is recorded; MAYBE_IN_DRIVE
     * with the flag off quietly does nothing; any other missing notification throws
     * IllegalStateException.
     */
    private void startForegroundWithContainer(DriveState driveState, String notificationProviderClassName) {
        if (!ComponentEnabledChecker.isEnabled(this)) {
            Logger2.debug("TripService",
                "startDefaultServiceForeground",
                "ignoring startForeground call.");
            return;
        }

        GallevoNotificationContainer container = null;
        String methodName = null;
        if (driveState != null) {
            GallevoNotificationProvider notificationProvider = null;
            if (notificationProviderClassName != null) {
                try {
                    // Loaded with this service's class loader and built through its no-arg
                    // constructor. Any loading or construction failure leaves the provider null,
                    // and only the error log below reports it.
                    Class<?> providerClass = getClass().getClassLoader()
                            .loadClass(notificationProviderClassName);
                    try {
                        notificationProvider = (GallevoNotificationProvider)
                                providerClass.newInstance();
                    } catch (InstantiationException | IllegalAccessException e) {
                    }
                } catch (ClassNotFoundException e) {
                }
            }

            if (notificationProvider == null) {
                Logger2.error("TripService",
                    "getNotificationContainer",
                    "Unable to instantiate GallevoNotificationProvider class");
            } else {
                switch (driveState) {
                    case MAYBE_IN_DRIVE: {
                        // The provider is asked for a maybe-in-drive container only when a
                        // foreground notification is required. Otherwise the container stays null
                        // and the fallback below does not throw.
                        if (FeatureFlags.isForegroundNotificationRequired()) {
                            methodName = "getMaybeInDriveNotificationContainer";
                            container = notificationProvider.getMaybeInDriveNotificationContainer(this);
                        }
                        break;
                    }
                    case IN_DRIVE: {
                        methodName = "getInDriveNotificationContainer";
                        container = notificationProvider.getInDriveNotificationContainer(this);
                        break;
                    }
                    case IDLE:
                        break;
                    default:
                        Logger2.debug("TripService",
                            "getNotificationContainer",
                            "Unsupported notification type: %s",
                            driveState.name());
                }

                // Logs only when a provider method was actually called and returned null. A failed
                // provider load is already logged above.
                if (methodName != null && container == null) {
                    Logger2.error("TripService",
                        "getNotificationContainer",
                        "Sdk cannot move into foreground. GallevoNotificationProvider.%s call returns null.",
                        methodName);
                }
            }
        }

        if (container != null && container.getNotification() != null) {
            currentDriveState = driveState;
            startForegroundWithNotification(container.getId(), container.getNotification());
        } else if (FeatureFlags.isForegroundNotificationRequired() || driveState != DriveState.MAYBE_IN_DRIVE) {
            switch (driveState) {
                case MAYBE_IN_DRIVE: {
                    throw new IllegalStateException(
                        String.format("%s returned null. " +
                                "Can't create foreground notification.",
                            "getMaybeInDriveNotificationContainer"));
                }
                case IN_DRIVE: {
                    throw new IllegalStateException(
                        String.format("%s returned null. " +
                                "Can't create foreground notification.",
                            "getInDriveNotificationContainer"));
                }
                default:
                    throw new IllegalStateException(
                        "Unknown notification type requested " + driveState);
            }
        }

    }
}
