// Stand-in for Firebase Remote Config's ConfigUpdateListener (outside code that can't be had here).
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListener {

    void onUpdate(ConfigUpdate configUpdate);

    void onError(FirebaseRemoteConfigException error);
}
