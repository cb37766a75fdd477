// Stand-in for the Gallevo SDK's TripServiceManager (outside code that can't be had here): told
// by TripService when it stops. The engine it reports to is not rebuilt, so the stop is logged.
package com.gallevo.sdk.manager;

import android.content.Context;

import com.gallevo.sdk.utilities.Logger2;

public class TripServiceManager {
    private static final TripServiceManager INSTANCE = new TripServiceManager();

    public static TripServiceManager getInstance() {
        return INSTANCE;
    }

    public void onTripServiceStopped(Context context) {
        Logger2.debug("TripServiceManager", "onTripServiceStopped", "Trip service stopped in %s",
                context.getPackageName());
    }
}
