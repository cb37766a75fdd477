// Stand-in for the Gallevo SDK's Logger2 (outside code that can't be had here): formats the
// message and writes it to the Android log.
package com.gallevo.sdk.utilities;

import android.util.Log;

public class Logger2 {

    public static void debug(String tag, String method, String format, Object... args) {
        Log.d(tag, method + ": " + String.format(format, args));
    }

    public static void error(String tag, String method, String format, Object... args) {
        Log.e(tag, method + ": " + String.format(format, args));
    }
}
