/*
 * Tells whether a DriveKit user is logged in, using two stored preferences, and resets the SDK.
 * The reset is posted to the main thread, so reset returns before DriveKit.reset runs; the
 * connection manager hears of the disconnect after that.
 */
package com.melnebex.drivekit.core;

import android.os.Handler;
import android.os.Looper;

public abstract class SessionHelper {
  public static final boolean isLoggedIn() {
    DriveKitSharedPreferencesUtils prefs = DriveKitSharedPreferencesUtils.INSTANCE;
    // Both must hold: a stored internal version above 0 and the logged-in flag. A missing key
    // counts as 0 or false.
    return (prefs.getInt("drivekit-core-internal-version", 0) > 0 && prefs.getBoolean("drivekit-has-logged-in", false));
  }

  public static final void reset() {
    resetOnMainThread();
  }

  public static final void resetOnMainThread() {
    (new Handler(Looper.getMainLooper())).post(() -> resetAndDisconnect());
  }

  public static final void resetAndDisconnect() {
    DriveKit.reset();
    ConnectionManager.INSTANCE.onDisconnected();
  }
}
