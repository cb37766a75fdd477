// Stand-in for Firebase Remote Config's FirebaseRemoteConfigException (outside code that can't be
// had here).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigException extends Exception {

    public FirebaseRemoteConfigException(String message) {
        super(message);
    }
}
