package com.gallevo.sdk.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gallevo.sdk.internal.SdkImpl;
import com.gallevo.sdk.utilities.Logger2;

/**
 * A bare service whose only job is to wake threads waiting on SdkImpl.gallevoServiceLock. A
 * sticky restart with a null intent counts as code 1. Other codes are only logged.
 */
public class GallevoService extends Service {

  @Override
  public void onDestroy() {
    Logger2.debug("GallevoService", "onDestroy", "Gallevo Service destroyed.");
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Logger2.debug("GallevoService", "onStartCommand", "Gallevo Service started.");

    // A restart without an intent is handled like calledFrom == 1
    int calledFrom = intent == null ? 1 : intent.getIntExtra("calledFrom", -1);
    if (calledFrom == 1) {
      synchronized (SdkImpl.gallevoServiceLock) {
        SdkImpl.gallevoServiceLock.notifyAll();
      }
    }
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
