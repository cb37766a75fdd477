// Stand-in for Firebase's FirebaseApp (outside code that can't be had here): it gives the other
// Firebase stand-ins the application context of this process.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private FirebaseApp() {
    }

    /** The process's application, as ActivityThread.currentApplication() knows it. */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("FirebaseApp has no application context", e);
        }
    }
}
