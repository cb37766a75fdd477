// Stand-in for the Gallevo SDK's HmsActivityReceiver (outside code that can't be had here): keeps
// the last recognized activity and its elapsed time in the SDK's preferences. The engine that
// would use them is not rebuilt.
package com.gallevo.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.data.RecognizedActivity;
import com.gallevo.sdk.internal.SdkImpl;
import com.gallevo.sdk.utilities.Logger2;

public class HmsActivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object recognized = intent.getSerializableExtra("recognizedActivity");
        if (!(recognized instanceof RecognizedActivity)) {
            return;
        }
        long elapsedMillis = intent.getLongExtra("elapsedTimeMillis", -1L);
        String activity = ((RecognizedActivity) recognized).activity;
        SdkImpl.preferences(context).edit()
                .putString(SdkImpl.PREF_LAST_ACTIVITY, activity)
                .putLong(SdkImpl.PREF_LAST_ACTIVITY_ELAPSED_MILLIS, elapsedMillis)
                .apply();
        Logger2.debug("HmsActivityReceiver", "onReceive", "%s at %d ms", activity, elapsedMillis);
    }
}
